/*
 * Maps a two-attribute database object, a string value and a CLOB, between Java and JDBC. The
 * values are held in a MutableStruct at slots 0 and 1, typed slot by slot by _sqlType and
 * _factory. toDatum builds the bindable STRUCT under the SQL type name. create turns a fetched
 * STRUCT into a new instance, and the shared instance from getORADataFactory is what the driver
 * calls create on.
 */
package oracle.mgw.drivers.aq.sqlj;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.MutableStruct;
import oracle.sql.CLOB;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

/** 
 * Oracle object type class
**/
public class MgwTextValue_T implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.MGW_TEXT_VALUE_T";
  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;
  
  protected MutableStruct _struct;
  
  /**
   * Type codes for slot 0 and slot 1 in order; the accessors' indexes depend on this order, so the
   * two must change together.
   */
  protected static int[] _sqlType =  { 12, 2005 };
  /**
   * Never filled, so both slots are converted without a nested ORAData factory.
   */
  protected static ORADataFactory[] _factory = new ORADataFactory[2];
  protected static final MgwTextValue_T _MgwTextValue_TFactory = new MgwTextValue_T();
  
  public static ORADataFactory getORADataFactory()
  { return _MgwTextValue_TFactory; }
  /**
   * Both constructors pass true; with false the existing struct is kept, or stays null on a new
   * object.
   */
  protected void _init_struct(boolean init)
  { if (init) _struct = new MutableStruct(new Object[2], _sqlType, _factory); }
  
  /* constructor */
  public MgwTextValue_T()
  {
    _init_struct(true);
  }
  
  public MgwTextValue_T(String smallValue, CLOB largeValue) throws SQLException
  {
    _init_struct(true);
    setSmallValue(smallValue);
    // The CLOB is stored with setOracleAttribute, the counterpart of the getOracleAttribute call
    // that getLargeValue uses for slot 1.
    setLargeValue(largeValue);
  }
  
  /* ORAData interface */
  public Datum toDatum(Connection c) throws SQLException
  {
    return _struct.toDatum(c, _SQL_NAME);
  }
  
  /* ORADataFactory interface */
  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    // A null target tells the overload below to create a fresh instance.
    return create(null, d, sqlType);
  }
  protected ORAData create(MgwTextValue_T o, Datum d, int sqlType) throws SQLException
  {
    // A SQL NULL object yields null rather than an instance with empty slots.
    if (d == null) return null;
    if (o == null) o = new MgwTextValue_T();
    // Overwrites the empty struct from the constructor with one backed by the fetched STRUCT.
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    return o;
  }
  
  /* accessor methods */
  public String getSmallValue() throws SQLException
  { return (String) _struct.getAttribute(0); }
  
  public void setSmallValue(String smallValue) throws SQLException
  { _struct.setAttribute(0, smallValue); }
  
  public CLOB getLargeValue() throws SQLException
  { return (CLOB) _struct.getOracleAttribute(1); }
  
  public void setLargeValue(CLOB largeValue) throws SQLException
  { _struct.setOracleAttribute(1, largeValue); }
}

/*
 * Maps a two-attribute database object, a byte value and a BLOB, to Java so JDBC can bind and
 * fetch it. Both attributes sit in a MutableStruct by position, slot 0 and slot 1, described slot
 * by slot by _sqlType and _factory. toDatum packs the slots under the SQL type name, and create
 * wraps a fetched STRUCT in a new instance. getORADataFactory hands the driver a shared instance
 * to call create on.
 */
package oracle.mgw.drivers.aq.sqlj;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.MutableStruct;
import oracle.sql.BLOB;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

/** 
 * Oracle object type class
**/
public class MgwRawValue_T implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.MGW_RAW_VALUE_T";
  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;
  
  protected MutableStruct _struct;
  
  /**
   * One type code per struct slot, in slot order; its entries line up with the indexes 0 and 1
   * used by the accessors, so reordering either breaks conversion.
   */
  protected static int[] _sqlType =  { -2, 2004 };
  /**
   * Left all null, so no slot is converted through another ORAData factory.
   */
  protected static ORADataFactory[] _factory = new ORADataFactory[2];
  protected static final MgwRawValue_T _MgwRawValue_TFactory = new MgwRawValue_T();
  
  public static ORADataFactory getORADataFactory()
  { return _MgwRawValue_TFactory; }
  /**
   * The flag lets a caller skip allocating the empty two-slot struct; both constructors pass true.
   */
  protected void _init_struct(boolean init)
  { if (init) _struct = new MutableStruct(new Object[2], _sqlType, _factory); }
  
  /* constructor */
  public MgwRawValue_T()
  {
    _init_struct(true);
  }
  
  public MgwRawValue_T(byte[] smallValue, BLOB largeValue) throws SQLException
  {
    _init_struct(true);
    setSmallValue(smallValue);
    // The BLOB goes through setOracleAttribute while the byte value at slot 0 uses setAttribute,
    // matching how the getters read each slot back.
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
    // Passing null for the target makes the protected overload allocate a new instance per fetched
    // value.
    return create(null, d, sqlType);
  }
  protected ORAData create(MgwRawValue_T o, Datum d, int sqlType) throws SQLException
  {
    // SQL NULL maps to a Java null result.
    if (d == null) return null;
    if (o == null) o = new MgwRawValue_T();
    // The fetched STRUCT replaces the empty struct allocated by the constructor.
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    return o;
  }
  
  /* accessor methods */
  public byte[] getSmallValue() throws SQLException
  { return (byte[]) _struct.getAttribute(0); }
  
  public void setSmallValue(byte[] smallValue) throws SQLException
  { _struct.setAttribute(0, smallValue); }
  
  public BLOB getLargeValue() throws SQLException
  { return (BLOB) _struct.getOracleAttribute(1); }
  
  public void setLargeValue(BLOB largeValue) throws SQLException
  { _struct.setOracleAttribute(1, largeValue); }
}

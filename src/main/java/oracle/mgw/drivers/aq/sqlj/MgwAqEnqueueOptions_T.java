/*
 * Maps the database object type SYS.MGW_AQ_ENQUEUE_OPTIONS_T to a Java object with four attributes
 * held in a MutableStruct. Values set through the constructor or setters reach the database
 * through toDatum. The shared factory's create turns a fetched STRUCT back into a wrapper, and
 * each accessor reads or writes one fixed attribute index.
 */
package oracle.mgw.drivers.aq.sqlj;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.MutableStruct;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

/** @dbobjtype as name: sys.MGW_AQ_ENQUEUE_OPTIONS_T */
public class MgwAqEnqueueOptions_T implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.MGW_AQ_ENQUEUE_OPTIONS_T";
  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;

  protected MutableStruct _struct;

  /**
   * Four type codes in attribute order; their count must agree with the Object[4] in _init_struct
   * and the accessor indexes 0 to 3.
   */
  protected static int[] _sqlType =  { 4,-2,4,12 };
  /**
   * All null, as none of the four attributes is a nested object type.
   */
  protected static ORADataFactory[] _factory = new ORADataFactory[4];
  
  protected static final MgwAqEnqueueOptions_T _MgwAqEnqueueOptions_TFactory = new MgwAqEnqueueOptions_T();
  
  public static ORADataFactory getORADataFactory()
  { return _MgwAqEnqueueOptions_TFactory; }
  
  /* constructor(s) */
  protected void _init_struct(boolean init)
  { if (init) _struct = new MutableStruct(new Object[4], _sqlType, _factory); }
  
  public MgwAqEnqueueOptions_T()
  { _init_struct(true); }
  /**
   * Fills indexes 0 to 3 in order; any setter can throw SQLException, which aborts construction.
   */
  public MgwAqEnqueueOptions_T(Integer visibility, byte[] relativeMsgid, Integer sequenceDeviation, String transformation) throws SQLException
  { _init_struct(true);
    setVisibility(visibility);
    setRelativeMsgid(relativeMsgid);
    setSequenceDeviation(sequenceDeviation);
    setTransformation(transformation);
  }
  
  /* ORAData interface */
  public Datum toDatum(Connection c) throws SQLException
  { return _struct.toDatum(c, _SQL_NAME); }
  
  /* ORADataFactory interface */
  public ORAData create(Datum d, int sqlType) throws SQLException
  { return create(null, d, sqlType); }
  /**
   * Returns null for a null datum; otherwise it reuses o or makes a new object and points it at a
   * new struct over the STRUCT, ignoring sqlType.
   */
  protected ORAData create(MgwAqEnqueueOptions_T o, Datum d, int sqlType) throws SQLException
  { 
    if (d == null) return null;
    if (o == null) o = new MgwAqEnqueueOptions_T();
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    return o;
  }
  
  /* accessor methods */
  public Integer getVisibility() throws SQLException
  { return (Integer) _struct.getAttribute(0); }
  
  public void setVisibility(Integer value) throws SQLException
  { _struct.setAttribute(0, value); }
  
  /**
   * Attribute 1 is a raw byte array, not a number, so getRelativeMsgid casts to byte[].
   */
  public byte[] getRelativeMsgid() throws SQLException
  { return (byte[]) _struct.getAttribute(1); }
  
  public void setRelativeMsgid(byte[] value) throws SQLException
  { _struct.setAttribute(1, value); }
  
  public Integer getSequenceDeviation() throws SQLException
  { return (Integer) _struct.getAttribute(2); }
  
  public void setSequenceDeviation(Integer value) throws SQLException
  { _struct.setAttribute(2, value); }
  
  public String getTransformation() throws SQLException
  { return (String) _struct.getAttribute(3); }
  
  public void setTransformation(String value) throws SQLException
  { _struct.setAttribute(3, value); }
  
}

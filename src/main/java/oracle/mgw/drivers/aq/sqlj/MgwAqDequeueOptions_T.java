/*
 * Maps the database object type SYS.MGW_AQ_DEQUEUE_OPTIONS_T to a Java object that keeps its eight
 * attributes in a MutableStruct. Values come in through the all-argument constructor or the
 * setters, and toDatum sends them to the database under _SQL_NAME. A fetched value comes back
 * through the shared factory's create, which wraps the STRUCT without copying attributes one by
 * one. Each getter and setter is tied to one fixed index, so the index order must follow the
 * attribute order of the database type.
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

/** @dbobjtype as name: sys.MGW_AQ_DEQUEUE_OPTIONS_T */
public class MgwAqDequeueOptions_T implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.MGW_AQ_DEQUEUE_OPTIONS_T";
  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;

  /**
   * Holds the attribute values; create replaces it wholesale when wrapping a fetched value, so
   * every accessor works on whichever struct is current.
   */
  protected MutableStruct _struct;

  /**
   * One type code per attribute, in attribute order; its eight entries must match the Object[8] in
   * _init_struct and the indexes 0 to 7 used by the accessors.
   */
  protected static int[] _sqlType =  { 12,4,4,4,4,-2,12,12 };
  /**
   * Every slot stays null because no attribute is itself an object type, so MutableStruct needs no
   * nested factory here.
   */
  protected static ORADataFactory[] _factory = new ORADataFactory[8];
  
  /**
   * Shared instance that getORADataFactory hands out so callers can build wrappers from fetched
   * values through create.
   */
  protected static final MgwAqDequeueOptions_T _MgwAqDequeueOptions_TFactory = new MgwAqDequeueOptions_T();
  
  public static ORADataFactory getORADataFactory()
  { return _MgwAqDequeueOptions_TFactory; }
  
  /* constructor(s) */
  protected void _init_struct(boolean init)
  { if (init) _struct = new MutableStruct(new Object[8], _sqlType, _factory); }
  
  public MgwAqDequeueOptions_T()
  { _init_struct(true); }
  /**
   * Sets all eight attributes in index order; a null argument leaves that attribute null, since
   * the backing array starts out all null.
   */
  public MgwAqDequeueOptions_T(String consumerName, Integer dequeueMode, Integer navigation, Integer visibility, Integer wait, byte[] msgid, String correlation, String transformation) throws SQLException
  { _init_struct(true);
    setConsumerName(consumerName);
    setDequeueMode(dequeueMode);
    setNavigation(navigation);
    setVisibility(visibility);
    setWait(wait);
    setMsgid(msgid);
    setCorrelation(correlation);
    setTransformation(transformation);
  }
  
  /* ORAData interface */
  public Datum toDatum(Connection c) throws SQLException
  { return _struct.toDatum(c, _SQL_NAME); }
  
  /* ORADataFactory interface */
  public ORAData create(Datum d, int sqlType) throws SQLException
  { return create(null, d, sqlType); }
  /**
   * A null datum yields null rather than an empty wrapper. Otherwise the given object, or a new
   * one when o is null, gets a fresh struct over the datum, so a datum that is not a STRUCT fails
   * the cast with ClassCastException; sqlType is never consulted.
   */
  protected ORAData create(MgwAqDequeueOptions_T o, Datum d, int sqlType) throws SQLException
  { 
    if (d == null) return null;
    if (o == null) o = new MgwAqDequeueOptions_T();
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    return o;
  }
  
  /* accessor methods */
  public String getConsumerName() throws SQLException
  { return (String) _struct.getAttribute(0); }
  
  public void setConsumerName(String value) throws SQLException
  { _struct.setAttribute(0, value); }
  
  public Integer getDequeueMode() throws SQLException
  { return (Integer) _struct.getAttribute(1); }
  
  public void setDequeueMode(Integer value) throws SQLException
  { _struct.setAttribute(1, value); }
  
  public Integer getNavigation() throws SQLException
  { return (Integer) _struct.getAttribute(2); }
  
  public void setNavigation(Integer value) throws SQLException
  { _struct.setAttribute(2, value); }
  
  public Integer getVisibility() throws SQLException
  { return (Integer) _struct.getAttribute(3); }
  
  public void setVisibility(Integer value) throws SQLException
  { _struct.setAttribute(3, value); }
  
  public Integer getWait() throws SQLException
  { return (Integer) _struct.getAttribute(4); }
  
  public void setWait(Integer value) throws SQLException
  { _struct.setAttribute(4, value); }
  
  /**
   * Index 5 holds the message id as raw bytes; the cast throws ClassCastException if the stored
   * value has another class.
   */
  public byte[] getMsgid() throws SQLException
  { return (byte[]) _struct.getAttribute(5); }
  
  public void setMsgid(byte[] value) throws SQLException
  { _struct.setAttribute(5, value); }
  
  public String getCorrelation() throws SQLException
  { return (String) _struct.getAttribute(6); }
  
  public void setCorrelation(String value) throws SQLException
  { _struct.setAttribute(6, value); }
  
  public String getTransformation() throws SQLException
  { return (String) _struct.getAttribute(7); }
  
  public void setTransformation(String value) throws SQLException
  { _struct.setAttribute(7, value); }
  
}

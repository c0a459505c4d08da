/*
 * Maps the database object type SYS.MGW_AQ_MESSAGE_PROPS_T, an eleven-attribute record, to a Java
 * object backed by a MutableStruct. The constructor fills every attribute through its setter, and
 * toDatum writes the record to the database under _SQL_NAME. Reading goes the other way through
 * the shared factory's create, which wraps a fetched STRUCT. Getters cast the stored value to
 * Integer, String, Timestamp or byte[] by index, so the order of _sqlType, the Object[11] and the
 * accessor indexes 0 to 10 must stay aligned with the database type.
 */
package oracle.mgw.drivers.aq.sqlj;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.MutableStruct;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

/** @dbobjtype as name: sys.MGW_AQ_MESSAGE_PROPS_T */
public class MgwAqMessageProps_T implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.MGW_AQ_MESSAGE_PROPS_T";
  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;

  protected MutableStruct _struct;

  /**
   * Eleven type codes, one per attribute in order; adding or removing one means changing the
   * Object[11], the _factory length and every index after the change.
   */
  protected static int[] _sqlType =  { 4,4,4,12,4,12,91,4,-2,-2,91 };
  /**
   * No entry is set because none of the attributes is an object type needing its own factory.
   */
  protected static ORADataFactory[] _factory = new ORADataFactory[11];
  
  /**
   * Shared instance returned by getORADataFactory and used as the factory for fetched values.
   */
  protected static final MgwAqMessageProps_T _MgwAqMessageProps_TFactory = new MgwAqMessageProps_T();
  
  public static ORADataFactory getORADataFactory()
  { return _MgwAqMessageProps_TFactory; }
  
  /* constructor(s) */
  protected void _init_struct(boolean init)
  { if (init) _struct = new MutableStruct(new Object[11], _sqlType, _factory); }
  
  public MgwAqMessageProps_T()
  { _init_struct(true); }
  /**
   * Passes each argument to its setter in attribute order, so the argument list mirrors indexes 0
   * to 10; null arguments leave their attributes null.
   */
  public MgwAqMessageProps_T(Integer priority, Integer delay, Integer expiration, String correlation, Integer attempts, String exceptionQueue, Timestamp enqueueTime, Integer state, byte[] originalMsgid, byte[] messageId, Timestamp dequeueTime) throws SQLException
  { _init_struct(true);
    setPriority(priority);
    setDelay(delay);
    setExpiration(expiration);
    setCorrelation(correlation);
    setAttempts(attempts);
    setExceptionQueue(exceptionQueue);
    setEnqueueTime(enqueueTime);
    setState(state);
    setOriginalMsgid(originalMsgid);
    setMessageId(messageId);
    setDequeueTime(dequeueTime);
  }
  
  /* ORAData interface */
  public Datum toDatum(Connection c) throws SQLException
  { return _struct.toDatum(c, _SQL_NAME); }
  
  /* ORADataFactory interface */
  public ORAData create(Datum d, int sqlType) throws SQLException
  { return create(null, d, sqlType); }
  /**
   * A null datum gives null. Otherwise o, or a new object when o is null, gets a new struct over
   * the datum, cast to STRUCT; sqlType plays no part.
   */
  protected ORAData create(MgwAqMessageProps_T o, Datum d, int sqlType) throws SQLException
  { 
    if (d == null) return null;
    if (o == null) o = new MgwAqMessageProps_T();
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    return o;
  }
  
  /* accessor methods */
  public Integer getPriority() throws SQLException
  { return (Integer) _struct.getAttribute(0); }
  
  public void setPriority(Integer value) throws SQLException
  { _struct.setAttribute(0, value); }
  
  public Integer getDelay() throws SQLException
  { return (Integer) _struct.getAttribute(1); }
  
  public void setDelay(Integer value) throws SQLException
  { _struct.setAttribute(1, value); }
  
  public Integer getExpiration() throws SQLException
  { return (Integer) _struct.getAttribute(2); }
  
  public void setExpiration(Integer value) throws SQLException
  { _struct.setAttribute(2, value); }
  
  public String getCorrelation() throws SQLException
  { return (String) _struct.getAttribute(3); }
  
  public void setCorrelation(String value) throws SQLException
  { _struct.setAttribute(3, value); }
  
  public Integer getAttempts() throws SQLException
  { return (Integer) _struct.getAttribute(4); }
  
  public void setAttempts(Integer value) throws SQLException
  { _struct.setAttribute(4, value); }
  
  public String getExceptionQueue() throws SQLException
  { return (String) _struct.getAttribute(5); }
  
  public void setExceptionQueue(String value) throws SQLException
  { _struct.setAttribute(5, value); }
  
  /**
   * Attribute 6 is read as a java.sql.Timestamp; a value of another class stored there makes the
   * cast throw.
   */
  public Timestamp getEnqueueTime() throws SQLException
  { return (Timestamp) _struct.getAttribute(6); }
  
  public void setEnqueueTime(Timestamp value) throws SQLException
  { _struct.setAttribute(6, value); }
  
  public Integer getState() throws SQLException
  { return (Integer) _struct.getAttribute(7); }
  
  public void setState(Integer value) throws SQLException
  { _struct.setAttribute(7, value); }
  
  /**
   * Attributes 8 and 9 both hold raw byte arrays, which a getter returns as stored rather than
   * converting them.
   */
  public byte[] getOriginalMsgid() throws SQLException
  { return (byte[]) _struct.getAttribute(8); }
  
  public void setOriginalMsgid(byte[] value) throws SQLException
  { _struct.setAttribute(8, value); }
  
  public byte[] getMessageId() throws SQLException
  { return (byte[]) _struct.getAttribute(9); }
  
  public void setMessageId(byte[] value) throws SQLException
  { _struct.setAttribute(9, value); }
  
  /**
   * Last attribute, index 10; it must stay the final entry, matching the last code in _sqlType.
   */
  public Timestamp getDequeueTime() throws SQLException
  { return (Timestamp) _struct.getAttribute(10); }
  
  public void setDequeueTime(Timestamp value) throws SQLException
  { _struct.setAttribute(10, value); }
  
}

/*
 * Wraps one value of the database object type SYS.MGW_TIBRV_MSG_T as a Java object. Its twelve
 * attributes are kept in a MutableStruct, and every getter and setter reads or writes one of them
 * by position. A single shared instance serves as the ORADataFactory: create wraps a fetched
 * STRUCT in a fresh object, and toDatum turns the current attributes back into a database value.
 * The static block registers the nested field-list factory, so attribute 5 comes back as
 * MgwTibrvIFields_T.
 */
package oracle.mgw.drivers.aq.sqlj;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.MutableStruct;
import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

/*
 *  Maps the programmatic object type mgw_tibrv_msg_t to a persistent 
 *  SQL object type MGW_TIBRV_MSG_T.
 */
public class MgwTibrvMsg_T implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.MGW_TIBRV_MSG_T";
  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;

  protected MutableStruct _struct;

  /**
   * JDBC type code for each attribute position, in java.sql.Types numbering: 12 is VARCHAR, 2
   * NUMERIC, 2003 ARRAY, 2005 CLOB and 2004 BLOB. Each getter's cast must agree with the code at
   * its position.
   */
  protected static int[] _sqlType =
  { 12, 12, 2, 12, 2, 2003, 2005, 2005, 2005, 2004, 2004, 2004 };
  /**
   * Per-attribute factories indexed like _sqlType; only slot 5 is filled, and the other eleven
   * stay null.
   */
  protected static ORADataFactory[] _factory = new ORADataFactory[12];
  protected static final MgwTibrvMsg_T _MgwTibrvMsg_TFactory;

  public static ORADataFactory getORADataFactory()
  { return _MgwTibrvMsg_TFactory; }
  static
  {
    // Fills slot 5 so the field-list attribute is converted through MgwTibrvIFields_T's factory.
    _factory[5] = MgwTibrvIFields_T.getORADataFactory();
    _MgwTibrvMsg_TFactory = new MgwTibrvMsg_T();
  }
  protected void _init_struct(boolean init)
  {
    // With false nothing is built, and the caller must assign _struct itself.
    if (init)
    _struct = new MutableStruct(new Object[12], _sqlType, _factory);
  }
  public MgwTibrvMsg_T()
  {   this._init_struct(true);
  }
  /**
   * Each argument goes through its setter in attribute order 0 to 11; null arguments are stored as
   * given.
   */
  public MgwTibrvMsg_T(String sendSubject, String replySubject, BigDecimal cmTimeLimit,
                       String cmSenderName, BigDecimal cmSequenceNum,
                       MgwTibrvIFields_T fields,
                       CLOB clobData1, CLOB clobData2, CLOB clobData3,
                       BLOB blobData1, BLOB blobData2, BLOB blobData3)
    throws SQLException
  {   this._init_struct(true);
      setSendSubject(sendSubject);
      setReplySubject(replySubject);
      setCmTimeLimit(cmTimeLimit);
      setCmSenderName(cmSenderName);
      setCmSequenceNum(cmSequenceNum);
      setFields(fields);
      setClobData1(clobData1);
      setClobData2(clobData2);
      setClobData3(clobData3);
      setBlobData1(blobData1);
      setBlobData2(blobData2);
      setBlobData3(blobData3);
  }
  /**
   * Builds the database value for the type named by _SQL_NAME over connection c.
   */
  public Datum toDatum(Connection c) throws SQLException
  {   return _struct.toDatum(c, _SQL_NAME);
  }
  public ORAData create(Datum d, int sqlType) throws SQLException
  {   return create(null, d, sqlType);
  }
  /**
   * A null Datum yields null, so SQL NULL maps to Java null. Otherwise o is reused or a new
   * wrapper is made, and its struct is replaced by one backed by d. The cast assumes d is a
   * STRUCT, so any other Datum type throws ClassCastException.
   */
  protected ORAData create(MgwTibrvMsg_T o, Datum d, int sqlType) throws SQLException
  {
    if (d == null) return null;
    if (o == null) o = new MgwTibrvMsg_T();
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    return o;
  }
  public String getSendSubject() throws SQLException
  { return (String) _struct.getAttribute(0);
  }
  public void setSendSubject(String sendSubject) throws SQLException
  { _struct.setAttribute(0, sendSubject);
  }
  public String getReplySubject() throws SQLException
  { return (String) _struct.getAttribute(1);
  }
  public void setReplySubject(String replySubject) throws SQLException
  { _struct.setAttribute(1, replySubject);
  }
  public BigDecimal getCmTimeLimit() throws SQLException
  { return (BigDecimal) _struct.getAttribute(2);
  }
  public void setCmTimeLimit(BigDecimal cmTimeLimit) throws SQLException
  { _struct.setAttribute(2, cmTimeLimit);
  }
  public String getCmSenderName() throws SQLException
  { return (String) _struct.getAttribute(3);
  }
  public void setCmSenderName(String cmSenderName) throws SQLException
  { _struct.setAttribute(3, cmSenderName);
  }
  public BigDecimal getCmSequenceNum() throws SQLException
  { return (BigDecimal) _struct.getAttribute(4);
  }
  public void setCmSequenceNum(BigDecimal cmSequenceNum) throws SQLException
  { _struct.setAttribute(4, cmSequenceNum);
  }
  /**
   * The cast succeeds only because slot 5 of _factory holds the MgwTibrvIFields_T factory.
   */
  public MgwTibrvIFields_T getFields() throws SQLException
  { return (MgwTibrvIFields_T) _struct.getAttribute(5);
  }
  public void setFields(MgwTibrvIFields_T fields) throws SQLException
  { _struct.setAttribute(5, fields);
  }
  /**
   * The LOB attributes at positions 6 to 11 use the Oracle-specific accessors, matching the
   * oracle.sql CLOB and BLOB types they cast to.
   */
  public CLOB getClobData1() throws SQLException
  { return (CLOB) _struct.getOracleAttribute(6);
  }
  public void setClobData1(CLOB clobData1) throws SQLException
  { _struct.setOracleAttribute(6, clobData1);
  }
  public CLOB getClobData2() throws SQLException
  { return (CLOB) _struct.getOracleAttribute(7);
  }
  public void setClobData2(CLOB clobData2) throws SQLException
  { _struct.setOracleAttribute(7, clobData2);
  }
  public CLOB getClobData3() throws SQLException
  { return (CLOB) _struct.getOracleAttribute(8);
  }
  public void setClobData3(CLOB clobData3) throws SQLException
  { _struct.setOracleAttribute(8, clobData3);
  }
  public BLOB getBlobData1() throws SQLException
  { return (BLOB) _struct.getOracleAttribute(9);
  }
  public void setBlobData1(BLOB blobData1) throws SQLException
  { _struct.setOracleAttribute(9, blobData1);
  }
  public BLOB getBlobData2() throws SQLException
  { return (BLOB) _struct.getOracleAttribute(10);
  }
  public void setBlobData2(BLOB blobData2) throws SQLException
  { _struct.setOracleAttribute(10, blobData2);
  }
  public BLOB getBlobData3() throws SQLException
  { return (BLOB) _struct.getOracleAttribute(11);
  }
  public void setBlobData3(BLOB blobData3) throws SQLException
  { _struct.setOracleAttribute(11, blobData3);
  }
}

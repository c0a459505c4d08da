/*
 * Maps the database object type SYS.MGW_BASIC_MSG_T, whose three attributes are themselves
 * database types, to a Java object backed by a MutableStruct. The static block registers a factory
 * for each nested type, so reads through a getter return MgwNameValueArray_T, MgwTextValue_T or
 * MgwRawValue_T wrappers. Writing goes through toDatum, and the shared factory's create wraps a
 * fetched STRUCT.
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

/** @dbobjtype as name: sys.MGW_BASIC_MSG_T */
public class MgwBasicMsg_T implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.MGW_BASIC_MSG_T";
  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;

  protected MutableStruct _struct;

  /**
   * Index 0 is a collection and indexes 1 and 2 are object types, which is why each needs a
   * factory in _factory.
   */
  protected static int[] _sqlType =  { OracleTypes.ARRAY,OracleTypes.STRUCT,OracleTypes.STRUCT };
  protected static ORADataFactory[] _factory = new ORADataFactory[3];
  
  /**
   * Fills _factory before the shared instance below is built, because static initializers run in
   * source order; each slot's factory must match the nested type at that index.
   */
  static
  {
    _factory[0] = MgwNameValueArray_T.getORADataFactory();
    _factory[1] = MgwTextValue_T.getORADataFactory();
    _factory[2] = MgwRawValue_T.getORADataFactory();
  }
  
  protected static final MgwBasicMsg_T _MgwBasicMsg_TFactory = new MgwBasicMsg_T();
  
  public static ORADataFactory getORADataFactory()
  { return _MgwBasicMsg_TFactory; }
  
  /* constructor(s) */
  protected void _init_struct(boolean init)
  { if (init) _struct = new MutableStruct(new Object[3], _sqlType, _factory); }
  
  public MgwBasicMsg_T()
  { _init_struct(true); }
  public MgwBasicMsg_T(MgwNameValueArray_T header, MgwTextValue_T textBody, MgwRawValue_T rawBody) throws SQLException
  { _init_struct(true);
    setHeader(header);
    setTextBody(textBody);
    setRawBody(rawBody);
  }
  
  /* ORAData interface */
  public Datum toDatum(Connection c) throws SQLException
  { return _struct.toDatum(c, _SQL_NAME); }
  
  /* ORADataFactory interface */
  public ORAData create(Datum d, int sqlType) throws SQLException
  { return create(null, d, sqlType); }
  /**
   * Returns null on a null datum; otherwise it reuses o or creates a new object and gives it a new
   * struct over the STRUCT, using _factory for the nested attributes. sqlType is not used.
   */
  protected ORAData create(MgwBasicMsg_T o, Datum d, int sqlType) throws SQLException
  { 
    if (d == null) return null;
    if (o == null) o = new MgwBasicMsg_T();
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    return o;
  }
  
  /* accessor methods */
  public MgwNameValueArray_T getHeader() throws SQLException
  { return (MgwNameValueArray_T) _struct.getAttribute(0); }
  
  /**
   * Header is a collection of name/value entries stored at index 0.
   */
  public void setHeader(MgwNameValueArray_T value) throws SQLException
  { _struct.setAttribute(0, value); }
  
  public MgwTextValue_T getTextBody() throws SQLException
  { return (MgwTextValue_T) _struct.getAttribute(1); }
  
  /**
   * Stores the text body at index 1, alongside the raw body at index 2 as a separate attribute.
   */
  public void setTextBody(MgwTextValue_T value) throws SQLException
  { _struct.setAttribute(1, value); }
  
  public MgwRawValue_T getRawBody() throws SQLException
  { return (MgwRawValue_T) _struct.getAttribute(2); }
  
  public void setRawBody(MgwRawValue_T value) throws SQLException
  { _struct.setAttribute(2, value); }
  
}

/*
 * Maps the database object type SYS.MGW_NAME_VALUE_T, which pairs a name and a type field with one
 * slot for each kind of value, to a Java object backed by a MutableStruct. Entries of this type
 * fill MgwNameValueArray_T, which converts each element through this class's factory. Setters and
 * the constructor store values by index, toDatum writes them under _SQL_NAME, and create wraps a
 * fetched STRUCT.
 */
package oracle.mgw.drivers.aq.sqlj;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.MutableStruct;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

/** @dbobjtype as name: sys.MGW_NAME_VALUE_T */
public class MgwNameValue_T implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.MGW_NAME_VALUE_T";
  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;

  protected MutableStruct _struct;

  /**
   * Seven type codes in attribute order; the Object[7], the _factory length and the accessor
   * indexes 0 to 6 must all agree with it.
   */
  protected static int[] _sqlType =  { 12,4,4,2,12,-2,91 };
  /**
   * Left all null because every attribute is scalar.
   */
  protected static ORADataFactory[] _factory = new ORADataFactory[7];
  
  /**
   * Shared instance that getORADataFactory returns; MgwNameValueArray_T relies on it to build its
   * elements.
   */
  protected static final MgwNameValue_T _MgwNameValue_TFactory = new MgwNameValue_T();
  
  public static ORADataFactory getORADataFactory()
  { return _MgwNameValue_TFactory; }
  
  /* constructor(s) */
  protected void _init_struct(boolean init)
  { if (init) _struct = new MutableStruct(new Object[7], _sqlType, _factory); }
  
  public MgwNameValue_T()
  { _init_struct(true); }
  /**
   * Sets all seven attributes in order; nothing here checks that the type field agrees with which
   * value slot is filled, so each argument is stored as given.
   */
  public MgwNameValue_T(String name, Integer type, Integer integerValue, BigDecimal numberValue, String textValue, byte[] rawValue, Timestamp dateValue) throws SQLException
  { _init_struct(true);
    setName(name);
    setType(type);
    setIntegerValue(integerValue);
    setNumberValue(numberValue);
    setTextValue(textValue);
    setRawValue(rawValue);
    setDateValue(dateValue);
  }
  
  /* ORAData interface */
  public Datum toDatum(Connection c) throws SQLException
  { return _struct.toDatum(c, _SQL_NAME); }
  
  /* ORADataFactory interface */
  public ORAData create(Datum d, int sqlType) throws SQLException
  { return create(null, d, sqlType); }
  /**
   * Null datum yields null; otherwise o, or a new object if o is null, is pointed at a new struct
   * over the STRUCT, and sqlType is unused.
   */
  protected ORAData create(MgwNameValue_T o, Datum d, int sqlType) throws SQLException
  { 
    if (d == null) return null;
    if (o == null) o = new MgwNameValue_T();
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    return o;
  }
  
  /* accessor methods */
  public String getName() throws SQLException
  { return (String) _struct.getAttribute(0); }
  
  public void setName(String value) throws SQLException
  { _struct.setAttribute(0, value); }
  
  public Integer getType() throws SQLException
  { return (Integer) _struct.getAttribute(1); }
  
  public void setType(Integer value) throws SQLException
  { _struct.setAttribute(1, value); }
  
  public Integer getIntegerValue() throws SQLException
  { return (Integer) _struct.getAttribute(2); }
  
  public void setIntegerValue(Integer value) throws SQLException
  { _struct.setAttribute(2, value); }
  
  /**
   * Index 3 holds an arbitrary-precision number, returned as BigDecimal, while index 2 holds an
   * Integer.
   */
  public BigDecimal getNumberValue() throws SQLException
  { return (BigDecimal) _struct.getAttribute(3); }
  
  public void setNumberValue(BigDecimal value) throws SQLException
  { _struct.setAttribute(3, value); }
  
  public String getTextValue() throws SQLException
  { return (String) _struct.getAttribute(4); }
  
  public void setTextValue(String value) throws SQLException
  { _struct.setAttribute(4, value); }
  
  public byte[] getRawValue() throws SQLException
  { return (byte[]) _struct.getAttribute(5); }
  
  public void setRawValue(byte[] value) throws SQLException
  { _struct.setAttribute(5, value); }
  
  /**
   * Index 6 is read as a java.sql.Timestamp; storing another class there makes this cast throw.
   */
  public Timestamp getDateValue() throws SQLException
  { return (Timestamp) _struct.getAttribute(6); }
  
  public void setDateValue(Timestamp value) throws SQLException
  { _struct.setAttribute(6, value); }
  
}

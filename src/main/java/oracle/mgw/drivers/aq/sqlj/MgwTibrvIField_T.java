/*
 * Maps a ten-attribute database object for one field to Java for JDBC binding and fetching. It
 * matches MgwTibrvField_T in slots 0 to 7, but slots 8 and 9 hold Integer values where that class
 * holds a CLOB and a BLOB. The values sit in a MutableStruct by position, described by _sqlType
 * and _factory. The nested number collection at slot 4 goes through MgwNumberArray_T's factory.
 * toDatum packs the slots for binding, and create wraps a fetched STRUCT via the shared factory
 * instance.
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

/** 
 * Oracle object type class
**/
public class MgwTibrvIField_T implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.MGW_TIBRV_IFIELD_T";
  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;
  
  protected MutableStruct _struct;
  
  /**
   * One code per slot in order; the last two entries are integer codes here, matching the Integer
   * casts in getClobIndex and getBlobIndex for slots 8 and 9.
   */
  protected static int[] _sqlType =  { 12, 4, 4, 2, 2003, 12, -2, 91, 4, 4 };
  /**
   * Ten entries, one per slot; only index 4 is assigned, so nine slots have no nested factory.
   */
  protected static ORADataFactory[] _factory = new ORADataFactory[10];
  /**
   * Runs before the shared factory instance below is created, as static initializers run in
   * textual order, so slot 4's converter is already registered.
   */
  static
  {
    _factory[4] = MgwNumberArray_T.getORADataFactory();
  }
  protected static final MgwTibrvIField_T _MgwTibrvIField_TFactory = new MgwTibrvIField_T();
  
  public static ORADataFactory getORADataFactory()
  { return _MgwTibrvIField_TFactory; }
  /**
   * Ten empty slots, one per entry in _sqlType; both constructors pass true.
   */
  protected void _init_struct(boolean init)
  { if (init) _struct = new MutableStruct(new Object[10], _sqlType, _factory); }
  
  /* constructor */
  public MgwTibrvIField_T()
  {
    _init_struct(true);
  }
  
  /**
   * Sets all ten slots in index order through the setters, so each argument reaches the slot its
   * getter reads.
   */
  public MgwTibrvIField_T(String fieldName, Integer fieldId, Integer fieldType, BigDecimal numberValue, MgwNumberArray_T numberArrayValue, String textValue, byte[] rawValue, Timestamp dateValue, Integer clobIndex, Integer blobIndex) throws SQLException
  {
    _init_struct(true);
    setFieldName(fieldName);
    setFieldId(fieldId);
    setFieldType(fieldType);
    setNumberValue(numberValue);
    setNumberArrayValue(numberArrayValue);
    setTextValue(textValue);
    setRawValue(rawValue);
    setDateValue(dateValue);
    setClobIndex(clobIndex);
    setBlobIndex(blobIndex);
  }
  
  /* ORAData interface */
  public Datum toDatum(Connection c) throws SQLException
  {
    return _struct.toDatum(c, _SQL_NAME);
  }
  
  /* ORADataFactory interface */
  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    // With a null target, the overload creates a fresh instance per fetched value.
    return create(null, d, sqlType);
  }
  protected ORAData create(MgwTibrvIField_T o, Datum d, int sqlType) throws SQLException
  {
    // A SQL NULL object yields null.
    if (d == null) return null;
    if (o == null) o = new MgwTibrvIField_T();
    // Swaps in a struct backed by the fetched STRUCT, keeping the same codes and factories as the
    // constructor's empty struct.
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    return o;
  }
  
  /* accessor methods */
  public String getFieldName() throws SQLException
  { return (String) _struct.getAttribute(0); }
  
  public void setFieldName(String fieldName) throws SQLException
  { _struct.setAttribute(0, fieldName); }
  
  public Integer getFieldId() throws SQLException
  { return (Integer) _struct.getAttribute(1); }
  
  public void setFieldId(Integer fieldId) throws SQLException
  { _struct.setAttribute(1, fieldId); }
  
  public Integer getFieldType() throws SQLException
  { return (Integer) _struct.getAttribute(2); }
  
  public void setFieldType(Integer fieldType) throws SQLException
  { _struct.setAttribute(2, fieldType); }
  
  public BigDecimal getNumberValue() throws SQLException
  { return (BigDecimal) _struct.getAttribute(3); }
  
  public void setNumberValue(BigDecimal numberValue) throws SQLException
  { _struct.setAttribute(3, numberValue); }
  
  /**
   * Returns MgwNumberArray_T because slot 4's registered factory converts the stored collection
   * into one.
   */
  public MgwNumberArray_T getNumberArrayValue() throws SQLException
  { return (MgwNumberArray_T) _struct.getAttribute(4); }
  
  public void setNumberArrayValue(MgwNumberArray_T numberArrayValue) throws SQLException
  { _struct.setAttribute(4, numberArrayValue); }
  
  public String getTextValue() throws SQLException
  { return (String) _struct.getAttribute(5); }
  
  public void setTextValue(String textValue) throws SQLException
  { _struct.setAttribute(5, textValue); }
  
  public byte[] getRawValue() throws SQLException
  { return (byte[]) _struct.getAttribute(6); }
  
  public void setRawValue(byte[] rawValue) throws SQLException
  { _struct.setAttribute(6, rawValue); }
  
  public Timestamp getDateValue() throws SQLException
  { return (Timestamp) _struct.getAttribute(7); }
  
  public void setDateValue(Timestamp dateValue) throws SQLException
  { _struct.setAttribute(7, dateValue); }
  
  /**
   * Read with plain getAttribute, so an Integer comes back, unlike the LOB slots of
   * MgwTibrvField_T.
   */
  public Integer getClobIndex() throws SQLException
  { return (Integer) _struct.getAttribute(8); }
  
  public void setClobIndex(Integer clobIndex) throws SQLException
  { _struct.setAttribute(8, clobIndex); }
  
  public Integer getBlobIndex() throws SQLException
  { return (Integer) _struct.getAttribute(9); }
  
  public void setBlobIndex(Integer blobIndex) throws SQLException
  { _struct.setAttribute(9, blobIndex); }
}

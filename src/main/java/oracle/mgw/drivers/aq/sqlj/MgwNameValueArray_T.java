/*
 * Maps the database collection type SYS.MGW_NAME_VALUE_ARRAY_T to a Java wrapper around a
 * MutableArray whose elements are MgwNameValue_T. Elements are read and written through
 * MgwNameValue_T's factory, either as a whole array, as a slice or one at a time. toDatum sends
 * the collection to the database, and the shared factory's create wraps a fetched ARRAY.
 */
package oracle.mgw.drivers.aq.sqlj;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.MutableArray;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

/** @dbobjtype as name: sys.MGW_NAME_VALUE_ARRAY_T */
public class MgwNameValueArray_T implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.MGW_NAME_VALUE_ARRAY_T";
  public static final int _SQL_TYPECODE = OracleTypes.ARRAY;

    
  /**
   * Holds the elements; create replaces it when wrapping a fetched value.
   */
  MutableArray _array;
  
  private static final MgwNameValueArray_T _MgwNameValueArray_TFactory = new MgwNameValueArray_T();
  
  public static ORADataFactory getORADataFactory()
  { return _MgwNameValueArray_TFactory; }
  /* constructor(s) */
  public MgwNameValueArray_T()
  { this((MgwNameValue_T[])null); }
  
  /**
   * Wraps the given elements with 2002 as the element type code and MgwNameValue_T's factory for
   * converting each element.
   */
  public MgwNameValueArray_T(MgwNameValue_T[] a)
  { _array = new MutableArray(2002, a, MgwNameValue_T.getORADataFactory()); }
  
  /* ORAData interface */
  public Datum toDatum(Connection c) throws SQLException
  { return _array.toDatum(c, _SQL_NAME); }
  
  /* ORADataFactory interface */
  public ORAData create(Datum d, int sqlType) throws SQLException
  { 
    // A null datum gives null. Otherwise a new wrapper gets a MutableArray over the datum, cast to
    // ARRAY, so a datum of another kind throws ClassCastException; sqlType is ignored.
    if (d == null) return null;
    MgwNameValueArray_T a = new MgwNameValueArray_T();
    a._array = new MutableArray(2002, (ARRAY) d, MgwNameValue_T.getORADataFactory());
    return a; 
  }
  
  public int length() throws SQLException
  { return _array.length(); }
  
  public int getBaseType() throws SQLException
  { return _array.getBaseType(); }
  
  public String getBaseTypeName() throws SQLException
  { return _array.getBaseTypeName(); }
  
  public ArrayDescriptor getDescriptor() throws SQLException
  { return _array.getDescriptor(); }
  
  /* array accessor methods */
  public MgwNameValue_T[] getArray() throws SQLException
  { return (MgwNameValue_T[]) _array.getObjectArray(
    new MgwNameValue_T[_array.length()]); }
  
  /**
   * Returns count elements starting at index, in an array sized by _array.sliceLength for that
   * index and count.
   */
  public MgwNameValue_T[] getArray(long index, int count) throws SQLException
  { return (MgwNameValue_T[]) _array.getObjectArray(
    index, new MgwNameValue_T[_array.sliceLength(index, count)]); }
  
  public void setArray(MgwNameValue_T[] a) throws SQLException
  { _array.setObjectArray(a); }
  
  /**
   * Writes the given elements into the collection starting at index.
   */
  public void setArray(MgwNameValue_T[] a, long index) throws SQLException
  { _array.setObjectArray(a, index); }
  
  /**
   * Returns one element as a MgwNameValue_T, converted through the element factory.
   */
  public MgwNameValue_T getElement(long index) throws SQLException
  { return (MgwNameValue_T) _array.getObjectElement(index); }
  
  public void setElement(MgwNameValue_T a, long index) throws SQLException
  { _array.setObjectElement(a, index); }
  
}

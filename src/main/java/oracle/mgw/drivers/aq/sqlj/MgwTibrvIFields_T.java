/*
 * Wraps a database collection of MgwTibrvIField_T objects so JDBC can bind and fetch it as a
 * custom datum. One MutableArray holds the elements and is given MgwTibrvIField_T's factory. Each
 * element is therefore converted to and from that class. A shared instance acts as the driver's
 * factory, and its create method wraps a fetched ARRAY in a new instance. The accessors delegate
 * to the same MutableArray, and toDatum binds its contents under the SQL collection name.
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

/** 
 * Oracle array type class
**/
public class MgwTibrvIFields_T implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.MGW_TIBRV_IFIELDS_T";
  public static final int _SQL_TYPECODE = OracleTypes.ARRAY;
  
  /**
   * Package-private so create can install the fetched array on a newly built instance.
   */
  MutableArray _array;
  
  private static final MgwTibrvIFields_T _MgwTibrvIFields_TFactory = new MgwTibrvIFields_T();
  
  public static ORADataFactory getORADataFactory()
  { return _MgwTibrvIFields_TFactory; }
  /* constructor */
  public MgwTibrvIFields_T()
  {
    this((MgwTibrvIField_T[]) null);
  }
  
  public MgwTibrvIFields_T(MgwTibrvIField_T[] a)
  {
    // Passing the element factory is what lets elements come back as MgwTibrvIField_T and lets
    // MgwTibrvIField_T elements be bound.
    _array = new MutableArray(2002, a, MgwTibrvIField_T.getORADataFactory());
  }
  
  public Datum toDatum(Connection c) throws SQLException
  {
    return _array.toDatum(c, _SQL_NAME);
  }
  
  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    // SQL NULL maps to a Java null, not an empty collection.
    if (d == null) return null;
    MgwTibrvIFields_T a = new MgwTibrvIFields_T();
    // Replaces the constructor's array with one backed by the fetched ARRAY, using the same code
    // and element factory so reads convert identically.
    a._array = new MutableArray(2002, (ARRAY) d, MgwTibrvIField_T.getORADataFactory());
    return a;
  }
  
  public int length() throws SQLException
  {
    return _array.length();
  }
  
  public int getBaseType() throws SQLException
  {
    return _array.getBaseType();
  }
  
  public String getBaseTypeName() throws SQLException
  {
    return _array.getBaseTypeName();
  }
  
  public ArrayDescriptor getDescriptor() throws SQLException
  {
    return _array.getDescriptor();
  }
  
  /* array accessor methods */
  public MgwTibrvIField_T[] getArray() throws SQLException
  {
    // Supplying a typed array sized by length() makes the returned array an MgwTibrvIField_T[], so
    // the cast succeeds.
    return (MgwTibrvIField_T[]) _array.getObjectArray(
      new MgwTibrvIField_T[_array.length()]);
  }

  public MgwTibrvIField_T[] getArray(long index, int count) throws SQLException
  {
    // The target array is sized by sliceLength for this index and count, so the typed result holds
    // just the requested slice.
    return (MgwTibrvIField_T[]) _array.getObjectArray(
      index, new MgwTibrvIField_T[_array.sliceLength(index, count)]);
  }

  public void setArray(MgwTibrvIField_T[] a) throws SQLException
  {
    _array.setObjectArray(a);
  }

  public void setArray(MgwTibrvIField_T[] a, long index) throws SQLException
  {
    _array.setObjectArray(a, index);
  }

  public MgwTibrvIField_T getElement(long index) throws SQLException
  {
    return (MgwTibrvIField_T) _array.getObjectElement(index);
  }

  public void setElement(MgwTibrvIField_T a, long index) throws SQLException
  {
    _array.setObjectElement(a, index);
  }
}

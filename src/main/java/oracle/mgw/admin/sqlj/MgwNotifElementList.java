/*
 * Wraps the database collection type named in _SQL_NAME as a Java object holding MgwNotifElement
 * values, so it can be passed to and read back from JDBC calls. Elements live in a MutableArray
 * built with MgwNotifElement's factory, which converts each element in either direction. toDatum
 * turns the whole array into a database value, and create rebuilds an instance from a database
 * ARRAY. The static instance is handed out only as the factory the driver calls.
 */
package oracle.mgw.admin.sqlj;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.MutableArray;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

public class MgwNotifElementList implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.MGW_NOTIF_ELEMENT_LIST";
  public static final int _SQL_TYPECODE = OracleTypes.ARRAY;
  
  /**
   * Backing store that every accessor delegates to; create replaces the empty one made by the
   * no-argument constructor with one that wraps the database ARRAY.
   */
  MutableArray _array;
  
  private static final MgwNotifElementList _MgwNotifElementListFactory
    = new MgwNotifElementList();
  
  public static ORADataFactory getORADataFactory()
  { return _MgwNotifElementListFactory; }
  
  /* constructor */
  public MgwNotifElementList()
  {
    this(null);
  }
  
  public MgwNotifElementList(MgwNotifElement[] a)
  {
    _array = new MutableArray(2002, a, MgwNotifElement.getORADataFactory());
  }
  
  public Datum toDatum(Connection c) throws SQLException
  {
    return _array.toDatum(c, _SQL_NAME);
  }
  
  public ORAData create(Datum d, int sqlType) throws SQLException 
  {
    // A null database value maps to a null object, not to an empty list.
    if (d == null) return null;
    MgwNotifElementList a = new MgwNotifElementList();
    a._array = new MutableArray(2002, (ARRAY) d, MgwNotifElement.getORADataFactory());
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
  
  public MgwNotifElement[] getArray() throws SQLException 
  {
    return (MgwNotifElement[]) _array.getObjectArray(
      new MgwNotifElement[_array.length()]);
  }
  
  public MgwNotifElement[] getArray(long index, int count) throws SQLException 
  {
    // The result array is sized by sliceLength for this index and count, not by count alone.
    return (MgwNotifElement[]) _array.getObjectArray(
      index, new MgwNotifElement[_array.sliceLength(index, count)]);
  }
  
  public void setArray(MgwNotifElement[] a) throws SQLException 
  {
    _array.setObjectArray(a);
  }
  
  public void setArray(MgwNotifElement[] a, long index) throws SQLException 
  {
    _array.setObjectArray(a, index);
  }
  
  public MgwNotifElement getElement(long index) throws SQLException 
  {
    return (MgwNotifElement) _array.getObjectElement(index);
  }
  
  public void setElement(MgwNotifElement a, long index) throws SQLException 
  {
    _array.setObjectElement(a, index);
  }
  
}

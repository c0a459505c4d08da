/*
 * Wraps the database collection type named in _SQL_NAME as a Java object holding MgwProperty
 * values, for passing to and reading from JDBC calls. Elements are kept in a MutableArray that
 * converts each one through MgwProperty's factory. toDatum writes the whole list as one database
 * value, and create rebuilds an instance from a database ARRAY. The static instance is exposed
 * only as the factory the driver uses.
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

public class MgwProperties implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.MGW_PROPERTIES";
  public static final int _SQL_TYPECODE = OracleTypes.ARRAY;
  
  /**
   * Every accessor delegates to this; create replaces the empty array from the no-argument
   * constructor with one wrapping the database ARRAY.
   */
  MutableArray _array;
  
  private static final MgwProperties _MgwPropertiesFactory
    = new MgwProperties();
  
  public static ORADataFactory getORADataFactory()
  { return _MgwPropertiesFactory; }
  
  /* constructor */
  public MgwProperties()
  {
    this(null);
  }
  
  public MgwProperties(MgwProperty[] a)
  {
    _array = new MutableArray(2002, a, MgwProperty.getORADataFactory());
  }
  
  public Datum toDatum(Connection c) throws SQLException
  {
    return _array.toDatum(c, _SQL_NAME);
  }
  
  public ORAData create(Datum d, int sqlType) throws SQLException 
  {
    // A null database value yields a null object, not an empty list.
    if (d == null) return null;
    MgwProperties a = new MgwProperties();
    a._array = new MutableArray(2002, (ARRAY) d, MgwProperty.getORADataFactory());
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
  
  public MgwProperty[] getArray() throws SQLException 
  {
    return (MgwProperty[]) _array.getObjectArray(
      new MgwProperty[_array.length()]);
  }
  
  public MgwProperty[] getArray(long index, int count) throws SQLException 
  {
    // The result array is sized by sliceLength for this index and count rather than by count
    // alone.
    return (MgwProperty[]) _array.getObjectArray(
      index, new MgwProperty[_array.sliceLength(index, count)]);
  }
  
  public void setArray(MgwProperty[] a) throws SQLException 
  {
    _array.setObjectArray(a);
  }
  
  public void setArray(MgwProperty[] a, long index) throws SQLException 
  {
    _array.setObjectArray(a, index);
  }
  
  public MgwProperty getElement(long index) throws SQLException 
  {
    return (MgwProperty) _array.getObjectElement(index);
  }
  
  public void setElement(MgwProperty a, long index) throws SQLException 
  {
    _array.setObjectElement(a, index);
  }
  
}

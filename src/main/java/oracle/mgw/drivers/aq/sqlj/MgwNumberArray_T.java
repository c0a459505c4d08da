/*
 * Wraps a database collection of numbers so it can pass through JDBC as a custom datum. The
 * elements live in one MutableArray, which both produces the Datum for binding and is rebuilt from
 * a fetched ARRAY. A shared instance serves as the factory the driver calls. Its create method
 * wraps each fetched value in a new instance. The length, descriptor and element accessors all
 * delegate to that same MutableArray, reading and writing elements as BigDecimal.
 */
package oracle.mgw.drivers.aq.sqlj;

import java.math.BigDecimal;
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
public class MgwNumberArray_T implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.MGW_NUMBER_ARRAY_T";
  public static final int _SQL_TYPECODE = OracleTypes.ARRAY;
  
  /**
   * Package-private so create can swap it on a freshly built instance; every accessor below reads
   * or writes through it.
   */
  MutableArray _array;
  
  private static final MgwNumberArray_T _MgwNumberArray_TFactory = new MgwNumberArray_T();
  
  public static ORADataFactory getORADataFactory()
  { return _MgwNumberArray_TFactory; }
  /* constructor */
  public MgwNumberArray_T()
  {
    // Passing null lets an instance be built before it has contents, which create relies on before
    // it installs the fetched ARRAY.
    this((BigDecimal[])null);
  }
  
  public MgwNumberArray_T(BigDecimal[] a)
  {
    _array = new MutableArray(2, a, null);
  }
  
  public Datum toDatum(Connection c) throws SQLException
  {
    return _array.toDatum(c, _SQL_NAME);
  }
  
  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    // A SQL NULL collection comes back as a Java null, not as an empty wrapper.
    if (d == null) return null;
    MgwNumberArray_T a = new MgwNumberArray_T();
    // Replaces the MutableArray made by the no-argument constructor, keeping the same element code
    // as the BigDecimal[] constructor so reads cast the same way.
    a._array = new MutableArray(2, (ARRAY) d, null);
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
  public BigDecimal[] getArray() throws SQLException
  {
    return (BigDecimal[]) _array.getObjectArray();
  }

  public BigDecimal[] getArray(long index, int count) throws SQLException
  {
    return (BigDecimal[]) _array.getObjectArray(index, count);
  }

  public void setArray(BigDecimal[] a) throws SQLException
  {
    _array.setObjectArray(a);
  }

  public void setArray(BigDecimal[] a, long index) throws SQLException
  {
    _array.setObjectArray(a, index);
  }

  public BigDecimal getElement(long index) throws SQLException
  {
    return (BigDecimal) _array.getObjectElement(index);
  }

  public void setElement(BigDecimal a, long index) throws SQLException
  {
    _array.setObjectElement(a, index);
  }
}

package oracle.mgw.common;

import java.util.Hashtable;

/**
 A Hashtable that manages the extended properties of the message header.
 The keys in the Hashtable are the specific names of the extended properties. The
 values in the Hashtable are MgwNameValue objects (i.e. the name is also stored
 in the MgwNameValue object).
 */
public class MsgExtHeader extends Hashtable
{
  /**
    Creates a new Hashtable having an initial capacity of the specified value.
    @param initialCapacity  the initial capacity
   */
  public MsgExtHeader( int initialCapacity )
  {
    super( initialCapacity );
  }


  /**
    Creates a new Hashtable
   */
  public MsgExtHeader()
  {
  }


  /**
    Puts an extended property name-value pair into the Hashtable.
    @param nameVal  the extended property represented by a MgwNameValue object
    @exception      IllegalArgumentException if nameVal or its name is null
   */
  public Object putMgwNameValue( MgwNameValue nameVal )
  {
    // Checks nulls up front: a null key would otherwise make Hashtable throw NullPointerException
    // instead.
    if( null == nameVal ) throw new IllegalArgumentException();

    String name = nameVal.getName();
    if( null == name ) throw new IllegalArgumentException();

    // Returns the previous entry for the same name, or null. A second put under one name replaces
    // the first.
    return put( name, nameVal );
  }


  /**
    Puts an extended property name-value pair into the Hashtable.
    @param name     the name of the property
    @param value    the value of the property
  */
  public Object putMgwNameValue( String name, Object value )
  {
    // A null name ends in IllegalArgumentException from the overload above.
    return putMgwNameValue( new MgwNameValue( name, value ));
  }


  /**
    Gets an extended property identified by its name as a MgwNameValue object.
    @param name   the name of the extended property to get
    @return       the MgwNameValue object representing the property value, or null if there is no property with the specified name
   */
  public MgwNameValue getMgwNameValue( String name )
  {
    // A null name makes Hashtable.get throw NullPointerException.
    Object obj = get( name );

    if( null != obj )
    {
      // Entries stored through plain put() that are not MgwNameValue are treated as absent rather
      // than causing ClassCastException.
      if( !(obj instanceof MgwNameValue) ) obj = null;
    }

    return (MgwNameValue) obj;
  }


  /**
    Gets an extended property identified by its name as an Object.
    @param name   the name of the extended property to get
    @return       the value of the property, cast as Object, or null if there is no property with the specified name
   */
  public Object getValue( String name )
  {
    Object value = null;

    MgwNameValue nv = getMgwNameValue( name );
    if( null != nv )
      value = nv.getValue();

    // Null means either no such property or a property whose value is null.
    return value;
  }


  /**
    Gets an extended property identified by its name and value type as an Object
    @param name      the name of the extended property to get
    @param valueType the type of the property to get
    @return          the value of the property, cast as Object, or null if there is no property with the specified name and type
   */
  public Object getValueForType( String name, int valueType )
  {
    Object value = null;

    MgwNameValue nv = getMgwNameValue( name );
    // A type mismatch returns null, the same result as a missing name.
    if( null != nv && nv.getValueType() == valueType )
      value = nv.getValue();

    return value;
  }

}

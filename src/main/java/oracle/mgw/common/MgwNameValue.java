package oracle.mgw.common;

import java.sql.Timestamp;

/** A parameter name and a value. Useful both 'as is' and as a base class for
 *  property name and values. */
public class MgwNameValue
{
  //
  // Value types
  public static final int UNKNOWN_VALUE       = 0;
  public static final int TEXT_VALUE          = 1;
  public static final int RAW_VALUE           = 2;
  public static final int BOOLEAN_VALUE       = 3;
  public static final int BYTE_VALUE          = 4;
  public static final int SHORT_VALUE         = 5;
  public static final int INTEGER_VALUE       = 6;
  public static final int LONG_VALUE          = 7;
  public static final int FLOAT_VALUE         = 8;
  public static final int DOUBLE_VALUE        = 9;
  public static final int DATE_VALUE          = 10;
  //
  // More Constants
  // These constants may be subclassed as well..
  protected static final int FIRST_VALUE_TYPE  = TEXT_VALUE;
  /**
   * isValidType accepts the whole range FIRST_VALUE_TYPE..LAST_VALUE_TYPE, so the type codes must
   * stay contiguous. A new type after DATE_VALUE needs this bound moved.
   */
  protected static final int LAST_VALUE_TYPE   = DATE_VALUE;

  //****************************************************************************
  //
  // Variables
  //
  //****************************************************************************
  private String m_name;
  private Object m_value;
  private int m_valueType;

  //****************************************************************************
  //
  // Constructors
  //
  //****************************************************************************
  /**
   *  Constructs an MgwNameValue from a name and value. The value must not be
   *  null.
    * @param aName property/parameter name
    * @param aValue property value. May be a value of Java type: String, byte[],
   *         Boolean, Byte, Short, Integer, Long, Float, Double. The java.util.Date
   *         value will be converted to Timestamp. A value which is already of Timestamp
   *         type will be stored as is. Other types are not allowed and will cause
   *         an IllegalArgumentException.
   */
  public MgwNameValue(String aName, Object aValue)
  {
    // The name is checked first, so a null name throws before the value is looked at.
    setName(aName);
    setValue(aValue);
  }


  /**
   *  Constructs an MgwNameValue from a name and type. The value is set to a
   *  NULL value of type valueType. The valueType should be one of the XXX_VALUE
   *  constants.
    * @param aName property/parameter name
    * @param aType property value type.
   */
  public MgwNameValue(String aName, int aType)
  {
    setName(aName);
    // The value stays null but keeps a concrete type, so a NULL is still typed. An invalid type
    // throws after the name is already set.
    setNullValue(aType);
  }


/******************************************************************************/
/* PUBLIC METHODS                                                             */
/******************************************************************************/
  /**
   *  Gets the name.
   *  @return name or null if not set
   */
  public String getName()
  {
    return m_name;
  }


  /**
   *  Gets the value. Note that this method may return null which could mean
   *  either that the value is NULL or it has not been set.
   *  @return value
   */
  public Object getValue()
  {
    return m_value;
  }


  /**
   *  Gets the value type.
   *  @return value type; one of the XXX_VALUE constants.
   */
  public int getValueType()
  {
    return m_valueType;
  }


    /**
     *  Checks for NULL value.
     *  @return true if NULL value, otherwise false if any other value.
     */
    public boolean isNullValue()
    {
      // A null here still has a type from getValueType. Both constructors either set a valid type
      // or throw.
      return (null == m_value);
    }


    /**
     *  Sets the name.
     *  @param aName the name
     */
  public void setName(String aName)
  {
    if (null == aName)
    {
      throw new IllegalArgumentException("name is null");

    }
    m_name = aName;
  }


  /**
   *  Sets the value. Calling this method with a non-null value will cause the
   *  value-type to be set to the type of the indicated value. An
   *  IllegalArgumentException will be thrown if the indicated value has an
   *  illegal Java type or is a null.
   *  @param aValue value The indicated value may be of Java type: String, byte[],
    *         Boolean, Byte, Short, Integer, Long, Float, Double. The java.util.Date
    *         value will be converted to Timestamp. A value which is already of Timestamp
    *         type will be stored as is. Other types are not allowed and will cause
    *         an IllegalArgumentException.
    */
  public void setValue(Object aValue)
  {
    if (null == aValue)
    {
      throw new IllegalArgumentException("value is null");

    }
    // If not null ...
    // If type not supported, e.g. Date, convert to supported type
    aValue = convertValue(aValue);
    // Conversion runs before the type check because checkObjectType has no case for
    // java.util.Date. Without it a Date would be rejected as unsupported.
    int type = checkObjectType(aValue);
    if (UNKNOWN_VALUE == type)
    {
      throw new IllegalArgumentException("value type not supported: "
                                         + aValue.getClass().getName());

    }
    // Value and type are assigned only after every check passes, so a call that throws leaves the
    // previous value and type unchanged.
    m_value = aValue;
    m_valueType = type;
  }


  /**
   *  Sets a NULL value of the indicated type, replacing a previously set
   *  value (if any). An IllegalArgumentException will be thrown if the
   *  indicated type is not valid.
   *  @param aType type of the null value.
   */
  public void setNullValue(int aType)
  {
    if (!isValidType(aType))
    {
      throw new IllegalArgumentException("valueType is " + aType);

    }
    // The type is validated before any field changes, so a rejected type leaves the old value in
    // place.
    m_value = null;
    m_valueType = aType;
  }


  /**
   *  Checks whether a type value is valid. The default implementation only
   *  allows the XXX_VALUE  (excluding the UNKNOWN_VALUE) constants.
   *  @param type the type to check
   *  @return true if valid type value, otherwise false
   */
  public boolean isValidType(int type)
  {
    // Both ends are inclusive, so with the shown constants this accepts 1 through 10 and rejects
    // UNKNOWN_VALUE (0).
    return ((type >= FIRST_VALUE_TYPE) &&
            (type <= LAST_VALUE_TYPE));
  }


  /**
   *  Checks a value Java type. If the Java type is a valid value return a
   *  corresponding type value.
   *  Subclasses that override this class may extend this method if needed.
   *  @param aValue
   *  @return the value type, which is UNKNOWN_VALUE if the Java type is not
   *          supported.
   *  @exception IllegalArgumentException Value is null
   */
  protected int checkObjectType(Object aValue)
  {
    int type = UNKNOWN_VALUE;
    //
    if (null == aValue)
    {
      throw new IllegalArgumentException("value is null");

    }
    if (aValue instanceof String)
    {
      type = TEXT_VALUE;

    }
    else if (aValue instanceof byte[])
    {
      type = RAW_VALUE;

    }
    else if (aValue instanceof Boolean)
    {
      type = BOOLEAN_VALUE;

    }
    else if (aValue instanceof Byte)
    {
      type = BYTE_VALUE;

    }
    else if (aValue instanceof Short)
    {
      type = SHORT_VALUE;

    }
    else if (aValue instanceof Integer)
    {
      type = INTEGER_VALUE;

    }
    else if (aValue instanceof Long)
    {
      type = LONG_VALUE;

    }
    else if (aValue instanceof Float)
    {
      type = FLOAT_VALUE;

    }
    else if (aValue instanceof Double)
    {
      type = DOUBLE_VALUE;

    }
    else if (aValue instanceof Timestamp)
    {
      type = DATE_VALUE;

    }
    else
    {
      type = UNKNOWN_VALUE;
    }
    return type;
  }


  /**
   *  Convert any value that is not a supported AQ type value, but for which we
   *  have a way of converting it to one of the allowed types. Currently the
   *  only such conversion is Date -> Timestamp.
   *  @param aValue the value.
   *  @return original value if no conversion or the converted value.
   */
  protected Object convertValue(Object aValue)
  {
    // Convert Date to Timestamp
    if (null == aValue)
    {
      return aValue;
      
    }
    if (aValue instanceof java.util.Date)
    {
      return new java.sql.Timestamp (((java.util.Date)aValue).getTime());
      
    }
    return aValue;
  }

  public int size()
  {
    // This is a rough size estimate, not a serialized length. For example, name "id" with an
    // Integer value gives 2 + 4 = 6, and a typed NULL counts only the name.
    int valueSize = 0;

    if (null == m_value)
    {
      valueSize = 0;
    }
    else if (MgwNameValue.TEXT_VALUE == m_valueType)
    {
      // String length is counted in chars, not encoded bytes.
      valueSize = ((String)m_value).length();
    }
    else if (MgwNameValue.RAW_VALUE == m_valueType)
    {
      valueSize = ((byte []) m_value).length;
    }
    else if (MgwNameValue.BOOLEAN_VALUE == m_valueType)
    {
      valueSize = 2;
    }
    else if (MgwNameValue.BYTE_VALUE == m_valueType)
    {
      valueSize = 1;
    }
    else if (MgwNameValue.SHORT_VALUE == m_valueType)
    {
      valueSize = 2;
    }
    else if (MgwNameValue.INTEGER_VALUE == m_valueType)
    {
      valueSize = 4;
    }
    else if (MgwNameValue.LONG_VALUE == m_valueType)
    {
      valueSize = 8;
    }
    else if (MgwNameValue.FLOAT_VALUE == m_valueType)
    {
      valueSize = 4;
    }
    else if (MgwNameValue.DOUBLE_VALUE == m_valueType)
    {
      valueSize = 8;
    }
    else if (MgwNameValue.DATE_VALUE == m_valueType)
    {
      // A value of class oracle.sql.DATE, TIMESTAMP or TIMESTAMPTZ maybe
      // Rough estimate
      valueSize = 8;
    }
    if (null != m_name)
      valueSize += m_name.length();
    return valueSize;
  }


}  // END class MgwNameValue

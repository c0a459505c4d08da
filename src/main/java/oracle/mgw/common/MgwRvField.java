package oracle.mgw.common;

/**
 *  A class that implements the Rendezvous field attributes.
 *  
 */
public class MgwRvField
{
  //
  // Values types
  public static final int RVTY_UNKNOWN       = 0;
  public static final int RVTY_BOOL          = 1;
  public static final int RVTY_F32           = 2;
  public static final int RVTY_F64           = 3;
  public static final int RVTY_I8            = 4;
  public static final int RVTY_I16           = 5;
  public static final int RVTY_I32           = 6;
  public static final int RVTY_I64           = 7;
  public static final int RVTY_IPADDR32      = 8;
  public static final int RVTY_IPPORT16      = 9;
  public static final int RVTY_DATETIME      = 10;
  public static final int RVTY_F32ARRAY      = 11;
  public static final int RVTY_F64ARRAY      = 12;
  public static final int RVTY_I8ARRAY       = 13;
  public static final int RVTY_I16ARRAY      = 14;
  public static final int RVTY_I32ARRAY      = 15;
  public static final int RVTY_I64ARRAY      = 16;
  public static final int RVTY_OPAQUE        = 17;
  public static final int RVTY_STRING        = 18;
  public static final int RVTY_XML           = 19;
  //
  // More Constants
  // These constants may be subclassed as well..
  protected static final int FIRST_FIELD_TYPE  = RVTY_BOOL;
  /**
   * isValidType checks the inclusive range 1..19, so type codes must stay contiguous. A new type
   * also needs a case in isValidValueType, convertValue and size.
   */
  protected static final int LAST_FIELD_TYPE   = RVTY_XML;


  /**
   * Checks whether the field type is valid
   *
   * @param fieldType to be checked
   * @return true if the fieldType is valid
   */
  static public boolean isValidType(int fieldType)
  {
    // Because this method is static, calls made inside this class always check against this
    // class's bounds.
    return (fieldType >= FIRST_FIELD_TYPE &&
            fieldType <= LAST_FIELD_TYPE);
  }


  //****************************************************************************
  //
  // Variables
  //
  //****************************************************************************
  private String m_name;
  private int m_id;
  private int m_type;
  private Object m_value;


  //****************************************************************************
  //
  // Constructors
  //
  //****************************************************************************
  /**
   *  Creates an MgwRvField. Attributes getter and setter methods are provided
   *  to access the associated attributes.
   *  @param name Field Name
   *  @param id Field ID
   *  @param type Field Type
   *  @param value  String | byte | short | int | long | float
   *                | double |  byte [] | short [] | float [] | double []
   *  @exception IllegalArgumentException if type is not valid or value is wrong type
   */
  public MgwRvField(String name, int id, int type, Object value)
  {
    // Name and id are not checked, and a null name is accepted. Only setValue can throw, after the
    // name and id are already set.
    setName(name);
    setId(id);
    setValue(type, value);
  }


/****************************************************************************/
/* PUBLIC METHODS                                                           */
/****************************************************************************/
  /**
   * Returns the name corresponding to the private attribute
   * of this class.
   * @return String m_name corresponding to private attribute
   */
  public String getName()
  {
    return m_name;
  }


  /**
   * Returns the ID corresponding to the private attribute
   * of this class.
   * @return int  m_id corresponding to private attribute
   */
  public int getId()
  {
    return m_id;
  }


  /**
   * Returns the field type corresponding to the private attribute
   * of this class.
   * @return int m_type corresponding to private attribute
   */
  public int getType()
  {
    return m_type;
  }


  /**
   * Returns the value corresponding to the private attribute
   * value of this class.
   * @return Object m_value corresponding to private attribute
   */
  public Object getValue()
  {
    return m_value;
  }


  protected void setName(String name)
  {
    m_name = name;
  }


  protected void setId(int id)
  {
    m_id = id;
  }


  protected void setValue(int type, Object value)
  {
    // The type is checked first, so the default branches that throw in convertValue and
    // isValidValueType are not reached through this method.
    if (!isValidType(type))
    {
      throw new IllegalArgumentException();
    }
    // If not null ...
    // If type not supported, e.g. Date, convert to supported type
    value = convertValue(type, value);

    // This check runs after conversion, so a java.util.Date given for RVTY_DATETIME passes as a
    // Timestamp.
    if (!isValidValueType(type, value))
    {
      throw new IllegalArgumentException();
    }

    // Type and value change together, and only after both checks pass, so a rejected call leaves
    // the field as it was.
    m_type = type;
    m_value = value;
  }


  protected boolean isValidValueType(int type, Object value)
  {
    boolean valid = false;

    if (null == value)
    {
      // Null is accepted for every type, including one that convertValue and this switch would
      // otherwise reject; size then counts only the name and the fixed 8.
      return true; // null is always valid
    }
    switch (type)
    {
      case RVTY_BOOL :
        valid = value instanceof Boolean;
        break;
      case RVTY_F32 :
        valid = value instanceof Float;
        break;
      case RVTY_F64 :
        valid = value instanceof Double;
        break;
      case RVTY_I8 :
        valid = value instanceof Byte;
        break;
      case RVTY_I16 :
        valid = value instanceof Short;
        break;
      case RVTY_I32 :
        valid = value instanceof Integer;
        break;
      case RVTY_I64 :
        valid = value instanceof Long;
        break;
      case RVTY_STRING :
        valid = value instanceof String;
        break;
      case RVTY_IPADDR32 :
        // An IP address is held as text and a port as an Integer. XML, I8ARRAY and OPAQUE all hold
        // byte[], so only the type code tells them apart.
        valid = value instanceof String;
        break;
      case RVTY_IPPORT16 :
        valid = value instanceof Integer;
        break;
      case RVTY_DATETIME :
        valid = value instanceof java.sql.Timestamp;
        break;
      case RVTY_XML :
        valid = value instanceof byte [];
        break;
      case RVTY_F32ARRAY :
        valid = value instanceof float [];
        break;
      case RVTY_F64ARRAY :
        valid = value instanceof double [];
        break;
      case RVTY_I8ARRAY :
        valid = value instanceof byte [];
        break;
      case RVTY_I16ARRAY :
        valid = value instanceof short [];
        break;
      case RVTY_I32ARRAY :
        valid = value instanceof int [];
        break;
      case RVTY_I64ARRAY :
        valid = value instanceof long [];
        break;
      case RVTY_OPAQUE :
        valid = value instanceof byte [];
        break;
      default :
        throw new IllegalArgumentException();
    }

    return valid;
  }


  /**
   *  Convert any value that is not a supported RV type value, but for which we
   *  have a way of converting it to one of the allowed types. Currently the
   *  only such conversion is Date -> Timestamp.
   *  @param type the field type.
   *  @param value the value.
   *  @return original value if no conversion or the converted value.
   */
  protected Object convertValue(int type, Object value)
  {
    // Convert Date to Timestamp
    if (null == value)
    {
      return value;  // always ok
    }
    switch (type)
    {
      case RVTY_BOOL :
      case RVTY_F32 :
      case RVTY_F64 :
      case RVTY_I8 :
      case RVTY_I16 :
      case RVTY_I32 :
      case RVTY_I64 :
      case RVTY_STRING :
      case RVTY_IPADDR32 :
      case RVTY_IPPORT16 :
      case RVTY_XML :
      case RVTY_F32ARRAY :
      case RVTY_F64ARRAY :
      case RVTY_I8ARRAY :
      case RVTY_I16ARRAY :
      case RVTY_I32ARRAY :
      case RVTY_I64ARRAY :
      case RVTY_OPAQUE :
        break; // no change
      case RVTY_DATETIME :
        // Only DATETIME converts anything. A value of the wrong Java type for any other type
        // passes through unchanged and is then rejected by isValidValueType.
        if (value instanceof java.util.Date)
          value = new java.sql.Timestamp(((java.util.Date)value).getTime());
        break;
      default:
        throw new IllegalArgumentException();
    }
    return value;
  }

  /**
   * This is an estimate: element count times element width, plus name length, plus a fixed 8. For
   * example, an I32ARRAY of 3 ints named "px" gives 12 + 2 + 8 = 22; a null value with the same
   * name gives 10.
   */
  public int size()
  {
    int size = 0;

    if (null != m_value)
    {
      int valueSize = 0;
      switch (m_type)
      {
        case RVTY_BOOL:
          valueSize = 2;
          break;
        case RVTY_F32:
          valueSize = 4;
          break;
        case RVTY_F64:
          valueSize = 8;
          break;
        case RVTY_I8:
          valueSize = 1;
          break;
        case RVTY_I16:
          valueSize = 2;
          break;
        case RVTY_I32:
          valueSize = 4;
          break;
        case RVTY_I64:
          valueSize = 8;
          break;
        case RVTY_STRING:
          // String and IP address text count chars, not encoded bytes.
          valueSize = ((String) m_value).length();
          break;
        case RVTY_IPADDR32:
          valueSize = ((String) m_value).length();
          break;
        case RVTY_IPPORT16:
          valueSize = 2;
          break;
        case RVTY_DATETIME:
          valueSize = 8;
          break;
        case RVTY_F32ARRAY:
          valueSize = ((float []) m_value).length * 4;
          break;
        case RVTY_F64ARRAY:
          valueSize = ((double []) m_value).length * 8;
          break;
        case RVTY_I8ARRAY:
          valueSize = ((byte []) m_value).length;
          break;
        case RVTY_I16ARRAY:
          valueSize = ((short []) m_value).length * 2;
          break;
        case RVTY_I32ARRAY:
          valueSize = ((int []) m_value).length * 4;
          break;
        case RVTY_I64ARRAY:
          valueSize = ((long []) m_value).length * 8;
          break;
        case RVTY_OPAQUE:
          valueSize = ((byte []) m_value).length;
          break;
        case RVTY_XML:
          valueSize = ((byte []) m_value).length;
          break;
        default:
          break;
      }

      size += valueSize;
    }
    if (null != m_name)
      size += m_name.length();
    size += 8;

    return size;
  }
}  // END MgwRvField

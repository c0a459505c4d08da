package oracle.mgw.common;

/**
 *  A class that implements the MsgBody interface.
 *
 */
public class MgwRawBody implements MsgBody
{

  //****************************************************************************
  //
  // Variables
  //
  //****************************************************************************
  private byte[] m_rawValue;


  //****************************************************************************
  //
  // Constructors
  //
  //****************************************************************************
  /**
   *  Creates an MgwRawBody. Attribute getter and setter methods are provided
   *  to access the associated attributes.
   */
  public MgwRawBody()
  {
    // Empty
  }


  /**
   *  Creates an MgwRawBody. Instantiates values of the corresponding private attributes
   *  in this class.
   *  @param rawValue Sets the private attribute
   */
  public MgwRawBody(byte[] rawValue)
  {
    // The array is kept by reference, so later changes the caller makes to it show through
    // getRawValue and size.
    setRawValue(rawValue);
  }



/****************************************************************************/
/* PUBLIC METHODS                                                           */
/****************************************************************************/
  /**
   * Returns the byte[] value corresponding to the private attribute
   * raw value of this class.
   * @return byte[] m_rawValue value corresponding to private attribute
   */
  public byte[] getRawValue()
  {
    return m_rawValue;
  }


  /**
   * Sets the byte[] value corresponding to the private attribute
   * raw value of this class.
   * @param rawValue value to set the private attribute
   */
  public void setRawValue(byte[] rawValue)
  {
    m_rawValue = rawValue;
  }

  /**
   * Gets the size
   * @return int
   */
  public int size()
  {
    // A null body counts as size 0, the same as an empty array.
    return (null == m_rawValue  ? 0 : m_rawValue.length);
  }


}  // END class MgwRawBody

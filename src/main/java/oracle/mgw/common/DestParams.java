package oracle.mgw.common;

import java.util.Hashtable;

/**
 * Holds destination information.
 */
public class DestParams
{
  protected String  m_guid;
  /**
   * Fields are protected and read directly by DestData in the same package.
   */
  protected String  m_destID;      
  protected String  m_linkName;
  protected String  m_nativeName;
  /**
   * Boxed, so it may be null; isTopic() returns it as is, and unboxing a null throws
   * NullPointerException.
   */
  protected Boolean m_isTopic;
  /**
   * The table is stored and returned by reference, not copied. Changes made by the caller or
   * through getOptions() are seen by every holder.
   */
  protected Hashtable m_options;

  //------------------------------------------------------------------------
  /**
   * Creates a DestParams instance.
   * @param guid  GUID of LINK
   * @param id destination ID
   * @param link Link Name 
   * @param qname Native queueName
   * @param isTopic whether the destination is a topic
   * @param options destination options
   */
  public DestParams(String   guid,
                    String   id,
                    String   link,
                    String   qname,
                    Boolean  isTopic,
                    Hashtable options)
  {

    m_guid = guid;
    m_destID = id;
    m_linkName = link;
    m_nativeName = qname;
    m_isTopic = isTopic;
    m_options = options;
  }
  //------------------------------------------------------------------------
  /**
   * Returns the Link Name for this Destination.
   */
  public String getLinkName()
  {
    return m_linkName;
  }

  //------------------------------------------------------------------------
  /**
   * Returns the Link GUID
   */
  public String getGuid()
  {
    return m_guid;
  }
  //------------------------------------------------------------------------
  /**
   * Returns the Destination Id.
   */
  public String getDestID()
  {
    return m_destID;
  }

  //------------------------------------------------------------------------
  /**
   * Returns the Native queue name for this Destination.
   */
  public String getNativeName()
  {
    return m_nativeName;
  }

  //------------------------------------------------------------------------
  /**
   * Returns whether Topic or not
   */
  public Boolean isTopic()
  {
    return m_isTopic;
  }

  //------------------------------------------------------------------------
  /**
   * Returns the  properties for this destination.
   */
  public Hashtable getOptions()
  {
    return m_options;
  }

} // end of class DestParams

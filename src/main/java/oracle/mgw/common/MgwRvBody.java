package oracle.mgw.common;

import java.util.ArrayList;

/**
 *  A class that implements the MsgBody interface.
 *
 */
public class MgwRvBody implements MsgBody
{
  public static final String RAW_MSG_FIELD_NAME = "MGW_RAW_MSG";
  public static final String BAD_MSG_FIELD_NAME = "MGW_BAD_MSG";

  //****************************************************************************
  //
  // Variables
  //
  //****************************************************************************
  /** Subject destination */
  private String m_sendSubject;


  /** Subject for replying to the message */
  private String m_replySubject;


  /** Certified Messaging (CM) time limit in seconds for duration of a CM message */
  private Double m_cmTimeLimit;


  /** Certified Messaging (CM) name of sender */
  private String m_cmSenderName;


  /** Certified Messaging (CM) number of message */
  private Long m_cmSequenceNum;


  /** List of RV message field objects MgwRvField */
  private ArrayList m_fields;


  //****************************************************************************
  //
  // Constructors
  //
  //****************************************************************************
  /**
   *  Creates an MgwRvBody with null values. Attributes getter and setter methods are provided
   *  to access the associated attributes.
   */
  public MgwRvBody()
  {
    // Every attribute starts as null, including the field list. findRvField and size treat a null
    // list as having no fields.
    this(null, null, null, null, null, null);
  }


  /**
   *  Creates an MgwRvBody. Instantiates values of the corresponding private attributes
   *  in this class.
   *  @param sendSubject Sets the private attribute
   *  @param replySubject Sets the private attribute
   *  @param cmTimeLimit Sets the private attribute
   *  @param cmSenderName Sets the private attribute
   *  @param cmSequenceNum Sets the private attribute
   *  @param fields Sets the private attribute
   */
  public MgwRvBody(String sendSubject,
                   String replySubject,
                   Double cmTimeLimit,
                   String cmSenderName,
                   Long   cmSequenceNum,
                   ArrayList fields)
  {
    m_sendSubject   = sendSubject;
    m_replySubject  = replySubject;
    m_cmTimeLimit   = cmTimeLimit;
    m_cmSenderName  = cmSenderName;
    m_cmSequenceNum = cmSequenceNum;
    // The list is kept by reference, so the caller's later additions or removals change this
    // body's fields and size.
    m_fields        = fields;
  }



/****************************************************************************/
/* PUBLIC METHODS                                                           */
/****************************************************************************/
  /**
   * Returns the send subject corresponding to the
   * private attribute of this class.
   * @return String m_sendSubject corresponding to private attribute
   */
  public String getSendSubject()
  {
    return m_sendSubject;
  }


  /**
   * Sets the send subject corresponding to the
   * private attribute of this class.
   * @param sendSubject value to set the private attribute
   */
  public void setSendSubject(String sendSubject)
  {
    m_sendSubject = sendSubject;
  }


  /**
   * Returns the reply subject corresponding to the
   * private attribute of this class.
   * @return String m_replySubject corresponding to private attribute
   */
  public String getReplySubject()
  {
    return m_replySubject;
  }


  /**
   * Sets the reply subject corresponding to the
   * private attribute of this class.
   * @param replySubject value to set the private attribute
   */
  public void setReplySubject(String replySubject)
  {
    m_replySubject = replySubject;
  }


  /**
   * Returns the Certified Message (CM) time limit corresponding to the
   * private attribute of this class.
   * @return Double m_cmTimeLimit corresponding to private attribute
   */
  public Double getCmTimeLimit()
  {
    return m_cmTimeLimit;
  }


  /**
   * Sets the Certified Message (CM) time limit corresponding to the
   * private attribute of this class.
   * @param timeLimit value to set the private attribute
   */
  public void setCmTimeLimit(Double timeLimit)
  {
    m_cmTimeLimit = timeLimit;
  }


  /**
   * Returns the name of the sender for Certified Message (CM)
   * corresponding to the private attribute of this class.
   * @return String m_cmSenderName corresponding to private attribute
   */
  public String getCmSenderName()
  {
    return m_cmSenderName;
  }


  /**
   * Sets the name of the sender for Certified Message (CM)
   * corresponding to the private attribute of this class.
   * @param senderName value to set the private attribute
   */
  public void setCmSenderName(String senderName)
  {
    m_cmSenderName = senderName;
  }


  /**
   * Returns the Certified Message (CM) sequence number corresponding
   * to the private attribute of this class.
   * @return Long m_cmSequenceNum corresponding to private attribute
   */
  public Long getCmSequenceNumber()
  {
    return m_cmSequenceNum;
  }


  /**
   * Sets the Certified Message (CM) sequence number
   * corresponding to the private attribute of this class.
   * @param sequenceNum value to set the private attribute
   */
  public void setCmSequenceNumber(Long sequenceNum)
  {
    m_cmSequenceNum = sequenceNum;
  }


  /**
   * Returns the list of RV fields
   * corresponding to the private attribute of this class.
   * @return ArrayList m_fields corresponding to private attribute
   */
  public ArrayList getRvFields()
  {
    return m_fields;
  }


  /**
   * Sets the list of RV fields
   * corresponding to the private attribute of this class.
   * @param fields value to set the private attribute
   */
  public void setRvFields(ArrayList fields)
  {
    m_fields = fields;
  }


  /**
   * Searches the list of RV fields for one with the specified name
   * corresponding to the private attribute of this class.
   * @param fieldName to search the private attribute
   * @return an MgwRvField object corresponding to the field that matched
   *              the field name or null (if no match)
   * @exception IllegalArgumentException when the fieldName is null
   */
  public MgwRvField findRvField(String fieldName)
  {
    MgwRvField rvField = null;

    // A null name throws even when the field list is null or empty.
    if (null == fieldName)
    {
      throw new IllegalArgumentException();
    }

    if (null != m_fields)
    {
      int count = m_fields.size();
      for (int i = 0; i < count; i++)
      {
        // Every element must be an MgwRvField, or this cast throws ClassCastException. Null
        // elements are skipped.
        rvField = (MgwRvField)m_fields.get(i);
        if (null != rvField &&
            fieldName.equals(rvField.getName()))
        {
          // The first match in list order wins, so later fields with the same name are never
          // returned here.
          return rvField;
        }
      }
    }
    return null;
  }

  /**
   * Gets the size
   * @return int
   */
  public int size()
  {
    // This is an estimate: subjects and sender name count chars, and the time limit and sequence
    // number add 8 each when present. For example, send subject "a.b" plus a time limit gives 3 +
    // 8 = 11 before fields.
    int size = 0;

    if (null != m_replySubject)
      size += m_replySubject.length();
    if (null != m_sendSubject)
      size += m_sendSubject.length();
    if (null != m_cmSenderName)
      size += m_cmSenderName.length();
    if (null != m_cmTimeLimit)
      size += 8;
    if (null != m_cmSequenceNum)
      size += 8;
    if (null != m_fields)
    {
      int count = m_fields.size();
      for (int i = 0; i < count; i++)
      {
        // Unlike findRvField, this does not skip null elements, so the list must hold no nulls
        // when size is called.
        size += ((MgwRvField)m_fields.get(i)).size();
      }
    }

    return size;
  }


}  // END class MgwRvBody

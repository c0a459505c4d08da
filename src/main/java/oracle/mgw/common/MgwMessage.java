package oracle.mgw.common;

/**
 *  A class that implements the Message interface.
 *  
 */
public class MgwMessage implements Message
{
  //
  // Message expiration times
  public static final int EXPIRATION_NEVER = -1;
  /**
   * A time-to-live of 0 marks a message as already expired and -1 marks one that never expires;
   * any other value is a count of seconds.
   */
  public static final int EXPIRATION_EXPIRED = 0;
  //
  //
  /** Flag value indicating bad message at source */
  public static int BAD_SOURCE_MESSAGE = 1;

  
  /** Flag value indicating bad message at destination */
  public static int BAD_DESTINATION_MESSAGE = 2;


  /** Prefix of bad message string. */
  public static String BAD_MSG_STRING_PREFIX = "BAD=";


  /** Hex prefix of bad message string. */
  public static String BAD_MSG_STRING_HEX_PREFIX = BAD_MSG_STRING_PREFIX + "0x";


  //****************************************************************************
  //
  // Variables
  //
  //****************************************************************************
  /** The message ID */
  private MessageID m_msgId;


  /** The AQ header */
  private MsgHeader m_aqHdr;


  /** The message body. May be one of several different implementations of
   *  MsgBody. */
  private MsgBody m_body;


  /** Whether the message is persistent. */
  private boolean m_isPersistent;


  /** Does the message expire? */
  private boolean m_expires;


  /** The message time-to-live or expiration time. Valued is set to zero if
   * message is already expired. Set to -1 if message never expires. */
  private int m_timeToLive;


  // MSG_FLAGS of bad messages
  private int m_badMsgFlags;


  //****************************************************************************
  //
  // Constructors
  //
  //****************************************************************************
  /**
   *  Creates an MgwMessage. Attribute getter and setter methods are provided
   *  to access the associated attributes.
   */
  public MgwMessage()
  {
    //empty
  }


  /**
   * Creates an MgwMessage. Instantiates values of the corresponding private attributes
   * in this class.
   * @param aMessageID Message ID
   * @param aHeader Message header
   * @param aBody Message body
   * @param aIsPersistent Persistence of the message: (True) Message is persistent
   *                        (False) Message is not persistent
   * @param aLifeTime Lifetime of the message
   * @param aExpiration Expiration of the message: (True) Message expires
   *                        (False) Message does not expire
   */
  public MgwMessage(MessageID aMessageID, MsgHeader aHeader, MsgBody aBody, boolean aIsPersistent, int aLifeTime, boolean aExpiration)
  {
    // The bad-message flags are not set here and stay 0, so a new message is neither a bad source
    // nor a bad destination message.
    m_msgId = aMessageID;
    m_aqHdr = aHeader;
    m_body = aBody;
    m_isPersistent = aIsPersistent;
    // The time-to-live and the expires flag are stored as given; nothing here makes them agree
    // with each other.
    m_timeToLive = aLifeTime;
    m_expires = aExpiration;
  }



/****************************************************************************/
/* PUBLIC METHODS                                                           */
/****************************************************************************/

  /**
   * Gets the message ID.
   * @return MessageID 
   */
  public MessageID getMsgId()
  {
    return m_msgId;
  }


  /**
   * Indicates whether the message expires.
   * @return boolean True if the message expires, otherwise false.
   */
  public boolean expires()
  {
    return m_expires;
  }


  /**
   * Indicates whether the message is persistent.
   * @return boolean True if the message is persistent, otherwise false.
   */
  public boolean isPersistent()
  {
    return m_isPersistent;
  }


  /**
   * Gets the size
   * @return int
   */
  public int size()
  {
    // Only the body is counted; the ID and the AQ header add nothing. A null body gives 0.
    int size = 0;
    
    // Placeholder. It's really hard to estimate size of the contents (AQ header, 
    // message body, and AQ properties, etc.) since they may contain 
    // references to Java objects and so forth.
    if (null != m_body)
      size = m_body.size();

    return size;
  }


  /**
   *  Gets the time-to-live or number of seconds until message expires.
   *  @return time-to-live or 0 until message expires.
   */
  public int getTimeToLive()
  {
    return m_timeToLive;
  }


  /**
   * Gets the AQ header
   * @return MsgHeader
   */
  public MsgHeader getAQHeader()
  {
    return m_aqHdr;
  }


  /**
   * Gets the message body
   * @return MsgBody 
   */
  public MsgBody getMsgBody()
  {
    return m_body;
  }


  /**
   * Sets the message ID. 
   * @param aMessageID Message ID
   */
  public void setMsgId(MessageID aMessageID)
  {
    m_msgId = aMessageID;
  }


  /**
   * Sets the AQ header.
   * @param aHeader AQ Header
   */
  public void setAQHeader(MsgHeader aHeader)
  {
    m_aqHdr = aHeader;
  }


  /**
   * Sets the message body.
   * @param aBody Message Body
   */
  public void setMsgBody(MsgBody aBody)
  {
    m_body = aBody;
  }

  /**
   * Sets the message time-to-live.
   * @param ttl message time-to-live or 0 if expired or -1 if never expires
   */
  public void setTimeToLive(int ttl)
  {
    // No range check is made: any int is stored, not just -1, 0 or a positive number of seconds.
    m_timeToLive = ttl;
  }

  /**
   * Sets the message expiration.
   * @param expires True to expire message regardless of time-to-live value.
   *                False to message to never expire regardless of time-to-live.
   */
  public void setExpires(boolean expires)
  {
    m_expires = expires;
  }

  /**
   * Sets the message persistence.
   * @param isPersistent True the message is persistent, otherwise false.
   */
  public  void setIsPersistent(boolean isPersistent)
  {
    m_isPersistent = isPersistent;
  }


  /**
   * Indicates whether the message is a bad source message.
   * @return boolean True if the message is a bad source message, otherwise false.
   */
  public boolean isBadSourceMessage()
  {
    // This is a bit test, so flags 3 report both a bad source and a bad destination message.
    return (m_badMsgFlags & BAD_SOURCE_MESSAGE) > 0;
  }


  /**
   * Indicates whether the message is a bad destination message.
   * @return boolean True if the message is a bad destination message,
   *                 otherwise false.
   */
  public boolean isBadDestinationMessage()
  {
    return (m_badMsgFlags & BAD_DESTINATION_MESSAGE) > 0;
  }


  /**
   * Gets the bad message flags. Bad message flags are set only for certain
   * types of messages (MgwJmsMessage) that may not conform to its source or
   * destination message type (TextMessage).
   * @return int Bit flags indicating bad source message or bad destination message.
   */
  public int getBadMsgFlags()
  {
    return m_badMsgFlags;
  }


  /**
   * Sets the bad message flags. Bad message flags are set only for certain
   * types of messages (MgwJmsMessage) that may not conform to its source or
   * destination message type (TextMessage).
   * @param badMsgFlags Bit flags indicating bad source message or bad destination message.
   */
  public void setBadMsgFlags(int badMsgFlags)
  {
    // This replaces all the flags rather than adding to them; pass 3 to set both bits.
    m_badMsgFlags = badMsgFlags;
  }

  /**
   * Returns 0 for null or for text that does not start with "BAD=". The prefix holds the first
   * '=', so "BAD=0x3" hands "0x3" to MgwUtil.str2int with 0 as its default.
   */
  static public int badMsgStringToFlags(String badMsgString)
  {
    int flags = 0;
    if (badMsgString != null && badMsgString.startsWith(BAD_MSG_STRING_PREFIX))
    {
      String substr = badMsgString.substring(badMsgString.indexOf('=')+1);
      flags = MgwUtil.str2int(substr, 0);
    }
    return flags;
  }


  /** Returns a bad message string representing the bad message flags value. */
  static public String badMsgFlagsToString(int flags)
  {
    // Produces the form read back by badMsgStringToFlags, for example 3 gives "BAD=0x3" and 10
    // gives "BAD=0xa". A negative value gives eight hex digits, so -1 gives "BAD=0xffffffff".
    return BAD_MSG_STRING_HEX_PREFIX + Integer.toHexString(flags);
  }


}  // END class MgwMessage

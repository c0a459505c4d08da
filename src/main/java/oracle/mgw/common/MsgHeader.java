/*
 * Mutable holder of one message's header values, filled either all at once by the full constructor
 * or field by field through setters, and read back through getters. Values are stored exactly as
 * given, with no range or null checks.
 */
package oracle.mgw.common;

import java.sql.Timestamp;

// Holds message header fields such as priority, expiration and correlation id.
//
public class MsgHeader
{
  private int      m_priority;
  /**
   * Expiration uses EXPIRATION_NEVER (-1) and EXPIRATION_EXPIRED (0); other values are kept as
   * given.
   */
  private int      m_expiration;
  private String   m_correlationId;

  private int      m_delay;
  private String   m_exceptionQueue;
  /**
   * Stored and returned by reference, so later changes to this Timestamp by whoever holds it show
   * through the header.
   */
  private Timestamp  m_enqueueTime;

  private MessageID m_originalMsgId;

  public static final int EXPIRATION_NEVER     = -1;
  public static final int EXPIRATION_EXPIRED   = 0;

  public static final int DEFAULT_EXPIRATION = EXPIRATION_NEVER;
  public static final int DEFAULT_PRIORITY   = 1;
  public static final int DEFAULT_DELAY      = 0;

  /**
   * Fields keep Java defaults here: priority and delay are 0, references are null, and expiration
   * is 0, which equals EXPIRATION_EXPIRED rather than DEFAULT_EXPIRATION.
   */
  public MsgHeader()
  {
  }


  public MsgHeader( int     priority,
                    int     expiration,
                    String  correlationId,
                    int     delay,
                    String  exceptionQueue,
                    Timestamp enqueueTime,
                    MessageID  originalMsgId )
  {
    m_priority       = priority;
    m_expiration     = expiration;
    m_correlationId  = correlationId;
    m_delay          = delay;
    m_exceptionQueue = exceptionQueue;
    m_enqueueTime    = enqueueTime;
    m_originalMsgId  = originalMsgId;
  }


  public int getPriority()
  {
    return m_priority;
  }


  public int getExpiration()
  {
    return m_expiration;
  }


  public String getCorrelationId()
  {
    return m_correlationId;
  }


  public int getDelay()
  {
    return m_delay;
  }


  public String getExceptionQueue()
  {
    return m_exceptionQueue;
  }


  public Timestamp getEnqueueTime()
  {
    return m_enqueueTime;
  }


  public MessageID getOriginalMsgID()
  {
    return m_originalMsgId;
  }


  public void setPriority( int priority )
  {
    m_priority = priority;
  }


  public void setExpiration( int expiration )
  {
    m_expiration = expiration;
  }


  public void setCorrelationId( String correlationId )
  {
    m_correlationId = correlationId;
  }


  public void setDelay( int delay )
  {
    m_delay = delay;
  }


  public void setExceptionQueue( String exceptionQueue )
  {
    m_exceptionQueue = exceptionQueue;
  }


  public void setEnqueueTime( Timestamp enqueueTime )
  {
    m_enqueueTime = enqueueTime;
  }


  public void setOriginalMsgId( MessageID originalMsgId )
  {
    m_originalMsgId = originalMsgId;
  }

}

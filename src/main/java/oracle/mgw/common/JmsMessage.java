package oracle.mgw.common;

import javax.jms.JMSException;

import oracle.mgw.drivers.JmsMessageID;

/**
 * This class acts as wrapper for javax.jms.Message class. 
 */

public class JmsMessage implements Message
{
  // properties to identify source/destination processing errors
  public static final String BAD_SRC_MSG_PROP  = "MGW_BAD_SRC_MSG";
  public static final String BAD_DEST_MSG_PROP = "MGW_BAD_DEST_MSG";

  // Fields
  private javax.jms.Message m_msg;            // JMS message
  private MessageID         m_msgId;          // MessageID of above JMS message
  private long              m_timeToLive;     // time-To-Live
  private boolean           m_expires = false;
  private boolean           m_isPersistent;
  private int               m_deliveryMode;   // jms producer properties
  private int               m_priority;
  //---------------------------------------------------------------------------
  /**
   * Constructor: creates empty JmsMessage instance. 
   */
  public JmsMessage()
  {
  }

  //---------------------------------------------------------------------------
  /**
   * Constructor: Creates a JmsMessage instance with given JMS message.
   * Sets the MessageId. Calculates and sets the TimeToLive.
   *
   * @param msg jms message consumed from the source queue.
   * @exception MessageException 
   */
  public JmsMessage(javax.jms.Message msg) throws MessageException 
  {
    // A null msg leaves every field at its default, the same as the empty constructor.
    if (msg != null)
    {
      // Set the JMS message, its MessageID and time-to-live
      setMessage(msg);

      // setMessage must run before this block, since it sets m_msg, m_msgId and m_timeToLive used
      // below.
      try 
      {
        // Only a positive remaining time counts as expiring. A zero (no expiration) or a negative
        // value (expiration already past) leaves m_expires false.
        if(m_timeToLive > 0)
        {
          m_expires = true;
        }
        else
        {
          m_expires = false;
        }

        m_deliveryMode = m_msg.getJMSDeliveryMode(); 
        // Any delivery mode other than NON_PERSISTENT, including PERSISTENT, counts as persistent.
        if(m_deliveryMode == javax.jms.DeliveryMode.NON_PERSISTENT)
          m_isPersistent = false;
        else
          m_isPersistent = true;
  
        m_priority = m_msg.getJMSPriority(); 
      }
      catch(JMSException je)
      {
        // Every failure in this constructor and in setMessage uses the same code, 1008.
        throw MgwUtil.MessageException(m_msgId,
                                       je,
                                       1008);
      }
    } // if(msg)
  } // JmsMessage(msg)

  //---------------------------------------------------------------------------
  /**
   * Returns the message.
   * @return the jms message consumed from the source queue.
   */
  public javax.jms.Message getMessage() 
  {
    return m_msg;
  }

  //---------------------------------------------------------------------------
  /**
   * Sets the message read from source queue.
   */
  public void setMessage(javax.jms.Message msg) throws MessageException
  {
    m_msg = msg;

    try
    {
      String jmsId = msg.getJMSMessageID();
      // With a null JMS message ID, m_msgId keeps its previous value, which is null for a new
      // instance but may be left over when setMessage is called again.
      if (jmsId != null)
        m_msgId = new JmsMessageID(msg.getJMSMessageID());
      // The time-to-live is a snapshot against the clock at this call and does not shrink
      // afterwards.
      m_timeToLive = calculateTimeToLive(m_msg);
    }
    catch(JMSException je)
    {
      throw MgwUtil.MessageException(m_msgId,
                                     je,
                                     1008);
    }
    catch (GatewayException ge)
    {
      // calculateTimeToLive and getJMSMessageID throw only JMSException, so a GatewayException
      // here comes from constructing the JmsMessageID.
      throw MgwUtil.MessageException(m_msgId, 
                                     ge,
                                     1008);
    }
  }
  //---------------------------------------------------------------------------
  /**
   * @return the remaining JMS time-to-live
   */
  public long getTimeToLive() 
  {
    return m_timeToLive;
  }

  //---------------------------------------------------------------------------
  /**
   * @return the MessageID of the JMS message
   */
  @Override
  public MessageID getMsgId()
  {
    return m_msgId;
  }
  
  //---------------------------------------------------------------------------
  /**
   * @return true if the messages will expire (JMS TTL specified)
   */
  @Override
  public boolean expires()
  {
    return m_expires;
  }

  //---------------------------------------------------------------------------
  /**
   * @return true if the messages are persistent
   */
  @Override
  public boolean isPersistent()
  {
    return m_isPersistent;
  }

  //---------------------------------------------------------------------------
  /**
   * @return message size
   */
  @Override
  public int size()
  {
    // Size is not tracked; -1 is returned for every message.
    return -1;
  }
  
  //---------------------------------------------------------------------------
  /**
   * @return message delvery mode
   */
  public int getDeliveryMode() 
  {
    return m_deliveryMode;
  }

  //---------------------------------------------------------------------------
  /**
   * @return message priority
   */
  public int getPriority() 
  {
    return m_priority;
  }

  //---------------------------------------------------------------------------
  /**
   * @return true if the consumed messages are marked BadSource.
   */
  @Override
  public boolean isBadSourceMessage()
  {
    boolean retVal = false;
    try 
    {
      // A JMSException from the lookup is swallowed and reported as false, the same as an unmarked
      // message.
      retVal = m_msg.propertyExists(BAD_SRC_MSG_PROP);
    }
    catch (JMSException je)
    {      
    }
    return retVal;
  }
  
  //---------------------------------------------------------------------------
  /**
   * @return true if the consumed messages are marked BadDestination.
   */
  @Override
  public boolean isBadDestinationMessage()
  {
    boolean retVal = false;
    try 
    {
      // As in isBadSourceMessage, a JMSException is reported as false.
      retVal = m_msg.propertyExists(BAD_DEST_MSG_PROP);
    }
    catch (JMSException je)
    {      
    }
    return retVal;
  }
  
  //---------------------------------------------------------------------------
  /**
   * calculates the remaining time-to-live based on the JMS expiration
   * time of the message.
   * @param msg JMS message
   * @exception JMSException
   */
  private long calculateTimeToLive(javax.jms.Message msg) 
    throws JMSException 
  {
    long timeToLive = 0;
    // An expiration of 0 means the message never expires.
    long exp = msg.getJMSExpiration();
    if (exp == 0)
    {
      timeToLive = 0; // setting no timeToLive
    }
    else
    {
      // For example, an expiration 60000 ms ahead gives about 60000. An expiration already past
      // gives a negative value.
      timeToLive = exp - System.currentTimeMillis(); 
    }
    
    return timeToLive;
  } // calculateTimeToLive()

} // end of class JmsMessage

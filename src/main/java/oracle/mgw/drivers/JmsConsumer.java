package oracle.mgw.drivers;

import java.util.Enumeration;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.QueueBrowser;
import javax.jms.Session;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.JmsMessage;
import oracle.mgw.common.Log;
import oracle.mgw.common.LogMessage;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.Trace;

/** <p>Wraps a vendor specific JMS MessageConsumer implementation with MGW interface.</p>
 */

public class JmsConsumer implements MsgConsumer
{
  /**
   * Zero maps to receiveNoWait rather than receive(0), because a JMS receive(0) blocks
   * indefinitely.
   */
  public final static int  NO_BLOCK = 0;                // receive timeout meaning "do not wait"
  private final static int  JMSPROPS_EVENT = 0x00010000;             // trace event flag for dumping JMS property names
  private String           m_id;                       // unique id of the consumer
  private String           m_destName;                 // native destination name - for exception processing
  private Session          m_session;                  // JMS session used to managed the consumer
  private int              m_consumerType;             // type of JMS consumer: 1-Topic 0-Queue
  private MessageConsumer  m_consumer;                 // JMS MessageConsumer
  private QueueBrowser     m_browser;                  // JMS QueueBrowser
  private Enumeration      m_browserMsgs = null;       // Enumeration of JMS Messages returned by MessageBrowser

  private boolean          m_firstBrowse = true;       // set so Enumeration is re-retrieved when browser is re-started
  private boolean          m_isBrowser;                // message source is Browser (if true) or Consumer (if false)
  private boolean          m_isTopic;                  // consumer is for Topic subscription (if true) or Queue consumer (false)
  private boolean          m_isLogConsumer;            // LOG_CONSUMER feature support
  private boolean          m_testBadMsgs;              // testing support: if true throw MessageException for "BadSource" messages
  private Trace            m_tracer;          // message activity tracer


  /** Creates a JMS Consumer (MessageConsumer).
   *
   * @param jmsConsumer
   * @param consumerType
   * @param tracer
   * @param session
   * @param params
   * @throws GatewayException
   */
  public JmsConsumer(MessageConsumer jmsConsumer, int consumerType, Trace tracer,
      Session session, JmsConsumerParams params) throws GatewayException
  {
    // Each constructor sets only one of m_consumer and m_browser and leaves the other null.
    // close() relies on this to pick what to close.
    m_isBrowser = false;
    m_consumer = jmsConsumer;
    init(consumerType, tracer, session, params);
  }


  /** Creates a JMS Browser (QueueBroswer).
   *
   * @param jmsQueueBrowser
   * @param consumerType
   * @param tracer
   * @param session
   * @param params
   * @throws GatewayException
   */
  public JmsConsumer(QueueBrowser jmsQueueBrowser, int consumerType, Trace tracer,
      Session session, JmsConsumerParams params) throws GatewayException
  {
    m_isBrowser = true;
    m_browser = jmsQueueBrowser;
    init(consumerType, tracer, session, params);
  }


  /** Initialize the Consumer or Browser.
   *
   * @param consumerType
   * @param tracer
   * @param session
   * @param params
   * @throws GatewayException
   */
  public void init(int consumerType, Trace tracer, Session session, JmsConsumerParams params) throws GatewayException
  {
    m_consumerType = consumerType;
    m_id = params.getId();
    m_session = session;
    m_tracer = tracer;
    // params.getDestination() and its DestParams must not be null. The native name is kept only
    // for error reporting.
    m_destName = params.getDestination().getDestParams().getNativeName();
    m_isLogConsumer = params.isLogConsumer();
    m_testBadMsgs = params.testBadMsgs();
    m_isTopic = params.getDestination().isTopic();
  }


  /** Alter the JMSConsumer parameters that can be changed.  Only the
   * MGW_TEST_BAD_MSGS setting is applied.
   *
   * @param params
   * @throws GatewayException
   */
  public void alter(JmsConsumerParams params) throws GatewayException
  {
    // Only testBadMsgs changes here. The id, destination and log-consumer mode stay fixed after
    // init.
    m_testBadMsgs = params.testBadMsgs();

    if (getTracer().isLevel(4) )
      getTracer().trace(MgwUtil.format("JmsConsumer.alter: setting testBadMsgs = {0}", new Boolean(params.testBadMsgs())), 4);

  }


  /** Receive a message from the Consumer or Browser.  For a log consumer the
   * JMS message, which must be a "BytesMessage", is converted to a LOG message
   * (LogMessage) before being returned to caller.  Otherwise, a JmsMessage is
   * returned to caller.
   *
   * @param timeout
   * @return Message
   * @throws GatewayException
   * @throws MessageException
   */
  public Message receive(long timeout) throws GatewayException, MessageException
  {
    javax.jms.Message msg;
    Message           retMsg = null;

    // A null result means no message was available, and it is returned as null without conversion.
    if (isBrowser())
      msg = browse();
    else
      msg = jmsReceive(timeout);

    if (msg != null)
    {
      // Log consumers skip both the property dump and the bad-message test.
      if (isLogConsumer())
      {
        retMsg = jmsToLog(msg);
      }
      else
      {
        // dump message properties if tracing PROPS
        if ( getTracer().isEventLevel(0, JMSPROPS_EVENT))
        {
          StringBuffer sb = new StringBuffer(300);
          sb.append("JMSProperty names for received message: ").
          append(JmsUtil.JMSMessageID(msg)).append("\n").
          append(JmsUtil.buildJMSPropertyNamesString(msg));
          getTracer().trace(sb.toString(), 0, JMSPROPS_EVENT);
        }

        // wrap the JMS message in an MGW message
        retMsg = new JmsMessage(msg);

        // if test parameter indicates bad messages raise BAD_MESSAGE_SOURCE exception
        if (m_testBadMsgs)
          testBadMessage((JmsMessage)retMsg);

      }
    }

    return retMsg;
  }


  /** Receive the next JMS message from the JMS Consumer.
   *
   * @param timeout
   * @return JMS Message
   * @throws GatewayException
   */
  public javax.jms.Message jmsReceive(long timeout) throws GatewayException
  {
    javax.jms.Message jmsg = null;

    try
    {
      if (timeout == NO_BLOCK)
        jmsg = m_consumer.receiveNoWait();
      else
        jmsg = m_consumer.receive(timeout);
    }
    catch (JMSException e)
    {
      // Topic consumers report error 1021 and all other types report 224, both with the native
      // destination name.
      if (m_consumerType == JmsConnection.JMS_TOPIC_TYPE)
        throw MgwUtil.GatewayException(e, 1021, m_destName);
      else
        throw MgwUtil.GatewayException(e, 224, m_destName);
    }

    // trace that message was received
    if ( (null != jmsg) && (getTracer().isLevel(3)) )
    {
      StringBuffer sb = new StringBuffer(300);
      sb.append("message received by JMS Consumer: ").
         append(m_consumer.toString()).append(" (msgID=").
         append(JmsUtil.JMSMessageID(jmsg)).append(")");
      if ( getTracer().isLevel(4) )
      {
        String midOrig = null;
        // The original message ID is read only for tracing, so a failure to read it is ignored.
        try {midOrig = jmsg.getStringProperty(JmsConstants.JMS_PROP_ORIGINAL_MSGID);} catch (JMSException e){}
        if (null != midOrig)
          sb.append("\n").append(JmsConstants.JMS_PROP_ORIGINAL_MSGID).append("=").append(midOrig);
      }
      getTracer().trace(sb.toString(), 3);
    }

    return jmsg;
  }


  /** Closes the JMS MessageConsumer or QueueBrowser.
   *
   * @throws GatewayException
   */
  public void close() throws GatewayException
  {
    // If both fields are already null, nothing is closed. The fields are cleared only when close
    // succeeds, because an exception leaves the method before those lines.
    if (m_consumer != null)
    {
      if (getTracer().isLevel(2))
        getTracer().trace("closing JMS Consumer: " + m_consumer.toString(), 2);
      try
      {
        m_consumer.close();
      }
      catch (JMSException e)
      {
        throw MgwUtil.GatewayException(e, 1006, "Consumer");
      }
    }
    else if (m_browser != null)
    {
      if (getTracer().isLevel(2))
        getTracer().trace("closing JMS Browser: " + m_browser.toString(), 2);
      try
      {
        m_browser.close();
      }
      catch (JMSException e)
      {
        throw MgwUtil.GatewayException(e, 1006, "Browser");
      }
    }
    m_consumer = null;
    m_browser = null;
  }


  /** Method isLogConsumer.
   *
   * @return boolean
   */
  public boolean isLogConsumer()
  {
    return m_isLogConsumer;
  }


  /**
   * @return boolean
   */
  public boolean isTopicSubscriber()
  {
    return m_isTopic;
  }



  /** Method getId.
   *
   * @return String
   */
  public String getId()
  {
    return m_id;
  }


  /** Restarts a QueueBrowser.  The next message browse will retrieve
   *  the first JMS message from the JMS Queue.
   */
  public void resetBrowser()
  {
    m_firstBrowse = true;
  }


  /** Method browse.
   *
   * @return javax.jms.Message
   * @throws GatewayException
   */
  protected javax.jms.Message browse() throws GatewayException
  {
    javax.jms.Message msg = null;

    // The enumeration is fetched once per reset. After it is exhausted, browse returns null until
    // resetBrowser() is called.
    if (m_firstBrowse)
    {
      try
      {
        m_browserMsgs = m_browser.getEnumeration();
      }
      catch (JMSException e)
      {
        throw MgwUtil.GatewayException(e, 224, m_destName);
      }
      m_firstBrowse = false;
    }

    // A null enumeration is treated like an empty queue.
    if ( (m_browserMsgs != null) && (m_browserMsgs.hasMoreElements()) )
      msg = (javax.jms.Message)m_browserMsgs.nextElement();

    // trace message if received
    if ( (msg != null) && (getTracer().isLevel(3)) )
      getTracer().trace("message received by JMS QueueBrowser: " + m_browser.toString(), 3);

    return msg;
  }


  /** Method jmsToLog.
   *
   * @param msg
   * @return LogMessage
   * @throws GatewayException
   */
  protected LogMessage jmsToLog(javax.jms.Message msg) throws GatewayException
  {
    // Other message types are rejected because the LOG payload is read as raw body bytes.
    if (! (msg instanceof BytesMessage))
      throw MgwUtil.GatewayException(null, 204, msg.getClass().getName(), "BytesMessage");

    // get the bytes that create LOG message
    byte[] bytes = null;
    try
    {
      int size = msg.getIntProperty(JmsConstants.JMS_PROP_MSG_SIZE);
      // The size property is checked before allocating, so a negative size or one beyond the body
      // is rejected. Example: with a 100-byte body and size 40, the array holds the first 40 body
      // bytes.
      if (size < 0 || size > ((BytesMessage)msg).getBodyLength())
        throw MgwUtil.GatewayException(null, 200, "Invalid message size: " + size);
      bytes = new byte[size];
      ((BytesMessage)msg).readBytes(bytes);

      // create a LogMessage
      return new LogMessage(new JmsMessageID(msg.getJMSMessageID()), bytes, null);
    }
    catch (JMSException e)
    {
      if (m_consumerType == JmsConnection.JMS_TOPIC_TYPE)
        throw MgwUtil.GatewayException(e, 1021, m_destName);
      else
        throw MgwUtil.GatewayException(e, 224, m_destName);
    }
  }


  /** Testing support: raises a MessageException if msg is a JmsMessage with
   *  the isBadSourceMessage flag set to true.
   *
   * @param jmsMsg
   * @throws oracle.mgw.common.MessageException
   */
  protected void testBadMessage(JmsMessage jmsMsg) throws oracle.mgw.common.MessageException
  {
    // This is only called when the test flag is on, and it raises error 200 with the message's ID.
    if (jmsMsg.isBadSourceMessage())
      throw MgwUtil.MessageException(jmsMsg.getMsgId(), null, 200,
      "Testing Exception: bad source message");
  }


  protected Trace getTracer()
  {
    return m_tracer;
  }


  protected String getFacility()
  {
    return m_tracer.getFacility();
  }


  protected int getComponent()
  {
    return m_tracer.getComponent();
  }


  protected Log getLogger()
  {
    return m_tracer.getLogger();
  }


  protected boolean isBrowser()
  {
    return m_isBrowser;
  }

}

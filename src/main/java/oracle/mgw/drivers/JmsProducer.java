package oracle.mgw.drivers;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.jms.BytesMessage;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.QueueSender;
import javax.jms.Session;
import javax.jms.TopicPublisher;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.JmsMessage;
import oracle.mgw.common.Log;
import oracle.mgw.common.LogMessage;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgProducer;
import oracle.mgw.common.Trace;

public class JmsProducer
  implements MsgProducer
{
  /**
   * Event mask passed to the tracer's event checks to gate tracing of JMS property names,
   * separately from the plain trace levels.
   */
  private static final int JMSPROPS_EVENT = 65536;

  /**
   * The associated external destination.
   */
  private String m_destName;

  /**
   * The native JMS object for producing/publishing.
   */
  private MessageProducer m_producer;

  /**
   * Type indicator (0=Queue, 1=Topic, other=unspecified) of the producer per above attribute.
   */
  private int m_producerType;

  /**
   * Persistence setting for JMS messages this producer sends.
   * Null means the message's own delivery mode is used.
   */
  private Integer m_deliveryMode;
 
  /**
   * Utility to post to the Gateway logs.
   */
  private MgwLog m_logger = MgwLog.getMgwLogger();

  /**
   * Utility to write to the trace facility.
   */
  private Trace  m_tracer;

  /**
   * Indicate this producer sends messages for the alert log.
   */
  private boolean m_isLogProducer;

  /**
   * Indicate that the producer should check for and throw a trapped
   * Exception for testing purposes.
   */
  private boolean m_testBadMsgs;
  
  /**
   * Set if producer sends messages to an exception queue.
   * Certain processing is done differently for those requests.
   */
  private boolean m_exceptionMsgProducer;
  
  /**
   * Session used to create special objects, e.g., BytesMessage.
   */
  private Session m_session;
  
  /**
   * The ID assigned to this producer.
   */
  private String m_id;

  /**
   * Set if producer sends messages with preserved message IDs for tracking.
   */
  private boolean m_preserveMsgID;

  /**
   * Constructor.
   * 
   * @param producer The native JMS producer being wrapped.
   * @param producerType Type indicator (0=queue, 1=topic, other=unspecified) to indicate subclass of 'producer' obj.
   * @param tracer The destination's utility for writing to the trace facility.
   * @param session The destination's session associated with it producer for special msg creation actions.
   * @param params The JmsProducerParams obj used to create this producer wrapper obj.
   */
  public JmsProducer( MessageProducer producer, int producerType, Trace tracer, 
    Session session, JmsProducerParams params )
      throws GatewayException
  {
    String producerTypeStr = null;
    m_producer = producer;
    m_producerType = producerType;
    m_session = session;
    
    // Use the tracer belonging to the producer's destination.
    m_tracer   = tracer;
    
    // Set producer attributes from params
    m_id              = params.getId();
    // The native destination name is kept only for error reports when a send or log conversion
    // fails.
    m_destName        = params.getDestination().getDestParams().getNativeName();
    // A null persistence makes sends use each message's own JMSDeliveryMode instead of a fixed
    // mode.
    m_deliveryMode    = params.getPersistence();
    m_isLogProducer   = params.isLogProducer();
    m_testBadMsgs     = params.testBadMsgs();
    m_exceptionMsgProducer  = params.isExceptionMsgHandler();
    m_preserveMsgID   = params.isPreserveMsgID();
  }


  /**
   * Only persistence, testBadMsgs and preserveMsgID are updated here. Destination, producer type,
   * session and the log and exception-queue flags stay as they were set at construction.
   */
  public void alter( JmsProducerParams params )
      throws GatewayException
  {
    m_deliveryMode = params.getPersistence();
    m_testBadMsgs  = params.testBadMsgs();
    m_preserveMsgID = params.isPreserveMsgID();

    if ( getTracer().isLevel( 4 ) )
    {
      getTracer().trace( MgwUtil.format( 
        "JmsProducer.alter: setting persistence = {0}",
        params.getPersistence() ), 4 );
      getTracer().trace( MgwUtil.format( 
        "JmsProducer.alter: setting testBadMsgs = {0}",
        new Boolean(params.testBadMsgs()) ), 4 );
      getTracer().trace( MgwUtil.format( 
        "JmsProducer.alter: setting preserveMsgID = {0}",
        new Boolean(params.isPreserveMsgID()) ), 4 );      
    }
  }


  public JmsMessageID produce( Message msg )
      throws GatewayException, MessageException
  {
    boolean isLogMessage = false;
    
    if ( msg == null )
    {
      throw MgwUtil.GatewayException( null,
        201, "message is null" );
    }
    
    // If a log message convert to a JMS msg.
    if ( msg instanceof LogMessage )
    {
      // Log messages are converted before the type check so they pass it. The flag keeps ID
      // preservation off for them.
      msg = logToJms( (LogMessage)msg );
      isLogMessage = true;
    }

    // Any other Message implementation is rejected with error 204 naming the actual class.
    if ( !(msg instanceof JmsMessage) )
    {
      throw MgwUtil.GatewayException( null, 204, 
        msg.getClass().getName(), "JmsMessage" );
    }

    // First check if going to throw a trapped Exception for testing purposes.
    if ( m_testBadMsgs )
    {
      // Runs before iProduce, so a trapped test message is never sent.
      testBadMessage( (JmsMessage)msg );
    }
    
    // Continue with message processing unaware of logs-destination special processing.
    return iProduce( ((JmsMessage)msg).getMessage(), isLogMessage );  
  }  

  
  public void close()
    throws GatewayException
  {
    // If close throws, the reference is kept. After a successful close it is nulled, so a later
    // close call does nothing.
    if ( m_producer != null )
    {
      if ( getTracer().isLevel( 2 ) )
      {
        getTracer().trace( MgwUtil.format(
          "closing JMS Producer: {0}", m_producer.toString() ), 2 );
      }
      
      try
      {
        m_producer.close();
      }
      catch (JMSException e)
      {
        throw MgwUtil.GatewayException( e,
          1006, "Producer" );
      }
    }
    m_producer = null;
  }


  public boolean isLogProducer()
  {
    return m_isLogProducer;
  }


  public String getId()
  {
    return m_id;
  }


  /**
   * Raw JMS messages are never treated as log messages, so ID preservation still applies to them.
   */
  public JmsMessageID produce( javax.jms.Message msg )
      throws GatewayException, MessageException
  {
    // Message not a log message 
    return iProduce( msg, false );
  }

  
  private JmsMessageID iProduce( javax.jms.Message msg, boolean isLogMessage )
      throws GatewayException, MessageException
  {
    JmsMessageID msgID = null;
    long expiration = 0;
    int deliveryMode = 0;
    String producerTypeStr = null;

    if ( msg == null )
    {
      throw MgwUtil.GatewayException( null, 201,
              "JMS message is null" );
    }

    try
    {
      // Provider may set expiration only if message will expire.
      if ( m_exceptionMsgProducer )
      {
        // Exception messages are sent with no expiration and the original delivery mode.
        expiration = 0;
        // Exception-queue messages never expire (time-to-live 0) and keep their own delivery mode,
        // ignoring the configured persistence.
        deliveryMode = msg.getJMSDeliveryMode(); // original
      }
      else
      {
        // JMSExpiration is an absolute time in milliseconds, with 0 meaning no expiration. It is
        // turned into a time-to-live relative to now. For example, an expiration of now+5000 gives
        // 5000. A past time gives EXPIRATION_MIN, because 0 would mean never expire.
        long temp = msg.getJMSExpiration();
        if ( temp > 0 )
        {
          expiration = temp - System.currentTimeMillis();
          // Already expired messages are still sent, with a small non-zero expiration
          if ( expiration <= 0 ) expiration = JmsConstants.EXPIRATION_MIN;
        }
        
        deliveryMode = getDeliveryMode( msg );
      }
      
      // See if should and can preserve message ID.
      if ( ! isLogMessage && (m_preserveMsgID || m_exceptionMsgProducer) )
      {
        preserveMessageID( msg );
      }
      
      // Remove unwanted properties from message.
      removeUnwantedProperties( msg );
      
      // Is tracing at JMSPROPS_EVENT level? Then trace message's JMSProperties names for possible problem.
      if ( getTracer().isEventLevel( 0, JMSPROPS_EVENT ) )
      {
        StringBuffer sb = new StringBuffer( 500 );
        sb.append("JMSProperty names for send message: \n");
        sb.append( JmsUtil.buildJMSPropertyNamesString( msg ) );
        getTracer().trace( sb.toString(), 0, JMSPROPS_EVENT );
      }  

      // Send the message.
      if ( m_producerType == JmsConnection.JMS_QUEUE_TYPE )
      {
        // Producer is associated with a Queue.
        ((QueueSender)m_producer).send( msg, deliveryMode,
          msg.getJMSPriority(), expiration );
        producerTypeStr = "QueueSender";
      }
      else if ( m_producerType == JmsConnection.JMS_TOPIC_TYPE )
      {
        // Producer is associated with a Topic.
        ((TopicPublisher)m_producer).publish( msg, deliveryMode,
          msg.getJMSPriority(), expiration );
        producerTypeStr = "TopicPublisher";
      }
      else
      {
        // Producer is associated with an unspecified destination type.
        m_producer.send( msg, deliveryMode, 
          msg.getJMSPriority(), expiration );
        producerTypeStr = "MsgProducer";
      }

      // If tracing send then capture some info from message for trace.
      if ( getTracer().isLevel( 3 ) )
      {
        StringBuffer sb = new StringBuffer(300);
        sb.append( MgwUtil.format("message sent from {0}: {1} (msgID={2})", 
          producerTypeStr, m_producer.toString(), msg.getJMSMessageID()) );
        if ( getTracer().isLevel( 4 ) )
        {
          // This property is only present when preserveMessageID set it on this send.
          String midOrig = msg.getStringProperty( "OracleMGW_OriginalMessageID" );
          if ( null != midOrig )
          {
            sb.append("\n").append("OracleMGW_OriginalMessageID").append("=").append( midOrig );
          }
        }
        getTracer().trace( sb.toString(), 3 );
      }
      
      // Create new Gateway identifier from generated JMS message ID.
      msgID = new JmsMessageID( msg.getJMSMessageID() );
    }
    catch (JMSException e)
    {
      // Topic failures report error 1020 and all other producer types report 223, the same mapping
      // used in logToJms.
      if ( m_producerType == JmsConnection.JMS_TOPIC_TYPE )
      {
        throw MgwUtil.GatewayException( e, 1020,
                m_destName );
      }
      else
      {
        throw MgwUtil.GatewayException( e, 223,
                m_destName );
      }
    }
    
    return msgID;
  }


  /**
   * Convert a LogMessage into a JmsMessage, i.e., the native JMS object type 
   * for this producer.
   * 
   * @param msg The LogMessage to be converted.
   * 
   * @return JmsMessage
   */
  protected JmsMessage logToJms( LogMessage msg )
    throws GatewayException, MessageException
  {
    JmsMessage retMsg = null;
    try
    {
      // Needs the session given at construction. The raw log becomes the body, and the job ID and
      // the value of msg.size() are added as properties.
      BytesMessage jmsMsg = m_session.createBytesMessage();
      
      jmsMsg.writeBytes( msg.getRawLog() );
      jmsMsg.setStringProperty( "MGW_PROP_JOBID", msg.getJobId() );
      jmsMsg.setIntProperty( "MGW_PROP_MSG_SIZE", msg.size() );
      
      retMsg = new JmsMessage( jmsMsg );
    }
    catch (JMSException e)
    {
      if ( m_producerType == JmsConnection.JMS_TOPIC_TYPE )
      {
        throw MgwUtil.GatewayException( e, 1020,
                m_destName );
      }
      else
      {
        throw MgwUtil.GatewayException( e, 223,
                m_destName );
      }
    }
    
    return retMsg;
  }

  
  /**
   * Check for utility to force throwing a trapped Exception.
   * This is used for testing purposes.
   * 
   * @param msg The JMS specific message to be checked.
   */
  protected void testBadMessage( JmsMessage msg )
    throws MessageException
  {
    if ( msg.isBadDestinationMessage() )
    {
      throw MgwUtil.MessageException( msg.getMsgId(), null, 
        200, "Testing Exception: bad destination message" );
    }
  }
  

  //
  // Private helper utilities
  //

  /**
   * Get delivery mode for message.
   * Uses the producer's persistence setting if specified, otherwise
   * the delivery mode of the message.
   *
   * @param msg JMS message
   * @return int delivery mode for message
   */
  protected int getDeliveryMode(javax.jms.Message msg) throws JMSException
  {
    // The initial value is always overwritten by one of the two branches below.
    int deliveryMode = DeliveryMode.PERSISTENT;

    if (null == m_deliveryMode)
    {
      deliveryMode = msg.getJMSDeliveryMode();
    }
    else
    {
      deliveryMode = m_deliveryMode.intValue();
    }
    return deliveryMode;
  }

  /**
   * Preserve JMS messageID to use as original Message ID property.
   *
   * @param msg JMS message
   * @exception JMSException
   */
  protected void preserveMessageID( javax.jms.Message msg ) throws JMSException
  {
    // Preserve the JMS provider's generated messageID as a property of the Message.
    String origMsgID = msg.getJMSMessageID();
    // A message without an ID is still sent, just without the original-ID property. The problem is
    // traced at level 0.
    if ( null == origMsgID )
    {
      getTracer().trace( "JmsProducer.preserveMessageID: JMS messageID is NULL!", 0 );
    }
    else
    {
      // Set the property
      makePropertiesWriteable( msg );
      msg.setStringProperty( "OracleMGW_OriginalMessageID", origMsgID );      
    }   
  }

  
  /**
   * Remove certain unwanted properties from the message prior to sending.
   * 
   * @param msg The message to examine and from which to remove properties (if exist).
   */
  protected void removeUnwantedProperties( javax.jms.Message msg ) 
    throws JMSException
  {
    // Remove JMSReplyTo from the message.
    if ( null != msg.getJMSReplyTo() )
    {
      msg.setJMSReplyTo( null );
      getTracer().trace( "JmsProducer.removeUnwantedProperties: removed JMSReplyTo", 3 );
    }
  }
  
  
  /**
   * Clear all existing properties from the message and set them again to
   * make sure they are writeable.<br>
   * 
   * JMSX properties other than JMSXGroupID and JMSXGroupSeq are discarded,
   * as are JMS_ properties that cannot be set. The JMS header fields
   * JMSMessageID, JMSCorrelationID, JMSType and JMSReplyTo are restored.
   *  
   * @param msg The JMS message being prepared for production.
   * @throws JMSException
   */
  protected void makePropertiesWriteable( javax.jms.Message msg )
                              throws JMSException
  {
    // The order is: capture headers and properties, clear, re-add the allowed properties, then
    // restore the non-null headers. If a rethrow happens midway, the message keeps only the
    // properties re-added before the failure.
    Trace tracer = getTracer();
    // Preserve and reset JMS header fields below.
    boolean preserveHeaderFields = true;
    String jmsMessageID = null;
    String jmsCorrelID  = null;
    String jmsType      = null;
    Destination jmsReplyTo = null;
    if ( preserveHeaderFields )
    {
      // The header fields are captured before clearProperties and restored afterward.
      jmsMessageID = msg.getJMSMessageID();
      jmsCorrelID  = msg.getJMSCorrelationID();
      jmsType      = msg.getJMSType();
      jmsReplyTo   = msg.getJMSReplyTo();
    }

    // Is tracing at JMSPROPS_EVENT level? Then trace message's JMSProperties names for possible problem.
    if ( tracer.isEventLevel( 4, JMSPROPS_EVENT ) )
    {
      StringBuffer sb = new StringBuffer( 300 );
      sb.append("JmsProducer.makePropertiesWriteable: original JMSProperty names: \n");
      sb.append( JmsUtil.buildJMSPropertyNamesString( msg ) );
      sb.append( "\nJMSMessageID: " + msg.getJMSMessageID() );
      sb.append( "\nJMSCorrelationID: " + msg.getJMSCorrelationID() );      
      sb.append( "\nJMSType: " + msg.getJMSType() );
      sb.append( "\nJMSReplyTo: " + msg.getJMSReplyTo() );
      tracer.trace( sb.toString(), 4, JMSPROPS_EVENT );      
    }
    
    ArrayList nameList = new ArrayList(100);
    ArrayList valueList = new ArrayList(100);
    
    // First gather all current properties of the message
    Enumeration en = msg.getPropertyNames();
    while ( en.hasMoreElements() )
    {
      // Values are captured as objects so setObjectProperty can restore them with their original
      // types.
      String propName = (String)en.nextElement();
      nameList.add( propName );
      valueList.add( msg.getObjectProperty(propName) );
    }
    
    // Clear all properties from message so then can add with 'writable' settings
    msg.clearProperties();
    
    // Is tracing at JMSPROPS_EVENT level? Then trace message's JMSProperties names for possible problem.
    if ( tracer.isEventLevel( 4, JMSPROPS_EVENT ) )
    {
      StringBuffer sb = new StringBuffer( 300 );
      sb.append("makePropertiesWriteable: JMSProperty names after clear: \n");
      sb.append( JmsUtil.buildJMSPropertyNamesString( msg ) );
      sb.append( "\nJMSMessageID: " + msg.getJMSMessageID() );
      sb.append( "\nJMSCorrelationID: " + msg.getJMSCorrelationID() );      
      sb.append( "\nJMSType: " + msg.getJMSType() );
      sb.append( "\nJMSReplyTo: " + msg.getJMSReplyTo() );
      tracer.trace( sb.toString(), 4, JMSPROPS_EVENT );       
    }
    
    // Attempt put back original properties
    int numProps = nameList.size(); 
    for ( int i = 0; i < numProps; i++)
    {
      String propName   = (String)nameList.get(i);
      Object propValue  = valueList.get(i);
      
      boolean setProp = true;
      // JMSX properties are dropped, except JMSXGroupID and JMSXGroupSeq. Dropped names are traced
      // only at level 4.
      if ( propName.startsWith( "JMSX" ) )
      {
        // Only the Group JMSX props are set again.
        if ( propName.equals("JMSXGroupID") ||
             propName.equals("JMSXGroupSeq") )
        {
          setProp = true;
        }
        else
        {
          setProp = false;
        }
      }

      if ( ! setProp )
      {
        if ( tracer.isLevel( 4 ) )
        {
          tracer.trace( "JmsProducer.makePropertiesWriteable: discarding JMSProperty name: " + propName, 4 );
        }
      }
      else
      {
        try
        {
          msg.setObjectProperty( propName, propValue );
        }
        catch( JMSException jmsE )
        {
          // A JMS_ property that cannot be set is dropped with a level 2 trace. Any other failure
          // is traced at level 0 and rethrown, which stops the send.
          boolean discardProp = false;
          if ( propName.startsWith( "JMS_" ) )
          {
            // Provider-specific properties that cannot be set are discarded.
            discardProp = true;          
          }
          
          StringBuffer sb = new StringBuffer( 400 );
          sb.append( "JmsProducer.makePropertiesWriteable: " );
          if ( discardProp )
          {
            sb.append( "discarding property, " );
          }
          sb.append( "unable to set JMSProperty name: " );
          sb.append( propName ).append( "; value class: " ).append( propValue.getClass().getName() );          
          if ( ! discardProp )
          {
            tracer.trace( sb.toString(), 0 );
            throw jmsE;
          }
          else
          {
            tracer.trace( sb.toString(), jmsE, 2 );
          }
        }
      }
    }
    
    if ( preserveHeaderFields )
    {
      // Null header values are skipped, so fields that were never set stay unset.
      if ( null != jmsMessageID )
      {
        msg.setJMSMessageID( jmsMessageID );
      }
      if ( null != jmsCorrelID )
      {
        msg.setJMSCorrelationID( jmsCorrelID );
      }
      if ( null != jmsType )
      {
        msg.setJMSType( jmsType );
      }      
      if ( null != jmsReplyTo )
      {
        msg.setJMSReplyTo( jmsReplyTo );
      }    
    }    
    
    // Is tracing at JMSPROPS_EVENT level? Then trace message's JMSProperties names for possible problem.
    if ( tracer.isEventLevel( 4, JMSPROPS_EVENT ) )
    {
      StringBuffer sb = new StringBuffer( 300 );
      sb.append("makePropertiesWriteable: final JMSProperty names: \n");
      sb.append( JmsUtil.buildJMSPropertyNamesString( msg ) );  
      sb.append( "\nJMSMessageID: " + msg.getJMSMessageID() );
      sb.append( "\nJMSCorrelationID: " + msg.getJMSCorrelationID() );
      sb.append( "\nJMSType: " + msg.getJMSType() );
      sb.append( "\nJMSReplyTo: " + msg.getJMSReplyTo() );
      tracer.trace( sb.toString(), 4, JMSPROPS_EVENT );       
    }   
  }

  
  /**
   * Get the tracer to be used for this object.
   * 
   * @return Tracer for this object.
   */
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
}

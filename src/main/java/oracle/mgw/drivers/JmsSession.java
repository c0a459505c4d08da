package oracle.mgw.drivers;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.jms.Destination;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicSession;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgProducer;
import oracle.mgw.common.Trace;

/** 
 * JmsSession - implements the "OPHandle"(Operational Handle) feature in MGW.
 * This implementation wraps javax.jms.Session
 *
 */
public class JmsSession extends BaseOPHandle
{
  private Session m_session;
  private int m_sessionType;
    // constructor 
  public JmsSession(Session session, int sessionType,Trace tracer, OPHandlePool pool)
  {
    // tracer must be non-null, since its message prefix is read before the superclass is
    // initialised.
    super(tracer, tracer.getMsgPrefix(), pool);
    m_session     = session;
    m_sessionType = sessionType;
    if(getTracer().isEventLevel(0, OPHandlePool.TRACE_EVENT))
    {
      getTracer().trace("Creating JmsSession: " + this.toString(), 0);
    }
  }

  /**
   * closes JMS topic subscribers and removes them from the list of subscribers
   */
  public boolean closeTopicSubscribers()
  {
    // Stays true only if every topic subscriber closed without error; a failed close is logged and
    // the loop continues with the rest.
    boolean succeeded = true;
    // get the set of entries in m_consumers hasthable
    Set tsSet = m_consumers.entrySet();
    // get the iterator for the set
    Iterator it = tsSet.iterator();
    // Removal goes through the iterator so the map can be changed while it is being walked.
    while(it.hasNext())
    {
      // each element in the set is a Map.Entry object. This implements map entries
      // in this case, a String->Consumer mapping
      Map.Entry tsElement = (Map.Entry) it.next();
      // Every value in m_consumers must be a JmsConsumer or this cast throws ClassCastException.
      JmsConsumer cons = (JmsConsumer) tsElement.getValue();
      if(cons.isTopicSubscriber())
      {
        // Each subscriber is removed before it is closed, so one whose close fails is still
        // dropped from the map.
        try{it.remove();}
        catch(UnsupportedOperationException e)
        {
          getTracer().trace(e.toString(),4);
          m_consumers.remove(tsElement.getKey());
        }
        try{cons.close();}
        catch(GatewayException ge)
        {
          succeeded = false;
          getLogger().exception(getFacility(),ge);
        }
      }
    }
	return succeeded;
  }
  
  /** destroys a producer for this session */
  protected void destroyProducer(MsgProducer producer)
    throws GatewayException
  {
    ((JmsProducer)producer).close();
  }
  
  /** destroys a consumer for this session */
  protected void destroyConsumer(MsgConsumer consumer)
    throws GatewayException
  {
    ((JmsConsumer)consumer).close();
  }
  
  /** 
   * creates a JmsProducer to produce on a JMS queue, topic, unifed destination or dab_jms queue
   *@param params - JmsProducerParams
   *@return JmsProducer
   *@throws GatewayException - if an error occurs creating the JMS MessageProducer, 
   *  this session is the wrong type, or an invalid argument is found be the params
   */
  public JmsProducer createProducer(JmsProducerParams params)
    throws GatewayException
  {
    Object o = null;
    String destName = params.getDestination().getDestParams().getNativeName();
    // The destination is resolved outside the try, so a failure here propagates unchanged and
    // produces no "failed to create" trace.
    Destination dest = ((JmsDestData)params.getDestination()).getJmsDestination(m_session,getSessionType()); 
    String producerTypeStr= null;
    try
    {  // check that the destination matches the session type
      // A queue session accepts only a Queue and a topic session only a Topic; a mismatch raises
      // error 204 naming the actual class and the expected interface. A unified session accepts
      // any destination.
      if(getSessionType()== JmsConnection.JMS_QUEUE_TYPE)
      {
        if(dest instanceof Queue)
        {
          o = ((QueueSession)m_session).createSender((Queue) dest);
          producerTypeStr = "QueueSender";
        }
        else
          throw MgwUtil.GatewayException(null, 204, dest.getClass().getName(), "javax.jms.Queue"); 
      } 
      else if(getSessionType() == JmsConnection.JMS_TOPIC_TYPE)
      {
        if(dest instanceof Topic)
        {  
          o = ((TopicSession)m_session).createPublisher((Topic) dest);
          producerTypeStr = "TopicPublisher";
        }
        else
         throw MgwUtil.GatewayException(null, 204, dest.getClass().getName(), "javax.jms.Topic");    
      }
      else if(getSessionType() == JmsConnection.JMS_UNIFIED_TYPE)
      {      
          o = m_session.createProducer(dest);
          producerTypeStr = "MessageProducer";
      }  
    }
    catch(JMSException e)
    {
      if(getTracer().isLevel(2))
      {
        String ts = MgwUtil.format("failed to create {0}\n{1}",producerTypeStr,params.toTraceString());
        getTracer().trace(ts, 2);
      }
      throw MgwUtil.GatewayException(e, 1001,getSessionTypeStr());
    }
    // The wrapper is built outside the try; subclasses override createMgwJmsProducer, and they
    // receive dest and destName even though the base version ignores them.
    JmsProducer mgwProducer = createMgwJmsProducer((MessageProducer)o, dest, destName, params);
    if(getTracer().isLevel(2))
    {
      String ts = MgwUtil.format("created {0}: {1}", producerTypeStr, o.toString());
      // At level 3 the full parameter dump is appended to the same level-2 trace line.
      if(getTracer().isLevel(3))
        ts = ts + "\n"  + params.toTraceString();
      getTracer().trace(ts,2);
    }
    return mgwProducer;
  }
  
  /** creates a JmsProducer object given a JMS MessageProducer - for use by the subclasses */
  protected JmsProducer createMgwJmsProducer(MessageProducer producer, Destination dest,
                                         String destName, JmsProducerParams params)
    throws GatewayException
  {
    return new JmsProducer(producer, getSessionType(), getTracer(), m_session, params);
  }
  
  /** 
 * creates a JmsConsumer object for a object for this session
  * @param params - JmsConsumerParams contains all non-defaul parameters used to create a JmsConsumer
  * @return JmsConsumer - a MsgConsumer implementation for JMS
  * @throws GatewayException - if a problem occures creating the javax.jms.MessageConsumer
  */
  public JmsConsumer createConsumer(JmsConsumerParams params)
    throws GatewayException
  {
    Object o = null;
    QueueBrowser browser = null;    
    String destName = params.getDestination().getDestParams().getNativeName();
    // As in createProducer, a failure resolving the destination is not traced here.
    Destination dest = ((JmsDestData)params.getDestination()).getJmsDestination(m_session,getSessionType()); 
    // create the consumer type that matches the session type
    String consumerTypeStr=null;
    try
    {     
      if(getSessionType()== JmsConnection.JMS_QUEUE_TYPE)
      {
        // Browsers exist only for queue sessions and for unified sessions on non-topic
        // destinations.
        if(params.isBrowser())
        {  
          consumerTypeStr = "QueueBrowser";
          browser = ((QueueSession)m_session).createBrowser((Queue)dest,params.getFilter());
          }
        else
        {  
          consumerTypeStr = "QueueReceiver";
          o = ((QueueSession)m_session).createReceiver((Queue) dest,params.getFilter());
        }
      } 
      else if(getSessionType() == JmsConnection.JMS_TOPIC_TYPE)
      {
        // A topic session always creates a durable subscriber, so params must carry a subscription
        // name.
        consumerTypeStr = "TopicSubscriber";
        o = ((TopicSession)m_session).createDurableSubscriber((Topic) dest, params.getSubName(), params.getFilter(),
                                                              params.getNoLocal());
      }
      else if(getSessionType()== JmsConnection.JMS_UNIFIED_TYPE)
      {
          consumerTypeStr = "MessageConsumer";
          // For a topic destination the subscriber is always durable, and isBrowser is ignored.
          if(params.getDestination().isTopic()){
            o = m_session.createDurableSubscriber((Topic) dest,params.getSubName(),params.getFilter(),params.getNoLocal());
          }
          else if(params.isBrowser()){
            browser = m_session.createBrowser((Queue)dest,params.getFilter());
          }
          else{
            o = m_session.createConsumer(dest,params.getFilter(),params.getNoLocal());
          }
      }  
      else
      { 
        // Error 201 is a GatewayException, not a JMSException, so the catch below does not trace
        // it and it propagates directly.
        throw MgwUtil.GatewayException(null, 201, 
                                       "JMS Session type is invalid: " + getSessionType());
      }     
    }
    catch(JMSException e)
    {
      if(getTracer().isLevel(2))
      {
        String ts = MgwUtil.format("failed to create {0}\n{1}",consumerTypeStr,params.toTraceString());
        getTracer().trace(ts, 2);
      }
      throw MgwUtil.GatewayException(e, 1002,getSessionTypeStr());
    }
    // After a successful try, exactly one of o and browser is non-null, and that one selects the
    // wrapper overload.
    JmsConsumer mgwConsumer = null;
    if(null != o){
      mgwConsumer = createMgwJmsConsumer((MessageConsumer)o, dest, destName, params);
    }
    else if( null != browser){
      mgwConsumer = createMgwJmsConsumer(browser, dest, destName, params);
    }
    if(getTracer().isLevel(2))
    {
      // A null o means the browser path was taken.
      String ts = MgwUtil.format("created {0}: {1}", consumerTypeStr, (null == o?browser.toString():o.toString()));
      if(getTracer().isLevel(3)) ts = ts + "\n"  + params.toTraceString();
      getTracer().trace(ts, 2);
    }
    return mgwConsumer;
  }
  
  /** creates a JmsConsumer object given a JMS MessageConsumer - for use by the subclasses */
  protected JmsConsumer createMgwJmsConsumer(MessageConsumer consumer, Destination dest,
                                         String destName, JmsConsumerParams params)
    throws GatewayException
  {
    // Overload chosen at compile time by the static type of the first argument: MessageConsumer
    // here, QueueBrowser below.
    return new JmsConsumer(consumer, getSessionType(), getTracer(), m_session, params);
  }
    
  /** creates a JmsConsumer object given a JMS QueueBrowser - for use by the subclasses */
  protected JmsConsumer createMgwJmsConsumer(QueueBrowser browser, Destination dest,
                                         String destName, JmsConsumerParams params)
    throws GatewayException
  {
    return new JmsConsumer(browser, getSessionType(), getTracer(), m_session, params);
  }
    
  /** commit Session transaction   
   * @throws GatewayException - if an error occurs committing this session transaction
   */
  public void commit()
    throws GatewayException
  {
    // Per JMS, commit on a non-transacted session throws IllegalStateException, which surfaces
    // here as error 215.
    try{m_session.commit();}
    catch(JMSException e)
    {
      throw MgwUtil.GatewayException(e, 215);
    }
  }  
  
  /** rollback Session transaction   
   * @throws GatewayException - if an error occurs rolling back this session transaction
   */
  public void rollback()
    throws GatewayException
  {
    if(getTracer().isLevel(2))
      getTracer().trace("rolling back JmsSession: " + m_session.toString(), 2);
    try{m_session.rollback();}
    catch(JMSException e)
    {
      throw MgwUtil.GatewayException(e, 216);
    }
    
  }
  /** closes this Session and releases associated JMS driver resources */
  public void close()
    throws GatewayException
  {
    if(getTracer().isEventLevel(1, OPHandlePool.TRACE_EVENT))
    {
      getTracer().trace("Closing JmsSession: " + this.toString(), 1);
    }
    // The handle is marked closed first, so it counts as closed even if a later step throws.
    setClosed();
    // close related producers and consumers
    Enumeration producers = m_producers.elements();
    // Producers, then consumers, are closed one by one; each failure is only logged so the rest
    // still close. Entries stay in the maps.
    while(producers.hasMoreElements())
    { 
      try{((JmsProducer)producers.nextElement()).close();}
      catch(GatewayException ge)
      { 
        if(getLogger() != null) getLogger().exception(getFacility(), ge);
      }
    }
    Enumeration consumers = m_consumers.elements();
    while(consumers.hasMoreElements()) 
    { 
      try{ ((JmsConsumer)consumers.nextElement()).close(); }
      catch(GatewayException ge)
      { 
        if(getLogger() != null) getLogger().exception(getFacility(), ge);
      } 
    }
    // The JMS session is closed last, and only its failure is thrown, as error 1006.
    try{m_session.close();}
    catch(JMSException e)
    { 
      throw MgwUtil.GatewayException(e, 1006,"Session");
    }
  }
  
  /**
   * Unsubscribes a durable subscription that has been created by a client.
   * Does not raise an exception if the subscriber does not exist.
   * @return true if successful, false if the subscriber does not exist.
   */
  public boolean unsubscribe(String subscriberName)
    throws GatewayException
  {
    boolean success = true;
    try
    {
      // A queue session cannot unsubscribe; the resulting error 201 is a GatewayException and
      // escapes both catches.
      if(getSessionType()==JmsConnection.JMS_TOPIC_TYPE)
        ((TopicSession)m_session).unsubscribe(subscriberName);
      else
      if(getSessionType()==JmsConnection.JMS_UNIFIED_TYPE)
        m_session.unsubscribe(subscriberName);
      else
        throw MgwUtil.GatewayException(null, 201, 
                                       "Unsubscribe was attempted from javax.jms.QueueSession:"+subscriberName);
    }
    catch(InvalidDestinationException ide)
    {
    /*
     * Ignore but trace the condition
     */
      success = false;
      // InvalidDestinationException is caught before JMSException because it is a subclass;
      // swapping the catches would turn a missing subscriber into error 1007.
      if(getTracer().isLevel(1))
      {
        String msgStr = "JMS unsubscribe called for subscriber that does not exist: {0}";
        getTracer().trace(MgwUtil.format(msgStr, subscriberName), 1);
      }
    }
    catch(JMSException e)
    {
      throw MgwUtil.GatewayException(e, 1007,subscriberName);
    }
    return success;
  }

  /** returns the javax.jms.Session object stored by this class */
  public Session getJmsSession()
    {return m_session;}
  
  /** returns the session type: 0 for a queue session, 1 for a topic session, 2 for a base session */
  public int getSessionType()
    {return m_sessionType;}
    
  /** the String version of the int session type */
  private String getSessionTypeStr()
  {
    // The unified type falls through to the plain "Session" label.
    if(getSessionType()== JmsConnection.JMS_QUEUE_TYPE)
      return "QueueSession";
    else if(getSessionType() == JmsConnection.JMS_TOPIC_TYPE)
      return "TopicSession";
    else
      return "Session";
  }
}

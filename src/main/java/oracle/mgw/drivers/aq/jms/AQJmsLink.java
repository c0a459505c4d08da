package oracle.mgw.drivers.aq.jms;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.Topic;

import oracle.jdbc.pool.OracleOCIConnectionPool;
import oracle.jms.AQjmsException;
import oracle.jms.AQjmsSession;
import oracle.mgw.common.DestData;
import oracle.mgw.common.DestParams;
import oracle.mgw.common.Event;
import oracle.mgw.common.FatalException;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.LinkWrapperException;
import oracle.mgw.common.LogIdSet;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgLink;
import oracle.mgw.common.MsgLinkParamsNFactory;
import oracle.mgw.common.MsgProducer;
import oracle.mgw.common.OPHandle;
import oracle.mgw.drivers.ConsumerParams;
import oracle.mgw.drivers.JmsConnection;
import oracle.mgw.drivers.JmsConsumer;
import oracle.mgw.drivers.JmsConsumerParams;
import oracle.mgw.drivers.JmsDestData;
import oracle.mgw.drivers.JmsMessageID;
import oracle.mgw.drivers.JmsProducer;
import oracle.mgw.drivers.JmsProducerParams;
import oracle.mgw.drivers.JmsSession;
import oracle.mgw.drivers.JmsUtil;
import oracle.mgw.drivers.ProducerParams;
import oracle.mgw.drivers.aq.AQBaseLink;
import oracle.mgw.drivers.aq.AQLinkMgr;
import oracle.mgw.drivers.aq.AQLinkParamsNFactory;
import oracle.mgw.drivers.aq.AQUtil;
import oracle.mgw.drivers.aq.QTableData;
import oracle.mgw.drivers.aq.QueueData;

/**
 * Gateway administration and messaging operations on AQ destinations
 * through Oracle JMS.
 */
public class AQJmsLink extends AQBaseLink
{
  public static final String  CLASS_PREFIX = "AQJmsLink.";
  public static final String  FACILITY = "AQJMS";
  public static final int     COMPONENT = MgwLog.AQJMSDRIVER;
  /**
   * Subscriber names of topic consumers are this prefix plus the given subscriber name.
   */
  public static final String  MSG_SUBID_PREFIX = "MGW_";
  /**
   * Subscriber names for log topics are this prefix plus the subscriber or link name.
   */
  public static final String  LOG_SUBID_PREFIX = "MGL_";
  
  // enables additional parameter tracing
  private boolean DEBUG = true;

  static
  {
    // default for an OJMS system property, unless already set
    String ojmsProp = "oracle.jms.printLinkedException";
    if(null == System.getProperty(ojmsProp))
      System.setProperty(ojmsProp, Boolean.FALSE.toString());
  }

  // connection serving as OPHandle factory for the handle pools
  private JmsConnection   m_jmsConnection = null;

 
  /**
   * ctor
   * @param linkMgr
   * @param params
   * @param maxThreads
   */
  public AQJmsLink(AQLinkMgr linkMgr, AQLinkParamsNFactory params,
                   int maxThreads)
  {    
    super(linkMgr, params, maxThreads, COMPONENT, FACILITY);   
  }

  /**
   * Create and return a MessageID for the passed-in byte array.
   * 
   * @param   mid byte array from which to create MessageID
   * @return  a new MessageID
   */
  public MessageID makeMessageID(byte[] mid) throws GatewayException
  {
    final String method = CLASS_PREFIX + "makeMessageID";
    MessageID id = new JmsMessageID(mid);

    m_apiTracer.methodExit(method, id.getIDAsString(), 3);
    return id;
  }  // makeMessageId

  /** Enqueue logging is always supported; dequeue logging only for a log topic. */
  public int loggingSupport()
  {
    final String method = CLASS_PREFIX + "loggingSupport";
    m_apiTracer.methodEntry(method);
    
    // LOGGING_PERSISTENT_TRANS is always set. LOGGING_USING_TOPICS is OR-ed in only when the link
    // uses a log topic.
    int support = MsgLink.LOGGING_PERSISTENT_TRANS;
    if(aqLinkParams().isLogTopic())
      support |= MsgLink.LOGGING_USING_TOPICS;
    
    if(m_apiTracer.isTraceExit())
      m_apiTracer.methodExit(method, "0x" + Integer.toHexString(support));
    
    return support;
  }
  
  // link properties  -------------------------------------------------------
  
  /**
   * Alter the link.
   */
  public void alterLinkParams(MsgLinkParamsNFactory params)
  {
    final String method = CLASS_PREFIX + "alterLinkParams";
    m_apiTracer.methodEntry(method);

    super.alterLinkParams(params);

    m_apiTracer.methodExit(method);
  } // alterLinkParams

  /**
   * Alter the link with specified degree of alteration.
   * @param newParams
   * @param alter
   */
  public void alterLinkParams(MsgLinkParamsNFactory newParams, int alter)
  {
    final String method = CLASS_PREFIX + "alterLinkParams";
    m_apiTracer.methodEntry(method);

    super.alterLinkParams(newParams, alter);

    m_apiTracer.methodExit(method);
  } // alterLinkParams

  /**
   * {@inheritDoc}
   * 
   */
  public LogIdSet registerLogSet(int whichLog, String subName, String jobId)
    throws GatewayException
  {
    final String method = CLASS_PREFIX + "registerLogSet";
    if(m_apiTracer.isTraceEntry())
      m_apiTracer.methodEntry(method, new StringBuffer(150).append(
           "whichLog=").append(whichLog).append(", subName=")
           .append(subName).toString());
    
    checkValidLink();   
    LogIdSet logSet = null;
    synchronized(m_syncLogQ)
    {
      // log destination for the given log type
      DestData dest = getLogDest(whichLog); 
    
      // With no log destination for this log type, nothing is registered and null is returned.
      if(null != dest)
      {      
        String setId = null;
        String baseId = null;
        String jmsSubId = null;
        
        verifyAQPayloadSupported(dest);
        verifyLogDestType(dest);
        
        // Example: for SOURCE_LOG with sequence 3 and subName "S1", baseId is "_src3" and setId is
        // "_src3_S1".
        int seq = getLogSetSequence(whichLog);
        if(MsgLink.SOURCE_LOG == whichLog)
          baseId = "_src" + seq;
        else if(MsgLink.DESTINATION_LOG == whichLog)
          baseId = "_dest" + seq;
        
        if(null == subName)
        {
         // With a log topic and no subName, the link name is the subscriber: "MGL_" plus
         // m_linkName.
         if(aqLinkParams().isLogTopic())
            jmsSubId = LOG_SUBID_PREFIX + m_linkName;
          setId = baseId;
        }
        else
        {
          if(aqLinkParams().isLogTopic())
            jmsSubId = LOG_SUBID_PREFIX + subName;
          setId = baseId + "_" + subName;
        }
     
        // The lookup and the registration below run under m_syncLogQ, so two callers cannot
        // register the same set ID twice.
        logSet = logSetCache_get(setId, true);
        if(null == logSet)
        {
          // The producer ID is built from baseId, not setId, so all subscribers of one log type
          // share "log_producer_src3". The consumer and browser are per set, as in
          // "log_consumer_src3_S1".
          String producerId = "log_producer" + baseId;
          String consumerId = "log_consumer" + setId;
          String browserId = "log_browser" + setId;
          
          // restrict log consumer and browser to messages of the given job
          String filter = null;
          // With a null jobId the consumer and browser have no selector and see every message in
          // the log destination.
          if(null != jobId)
            filter = JmsUtil.buildSelector_JobId(jobId);
        
          JmsProducerParams producerP = 
            new JmsProducerParams(producerId, dest, null, true, null);
          JmsConsumerParams consumerP = 
            new JmsConsumerParams(consumerId, dest, jmsSubId, filter, null, 
                                  false, true, null);
          // The browser params differ from the consumer params only in the isBrowser argument. The
          // argument after it is true for log sets and false for consumers registered through
          // registerConsumer.
          JmsConsumerParams browserP = 
            new JmsConsumerParams(browserId, dest, jmsSubId, filter, null, 
                                  true, true, null);
        
          // create and cache the log set
          logSet = logSetCache_register(setId, producerP, consumerP, 
                               browserP, true);
        }
      }
    }
    
    if(m_apiTracer.isTraceExit())
      m_apiTracer.methodExit(method, new StringBuffer(150).append("whichLog=")
        .append(whichLog).append(", subName=").append(subName)
        .append(", setId=").append((null==logSet)?"null":logSet.getId())
        .toString());
    
    return logSet;
  } // registerLogSet

  /**
   * Removes a set of log producer, consumer and browser IDs from the
   * log set cache.
   */
  public void unregisterLogSet(LogIdSet logSet)
  {
    final String method = CLASS_PREFIX + "unregisterLogSet";
    if(m_apiTracer.isTraceEntry())
      m_apiTracer.methodEntry(method, "setId=" + logSet.getId());
    
    boolean removed = false;
    try
    {
      checkValidLink();
      removed = logSetCache_unregister(logSet, true);
    }
    catch(Exception e)
    {
      m_tracer.exception(e);
    }

    if(m_apiTracer.isTraceExit())
      m_apiTracer.methodExit(method, new StringBuffer(150).append(
           "setId=").append(logSet.getId()).append(", removed=")
           .append(removed).toString());    
  } // unregisterLogSet
  
  /**
   * Closes the link
   * @see oracle.mgw.common.Link#close()
   */
  public void close()
  {
    final String method = CLASS_PREFIX + "close";
    m_apiTracer.methodEntry(method);

    super.close();

    m_apiTracer.methodExit(method);
  } // close

  // service methods ---------------------------------------------------------

  /**
   * Return the number of message currently in this consumer.
   * 
   * not implemented at this level
   * 
   */
  public int getMsgCount(String consId) throws GatewayException
  {
    final String method = CLASS_PREFIX + "getMsgCount";
    if(m_apiTracer.isTraceEntry())
      m_apiTracer.methodEntry(method, "consId=" + consId);

    // The count is always MSG_COUNT_UNKNOWN, whatever the consumer.
    final int count = MgwUtil.MSG_COUNT_UNKNOWN;

    if(m_apiTracer.isTraceExit())
      m_apiTracer.methodExit(method, new StringBuffer(150).append("consId=")
          .append(consId).append(", count=").append(count).toString());

    return count;
  } // getMsgCount

  /**
   * Creates an AQJmsDestData wrapper containing JMS-specific info 
   * for the Destination passed in.
   * @param dParams connectivity and other parameters to apply to the destination
   * @return DestData wrapper for JMS-specific destination data
   * @throws GatewayException if no queue is found for the name in the
   *          passed-in DestParams or its payload type is not supported
   */
  public DestData registerDestination(DestParams dParams)
    throws GatewayException
  {
    final String method = CLASS_PREFIX + "registerDestination";
    String nativeName = dParams.getNativeName();
    m_apiTracer.methodEntry(method, nativeName);

    checkValidLink();
    
    // get data from dictionary
    DestData aqDest = getAQDest(dParams);
    // A queue missing from the data dictionary is reported as error 221 with "AQ" and the native
    // name.
    if(null == aqDest)
      throw MgwUtil.GatewayException(null, 221, "AQ", nativeName);

    // The payload type is checked at registration, so unsupported queues are rejected before any
    // consumer or producer uses them.
    verifyAQPayloadSupported(aqDest);
          
    if(m_tracer.isLevel(3))
    {
      AQJmsDestData jDest = (AQJmsDestData)aqDest;
      m_tracer.trace(jDest.toTraceString(), 3);
    }
    
    m_apiTracer.methodExit(method, nativeName);
    return aqDest;
  } // registerDestination

  /**
   * Reverses steps in {@link #registerDestination registerDestination} method.
   * No effect for JMS destination data.
   */
  public void unregisterDestination(DestData dest)
  {
    final String method = CLASS_PREFIX + "unregisterDestination";
    String nativeName = dest.getDestParams().getNativeName();
    m_apiTracer.methodEntry(method, nativeName);
    
    try
    {
      checkValidLink();
      // The cast only checks that the data is JMS destination data. A failure is traced and not
      // thrown.
      JmsUtil.castJms(dest);
    }
    catch(Exception e)
    {
      m_tracer.exception(e);
    }

    m_apiTracer.methodExit(method, nativeName);
  } // unregisterDestination

  /**
   * Register a new consumer on the JMS link. Errors, including an already
   * registered consumer ID, are traced and not thrown.
   *
   * @param   consId consumer Id used by upstream caller to identify the
   *          Consumer.
   * @param   dest destination (queue or topic) to consume from.
   * @param   subname subscriber name; for topics prefixed with MGW_
   * @param   filter message selector
   * @param   transformation transformation to apply
   * @param   isBrowser if true, the Consumer will be a browser; otherwise a non-browser.
   * @param   options consumer options
   */
  public void registerConsumer(String consId, DestData dest, String subname, 
                               String filter, String transformation,
                               boolean isBrowser, Hashtable options)
  {
    final String method = CLASS_PREFIX + "registerConsumer";
    m_apiTracer.methodEntry(method, consId);
  
    try
    {
      checkValidLink();

      JmsUtil.castJms(dest);

      // durable subscriber name for topics
      String jmsSubId = null;
      // Only topic consumers get a durable subscriber name, "MGW_" plus subname. Queue consumers
      // get null.
      if(dest.isTopic())
        jmsSubId = MSG_SUBID_PREFIX + subname;
      JmsConsumerParams consP = new JmsConsumerParams(consId, dest, jmsSubId,
                                  filter, transformation, isBrowser, false, options);
      if(m_tracer.isLevel(3))
        m_tracer.trace("Register Consumer:\n" + consP.toTraceString(), 
          3);

      // fails if the consumer ID is already registered
      if(!registerConsumerP(consP, false))
        throw MgwUtil.GatewayException(null, 
            201, 
            "consumer ID already registered: " + consId);
    }
    catch(Exception e)
    {
     m_tracer.exception(e);
    }

    m_apiTracer.methodExit(method, consId);
  } // registerConsumer


  public void alterConsumer(String consId, String filter,
                            String transformation, 
                            Hashtable options)
  {
    final String method = CLASS_PREFIX + "alterConsumer";
    m_apiTracer.methodEntry(method, consId);

    try
    {
      checkValidLink();
      
      // Replace Consumer Params with altered version
      JmsConsumerParams oldP = 
            (JmsConsumerParams)getConsumerP(consId);
      
      // The check returns NO_CHANGE, CACHE_INVALIDATE or CACHE_CHANGE. Nothing is touched for
      // NO_CHANGE.
      int action = oldP.alterParamsCheck(filter, transformation, options);
      if(ConsumerParams.NO_CHANGE != action)
      {
        JmsConsumerParams newP = new JmsConsumerParams(oldP, filter, 
                                       transformation, options);
        // The new params are stored before the cache is handled, so consumers recreated after an
        // invalidation are built from the altered params.
        putConsumerP(newP, true);
        if(m_tracer.isLevel(3))
          m_tracer.trace("Altered Consumer:\n" + newP.toTraceString(), 
                         3);
        
        // close cached consumers or alter them in place
        if(ConsumerParams.CACHE_INVALIDATE == action)
          closeAllConsumers(consId);  // close and clear the cache
        else if(ConsumerParams.CACHE_CHANGE == action)
          alterAllConsumers(consId, newP);
      }
    }
    catch(Exception e)
    {
      m_tracer.exception(e);
    }

    m_apiTracer.methodExit(method, consId);
  } // alterConsumer


  // Unregister a consumer and delete its registration data
  public void unregisterConsumer(String consId)
  {
    final String method = CLASS_PREFIX + "unregisterConsumer";
    m_apiTracer.methodEntry(method, consId);

    try
    {
      checkValidLink();

      unregisterConsumerP(consId, false);
    }
    catch(Exception e)
    {
      m_tracer.exception(e);
    }

    m_apiTracer.methodExit(method, consId);
  } // unregisterConsumer

  public void registerProducer(String prodId, DestData dest,
                                       String transformation,
                                       Hashtable options)
  {
    final String method = CLASS_PREFIX + "registerProducer";
    m_apiTracer.methodEntry(method, prodId);

    try
    {
      checkValidLink();
      
      JmsUtil.castJms(dest);

      // register producer params
      JmsProducerParams prodP = new JmsProducerParams(prodId, dest, 
                                  transformation, false, options);
      if(m_tracer.isLevel(3))
        m_tracer.trace("Register Producer:\n" + prodP.toTraceString(), 
                       3);

      // fails if the producer ID is already registered
      if(!registerProducerP(prodP, false))
        throw MgwUtil.GatewayException(null, 
            201, 
            "producer ID already registered: " + prodId);
    }
    catch(Exception e)
    {
      m_tracer.exception(e);
    }

    m_apiTracer.methodExit(method, prodId);
  } // registerProducer
  
  public void alterProducer(String prodId, String transformation, 
                            Hashtable options)
  {
    final String method = CLASS_PREFIX + "alterProducer";
    m_apiTracer.methodEntry(method, prodId);

    try
    {
      checkValidLink();
      
      // Replace Producer Params with altered version
      JmsProducerParams oldP = 
            (JmsProducerParams)getProducerP(prodId);
      
      int action = oldP.alterParamsCheck(transformation, options);
      if(ProducerParams.NO_CHANGE != action)
      {
        JmsProducerParams newP = new JmsProducerParams(oldP, transformation,
                                             options);      
        // The new params are stored before cached producers are closed or altered, so producers
        // recreated later use them.
        putProducerP(newP, true);
        if(m_tracer.isLevel(3))
          m_tracer.trace("Altered Producer:\n" + newP.toTraceString(), 
                         3);
        
        // close and clear the cache or alter cached producers in place
        if(ProducerParams.CACHE_INVALIDATE == action)
          closeAllProducers(prodId);
        else if(ProducerParams.CACHE_CHANGE == action)
          alterAllProducers(prodId, newP);
      }
    }
    catch(Exception e)
    {
      m_tracer.exception(e);
    }

    m_apiTracer.methodExit(method, prodId);
  } // alterProducer
  

  /** Unregister a producer and delete its registration data. */
  public void unregisterProducer(String prodId)
  {
    final String method = CLASS_PREFIX + "unregisterProducer";
    m_apiTracer.methodEntry(method, prodId);

    try
    {
      checkValidLink();
      unregisterProducerP(prodId, false);
    }
    catch(Exception e)
    {
      m_tracer.exception(e);
    }

    m_apiTracer.methodExit(method, prodId);
  } // unregisterProducer


  // AQ operations

  /**
   * Start a new transactional context by acquiring a handle from the
   * message handle pool; null if the handles could not be reset.
   */
  public OPHandle startOperation() throws GatewayException
  {
    final String method = CLASS_PREFIX + "startOperation";
    m_apiTracer.methodEntry(method);

    checkValidLink();
    OPHandle oph = null;
    
    // When the handles cannot be reset, no handle is taken and null is returned. Callers must
    // check for null.
    if(resetHandles())
      oph = m_msgOphPool.getHandle();
    
    traceSession((JmsSession)oph);

    m_apiTracer.methodExit(method, (m_apiTracer.isTraceExit(4)) ?
        MgwUtil.nvl_null(oph) : null);

    return oph;
  } // startOperation

  /**
   * Start a new transactional context for logging by acquiring a handle
   * from the log handle pool; null if that handle is already in use.
   */
  public OPHandle startLogOperation() throws GatewayException
  {
    final String method = CLASS_PREFIX + "startLogOperation";
    m_apiTracer.methodEntry(method);

    checkValidLink();

    // Unlike startOperation, the result of the reset is ignored and a log handle is requested
    // anyway.
    resetHandles();
    
    // The log pool yields null while its handle is in use. The null is returned to the caller, not
    // thrown.
    OPHandle oph = m_logOphPool.getHandle();
    if(null == oph)
    {
      m_tracer.trace("startLogOperation: log OPHandle already in use", 0);
    }
    
    traceSession((JmsSession)oph);

    m_apiTracer.methodExit(method, (m_apiTracer.isTraceExit(4)) ?
        MgwUtil.nvl_null(oph) : null);

    return oph;
  } // startLogOperation


  /**
   * Commit a transactional context (OPHandle). The JMS session is closed
   * if its topic subscribers cannot be closed, then checked back in.
   * 
   */
  public void commit(OPHandle oph) throws GatewayException, FatalException
  {
    final String method = CLASS_PREFIX + "commit";
    m_apiTracer.methodEntry(method, (m_apiTracer.isTraceExit(4)) ?
         MgwUtil.nvl_null(oph) : null);
    
    if(null == oph)
      throw MgwUtil.GatewayException(null, 203, "OPHandle"); 
    
    JmsSession session = JmsUtil.castJms(oph);
    // The commit comes before the subscribers are closed. If it throws, nothing below runs and the
    // session is neither closed nor checked in here.
    session.commit();
    // A session whose topic subscribers stay open is closed before checkin, not handed back with
    // them still attached.
    if(!session.closeTopicSubscribers())
    {
      try
      {
        session.close();
      }
      catch(GatewayException gwE)
      {
        m_tracer.exception(gwE);
      }
    }    
    session.checkin(true); // return the session to its pool

    m_apiTracer.methodExit(method);
  } 
  


  /**
   * Rollback a transactional context (OPHandle). The JMS session is closed
   * if the rollback fails or its topic subscribers cannot be closed, then
   * checked back in.
   * 
   */
  public void rollback(OPHandle oph) throws GatewayException, FatalException
  {
    final String method = CLASS_PREFIX + "rollback";
    m_apiTracer.methodEntry(method, (m_apiTracer.isTraceExit(4)) ?
                            MgwUtil.nvl_null(oph) : null); 
    
    if(null == oph)
      throw MgwUtil.GatewayException(null, 203, "OPHandle"); 
    
    JmsSession session = JmsUtil.castJms(oph);
    // The flag starts true and is cleared only after rollback returns, so a session whose rollback
    // threw is closed rather than returned to its pool as usable. Because this runs in finally,
    // the rollback exception still reaches the caller.
    boolean closeSession = true;   // close the session unless rollback succeeds
    try
    {
      session.rollback();       
      closeSession = false;
    }
    finally
    {
      // A session whose topic subscribers could not be closed is closed as well, even when the
      // rollback succeeded.
      if(!session.closeTopicSubscribers())
        closeSession = true;
      
      if(closeSession)
      {
        // Close failures are only traced, so they never hide the rollback exception and never skip
        // the checkin below.
        try
        {
          session.close();
        }
        catch(GatewayException gwE3)
        {
          m_tracer.exception(gwE3);
        }
      }
      // The handle is always checked back in, whether the rollback succeeded or not.
      session.checkin(true);
    }
    m_apiTracer.methodExit(method);
  } 

  /**
   * Return a MsgConsumer given a String consumer ID. A consumer already
   * open on the session is reused; otherwise one is created from the
   * registered consumer params and added to the session.
   * 
   */
  public MsgConsumer getConsumer(String consId, OPHandle oph) throws GatewayException
  {
    final String method = CLASS_PREFIX + "getConsumer";
    m_apiTracer.methodEntry(method, consId);

    checkValidLink();
    JmsSession session = JmsUtil.castJms(oph);
    JmsConsumer consumer = null;
    
    // reuse a consumer already open on this session
    consumer = (JmsConsumer)session.getConsumer(consId);
    
    if(null == consumer)
    {
      // Try to create consumer or return error;
      JmsConsumerParams consP = (JmsConsumerParams)getConsumerP(consId);
      consumer = session.createConsumer(consP);
      // The new consumer is added to the session under consId, so the next call in this session
      // finds it.
      session.addConsumer(consId, consumer);
    }
    else
      consumer.resetBrowser();

    m_apiTracer.methodExit(method, consId);
    return consumer;
  } // getConsumer

  /**
   * Return a MsgProducer given a String producer ID. A producer already
   * open on the session is reused; otherwise one is created from the
   * registered producer params and added to the session.
   * 
   */
  public MsgProducer getProducer(String prodId, OPHandle oph) throws GatewayException
  {
    final String method = CLASS_PREFIX + "getProducer";
    m_apiTracer.methodEntry(method, prodId);

    checkValidLink();
    JmsSession session = JmsUtil.castJms(oph);
    JmsProducer producer = null;
    
    // reuse a producer already open on this session
    producer = (JmsProducer)session.getProducer(prodId);
    
    if(null == producer)
    {
      // Try to create producer or return error;
      JmsProducerParams prodP = (JmsProducerParams)getProducerP(prodId);
      producer = session.createProducer(prodP);
      // The new producer is added to the session under prodId, so the next call in this session
      // reuses it.
      session.addProducer(prodId, producer);
    }

    m_apiTracer.methodExit(method, prodId);
    return producer;
  } // getProducer
  

  /**
   * Enqueue a message to a JMS queue or topic
   */
  public MessageID send(Message msg, MsgProducer pr)
    throws MessageException, GatewayException
  {
    final String method = CLASS_PREFIX + "send";
    JmsProducer jpr = JmsUtil.castJms(pr);
    String prodId = jpr.getId();
    
    if(m_apiTracer.isTraceEntry())
      m_apiTracer.methodEntry(method, "prodId=" + prodId);
    
    if(DEBUG && m_tracer.isLevel(4))
    {
      ProducerParams prodP = (ProducerParams)getProducerP(prodId);
      m_apiTracer.trace(method, trcString(prodP), 4);
    }
    
    MessageID msgId = null;

    // OJMS error 108 is reported as a message-level error
    try
    {
      msgId = jpr.produce(msg);
    }
    catch(GatewayException gwE)
    {
      // Only OJMS error 108 becomes a MessageException carrying the message ID, so the caller sees
      // a failure of this one message. All other gateway errors are rethrown unchanged.
      if(isOJMSError(gwE.getLinkedException(), 108))
      {
          throw new MessageException(msg.getMsgId(), gwE.getCode(), 
                                   gwE.getReason(), gwE.getLinkedException());
      }
      throw gwE;
    }
    
    if(m_apiTracer.isTraceExit())
      m_apiTracer.methodExit(method, new StringBuffer(150).append("prodId=")
       .append(prodId).append(", msgId=").append(AQUtil.trcString(msgId))
       .toString());
    
    return msgId;
  } // send

  /**
   * Receive a message from a JMS Queue/Topic.
   * 
   */
  public Message receive(MsgConsumer cons)
    throws MessageException, GatewayException, FatalException
  {
    final String method = CLASS_PREFIX + "receive";
    JmsConsumer jcons = JmsUtil.castJms(cons);
    String consId = jcons.getId();

    if(m_apiTracer.isTraceEntry())
      m_apiTracer.methodEntry(method, "consId=" + consId);

    if(DEBUG && m_tracer.isLevel(4))
    {
      ConsumerParams consP = (ConsumerParams)getConsumerP(consId);
      m_apiTracer.trace(method, trcString(consP), 4);
    }
    
    // NO_BLOCK makes the receive return at once instead of waiting for a message.
    Message msg = jcons.receive(JmsConsumer.NO_BLOCK);

    if(m_apiTracer.isTraceExit())
      m_apiTracer.methodExit(method, new StringBuffer(150).append("consId=")
       .append(consId).append(", msgId=").append(AQUtil.trcString(msg))
       .toString());

    return msg;
  } // receive

  /**
   * Receive by message ID is not supported by JMS drivers.
   * 
   */
  public Message receive(MsgConsumer cons, MessageID mid)
    throws MessageException, GatewayException, FatalException
  {
    // Always throws. JMS drivers cannot receive by message ID.
    throw MgwUtil.GatewayException(null, 201, 
        "receive by message ID not supported by JMS drivers");
  } // receive


  /**
   * Operation to remove specified message from the queue/topic the consumer listens on.
   * 
   */
  public boolean removeMsg(OPHandle oph, String consId, MessageID mid) throws GatewayException, FatalException
  {
    final String method = CLASS_PREFIX + "removeMsg";
    if(m_apiTracer.isTraceEntry())
      m_apiTracer.methodEntry(method, new StringBuffer(150).append(
           "consId=").append(consId).append(", msgId=")
           .append(AQUtil.trcString(mid)).toString());

    if(null == mid)
      throw MgwUtil.GatewayException(null, 203, "MessageID");
    
    // consume the message through a temporary consumer selecting by message ID
    JmsConsumerParams cacheP = (JmsConsumerParams)getConsumerP(consId);
    // The message is removed by consuming it through a temporary consumer whose selector matches
    // only this message ID, inside the transaction of oph.
    String selector = JmsUtil.buildSelector_MessageID(mid);
    
    // The copy keeps the registered destination and subscriber name. The selector goes in as the
    // filter argument, and the transformation and options arguments are null.
    JmsConsumerParams consP = new JmsConsumerParams(cacheP, selector, null, null);
    if(DEBUG && m_apiTracer.isLevel(4))
        m_apiTracer.trace(method, trcString(consP),
                          4);
 
    boolean found = false;
    JmsSession session = JmsUtil.castJms(oph);
    // The temporary consumer is not added to the session, so it is closed here in finally. A close
    // failure is only traced and does not replace an exception from the receive.
    JmsConsumer consumer = session.createConsumer(consP);
    try
    {
      javax.jms.Message jmsMsg = consumer.jmsReceive(JmsConsumer.NO_BLOCK);
      // A missing message is not an error. The method returns false and traces at level 1.
      if(null != jmsMsg)
        found = true;
    }
    finally
    {
      try
      {
        consumer.close();
      }
      catch(Exception e)
      {
        m_tracer.exception(e);
      }
    }
    
    if(!found && m_tracer.isLevel(1))
    {
      String trcm = MgwUtil.format("removeMsg: message to be removed does not exist\nmsgId: {0}, consId: {1}, queue: {2}, subName: {3}",
                      AQUtil.trcString(mid), 
                      consId, consP.getDestNativeName(),
                      MgwUtil.nvl_empty(consP.getSubName()));
      m_tracer.trace(trcm, 1);
    }
    
    if(m_apiTracer.isTraceExit())
      m_apiTracer.methodExit(method, new StringBuffer(150).append("consId=")
       .append(consId).append(", msgId=").append(AQUtil.trcString(mid))
       .append(", found=").append(found).toString());

    return found;
  } // removeMsg


  public MessageID moveToExceptionQueue(OPHandle oph, String consId, DestData dest, MessageID mid) 
    throws GatewayException, FatalException
  {
    final String method = CLASS_PREFIX + "moveToExceptionQueue";
    if(m_apiTracer.isTraceEntry())
      m_apiTracer.methodEntry(method, new StringBuffer(150).append(
           "consId=").append(consId).append(", msgId=")
           .append(AQUtil.trcString(mid)).append(", excQ=")
           .append(dest.getDestParams().getNativeName()).toString());

    if(null == mid)
      throw MgwUtil.GatewayException(null, 203, "MessageID");

    // not supported for topics
    JmsSession session = JmsUtil.castJms(oph);
    JmsConsumerParams cacheP = (JmsConsumerParams)getConsumerP(consId);
    DestData srcDest = cacheP.getDestination();
    // Topics are rejected before any consumer or producer is created, so nothing needs closing on
    // this path.
    if(srcDest.isTopic())
      throw MgwUtil.GatewayException(null, 201, 
          "moveToExceptionQueue not supported for JMS Topic: " + 
          cacheP.getDestNativeName());
    String selector = JmsUtil.buildSelector_MessageID(mid);
    JmsConsumerParams consP = new JmsConsumerParams(cacheP, selector, null, null);
    if(DEBUG && m_apiTracer.isLevel(4))
        m_apiTracer.trace(method, trcString(consP),
                          4);

    // temporary producer on the exception queue
    JmsProducerParams prodP =
            new JmsProducerParams("temp", dest, null, false, null);
    prodP.setExceptionMsgHandler(true);
    if(DEBUG && m_apiTracer.isLevel(4))
       m_apiTracer.trace(method, trcString(prodP),
                         4);
      
    javax.jms.Message jmsMsg = null;
    MessageID midExq = null;
    JmsConsumer consumer = null;
    JmsProducer producer = null;
    boolean found = false;
    try
    {
      // The consumer and producer share the session of oph, so the receive from the source and the
      // send to the exception queue belong to the same transactional context.
      consumer = session.createConsumer(consP);
      producer = session.createProducer(prodP);

      jmsMsg = consumer.jmsReceive(JmsConsumer.NO_BLOCK);
      if(null != jmsMsg)
      {
        found = true;
        // Nothing is produced when no message matches the ID, and null is returned.
        midExq = producer.produce(jmsMsg);       
      }
    }
    catch(MessageException me)
    {
      // A per-message failure while writing to the exception queue is raised as a GatewayException
      // with code 1000, not as a MessageException.
      throw MgwUtil.GatewayException(me, 
                1000, me.getReason());     
    }
    finally
    {
      // Consumer and producer are closed independently, so a failure closing one still lets the
      // other be closed.
      if(null != consumer)
      {
        try
        {
          consumer.close();
        }
        catch(GatewayException gwE)
        {
          m_tracer.exception(gwE);
        }
      }
      if(null != producer)
      {
        try
        {
          producer.close();
        }
        catch(GatewayException gwE)
        {
          m_tracer.exception(gwE);
        }
      }
    }
      
    if(!found && m_tracer.isLevel(1))
    {
      String trcm = MgwUtil.format("moveToExceptionQueue: message to be moved does not exist\nmsgId: {0}, consId: {1}, queue: {2}, subName: {3}",
                      AQUtil.trcString(mid),
                      consId, consP.getDestNativeName(),
                     MgwUtil.nvl_empty(consP.getSubName()));
      m_tracer.trace(trcm, 1);
    }
    
    if(m_apiTracer.isTraceExit())
      m_apiTracer.methodExit(method, new StringBuffer(150).append(
           "mid=").append(AQUtil.trcString(mid)).append(", excMsgId=")
           .append(AQUtil.trcString(midExq)).toString());

    return midExq;
  } // moveToExceptionQueue


  public MessageID sendToExceptionQueue(OPHandle oph, DestData dest, Message msg)
    throws GatewayException, FatalException
  {
    final String method = CLASS_PREFIX + "sendToExceptionQueue";
    if(m_apiTracer.isTraceEntry())
    {
      final String destQueue = dest.getDestParams().getNativeName();
      m_apiTracer.methodEntry(method, new StringBuffer(150).append(
           "msgId=").append(AQUtil.trcString(msg)).append(", excQ=")
           .append(destQueue).toString());
    }
    
    JmsSession session = JmsUtil.castJms(oph);
    MessageID midExq = null;
    // temporary producer on the exception queue
    JmsProducerParams prodP =
            new JmsProducerParams("temp", dest, null, false, null);
    prodP.setExceptionMsgHandler(true);
    // The producer is created outside the try, so if creation throws there is nothing to close.
    JmsProducer producer = session.createProducer(prodP);
    try
    {
      midExq = producer.produce(msg);
    }
    catch(MessageException me)
    {
      // The MessageException is raised as a GatewayException with code 1000, so the caller never
      // gets a per-message error from this method.
      throw new GatewayException(1000, 
                                 me.getReason(), me);     
    }
    finally
    {
      try
      {
        producer.close();
      }
      catch(Exception e)
      {
        m_tracer.exception(e);
      }
    }

    if(m_apiTracer.isTraceExit())
      m_apiTracer.methodExit(method, new StringBuffer(150).append(
           "msgId=").append(AQUtil.trcString(msg)).append(", excMsgId=")
           .append(AQUtil.trcString(midExq)).toString());

    return midExq;
  }

  /**
   * Create the durable subscriber for a consumer on a JMS topic.
   *
   * @param consId registered consumer on a topic.
   *
   * @throws GatewayException if the destination is not a topic or the
   *         subscriber cannot be created.
   */
  public void subscribe(String consId) throws GatewayException
  {
    final String method = CLASS_PREFIX + "subscribe";
    m_apiTracer.methodEntry(method, consId);
   
    checkValidLink();
    
    JmsConsumerParams consP = (JmsConsumerParams)getConsumerP(consId);
    String topicName = consP.getDestNativeName(); 
    
    if(!consP.getDestination().isTopic())
      throw MgwUtil.GatewayException(null, 201, 
          topicName + " is not a topic");  
     
    // The link has a single admin handle. Holding m_adminLock makes concurrent admin operations on
    // this link wait, rather than fail in startAdminOperation.
    synchronized(m_adminLock)
    {
      // creating the consumer creates the durable subscriber
      JmsConsumer subscriber = null;
      JmsSession session = startAdminOperation();

      try
      {      
        // Per the existing comment, creating the consumer creates the durable subscriber. The
        // commit makes it persist before the consumer is closed below.
        subscriber = session.createConsumer(consP);
        commitOph(session);
      }
      finally
      {
        if(null != subscriber)
        {
          try
          {
            // Closing the consumer does not remove the durable subscription. Only unsubscribe does
            // that.
            subscriber.close();
          }
          catch(GatewayException gwE)
          {
            m_tracer.exception(gwE);
          }
        }
        // The admin handle goes back to its pool in every case, or the next admin operation would
        // fail with "already in use".
        session.checkin(true);
      }
    }
    
    if(m_tracer.isLevel(1))
    {
      String trcm = MgwUtil.format("created durable subscriber: {0}, queue: {1}", consP.getSubName(),
                                      topicName);
      m_tracer.trace(trcm, 1);
    }
    
    m_apiTracer.methodExit(method, consId);
  } // subscribe

    
  /**
   * Remove the durable subscriber of a consumer on a JMS topic.
   *
   * @param consId registered consumer on a topic.
   * @throws GatewayException if the destination is not a topic or the
   *         subscriber cannot be removed.
   */
  public void unsubscribe(String consId) throws GatewayException
  {
    final String method = CLASS_PREFIX + "unsubscribe";
    m_apiTracer.methodEntry(method, consId);

    checkValidLink();
    JmsConsumerParams consP = (JmsConsumerParams)getConsumerP(consId);
    String topicName = consP.getDestNativeName();
    
    if(!consP.getDestination().isTopic())
      throw MgwUtil.GatewayException(null, 201, 
          topicName + " is not a topic");  
     
    synchronized(m_adminLock)
    {
      JmsConsumer subscriber = null;
      JmsSession session = startAdminOperation();

      try
      {     
        // fall back to OJMS when the session cannot unsubscribe
        if(!session.unsubscribe(consP.getSubName()))
          unsubscribeOJMS(session, consP);
        commitOph(session);
      }
      finally
      {
        session.checkin(true);
      }
    }
    
    if(m_tracer.isLevel(1))
    {
      String trcm = MgwUtil.format("removed durable subscriber: {0}, queue: {1}", consP.getSubName(),
                                      topicName);
    
      m_tracer.trace(trcm, 1);
    }
    
    m_apiTracer.methodExit(method, consId);
  } // unsubscribe

  // Remove a durable subscriber through the OJMS session; error 24035
  //  (subscriber does not exist) is ignored
  private void unsubscribeOJMS(JmsSession session, JmsConsumerParams consP)
    throws GatewayException
  {
    final String method = CLASS_PREFIX + "unsubscribeOJMS";
    m_apiTracer.methodEntry(method, consP.getId());

    String topicName = consP.getDestNativeName();
    String subName = consP.getSubName();
    JmsDestData jdestD = (JmsDestData)consP.getDestination();
    AQjmsSession ojmsSess = (AQjmsSession)session.getJmsSession();
    Topic topic = (Topic)jdestD.getJmsDestination(ojmsSess, 
                                                  session.getSessionType());
    try
    {
      ojmsSess.unsubscribe(topic, subName);
      String trcm = MgwUtil.format("OJMS unsubscribe removed subscriber {0} on topic {1}",
                                   subName, topicName);
      m_tracer.trace(trcm, 1);
    }
    catch(JMSException jmsE)
    {
      boolean ignore = false;
      Exception lex = jmsE.getLinkedException();
      if(null != lex && lex instanceof SQLException)
      {
        int errCode = ((SQLException)lex).getErrorCode();
        // Error 24035 means the subscriber does not exist. It is ignored, so unsubscribing an
        // already removed subscriber succeeds.
        if(24035 == errCode)
        {
          String trcm = MgwUtil.format("OJMS subscriber {0} does not exist on topic {1}",
                                       subName, topicName);
          m_tracer.trace(trcm, 1);
          ignore = true;
        }
      }
      // Any other failure, including a JMSException with no linked SQLException, is raised with
      // code 1007 and the subscriber name.
      if(!ignore)
        throw MgwUtil.GatewayException(jmsE, 1007, subName);
    }

    m_apiTracer.methodExit(method, consP.getId());
  } // unsubscribeOJMS

  // nothing to update for JMS subscribers
  public void updateSub(String consId) throws GatewayException
  {
    final String method = CLASS_PREFIX + "updateSub";
    m_apiTracer.methodEntry(method, consId);

    m_apiTracer.methodExit(method, consId);
  } // updateSub

  /**
   * {@inheritDoc}
   */
  public void handleEvent(Event event)
  {
    final String method = CLASS_PREFIX + "handleEvent";
    
    if(m_apiTracer.isTraceEntry())
      m_apiTracer.methodEntry(method, event.trcString());

    super.handleEvent(event);

    m_apiTracer.methodExit(method);
  } // handleEvent

  // end requests from Link interface


  /**
   * Create the JMS connection, using the OCI connection pool if available,
   * and assign it as OPHandle factory to the handle pools.
   */
  protected void initHandlesFactories() throws GatewayException 
  {
    final String method = CLASS_PREFIX + "initHandlesFactories";
    final int event = m_apiTracer.getEntryEvent();
    m_apiTracer.methodEntry(method, null, 3);

    m_apiTracer.trace(method, "request OCI conn pool",
           3, event);
    // The OCI pool is requested on every call. When it is null, the connection factory is built
    // without it.
    OracleOCIConnectionPool ociPool = requestOCIPool();
    
    // An existing connection is kept, and it serves as the handle factory of all three pools.
    if(null == m_jmsConnection)
    {
      m_apiTracer.trace(method, "initialize AQJmsConnectionFactory: use ociPool? "       
               + (null != ociPool), 3, event);
      AQJmsConnectionFactory jmsConnFactory = 
        new AQJmsConnectionFactory(aqLinkParams(), ociPool, m_tracer);
        m_jmsConnection = jmsConnFactory.createConnection();
    }
    else
      m_apiTracer.trace(method, "AQJmsConnectionFactory is already non-NULL",
                        1);
        
    if(null == m_jmsConnection)
      throw MgwUtil.GatewayException(null, 
        201, "JmsConnection is NULL");
    
    m_apiTracer.trace(method, "assign OPHandle factories to pools",
                      3, event);
    // All three pools share the one JmsConnection as their handle factory.
    m_msgOphPool.setOPHandleFactory(m_jmsConnection, true);
    m_logOphPool.setOPHandleFactory(m_jmsConnection, true);
    m_adminOphPool.setOPHandleFactory(m_jmsConnection, true);
  
    m_apiTracer.methodExit(method, null, 3);  
  } // initHandlesFactories
  
  /**
   * Release the OPHandle factories, close all open OPHandle resources and
   * unassign OPHandle pool resources.
   */
  protected void closeResetHandlesFactories() 
  {
    final String method = CLASS_PREFIX + "closeResetHandlesFactories";
    final int event = m_apiTracer.getEntryEvent();
    m_apiTracer.methodEntry(method, null, 3);

    m_apiTracer.trace(method, "close pooled OPHandles",
                       3, event);
    
    // drop handles before closing the connection from which
    //  they were generated 
    if(null != m_msgOphPool)
    {
      m_msgOphPool.destroyHandles();
      m_msgOphPool.setOPHandleFactory(null, false);
    }
    
    if(null != m_logOphPool)
    {
      m_logOphPool.destroyHandles();
      m_logOphPool.setOPHandleFactory(null, false);    
    }

    if(null != m_adminOphPool)
    {
      m_adminOphPool.destroyHandles();
      m_adminOphPool.setOPHandleFactory(null, false);      
    }
   
    // A close failure is only traced, and the field is cleared either way, so the next
    // initHandlesFactories creates a new connection.
    if(null != m_jmsConnection)
    {
      m_apiTracer.trace(method, "close JmsConnection",
                         3, event);
      try
      {
        m_jmsConnection.close();
      }
      catch(GatewayException gwE)
      {
        m_tracer.exception(gwE);
      }
      m_jmsConnection = null;
    }
    
    m_apiTracer.trace(method, "release OCI conn pool",
                       3, event);
    // The OCI pool is released last, after the connection that may have been built on it is
    // closed.
    releaseOCIPool();
   
    m_apiTracer.methodExit(method, null, 3);  
  }

  
  // Alter a cached consumer in place
  protected void alterCachedConsumer(MsgConsumer cons, ConsumerParams newParams)
    throws GatewayException
  {
    // A null cached consumer is skipped.
    if(null != cons)
      ((JmsConsumer)cons).alter((JmsConsumerParams)newParams);
  }
  
  
  // Alter a cached producer in place
  protected void alterCachedProducer(MsgProducer prod, ProducerParams newParams)
    throws GatewayException
  {
    // A null cached producer is skipped.
    if(null != prod)
      ((JmsProducer)prod).alter((JmsProducerParams)newParams);
  }
  
  
  // private methods   

// make an admin operation context 
  private JmsSession startAdminOperation() throws GatewayException 
  {
    final String method = CLASS_PREFIX + "startAdminOperation";
    m_apiTracer.methodEntry(method, null, 3);
    
    JmsSession session = null;   
    
    resetHandles();
    
    // Callers hold m_adminLock, so a null handle means the admin handle is checked out by some
    // path that does not take this lock.
    session = (JmsSession)m_adminOphPool.getHandle();
    if(null == session)
    {
      m_apiTracer.methodExit(method, "null handle!", 3);
      
      throw MgwUtil.GatewayException(null, 201, 
        "startAdminOperation: admin OPHandle already in use; link: " 
        + m_linkName); 
    }

    traceSession(session);
    
    m_apiTracer.methodExit(method, null, 3);
    return session;
  } // startAdminOperation
  

  /**
   * Look up a queue and its queue table in the data dictionary and wrap
   * them in an AQJmsDestData; null if the queue is not found.
   *  
   */
   protected DestData getAQDest(DestParams dParams) throws GatewayException
   {
     final String method = CLASS_PREFIX + "getAQDest";
     if(null == dParams)
       throw MgwUtil.GatewayException(null, 203, "DestParams"); 
       
     AQJmsDestData destD = null;
     String nativeName = dParams.getNativeName();

     m_apiTracer.methodEntry(method, nativeName, 
                             3);
     
     synchronized(m_adminLock)
     {
       JmsSession session = startAdminOperation();    
       try
       {
         // query the data dictionary over the session's database connection
         AQjmsSession jmsSess = (AQjmsSession)session.getJmsSession();
         // The data dictionary is queried on the admin session's own database connection.
         Connection conn = jmsSess.getDBConnection();
         Object[] oa = retrieveQueueNTableData(conn, nativeName);
         if(null != oa)
         {
           // The lookup returns the queue data in slot 0 and the queue table data in slot 1, or
           // null when the queue is not found.
           QueueData qData = (QueueData)oa[0];
           QTableData qtData = (QTableData)oa[1];
           destD = new AQJmsDestData(dParams, this, qData.getQueueName(),
                         qData.getOwner(), qData.getQueueTable(),
                         qtData.getPayloadObjectType(), 
                         true, qtData.isMultipleConsumers(), m_tracer); 
         }
       }
       catch(JMSException jmsE)
       {
         // A failure to obtain the database connection is mapped to code 1000 with the JMS error
         // code.
         throw MgwUtil.GatewayException(jmsE, 1000, 
                                        jmsE.getErrorCode());
       }
       finally
       {
         // The checkin is in finally, so the admin handle is released even when the lookup throws.
         session.checkin(true);
         m_apiTracer.methodExit(method, nativeName, 
                                3);
       }
     }  
     return destD;
   } // getAQDest


  /*
   * Throw if the payload type of the destination is not supported.
   */
  private void verifyAQPayloadSupported(DestData dest) throws GatewayException
  {
    // The destination must be an AQJmsDestData, or the cast throws ClassCastException.
    AQJmsDestData jdest = (AQJmsDestData)dest;
    String payloadType = jdest.getPayloadType();
    if(!isAQPayloadSupported(payloadType))
    {
      // queue <queue> has unsupported payload type <type>
      throw MgwUtil.GatewayException(null, 720,
        payloadType, jdest.getDestParams().getNativeName());       
    }  
  } // verifyAQPayloadSupported

  /**
   * Return false for all unsupported payload types.
   * @param payloadType Payload type name: case is ignored for comparison.
   * @return true if payload may be processed, false otherwise.
   */
  private boolean isAQPayloadSupported(String payloadType)
  {
      final String method = CLASS_PREFIX + "isPayloadSupported";
      boolean supported = false;

      // A null payload type is unsupported. The comparison ignores case, so
      // "sys.aq$_jms_text_message" is accepted.
      if(null != payloadType)
      supported =  payloadType.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE") ||
                    payloadType.equalsIgnoreCase("SYS.AQ$_JMS_BYTES_MESSAGE") || 
                    payloadType.equalsIgnoreCase("SYS.AQ$_JMS_TEXT_MESSAGE") ||
                    payloadType.equalsIgnoreCase("SYS.AQ$_JMS_MAP_MESSAGE") ||
                    payloadType.equalsIgnoreCase("SYS.AQ$_JMS_STREAM_MESSAGE") ||
                    payloadType.equalsIgnoreCase("SYS.AQ$_JMS_OBJECT_MESSAGE") ||
                    payloadType.equalsIgnoreCase("SYS.ANYDATA");
                      
      if(m_apiTracer.isLevel(3))
        m_apiTracer.trace(method, new StringBuffer(150).append("payload=")
        .append(MgwUtil.nvl_empty(payloadType)).append(", supported=")
        .append(supported).toString(), 3);

      return supported;
  } // isAQPayloadSupported


  /**
   * Check whether a throwable, or the exception wrapped by a
   * LinkWrapperException, is an AQjmsException with the given error number.
   * 
   * @param th Throwable to inspect
   * @param errorCode expected AQjmsException error number
   * @return true if an AQjmsException with that error number was found
   */
   private boolean isOJMSError(Throwable th, int errorCode)
  {
    // One level of LinkWrapperException is unwrapped. For example, a LinkWrapperException wrapping
    // an AQjmsException with error number 108 matches errorCode 108, while an AQjmsException
    // wrapped twice does not match. A null throwable gives false.
    boolean ret = false;
    if(null != th)
    {
      if(th instanceof LinkWrapperException)
        th = ((LinkWrapperException)th).getWrappedException();
        if(th instanceof AQjmsException)
          ret = (((AQjmsException)th).getErrorNumber() == errorCode);
    }
    return ret;
   }
   
   // Trace the gateway session, its JMS session and JDBC connection
   private void traceSession(JmsSession mgwSession)
   {
     final String method = CLASS_PREFIX + "traceSession";
     // A null session is allowed, which is why startOperation and startLogOperation can pass a
     // null handle here.
     if(mgwSession != null)
     {
       AQjmsSession jmsSession = (AQjmsSession)mgwSession.getJmsSession();
       Connection conn = null;
       try
       {
         conn = jmsSession.getDBConnection();
       }
       catch(JMSException jmse)
       {
         // A failure to get the JDBC connection is only traced, and the connection then shows as
         // empty in the trace.
         m_tracer.exception(jmse);
       }
       
       if(m_apiTracer.isLevel(3))
         m_apiTracer.trace(method, new StringBuffer(150)
               .append("\n mgwSession=").append(MgwUtil.nvl_empty(mgwSession))
               .append("\n jmsSession=").append(MgwUtil.nvl_empty(jmsSession))
               .append("\n jdbcConnection=").append(MgwUtil.nvl_empty(conn))
               .toString(), 3);
     }
   }
   
    
} // class AQJmsLink

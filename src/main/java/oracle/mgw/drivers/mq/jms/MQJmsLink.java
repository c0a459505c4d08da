package oracle.mgw.drivers.mq.jms;

import java.util.Hashtable;

import oracle.mgw.common.DestData;
import oracle.mgw.common.DestParams;
import oracle.mgw.common.Event;
import oracle.mgw.common.FatalException;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.LogIdSet;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwConstants;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgLink;
import oracle.mgw.common.MsgLinkParamsNFactory;
import oracle.mgw.common.MsgProducer;
import oracle.mgw.common.OPHandle;
import oracle.mgw.drivers.BaseLink;
import oracle.mgw.drivers.ConsumerParams;
import oracle.mgw.drivers.JmsConnection;
import oracle.mgw.drivers.JmsConsumer;
import oracle.mgw.drivers.JmsConsumerParams;
import oracle.mgw.drivers.JmsMessageID;
import oracle.mgw.drivers.JmsProducer;
import oracle.mgw.drivers.JmsProducerParams;
import oracle.mgw.drivers.JmsSession;
import oracle.mgw.drivers.JmsUtil;
import oracle.mgw.drivers.ProducerParams;
import oracle.mgw.drivers.mq.MQLinkParamsNFactory;

/**
 * class MQJmsLink implements the MGW MQDriver that is based on JMS API.
 *
 */
public final class MQJmsLink extends BaseLink
{
  // Logger and tracer facility and component
  public static final String FACILITY = "MQJMS";
  public static final int    COMPONENT = 2048;

  // MQ-JMS Connection Factory for JMS connections
  private MQJmsConnectionFactory  m_connFactory;
  
  // MQ-specific JMS connection
  private JmsConnection           m_conn;

  // JMS interface type (9 = topic, 8 = queue)
  private int  m_interfaceType;
  
  /**
   * MQJmsLink constructor
   *
   * @param params       MQLinkParamsNFactory object containing all the parameters used
   * @param maxThreads   int, max number of OPHandles for link
  */
  public MQJmsLink(MQLinkParamsNFactory params, int maxThreads)
  {
    super(params, maxThreads, true, 
        COMPONENT, 
        FACILITY);
    m_interfaceType = params.getInterfaceType();
    
    // A failure to build the connection factory does not abort construction. The link is marked
    // invalid and the error is logged, so later calls that go through checkValidLink fail instead.
    try 
    {
      m_connFactory = new MQJmsConnectionFactory(params, m_tracer);
    }
    catch (GatewayException ge) 
    {
      markLinkInvalid();
      m_logger.exception(FACILITY, ge);
    }
  }

  /**
  * alias for <code>getLinkParams</code>
  * @return MsgLinkParamsNFactory
  */
  @Override
  public MsgLinkParamsNFactory getLinkParamsNFactory()
  {
    return m_linkParams;
  }

  /**
   * @see BaseLink#alterLinkParams
  */
  @Override
  public void alterLinkParams(MsgLinkParamsNFactory params)
  {
    m_apiTracer.methodEntry("MQJmsLink." + "alterLinkParams");
    super.alterLinkParams(params);
    m_apiTracer.methodExit("MQJmsLink." + "alterLinkParams");
  }

  /**
  * returns the logging support supported by the driver/link built. Logging
  * for the destination is always supported; topic mode additionally
  * supports logging for multiple consumers at the source.
  *
  * @return   logging support flags
  */
  @Override
  public int loggingSupport()
  {
    int loggingSupport = MsgLink.LOGGING_PERSISTENT_TRANS;
    if (m_interfaceType == MQLinkParamsNFactory.MQ_JMS_TOPIC_INTERFACE)
    {
      loggingSupport |= MsgLink.LOGGING_USING_TOPICS;
    }
    return loggingSupport;
  }

  /**
   * Get the logging queue destination
   */
  @Override
  protected DestData getLogQDest(String qname) throws GatewayException
  {
    boolean isTopic = false;
    // pubsub, we need a topic
    if (m_interfaceType == MQLinkParamsNFactory.MQ_JMS_TOPIC_INTERFACE)
    {
      isTopic = true;
    }
    
    // Options (Only DURABLE_SUBSCRIBER_NAME)
    Hashtable options = null;
    // Options are built only when a durable-subscriber queue is configured; otherwise they stay
    // null.
    String durSubQueue = ((MQLinkParamsNFactory)m_linkParams).getJmsDurSubQueue();
    if (null != durSubQueue)
    {
      options = new Hashtable(1);
      options.put(MgwConstants.LINK_OPT_MQJMS_DURSUBQ,
         durSubQueue);
    }
    // set options: durable subscriber queue for TOPIC drivers
    DestParams dp = new DestParams("MQ_" + qname, qname, 
        m_linkName, qname, new Boolean(isTopic), options); 

    return new MQJmsDestData(dp, isTopic, this, COMPONENT, FACILITY);
  }

  /**
   * @see  MQLink#registerLogSet()
   */
  @Override
  public LogIdSet registerLogSet(int whichLog, String subName, String jobId)
      throws GatewayException
  {
    String method = "MQJmsLink.registerLogSet";
    if (m_apiTracer.isTraceEntry())
    {
      m_apiTracer.methodEntry(method,
        new StringBuffer(150).append("whichLog=").append(whichLog)
        .append(", subName=").append(subName).toString());
    }

    LogIdSet logSet = null;
    checkValidLink();
    // The cache lookup and registration happen under m_syncLogQ, so two threads asking for the
    // same id get one log set instead of registering it twice. When getLogDest returns null, the
    // method returns null.
    synchronized (m_syncLogQ)
    {
      DestData dest = getLogDest(whichLog);

      if (null != dest)
      {
        int seq = getLogSetSequence(whichLog);
        String baseId;

        // baseId used for producing/browsing logs
        if (whichLog == MsgLink.DESTINATION_LOG)
          baseId = "_dest" + seq;
        else
          baseId = "_src" + seq;

        // subscriber name
        //
        String id;

        if (null == subName)
        {
          // if subscriber name is not given, use link name
          // if local consumer, subscriber is not used.
          if (m_interfaceType == MQLinkParamsNFactory.MQ_JMS_TOPIC_INTERFACE)
            subName = "MGL_" + m_linkParams.getName();
          // Example, topic interface with seq 3 and no subscriber name: baseId "_dest3", id
          // "_dest3", and subName becomes "MGL_" plus the link name. With subName "abc", id is
          // "_dest3MGL_abc" for a topic link and "_dest3abc" for a queue link.
          id = baseId;
        }
        else
        {
          // remote consumer with subscriber name
          if (m_interfaceType == MQLinkParamsNFactory.MQ_JMS_TOPIC_INTERFACE)
          {
            subName = "MGL_" + subName;
          }
          id = baseId + subName;
        }

        // check whether the log set is already registered
        logSet = logSetCache_get(id, true);

        if (null == logSet)
        {
          String filter = null;
          // The producer id uses baseId and not id, so all log sets of the same log and sequence
          // share one producer id. Consumer and browser ids use id and so differ per subscriber.
          String prodId     = "log_producer" + baseId;
          String consId     = "log_consumer" + id;
          String browserId  = "log_browser" + id;

          // build filter by job ID
          if (jobId != null)
            filter = JmsUtil.buildSelector_JobId(jobId);

          // create logging producer/consumer/browser
          ProducerParams prodP =
                   new JmsProducerParams(prodId, dest, null, true, null);

          // MQ JMS just uses subscriber name
          ConsumerParams consP =
                   new JmsConsumerParams(consId, dest, subName, filter, null, false, true, null);
          ConsumerParams browserP =
                   new JmsConsumerParams(browserId, dest, subName, filter, null, true, true, null);

          logSet = logSetCache_register(id, prodP, consP, browserP, true);
        }
      }
    }

    if (m_apiTracer.isTraceExit())
    {
      m_apiTracer.methodExit(method,
        new StringBuffer(150).append("whichLog=").append(whichLog)
        .append(", subName=").append(subName)
        .append(", setId=").append(null == logSet ? "null" : logSet.getId()).toString());
    }
    return logSet;
  }

  /**
   * @see  MQLink#unregisterLogSet
   */
  @Override
  public void unregisterLogSet(LogIdSet logSet)
  {
    String method = "MQJmsLink.unregisterLogSet";
    if (m_apiTracer.isTraceEntry())
    {
      // logSet is dereferenced when entry tracing is on.
      m_apiTracer.methodEntry(method, "setId=" + logSet.getId());
    }

    boolean removed = false;
    // The validity result is ignored: the log set is unregistered whether or not the link is
    // valid.
    isValidLink();
    removed = logSetCache_unregister(logSet, true);

    if (m_apiTracer.isTraceExit())
    {
      m_apiTracer.methodExit(method,
        new StringBuffer(150).append("setId=").append(logSet.getId())
        .append(", removed=").append(removed).toString());
    }

  }

  @Override
  public void close()
  {
    m_apiTracer.methodEntry("MQJmsLink." + "close");
    super.close();
    m_apiTracer.methodExit("MQJmsLink." + "close");
  }

  /**
   * @see MsgLink#makeMessageID(byte[])
  */
  @Override
  public MessageID makeMessageID(byte[] mid) throws GatewayException
  {
    m_apiTracer.methodEntry("MQJmsLink." + "makeMessageID");
    MessageID id = new JmsMessageID(mid);
    m_apiTracer.methodExit("MQJmsLink." + "makeMessageID");
    return id;
  }

  /**
   * The number of messages in the queue is not available for this driver;
   * this method always returns -1.
   * @see Link#getMsgCount(String)
   */
   @Override
   public int getMsgCount(String consId)  throws GatewayException
   {
     m_apiTracer.methodEntry("MQJmsLink." + "getMsgCount");
     m_apiTracer.methodExit("MQJmsLink." + "getMsgCount");
     // The driver cannot count messages, so -1 is returned for every consumer ID.
     return -1;
   }
 
  /**
    *
    *  This driver does not require special handling. Check that the queue exists.
    */
  @Override
  public DestData registerDestination(DestParams dest)
    throws GatewayException
  {
    m_apiTracer.methodEntry("MQJmsLink." + "registerDestination");
    checkValidLink(); // throws exception if this is not a valid link
    MQJmsDestData data = new MQJmsDestData(dest, isTopic(dest), this, 
        COMPONENT, FACILITY);  
    JmsSession session = null;
    // m_adminLock serializes use of the admin pool across registerDestination, subscribe and
    // unsubscribe.
    synchronized (m_adminLock)
    {
      // Get a new JMS Session from Admin pool
      resetHandles();
      try 
      {
        // Resolving the JMS destination in an admin session is the existence check. A missing
        // destination throws here, and the session is still checked back in by the finally block.
        session = (JmsSession)m_adminOphPool.getHandle();     
        // Get the destination
        data.getJmsDestination(session.getJmsSession(), session.getSessionType());
      }
      finally
      {
        if (session != null)
        {
          session.checkin(true);
        }
      }
    }
    m_apiTracer.methodExit("MQJmsLink." + "registerDestination");
    return data;
  }
    
  private boolean isTopic(DestParams params) throws GatewayException
  {
    //Compare the dest_type with link parameters mq_driver_type
    MQLinkParamsNFactory linkParams =
      (MQLinkParamsNFactory)getLinkParamsNFactory();
  
    String name = params.getNativeName();
    if (linkParams.getInterfaceType() == MQLinkParamsNFactory.MQ_JMS_TOPIC_INTERFACE)
    {
      // Topic interface: an unset or true isTopic means topic. An explicit false is rejected with
      // error 1009.
      if (params.isTopic() == null || params.isTopic())
        return true;
      else
        throw MgwUtil.GatewayException(null, 
          1009, "queue", name, "topic");
    }
    else if (linkParams.getInterfaceType() == MQLinkParamsNFactory.MQ_JMS_QUEUE_INTERFACE)
    { 
      // Queue interface: an unset or false isTopic means queue. An explicit true is rejected with
      // error 1009.
      if (params.isTopic() == null || !params.isTopic())
        return false;
      else
        throw MgwUtil.GatewayException(null, 
          1009, "topic", name, "queue");
    }
    else
    {
      // Any other interface type has no default, so the destination must state isTopic itself or
      // error 1010 is thrown.
      if (params.isTopic() == null)
        throw MgwUtil.GatewayException(null, 
            1010, name);
    }
    return params.isTopic();
  }
      
  /**
    *
    *  This driver does not require special handling.
    */
  @Override
  public void unregisterDestination(DestData dest) 
  {
    m_apiTracer.methodEntry("MQJmsLink." + "unregisterDestination");
    // The result is ignored, so unregistering never throws on an invalid link.
    isValidLink(); // don't throw exception
    m_apiTracer.methodExit("MQJmsLink." + "unregisterDestination");
  }

  /**
   * start an operation
   * 
   * This operation handle is for message operations only.
   * @see Link#startOperation()
   */
  @Override
  public OPHandle startOperation() throws GatewayException
  {
    m_apiTracer.methodEntry("MQJmsLink." + "startOperation");
    checkValidLink();
    OPHandle handle = null;
    // Returns null when resetHandles reports that the handles could not be reset.
    if (resetHandles())
    {
      handle = m_msgOphPool.getHandle();
    }

    m_apiTracer.methodExit("MQJmsLink." + "startOperation");
    return handle;
  }

  /** 
   * start a logging operation
   * 
   * This operation handle is for logging operations only.
   * @see Link#startLogOperation()
   */ 
   @Override
   public OPHandle startLogOperation() throws GatewayException
   {
     m_apiTracer.methodEntry("MQJmsLink." + "startLogOperation");
     OPHandle handle = null;
     resetHandles();
     handle = m_logOphPool.getHandle();

     // A null handle means the single log session is already checked out. It is logged and null is
     // returned to the caller.
     if (null == handle)
     {
        m_logger.log(FACILITY, m_linkParams.getName() + "log session already in use");
     }

     m_apiTracer.methodExit("MQJmsLink." + "startLogOperation");
     return handle;
   }

  /**
   * commits the changes made by the specified operation
   * @see Link#commit(OPHandle)
   */
  @Override
  public void commit(OPHandle oph) throws GatewayException, FatalException
  {

    m_apiTracer.methodEntry("MQJmsLink." + "commit");
    if (oph == null)
    {
      // A null handle is rejected with error 203 before any session work.
      throw MgwUtil.GatewayException(null, 203,
        "OPHandle");
    }

    JmsSession session = JmsUtil.castJms(oph);
    // Temporary topic subscribers are closed before the commit. The handle is then returned to its
    // pool in commit mode.
    session.closeTopicSubscribers();
    session.commit();
    session.checkin(true);  // check-in forces commit mode
    m_apiTracer.methodExit("MQJmsLink." + "commit");
  }

  /**
   * rolls back the changes made by the specified operation
   * @see Link#rollback(OPHandle)
   */
  @Override
  public void rollback(OPHandle oph) throws GatewayException, FatalException
  {

    m_apiTracer.methodEntry("MQJmsLink." + "rollback");

    boolean closeSession = true;
    if (oph == null)
    {
      throw MgwUtil.GatewayException(null, 203,
        "OPHandle");
    }

    JmsSession session = JmsUtil.castJms(oph);

    // rollback the session; close and release it
    try
    {
      session.rollback();
      // The flag flips only after a successful rollback, so the finally block closes the session
      // when rollback threw, and also when closeTopicSubscribers reports false. Close errors are
      // only logged so they cannot hide the original rollback exception, and checkin always runs.
      closeSession = false;  // only close session if rollback fails
    }
    finally
    {
      // close any asynch temp subscribers
      if (!session.closeTopicSubscribers() || closeSession)
      {
        try 
        {
          session.close();
        }
        catch (GatewayException ge)
        {
          m_logger.exception(FACILITY, ge);
        }
      }
      session.checkin(true); // check-in forces commit mode
    }

    m_apiTracer.methodExit("MQJmsLink." + "rollback");
  }

  /**
    * Register a consumer for receive
    *
    * @see Link#registerConsumer
    */
  @Override
  public void registerConsumer ( String consId, DestData dest,
    String subname, String filter, String transformation,
    boolean isBrowser, Hashtable options)
  {
    String method = "MQJmsLink.registerConsumer";
    m_apiTracer.methodEntry("MQJmsLink." + "registerConsumer");

    if (isValidLink())
    {
      ConsumerParams consP =
        new JmsConsumerParams(consId, dest, "MGW_" + subname,
          filter, transformation, isBrowser, false, options);

      if (m_tracer.isLevel(3))
      {
        m_tracer.trace("Register Consumer:\n" + consP.toTraceString(), 
          3);
      }
      // A duplicate consumer ID is only logged; the caller gets no exception.
      if (!registerConsumerP(consP, false)) 
      {
        m_tracer.log("MQJmsLink.registerConsumer: Error: consumer ID already registered: "+ consId);
      }
      
    }
    m_apiTracer.methodExit("MQJmsLink." + "registerConsumer");
  }

  /**
   * Alter the consumer, either invalidate the cache or change cache all 
   * directly
   */
  @Override
  public void alterConsumer ( String consId, String filter, 
    String transformation,  Hashtable options)
  {
    m_apiTracer.methodEntry("MQJmsLink." + "alterConsumer");
    if (isValidLink())
    {
      try
      {
        JmsConsumerParams params = (JmsConsumerParams)getConsumerP(consId);
        int cacheAction = params.alterParamsCheck(filter, transformation, options);
        if (cacheAction != JmsConsumerParams.NO_CHANGE)
        {
          // The registered params are replaced first, so consumers created later use the new
          // values. Cached consumers are then either closed, to be rebuilt by getConsumer, or
          // altered in place.
          JmsConsumerParams newParams = new JmsConsumerParams(params, filter, transformation, options);
          // change registered params to new values
          putConsumerP (newParams, true);
          if (cacheAction == JmsConsumerParams.CACHE_INVALIDATE)
            closeAllConsumers(consId);
          
          if (cacheAction == JmsConsumerParams.CACHE_CHANGE)
            alterAllConsumers(consId, newParams);
      
        }
      }
      catch (GatewayException e)
      {
        m_tracer.exception(e);
      }
    }
    m_apiTracer.methodExit("MQJmsLink." + "alterConsumer");
  }
    

  /**
    * Unregister a consumer for receive
    *
    * @see Link#unregisterConsumer
    */
  @Override
  public void unregisterConsumer ( String consId )
  {
    m_apiTracer.methodEntry("MQJmsLink." + "unregisterConsumer");
    unregisterConsumerP(consId, false);
    m_apiTracer.methodExit("MQJmsLink." + "unregisterConsumer");
  }

  /**
   * Alter the consumer, either invalidate the cache or change cache all
   * directly
   */
  @Override
  protected void alterCachedConsumer (MsgConsumer cons, ConsumerParams newParams) throws GatewayException
  {
    if (null != cons)
    {
      ((JmsConsumer)cons).alter((JmsConsumerParams)newParams);
    }
  }

  /**
    * Register a producer
    * @see Link#registerProducer
    */
  @Override
  public void registerProducer (
    String prodId, DestData dest, String transformation, Hashtable options)
  {
    String method = "MQJmsLink.registerProducer"; 
     m_apiTracer.methodEntry("MQJmsLink." + "registerProducer");
    if (isValidLink())
    {
      ProducerParams prodP =
        new JmsProducerParams(prodId, dest, transformation, false, options);
      if (m_tracer.isLevel(3))
      {
        m_tracer.trace("Register Producer:\n" + prodP.toTraceString(),
          3);
      }
      
      // A duplicate producer ID is only logged; the caller gets no exception.
      if (!registerProducerP(prodP, false))
      {
        m_tracer.log("MQJmsLink.registerProducer: Error: producer ID already registered: "+prodId);
      }
    }
    m_apiTracer.methodExit("MQJmsLink." + "registerProducer");
  }

  /**
   * Alter the producer, either invalidate the cache or change cache all 
   * directly
   */
  @Override
  protected void alterCachedProducer (MsgProducer prod, ProducerParams newParams) throws GatewayException
  {
    if (null != prod)
    {
      ((JmsProducer)prod).alter((JmsProducerParams)newParams);
    }
  }

  @Override
  public void alterProducer(String prodId, String transformation, Hashtable options)
  {
    m_apiTracer.methodEntry("MQJmsLink." + "alterProducer");
    try
    {
      JmsProducerParams params = (JmsProducerParams)getProducerP(prodId);
      int cacheAction = params.alterParamsCheck(transformation, options);
      if (cacheAction != ProducerParams.NO_CHANGE)
      {
        JmsProducerParams newParams = new JmsProducerParams(params, transformation, options);
        // change registered params to new values
        putProducerP (newParams, true);
        if (cacheAction == JmsProducerParams.CACHE_INVALIDATE)
          closeAllProducers(prodId);
      
        if (cacheAction == JmsProducerParams.CACHE_CHANGE)
          alterAllProducers(prodId, newParams);
      }
    }
    catch (GatewayException e)
    {
      m_tracer.exception(e);
    }
    m_apiTracer.methodExit("MQJmsLink." + "alterProducer");
  }


  /**
    * Unregister a producer
    *
    * @see Link#unregisterProducer
    */
  @Override
  public void unregisterProducer ( String prodId )
  {
    m_apiTracer.methodEntry("MQJmsLink." + "unregisterProducer");
    unregisterProducerP(prodId, false);
    m_apiTracer.methodExit("MQJmsLink." + "unregisterProducer");
  }

  /**
   * Get a consumer
   * @see Link#getConsumer(String, OPHandle)
   */
  @Override
  public MsgConsumer getConsumer(String consId, OPHandle oph) throws GatewayException
  {
    m_apiTracer.methodEntry("MQJmsLink." + "getConsumer");

    checkValidLink();
    if (oph == null)
    {
      throw MgwUtil.GatewayException(null, 203,
        "OPHandle");
    }

    JmsSession session = JmsUtil.castJms(oph);
    JmsConsumer consumer = (JmsConsumer) session.getConsumer(consId);

    // Each session caches one consumer per consId. The first call builds it from the registered
    // params, and an unregistered id fails with error 201.
    if (null == consumer)
    {
      JmsConsumerParams params = (JmsConsumerParams) getConsumerP(consId);
      
      if (null == params)
      {
        throw MgwUtil.GatewayException(null, 
           201, "consumer ID not registered: " + consId);
      }
      
      consumer = session.createConsumer(params);
      session.addConsumer(consId, consumer);
    }
    else
    {
      // browser position needs to be reset for newly enqueued messages
      consumer.resetBrowser();
    }

    m_apiTracer.methodExit("MQJmsLink." + "getConsumer");
    return consumer;
  }

 /**
   * Get a producer
   * @see Link#getProducer(String, OPHandle)
   */
  @Override
  public MsgProducer getProducer ( String prodId, OPHandle oph ) throws GatewayException
  {
    m_apiTracer.methodEntry("MQJmsLink." + "getProducer");
    checkValidLink();
    if (oph == null)
    {
      throw MgwUtil.GatewayException(null, 203,
        "OPHandle");
    }

    JmsSession session = JmsUtil.castJms(oph);
    JmsProducer producer = (JmsProducer) session.getProducer(prodId);

    if (producer == null)
    {
      JmsProducerParams params = (JmsProducerParams) getProducerP(prodId);
      producer = session.createProducer(params);
      session.addProducer(prodId, producer);
    }
    m_apiTracer.methodExit("MQJmsLink." + "getProducer");
    return producer;
  }
  


  /** 
    * Method send to send a msg to a destination
    * 
    * @param msg
    *
    * @return messageId Id of enqueued message 
    *
    */
  @Override
  public MessageID send(Message msg, MsgProducer pr)
    throws MessageException, GatewayException
  {
    m_apiTracer.methodEntry("MQJmsLink." + "send");
    JmsProducer jmsProd = JmsUtil.castJms(pr);
    MessageID msgId = jmsProd.produce(msg);
    m_apiTracer.methodExit("MQJmsLink." + "send");
    return msgId;
  }


  /**
   *  remove a message by msgid
   */
  @Override
  public boolean removeMsg(OPHandle oph, String consId, MessageID mid)
    throws GatewayException, FatalException
  {
    m_apiTracer.methodEntry("MQJmsLink." + "removeMsg");
    
    JmsSession session = JmsUtil.castJms(oph);

    JmsConsumerParams oldParams = (JmsConsumerParams) getConsumerP(consId);
    // A one-off consumer keeps the registered params, but its filter is replaced by a selector on
    // this message ID, and its transformation and options are cleared. Receiving the message is
    // the removal; that work is done in the session behind oph and is finished by commit or
    // rollback on that handle.
    String selector = JmsUtil.buildSelector_MessageID(mid);

    JmsConsumerParams params = new JmsConsumerParams(oldParams, selector, null, null);
    JmsConsumer consumer = session.createConsumer(params);

    javax.jms.Message jmsMsg;
    try
    {
      jmsMsg = consumer.jmsReceive(JmsConsumer.NO_BLOCK);
    }
    finally
    {
      consumer.close();
    }

    m_apiTracer.methodExit("MQJmsLink." + "removeMsg");
    // Returns false when no message matched the selector at the moment of the call.
    return (null == jmsMsg) ? false : true;
  }

  /**
   *  remove a message by msgid
   */
  public boolean removeMsg(MsgConsumer cons, MessageID mid)
    throws GatewayException, FatalException
  {
    // Removal through a consumer is not supported by this driver; use the OPHandle overload.
    throw MgwUtil.GatewayException(null, 201,
      "Method removeMsg not supported by JMS drivers");
  }

  /** 
    * receive next available message from destination (blocking)
    *
    *
    *  @return Message the message received
   */
  @Override
  public Message receive(MsgConsumer cons) throws MessageException,
    GatewayException, FatalException
  {
    m_apiTracer.methodEntry("MQJmsLink." + "receive");
    JmsConsumer jmsCons = JmsUtil.castJms(cons);
    // Polls with NO_BLOCK and does not wait for a message to arrive.
    Message msg = jmsCons.receive(JmsConsumer.NO_BLOCK);
    m_apiTracer.methodExit("MQJmsLink." + "receive");
    return msg;
  }

  /** 
    * receive specified message from destination (not supported)
    */
  @Override
  public Message receive(MsgConsumer cons, MessageID mid)
      throws MessageException, GatewayException, FatalException
  {
    // Receiving by message ID always fails with error 201.
    throw MgwUtil.GatewayException(null, 201,
        "Method receive by message ID not supported by JMS drivers");
  }

  /**
    *  moves a message to exception queue
    *  @param oph the operation handle
    *  @param consId id of consumer
    *  @param exq the exception queue
    *  @param mid id of message to be moved
    */
  @Override
  public MessageID moveToExceptionQueue(OPHandle oph, String consId, DestData exq,
    MessageID mid) throws GatewayException, FatalException
  {
    m_apiTracer.methodEntry("MQJmsLink." + "moveToExceptionQueue");

    JmsMessageID newMid = null;
    JmsSession session = JmsUtil.castJms(oph);
    JmsConsumerParams oldParams = (JmsConsumerParams) getConsumerP(consId);
    DestData srcq = oldParams.getDestination();

    // Only queue sources are allowed: a topic message cannot be picked out and moved by message ID
    // through this path.
    if (srcq.isTopic())
    {
      throw MgwUtil.GatewayException(null, 201,
          "moveToExceptionQueue should not be called for a JMS Topic: " + 
          srcq.getDestParams().getNativeName());
    }

    String selector = JmsUtil.buildSelector_MessageID(mid);
    JmsConsumerParams consParams = new JmsConsumerParams(oldParams, selector, null, null);
    // The fixed id "temp" is fine here because this producer is created, used and closed within
    // this call.
    JmsProducerParams prodParams = new JmsProducerParams("temp", exq, null, false, null); 

    prodParams.setExceptionMsgHandler(true);
    JmsConsumer consumer = null;
    JmsProducer producer = null;
    try
    {
      consumer = session.createConsumer(consParams);
      producer = session.createProducer(prodParams);
 
      // get the message
      javax.jms.Message jmsMsg = consumer.jmsReceive(JmsConsumer.NO_BLOCK);

      // put it
      if (jmsMsg != null)
      {
        newMid = producer.produce(jmsMsg);
      }
    }
    catch (MessageException me)
    {
      // MessageException is rethrown as GatewayException 1000, so callers see a single exception
      // type for exception-queue failures.
      throw MgwUtil.GatewayException(me, 
        1000, me.getReason());
    }
    finally
    {
      if (consumer != null)
        consumer.close();
      if (producer != null)
        producer.close();
    }

    m_apiTracer.methodExit("MQJmsLink." + "moveToExceptionQueue");

    return newMid;
  }

  /** 
    * sends message to the exception queue
    * <p>
    * This method is used when the error queue is different from the error 
    * queue defined on link.
    * 
    * @param dest 
    *           the exception queue where the message should be placed.
    * @param msg
    *           the message that should be placed into the exception queue.
    *
    * @return the message id of the sent message
    *
    * @exception FatalException if an error occurs during JMS API interactions
    */
  @Override
  public MessageID sendToExceptionQueue(OPHandle oph, DestData dest, Message msg) 
    throws GatewayException, FatalException
  {        
    m_apiTracer.methodEntry("MQJmsLink." + "sendToExceptionQueue");

    MessageID smid = null;                                                   
    JmsSession session = JmsUtil.castJms(oph);

    // send message to exception queue  
    if (msg != null)                                                                
    {         
      JmsProducerParams params = new JmsProducerParams("temp", dest, null, false, null);
      // Marks the temporary producer as an exception-message handler. It is closed in finally, so
      // it is never cached in the session.
      params.setExceptionMsgHandler(true);
      JmsProducer prod = session.createProducer(params);                                

      try                                                                       
      {                                                                         
        smid = prod.produce(msg);                                          
      }                                                                         
      catch (MessageException me)                                                    
      {                                                                         
        throw MgwUtil.GatewayException(me, 
          1000, me.getReason());
      }                                                                         
      finally                                                                   
      {                                                                         
        prod.close();                                                                   
      }                                                                         
    }                                                                               

    m_apiTracer.methodExit("MQJmsLink." + "sendToExceptionQueue");

    return smid;   
  }
    
  /**
   * subscribe a durable subscriber
   *
   * @param consId          Consumer ID to subscribe for
   * @exception GatewayException
   */
  @Override
  public void subscribe(String consId) throws GatewayException
  {    
    m_apiTracer.methodEntry("MQJmsLink." + "subscribe");
    JmsConsumerParams params = (JmsConsumerParams)getConsumerP(consId);
    // Durable subscriptions exist only for topics; queue consumers are rejected with error 201.
    if (!params.getDestination().isTopic())
    {
      throw MgwUtil.GatewayException(null, 201,
        params.getDestination().getDestParams().getNativeName() + " is not a topic.");
    }

    // Get session from admin pool
    resetHandles();
    synchronized (m_adminLock)
    {
      // The admin handle is checked in in the finally block, whether or not the subscription was
      // created and committed.
      JmsSession session = (JmsSession)m_adminOphPool.getHandle();
      JmsConsumer subscriber = null;
      try
      {
        // create durable subscriber
        subscriber = session.createConsumer(params);

        // commit subscription
        commitOph(session);
      }
      finally
      { 
        // close consumer and checkin session
        session.checkin(true);
        try
        {
          if (subscriber != null)
            subscriber.close();
        }
        catch (GatewayException e)
        {
          m_logger.exception(FACILITY, e);
        }
      }
    }
    if (m_logger.isTRACE_LITE(COMPONENT))
      m_logger.trace(FACILITY, "created durable subscriber: " + params.getSubName(), 1,
         COMPONENT);
    m_apiTracer.methodExit("MQJmsLink." + "subscribe");
  }

  /** 
    * un-subscribe a durable subscriber
    */ 
  @Override
  public void unsubscribe(String consId)
  throws GatewayException
  {
    m_apiTracer.methodEntry("MQJmsLink." + "unsubscribe");

    // Params are read before the admin lock is taken.
    JmsConsumerParams params = (JmsConsumerParams)getConsumerP(consId);
                                                                                             
    // Get session from admin pool                                                           
    resetHandles();
    synchronized (m_adminLock)                                                                    
    {                                                                                        
      JmsSession session = (JmsSession)m_adminOphPool.getHandle();

      try
      {
        // The subscription is removed by the subscriber name stored in the registered consumer
        // params.
        session.unsubscribe(params.getSubName());
                                  
        // commit subscription                                                               
        commitOph(session);                                                               
      }                                                                                   
      finally                                                                             
      {
        // checkin session                                                                   
        session.checkin(true);                                                                 

      }
    }
    if (m_logger.isTRACE_LITE(COMPONENT))
      m_logger.trace(FACILITY, "removed durable subscriber: " + params.getSubName(), 1,
         COMPONENT);
    m_apiTracer.methodExit("MQJmsLink." + "unsubscribe");
  }

  /**
   * updates the durable subscriber using the specified parameters
   * <p>
   * Nothing to do for this driver.
   */
  @Override
  public void updateSub(String consId) throws GatewayException
  {
    // Nothing to update, so this only traces entry and exit.
    m_apiTracer.methodEntry("MQJmsLink." + "updateSub");
    m_apiTracer.methodExit("MQJmsLink." + "updateSub");
  }

  @Override
  public void handleEvent(Event event)
  {
    m_apiTracer.methodEntry("MQJmsLink." + "handleEvent");
    super.handleEvent(event);
    m_apiTracer.methodExit("MQJmsLink." + "handleEvent");
  }

  /**
   * Cache JMS-specific OPHandles factories
   */
  @Override
  protected void initHandlesFactories()
          throws GatewayException
  {
    String method = "MQJmsLink.initHandlesFactories";
    int event = this.m_apiTracer.getEntryEvent();
    this.m_apiTracer.methodEntry("MQJmsLink." + "initHandlesFactories", null, 3);
    // initialize OPHandle factories and assign them to the depending pools
    this.m_apiTracer.trace("MQJmsLink." + "initHandlesFactories", "initialize OPHandle factories", 3, event);
   
    // Link parameters are pushed into the factory before the connection is created, so a
    // connection rebuilt after alterLinkParams uses the current values.
    this.m_connFactory.changeParams((MQLinkParamsNFactory)this.m_linkParams);

    // Create the JMS connection
    this.m_conn = this.m_connFactory.createConnection();

    this.m_apiTracer.trace("MQJmsLink." + "initHandlesFactories", "assign OPHandle factories to pools", 3, event);
    // All three pools draw their handles from the single connection m_conn.
    this.m_msgOphPool.setOPHandleFactory(this.m_conn, true);
    this.m_logOphPool.setOPHandleFactory(this.m_conn, true);
    this.m_adminOphPool.setOPHandleFactory(this.m_conn, true);
    this.m_apiTracer.methodExit("MQJmsLink." + "initHandlesFactories", null, 3);
  }

  /**
   * Resets the utilized OPHandle factories
   */
  @Override
  protected void closeResetHandlesFactories()
  {
    String method = "MQJmsLink.closeResetHandlesFactories";
    int event = this.m_apiTracer.getEntryEvent();
    this.m_apiTracer.methodEntry("MQJmsLink." + "closeResetHandlesFactories", null, 3);
    this.m_apiTracer.trace("MQJmsLink." + "closeResetHandlesFactories", "close pooled OPHandles", 1, event);
    // Pools are destroyed before m_conn is closed, because their handles were made from it. The
    // factory is cleared so no pool can create handles until initHandlesFactories runs again.
    if (null != this.m_msgOphPool) {
      this.m_msgOphPool.destroyHandles();
      this.m_msgOphPool.setOPHandleFactory(null, false);
    }
    this.m_apiTracer.trace("MQJmsLink." + "closeResetHandlesFactories", "closed messaging connections", 3, event);
    if (null != this.m_logOphPool) {
      this.m_logOphPool.destroyHandles();
      this.m_logOphPool.setOPHandleFactory(null, false);
    }
    this.m_apiTracer.trace("MQJmsLink." + "closeResetHandlesFactories", "closed logging connection", 3, event);
    if (null != this.m_adminOphPool) {
      this.m_adminOphPool.destroyHandles();
      this.m_adminOphPool.setOPHandleFactory(null, false);
    }
    this.m_apiTracer.trace("MQJmsLink." + "closeResetHandlesFactories", "admin connection closed", 3, event);
    if (this.m_conn != null)
      try {
        this.m_conn.close();
        this.m_apiTracer.trace("MQJmsLink." + "closeResetHandlesFactories", "JMS connection closed", 3, event);
      }
      catch (Exception e) {
        this.m_logger.exception("MQJMS", e);
      }
     // This runs even when close failed, so the next initHandlesFactories always creates a fresh
     // connection.
     this.m_conn = null;
    this.m_apiTracer.methodExit("MQJmsLink." + "closeResetHandlesFactories", null, 3);
  }

  
}

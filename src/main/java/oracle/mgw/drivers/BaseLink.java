package oracle.mgw.drivers;

import java.util.HashMap;

import oracle.mgw.common.ApiTrace;
import oracle.mgw.common.DestData;
import oracle.mgw.common.Event;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.LogIdSet;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgLink;
import oracle.mgw.common.MsgLinkParamsNFactory;
import oracle.mgw.common.MsgProducer;
import oracle.mgw.common.Trace;

/**
 * BaseLink provides functionality common to all messaging systems. Messaging system
 * link classes contain methods relative to messaging systems, implementing MsgLink.  
 */
public abstract class BaseLink implements MsgLink 
{
  public static final String CLASS_PREFIX = "BaseLink.";

  /**
   * Distinct powers of two, so several alterations can be combined with | into one int and tested
   * separately.
   */
  public static final int ALTER_USERNAME         = 1;
  public static final int ALTER_PASSWORD         = 2;
  public static final int ALTER_INBOUND_LOGQ     = 4;
  public static final int ALTER_OUTBOUND_LOGQ    = 8;
  public static final int ALTER_MAX_CONNS        = 16;

  protected MgwLog                m_logger;
  protected Trace                 m_tracer;
  protected ApiTrace              m_apiTracer;

  protected MsgLinkParamsNFactory m_linkParams;  
  protected String                m_linkName;
  protected int                   m_maxThreads;
  protected boolean               m_resetHandles;

  protected OPHandlePool          m_msgOphPool;       
  protected OPHandlePool          m_logOphPool;
  protected OPHandlePool          m_adminOphPool;
  protected byte[]                m_adminLock;

  private boolean                 m_valid = false;

  private boolean                 m_foreignLink;      // true for a foreign link

  protected Object                m_syncLogQ;         // when synchronizing on the inbound and outbound 
                                                      // log destinations
  private HashMap                 m_logDests;         // map Strings (queue name) to DestData 

  private HashMap                 m_logSetCache;      // maps String (ID) to LogIdSet

                        // Sequence used to identify log sets that become stale, due to alteration
                        // of the inbound or outbound log queue. When the log queue is altered,
                        // the sequence is incremented.
                        // 
  private int                     m_inboundLogQSeq; 
  private int                     m_outboundLogQSeq;                       

  // The below members cache parameters related to inbound (ConsumerParams) or 
  // outbound (ProducerParams) activity, keyed by consumer or producer ID.
  //

  private HashMap                 m_consumerInfoCache;
  private HashMap                 m_producerInfoCache;


  /**
   * Constructor.
   *
   * @param params    MsgLinkParamsNFactory object
   * @param maxThreads  max number of constraint threads
   * @param foreignLink true if a foreign link
   * @param component   tracing component
   * @param facility    tracing facility
   */
  protected BaseLink(MsgLinkParamsNFactory params
                   , int                   maxThreads
                   , boolean               foreignLink
                   , int                   component
                   , String                facility)
  {
    m_linkParams  = params;
    m_maxThreads  = maxThreads;
    m_foreignLink = foreignLink;
    m_linkName    = params.getName();

    m_logger      = MgwLog.getMgwLogger();
    m_tracer      = new Trace(m_logger,component,facility,m_linkName);

    m_apiTracer  = new ApiTrace(m_tracer,0
                                        ,Trace.L3
                                        ,1
                                        ,Trace.L3);

    m_logSetCache        = new HashMap();
    m_inboundLogQSeq     = 0;
    m_outboundLogQSeq    = 0;
    m_consumerInfoCache  = new HashMap();
    m_producerInfoCache  = new HashMap();
    m_logDests           = new HashMap();
    // Zero-length arrays used only as monitors for log-queue state and admin work.
    m_syncLogQ           = new byte[0];
    m_adminLock          = new byte[0];

    // Starts true even though the constructor never initializes the handle factories. The first
    // resetHandles() call, once all pools are checked in, therefore performs the initial
    // initHandlesFactories().
    m_resetHandles  = true;
  
    // The pool must exist, and m_maxThreads and m_linkParams must be set, before setMsgPoolSize()
    // runs, because that method reads all three. The initial size passed here is the configured
    // connection count.
    m_msgOphPool = new OPHandlePool(m_linkName + ".MsgOphPool", params.getConns(), m_tracer);
    setMsgPoolSize();                                // set the max pool size for the message OPHandlePool

    m_logOphPool   = new OPHandlePool(m_linkName + ".LogOphPool", 1, m_tracer);
    m_adminOphPool = new OPHandlePool(m_linkName + ".AdmOphPool", 1, m_tracer);

    m_valid = true;                              // mark the link as valid

    isValidLink();
  }


  /**
   *  Returns MsgLinkParamsNFactory object.
   *
   *  @return MsgLinkParamsNFactory object
   */
  public MsgLinkParamsNFactory getLinkParamsNFactory()
  {
    return m_linkParams;
  }


  /**
   *  Determines if a link is foreign.
   *
   *  @return true if foreign, false if not
   */
  public boolean isForeignLink()
  {
    return m_foreignLink;
  }


  /**
   * Get the tracer.
   * @return the tracer.
   */
  public Trace getTracer()
  {
    return m_tracer;
  }


  /**
   *  Mark this link invalid.
   *  Discarded links will return false if queried.
   */
  protected void markLinkInvalid()
  {
    m_valid = false;
  }


  /**
   *  Checks if the link is valid. 
   *
   *  @throws GatewayException if the link is not valid
   */
  public void checkValidLink()
  throws GatewayException
  {
    if (!m_valid)
      throw MgwUtil.GatewayException(null,218,m_linkName);
  }


  /**
   *  Determines if the link is valid.
   *
   *  If not valid, the invalid-link error is traced.
   *
   *  @return true if valid, false if not
   */
  public boolean isValidLink()
  {
    // When the link is invalid, the same error that checkValidLink() throws is built and traced,
    // but false is returned instead of throwing.
    if (m_valid)  return true;

    try {
      throw MgwUtil.GatewayException(null,218,m_linkName);
    }
    catch (GatewayException gwE) {
      m_tracer.exception(gwE);  
    }

    return false;
  }


  /**
   * Determines if this link is valid.
   * Does not throw an exception.
   * 
   * @return true if valid, false if not. 
   */
  public boolean isValid()
  {
    return m_valid;
  }


  /**
   *  Closes this link.
   *
   *  Marks the link invalid, closes the handle factories and clears the log destinations.
   */
  public void close()
  { 
    String method = CLASS_PREFIX + "close";
    m_apiTracer.methodEntry(method);

    m_tracer.trace("Link closing: " + m_linkName,Trace.L1);

    // Same monitor as handleEvent. Once close() holds it, no event is being processed, and every
    // later event fails checkValidLink() instead of reaching the pools that closeLink() sets to
    // null.
    synchronized(this)
    {
      markLinkInvalid();
    }

    closeLink();

    if (null != m_logDests)
    {
      m_logDests.clear();
      m_logDests = null;
    }

    m_tracer.log("Link closed: " + m_linkName);
    m_apiTracer.methodExit(method);
  }


  /** 
   *  Closes the link.
   */
  protected void closeLink()
  { 
    String method = CLASS_PREFIX + "closeLink";
    m_apiTracer.methodEntry(method);

    closeResetHandlesFactories();

    m_msgOphPool     = null;
    m_logOphPool     = null;
    m_adminOphPool   = null;

    m_apiTracer.methodExit(method);
  }


  /**
   *  Handle periodic events.
   *
   *  @param event  event to handle
   */ 
  public void handleEvent(Event event)
  {
    String method = CLASS_PREFIX + "handleEvent";
    if (m_apiTracer.isTraceEntry())
    {
      m_apiTracer.methodEntry(method,event.trcString());
    }

    synchronized(this)
    {
      try {
        // Pool fields are null after close(), so this validity check must come before
        // processEvent. Any exception from either step is traced and never reaches the caller.
        checkValidLink();        
        processEvent(event);
      }
      catch (Exception e)
      { 
        m_tracer.exception(e); 
      }
    }

    m_apiTracer.methodExit(method);
  }     


  /**
   *  Processes the event.
   *
   *  @param event  event to process
   *  @throws GatewayException
   */
  protected void processEvent(Event event)
  throws GatewayException
  {
    String method = CLASS_PREFIX + "processEvent";
    if (m_apiTracer.isTraceEntry())
    {
      m_apiTracer.methodEntry(method,event.trcString(),Trace.L3);
    }
    
    // Event names other than "periodic" and "idleCheck" are ignored.
    if (event.isEventName("periodic")) 
    {
      periodicEvent();
    }
    else if (event.isEventName("idleCheck"))
    {
      idleCheckEvent();
    }
    
    m_apiTracer.methodExit(method,null,Trace.L3);
  }


  /**
   *  Handles periodic events by performing an idle check.
   */
  protected void periodicEvent()
  throws GatewayException
  {
    String method = CLASS_PREFIX + "periodicEvent";
    m_apiTracer.methodEntry(method,null,Trace.L3);

    idleCheckEvent();   

    m_apiTracer.methodExit(method,null,Trace.L3);
  }


  /**
   *  Handles idleCheck events by checking the handles of all OPHandle pools.
   */
  protected void idleCheckEvent()
  throws GatewayException
  {
    String method = CLASS_PREFIX + "idleCheckEvent";
    m_apiTracer.methodEntry(method,null,Trace.L3);

    // A single timestamp is used for all three pools, so they judge idleness against the same
    // instant.
    long currentTime = System.currentTimeMillis(); 
    m_msgOphPool.checkHandles(currentTime);
    m_logOphPool.checkHandles(currentTime);
    m_adminOphPool.checkHandles(currentTime);

    m_apiTracer.methodExit(method,null,Trace.L3);
  }


  // ---------------------------------------------------------
  //                LogIdSet Data retention methods
  //             Operate in a synchronized manner
  // ---------------------------------------------------------
 

  /**
   *  Registers LogIdSet reference counter, for log id set
   *  associated with an inbound or outbound active record message. 
   *
   *  @param setId      unique key for log id set
   *  @param producerP  producer parameters
   *  @param consumerP  consumer parameters
   *  @param browserP   browser parameters
   *  @param regParams  true to register the parameters as well
   */
  protected LogIdSet logSetCache_register(String            setId
                                        , ProducerParams    producerP
                                        , ConsumerParams    consumerP
                                        , ConsumerParams    browserP
                                        , boolean           regParams)                                      
  {
    String   method = "BaseLink.logSetCache_register";
    boolean  removed = true;
    LogIdSet logSet = null;

    synchronized(m_syncLogQ)
    {
      logSet = new LogIdSet(setId,
               null == producerP ? null : producerP.getId(),
               null == consumerP ? null : consumerP.getId(),
               null == browserP  ? null : browserP.getId());
      // A new set starts at reference count 1. put() replaces any set already cached under the
      // same setId.
      logSet.incRefCount();

      m_logSetCache.put(setId,logSet);

      // Register producer and consumer params as well
      // The producer reference is counted

      if (regParams)
      {
        if (null != producerP)  registerProducerP(producerP,true);
        if (null != consumerP)  registerConsumerP(consumerP,false);
        if (null != browserP)   registerConsumerP(browserP,false);
      }
    }

    if (m_apiTracer.isTraceExit(Trace.L3))
      m_apiTracer.methodExit(method,logSet.toTraceString(),Trace.L3);
    
    return logSet;
  }


  /**
   *  Unregisters LogIdSet reference counter, for log id set
   *  associated with an inbound or outbound active record message. 
   *
   *  Once the count is zero, the log id set is removed. 
   *
   *  @param logSet       LogIdSet object
   *  @param unregParams  true if related consumer or producer parameters 
   *                      should be decremented as well.
   *  @return             true if entry removed, else false
   */
  protected boolean logSetCache_unregister(LogIdSet logSet, boolean unregParams)
  {
    boolean removed = false;

    synchronized(m_syncLogQ)
    {
      // Uses <= 0, so a count pushed below zero by an extra unregister still removes the entry.
      // Parameters are released only when the set itself is removed.
      if (0 >= logSet.decRefCount())
      {
        m_logSetCache.remove(logSet.getId());
        removed = true;

        if (unregParams)
        {
          unregisterProducerP(logSet.getProducerId(),true);
          unregisterConsumerP(logSet.getConsumerId(),false);
          unregisterConsumerP(logSet.getBrowserId(),false);
        }
      }
    }

    return removed;
  }


  /**
   *  Returns LogIdSet associated with a set ID.
   *
   *  @param setId      unique key for log id set
   *  @param incrRef    true to increment reference count, else false
   */
  protected LogIdSet logSetCache_get(String setId, boolean incrRef)
  {
    LogIdSet logSet = null;

    synchronized(m_syncLogQ)
    {
      logSet = (LogIdSet) m_logSetCache.get(setId);
      // With incrRef true, each successful get must be balanced by a logSetCache_unregister, or
      // the set stays cached.
      if (null != logSet && incrRef)
      {
        logSet.incRefCount();
      }
    }

    return logSet;
  }


  // ---------------------------------------------------------
  //     Base Link data retention methods for Inbound messaging
  //     
  //     Access to the consumer cache is synchronized on the cache.
  // ---------------------------------------------------------
  
  /**
   *  Retrieves the consumer object for a consumer ID.
   *
   *  @param consId consumer ID to be retrieved
   *  @return       Object, probably ConsumerParams
   *  @throws GatewayException
   */
  protected Object getConsumerP(String consId)
  throws GatewayException
  {
    Object params = null;

    synchronized(m_consumerInfoCache)
    {
      params = m_consumerInfoCache.get(consId);
      // An unregistered id is reported as error 201 rather than returned as null.
      if (null == params) 
      {
        throw MgwUtil.GatewayException(null
                 ,201
                 ,"consumer ID not registered: " + consId);
      }
    }

    return params;
  }


  /**
   *  Registers consumer parameters for use during inbound message.
   *
   *  @param params  consumer parameters
   *  @param incrRef increment reference count for consumer?
   *  @return false if an entry already exists and incrRef is false, else true
   */
  protected boolean registerConsumerP(ConsumerProducerParams params, boolean incrRef)
  {
    String method = "BaseLink.registerConsumerP";
    return registerCPCache(m_consumerInfoCache,params,incrRef,method);
  }


  /**
   *  Unregisters consumer parameters set by registerConsumerP.
   *
   *  @param consId     ID of the consumer to be unregistered
   *  @param decrRef    decrement reference count before unregistering? 
   *  @return           true if the entry was unregistered
   */
  protected boolean unregisterConsumerP(String consId, boolean decrRef) 
  {
    String method  = "BaseLink.unregisterConsumerP";
    boolean remove = unregisterCPCache(m_consumerInfoCache,consId,decrRef,method);

    // Consumers are closed only after the entry has left the cache. Any cached MsgConsumer built
    // from the old params on the message or log pool handles is then discarded.
    if (remove)
    {
      closeAllConsumers(consId);
    }

    return remove;
  }


  /**
   *  Adds or replaces ConsumerProducerParams for a particular consumer ID. 
   *  Returns the previous value associated with the key, or null if there 
   *  was no mapping for the key.
   *
   *  @param params     ConsumerProducerParams with params to replace
   *  @param preserveRef  true to preserve the reference count
   */
  protected Object putConsumerP(ConsumerProducerParams params, boolean preserveRef)
  {
    String method = "BaseLink.putConsumerP";
    return putCPCache(m_consumerInfoCache,params,preserveRef,method);
  }


  // ---------------------------------------------------------
  //     Base Link data retention methods for Outbound messaging
  //
  //     Access to the producer cache is synchronized on the cache.
  // ---------------------------------------------------------


  /**
   *  Retrieves the producer object for a producer ID.
   *
   *  @param prodId producer ID to be retrieved
   *  @return       Object, probably ProducerParams
   *  @throws GatewayException
   */
  protected Object getProducerP(String prodId)
  throws GatewayException
  {
    Object params = null;

    synchronized(m_producerInfoCache)
    {
      params = m_producerInfoCache.get(prodId);
      // An unregistered id is reported as error 201 rather than returned as null.
      if (null == params) 
      {
        throw MgwUtil.GatewayException(null
                  ,201
                  ,"producer ID not registered: " + prodId);
      }
    }

    return params;
  }


  /**
   * Registers producer parameters for use during outbound message.
   *
   * @param params  producer parameters
   * @param incrRef increment reference count for producer?
   * @return false if an entry already exists and incrRef is false, else true
   */
  protected boolean registerProducerP(ConsumerProducerParams params, boolean incrRef)
  {
    String method = "BaseLink.registerProducerP";
    return registerCPCache(m_producerInfoCache,params,incrRef,method);
  }


  /**
   *  Unregisters producer parameters set by registerProducerP.
   *
   *  @param prodId   ID of the producer to be unregistered
   *  @param decrRef  decrement reference count before unregistering?
   *  @return         true if the entry was unregistered
   */
  protected boolean unregisterProducerP(String prodId, boolean decrRef)
  {
    String method  = "BaseLink.unregisterProducerP";
    boolean remove = unregisterCPCache(m_producerInfoCache,prodId,decrRef,method);

    if (remove)
    {
      closeAllProducers(prodId);
    }

    return remove;
  }


  /**
   *  Adds or replaces ProducerParams for a particular producer ID. 
   *  Returns the previous value associated with the key, or null if there 
   *  was no mapping for the key.
   *
   *  @param params     ConsumerProducerParams with params to replace
   *  @param preserveRef  true to preserve the reference count
   */
  protected Object putProducerP(ConsumerProducerParams params, boolean preserveRef)
  {
    String method = "BaseLink.putProducerP";
    return putCPCache(m_producerInfoCache,params,preserveRef,method);
  }


  private boolean registerCPCache(HashMap                 cache
                                , ConsumerProducerParams  params
                                , boolean                 incrRef
                                , String                  method)
  {
    String id = params.getId();
    if(m_apiTracer.isTraceEntry(Trace.L3))
    {
      m_apiTracer.methodEntry(method,new StringBuffer(150)
                       .append("id=").append(id)
                       .append(", incrRef=").append(incrRef).toString(), Trace.L3);
    }

    boolean success = true;
    int     refCount = 0;

    synchronized(cache)
    {
      // There are three cases. A new id stores params and counts it only if incrRef. An existing
      // id with incrRef increments the cached object, and the passed params are not stored. An
      // existing id without incrRef changes nothing and returns false. Example: two registrations
      // with incrRef give a count of 2, and the entry survives the first decrementing unregister.
      ConsumerProducerParams oldP = (ConsumerProducerParams ) cache.get(id);
      if (null == oldP)
      {
        cache.put(id,params);
        if (incrRef)
        {
          refCount = params.incRefCount();
        }
      }
      else if (incrRef)
      {
        refCount = oldP.incRefCount();
      }
      else 
      {
        success = false;
        refCount = oldP.getRefCount();
        m_apiTracer.trace(method,"Entry already exists in cache for " + id,Trace.L2);
      }
    }

    if (m_apiTracer.isTraceExit(Trace.L3))
    {
      m_apiTracer.methodExit(method,new StringBuffer(150)
                       .append("id=").append(id)
                       .append(", success=").append(success)
                       .append(", refCount=").append(refCount)
                       .toString(), Trace.L3);
    }

    return success;
  }

  
  // Will not unregister if the reference count was decremented
  // and it results in a reference count > 0

  protected boolean unregisterCPCache(HashMap cache, String id, boolean decrRef, String method)
  {
    if(m_apiTracer.isTraceEntry(Trace.L3))
    {
      m_apiTracer.methodEntry(method,new StringBuffer(150)
                       .append("id=").append(id)
                       .append(", decrRef=").append(decrRef).toString(), Trace.L3);
    }

    boolean remove = true;
    Object  params = null;
    int     refCount = 0;

    synchronized(cache)
    {
      // Without decrRef, remove stays true whether or not an entry exists. Callers therefore see
      // true, and the close-all step of unregisterConsumerP/unregisterProducerP still runs for
      // that id.
      if (decrRef)
      {
        params = cache.get(id);
        if (null == params)
        {
          remove = false;
        }
        else
        {
          refCount = ((ConsumerProducerParams) params).decRefCount();
          // Removal only happens when the decremented count reaches 0 or below. Example: a count
          // of 2 decremented once leaves the entry cached and returns false.
          remove = (refCount <= 0);
        }
      }

      if (remove)
      {
        params = cache.remove(id);
      }
    }

    if (null == params)
    {
      m_apiTracer.trace(method,"No entry found in cache for " + id,Trace.L2);
    }

    if (m_apiTracer.isTraceExit(Trace.L3))
    {
      m_apiTracer.methodExit(method,new StringBuffer(100)
                       .append("id=").append(id)
                       .append(", removed=").append(remove)
                       .append(", refCount=").append(refCount)
                       .toString(), Trace.L3);
    }

    return remove;
  }


  // Will return previous entry or null

  private Object putCPCache(HashMap cache, ConsumerProducerParams params, boolean preserveRef, String method)
  {
    String id = params.getId();
    if(m_apiTracer.isTraceEntry(Trace.L3))
    {
      m_apiTracer.methodEntry(method,new StringBuffer(150)
                       .append("id=").append(id)
                       .append(", preserveRef=").append(preserveRef).toString(), Trace.L3);
    }

    Object oldP = null;
    synchronized(cache)
    {
      // Copies the cached reference count onto the replacement, so registrations made against the
      // old object still balance when they unregister. Without preserveRef, the new params keep
      // their own count.
      if (preserveRef)
      {
        oldP = cache.get(id);
        if (null != oldP)
        {
          params.setRefCount(((ConsumerProducerParams) oldP).getRefCount());
        }
      }

      oldP = cache.put(id,params);
    }

    if (m_apiTracer.isTraceExit(Trace.L3))
    {
      m_apiTracer.methodExit(method,"id=" + id, Trace.L3);
    }

    return oldP;
  }


  /**
   *  Returns the log destination for the inbound or outbound log,
   *  caching it by queue name.
   *
   *  @param whichLog      inbound or outbound log
   *  @return the log destination, or null if no log queue is set
   *  @throws GatewayException
   */  
  protected DestData getLogDest(int whichLog) 
  throws GatewayException
  {
    String method = "BaseLink.getLogDest";
    if (m_apiTracer.isTraceEntry(Trace.L3))
    {
      m_apiTracer.methodEntry(method,"whichLog=" + whichLog, Trace.L3);
    }

    DestData dest = null;

    // The lookup and the caching both happen under m_syncLogQ, the same monitor alterLinkParams
    // holds while it drops old names. This means a destination for a replaced queue is not put
    // back in the middle of an alter. getLogQDest() is called while this lock is held.
    synchronized(m_syncLogQ)
    {
      String qname = getLogQueue(whichLog);      // queue name
      // If no log queue is configured, the result is null and nothing is cached.
      if (null != qname)
      {
        dest = (DestData) m_logDests.get(qname);
        if (null == dest)
        {
          dest = getLogQDest(qname);
          m_logDests.put(qname,dest);
        }
      }
    }

    if (m_apiTracer.isTraceExit(Trace.L3))
    {
      String trcm = new StringBuffer(150)
        .append("whichLog=").append(whichLog)
        .append(", queue=").append(null == dest ? "" : dest.getDestParams().getNativeName())
        .toString();
      m_apiTracer.methodExit(method,trcm, Trace.L3);
    }

    return dest;
  }


  /**
   * Return the inbound or outbound log destination.
   *
   * @param qName  log destination name
   * @return logDest  Destination object
   * @throws GatewayException
   */
  protected abstract DestData getLogQDest(String qName)
  throws GatewayException;

  
  /**
   * Validates the log destination type.
   * <p>
   * Checks to see if the logging destination is valid for the logging support type.
   * Throws a GatewayException if the destination is not valid.
   *
   * @param logDest  logging dest.
   */
  protected void verifyLogDestType(DestData logDest)
  throws GatewayException
  {
    // logging destination may be 
    // a Queue or a Topic, depending on loggingSupport().
    int support = loggingSupport();
    // When loggingSupport() has the topics bit, the log destination must be a Topic; otherwise it
    // must be a Queue. A mismatch throws error 200.
    if (MgwUtil.isBitSet(support,MsgLink.LOGGING_USING_TOPICS))
    {
      if (!logDest.isTopic())
        throw MgwUtil.GatewayException(null,200, 
                   "log destination is a Queue but a Topic was expected");
    }
    else
    {
      if (logDest.isTopic())
        throw MgwUtil.GatewayException(null,200, 
                   "log destination is a Topic but a Queue was expected");
    }
  }


  // whichLog: 1 = inbound log, 2 = outbound log
  protected String getLogQueue(int whichLog)
  {
    String qname = null;
    // The mapping flips with m_foreignLink. For a foreign link, SOURCE_LOG is the inbound log
    // queue; for a non-foreign link, it is the outbound one. getLogSetSequence() must use the same
    // mapping so that each queue is paired with its own sequence.
    if (MsgLink.SOURCE_LOG == whichLog)
    {
      qname = m_foreignLink ? m_linkParams.getInboundLogQ()
                            : m_linkParams.getOutboundLogQ();
    }
    else if (MsgLink.DESTINATION_LOG == whichLog)
    {
      qname = m_foreignLink ? m_linkParams.getOutboundLogQ()
                            : m_linkParams.getInboundLogQ();
    }
    return qname;
  }


  /**
   * Returns the alter sequence of the queue that getLogQueue(whichLog) selects. An unknown
   * whichLog gives 0, matching the null queue name.
   */
  protected int getLogSetSequence(int whichLog)
  {
    int seq = 0;
    if (MsgLink.SOURCE_LOG == whichLog)
    {
      seq = m_foreignLink ? m_inboundLogQSeq : m_outboundLogQSeq;
    }
    else if (MsgLink.DESTINATION_LOG == whichLog)
    {
      seq = m_foreignLink ? m_outboundLogQSeq : m_inboundLogQSeq;
    }

    return seq;
  }


  // ---------------------------------------------------------
  //   MsgLink Alter Methods
  // ---------------------------------------------------------


  /**
   *  Alters the link parameters.
   *
   *  @param newParams MsgLinkParamsNFactory object
   */
  public void alterLinkParams(MsgLinkParamsNFactory newParams)
  { 
    String method = "BaseLink.alterLinkParams";
    m_apiTracer.methodEntry(method);

    try {
      checkValidLink();

      if (null == newParams)
        throw MgwUtil.GatewayException(null,203,"MsgLinkParamsNFactory");

      // Lock order is m_syncLogQ first, then m_msgOphPool. resetHandles() takes m_msgOphPool, then
      // m_logOphPool, then m_adminOphPool. Code that holds more than one of these monitors has to
      // follow the same order.
      synchronized(m_syncLogQ)                      // Synchronize on log queue activity
      {
        synchronized (m_msgOphPool)
        {
          MsgLinkParamsNFactory oldParams = this.m_linkParams;
          int alter = alterLinkCompare(newParams,oldParams);
          alterLink(newParams,oldParams,alter);
        }
      }
    }
    catch (GatewayException gwE)
    {
      // Failures, including an invalid link or null parameters, are only traced. The caller gets
      // no indication that the alter did not happen.
      m_tracer.exception(gwE);
    }

    m_apiTracer.methodExit(method);
  }


  protected int alterLinkCompare(MsgLinkParamsNFactory newParams
                               , MsgLinkParamsNFactory oldParams)
  {
    // Each differing field sets its own bit. Example: a changed user and a changed connection
    // count give 1 | 16 = 17.
    int alter = 0;

    if (!MgwUtil.isEqual(oldParams.getUser(),newParams.getUser(),true))
    {
      alter = alter | ALTER_USERNAME;
    }
    if (!MgwUtil.isEqual(oldParams.getPassword(),newParams.getPassword(),true))
    {
      alter = alter | ALTER_PASSWORD;
    }
    if (oldParams.getConns() != newParams.getConns())
    {
      alter = alter | ALTER_MAX_CONNS;
    }
    if (!MgwUtil.isEqual(oldParams.getInboundLogQ(),newParams.getInboundLogQ(),false))
    {
      alter = alter | ALTER_INBOUND_LOGQ;
    }
    if (!MgwUtil.isEqual(oldParams.getOutboundLogQ(),newParams.getOutboundLogQ(),false))
    {
      alter = alter | ALTER_OUTBOUND_LOGQ;
    }

    return alter;
  }


  /**
   *  Alters the link connection information.
   *
   *  @param newParams  new connection parameters
   *  @param oldParams  old connection parameters
   *  @param alter      parameter bits that altered
   * 
   *  Note: the caller computes alter with alterLinkCompare(newParams, oldParams)
   *  within a synchronized block.
   */
  protected void alterLink(MsgLinkParamsNFactory newParams
                         , MsgLinkParamsNFactory oldParams
                         , int alter)
  throws GatewayException
  { 
    String method = "BaseLink.alterLink";
    if (m_apiTracer.isTraceEntry())
    {
      m_apiTracer.methodEntry(method,"alter=0x" + Integer.toHexString(alter),Trace.L3);
    }

    // The new parameters are installed before the checks below. setMsgPoolSize() therefore reads
    // the new connection count, while oldParams still supplies the queue names to evict.
    m_linkParams = newParams;                            // Set the new connection parameters 
    m_tracer.log(newParams.msgLinkDescription(true));

    // Account for the alter
    if (isAlter_resetHandles(alter))
    {
      m_resetHandles = true;                             // executed when no ophandles are checked out
    }

    if (isAlter_msgPoolSize(alter))
    {
      setMsgPoolSize();                                  // alter the max pool size for the message OPHandlePool
    }
    if (isAlter_inboundLogQ(alter))
    {
      // Log sets tagged with the previous sequence number can be recognised as stale. The cached
      // DestData for the old queue name is also dropped, so the next getLogDest() resolves the new
      // queue.
      m_inboundLogQSeq++;                                // adjust the sequence so old log params are not used
      String oldName = oldParams.getInboundLogQ();
      if (null != oldName)  m_logDests.remove(oldName);  
    }
    if (isAlter_outboundLogQ(alter))
    {
      m_outboundLogQSeq++;                               // adjust the sequence so old log params are not used
      String oldName = oldParams.getOutboundLogQ();
      if (null != oldName)  m_logDests.remove(oldName);  
    }

    m_apiTracer.methodExit(method,null,Trace.L3);
  }


  protected boolean isAlter_resetHandles(int alter)
  {
    // ALTER_USERNAME + ALTER_PASSWORD is the combined mask 1 + 2 = 3. Credential changes are not
    // applied here; they only set m_resetHandles, and resetHandles() rebuilds the factories later.
    return MgwUtil.isBitSet(alter,ALTER_USERNAME + ALTER_PASSWORD);
  }


  protected boolean isAlter_msgPoolSize(int alter)
  {
    return MgwUtil.isBitSet(alter,ALTER_MAX_CONNS);
  }


  protected boolean isAlter_inboundLogQ(int alter)
  {
    return MgwUtil.isBitSet(alter,ALTER_INBOUND_LOGQ);
  }


  protected boolean isAlter_outboundLogQ(int alter)
  {
    return MgwUtil.isBitSet(alter,ALTER_OUTBOUND_LOGQ);
  }


  // Sets the size of the message OPHandlePool
  protected void setMsgPoolSize()
  {
    // The pool never exceeds either the thread limit or the configured connection count. Example:
    // maxThreads 4 and conns 10 give a maximum of 4 handles.
    int maxHandles = Math.min(m_maxThreads,m_linkParams.getConns());
    m_msgOphPool.setMaxPoolSize(maxHandles);         // set the max pool size
  }


  /**
   *  Resets OPHandle Factories with new user credentials.
   *
   *  The reset is only done when all handles of the link's
   *  OPHandlePools are checked in.
   *
   *  @return true if no reset was pending or handles were reset
   *  @throws GatewayException
   */
  protected boolean resetHandles()
  throws GatewayException
  { 
    String method  = "BaseLink.resetHandles";
    boolean resetDone = true;

    // m_resetHandles is cleared only after a successful reset. If any pool still has a handle
    // checked out, this returns false and leaves the flag set, so a later call tries again.
    if (m_resetHandles)
    {
      m_apiTracer.methodEntry(method);
      resetDone = false;

      try {  
        // Proceeding requires synchronized blocks on the handle pool objects

        synchronized(m_msgOphPool)
        { 
          synchronized(m_logOphPool)
          {
            synchronized(m_adminOphPool)
            {
              // Reset only when no handles are checked out

              if (m_msgOphPool.allCheckedIn() 
               && m_logOphPool.allCheckedIn() 
               && m_adminOphPool.allCheckedIn())
              { 
                m_tracer.trace("resetting OPHandles",Trace.L1);
                // Old factories are closed before new ones are created. Both steps run while all
                // three pool monitors are held, so no handle can be checked out in between.
                closeResetHandlesFactories();
                initHandlesFactories();

                m_resetHandles = false;
                resetDone = true;
              }
            }
          }
        }
      }
      catch (GatewayException ge)
      {
        if (m_tracer.isLevel(Trace.L3))  m_tracer.exception(ge);
        throw ge;
      }
      finally
      {
        m_apiTracer.methodExit(method,String.valueOf(resetDone));
      }
    }

    return resetDone;
  }


  /**
   *  Subclass Implementation.
   *  Initializes the connection handle factories.
   *
   *  @throws GatewayException
   */
  protected abstract void initHandlesFactories() 
  throws GatewayException;      

 
  /**
   *  Subclass Implementation.
   *  Closes and removes connection handle factories.
   */
  protected abstract void closeResetHandlesFactories();


  /**
   *  Closes all consumers for a consumer ID.
   *
   *  Closes and removes all consumers for all OPHandles
   *  cached by the link's message and log OPHandle pools.
   *
   *  @param consId   consumer ID
   */
   protected void closeAllConsumers(String consId)
   {
     // Only the message and log pools are scanned; the admin pool is not.
     closeAllConsumers(consId,m_msgOphPool);
     closeAllConsumers(consId,m_logOphPool);
   }  
     

  // Locks ophPool in order to closeAllConsumers
  
  protected void closeAllConsumers(String consId, OPHandlePool ophPool)
  { 
    if (null == ophPool)  return;

    // The pool is locked so the handle array cannot change while consumers are closed. A failure
    // on one handle is traced and the loop moves on to the next.
    synchronized (ophPool)
    { 
      PooledOPHandle ophs[] = ophPool.getAllHandles();
      for (int i = 0; i < ophs.length; i++)
      { 
        if (null == ophs[i]) continue;                      // test for null handle
        try {
          ((BaseOPHandle) ophs[i]).closeConsumer(consId);
        }
        catch (GatewayException gwE)
        {
          m_tracer.exception(gwE);
        }
      }
    }
  }


  /**
   *  Closes all producers for a producer ID.
   *
   *  Closes and removes all producers for all OPHandles
   *  cached by the link's message and log OPHandle pools.
   *
   *  @param prodId   producer ID
   */
   protected void closeAllProducers(String prodId)
   {
     closeAllProducers(prodId,m_msgOphPool);
     closeAllProducers(prodId,m_logOphPool);
   }  


  // Locks ophPool in order to closeAllProducers

  protected void closeAllProducers(String prodId, OPHandlePool ophPool)
  { 
    if (null == ophPool)  return;

    synchronized (ophPool)
    { 
      PooledOPHandle ophs[] = ophPool.getAllHandles();
      for (int i = 0; i < ophs.length; i++)
      { 
        if (null == ophs[i]) continue;                      // test for null handle
        try {
          ((BaseOPHandle) ophs[i]).closeProducer(prodId);
        }
        catch (GatewayException gwE)
        {
          m_tracer.exception(gwE);
        }
      }
    }
  }


  /**
   *  Alters all consumers that use a particular consumer ID.
   *
   *  This method is invoked when one or more fields within the ConsumerParams
   *  object have been altered. All consumers in use that use the specified
   *  consId will be updated in respect to the new ConsumerParams object, 
   *  unless an exception is thrown when updating the consumer. In this case
   *  the consumer is closed, thereby allowing a refresh to occur when the
   *  consumer is needed again to take on work.
   *
   *  Locks the message or log OPHandlePool in order to modify cached consumers
   *
   *  @param consId     registered consId
   *  @param newParams  the new Consumer-Producer params
   */
  protected void alterAllConsumers(String consId, ConsumerParams newParams)
  {
    alterAllConsumers(consId,newParams,m_msgOphPool);
    alterAllConsumers(consId,newParams,m_logOphPool);
  }


  // Locks ophPool in order to alter cached consumers 

  protected void alterAllConsumers(String consId, ConsumerParams newParams, OPHandlePool ophPool)
  { 
    if (null == ophPool) return;                       // No pool, then no consumers to alter

    synchronized (ophPool)
    { 
      PooledOPHandle ophs[] = ophPool.getAllHandles();
      for (int i = 0; i < ophs.length; i++)
      { 
        if (null == ophs[i]) continue;                 // Skip the current handle if null            

        MsgConsumer cons = ((BaseOPHandle) ophs[i]).getConsumer(consId);
        if (null == cons) continue;
               
        try {
          // If the update fails, the consumer is closed so it is rebuilt from the new params the
          // next time it is needed. An error from that close is ignored, and only the original
          // alter error is traced.
          alterCachedConsumer(cons,newParams);         // Invoke, but failure causes the consumer to be closed
        }
        catch (GatewayException ge)
        { 
          try {
            ((BaseOPHandle) ophs[i]).closeConsumer(consId); // Close the failed consumer
          }
          catch (GatewayException e) { }
          m_tracer.exception(ge); 
        }
      }
    }
  }


  /**
   *  Subclass Implementation.
   *  Alters the consumer in use based on new consumer params.
   *
   *  The caller closes the consumer if failure occurs during update.
   *
   *  @see MsgConsumer
   *  @param consumer   consumer to alter
   *  @param newParams  altered consumer params
   *
   *  @throws GatewayException on failure in a consumer alter.
   */
  protected abstract void alterCachedConsumer(MsgConsumer consumer, ConsumerParams newParams)
  throws GatewayException;


  /**
   *  Alters all producers that use a particular producer ID.
   *
   *  This method is invoked when one or more fields within the producerParams
   *  object have been altered. All producers in use that use the specified
   *  producerId will be updated in respect to the new producerParams object, 
   *  unless an exception is thrown when updating the producer. In this case
   *  the producer is closed, thereby allowing a refresh to occur when the
   *  producer is needed again to take on work.
   *
   *  Locks the message or log OPHandlePool in order to modify cached producers
   *
   *  @param prodId     registered producer
   *  @param newParams  the new Producer params
   */
  protected void alterAllProducers(String prodId, ProducerParams newParams)
  {
    alterAllProducers(prodId,newParams,m_msgOphPool);
    alterAllProducers(prodId,newParams,m_logOphPool);
  }


  // Locks ophPool in order to alter cached producer 

  protected void alterAllProducers(String prodId, ProducerParams newParams, OPHandlePool ophPool)
  { 
    if (null == ophPool) return;                       // No pool, then no producers to alter

    synchronized (ophPool)
    { 
      PooledOPHandle ophs[] = ophPool.getAllHandles();
      for (int i = 0; i < ophs.length; i++)
      { 
        if (null == ophs[i]) continue;                 // Skip the current handle if null            

        MsgProducer prod = ((BaseOPHandle) ophs[i]).getProducer(prodId);
        if (null == prod) continue;
               
        try {
          // If the update fails, the producer is closed so it is rebuilt from the new params the
          // next time it is needed. An error from that close is ignored, and only the original
          // alter error is traced.
          alterCachedProducer(prod,newParams);         // Invoke, but failure causes the producer to be closed
        }
        catch (GatewayException ge)
        { 
          try {
            ((BaseOPHandle) ophs[i]).closeProducer(prodId); // Close the failed producer
          }
          catch (GatewayException e) { }
          m_tracer.exception(ge); 
        }
      }
    }
  }


  /**
   *  Subclass Implementation.
   *  Alters the producer in use based on new producer params.
   *
   *  The caller closes the producer if failure occurs during update.
   *
   *  @see MsgProducer
   *  @param producer   producer to alter
   *  @param newParams  altered producer params
   *
   *  @throws GatewayException on failure in a producer alter.
   */
  protected abstract void alterCachedProducer(MsgProducer producer, ProducerParams newParams)
  throws GatewayException;


  /**
   *  Commit an operation handle in use for inbound or outbound message activity.
   *
   *  If problems occur in the commit operation, the operation handle
   *  rollback method is invoked. If problems continue to occur, the
   *  operation handle close method is invoked. The commit error is
   *  then rethrown.
   * 
   *  @param oph  connection handle
   *  @throws GatewayException
   */  
  protected void commitOph(BaseOPHandle oph)
  throws GatewayException
  {
    String method = "BaseLink.commitOph";
    if (m_apiTracer.isTraceEntry())
    {
      m_apiTracer.methodEntry(method
                    ,m_apiTracer.isTraceExit(Trace.L4) ? MgwUtil.nvl_null(oph) : null);
    }

    // If the commit fails, a rollback is tried, and if that fails too, the handle is closed. The
    // caller still receives the original commit exception, not the rollback or close error.
    try {       // Try the commit
      oph.commit();
    }
    catch (GatewayException gwE)
    {
      boolean rethrow = false;

      try {
        try {     // The commit failed, try the rollback
          oph.rollback();
          rethrow = true;
        }
        catch (GatewayException gwE2)
        {
          // rollback fails, log and close the connection
          // if close fails, just log the exception
          m_tracer.exception(gwE2);

          try {   // try the close
            oph.close();
          }
          catch (GatewayException gwE3)
          {
            m_tracer.exception(gwE3);
          }
          rethrow = true;
        }
      }
      finally
      {
        if (m_apiTracer.isTraceExit())
        {
          m_apiTracer.methodExit(method,"commit error! " + 
            (m_apiTracer.isTraceExit(Trace.L4) ? MgwUtil.nvl_null(oph) : null));
        }

        // rethrow stays false only when rollback or close ends with an unchecked exception. In
        // that case the commit error is just logged, and the unchecked exception propagates once
        // this finally block completes.
        if (rethrow)        // Report the commit error to the caller
        {
          throw gwE;
        }
        else                // An unexpected error occurred; log the commit error
        {
          m_tracer.exception(gwE);
        }
      }
    }

    if (m_apiTracer.isTraceExit())
    {
      m_apiTracer.methodExit(method,
          m_apiTracer.isTraceExit(Trace.L4) ? MgwUtil.nvl_null(oph) : null);
    }
  }


  /**
   *  Returns a trace string for a ConsumerParams object.
   *
   *  @param consP    ConsumerParams object
   */
  public String trcString(ConsumerParams consP)
  {
    return new StringBuffer(300)
          .append("consId: ").append(consP.getId())
          .append(", dest: ").append(consP.getDestNativeName())
          .append(", subName: ").append(consP.getSubName())
          .append(", isLog: ").append(consP.isLogConsumer())
          .append(", isBrowser: ").append(consP.isBrowser()).toString();
  }


  /**
   * Returns a trace string for a ProducerParams object.
   *
   * @param prodP    ProducerParams object
   */
  public String trcString(ProducerParams prodP)
  {
    return new StringBuffer(300)
          .append("prodId: ").append(prodP.getId())
          .append(", dest: ").append(prodP.getDestNativeName())
          .append(", isLog: ").append(prodP.isLogProducer()).toString();
  }


}

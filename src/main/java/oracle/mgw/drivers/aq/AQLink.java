/*
 * Connects the gateway's generic message-link operations to database queues reached over JDBC. It
 * covers registering destinations, consumers, producers and log sets, handing out operation
 * handles, and sending, receiving, removing and moving messages. Registration calls only record
 * parameter objects through the base class; the actual consumer and producer objects are built
 * lazily by getConsumer and getProducer and cached on the operation handle passed in.
 * Administrative database work such as counts, subscriber changes, destination and transformation
 * lookups runs under m_adminLock on the admin handle from startAdminOperation, which is always
 * checked back in inside finally. initHandlesFactories builds the connection factory and installs
 * the handle factories the message, log and admin pools draw on, and closeResetHandlesFactories
 * tears these down again.
 */
package oracle.mgw.drivers.aq;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import oracle.jdbc.pool.OracleOCIConnectionPool;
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
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgLink;
import oracle.mgw.common.MsgLinkParamsNFactory;
import oracle.mgw.common.MsgProducer;
import oracle.mgw.common.OPHandle;
import oracle.mgw.drivers.ConsumerParams;
import oracle.mgw.drivers.ProducerParams;

/**
 * Adds tracing, queue-specific validation and database calls on top of AQBaseLink, which owns the
 * handle pools, parameter caches, log-set cache and locks used here.
 */
public class AQLink
  extends AQBaseLink
{
  public static final String CLASS_PREFIX = "AQLink.";  // concatenate before method name in method signature
  public static final String FACILITY = "AQN";          // message logger facility string
  public static final int COMPONENT = MgwLog.AQDRIVER;              // component value for this link
  
  /**
   * Combined with a tracer level check, this gates the extra level-4 traces that look up and print
   * registered consumer or producer parameters; nothing in this class changes it.
   */
  private boolean DEBUG = true;           // debug/trace
  
  /**
   * Built once in initHandlesFactories, either over an OCI connection pool or from the link's
   * connection parameters, shared by every handle factory, then closed and set back to null in
   * closeResetHandlesFactories so a later init creates a fresh one.
   */
  private JdbcConnFactory m_jdbcConnFactory = null;
  
  
  /**
   * maxThreads and the component and facility constants are passed straight to the base link; the
   * connection factory stays null until initHandlesFactories runs.
   */
  protected AQLink (AQLinkMgr linkMgr, AQLinkParamsNFactory params, 
                    int maxThreads)    // max. concurrent consuming threads
  {
    super (linkMgr, params, maxThreads, COMPONENT, FACILITY);
  }

  
  @Override
  public MessageID makeMessageID (byte [] mid)
    throws GatewayException
  {
    final String method = CLASS_PREFIX + "makeMessageID";
    // Wraps the raw id bytes without checking them; only the exit is traced, at level 3.
    MessageID id = new AQMessageID (mid);
    m_apiTracer.methodExit (method, AQUtil.trcString (id), 3);
    return id;
  }


  @Override
  public int loggingSupport ()
  {
    final String method = CLASS_PREFIX + "loggingSupport";
    m_apiTracer.methodEntry (method);
    // The answer is a constant for this link type, so nothing about the current state of the link
    // affects it.
    int support = MsgLink.LOGGING_PERSISTENT_TRANS;
    
    if (m_apiTracer.isTraceExit())
      m_apiTracer.methodExit (method, "0x" + Integer.toHexString (support));
    return support;
  }


  @Override
  public void alterLinkParams (MsgLinkParamsNFactory newParams)
  {
    final String method = CLASS_PREFIX + "alterLinkParams";
    m_apiTracer.methodEntry (method);
    
    // Only tracing is added; the parameter change itself is handled by the base class.
    super.alterLinkParams (newParams);
    
    m_apiTracer.methodExit (method);
  }
  
  
  @Override
  public void alterLinkParams (MsgLinkParamsNFactory newParams, int alter)
  {
    final String method = CLASS_PREFIX + "alterLinkParams";
    m_apiTracer.methodEntry (method);
    
    // Same as the one-argument form, with the alter flags passed through unchanged.
    super.alterLinkParams (newParams, alter);

    m_apiTracer.methodExit (method);
  }
  
  
  @Override
  public LogIdSet registerLogSet (int whichLog, String subName,
                                  String jobId)
    throws GatewayException
  {
    final String method = CLASS_PREFIX + "registerLogSet";    
    if (m_apiTracer.isTraceEntry())
      m_apiTracer.methodEntry (method, new StringBuffer (150).append ("whichLog=").append (whichLog)
                                                             .append (", subName=").append (subName).toString());
    // Link validity is checked before the log queue lock is entered.
    checkValidLink();
    
    LogIdSet logSet = null;
    // Lookup and registration happen under one lock so two callers asking for the same log cannot
    // both miss the cache and register duplicate sets.
    synchronized (m_syncLogQ)
    {
      DestData dest = getLogDest (whichLog);
      // When no log destination is configured for whichLog, null is returned and the exit trace
      // shows setId=null.
      if (null != dest)
      {
        String setId = null;
        String baseId = null;
        verifyLogDestType (dest);         // throws GwException if invalid dest.
        // The set id combines the log kind with its sequence; for a source log with sequence 2
        // this gives "_src2" and the member ids "log_producer_src2", "log_consumer_src2" and
        // "log_browser_src2".
        int seq = getLogSetSequence (whichLog);
        if (MsgLink.SOURCE_LOG == whichLog)
          baseId = "_src" + seq; 
        else if (MsgLink.DESTINATION_LOG == whichLog)
          baseId = "_dest" + seq;
        setId = baseId;
        // An existing set for this id is reused as is; only on a miss are new parameter objects
        // built and registered.
        logSet = logSetCache_get (setId, true);
        if (null == logSet)
        {
          String producerId = "log_producer" + setId;
          String consumerId = "log_consumer" + setId;
          String browserId = "log_browser" + setId;
          // All three share the log destination and pass true in the flag that registerProducer
          // and registerConsumer pass as false; the consumer and browser differ only in the browse
          // flag, false for the consumer and true for the browser.
          AQProducerParams producerP = new AQProducerParams (producerId, dest, null, true, null, 
                                                             isForeignLink(), m_tracer);
          AQConsumerParams consumerP = new AQConsumerParams (consumerId, dest, null, null, null, false, true, null,
                                                             isForeignLink(), m_tracer); 
          AQConsumerParams browserP = new AQConsumerParams (browserId, dest, null, null, null, true, true, null, 
                                                            isForeignLink(), m_tracer); 
          // The same true flag is passed here, to logSetCache_get above and to
          // logSetCache_unregister, keeping the log sets in the same cache space.
          logSet = logSetCache_register (setId, producerP, consumerP, browserP, true);
        }
      }
    }
    if (m_apiTracer.isTraceExit())
      m_apiTracer.methodExit (method, new StringBuffer (150).append ("whichLog=").append (whichLog)
                                                            .append (", subName=").append (subName)
                                                            .append (", setId=").append (null == logSet ? "null" : logSet.getId())
                                                            .toString());
    return logSet;
  }


  @Override
  public void unregisterLogSet (LogIdSet logSet)             
  {
    final String method = CLASS_PREFIX + "unregisterLogSet";
    if (m_apiTracer.isTraceEntry())
      m_apiTracer.methodEntry (method, "setId=" + logSet.getId());
    
    boolean removed = false;
    // Failures from the validity check or the cache removal are traced and swallowed; the method
    // still returns normally and the exit trace then shows removed=false.
    try
    {
      checkValidLink();
      removed = logSetCache_unregister (logSet, true);
    }
    catch (Exception e)
    {
      m_tracer.exception (e);
    }
    if (m_apiTracer.isTraceExit())
      m_apiTracer.methodExit (method, new StringBuffer (150).append ("setId=").append (logSet.getId())
                                                            .append (", removed=").append (removed)
                                                            .toString());
  }


  @Override
  public void close ()
  {
    final String method = CLASS_PREFIX + "close";
    m_apiTracer.methodEntry (method);

    // Only tracing is added; the close itself is done by the base class.
    super.close();
    
    m_apiTracer.methodExit (method);
  }
  
  
  // Get number of messages available for consumer
  @Override
  public int getMsgCount (String consId)
    throws GatewayException
  {
    // The consumer's destination decides the query: a topic counts messages waiting for this
    // consumer's subscriber name, a plain queue counts the whole queue. The cast result of
    // getConsumerP is used without a null check, so consId is expected to be registered.
    final String method = CLASS_PREFIX + "getMsgCount";
    
    if (m_apiTracer.isTraceEntry())
      m_apiTracer.methodEntry (method, "consId=" + consId);
    
    checkValidLink();
    
    AQConsumerParams consP = (AQConsumerParams)getConsumerP (consId);
    int count = 0;
    AQDestData aqDest = AQUtil.castAQ (consP.getDestination());
    if (aqDest.isTopic())
      count = getCountForSubscriber (aqDest, consP.getSubName());
    else 
      count = getCountForQueue (aqDest);
    
    if (m_apiTracer.isTraceExit())
      m_apiTracer.methodExit (method, new StringBuffer (150).append ("consId=").append (consId)
                                                            .append (", count=").append (count)
                                                            .toString());
    return count;
  }
  
  
  /**
   * Rejects non-topic destinations with error 707, confirms the subscriber exists through the
   * cache or the database and raises 235 if not, then runs the count query on the admin
   * connection.
   */
  private int getCountForSubscriber (DestData topic, String subName)
    throws GatewayException
  {
    AQDestData aqDest = AQUtil.castAQ (topic);
    if (!aqDest.isTopic())
      throw MgwUtil.GatewayException (null, 707, aqDest.getFullName());
    
    int count = 0;
    String schema = aqDest.getSchema();
    String table = aqDest.getQueueTable();
    String qname = aqDest.getQueueName();
    SubscriberData subData = null;
    
    // m_adminLock guards the link's single admin handle; startAdminOperation throws when that
    // handle is already taken, so each admin path here takes this lock first and checks the handle
    // in before leaving it.
    synchronized (m_adminLock)
    {
      AQOPHandle oph = startAdminOperation();
      try
      {
        final Connection conn = oph.getConnection();
        subData = getSubscriberData (conn, aqDest, subName);    // pull from cache if available
        if (null == subData)
          throw MgwUtil.GatewayException (null, 235, subName, 
                                          aqDest.getFullName());
        count = AQAdminMgr.getCountForSubscriber (conn, schema, table, qname, subName);
      }
      catch (SQLException sqlE)
      {
        // SQL failures become error 228 carrying the subscriber and queue names joined with "@".
        String errm = MgwUtil.format ("{0}@{1})", subName, aqDest.getFullName());
        throw MgwUtil.GatewayException (sqlE, 228, errm);
      }
      finally
      {
        // Runs whether the count succeeded or failed, releasing the admin handle before the lock
        // is left.
        oph.checkin (true);
      }
    }
    
    // subData is non-null here, because a missing subscriber already threw above.
    if (DEBUG && m_apiTracer.isLevel (4))
    {
      String method = CLASS_PREFIX + "getCountForSubscriber";
      String trcm = MgwUtil.format ("count={0}, queue={1}, subName={2}, hasRule={3}",
                                    String.valueOf (count), aqDest.getFullName(), subName, String.valueOf (subData.hasRule()));
      m_apiTracer.trace (method, trcm, 4);
    }
    return count;
  }
  
  
  /**
   * Counts every message in a single-consumer queue; a topic is rejected with error 708, since its
   * messages are counted per subscriber.
   */
  private int getCountForQueue (DestData queue)
    throws GatewayException
  {
    AQDestData aqDest = AQUtil.castAQ (queue);
    if (aqDest.isTopic())
      throw MgwUtil.GatewayException (null, 708, aqDest.getFullName());
    
    int count = 0;
    String schema = aqDest.getSchema();
    String table = aqDest.getQueueTable();
    String qname = aqDest.getQueueName();
    
    synchronized (m_adminLock)
    {
      AQOPHandle oph = startAdminOperation();
      try
      {
        Connection conn = oph.getConnection();
        count = AQAdminMgr.getCountForQueue (conn, schema, table, qname);
      }
      catch (SQLException sqlE)
      {
        throw MgwUtil.GatewayException (sqlE, 228, aqDest.getFullName());
      }
      finally
      {
        oph.checkin (true);
      }
    }
    if (DEBUG && m_apiTracer.isLevel (4))
    {
      String method = CLASS_PREFIX + "getCountForQueue";
      String trcm = MgwUtil.format ("count={0}, queue={1}", String.valueOf (count), aqDest.getFullName());
      m_apiTracer.trace (method, trcm, 4);
    }
    return count;
  }


  @Override
  public DestData registerDestination (DestParams dParams)
    throws GatewayException
  {
    final String method =  CLASS_PREFIX + "registerDestination";
    // dParams is read before any check, so it must be non-null here even though getAQDest also
    // tests it.
    String nativeName = dParams.getNativeName();
    m_apiTracer.methodEntry (method, nativeName);
    
    DestData aqDest = null;
    checkValidLink();
    // getAQDest queries the database; when it finds no queue data it returns null, which becomes
    // error 221 with "AQ" and the native name.
    aqDest = getAQDest (dParams);
    if (null == aqDest)
      throw MgwUtil.GatewayException (null, 221, "AQ", nativeName);
    if (m_tracer.isLevel (3))
      m_tracer.trace (((AQDestData)aqDest).toTraceString(), 3);
    m_apiTracer.methodExit (method, nativeName);
    return aqDest;
  }
  

 
  @Override
  public void unregisterDestination (DestData dest)         
  {
    final String method = CLASS_PREFIX + "unregisterDestination";
    // Only the destination's cached subscriber data is dropped; nothing changes in the database,
    // and errors are traced and swallowed.
    String nativeName = dest.getDestParams().getNativeName();
    m_apiTracer.methodEntry (method, nativeName);
    
    try
    {
      checkValidLink();
      AQDestData aqDest = AQUtil.castAQ (dest);
      aqDest.clearSubData();      
      if (m_tracer.isLevel (4))
        m_tracer.trace ("removed cached subscribers; queue: " + nativeName, 3);
    }
    catch (Exception e)
    {
      m_tracer.exception (e);
    }
    m_apiTracer.methodExit (method, nativeName);
  }
                

  @Override
  public void registerConsumer (String consId, DestData dest, String subname, String filter, String transformation, 
                                boolean isBrowser, Hashtable options)
  {
    final String method = CLASS_PREFIX + "registerConsumer";
    m_apiTracer.methodEntry (method, consId);
    try
    {
      checkValidLink();
      // Subscriber names apply only to topics; for a plain queue aqSubName stays null whatever
      // subname was passed, and for a topic an id such as "c1" becomes "MGW_C1".
      AQDestData aqDest = AQUtil.castAQ (dest);   // throws if not AQDestData
      String aqSubName = null;
      if (aqDest.isTopic())
        aqSubName = subscriberIdToName (subname); 
      AQConsumerParams consP = new AQConsumerParams (consId, dest, aqSubName, filter, transformation, isBrowser, false, options, 
                                                     isForeignLink(), m_tracer);
      if (m_tracer.isLevel (3))
        m_tracer.trace ("Register Consumer:\n" + consP.toTraceString(), 3);
      // registerConsumerP returns false when the id is already known; the resulting error 201 is
      // caught below and only traced, so the caller sees no exception.
      if (!registerConsumerP (consP, false))
        throw MgwUtil.GatewayException (null, 201, "consumer ID already registered: " + consId);
    }
    catch (Exception e)
    {
      m_tracer.exception (e);
    }
    m_apiTracer.methodExit (method, consId);
  }


  @Override
  public void alterConsumer (String consId, String filter, String transformation, Hashtable options)
  {
    final String method = CLASS_PREFIX + "alterConsumer";
    m_apiTracer.methodEntry (method, consId);
    try
    {
      checkValidLink();
      AQConsumerParams oldP = (AQConsumerParams)getConsumerP (consId);
      // alterParamsCheck classifies the change: NO_CHANGE leaves everything alone; otherwise new
      // params replace the old ones, and consumers cached on handles are closed for
      // CACHE_INVALIDATE or altered in place for CACHE_CHANGE.
      int action = oldP.alterParamsCheck (filter, transformation, options);
      if (ConsumerParams.NO_CHANGE != action)
      {
        AQConsumerParams newP = new AQConsumerParams (oldP, filter, transformation, options);
        // The new params are stored before cached consumers are closed or altered, so a consumer
        // that getConsumer creates afterwards reads the new values.
        putConsumerP (newP, true);
        if (m_tracer.isLevel (3))
          m_tracer.trace ("Altered Consumer:\n" + newP.toTraceString(), 3);
        if (ConsumerParams.CACHE_INVALIDATE == action)
          closeAllConsumers (consId);
        else if (ConsumerParams.CACHE_CHANGE == action)
          alterAllConsumers (consId, newP);
      }

    }
    catch (Exception e)
    {
      m_tracer.exception (e);
    }
    m_apiTracer.methodExit (method, consId);
  }
  

        
  @Override
  public void unregisterConsumer (String consId)
  {      
    final String method = CLASS_PREFIX + "unregisterConsumer";
    m_apiTracer.methodEntry (method, consId);
    try
    {
      checkValidLink();
      // Errors are traced and not rethrown, as in the other registration calls.
      unregisterConsumerP (consId, false);
    }
    catch (Exception e)
    {
      m_tracer.exception (e);
    }
    m_apiTracer.methodExit (method, consId);
  }


  @Override
  public void registerProducer (String prodId, DestData dest, String transformation, Hashtable options)
  {
    final String method = CLASS_PREFIX + "registerProducer";
    m_apiTracer.methodEntry (method, prodId);
    try
    {
      checkValidLink();
      // Only the type check is wanted; unlike consumers, producers carry no subscriber name, so
      // the cast result is not kept.
      AQUtil.castAQ (dest);   // throws if not AQDestData
      AQProducerParams prodP = new AQProducerParams (prodId, dest, transformation, false, options, 
                                                     isForeignLink(), m_tracer);
      if (m_tracer.isLevel (3))
        m_tracer.trace ("Register Producer:\n" + prodP.toTraceString(), 3);
      // A duplicate producer id yields error 201, which is caught below and only traced.
      if (!registerProducerP (prodP, false))
        throw MgwUtil.GatewayException (null, 201, "producer ID already registered: " + prodId);
    }
    catch (Exception e)
    {
      m_tracer.exception (e);
    }
    m_apiTracer.methodExit (method, prodId);
  }


  @Override
  public void alterProducer (String prodId, String transformation, Hashtable options)
  {
    final String method = CLASS_PREFIX + "alterProducer";
    m_apiTracer.methodEntry (method, prodId);
    try
    {
      checkValidLink();
      AQProducerParams oldP = (AQProducerParams)getProducerP (prodId);
      // Same three-way outcome as alterConsumer, applied to the producers cached on handles.
      int action = oldP.alterParamsCheck (transformation, options);
      if (ProducerParams.NO_CHANGE != action)
      {
        AQProducerParams newP = new AQProducerParams (oldP, transformation, options);
        putProducerP (newP, true);
        if (m_tracer.isLevel (3))
          m_tracer.trace ("Altered Producer:\n" + newP.toTraceString(), 3);
        if (ProducerParams.CACHE_INVALIDATE == action)
          closeAllProducers (prodId);
        else if (ProducerParams.CACHE_CHANGE == action)
          alterAllProducers (prodId, newP);
      }
    }
    catch (Exception e)
    {
      m_tracer.exception (e);
    }
    m_apiTracer.methodExit (method, prodId);
  }
  
  
  @Override
  public void unregisterProducer (String prodId)
  {
    final String method = CLASS_PREFIX + "unregisterProducer";
    m_apiTracer.methodEntry (method, prodId);
    try
    {
      checkValidLink();
      unregisterProducerP (prodId, false);
    }
    catch (Exception e)
    {
      m_tracer.exception (e);
    }
    m_apiTracer.methodExit (method, prodId);
  }
  
  
  // message access API
  
  @Override
  public OPHandle startOperation()
    throws GatewayException
  {
    final String method = CLASS_PREFIX + "startOperation";
    m_apiTracer.methodEntry (method);
    checkValidLink();
    OPHandle oph = null;
    // The message pool is used only when resetHandles() returns true; otherwise null is returned
    // without touching the pool.
    if (resetHandles())
      oph = m_msgOphPool.getHandle();
    m_apiTracer.methodExit (method, m_apiTracer.isTraceExit (4) ? MgwUtil.nvl_null (oph) : null);
    return oph; 
  }
  

  @Override
  public OPHandle startLogOperation()
    throws GatewayException
  {
    final String method = CLASS_PREFIX + "startLogOperation";
    m_apiTracer.methodEntry (method);
    checkValidLink();
    // Unlike startOperation, the log pool is used whatever resetHandles() returns; a null handle
    // is traced at level 0 and returned to the caller, not thrown.
    resetHandles();
    OPHandle oph = m_logOphPool.getHandle();
    if (null == oph)
      m_apiTracer.trace (method, "log OPHandle already in use", 0);
    m_apiTracer.methodExit (method, m_apiTracer.isTraceExit (4) ? MgwUtil.nvl_null (oph) : null);
    return oph;
  }
  
  
  @Override
  public void commit (OPHandle oph)
    throws GatewayException, FatalException
  {     
    final String method = CLASS_PREFIX + "commit";
    m_apiTracer.methodEntry (method, m_apiTracer.isTraceExit (4) ? MgwUtil.nvl_null (oph) : null);
    // A null handle is rejected with error 203; if commit then throws, the exception leaves before
    // checkin runs.
    if (null == oph)
      throw MgwUtil.GatewayException (null, 203, "OPHandle");
    AQOPHandle aqOPH = AQUtil.castAQ (oph);
    aqOPH.commit();
    aqOPH.checkin (true);
    m_apiTracer.methodExit (method);
  }
  
  
  @Override
  public void rollback (OPHandle oph)
    throws GatewayException, FatalException
  {   
    final String method = CLASS_PREFIX + "rollback";  
    m_apiTracer.methodEntry (method, m_apiTracer.isTraceExit (4) ? MgwUtil.nvl_null (oph) : null);
    if (null == oph)
      throw MgwUtil.GatewayException (null, 203, "OPHandle");
    AQOPHandle aqOPH = AQUtil.castAQ (oph);         
    // A failed rollback closes the handle before the original error is rethrown; a failure of that
    // close is only traced so it cannot hide the rollback error, and checkin(true) runs in every
    // case.
    try     // close handle if rollback fails
    {
      aqOPH.rollback();
    }   
    catch (GatewayException gwE)
    {
      try
      {
        aqOPH.close();
      }
      catch (GatewayException gwE2)
      {
        m_tracer.exception (gwE2);
      }
      throw (gwE);
    }
    finally 
    {
      aqOPH.checkin (true);
    }
    m_apiTracer.methodExit (method);
  }

  
  @Override
  public MsgConsumer getConsumer (String consId, OPHandle oph)
    throws GatewayException
  {
    final String method = CLASS_PREFIX + "getConsumer";
    m_apiTracer.methodEntry (method, consId);
    checkValidLink();
    AQOPHandle aqOph = AQUtil.castAQ (oph);
    AQMsgConsumer aqConsumer = null;
    // Consumers are cached per handle by id; a cached one is reused after resetBrowser(),
    // otherwise a new one is built from the registered params and added to this handle.
    aqConsumer = (AQMsgConsumer)aqOph.getConsumer (consId);
    if (null == aqConsumer)
    {
      AQConsumerParams consP = (AQConsumerParams)getConsumerP (consId);
      TransformData transData = null;
      // Transformations are resolved only for non-foreign links; a named one that cannot be found
      // raises error 703, and no name leaves transData null. The lookup uses the admin handle
      // under m_adminLock.
      if (!isForeignLink())
      {
        final String transName = consP.getTransformation();
        if (null != transName)
        {
          transData = getTransformation (transName);
          if (null == transData)
            throw MgwUtil.GatewayException (null, 703, transName);
        }
      }
      aqConsumer = new AQMsgConsumer (consP, aqOph, transData, m_tracer);
      aqOph.addConsumer (consId, aqConsumer);
    }
    else       // reset cached consumer for reuse
      aqConsumer.resetBrowser();
    
    m_apiTracer.methodExit (method, consId);
    return aqConsumer; 
  }


  @Override
  public MsgProducer getProducer (String prodId, OPHandle oph)
    throws GatewayException
  {
    final String method = CLASS_PREFIX + "getProducer";
    m_apiTracer.methodEntry (method, prodId);
    checkValidLink();
    AQOPHandle aqOph = AQUtil.castAQ (oph);
    AQMsgProducer aqProducer = null;
    // Producers are cached per handle like consumers but are reused without any reset; the
    // transformation rules match getConsumer.
    aqProducer = (AQMsgProducer)aqOph.getProducer (prodId);
    if (null == aqProducer)
    {
      AQProducerParams prodP = (AQProducerParams)getProducerP (prodId);
      TransformData transData = null;
      if (!isForeignLink())
      {
        final String transName = prodP.getTransformation();
        if (null != transName)
        {
          transData = getTransformation (transName);
          if (null == transData)
            throw MgwUtil.GatewayException (null, 703, transName);
        }
      }
      aqProducer = new AQMsgProducer (prodP, aqOph, transData, m_tracer);
      aqOph.addProducer (prodId, aqProducer);
    }
    m_apiTracer.methodExit (method, prodId);
    return aqProducer;
  }
  

  @Override
  public MessageID send (Message msg, MsgProducer pr)
    throws MessageException, GatewayException
  {
    final String method = CLASS_PREFIX + "send";
    AQMsgProducer aqPr = AQUtil.castAQ (pr);
    String prodId = aqPr.getId();
    if (m_apiTracer.isTraceEntry())
      m_apiTracer.methodEntry (method, "prodId=" + prodId);
    
    // The registered params are looked up only to build the trace text; the enqueue uses the
    // producer's own state.
    if (DEBUG && m_tracer.isLevel (4))
    {
      AQProducerParams prodP = (AQProducerParams)getProducerP (prodId);
      m_apiTracer.trace (method, trcString (prodP), 4);
    }
    MessageID msgId = aqPr.enqueue (msg);
    
    if (m_apiTracer.isTraceExit())
      m_apiTracer.methodExit (method, new StringBuffer (150).append ("prodId=").append (prodId)
                                                            .append (", msgId=").append (AQUtil.trcString (msgId))
                                                            .toString());
    return msgId;
  }

  
  @Override
  public Message receive (MsgConsumer cons)
    throws MessageException, GatewayException, FatalException
  {
    final String method = CLASS_PREFIX + "receive";
    AQMsgConsumer aqCons = AQUtil.castAQ (cons);
    String consId = aqCons.getId();
    if (m_apiTracer.isTraceEntry())
      m_apiTracer.methodEntry (method, "consId=" + consId);
    
    if (DEBUG && m_tracer.isLevel (4))
    {
      AQConsumerParams consP = (AQConsumerParams)getConsumerP (consId);
      m_apiTracer.trace (method, trcString (consP), 4);
    }
    // The exit trace shows the id of the returned message through trcString.
    Message msg = aqCons.dequeue();
    
    if (m_apiTracer.isTraceExit())
      m_apiTracer.methodExit (method, new StringBuffer (150).append ("consId=").append (consId)
                                                            .append (", msgId=").append (AQUtil.trcString (msg))
                                                            .toString());
    return msg;
  }


  @Override
  public Message receive (MsgConsumer cons, MessageID mid)
    throws MessageException, GatewayException, FatalException
  {
    final String method = CLASS_PREFIX + "receive(mid)";
    AQMsgConsumer aqCons = AQUtil.castAQ (cons);
    String consId = aqCons.getId();
    if (m_apiTracer.isTraceEntry())
      m_apiTracer.methodEntry (method, new StringBuffer (150).append ("consId=").append (consId)
                                                             .append (", msgId=").append (AQUtil.trcString (mid))
                                                             .toString());
    // The cast result is discarded: it only validates the id type before the dequeue by id. The
    // exit trace reports found=false when no message was returned.
    AQUtil.castAQ (mid);   // throws if not AQMessageID
    
    if (DEBUG && m_apiTracer.isLevel (4))
    {
      AQConsumerParams consP = (AQConsumerParams)getConsumerP (consId);
      m_apiTracer.trace (method, trcString (consP), 4);
    }
    Message msg = aqCons.dequeue (mid);

    if (m_apiTracer.isTraceExit())
      m_apiTracer.methodExit (method, new StringBuffer (150).append ("consId=").append (consId)
                                                            .append (", msgId=").append (AQUtil.trcString (mid))
                                                            .append (", found=").append (null != msg)
                                                            .toString());
    return msg;
  }




  @Override
  public boolean removeMsg (OPHandle oph, String consId, MessageID mid)
    throws GatewayException, FatalException
  {
    final String method = CLASS_PREFIX + "removeMsg";
    if (m_apiTracer.isTraceEntry())
      m_apiTracer.methodEntry (method, new StringBuffer (150).append ("consId=").append (consId)
                                                             .append (", msgId=").append (AQUtil.trcString (mid))
                                                             .toString());
    // Only a null id is rejected here, with error 203.
    if (null == mid)
      throw MgwUtil.GatewayException (null, 203, "MessageID");

    AQConsumerParams consP = (AQConsumerParams)getConsumerP (consId);

    if (DEBUG && m_apiTracer.isLevel (4))
      m_apiTracer.trace (method, trcString (consP), 4);

    AQOPHandle aqOph = AQUtil.castAQ (oph);
    // The remove runs on the caller's handle connection rather than the admin handle, and no
    // commit is made in this method.
    AQDestData aqDest = AQUtil.castAQ (consP.getDestination());
    String queue = aqDest.getFullName();
    String subName = consP.getSubName();
    Connection conn = aqOph.getConnection();
    boolean found = false;
    try
    {
      // A missing message is not an error: removeMessage then returns false, which is traced at
      // level 1 and returned.
      found = AQAdminMgr.removeMessage (conn, queue, subName, AQUtil.castAQ (mid));
    }
    catch (SQLException sqlE)
    {
      // Other SQL failures become error 243 carrying the numeric SQL error code.
      throw MgwUtil.GatewayException (sqlE, 243, String.valueOf (sqlE.getErrorCode()));
    }
    if (!found && m_tracer.isLevel (1))
      m_tracer.trace (MgwUtil.format ("removeMsg: message to be removed does not exist\n" +
                                      "msgId: {0}, consId: {1}, queue: {2}, subName: {3}",
                                      AQUtil.trcString (mid), consId, queue, MgwUtil.nvl_empty (subName)), 
                      1);
    if (m_apiTracer.isTraceExit())
      m_apiTracer.methodExit (method, new StringBuffer (150).append ("consId=").append (consId)
                                                            .append (", msgId=").append (AQUtil.trcString (mid))
                                                            .append (", found=").append (found)
                                                            .toString());
    return found;
  }    
  
  
  @Override
  public MessageID moveToExceptionQueue (OPHandle oph, String consId,
                                         DestData dest, MessageID mid)
    throws GatewayException, FatalException
  {
    final String method = CLASS_PREFIX + "moveToExceptionQueue";
    if (m_apiTracer.isTraceEntry())
      m_apiTracer.methodEntry (method, new StringBuffer (150).append ("consId=").append (consId)
                                                             .append (", msgId=").append (AQUtil.trcString (mid))
                                                             .toString());
    checkValidLink();
    // Null id and null exception destination are both rejected with error 203 before any database
    // work.
    if (null == mid)            
      throw MgwUtil.GatewayException (null, 203, "MessageID");
    if (null == dest)            
      throw MgwUtil.GatewayException (null, 203, "destination queue");
 
    MessageID midExq = null;
    AQConsumerParams consP = (AQConsumerParams)getConsumerP (consId);
    AQMessageID midSrc = AQUtil.castAQ (mid);
    AQDestData excD = AQUtil.castAQ (dest);
    AQDestData srcD = AQUtil.castAQ (consP.getDestination());
    String subName = consP.getSubName();
    AQOPHandle aqOph = AQUtil.castAQ (oph);
    Connection conn = aqOph.getConnection();
    String srcQueue = srcD.getFullName();
    String excQueue = excD.getFullName();
    if (DEBUG & m_apiTracer.isLevel (4))
    {
      String trcm = MgwUtil.format ("msgId: {0}, srcQ: {1}, subName: {2}, excQ: {3}",
                                    AQUtil.trcString (midSrc), srcQueue, MgwUtil.nvl_empty (subName), excQueue);
      m_apiTracer.trace (method, trcm, 4);
    }
    try
    {
      // Moves the message from the consumer's queue, for its subscriber when one is set, to the
      // exception queue on the caller's connection and returns the id it gets there.
      midExq = AQAdminMgr.moveMessage (conn, srcQueue, midSrc, subName, excQueue);
    }
    catch (SQLException sqlE)
    {
      // 25263: msgId does not exist
      if (25263 != sqlE.getErrorCode())
        throw MgwUtil.GatewayException (sqlE, 243, 
                                        String.valueOf (sqlE.getErrorCode()));
      // Only error 25263 reaches this point: the move is skipped, the case is traced at level 1,
      // and null is returned as the exception-queue id.
      if (m_tracer.isLevel (1))
      {
        String trcm = MgwUtil.format ("moveToExceptionQueue: message to be moved does not exist\n" +
                                      "msgId: {0}, srcQueue: {1}, subName: {2}",
                                      AQUtil.trcString (midSrc), srcQueue, MgwUtil.nvl_empty (subName));
        m_tracer.trace (trcm, 1);
      }
    }
    if (m_apiTracer.isTraceExit())
      m_apiTracer.methodExit (method, new StringBuffer (150).append ("msgId=").append (AQUtil.trcString (mid))
                                                            .append (", excMsgId=").append (AQUtil.trcString (midExq))
                                                            .toString());
    return midExq;
  }


  @Override
  public MessageID sendToExceptionQueue (OPHandle oph, DestData dest, Message msg)
    throws GatewayException, FatalException
  {
    throw MgwUtil.GatewayException (null, 201, "not implemented");
  }

  
  @Override
  public void subscribe (String consId)
    throws GatewayException
  {
    final String method = CLASS_PREFIX + "subscribe";
    m_apiTracer.methodEntry (method, consId);
    checkValidLink();
    
    // Only foreign links create the database subscriber, with the consumer's filter as its rule;
    // on other links the subscriber must already exist, or the lookup below raises error 235.
    AQConsumerParams consP = (AQConsumerParams)getConsumerP (consId);
    final AQDestData aqDest = AQUtil.castAQ (consP.getDestination());
    final String subName = consP.getSubName();

    synchronized (m_adminLock)
    {
      AQOPHandle oph = startAdminOperation();
      try
      {
        Connection conn = oph.getConnection();
        if (isForeignLink())
        {
          String filter = consP.getFilter();
          String queue = aqDest.getFullName();
          try
          {
            AQAdminMgr.addQueueSubscriber (conn, queue, subName, filter);
            m_logger.logMsg (FACILITY, 41, subName, queue, m_linkName);
          }
          catch (SQLException sqlE)
          {
            // SQL error code 24034 is tolerated: it is logged as message 42 instead of 41 and the
            // subscriber check still runs; any other code becomes error 236.
            if (24034 != sqlE.getErrorCode())
              throw MgwUtil.GatewayException (sqlE, 236, subName, queue);
            m_logger.logMsg (FACILITY, 42, subName, queue, m_linkName);
          }
        }
        // get info. from DB on subscriber
        aqDest.removeSubData (subName);
        // The cached entry was removed just before, so this reads the subscriber from the database
        // again and caches it; null means it is absent.
        if (null == getSubscriberData (conn, aqDest, subName))
          throw MgwUtil.GatewayException (null, 235, subName, 
                                          aqDest.getFullName());
      }
      finally
      {
        oph.checkin (true);
      }
    }
    m_apiTracer.methodExit (method, consId);
  }

  
  @Override
  public void unsubscribe (String consId)
    throws GatewayException
  {
    final String method = CLASS_PREFIX + "unsubscribe";
    m_apiTracer.methodEntry (method, consId);
    checkValidLink();

    AQConsumerParams consP = (AQConsumerParams)getConsumerP (consId);
    AQDestData aqDest = AQUtil.castAQ (consP.getDestination());
    String subName = consP.getSubName();
    // Cached consumers for this id are closed first, outside m_adminLock, before the subscriber is
    // removed.
    closeAllConsumers (consId);

    synchronized (m_adminLock)
    {
      AQOPHandle oph = startAdminOperation();
      try
      {
        Connection conn = oph.getConnection();
        String queue = aqDest.getFullName();
        try
        {
          // Unlike subscribe, the database subscriber is removed for foreign and non-foreign links
          // alike.
          AQAdminMgr.removeQueueSubscriber (conn, queue, subName);
          m_logger.logMsg (FACILITY, 43, subName, queue, m_linkName);
        }
        catch (SQLException sqlE)
        {
          // Code 24035 is logged as message 44 and treated as done; in both that case and success
          // the cached subscriber entry is then dropped, while other codes throw error 237 first.
          if (24035 != sqlE.getErrorCode())
            throw MgwUtil.GatewayException (sqlE, 237, subName, queue);
          m_logger.logMsg (FACILITY, 44, subName, queue, m_linkName);
        }

        // subscriber dropped; remove from cached destData
        aqDest.removeSubData (subName);
      }
      finally
      {
        oph.checkin (true);
      }
    }
    m_apiTracer.methodExit (method, consId);
  }

  
  // sync subscriber rule with current filter
  @Override
  public void updateSub (String consId)
    throws GatewayException
  {
    // Foreign links push the consumer's current filter as the subscriber rule; every link then
    // refreshes the cached subscriber data from the database.
    final String method = CLASS_PREFIX + "updateSub";
    m_apiTracer.methodEntry (method, consId);
    checkValidLink();

    AQConsumerParams consP = (AQConsumerParams)getConsumerP (consId);
    AQDestData aqDest = AQUtil.castAQ (consP.getDestination());
    String subName = consP.getSubName();

    synchronized (m_adminLock)
    {
      AQOPHandle oph = startAdminOperation();
      try
      {
        Connection conn = oph.getConnection();
        if (isForeignLink())
        {
          String filter = consP.getFilter();
          String queue = aqDest.getFullName();
          try
          {
            AQAdminMgr.alterSubscriberRule (conn, queue, subName, filter);
            m_logger.logMsg (FACILITY, 45, subName, queue, m_linkName);
            if (DEBUG && m_tracer.isLevel (3))
            {
              String trcm = MgwUtil.format ("altered subscriber rule; queue: {0}, subName: {1}\nrule: [{2}]", 
                                            queue, subName, filter);
              m_tracer.trace (trcm, 3);
            }
          }
          catch (SQLException sqlE)
          {
            // A failed rule change becomes error 238, with a null filter reported as an empty
            // string.
            throw MgwUtil.GatewayException (sqlE, 238, subName, queue, 
                                            (String)MgwUtil.nvl (filter, ""));
          }
        }
        // subscriber changed; get info. from DB on subscriber and cache
        aqDest.removeSubData (subName);
        if (null == getSubscriberData (conn, aqDest, subName))
          throw MgwUtil.GatewayException (null, 235, subName, 
                                          aqDest.getFullName());
      }
      finally
      { 
        oph.checkin (true);
      }
    }
    m_apiTracer.methodExit (method, consId);
  }

  
  @Override
  public void handleEvent (Event event)
  {
    final String method = CLASS_PREFIX + "handleEvent";
    if (m_apiTracer.isTraceEntry())
      m_apiTracer.methodEntry (method, event.trcString());
    
    // Only tracing is added; event handling is done by the base class.
    super.handleEvent (event);
    
    m_apiTracer.methodExit (method);
  }
  
  
  // AQ-specific methods
  
  @Override
  protected void initHandlesFactories()
    throws GatewayException
  {
    final String method = CLASS_PREFIX + "initHandlesFactories";
    
    // The entry event id is passed to each step trace below so they are tied to this call.
    int event = m_apiTracer.getEntryEvent();
    m_apiTracer.methodEntry (method, null, 3);
    m_apiTracer.trace (method, "request OCI conn pool", 3, event);
    // An OCI pool, when requestOCIPool supplies one, is preferred; otherwise the factory is built
    // from the link parameters' connection type, database, user and password.
    OracleOCIConnectionPool ociPool = requestOCIPool();
    
    // An existing factory is kept and only traced at level 1, so a second call without
    // closeResetHandlesFactories keeps the old connection settings.
    if (null == m_jdbcConnFactory)
    {
      m_apiTracer.trace (method, "initialize JdbcConnFactory: use ociPool? " + (null != ociPool), 3, event);
      if (null != ociPool)
        m_jdbcConnFactory = new JdbcConnFactory (ociPool, m_tracer);
      else
      {
        AQLinkParamsNFactory params = aqLinkParams();
        m_jdbcConnFactory = new JdbcConnFactory (params.getConnType(), params.getDatabase(), params.getUser(), params.getPassword(), 
                                                 m_tracer);
      }
    }
    else
      m_apiTracer.trace (method, "JdbcConnFactory is already non-NULL", 1);
    if (null == m_jdbcConnFactory)
      throw MgwUtil.GatewayException (null, 201, "JdbcConnFactory is NULL");
    
    // With statement caching on, message handles get the configured implicit cache size; admin
    // handles never use the implicit cache.
    int stmtCacheSize = (MgwConstants.isStatementCaching() ? MgwConstants.msgStatementCacheSize() : AQOPHandleFactory.NO_IMPLICIT_STMT_CACHE);      // implicit cache size
    m_apiTracer.trace (method, "implicit statment cache size: " + stmtCacheSize, 3, event);
    
    // initialize OPHandle Factories
    m_apiTracer.trace (method, "initialize OPHandle factories", 3, event);
    AQOPHandleFactory msgOphFactory = new AQOPHandleFactory (m_jdbcConnFactory, stmtCacheSize, m_linkName, m_tracer);
    AQOPHandleFactory adminOphFactory = new AQOPHandleFactory (m_jdbcConnFactory, AQOPHandleFactory.NO_IMPLICIT_STMT_CACHE, m_linkName, m_tracer);     // no stmt.caching
    
    // set OPHandle Factories into pools
    m_apiTracer.trace (method, "assign OPHandle factories to pools", 3, event);
    // The message and log pools share one factory, so log handles get the same statement cache
    // size as message handles; the admin pool has its own factory without caching.
    m_msgOphPool.setOPHandleFactory (msgOphFactory, true);
    m_logOphPool.setOPHandleFactory (msgOphFactory, true);
    m_adminOphPool.setOPHandleFactory (adminOphFactory, true);
    
    m_apiTracer.methodExit (method, null, 3);
  }


  // close any resources allocated by this subclass
  @Override
  protected void closeResetHandlesFactories()
  {
    final String method = CLASS_PREFIX + "closeResetHandlesFactories";
    
    int event = m_apiTracer.getEntryEvent();
    m_apiTracer.methodEntry (method, null, 3);
    m_apiTracer.trace (method, "close pooled OPHandles", 3, event);
    // Each pool is null-checked, so this can run on a partly initialized link; pooled handles are
    // destroyed before the pool's factory is cleared.
    if (null != m_msgOphPool)
    {
      m_msgOphPool.destroyHandles();
      m_msgOphPool.setOPHandleFactory (null, false);
    }
    if (null != m_logOphPool)
    {
      m_logOphPool.destroyHandles();
      m_logOphPool.setOPHandleFactory (null, false);
    }
    if (null != m_adminOphPool)
    {
      m_adminOphPool.destroyHandles();
      m_adminOphPool.setOPHandleFactory (null, false);
    }
    if (null != m_jdbcConnFactory)
    {
      m_apiTracer.trace (method, "close JdbcConnFactory", 3, event);
      // A failing close is only traced and the field is still cleared, so a later init builds a
      // new factory.
      try
      {
        m_jdbcConnFactory.close();
      }
      catch (Exception e)
      {
        m_tracer.exception (e);
      }
      m_jdbcConnFactory = null;
    }
    m_apiTracer.trace (method, "release OCI conn pool", 3, event);
    // The OCI pool is released last, after the connection factory that may have been built over it
    // has been closed.
    releaseOCIPool();
    m_apiTracer.methodExit (method, null, 3);
  }  
  
  
  @Override
  protected void alterCachedConsumer (MsgConsumer cons, ConsumerParams newParams)
    throws GatewayException
  {
    // A null cached consumer is skipped; any other is cast straight to AQMsgConsumer, so a
    // different type fails with a ClassCastException.
    if (null != cons)
    {
      AQMsgConsumer aqCons = ((AQMsgConsumer)cons);
      aqCons.alter (newParams);
    }
  }
  
  
  @Override
  protected void alterCachedProducer (MsgProducer prod, ProducerParams newParams)
    throws GatewayException
  {
    // Same rule as alterCachedConsumer, for producers cached on handles.
    if (null != prod)
    {
      AQMsgProducer aqProd = ((AQMsgProducer)prod);
      aqProd.alter (newParams);
    }
  }
  
    
  /**
   * Takes the admin handle after resetHandles(); a null from the pool means the handle is in use
   * and raises error 201 naming the link. Callers hold m_adminLock and check the handle in inside
   * finally.
   */
  private AQOPHandle startAdminOperation()
    throws GatewayException
  {
    final String method = CLASS_PREFIX + "startAdminOperation";
    m_apiTracer.methodEntry (method, null, 3);
    
    AQOPHandle oph = null;
    resetHandles();
    oph = (AQOPHandle)m_adminOphPool.getHandle();
    if (null == oph)
    {
      m_apiTracer.methodExit (method, "null handle!", 3);
      throw MgwUtil.GatewayException (null, 201, "startAdminOperation: admin OPHandle already in use; link: " + m_linkName);
    }
    m_apiTracer.methodExit (method, null, 3);
    return oph;
  }


  @Override
  protected DestData getAQDest (DestParams dParams)
    throws GatewayException
  {
    final String method = CLASS_PREFIX + "getAQDest"; 
    // Null params are rejected before tracing, since the native name is read from them.
    if (null == dParams)
      throw MgwUtil.GatewayException (null, 203, "DestParams");

    AQDestData destD = null;
    String nativeName = dParams.getNativeName();
    m_apiTracer.methodEntry (method, nativeName, 3);
    
    synchronized (m_adminLock)
    {
      AQOPHandle oph = startAdminOperation();
      try
      {
        Connection conn = oph.getConnection();
        // The result holds queue data at index 0 and queue-table data at index 1; null means no
        // match and leaves destD null.
        Object [] oa = retrieveQueueNTableData (conn, nativeName);
        if (null != oa)
        {
          QueueData qData = (QueueData)oa [0];
          QTableData qtData = (QTableData)oa [1];
          
          // Built from the queue's name, owner and table plus the table's payload type and
          // multi-consumer flag.
          destD = new AQDestData (dParams, this, qData.getQueueName(), qData.getOwner(), 
                                  qData.getQueueTable(), qtData.getPayloadObjectType(), 
                                  true, qtData.isMultipleConsumers());
        }
      }
      finally
      {
        oph.checkin (true);
        // The exit trace sits in finally so it is written even when the lookup throws.
        m_apiTracer.methodExit (method, nativeName, 3);
      }
    }
    return destD;
  }
  
  
  /**
   * Looks a transformation up by name on the admin handle under m_adminLock; returns null when
   * retrieveTransformData finds none.
   */
  private TransformData getTransformation (String transformation)
    throws GatewayException
  {
    TransformData tdata = null;
    synchronized (m_adminLock)
    {
      AQOPHandle oph = startAdminOperation();
      try
      {
        Connection conn = oph.getConnection();
        tdata = retrieveTransformData (conn, transformation);
      }
      finally
      {
        oph.checkin (true);
      }
    }
    return tdata;
  }


  /**
   * Cache-first lookup: returns the destination's cached data, otherwise describes the subscriber
   * from the database on the given connection and caches a non-null result. A missing subscriber
   * yields null and nothing is cached, so the next call queries again.
   */
  private SubscriberData getSubscriberData (Connection conn, AQDestData aqDest, String subName)
    throws GatewayException
  {
    SubscriberData subData = null;
    if (null == aqDest)
      throw MgwUtil.GatewayException (null, 203, "DestData");
    subData = aqDest.getSubData (subName);
    if (null == subData)
    {
      try
      {
        subData = AQAdminMgr.describeSubscriber (conn, aqDest.getSchema(), aqDest.getQueueTable(), 
                                                 aqDest.getQueueName(), subName);
      }
      catch (SQLException sqlE)
      {
        // SQL failures become error 243 with the numeric SQL error code.
        throw MgwUtil.GatewayException (sqlE, 243, 
                                        String.valueOf (sqlE.getErrorCode()));
      }
      if (null != subData)        // if exists; else null
      {
        aqDest.putSubData (subData);
        if (m_tracer.isLevel (4))
          m_tracer.trace ("caching subscriber data; " + subData.toTraceString(), 4);
      }
    }
    return subData;
  }

  
  // translate registered consumerId (used as subscriber ID) to AQ subscriber name
  private String subscriberIdToName (String subId)
  {
    // Prefixes "MGW_" and upper-cases in the default locale, so "orders1" becomes "MGW_ORDERS1"; a
    // null id stays null.
    String subName = null;
    if (null != subId)
    {
      subName = "MGW_" + subId;
      subName = subName.toUpperCase();
    }
    return subName;
  }

}

/*
 * Keeps the per-subscriber state of a message gateway job: the source, target and exception
 * destinations, the links to them, registration and subscription flags, counters, and the dequeue,
 * enqueue and commit transaction sequence numbers. The constructor picks the two links by
 * direction, and init resolves the destinations, registers the consumer and producer, subscribes
 * to topics and reads the batch size. activate, deactivate, setFailed, close and update all lock
 * jobMutex, change jobState and jobStatus, wait for in-flight work to quiesce through
 * jobMutex.wait/notifyAll, then wake scheduler waiters. msgCount has its own syncCount lock, and
 * dequeue log records sit in a hashtable keyed by sequence number that must be filled and drained
 * in strict order.
 */
package oracle.mgw.engine;

import java.util.Hashtable;

import oracle.mgw.admin.MgwAdminException;
import oracle.mgw.common.DestData;
import oracle.mgw.common.DestParams;
import oracle.mgw.common.FatalException;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.LogIdSet;
import oracle.mgw.common.MgwConstants;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgLink;
import oracle.mgw.common.SubParams;

/**
 * Jobdata is used to keep certain information associated with a job.
 */
public class JobData
{
  protected String pid; // message gateway subscriber ID
  protected String guid; // global unique ID for this subscriber
  protected String srcName;
  protected String destName;
  protected String exName;

  /**
   * The three destinations are resolved lazily by init, createAlterNativeSub or close; null means
   * not yet resolved, or released after a failure.
   */
  protected DestData srcQ = null;
  protected DestData targetQ = null;
  protected DestData exQ = null;

  protected boolean isInbound;
  protected boolean isJmsJob;

  private String selector = null; // content-based subscription
  private String tranFunc = null; // transformation

  /**
   * Read for the MSGBATCHSIZE entry in init and passed unchanged to every consumer and producer
   * registration or alteration.
   */
  private Hashtable subOptions = null; // options in table format

  private long latency; // for inbound job only
  private long lastPollingTime = 0;// for inbound job only

  private MsgLink srcLink = null;
  private MsgLink destLink = null;

  private Agent agent;

  private DestMgr destMgr;

  /* following protected members are for usage in job related classes */
  protected Object jobMutex; // synchronization mutex for job
  /**
   * Holds exactly one of JOB_DEACTIVATED, JOB_ACTIVATED or JOB_DELETED; each lifecycle method
   * throws FatalException 201 when it finds any other value.
   */
  protected int jobState;
  /**
   * Bit set of the JOB_IDLE..JOB_POLLING flags, except that activate, setFailed and update assign
   * JOB_FAILED as the whole value; the wait loops compare with == to tell when only JOB_QUIESCENT
   * is left.
   */
  protected int jobStatus;
  /**
   * close blocks until this drops to zero after marking the job deleted.
   */
  protected int numWorkers = 0;
  /**
   * Starts at MgwConstants.batchSize() and is replaced in init by a valid MSGBATCHSIZE option.
   */
  protected int batchSize;

  // inbound only
  private long lastDeqTxSeqNo; // hashtable mutex is used for sync

  private long lastEnqTxSeqNo; // tid, recNo, queueid, seqno

  // outbound only
  private long lastComTxSeqNo; // tid, recNo, queueid, seqno

  /**
   * Keys are Long sequence numbers; deactivate and close only finish quiescing once this table is
   * empty.
   */
  private Hashtable deqLogRecs = new Hashtable(); // commited dequeue log
                                                  // records
  protected EnqLogRec enqLogRec = null; // enqueue log record

  private int totalNumberMsgs;
  private int totalNumberExMsgs;
  private long lastWriteTime;
  protected long lastRetryTime;
  protected int retryCount; // any message processed successfully will reset
                            // this

  private long lastErrorTime; // record system time of last caught exception.
                              // Never reset this.
  private int lastErrorCode;
  /**
   * -1 means no missing-message request is pending; setMissingMsgReq keeps only the first sequence
   * number it receives.
   */
  private long missingMsgReq;
  private boolean ignoreMissingMsgs;
  private boolean missingLogs;
  private boolean dumpLogRecs; // dump log records on admin console
  private boolean cleanLogRecs; // clean log records. Only applicable if all
                                // missing messages are abandoned.

  private Object syncCount = new Object();

  /**
   * Guarded by syncCount rather than jobMutex, so getMsgCount and setMsgCount do not contend with
   * the lifecycle methods.
   */
  private int msgCount = 0; // number of messages need to be dequeued

  private MgwLog logger;

  private boolean subCreated = false;
  /**
   * The *Altered flags start true, so nothing is altered until update clears them for items
   * already registered.
   */
  private boolean subAltered = true;
  private boolean consRegistered = false;
  private boolean consAltered = true;
  private boolean prodRegistered = false;
  private boolean prodAltered = true;

  /**
   * Filled by initLoggingIds and released in close; null means no log set is registered on that
   * link.
   */
  private LogIdSet srcLogIds = null;
  private LogIdSet destLogIds = null;
  protected String srcLogCons = null; // consumer
  protected String srcLogBrow = null; // browser
  protected String srcLogProd = null; // producer
  protected String destLogCons = null; // consumer
  protected String destLogBrow = null; // browser
  protected String destLogProd = null; // producer
  private boolean srcLogSubCreated = false;
  private boolean destLogSubCreated = false;

  protected DupData dupData = new DupData();

  protected int srcTopicLogCount = 0;
  protected int destTopicLogCount = 0;

  private static final int STATISTIC_INTERVAL = 1000;

  // the following 4 states should be mutual exclusive
  protected static final int JOB_DEACTIVATED = 0;
  protected static final int JOB_ACTIVATED = 1;
  protected static final int JOB_DELETED = 2;
  // the following states can be bitwise'd
  protected static final int JOB_IDLE = 0;
  protected static final int JOB_DEQUEUEING = 1;
  protected static final int JOB_ENQUEUEING = 2;
  protected static final int JOB_COMMITTING = 4;
  protected static final int JOB_RECOVERING = 8;
  protected static final int JOB_QUIESCENT = 16;
  protected static final int JOB_TO_FAIL = 32;
  /**
   * Unlike the other flags, JOB_FAILED is assigned as the whole status, and every quiesce loop
   * stops once status equals it.
   */
  protected static final int JOB_FAILED = 64;
  protected static final int JOB_TO_CLEAN = 128;
  protected static final int JOB_CLEANED = 256;
  protected static final int JOB_POLLING = 512;

  private static final long MAX_LOG_CLEANING_TIME = 10000; // 10 seconds

  private static final String FACILITY = "Engine";

  /**
   * Inbound jobs read from a foreign destination and write through the AQ JMS link or the AQ link;
   * outbound jobs do the reverse. isDel creates the job already in JOB_DELETED.
   */
  protected JobData(SubParams subp, DestMgr dm, Agent agent, boolean isDel)
      throws FatalException
  {
    this.pid = subp.getSubscriberID();
    this.guid = subp.getGuid();
    this.srcName = subp.getSrcQueueName();
    this.destName = subp.getDestQueueName();
    this.exName = subp.getExQueueName();
    this.isInbound = subp.isInbound();
    this.selector = subp.getSelector();
    this.tranFunc = subp.getTransformation();
    this.subOptions = subp.getOptions();
    isJmsJob = subp.jmsSubscriber();
    batchSize = MgwConstants.batchSize();

    this.destMgr = dm;

    if (isInbound)
    {
      srcLink = destMgr.getForeignDestLink(srcName);
      if (isJmsJob)
        destLink = destMgr.getAqJmsLink();
      else
        destLink = destMgr.getAqLink();
    }
    else
    {
      if (isJmsJob)
        srcLink = destMgr.getAqJmsLink();
      else
        srcLink = destMgr.getAqLink();
      destLink = destMgr.getForeignDestLink(destName);
    }

    jobMutex = new Object();
    jobState = isDel ? JOB_DELETED : JOB_DEACTIVATED;
    logger = MgwLog.getMgwLogger();
    retryCount = 0;
    lastRetryTime = 0L;
    // -1 marks that no missing-message request is pending.
    missingMsgReq = -1;
    ignoreMissingMsgs = false;
    missingLogs = false;
    dumpLogRecs = false;
    cleanLogRecs = false;
    totalNumberMsgs = 0;
    totalNumberExMsgs = 0;
    lastWriteTime = System.currentTimeMillis();

    // Must be set before writeStatistics below, which reaches the admin manager through agent.
    this.agent = agent;

    // write out statistics info to prevent the possibility of old
    // messageNeed value remaining in DB.
    writeStatistics();
    // wake up agent further status check
    agent.getScheduler().notifyDeqWaiting();
    agent.getScheduler().notifyEnqWaiting();
    agent.getScheduler().notifyComWaiting();
  }

  /**
   * Keeps registering whatever it can even after a step fails and returns false if any
   * destination, logging id set or subscription could not be set up; callers may call it again,
   * and the flags stop completed steps from repeating.
   */
  protected boolean init() throws FatalException
  {
    boolean ret = true;

    if (isInbound) // default
    {
      if (srcQ == null)
        srcQ = destMgr.getForeignDest(srcName);
      if (targetQ == null)
        targetQ = destMgr.getAQDest(destName, isJmsJob);
      if (exName != null)
      {
        // A resolved foreign exception destination is kept when exName still equals
        // "destID@linkName"; for ID Q1 on link L1 that is "Q1@L1", and any other name resolves a
        // new one.
        if (exQ != null)
        {
          DestParams dp = exQ.getDestParams();
          String tempname = dp.getDestID() + "@" + dp.getLinkName();
          if (!exName.equals(tempname))
            exQ = destMgr.getForeignDest(exName);
        }
        else
          exQ = destMgr.getForeignDest(exName);
      }
      else
        exQ = null;
    }
    else
    {
      if (srcQ == null)
        srcQ = destMgr.getAQDest(srcName, isJmsJob);
      if (targetQ == null)
        targetQ = destMgr.getForeignDest(destName);
      if (exName != null)
      {
        // The previous AQ exception queue is released only when its ID differs from exName, while
        // getAQDest is called again on every init.
        if ((exQ != null) && (!exName.equals(exQ.getDestID())))
          destMgr.ungetAQDest(exQ.getDestID(), isJmsJob);
        exQ = destMgr.getAQDest(exName, isJmsJob);
      }
      else
      {
        if (exQ != null)
          destMgr.ungetAQDest(exQ.getDestID(), isJmsJob);
        exQ = null;
      }
    }

    if (srcQ == null)
    {
      // Setting retryCount to 16 makes needCreateAlterSub return false.
      retryCount = 16;
      logger.logMsg(FACILITY, 442, srcName, pid);
      ret = false;
    }
    else if (targetQ == null)
    {
      logger.logMsg(FACILITY, 442, destName, pid);
      ret = false;
    }
    else if ((exName != null) && (exQ == null))
    {
      logger.logMsg(FACILITY, 442, exName, pid);
      ret = false;
    }

    // set up the logging ids of both links
    if (!initLoggingIds())
      ret = false;

    // First pass registers the consumer; a later pass after update cleared consAltered sends the
    // new selector, transformation and options instead.
    if (srcQ != null)
    {
      if (!consRegistered)
      {
        srcLink.registerConsumer(guid, srcQ, pid, selector, tranFunc, false,
            subOptions);
        consRegistered = true;
      }
      else if (!consAltered)
      {
        srcLink.alterConsumer(guid, selector, tranFunc, subOptions);
        consAltered = true;
      }
    }
    if (targetQ != null)
    {
      if (!prodRegistered)
      {
        destLink.registerProducer(guid, targetQ, tranFunc, subOptions);
        prodRegistered = true;
      }
      else if (!prodAltered)
      {
        destLink.alterProducer(guid, tranFunc, subOptions);
        prodAltered = true;
      }
    }

    if (srcQ != null)
    {
      // Only topics need a subscription; for a queue both flags are set so needCreateAlterSub has
      // nothing to do.
      if (srcQ.isTopic())
      { // topic is used
        if (!subCreated)
        {
          try
          {
            srcLink.subscribe(guid);
            subCreated = true;
          }
          catch (GatewayException ge)
          {
            retryCount = 16;
            ret = false;
            logger.logMsgEx(FACILITY, 408, pid, ge);
          }
        }
        else if (!subAltered)
        {
          try
          {
            srcLink.updateSub(guid);
            subAltered = true;
          }
          catch (GatewayException ge)
          {
            retryCount = 16;
            ret = false;
            logger.logMsgEx(FACILITY, 408, pid, ge);
          }
        }
      }
      else
      { // queue is used
        subCreated = true;
        subAltered = true;
      }
    }

    // if topic is used as srcLog, subscribe to it.
    if (srcLogCons != null && hasTopicAsSrcLog() && !srcLogSubCreated)
    {
      // A failed log subscription leaves srcLogSubCreated false, so the next init tries again.
      try
      {
        srcLink.subscribe(srcLogCons);
        srcLogSubCreated = true;
      }
      catch (GatewayException ge)
      {
        ret = false;
        logger.logMsgEx(FACILITY, 440, pid, ge);
      }
    }
    // if topic is used as destLog, subscribe to it.
    if (destLogCons != null && hasTopicAsDestLog() && !destLogSubCreated)
    {
      try
      {
        destLink.subscribe(destLogCons);
        destLogSubCreated = true;
      }
      catch (GatewayException ge)
      {
        ret = false;
        logger.logMsgEx(FACILITY, 440, pid, ge);
      }
    }

    if (subOptions != null)
    {
      // The value is clamped to MIN_BATCH_SIZE..MAX_BATCH_SIZE; text that is not an integer keeps
      // whatever batchSize already held.
      String batchStr = (String) subOptions.get("MSGBATCHSIZE");
      if (batchStr != null)
      {
        try
        {
          batchSize = Integer.parseInt(batchStr);
          if (batchSize < MgwConstants.MIN_BATCH_SIZE)
            batchSize = MgwConstants.MIN_BATCH_SIZE;
          else if (batchSize > MgwConstants.MAX_BATCH_SIZE)
            batchSize = MgwConstants.MAX_BATCH_SIZE;
        }
        catch (NumberFormatException e)
        { // ignore the setting
          ;
        }
      }
    }

    // Duplicate-detection data is reset on every init.
    dupData.clear();

    return ret;
  }

  /*
   * Called when a local MGW admin requests to activate a subscriber.
   */
  protected void activate() throws GatewayException, FatalException
  {
    // A deactivated job that is still recovering blocks here until another thread calls notifyAll,
    // then rechecks the state; a deleted job throws GatewayException 407, and an activated one is
    // left alone.
    synchronized (jobMutex)
    {
      while (true)
      {
        if (jobState == JOB_DELETED)
          throw MgwUtil.GatewayException(null, 407, pid);

        // ignore activation if activated already
        if (jobState == JOB_DEACTIVATED)
        {
          if ((jobStatus & JOB_RECOVERING) != 0)
          { // recovering
            try
            {
              jobMutex.wait(0);
            }
            catch (InterruptedException e)
            {
            }
            continue;
          }
          // Activation leaves status JOB_FAILED, the same value setFailed and update leave, and
          // resets msgCount to 0.
          jobState = JOB_ACTIVATED;
          jobStatus = JOB_FAILED;
          msgCount = 0;
        }
        else if (jobState != JOB_ACTIVATED)
          throw MgwUtil.FatalException(null, 201,
              "unknown subscriber state " + jobState + " " + pid);
        break;
      }
      jobMutex.notifyAll();
    }
    agent.getScheduler().notifyDeqWaiting();
    logger.logMsg(FACILITY, 19, pid);
  }

  /*
   * Called when a local MGW admin requests to deactivate a subscriber.
   */
  protected void deactivate() throws FatalException
  {
    // waitMiliSecond stays 0, so each wait blocks until notifyAll.
    synchronized (jobMutex)
    {
      long waitMiliSecond, now;
      waitMiliSecond = 0;
      now = System.currentTimeMillis();

      while (jobState != JOB_DELETED && jobState != JOB_DEACTIVATED
          && jobStatus != JOB_FAILED)
      {
        if (jobState != JOB_ACTIVATED)
          throw MgwUtil.FatalException(null, 201,
              "unknown subscriber state " + jobState + " " + pid);

        // OR-ing in JOB_QUIESCENT signals workers to stop; the loop ends only when no other bit is
        // set and no dequeue log record is outstanding, e.g. status 17 (dequeueing plus quiescent)
        // keeps waiting while 16 with an empty table breaks.
        jobStatus |= JOB_QUIESCENT;
        if (jobStatus == JOB_QUIESCENT && deqLogRecs.isEmpty())
          break;
        try
        {
          jobMutex.wait(waitMiliSecond);
        }
        catch (InterruptedException e)
        {
        }
      }
      if (jobState == JOB_ACTIVATED)
        jobState = JOB_DEACTIVATED;

      logger.logMsg(FACILITY, 20, pid);
      jobMutex.notifyAll();
    }

    agent.getScheduler().notifyDeqWaiting();
    agent.getScheduler().notifyEnqWaiting();
    agent.getScheduler().notifyComWaiting();
  }

  /**
   * Unlike deactivate, this also accepts status JOB_QUIESCENT|JOB_TO_FAIL (48) as quiesced and
   * does not wait for dequeue log records to drain.
   */
  protected void setFailed(int errCode, String info)
  {
    synchronized (jobMutex)
    {
      while (jobState != JOB_DELETED && jobState != JOB_DEACTIVATED
          && jobStatus != JOB_FAILED)
      {
        jobStatus |= JOB_QUIESCENT;
        if (jobStatus == (JOB_QUIESCENT | JOB_TO_FAIL)
            || jobStatus == JOB_QUIESCENT)
          break;
        try
        {
          jobMutex.wait(0);
        }
        catch (InterruptedException e)
        {
        }
      }

      // A deleted job keeps its status so the cleanup in close is not overridden; otherwise the
      // error time and code are recorded.
      if (jobState != JOB_DELETED)
      {
        jobStatus = JOB_FAILED;
        lastErrorTime = System.currentTimeMillis();
        lastErrorCode = errCode;
      }

      jobMutex.notifyAll();
    }

    agent.getScheduler().notifyDeqWaiting();
    agent.getScheduler().notifyEnqWaiting();
    agent.getScheduler().notifyComWaiting();
  }

  /*
   * Called when a local MGW admin requests to delete a subscriber.
   */
  protected boolean close(boolean forced) throws FatalException
  {
    // Runs in two locked phases: first quiesce and mark JOB_DELETED with status JOB_TO_CLEAN,
    // then, after waking the scheduler, wait for workers to finish and clear the bit, and undo
    // subscriptions, registrations and the DB row. Queues are released only on success or when
    // forced.
    boolean succeed = true;

    synchronized (jobMutex)
    {
      long waitMiliSecond, now;
      waitMiliSecond = 0;
      now = System.currentTimeMillis();

      while (jobState != JOB_DELETED)
      {
        if (jobState == JOB_DEACTIVATED)
        {
          if ((jobStatus & JOB_RECOVERING) != 0)
          { // recovering
            try
            {
              jobMutex.wait(0);
            }
            catch (InterruptedException e)
            {
            }
            continue;
          }
          break;
        }
        else if (jobState != JOB_ACTIVATED)
          throw MgwUtil.FatalException(null, 201,
              "unknown subscriber state " + jobState + " " + pid);
        else if (jobStatus == JOB_FAILED)
        {
          break;
        }
        // Same quiesce rule as deactivate: exit only when status is exactly JOB_QUIESCENT and no
        // dequeue log records remain.
        jobStatus |= JOB_QUIESCENT;
        if (jobStatus == JOB_QUIESCENT && deqLogRecs.isEmpty())
          break;
        try
        {
          jobMutex.wait(waitMiliSecond);
        }
        catch (InterruptedException e)
        {
        }
      }

      jobState = JOB_DELETED;

      // initialize srcLogid and destLogid
      if (!initLoggingIds())
      { // not successful
        // With status JOB_IDLE the wait below returns once numWorkers is 0, and JOB_CLEANED is
        // never set, so close reports failure.
        jobStatus = JOB_IDLE; // force to re-init
        succeed = false;
      }
      else
        jobStatus = JOB_TO_CLEAN;
    }

    // wake up agent to recycle the subscriber
    agent.getScheduler().notifyDeqWaiting();
    agent.getScheduler().notifyEnqWaiting();
    agent.getScheduler().notifyComWaiting();

    // yield and check if agent has finished working on it
    // to speed up the recycle process
    Thread.yield();
    synchronized (jobMutex)
    {
      // The agent is expected to clear JOB_TO_CLEAN and set JOB_CLEANED; success is judged by that
      // bit right after.
      while (numWorkers != 0 || ((jobStatus & JOB_TO_CLEAN) != 0))
      {
        try
        {
          jobMutex.wait(0);
        }
        catch (InterruptedException e)
        {
        }
      }

      if ((jobStatus & JOB_CLEANED) == 0)
        succeed = false;

      // srcQ may have been released after a failure and is needed again to unsubscribe from a
      // topic.
      if (srcQ == null)
      { // the queue was ungot after a failure
        if (isInbound)
          srcQ = destMgr.getForeignDest(srcName);
        else
          srcQ = destMgr.getAQDest(srcName, isJmsJob);

        if (srcQ == null)
        {
          logger.logMsg(FACILITY, 412, pid);
          succeed = false;
        }
      }

      // unsubscribe if topic is used by message consumption
      if (srcQ != null && srcQ.isTopic())
        // srcQ can still be null here after a failure
      {
        if (!consRegistered)
        { // it is possible that consumer is not registered yet.
          srcLink.registerConsumer(guid, srcQ, pid, selector, tranFunc, false,
              subOptions);
          consRegistered = true;
        }
        try
        {
          srcLink.unsubscribe(guid);
        }
        catch (GatewayException ne)
        {
          logger.logMsgEx(FACILITY, 409, pid, ne);
          succeed = false;
        }
      }

      // remove the dest_log subscription
      if (destLogCons != null && hasTopicAsDestLog())
      {
        if (!unsubDestLog())
          succeed = false;
      }
      // if source_log is a topic
      if (srcLogCons != null && hasTopicAsSrcLog())
      {
        if (!unsubSrcLog())
          succeed = false;
      }

      // unregister consumer in the link layer
      if (consRegistered)
      {
        srcLink.unregisterConsumer(guid);
        consRegistered = false;
      }
      if (prodRegistered)
      {
        destLink.unregisterProducer(guid);
        prodRegistered = false;
      }

      // unregister source logs
      if (srcLogIds != null)
      {
        srcLink.unregisterLogSet(srcLogIds);
        srcLogIds = null;
      }
      // unregister dest logs
      if (destLogIds != null)
      {
        destLink.unregisterLogSet(destLogIds);
        destLogIds = null;
      }

      // remove the subscriber in DB
      if (succeed)
      {
        try
        {
          agent.getAdminMgr().removeSubscriber(guid);
        }
        catch (MgwAdminException ge)
        {
          logger.logMsgEx(FACILITY, 412, pid, ge);
          succeed = false;
        }
      }

      // Inbound jobs release only the AQ target; outbound jobs release the AQ source and exception
      // queues. Foreign destinations are not released here.
      if (succeed || forced)
      {
        if (isInbound)
        {
          if (targetQ != null)
            destMgr.ungetAQDest(targetQ.getDestID(), isJmsJob);
        }
        else
        {
          if (srcQ != null)
            destMgr.ungetAQDest(srcQ.getDestID(), isJmsJob);
          if (exQ != null)
            destMgr.ungetAQDest(exQ.getDestID(), isJmsJob);
        }
      }

    }

    return succeed;
  }

  /**
   * Also waits while a deactivated job is recovering. A null subp only resets retryCount and
   * clears the stored failure text; otherwise the editable settings are copied and registered
   * items are flagged for alteration on the next init or createAlterNativeSub.
   */
  protected void update(SubParams subp) throws FatalException
  {
    synchronized (jobMutex)
    {
      while (jobState != JOB_DELETED && jobStatus != JOB_FAILED
          && (jobState != JOB_DEACTIVATED
              || (jobStatus & JOB_RECOVERING) != 0))
      {
        jobStatus |= JOB_QUIESCENT;
        if (jobStatus == JOB_QUIESCENT)
          break;
        try
        {
          jobMutex.wait(0);
        }
        catch (InterruptedException e)
        {
        }
      }

      if (subp == null)
      {
        retryCount = 0;
        writeFailureInfo((String) null);
      }
      else
      {
        selector = subp.getSelector();
        tranFunc = subp.getTransformation();
        exName = subp.getExQueueName();
        subOptions = subp.getOptions();

        if (consRegistered)
          consAltered = false;
        if (prodRegistered)
          prodAltered = false;
        if (subCreated)
          subAltered = false;
      }

      // Source and target names are never changed here, and the job is left in JOB_FAILED after
      // either branch.
      jobStatus = JOB_FAILED;
      jobMutex.notifyAll();
    }

    agent.getScheduler().notifyDeqWaiting();
    agent.getScheduler().notifyEnqWaiting();
    agent.getScheduler().notifyComWaiting();
  }

  protected int getMsgCount()
  {
    int msgCount;
    synchronized (syncCount)
    {
      msgCount = this.msgCount;
    }
    return msgCount;
  }

  /**
   * -1 stores MAX_BATCH_SIZE + 1 and always notifies; zero or other negatives store 0 without
   * notifying; a positive count notifies only when the old count was 0, e.g. 0 to 5 notifies but 5
   * to 3 does not.
   */
  protected void setMsgCount(int count)
  {
    boolean sendNotif = false;
    synchronized (syncCount)
    {
      if (count == -1)
      {// when failure occurs
        msgCount = MgwConstants.MAX_BATCH_SIZE + 1; // to avoid 0 in broadcast
        sendNotif = true;
      }
      else if (count <= 0)
        msgCount = 0;
      else
      {
        if (msgCount != 0) // continue processing
          msgCount = count;
        else
        {
          msgCount = count;
          sendNotif = true;
        }
      }
    }

    if (sendNotif)
      agent.getScheduler().notifyDeqWaiting();
  }

  protected MsgLink getSrcLink()
  {
    return srcLink;
  }

  protected MsgLink getTargetLink()
  {
    return destLink;
  }

  protected void setEnqLogRec(EnqLogRec log)
  {
    enqLogRec = log;
  }

  /**
   * A missing record is treated as fatal, since every committed dequeue should still be in memory.
   */
  protected DeqLogRec getDeqLogRec(long seqno) throws FatalException
  {
    Long recid = new Long(seqno);
    DeqLogRec rec = (DeqLogRec) deqLogRecs.get(recid);
    if (rec == null)
      throw MgwUtil.FatalException(null, 201,
          "missing log record in memory");
    return rec;
  }

  protected void addDeqLogRec(DeqLogRec log) throws FatalException
  {
    // Records must arrive in order: with lastDeqTxSeqNo at 41 only 42 is accepted. This method
    // does not advance lastDeqTxSeqNo; the caller must call setDeqSeqNo.
    if (log.logseqNo != lastDeqTxSeqNo + 1)
    {
      // TODO: should notify exception of missing log rec
      throw MgwUtil
          .FatalException(null, 401, String.valueOf(log.logseqNo));
    }

    Long recid = new Long(log.logseqNo);
    // A record already stored under the same number throws FatalException 402.
    if (deqLogRecs.put(recid, log) != null)
    {
      throw MgwUtil.FatalException(null, 402, String
          .valueOf(log.logseqNo));
    }
  }

  /**
   * Removal follows commit order: only lastComTxSeqNo + 1 may be removed, and the caller advances
   * it with setComSeqNo.
   */
  protected void delDeqLogRec(long no) throws FatalException
  {
    if (no != lastComTxSeqNo + 1)
    {
      // TODO: should notify exception of missing log rec
      throw MgwUtil.FatalException(null, 401, String.valueOf(no));
    }

    Long recid = new Long(no);
    if (deqLogRecs.remove(recid) == null)
    {
      throw MgwUtil.FatalException(null, 401, String.valueOf(no));
    }
  }

  protected void cleanDeqLogRecs()
  {
    deqLogRecs.clear();
  }

  protected long getDeqSeqNo()
  {
    return lastDeqTxSeqNo;
  }

  protected void setDeqSeqNo(long no)
  {
    lastDeqTxSeqNo = no;
  }

  protected long getEnqSeqNo()
  {
    return lastEnqTxSeqNo;
  }

  protected void setEnqSeqNo(long no)
  {
    lastEnqTxSeqNo = no;
  }

  protected void setComSeqNo(long no)
  {
    lastComTxSeqNo = no;
  }

  protected long getComSeqNo()
  {
    return lastComTxSeqNo;
  }

  protected int getNumLogs()
  {
    return deqLogRecs.size();
  }

  /**
   * Admin failures are logged and swallowed, so statistics writes never interrupt the job.
   */
  protected void writeStatistics()
  {
    try
    {
      agent.getAdminMgr().setSubStatistic(guid, getTotalNumMsgs(),
          getTotalNumExMsgs());
    }
    catch (MgwAdminException ex)
    {
      logger.logMsgEx(FACILITY, ex.getCode(), pid, ex);
    }
  }

  /**
   * Stores the current retryCount with errinfo; update passes null to clear the text.
   */
  protected void writeFailureInfo(String errinfo)
  {
    try
    {
      agent.getAdminMgr().setSubInfo(guid, retryCount, errinfo);
    }
    catch (MgwAdminException ex)
    {
      logger.logMsgEx(FACILITY, ex.getCode(), pid + "(" + guid + ")", ex);
    }
  }

  protected void setTotalNumMsgs(int num)
  {
    totalNumberMsgs = num;
  }

  protected void incTotalNumMsgs(int inc)
  {
    totalNumberMsgs += inc;
  }

  protected int getTotalNumMsgs()
  {
    return totalNumberMsgs;
  }

  protected void setTotalNumExMsgs(int num)
  {
    totalNumberExMsgs = num;
  }

  protected void incTotalNumExMsgs(int inc)
  {
    totalNumberExMsgs += inc;
  }

  protected int getTotalNumExMsgs()
  {
    return totalNumberExMsgs;
  }

  /**
   * Registers a log set only on a link that reports LOGGING_PERSISTENT_TRANS and has none yet, so
   * calls after success do nothing. Codes 437 and 432 are used for the foreign link, 438 and 433
   * for the AQ link, whichever side it is on.
   */
  private boolean initLoggingIds() throws FatalException
  {
    boolean loggingRet = true;

    // if src link supporting logging
    int loggingDesc = srcLink.loggingSupport();
    if ((loggingDesc & MsgLink.LOGGING_PERSISTENT_TRANS) != 0 && srcLogIds == null)
    {
      try
      {
        // register source id
        srcLogIds = srcLink.registerLogSet(MsgLink.SOURCE_LOG, pid, guid);
      }
      catch (GatewayException ge)
      {
        if (isInbound)
          logger.logMsgEx(FACILITY, 437, srcLink
              .getLinkParamsNFactory().getName(), ge);
        else
          logger.logMsgEx(FACILITY, 438, srcLink
              .getLinkParamsNFactory().getName(), ge);
        loggingRet = false;
      }
      // Catches both an exception and a null return from registerLogSet; the consumer, browser and
      // producer ids are copied only on success.
      if (srcLogIds == null)
      {
        if (isInbound)
          logger.logMsg(FACILITY, 432, srcLink
              .getLinkParamsNFactory().getName());
        else
          logger.logMsg(FACILITY, 433, srcLink
              .getLinkParamsNFactory().getName());
        loggingRet = false;
      }
      else
      {
        srcLogCons = srcLogIds.getConsumerId();
        srcLogBrow = srcLogIds.getBrowserId();
        srcLogProd = srcLogIds.getProducerId();
      }
    }

    // if dst link supporting logging
    loggingDesc = destLink.loggingSupport();
    if ((loggingDesc & MsgLink.LOGGING_PERSISTENT_TRANS) != 0 && destLogIds == null)
    {
      try
      {
        destLogIds = destLink.registerLogSet(MsgLink.DESTINATION_LOG, pid, guid);
      }
      catch (GatewayException ge)
      {
        if (isInbound)
          logger.logMsgEx(FACILITY, 438, destLink
              .getLinkParamsNFactory().getName(), ge);
        else
          logger.logMsgEx(FACILITY, 437, destLink
              .getLinkParamsNFactory().getName(), ge);
        loggingRet = false;
      }
      if (destLogIds == null)
      {
        if (isInbound)
          logger.logMsg(FACILITY, 433, destLink
              .getLinkParamsNFactory().getName());
        else
          logger.logMsg(FACILITY, 432, destLink
              .getLinkParamsNFactory().getName());
        loggingRet = false;
      }
      else
      {
        destLogCons = destLogIds.getConsumerId();
        destLogBrow = destLogIds.getBrowserId();
        destLogProd = destLogIds.getProducerId();
      }
    }

    return loggingRet;
  }

  /**
   * Dereferences srcQ, so it must be called only after srcQ is resolved; true only for JMS jobs
   * whose source is a topic.
   */
  protected boolean isNotPipelinable()
  {
    return (isJmsJob && srcQ.isTopic());
  }

  protected boolean srcNotAllowDeqByMsgId()
  {
    return (isJmsJob && srcQ.isTopic());
  }

  /**
   * True when the source link keeps its logs in topics, which is when init subscribes srcLogCons
   * and close unsubscribes it.
   */
  protected boolean hasTopicAsSrcLog()
  {
    if ((srcLink.loggingSupport() & MsgLink.LOGGING_USING_TOPICS) != 0)
      return true;
    else
      return false;
  }

  protected boolean hasTopicAsDestLog()
  {
    if ((destLink.loggingSupport() & MsgLink.LOGGING_USING_TOPICS) != 0)
      return true;
    else
      return false;
  }

  protected void setLatency(long lan)
  {
    latency = lan;
  }

  protected long getLatency()
  {
    return latency;
  }

  protected void setLastPollingTime(long lastPoll)
  {
    lastPollingTime = lastPoll;
  }

  protected long getLastPollingTime()
  {
    return lastPollingTime;
  }

  protected void unsetToIgnoreMissingMsgs()
  {
    ignoreMissingMsgs = false;
  }

  /**
   * Returns false and changes nothing unless a missing-message request is pending.
   */
  protected boolean setToIgnoreMissingMsgs()
  {
    boolean ret;
    if (missingMsgReq < 0)
      ret = false;
    else
    {
      ignoreMissingMsgs = true;
      ret = true;
    }
    return ret;
  }

  /**
   * Both the ignore flag and the pending request's sequence number must match.
   */
  protected boolean toIgnoreMissingMsgs(long seqno)
  {
    return ignoreMissingMsgs && (seqno == missingMsgReq);
  }

  protected void unsetMissingMsgReq()
  {
    missingMsgReq = -1;
  }

  /**
   * A repeat of the pending number is a no-op; a different number is logged with code 201 and
   * dropped, keeping the first request.
   */
  protected void setMissingMsgReq(long seqno) throws FatalException
  {
    if (missingMsgReq < 0)
      missingMsgReq = seqno;
    else if (missingMsgReq != seqno)
      logger.logMsg(FACILITY, 201, "multiple requests( "
          + missingMsgReq + ", " + seqno + ") with missing messages.");
  }

  protected boolean getDumpLogRecs()
  {
    return dumpLogRecs;
  }

  protected void setDumpLogRecs(boolean val)
  {
    dumpLogRecs = val;
  }

  protected boolean getCleanLogRecs()
  {
    return cleanLogRecs;
  }

  /**
   * Turning cleaning on is refused (returns false) unless missing logs were reported; turning it
   * off always succeeds.
   */
  protected boolean setCleanLogRecs(boolean val)
  {
    boolean ret = true;
    if (val)
    {
      if (missingLogs)
      {
        cleanLogRecs = val;
        ret = true;
      }
      else
        ret = false;
    }
    else
    {
      cleanLogRecs = val;
      ret = true;
    }
    return ret;
  }

  protected void setMissingLogs(boolean val)
  {
    missingLogs = val;
  }

  /**
   * Clearing destLogSubCreated on success lets a later init subscribe again.
   */
  protected boolean unsubDestLog()
  {
    boolean ret = true;
    try
    {
      destLink.unsubscribe(destLogCons);
      destLogSubCreated = false;
    }
    catch (GatewayException ne)
    {
      logger.logMsgEx(FACILITY, 441, pid, ne);
      ret = false;
    }

    return ret;
  }

  protected boolean unsubSrcLog()
  {
    boolean ret = true;
    try
    {
      srcLink.unsubscribe(srcLogCons);
      srcLogSubCreated = false;
    }
    catch (GatewayException ne)
    {
      logger.logMsgEx(FACILITY, 441, pid, ne);
      ret = false;
    }

    return ret;
  }

  /**
   * Sequence numbers and the statistics counters are left untouched.
   */
  protected void resetLoggingInfo()
  {
    enqLogRec = null;
    deqLogRecs.clear();
    missingMsgReq = -1;
    ignoreMissingMsgs = false;
  }

  /**
   * E.g. subCreated true, subAltered false and retryCount 0 gives true; once retryCount is 16 it
   * is false whatever the flags.
   */
  protected boolean needCreateAlterSub()
  {
    return ((!subCreated || !subAltered) && retryCount != 16);
  }

  /**
   * Re-resolves a released source, then creates or updates the topic subscription, registering or
   * altering the consumer first; any failure sets retryCount to 16 and writes the failure text for
   * the admin.
   */
  protected void createAlterNativeSub() throws FatalException
  {
    String errinfo = null;

    if (srcQ == null)
    { // the queue was ungot after a failure
      if (isInbound)
        srcQ = destMgr.getForeignDest(srcName);
      else
        srcQ = destMgr.getAQDest(srcName, isJmsJob);

      if (srcQ == null)
      {
        retryCount = 16;
        logger.logMsg(FACILITY, 442, srcName, pid);
        errinfo = logger.getMsg(442, srcName, pid);
        writeFailureInfo(errinfo);
        return;
      }
    }

    // create/alter
    if (srcQ.isTopic())
    { // subscription is only available if topic is used.
      if (!consRegistered)
      {
        srcLink.registerConsumer(guid, srcQ, pid, selector, tranFunc, false,
            subOptions);
        consRegistered = true;
      }
      else if (!consAltered)
      {
        srcLink.alterConsumer(guid, selector, tranFunc, subOptions);
        consAltered = true;
      }

      if (!subCreated)
      {
        try
        {
          srcLink.subscribe(guid);
          subCreated = true;
        }
        catch (GatewayException ge)
        {
          retryCount = 16;
          logger.logMsgEx(FACILITY, 408, pid, ge);
          errinfo = logger.getMsg(408, pid);
        }
      }
      else if (!subAltered)
      {
        try
        {
          srcLink.updateSub(guid);
          subAltered = true;
        }
        catch (GatewayException ge)
        {
          retryCount = 16;
          logger.logMsgEx(FACILITY, 408, pid, ge);
          errinfo = logger.getMsg(408, pid);
        }
      }
    }
    else
    { // queue is used
      subCreated = true;
      subAltered = true;
    }

    if (errinfo != null)
      writeFailureInfo(errinfo);
  }

}

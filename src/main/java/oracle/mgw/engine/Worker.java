/*
 * Runs a worker thread that repeatedly takes a ready job from the scheduler and acts on it.
 * Depending on the action, it forwards a batch of messages from a source link to a target link,
 * recovers the job after a failure, removes the job's log records, or creates its subscription.
 * Forwarding runs in three ordered phases. deqMessages receives a batch and commits a dequeue log
 * record in its own log operation. enqMessages sends the batch and an enqueue log record in one
 * target transaction. commitMessages then removes the batch and its log records in one source
 * transaction. Recovery reads these records back and compares sequence numbers to decide which
 * logged batches already reached the target. The batch arrays, counters and operation handles are
 * instance fields shared by every method, so a worker serves one job at a time, and myRun resets
 * them before each job.
 */
package oracle.mgw.engine;

import java.util.ArrayList;

import oracle.mgw.common.FatalException;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.LogMessage;
import oracle.mgw.common.MGWException;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwConstants;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgLink;
import oracle.mgw.common.MsgProducer;
import oracle.mgw.common.OPHandle;
import oracle.mgw.common.SkipJobException;

/**
 * The thread leaves its loop only when getStop turns true between jobs, because forceStop does
 * nothing. Any FatalException, RuntimeException or Error that escapes a job shuts the whole agent
 * down.
 */
public class Worker extends ManagedThr
{
  private Agent agent;
  private Scheduler scheduler;

  /**
   * These three arrays run in parallel and are sized to MAX_BATCH_SIZE. Entry i of msgs, msgids
   * and isPers describes the i-th kept message of the current batch. Only indexes below msgCount
   * are valid. A null msgs entry marks a message that failed to be received or sent, which is then
   * tracked only by its id.
   */
  private Message [] msgs = new Message[MgwConstants.MAX_BATCH_SIZE];
  private MessageID [] msgids = new MessageID[MgwConstants.MAX_BATCH_SIZE];
  /**
   * Set only for a persistent message with no expiry. Recovery fails the job over a missing source
   * message only when this flag is set; otherwise the absence is just traced.
   */
  private boolean [] isPers = new boolean[MgwConstants.MAX_BATCH_SIZE];
  /**
   * Id of the message whose receive raised a MessageException in this batch. Once it is set the
   * dequeue loop stops, so that message is always the last entry in the buffers.
   */
  private MessageID msgExDeqMsgid; 
  private int msgExCount;
  /**
   * Ids of batch messages that go to the exception queue instead of the target, filled by
   * enqMessages; only the first msgExCount entries are used.
   */
  private MessageID [] msgExids = new MessageID[MgwConstants.MAX_BATCH_SIZE];
  /**
   * The first MessageException of the batch. enqMessages rethrows it only after the target commit,
   * so the good messages are delivered before the job fails.
   */
  private MGWException msgExEx;
  /**
   * msgCount counts the buffered entries. msgDeqCount counts every receive, including duplicates
   * and failures, and is checked against batchSize. msgDupCount counts the recognised duplicates.
   * Example: batch size 10 with 3 duplicates gives msgDeqCount 10, msgCount 7 and msgDupCount 3.
   */
  private int msgCount;
  private int msgDeqCount;
  private int msgDupCount;
  private MsgLink srclink = null;
  private MsgLink targetlink = null;
  /**
   * Open operations on each link. Every commit or rollback sets the field back to null, so
   * returnHandle only rolls back operations that are still open.
   */
  private OPHandle srchd = null;
  private OPHandle targethd = null;
  private MessageID deqLogid;
  private MessageID enqLogid;
  /**
   * Log records that commitMessages must close for this batch. processJob or recoverJob sizes it
   * before each batch, and logsToCommitCount is the next free slot.
   */
  private LogId[] logsToCommit = null;
  private int logsToCommitCount;
  /**
   * Messages diverted to the exception queue in this batch; they are added to the job's totals
   * only after the source commit succeeds.
   */
  private int numExMsgsToCommit = 0;

  private MgwLog logger;
  
  /**
   * Byte cap that stops a non-JMS batch once the summed message sizes reach it.
   */
  private final static int MAX_BYTES = 2097152;
  /**
   * When either topic log count of a job passes this value, processJob marks the job failed. The
   * recovery collect steps then reset the counts.
   */
  private final static int LOG_CLEANING_THREADSHOLD = 256;

  private static final String FACILITY = "Engine";
  private static final int COMPONENT = MgwLog.ENGINE;
  
  protected Worker(int id, Agent agent)
  {
    // The thread name is "worker" followed by the id; the scheduler is cached from the agent for
    // all later waits and notifies.
    super("worker" + id);
    this.agent = agent;
    this.scheduler = agent.getScheduler();
    logger = MgwLog.getMgwLogger();
  }// Worker

  @Override
  protected void myRun() 
  {
    try
    {
      while(!getStop())
      {
        JobData job = null;
        // Per-job state is reset here because these fields outlive a job. msgids and isPers need
        // no clearing, since they are rewritten below msgCount before any use.
        msgCount = 0;
        msgDeqCount = 0;
        msgDupCount = 0;
        for(int i = 0;i < MgwConstants.MAX_BATCH_SIZE;i++)
          msgs[i] = null;
        srchd = null;
        targethd = null;
        msgExDeqMsgid = null;
        msgExCount = 0;
        msgExEx = null;  
        if (logger.isTRACE_LITE(COMPONENT))
          logger.trace(FACILITY, "looking for a job", 1, COMPONENT);
        // A null result means no job is ready; the loop then rechecks the stop flag and asks
        // again.
        SchRet jobFound = scheduler.findReadyJob();
        if (jobFound == null) continue;
        job = jobFound.schJob;
        // The links are cached in fields so every helper can use them without the job being passed
        // along.
        srclink  = job.getSrcLink();
        targetlink = job.getTargetLink();
        if (jobFound.action == SchRet.SCH_CLEANING)
        {
          cleanJob(job);        
        }
        else if (jobFound.action == SchRet.SCH_SUBSCRIBING)
        {
          createDurableSub(job);
        }
        else if (jobFound.action == SchRet.SCH_DEQUEUEING)
        {
          processJob(job);
        }
        else if (jobFound.action == SchRet.SCH_RECOVERING)
        {
          recoverJob(job);
        }
        else
        {
          // An unknown action becomes a FatalException, which the catch below turns into an agent
          // shutdown.
          throw MgwUtil.FatalException(null, 405, 
            String.valueOf(jobFound.action));
        }
      } // end of while
    }
    catch (FatalException fe)
    {
      // The per-job methods let only FatalException escape, so reaching this point ends the worker
      // and shuts down the agent with the cause attached.
      agent.shutdown(logger.getMsg(3), fe);
    }
    catch (RuntimeException rtEx)
    {
      agent.shutdown(logger.getMsg(3), rtEx);
    }
    catch (Error er)
    {
      agent.shutdown(logger.getMsg(3), er);
    }  
  } // end of myRun

  
  /**
   * Used during recovery for a logged batch whose sequence number is at most the enqueue log's.
   * Such messages already reached the target, so they are removed from the source. Messages listed
   * as exceptions in the enqueue log are instead moved to the exception queue. All changes stay in
   * srchd until commitMessages commits them.
   */
  private void moveDupMsgs(JobData job, DeqLogRec deRec,
    EnqLogRec enRec)   
    throws GatewayException, FatalException
  {
    if (logger.isTRACE_LITE(COMPONENT))
      logger.trace(FACILITY, "entering moveDupMsgs for job " + job.pid, 1, COMPONENT);
    
    // For sources that cannot dequeue by id this loop runs zero times. Those duplicates are
    // dropped later in deqMessages through job.dupData.
    for(int i = 0;!job.srcNotAllowDeqByMsgId() && i < deRec.msgCount;i++)
    {
      boolean existing;
      boolean foundMatchMsgId = false;
      // Exception ids are compared only when the dequeue log is the same batch as the enqueue log,
      // since the enqueue log lists exception ids for its own batch only.
      if (deRec.logseqNo == enRec.logseqNo)
        for(int j = 0;j < enRec.msgidCount && !foundMatchMsgId;j++) 
          if (deRec.msgids[i].equals(enRec.msgids[j])) foundMatchMsgId = true; 
      
      if (foundMatchMsgId)
      {
        if (job.exQ == null)
          throw MgwUtil.GatewayException(
            null, 431, job.pid);

        MessageID mid = srclink.moveToExceptionQueue(srchd,
          job.guid, job.exQ, deRec.msgids[i]);
        
        boolean incExCount = true;
        // A null id means the message was not found on the source. For a persistent message this
        // is an error unless the job was told to ignore missing messages for this sequence number.
        if (mid==null && deRec.isPers[i])
        {
          if (job.toIgnoreMissingMsgs(deRec.logseqNo))
          {
            logger.logMsg(FACILITY, 49,
              deRec.msgids[i].getIDAsString(), job.pid);
          }
          else
          {
            // The missing batch is recorded on the job before failing, so a later recovery can be
            // told to ignore it. commitMessages clears the request once that sequence number
            // commits.
            job.setMissingMsgReq(deRec.logseqNo);
            throw MgwUtil.GatewayException(
              null, 415, job.pid);
          }
          incExCount = false;
        }
        // Counted toward the job's exception total only after the source commit in commitMessages.
        if (incExCount) numExMsgsToCommit++;
        if (mid != null)
        {
          logger.logMsg(FACILITY, 46, 
            job.pid, deRec.msgids[i].getIDAsString(),
            mid.getIDAsString());
        }
      }
      else
      {
        // removeMsg reports whether the message still existed. The removal joins srchd and is made
        // permanent only by the source commit.
        existing = srclink.removeMsg(
          srchd, job.guid, deRec.msgids[i]);
        if (!existing && deRec.isPers[i])
        {
          // following part is only for persistent message
          if (job.toIgnoreMissingMsgs(deRec.logseqNo))
          {
            logger.logMsg(FACILITY, 49,
              deRec.msgids[i].getIDAsString(), job.pid);
          }
          else
          {
            job.setMissingMsgReq(deRec.logseqNo);
            throw MgwUtil.GatewayException(
              null, 415, job.pid);
          }
        } 
        if (logger.isTRACE_LITE(COMPONENT))
          logger.trace(FACILITY, "removed a message for " + job.pid,
            1, COMPONENT); 
      }
    } // for each msg in deq log
    // The record goes back into the job's in-memory logs and the dequeue sequence advances to it,
    // so commitMessages with updateSeq true can delete it and move the commit sequence.
    job.addDeqLogRec(deRec);
    job.setDeqSeqNo(deRec.logseqNo);
    
    if (logger.isTRACE_LITE(COMPONENT))
      logger.trace(FACILITY, "leaving moveDupMsgs for job " + job.pid, 1, COMPONENT);
      
  } // moveDupMsgs
  
  // remove already dequeued messages when src allows deq by message Id 
  private void avoidDupMsgs(JobData job, 
    DeqLogRec deRec)
    throws GatewayException, FatalException
  {
    if (logger.isTRACE_LITE(COMPONENT))
      logger.trace(FACILITY, "entering avoidDupMsgs for job " + job.pid, 1, COMPONENT);  
    
    // Only queue-style sources reach this method; calling it for a source that cannot dequeue by
    // id is treated as fatal.
    if (job.srcNotAllowDeqByMsgId()) 
      throw MgwUtil.FatalException(null, 201, 
        "avoidDupMsgs is called for topic src.");
        
    // Every logged message is removed from the source, with no exception-queue step. This differs
    // from moveDupMsgs, which first checks the enqueue log's exception ids.
    for(int i = 0;i < deRec.msgCount;i++)
    {
      boolean existing;
      existing = srclink.removeMsg(
         srchd, job.guid, deRec.msgids[i]);
      // A missing persistent message fails the job unless ignoring was requested for this sequence
      // number. A missing non-persistent or expiring message is only traced.
      if (!existing)
      {
        if (deRec.isPers[i])
        {
          // following part is only for persistent message
          if (job.toIgnoreMissingMsgs(deRec.logseqNo))
          {
            logger.logMsg(FACILITY, 49,
              deRec.msgids[i].getIDAsString(), job.pid);
          }
          else
          {
            job.setMissingMsgReq(deRec.logseqNo);
            throw MgwUtil.GatewayException(
              null, 415, job.pid);
          }
        }
        else
        {
          if (logger.isTRACE_LITE(COMPONENT))
            logger.trace(FACILITY, "forwent an expired message for " + job.pid,
              1, COMPONENT); 
        }   
      } 
      else
      {
        if (logger.isTRACE_LITE(COMPONENT))
          logger.trace(FACILITY, "removed a message for " + job.pid,
            1, COMPONENT); 
      }
    } // for each msg in deq log
    job.addDeqLogRec(deRec);
    job.setDeqSeqNo(deRec.logseqNo);
    
    if (logger.isTRACE_LITE(COMPONENT))
      logger.trace(FACILITY, "leaving avoidDupMsgs for job " + job.pid, 1, COMPONENT);
      
  } // avoidDupMsgs 

  /**
   * Receives one batch into the buffers and returns the batch's new dequeue sequence number.
   * Before returning it writes and commits a dequeue log record when the source supports logging.
   * It throws SkipJobException when nothing was received. The received messages stay in the srchd
   * operation until commitMessages.
   */
  private long deqMessages(JobData job)
    throws SkipJobException, GatewayException, FatalException
  {
    if (logger.isTRACE_LITE(COMPONENT))
      logger.trace(FACILITY, "entering deqMessages for job " + job.pid, 1, COMPONENT);

    MsgConsumer cons;
    int byteCount;

    if (job.isJmsJob)
    {
      // for jms, only limit batch size: not size
      byteCount = -1;
    } 
    else
      byteCount = 0;
    
    boolean exceptionRecvd = false;
    try 
    {
      cons = srclink.getConsumer(job.guid, srchd);
      
      Message message;
      // The loop stops at batchSize receives, at MAX_BYTES of non-JMS data, or after a receive
      // failure. The byte check runs before each receive, so a batch can overshoot the cap by one
      // message. Example: after 2,000,000 bytes, a 500,000-byte message is still taken and the
      // loop then stops. For JMS jobs byteCount stays at -1, so only the batch size limits.
      while (msgDeqCount < job.batchSize && byteCount < MAX_BYTES &&
        msgExDeqMsgid==null)
      {
        message = null;
        try 
        {
          message = srclink.receive(cons);
          // A null receive ends the batch early without counting toward msgDeqCount.
          if (message == null)
          {
            if (job.srcNotAllowDeqByMsgId() && job.dupData.numDupMsgs() > 0)
              // no more messages, so all remaining dup logs can be removed
              findAllRemovableLogs(job, null);
            break;
          }
          
          DupMsg elem = null;
          // Duplicate lookup happens only for sources that cannot dequeue by id and still have
          // pending duplicates that recovery registered.
          if (job.srcNotAllowDeqByMsgId() && job.dupData.numDupMsgs() > 0)
          {
            //search for non-positive treatment of the failed messages
            // these includes either adding to XQ or purging the message 
            elem = job.dupData.getDupMsg(message.getMsgId());
          }
          
          if (elem != null)
          {
            // Action 1 copies the duplicate to the exception queue; any other action just drops
            // it. Either way it is not forwarded to the target.
            if (elem.m_action == 1)
            {
              if (job.exQ == null)
                throw MgwUtil.GatewayException(
                  null, 431, job.pid);
              MessageID exmid = 
                srclink.sendToExceptionQueue(srchd, job.exQ, message);
              numExMsgsToCommit++;  
              logger.logMsg(FACILITY, 46, 
                job.pid, message.getMsgId().getIDAsString(),
                exmid.getIDAsString());
            }  
            // message is successfully processed.
            // remove processed messages.
            findAllRemovableLogs(job, elem);
            // no need to update job.dequeSeqNo
            msgDupCount++;    
          }
          else
          {
            msgids[msgCount] = message.getMsgId();
            msgs[msgCount] = message;
            // An expiring persistent message is flagged false, so if it is gone during recovery
            // the job does not fail.
            if (message.isPersistent() && !message.expires())
            {
              isPers[msgCount] = true;
            } else
              isPers[msgCount] = false;
            msgCount++;
            // Sizes are summed only for non-JMS jobs, matching the -1 start that disables the byte
            // cap for JMS.
            if (!job.isJmsJob) byteCount += message.size();
          }
        }
        catch (MessageException msge)
        {
          // With no exception queue, a message that cannot be received cannot be diverted, so the
          // whole batch fails.
          if (job.exQ == null)
            throw new GatewayException(
              msge.getCode(), msge.getReason(), msge);
          if (msge.msgid == null)
          {
            throw MgwUtil.GatewayException(msge, 
              201,
              "MessageException with null msgid.");
          }    
          DupMsg elem = null;
          if ((job.srcNotAllowDeqByMsgId()) && job.dupData.numDupMsgs() > 0)
          {
             //search for non-positive treatment of the failed messages
            // these includes either adding to XQ or purging the message 
            elem = job.dupData.getDupMsg(msge.msgid);
          }
          if (elem != null)
          {
            if (elem.m_action == 1)
            {
              if (message==null)
                 throw MgwUtil.GatewayException(msge, 
                   201,
                   "MessageException with null msg body.");                 
              MessageID exmid = srclink.sendToExceptionQueue(
                srchd, job.exQ, message);
                numExMsgsToCommit++;                  
              logger.logMsg(FACILITY, 46, 
                job.pid, message.getMsgId().getIDAsString(),
                exmid.getIDAsString());
            }
            // message is successfully processed.
            // remove processed messages.
            findAllRemovableLogs(job, elem);
            // no need to update job.dequeSeqNo
            msgDupCount++;               
          }
          else
          {  
            // The failed message is kept by id only, with a null body, so enqMessages skips
            // sending it. enqMessages then lists the id among the exception ids of this batch.
            msgids[msgCount] = msge.msgid;
            msgs[msgCount] = null;
            isPers[msgCount] = false;
            msgCount++;
            msgExDeqMsgid = msge.msgid;
            msgExEx = msge;
          }
        }
        // Every receive counts toward the batch size, including duplicates and failed receives.
        msgDeqCount++;
      } // end of while
  
      // Nothing was received. The job's pending message count is zeroed, any retry count is reset,
      // and the job is skipped without being marked failed.
      if (msgDeqCount == 0)
      {
        job.setMsgCount(0);
        if (job.retryCount != 0)
        {
          job.retryCount = 0;
          job.writeFailureInfo(null);
        }
        throw new SkipJobException();
      }
  
      long nextDeqSeqNo;
      DeqLogRec deqRec = null;
      // The sequence number is taken under jobMutex so that concurrent workers on the same job get
      // distinct, increasing numbers. Example: a dequeue sequence of 4 makes this batch 5.
      synchronized (job.jobMutex)
      {
        nextDeqSeqNo = job.getDeqSeqNo() + 1;
        deqRec = new DeqLogRec(job.pid, job.guid, nextDeqSeqNo, msgCount,
          msgids, isPers, LogRec.DEQ_LOG_REC);
               
        job.addDeqLogRec(deqRec);
        job.setDeqSeqNo(nextDeqSeqNo);
      }
    
      // The record is committed in a separate log operation before anything is enqueued. This way
      // recovery can always find which messages a batch held.
      if (srclink.loggingSupport() != MsgLink.LOGGING_NOT_SUPPORTED)
      {
        deqLogid = writeDeqLog(srclink, deqRec.toLogMessage(), job);
        // Queued so that commitMessages closes this record in the same source transaction that
        // removes the batch.
        logsToCommit[logsToCommitCount++] = new LogId(nextDeqSeqNo, deqLogid, null);
      }
      else deqLogid = null;
      
      int msgsLeft = job.getMsgCount() - msgDeqCount;
      // The job's pending count is clamped at zero, since more messages may be received than were
      // counted.
      job.setMsgCount(msgsLeft < 0 ? 0 : msgsLeft);
      if (logger.isTRACE_LITE(COMPONENT))
        logger.trace(FACILITY, 
          "leaving deqMessages for job " + job.pid +
          " with seqno " + nextDeqSeqNo + " deqMsgCount = " + msgCount, 
          1, COMPONENT);
          
      return nextDeqSeqNo;
    }
    catch (GatewayException ge) 
    {
      exceptionRecvd = true;
      throw ge;
    }
    catch (FatalException fae) 
    {
      exceptionRecvd = true;
      throw fae;
    }
    finally
    {
      // clear the dequeue flag of this job and wake up waiters
      synchronized (job.jobMutex)
      {
        // Clearing the dequeuing flag lets the next batch of the job be dequeued. An error marks
        // the job to fail unless it is already failed; SkipJobException leaves the status alone.
        job.jobStatus &= ~JobData.JOB_DEQUEUEING;
        if (exceptionRecvd && job.jobStatus!=JobData.JOB_FAILED)
          job.jobStatus |= JobData.JOB_TO_FAIL;
        if ((job.jobStatus & JobData.JOB_QUIESCENT) != 0)
          job.jobMutex.notifyAll();
      }
      // Other workers waiting to dequeue are woken on every exit, including skips and errors.
      scheduler.notifyDeqWaiting();
    }
  } // deqMessages

  /**
   * Sends the buffered batch and its enqueue log record in one target transaction. Unless
   * isRecovery is set, it first waits until it is this batch's turn. A message that fails to send
   * is diverted by id to the exception list. The failure is reported only after the commit.
   */
  private void enqMessages(JobData job, 
    long seqno, boolean isRecovery)
    throws SkipJobException, GatewayException, FatalException
  {
    
    if (logger.isTRACE_LITE(COMPONENT))
      logger.trace(FACILITY, 
        "entering enqMessages for job " + job.pid + 
        " with request " + seqno, 1, COMPONENT);
        
    boolean exceptionRecvd = false;
    int msgsProcessed = 0;
    
    boolean enqLogUpdated = false; 
    try
    {
      // waitForEnqueue holds the batch until earlier batches of the job are enqueued; false means
      // the job should be skipped. Recovery runs alone on the job and skips this wait.
      if (!isRecovery && !scheduler.waitForEnqueue(job, seqno)) 
        throw new SkipJobException();
   
      MsgProducer msgProd = targetlink.getProducer(job.guid,
        targethd);
   
      for(int i = 0;i < msgCount;i++)
      {
        if (msgs[i] != null)
        {
          
          try
          {
            targetlink.send(msgs[i], msgProd);
          } 
          catch (MessageException msge)
          {
            if (job.exQ==null)
              throw new GatewayException(
                msge.getCode(), msge.getReason(), msge);
            if (msge.msgid == null)
            {
              throw MgwUtil.GatewayException(msge, 
                201,
                "MessageException with null msgid.");
            }  
            // The id comes from the buffered message rather than the exception, and the entry is
            // nulled so later steps treat it as not delivered.
            msgExids[msgExCount++] = msgs[i].getMsgId();
            msgs[i] = null;
            // keep the first MessageException to be thrown
            // after the enqueue is committed
            if (msgExEx == null) msgExEx = msge;
          }
          // Counts messages attempted, including diverted ones. If a GatewayException interrupts
          // the loop, this count becomes the in-memory progress record.
          msgsProcessed++;
        }
      }
      // when a MessageException is thrown at the dequeue phase
      // msg is set null.  In this case even the cause of the message
      // is an expired message, also treat it as exception message.   
      if (msgExDeqMsgid != null)
      {
        msgExids[msgExCount++] = msgExDeqMsgid;
        msgsProcessed++;
      }    

      // numMsgEnqed is the full batch size and msgExids lists the diverted ids. Recovery later
      // uses these ids to route the same messages to the exception queue.
      EnqLogRec enqRec = new EnqLogRec(job.pid,
        job.guid, seqno, msgCount, msgExCount,
        msgExids, LogRec.ENQ_LOG_REC);
        
      // if log is supported, send this log message always to dest
      if (targetlink.loggingSupport() != MsgLink.LOGGING_NOT_SUPPORTED)
      {
        try
        {
          MsgProducer logProd = targetlink.getProducer(
            job.destLogProd, targethd);
          // A topic log cannot remove a record, so an end mark closes the previous sequence number
          // before the new record is appended. Example: for seqno 5 it sends an end mark for 4,
          // then record 5. A queue log instead removes the previous record by id.
          if (job.hasTopicAsDestLog())
          {
            EnqLogRec enqEndMark = new EnqLogRec(job.pid, job.guid, 
              seqno - 1, 0, 0, null, LogRec.ENQ_END_REC);
            targetlink.send(enqEndMark.toLogMessage(), logProd);
            job.destTopicLogCount++;
          }
          else if (!targetlink.removeMsg(targethd, 
            job.destLogCons, job.enqLogRec.logmsgid))
            throw MgwUtil.GatewayException(null, 
              416, job.pid);
             
          enqLogid = targetlink.send(enqRec.toLogMessage(), 
            logProd); 
          enqRec.setLogMsgid(enqLogid);
        }
        catch (MessageException me)
        {
          throw MgwUtil.FatalException(me, 
            201, "unexpected MessageException");
        }
      }
      
      // Committing the target makes the delivered messages and the new enqueue record durable
      // together. That shared commit is what lets recovery trust the record's sequence number.
      targetlink.commit(targethd);
      targethd = null;
      job.setEnqLogRec(enqRec);
      synchronized (job.jobMutex)
      {
        job.setEnqSeqNo(seqno);
      }
      // Only delivered messages count. Example: 10 messages with 2 diverted adds 8.
      job.incTotalNumMsgs(msgCount-msgExCount);
      enqLogUpdated = true;
      // The first stored MessageException is rethrown only now, after the batch is committed, so
      // the job fails without losing delivered messages.
      if (msgExCount>0)
        throw new GatewayException(
          msgExEx.getCode(), msgExEx.getReason(), msgExEx);
    }
    catch (GatewayException ge)
    {
      // Without target logging the in-memory record is the only enqueue log. A partial failure
      // stores how many messages were attempted, so recovery's completeSending can resume.
      // Example: a failure on the 7th of 10 sends records 6 processed, and sending resumes at
      // index 6.
      if (!enqLogUpdated && 
          targetlink.loggingSupport() == MsgLink.LOGGING_NOT_SUPPORTED && 
          msgsProcessed > 0)
      {
        EnqLogRec enqRec = new EnqLogRec(job.pid, job.guid,  
          seqno, msgsProcessed, msgExCount, msgExids, LogRec.ENQ_LOG_REC);
        job.incTotalNumMsgs(msgsProcessed-msgExCount);
        job.setEnqLogRec(enqRec);
        synchronized (job.jobMutex)
        {
          job.setEnqSeqNo(seqno);
        }
      }
      exceptionRecvd = true;
      throw ge;
    }
    catch (FatalException ffe)
    {
      exceptionRecvd = true;
      throw ffe;    
    } 
    finally
    {
      // Clears the enqueuing flag, marks the job to fail on error unless already failed, and wakes
      // threads waiting on a quiescing job.
      synchronized (job.jobMutex)
      {
        job.jobStatus &= ~JobData.JOB_ENQUEUEING;
        if (exceptionRecvd && job.jobStatus!=JobData.JOB_FAILED)
           job.jobStatus |= JobData.JOB_TO_FAIL; 
        if ((job.jobStatus & JobData.JOB_QUIESCENT) != 0)
          job.jobMutex.notifyAll();
      } 
      scheduler.notifyEnqWaiting();
      // if enq is skipped, all threads sleeping at dq phase should be awaken. 
      scheduler.notifyDeqWaiting();
      if (logger.isTRACE_LITE(COMPONENT))
        logger.trace(FACILITY, 
          "leaving enqMessages for job " + job.pid + 
          " with seqno " + seqno, 1, COMPONENT);
    }
  } // enqMessages
  
  /**
   * Closes the batch's dequeue log records and any exception-queue records, then commits the
   * source operation. That commit also makes the batch's receives and removals permanent. With
   * updateSeq true the in-memory dequeue record is dropped and the commit sequence advances.
   * Unless isRecovery is set, it first waits for this batch's turn.
   */
  private void commitMessages(JobData job, long seqno, 
    boolean isRecovery, boolean updateSeq)
    throws SkipJobException, GatewayException, FatalException
  {
    if (logger.isTRACE_LITE(COMPONENT))
      logger.trace(FACILITY, 
        "entering commitMessages for job " + job.pid + 
        " with request " + seqno, 1, COMPONENT);
    boolean exceptionRecvd = false;
    boolean unsetMissingMsg = false;
    try
    {
      // waitForCommit orders commits by sequence number; false skips the job.
      if (!isRecovery && !scheduler.waitForCommit(job, seqno)) 
        throw new SkipJobException();
    
      if (srclink.loggingSupport() != MsgLink.LOGGING_NOT_SUPPORTED)
      {
        // A topic log cannot remove records, so each closed record gets an end mark with the same
        // sequence number. An exception-queue record gets its own end mark.
        if (job.hasTopicAsSrcLog())
        {
          MsgProducer logProd = srclink.getProducer(job.srcLogProd, srchd);
          for(int i = 0;i < logsToCommitCount;i++)
          {
            try
            {     
              DeqLogRec deqEndMark = new DeqLogRec(job.pid, job.guid, 
                logsToCommit[i].m_seqno, 0, null, null, LogRec.DEQ_END_REC);
              srclink.send(deqEndMark.toLogMessage(), logProd);
              job.srcTopicLogCount++;
              if (logsToCommit[i].m_exqLogMsgid != null)
              {
                DeqLogRec exqEndMark = new DeqLogRec(job.pid, job.guid, 
                  logsToCommit[i].m_seqno, 0, null, null, LogRec.EXQ_END_REC);
                srclink.send(exqEndMark.toLogMessage(), logProd);
                job.srcTopicLogCount++; 
              }
              // If a committed sequence number was the one whose missing messages were being
              // ignored, that request is cleared after the commit.
              if (job.toIgnoreMissingMsgs(logsToCommit[i].m_seqno))
              {
                unsetMissingMsg = true;
              }              
            }
            catch (MessageException me)
            {
              throw MgwUtil.FatalException(me, 
                201, "unexpected MessageException");
            }
          }   
        }
        else
        {
          // A queue log removes each record by id. A record that is already gone fails the job
          // before the commit, so the batch stays on the source.
          for(int i = 0;i < logsToCommitCount;i++)
          {
            if (!srclink.removeMsg(srchd,
              job.srcLogCons, logsToCommit[i].m_deqLogMsgid))
              throw MgwUtil.GatewayException(
                null, 417, job.pid);
            if (logsToCommit[i].m_exqLogMsgid != null && 
             !srclink.removeMsg(srchd,
              job.srcLogCons, logsToCommit[i].m_exqLogMsgid))
            {
                throw MgwUtil.GatewayException(
                  null, 417, job.pid);
            }
            if (job.toIgnoreMissingMsgs(logsToCommit[i].m_seqno))
            {
              unsetMissingMsg = true;
            } 
          }
        }
      }
     
      // This single commit removes the batch from the source and closes its logs together.
      // Recovery therefore sees either both or neither.
      srclink.commit(srchd);
      srchd = null;
      if (unsetMissingMsg)
      {
        job.unsetMissingMsgReq();
        job.unsetToIgnoreMissingMsgs();   
      }
      // Exception-queue moves count toward the job total only now, after they are committed.
      job.incTotalNumExMsgs(numExMsgsToCommit);  
      synchronized (job.jobMutex)
      {
        // Recovery passes false for batches that never reached the target, so the commit sequence
        // does not move past them.
        if (updateSeq)
        {
          job.delDeqLogRec(seqno);
          job.setComSeqNo(seqno);
          if (job.retryCount != 0)
          {
            job.retryCount = 0;
            job.writeFailureInfo(null);
          }
        } 
      } 
    }
    catch (GatewayException ge)
    {
      exceptionRecvd = true;
      throw ge;
    }
    catch (FatalException fae)
    {
      exceptionRecvd = true;
      throw fae;
    }
    finally
    {
      // Clears the committing flag and marks the job to fail on error. It then wakes commit
      // waiters and dequeue waiters, since a finished commit may let a new batch start.
      synchronized (job.jobMutex)
      {
        job.jobStatus &= ~JobData.JOB_COMMITTING;
        if (exceptionRecvd && job.jobStatus!=JobData.JOB_FAILED)
           job.jobStatus |= JobData.JOB_TO_FAIL; 
        if ((job.jobStatus & JobData.JOB_QUIESCENT) != 0)
          job.jobMutex.notifyAll();
      }
      scheduler.notifyComWaiting();
      scheduler.notifyDeqWaiting();
      if (logger.isTRACE_LITE(COMPONENT))
        logger.trace(FACILITY, 
          "leaving commitMessages for job " + job.pid + 
          " with seqno " + seqno, 1, COMPONENT);
    }
  } // commitMessages

  /**
   * Removes every log record of the job from queue-style logs on both links, each side in its own
   * operation. A side whose log is a topic, or that lacks logging, is skipped. The job becomes
   * JOB_CLEANED only when both sides succeed. This worker's count is released either way.
   */
  private void cleanJob(JobData job)
    throws FatalException
  {
    if (logger.isTRACE_LITE(COMPONENT))
      logger.trace(FACILITY, "entering cleanJob for job " + job.pid, 1, COMPONENT);
    
    boolean succeed = true;
    if (srclink.loggingSupport() != MsgLink.LOGGING_NOT_SUPPORTED &&
      !job.hasTopicAsSrcLog())
    {
      try
      {
        // Up to six attempts to get a source operation, yielding the thread between attempts.
        for(int i = 0;i <= 5;i++)
        {
          srchd = srclink.startOperation();
          if (srchd != null) break;
          Thread.yield();
        }
        if (srchd == null)
          throw MgwUtil.GatewayException(null, 421,
            job.pid);
    
        DeqLogRec[] dlogs = getDeqLogRecsForClean(job);

        for(int i = 0;i < dlogs.length;i++)
        {
          DeqLogRec log = dlogs[i];
          boolean ret;
          ret = srclink.removeMsg(srchd, job.srcLogCons,
            log.getLogMsgid());
          // A record that vanished before removal is only logged and does not fail the clean.
          if (!ret)
          {
            logger.logMsg(FACILITY, 201, 
              "a deqlog being removed gets lost." );
          }
        }
        srclink.commit(srchd);
        srchd = null;
      }
      catch (GatewayException ge)
      {
        // On failure the open operation is rolled back and the error logged. The target side is
        // still tried.
        try
        {
          if (srchd != null)
          {
            srclink.rollback(srchd);
            srchd = null;
          }
        } 
        catch (GatewayException ex)
        {
          logger.logMsgEx(FACILITY, 428,
            job.pid, ex);
        }
        logger.logMsgEx(FACILITY, 429,
          job.pid, ge);
        succeed = false;
      }
    }

    if (targetlink.loggingSupport() != MsgLink.LOGGING_NOT_SUPPORTED &&
      !job.hasTopicAsDestLog())
    {
      try
      {
        for(int i = 0;i <= 5;i++)
        {
          targethd = targetlink.startOperation();
          if (targethd != null) break;
          Thread.yield();
        }
        if (targethd == null)
          throw MgwUtil.GatewayException(null, 421,
            job.pid);
        
        EnqLogRec[] elogs = getEnqLogRecsForClean(job);
          
        for(int i = 0;i < elogs.length;i++)
        {
          EnqLogRec log = elogs[i];
          boolean ret = false;
          ret = targetlink.removeMsg(targethd, job.destLogCons, 
            log.getLogMsgid());
          if (!ret)
          {
            logger.logMsg(FACILITY, 201, 
              "an enqlog being removed gets lost.");
          }
        }
        targetlink.commit(targethd);
        targethd = null;
      }
      catch (GatewayException ge)
      {
        try
        {
          if (targethd != null)
          {
            targetlink.rollback(targethd);
            targethd = null;
          }
        } catch (GatewayException ex)
        {
          logger.logMsgEx("Engine", 428, job.pid, ex);
        }
        // On the target side, failure to get an operation (code 421) is not logged as an error;
        // other failures are.
        if (ge.getCode() != 421)
          logger.logMsgEx("Engine", 429,
            job.pid, ge);
        succeed = false;
      }
    }
      
    // JOB_CLEANED replaces the whole status only on success; the worker count drops and waiters
    // wake in both cases.
    synchronized (job.jobMutex)
    {
      if (succeed)
      {
        job.jobStatus = JobData.JOB_CLEANED;
      }
      job.numWorkers--;
      job.jobMutex.notifyAll();
    }
    
    if (logger.isTRACE_LITE(COMPONENT))
      logger.trace(FACILITY, "leaving cleanJob for job " + job.pid, 1, COMPONENT);
      
  } // cleanJob
  
  /**
   * Rebuilds a failed job from its log records. The enqueue record is read from the target, then
   * the dequeue records from the source, or the in-memory copies when a link has no logging. Then
   * each logged batch is finished: batches at or below the enqueue sequence are removed from the
   * source as duplicates, and later ones only lose their logs. Finally all three sequence numbers
   * are aligned to the enqueue sequence. Any GatewayException leaves the job JOB_FAILED.
   */
  private void recoverJob(JobData job)
    throws FatalException
  {
    EnqLogRec enqLog = null;
    DeqLogRec[] deqLogs = null;
    long smallestSeqno;
    if (logger.isTRACE_LITE(COMPONENT))
      logger.trace(FACILITY, "entering recoverJob for job " + job.pid, 1, COMPONENT);
  
    try
    {
      // The job must initialise before recovery; failure raises a GatewayException, which is
      // caught below and fails the job.
      if (!job.init())
        throw MgwUtil.GatewayException(null, 435, job.pid); 
       
      if (job.getDumpLogRecs())
      {
        dumpJobLogRecs(job);
        job.setDumpLogRecs(false);
      }

      // Cleaning wipes all log records, so the missing-logs flag is cleared with it.
      if (job.getCleanLogRecs())
      {
        cleanJobLogRecs(job);
        job.setCleanLogRecs(false);
        job.setMissingLogs(false);
      }
     
      // collect the enq log from the destination,
      // then the deq logs from the source
      setHandles(job.isInbound);
      
      // Without both operations nothing can be read. retryCount drops by one, not below zero,
      // before the job fails with code 421, which the catch below does not log as an error.
      if (srchd == null || targethd == null)
      {
        if (job.retryCount > 0)
          job.retryCount--;
        throw MgwUtil.GatewayException(null, 421, job.pid);
      }
      
      // search the destination for previous enq log
      if (targetlink.loggingSupport() != MsgLink.LOGGING_NOT_SUPPORTED)
      {
        enqLog = collectEnqLogRec(job);
      }
      else if (job.enqLogRec != null)
      {
        // A copy of the in-memory record, so completeSending below can update counts without
        // changing job.enqLogRec directly.
        enqLog = new EnqLogRec(job.enqLogRec.logpid, job.enqLogRec.logguid,
          job.enqLogRec.logseqNo, job.enqLogRec.numMsgEnqed, 
          job.enqLogRec.msgidCount, job.enqLogRec.msgids, 
          job.enqLogRec.logtype);
      }
        
      // The target is committed right after reading, which also keeps any enqueue record
      // collectEnqLogRec sent again to a topic log.
      targetlink.commit(targethd);
      targethd = null;
      
      if (srclink.loggingSupport() != MsgLink.LOGGING_NOT_SUPPORTED)
      {
        deqLogs = collectDeqLogRecs(job, enqLog);
      }
      else
      {
        // In-memory dequeue records are consecutive from the commit sequence plus one. Example:
        // comSeqNo 7 with 3 records reads 8, 9 and 10; a gap is treated as an inconsistency.
        deqLogs = new DeqLogRec[job.getNumLogs()];
        smallestSeqno = job.getComSeqNo() + 1;
        for (int i = 0; i < job.getNumLogs(); i++)
        {
          deqLogs[i] = job.getDeqLogRec(smallestSeqno+i);
          if (deqLogs[i] == null)
            throw MgwUtil.GatewayException(null, 201, 
              "inconsistent in-memory logs");
        }  
      } 
      if (logger.isTRACE_LITE(COMPONENT))
        logger.trace(FACILITY, "found " + ((enqLog != null) ? 1 : 0) + 
          " enq logs, " + deqLogs.length + " deq logs for job " + job.pid, 1, COMPONENT);
        
      // Committing keeps the records collectDeqLogRecs sent again to a topic source log.
      srclink.commit(srchd);
      srchd = null;

      // validate that deq logs are consecutive
      if (deqLogs.length > 0 && !job.srcNotAllowDeqByMsgId())
      {
        // Example: records 3, 4 and 6 fail at index 2, which expects 5; the job is flagged for
        // missing logs. This check is skipped for sources that cannot dequeue by id, where
        // collectDeqLogRecs may have dropped records.
        smallestSeqno = deqLogs[0].logseqNo;
        for(int k = 1;k < deqLogs.length;k++)
        {
          if (deqLogs[k].logseqNo != smallestSeqno + k)
          {
            job.setMissingLogs(true);
            throw MgwUtil.GatewayException(
              null, 417, job.pid);
          } 
        }
      }
        
      // The in-memory records are cleared because the loops below re-add each batch as it is
      // finished.
      job.cleanDeqLogRecs(); 
    
      // reopen to enter separate operations.
      setHandles(job.isInbound);
      // New operations are opened because the earlier ones were committed.
      if (srchd == null || targethd == null)
      {
        if (job.retryCount > 0)
          job.retryCount--;
        throw MgwUtil.GatewayException(null, 421, job.pid);
      }
  
      if (enqLog == null)
      {
        if (deqLogs.length == 0) 
        {         
          // With no logs anywhere the job starts fresh. The initial enqueue record carries -1 and
          // all sequences reset to -1, so the first batch dequeued gets 0.
          writeInitialEnqLogRec(job);
          // if all logs are cleaned up, then we need to reset 
          // all sequence numbers
          job.setDeqSeqNo(-1);
          job.setEnqSeqNo(-1);
          job.setComSeqNo(-1);
        }
        else
        {
          // Dequeue records without an enqueue record are inconsistent when the target keeps logs,
          // so the job fails and is flagged for missing logs.
          if (targetlink.loggingSupport() != MsgLink.LOGGING_NOT_SUPPORTED)
          {
            job.setMissingLogs(true);
            throw MgwUtil.GatewayException(
              null, 416, job.pid);
          }
          // remove the logged messages from the source
          for(int i = 0;i < deqLogs.length;i++)
          {
            DeqLogRec log = deqLogs[i];
            deqLogid = log.getLogMsgid();
            // Each batch closes only its own dequeue record, so a one-slot list is used.
            logsToCommit = new LogId[1];
            logsToCommitCount = 0;
            numExMsgsToCommit = 0;
            logsToCommit[logsToCommitCount++] =
                 new LogId(log.logseqNo, deqLogid, null);
            
            // Setting both sequences one below the batch lets avoidDupMsgs and commitMessages
            // advance them to the batch number.
            job.setDeqSeqNo(log.logseqNo - 1);
            job.setComSeqNo(log.logseqNo - 1);
            // commitMessages nulls srchd and the target was rolled back, so every batch after the
            // first needs fresh operations.
            if (i != 0)
            {
              setHandles(job.isInbound);
              if (srchd == null || targethd == null)
              {
                if (job.retryCount > 0)
                  job.retryCount--;
                throw MgwUtil.GatewayException(null, 421, job.pid);
              }
            }
            
            avoidDupMsgs(job, log);
            targetlink.rollback(targethd); // avoid crossing transaction
            targethd = null;
            // both dequeue and commit steps are simulated here to clean
            // both log files
            commitMessages(job, log.logseqNo, true, true);
          } 
          // An empty in-memory enqueue record at the committed sequence, so the next batch's
          // enqueue compares against it.
          EnqLogRec enqRec = new EnqLogRec(job.pid, job.guid,  
            job.getComSeqNo(), 0, 0, null, LogRec.ENQ_LOG_REC);
          job.setEnqLogRec(enqRec);   
          job.setEnqSeqNo(job.getComSeqNo());
        }
      } 
      else
      {
        job.setEnqLogRec(enqLog);  
        if (deqLogs.length == 0)
        {
            // then the deq logs should have been all dicarded
          job.setDeqSeqNo(enqLog.logseqNo);
          job.setEnqSeqNo(enqLog.logseqNo);
          job.setComSeqNo(enqLog.logseqNo);
        }
        else {
          // The enqueue sequence is taken from the record first; the dequeue and commit sequences
          // follow batch by batch below.
          job.setEnqSeqNo(enqLog.logseqNo);
          for(int i = 0;i < deqLogs.length;i++)
          {
            DeqLogRec log = deqLogs[i];
            deqLogid = log.getLogMsgid();
                         
            job.setDeqSeqNo(log.logseqNo - 1);
            job.setComSeqNo(log.logseqNo - 1);
            if (i != 0)
            {
              setHandles(job.isInbound);
              if (srchd == null || targethd == null)
              {
                if (job.retryCount > 0)
                  job.retryCount--;
                throw MgwUtil.GatewayException(null, 421, job.pid);
              }
            }
            if (logger.isTRACE_LITE(COMPONENT))
              logger.trace(FACILITY, "recovering job " + job.pid + 
                " deqseq=" + log.logseqNo + " enqseq=" + enqLog.logseqNo, 1, COMPONENT);
          
            logsToCommit = new LogId[1];
            logsToCommitCount = 0;
            numExMsgsToCommit = 0;
            // Only without target logging can the in-memory enqueue record show a partial batch.
            // Example: dequeue record 5 holds 10 messages while the enqueue record for 5 shows 6
            // sent, so the last 4 are sent now.
            if (targetlink.loggingSupport() == MsgLink.LOGGING_NOT_SUPPORTED &&
              log.logseqNo == enqLog.logseqNo && log.msgCount > enqLog.numMsgEnqed)
            {
              // not all messages of this batch were sent, so complete it here.
              completeSending(job, log, enqLog);
              // roll back the handles and start new operations
              srclink.rollback(srchd);
              srchd = null;
              targetlink.rollback(targethd);
              targethd = null;
              setHandles(job.isInbound);
              if (srchd == null || targethd == null)
              {
                if (job.retryCount > 0)
                  job.retryCount--;
                throw MgwUtil.GatewayException(null, 421, job.pid);
              }
            }
          
            targetlink.rollback(targethd);           
            targethd = null;
            // At or below the enqueue sequence the messages reached the target, so the source
            // copies are removed. For sources that cannot dequeue by id, the dequeue record is not
            // closed here; it stays until deqMessages meets the duplicates it lists.
            if (log.logseqNo <= enqLog.logseqNo)
            {
              moveDupMsgs(job, log, enqLog);
              if (!job.srcNotAllowDeqByMsgId())
              {
                logsToCommit[logsToCommitCount++] =
                    new LogId(log.logseqNo, deqLogid, null);
              }    
              commitMessages(job, log.logseqNo, true, true);      
            }
            else
            {
              // simulate dequeue, enqueue and commit steps 
              logsToCommit[logsToCommitCount++] =
                  new LogId(log.logseqNo, deqLogid, null);
              // This batch never reached the target and its messages were never removed from the
              // source, so only its log record is closed. updateSeq false keeps the commit
              // sequence from moving.
              commitMessages(job, log.logseqNo, true, false);
            }       
            // A nulled slot marks a finished batch, so the failure path below restores only
            // unfinished in-memory records.
            deqLogs[i] = null;
          }
          // All remaining batches are finished, so dequeue and commit sequences meet the enqueue
          // sequence.
          job.setDeqSeqNo(enqLog.logseqNo);
          job.setComSeqNo(enqLog.logseqNo);    
        }
      }
        
      // clean up 
      returnHandle(srclink, srchd, job); 
      returnHandle(targetlink, targethd, job);
     
      // Statistics are written only after a full recovery; the failure path writes failure info
      // instead.
      job.writeStatistics();
   
      synchronized (job.jobMutex)
      {
        // Clearing the recovering and failed bits lets the scheduler hand the job out for
        // forwarding again.
        job.jobStatus &= ~JobData.JOB_RECOVERING;
        job.jobStatus &= ~JobData.JOB_FAILED;
        if ((job.jobStatus & JobData.JOB_QUIESCENT) != 0)
        {
          job.jobMutex.notifyAll();
        }
      }
      // after recovery, there may be messages to poll
      agent.getPoller().notifyPollWaiting();       
    } 
    catch (SkipJobException se)
    {
      // Recovery never waits on the scheduler, so a skip here is unexpected and treated as fatal.
      throw MgwUtil.FatalException(se, 
        201, "unexpected SkipJobException");
    }
    catch (GatewayException e) 
    {  
      logger.log(FACILITY, e.getReason());
      if (e.getCode() != 421)
        logger.logMsgEx("Engine", 422, job.pid, e);
      job.writeFailureInfo(e.getReason() + " errorcode = " + e.getCode());
      // Without source logging the in-memory records are the only log, so unfinished batches are
      // put back for the next recovery attempt.
      if (srclink.loggingSupport() == MsgLink.LOGGING_NOT_SUPPORTED && deqLogs != null)
      {
        for(int i = 0;i < deqLogs.length;i++)
        {
          if (deqLogs[i] != null)
          {
            job.setDeqSeqNo(deqLogs[i].logseqNo - 1);
            job.addDeqLogRec(deqLogs[i]);
          }
        }
      }
      returnHandle(srclink, srchd, job);
      returnHandle(targetlink, targethd, job);
      
      synchronized (job.jobMutex)
      {
        if ((job.jobStatus & JobData.JOB_QUIESCENT) != 0)
        {
          job.jobMutex.notifyAll();
        }
        // The whole status is replaced by JOB_FAILED after any quiescent waiters are woken.
        job.jobStatus = JobData.JOB_FAILED;          
      }
  
    }
    
    if (logger.isTRACE_LITE(COMPONENT))
      logger.trace(FACILITY, "leaving recoverJob for job " + job.pid, 1, COMPONENT);
  } // recoverJob
  
  
  /**
   * Writes an enqueue record with sequence -1 and no messages when the target keeps logs, then
   * commits the target. Without target logging only the in-memory record is set.
   */
  private EnqLogRec writeInitialEnqLogRec(JobData job)
    throws GatewayException, FatalException
  {
    EnqLogRec rec = new EnqLogRec(job.pid,
      job.guid, -1, 0, 0, null, LogRec.ENQ_LOG_REC);
    
    if (targetlink.loggingSupport() != MsgLink.LOGGING_NOT_SUPPORTED)
    {          
      MsgProducer logProd = targetlink.getProducer(
        job.destLogProd, targethd);
      try
      {
        enqLogid = targetlink.send(rec.toLogMessage(), logProd);
      } 
      catch (MessageException me)
      {
        throw MgwUtil.FatalException(me,
          201, "unexpected MessageException");
      } 
      rec.setLogMsgid(enqLogid);
    }
    targetlink.commit(targethd);
    targethd = null;
    job.setEnqLogRec(rec);
    return rec;
  } // writeInitialEnqLogRec
  
  /**
   * Reads every target log record of this job and returns the one enqueue record still open, or
   * null. A topic log is read through its consumer and a queue log through its browser. More than
   * one open record, or an end mark that closes nothing, flags missing logs and fails.
   */
  private EnqLogRec collectEnqLogRec(JobData job) 
    throws GatewayException, FatalException
  {
    MessageID logmid;
    MsgConsumer logCons = null;
    EnqLogRec enqlog = null;
   
    if (job.hasTopicAsDestLog())
    {
      logCons = targetlink.getConsumer(job.destLogCons, targethd);
    }
    else
      logCons = targetlink.getConsumer(job.destLogBrow, targethd);
    try
    {
      LogMessage logmsg;
      LogRec logrec;
      while (true)
      {
        logmsg = (LogMessage) targetlink.receive(logCons); 
        if (logmsg == null) break;          
        logrec = LogRec.toLogRec(logmsg, 
          targetlink, job.guid, srclink, true);
        // Records for which toLogRec returns null are skipped.
        if (logrec == null) continue; 
        if (logrec.logtype == LogRec.ENQ_LOG_REC)
        {
          if (enqlog == null)
          enqlog = (EnqLogRec) logrec;
          else
          {
            job.setMissingLogs(true);
            throw MgwUtil.GatewayException(null, 
              416, job.pid); 
          }
        }
        else if (logrec.logtype == LogRec.ENQ_END_REC)
        {
          // An end mark closes the open record only if the sequence numbers match; any other end
          // mark means the log is inconsistent.
          if (enqlog != null && enqlog.logseqNo == logrec.logseqNo)
              enqlog = null;
          else
          {
              job.setMissingLogs(true);
              throw MgwUtil.GatewayException(null, 
                416, job.pid); 
          }
        }
        else 
          throw MgwUtil.GatewayException(null, 
            201, "unexpected destination log record type " + job.pid);
      }
    } 
    catch (MessageException me)
    {
      throw MgwUtil.FatalException(me,
        201, "unexpected MessageException");
    }
    
    // write back the enq log
    if (job.hasTopicAsDestLog() && enqlog != null)
    {
      // On a topic log the surviving open record is sent again, and its new id is stored so the
      // next enqueue can refer to it.
      try
      {    
        MsgProducer logProd = targetlink.getProducer(
          job.destLogProd, targethd);
        logmid = targetlink.send(enqlog.toLogMessage(), logProd);
        enqlog.setLogMsgid(logmid);
      }
      catch (MessageException me)
      {
        throw MgwUtil.FatalException(me,
          201, "unexpected MessageException");
      }
    }
    // The count restarts at 1 as recovery leaves a single live enqueue record.
    job.destTopicLogCount = 1;
    return enqlog;
  }
  
  /**
   * Reads every source log record of this job, pairs each dequeue or exception-queue record with
   * its end mark by sequence number, and returns the dequeue records still open. For sources that
   * cannot dequeue by id, it also registers every message of batches already enqueued in
   * job.dupData. deqMessages later uses that to divert or drop the duplicates when they are
   * received again.
   */
  private DeqLogRec [] collectDeqLogRecs(JobData job, 
    EnqLogRec en_log) 
    throws GatewayException, FatalException 
  {
    MessageID logmid;
    MsgConsumer logCons = null;
    ArrayList tempdeqlogs = new ArrayList();
    ArrayList tempexqlogs = new ArrayList();
    
    if (job.hasTopicAsSrcLog())
      logCons = srclink.getConsumer(job.srcLogCons, srchd);    
    else
      logCons = srclink.getConsumer(job.srcLogBrow, srchd);     
    LogMessage logmsg;
    LogRec logrec;
    try 
    {
      while (true)
      {
          logmsg = (LogMessage) srclink.receive(logCons);
          if (logmsg == null) break;
          logrec = LogRec.toLogRec(logmsg,
            srclink, job.guid, srclink, false);
          if (logrec == null) continue;
          switch (logrec.logtype)
          {
            case LogRec.DEQ_LOG_REC: 
              tempdeqlogs.add(logrec);
              break;
            // An end mark removes its matching open record from the list. An unmatched end mark
            // flags missing logs and fails.
            case LogRec.DEQ_END_REC:
              {
                DeqLogRec trec;
                Object obj = null;  
                for(int n = 0;n < tempdeqlogs.size();n++)
                {
                  trec = (DeqLogRec) tempdeqlogs.get(n);
                  if (trec.logseqNo == logrec.logseqNo)
                  {
                    obj = tempdeqlogs.remove(n); 
                    break;
                  }
                }
                if (obj == null) 
                { 
                  job.setMissingLogs(true);
                  throw MgwUtil.GatewayException(
                    null, 417, job.pid);
                }
              }
              break;
            // Exception-queue records belong only to sources that cannot dequeue by id; anywhere
            // else they are an error.
            case LogRec.EXQ_LOG_REC:
              if (!job.srcNotAllowDeqByMsgId())
                throw MgwUtil.GatewayException(null, 
                    201, 
                    "unexpected source log record type " + job.pid);
              tempexqlogs.add(logrec);
              break;
            case LogRec.EXQ_END_REC:
              if (!job.srcNotAllowDeqByMsgId())
                throw MgwUtil.GatewayException(null, 
                    201, 
                    "unexpected source log record type " + job.pid);
              {
                DeqLogRec trec;
                Object obj = null;  
                for(int n = 0;n < tempexqlogs.size();n++)
                {
                  trec = (DeqLogRec) tempexqlogs.get(n);
                  if (trec.logseqNo == logrec.logseqNo)
                  {
                    obj = tempexqlogs.remove(n); 
                    break;
                  }
                }
                if (obj == null) 
                { 
                  job.setMissingLogs(true);
                  throw MgwUtil.GatewayException(
                    null, 417, job.pid);
                }
              }
              break;
            default:
              throw MgwUtil.GatewayException(null, 
                201, "unexpected source log record type " + job.pid);
          }
      } // while (true)
    } 
    catch (MessageException me)
    {
      throw MgwUtil.FatalException(me,
        201, "unexpected MessageException");
    }
  
    int i, j, k, logsToKeep = 0; 
    
    DeqLogRec deqTmp;
    DeqLogRec[] ret = new DeqLogRec[tempdeqlogs.size()];
    MsgProducer logProd = srclink.getProducer(
      job.srcLogProd, srchd); 
    long lastEnqedSeq = -1;
    if (en_log != null) lastEnqedSeq = en_log.logseqNo;
    // For a topic source log, only open records at or below the enqueue sequence are sent again
    // and kept. Example: enqueue sequence 5 with open records 4, 5 and 6 keeps 4 and 5, while 6 is
    // dropped. A queue log keeps every open record.
    for(i = 0;i < tempdeqlogs.size();i++)
    {
      deqTmp = (DeqLogRec) tempdeqlogs.get(i);
      if (job.hasTopicAsSrcLog())
      {
        if (deqTmp.logseqNo <= lastEnqedSeq)
        {
          try
          {
            logmid = srclink.send(
              deqTmp.toLogMessage(), logProd);
            deqTmp.setLogMsgid(logmid);
            ret[logsToKeep++] = deqTmp;
          }
          catch (MessageException me) 
          {
            throw MgwUtil.FatalException(me,
              201, "unexpected MessageException");
          }
        }
      }
      else 
        ret[logsToKeep++] = deqTmp;
    }
    // The topic log count restarts at the number of records just sent again.
    job.srcTopicLogCount = logsToKeep;
    DeqLogRec[] res = new DeqLogRec[logsToKeep];
    for (int j0 = 0;j0 < logsToKeep;j0++) res[j0] = ret[j0];

    if (job.srcNotAllowDeqByMsgId())
    {
      DeqLogRec lrec, erec = null;
      long largestExLogSeqno = -2;
      if (tempexqlogs.size() > 0)
      {
        if (job.exQ == null)
          throw MgwUtil.GatewayException(
            null, 431, job.pid);
        // The largest exception-record sequence is taken from the last entry, which relies on
        // records being read in sequence order; -2 stands for none.
        lrec = (DeqLogRec)tempexqlogs.get(tempexqlogs.size()-1);
        largestExLogSeqno = lrec.logseqNo;
      }
      
      // The enqueue record lists diverted ids newer than any exception-queue record, so those ids
      // are written to the source log as a new exception-queue record. This keeps them known after
      // the enqueue record moves on.
      if (en_log != null && en_log.msgidCount > 0 && 
        en_log.logseqNo > largestExLogSeqno)
      {
        // write another exq log rec to indicate exceptionQ messages
        if (job.exQ == null)
          throw MgwUtil.GatewayException(
            null, 431, job.pid);
        // Every id is marked persistent, so a missing exception-queue message is treated as an
        // error later.
        boolean [] perStatus = new boolean[en_log.msgidCount];
        for(int i0 = 0;i0 < en_log.msgidCount;i0++) perStatus[i0]=true;
        DeqLogRec exqLog = new DeqLogRec(en_log.logpid, en_log.logguid, en_log.logseqNo, 
          en_log.msgidCount, en_log.msgids, perStatus, LogRec.EXQ_LOG_REC);
        try
        {      
          logmid = srclink.send(exqLog.toLogMessage(), logProd);
          exqLog.setLogMsgid(logmid);
        }
        catch (MessageException me) 
        { 
          throw MgwUtil.FatalException(me,
            201, "unexpected MessageException"); 
        }
        tempexqlogs.add(exqLog);   
      }
      boolean reqHasExRec;
      // For each kept batch the enqueue covered, each message is registered with action 1 if the
      // batch's exception record lists it, meaning send it to the exception queue. All other
      // messages get action 2, meaning drop it.
      for(i = 0;i < logsToKeep;i++)
      {
        lrec = res[i];
        if (lrec.logseqNo <= lastEnqedSeq)
        {  
          // only deq logs already covered by the enq log;
          // check whether the req has exception messages
          reqHasExRec = false;
          boolean foundMatchMsgId;
          for(j = 0;j < tempexqlogs.size() && !reqHasExRec;j++)
          {
            erec = (DeqLogRec) tempexqlogs.get(j);
            if (lrec.logseqNo == erec.logseqNo) 
              reqHasExRec = true;
          }
        
          for(k = 0;k < lrec.msgCount;k++)
          {
            if (reqHasExRec)
            {   
              foundMatchMsgId = false;
              for(int m = 0;m < erec.msgCount && !foundMatchMsgId;m++) 
                if (lrec.msgids[k].equals(erec.msgids[m])) foundMatchMsgId = true; 
              if (foundMatchMsgId)
                job.dupData.addDupMsg(lrec, k, 1, erec.logmsgid);
              else
                job.dupData.addDupMsg(lrec, k, 2, null);
            }
            else
              job.dupData.addDupMsg(lrec, k, 2, null);   
          }
        }
      }  
    }
          
    return res; 
  } // collectDeqLogRecs

  /**
   * Forwards one batch of a job: opens both operations, then runs dequeue, enqueue and commit in
   * order, each phase reusing the same buffers and handles. A skip returns any open handles. A
   * GatewayException fails the job and records the reason. The worker count is always released at
   * the end.
   */
  private void processJob(JobData job)
    throws FatalException
  {
    if (logger.isTRACE_LITE(COMPONENT))
      logger.trace(FACILITY, "entering processJob for job " + job.pid, 1, COMPONENT);
      
    try
    {
      try
      {
        setHandles(job.isInbound);
      }
      catch (GatewayException gge)
      {
        // The scheduler set the dequeuing flag when it handed out the job, so it is cleared before
        // the error fails the job.
        unScheduleProcessingJob(job);
        throw gge;
      }    
      
      // If either operation is unavailable the batch is abandoned quietly: the flag is cleared,
      // any opened handle is rolled back, and the job is not failed.
      if (srchd == null || targethd == null)
      {
        if (logger.isTRACE_LITE(COMPONENT))
          logger.trace(FACILITY, "failed to get opHandles for job " + job.pid, 1, COMPONENT);          
        unScheduleProcessingJob(job);
        returnHandle(srclink, srchd, job);
        returnHandle(targetlink, targethd, job);
        return;
      }

      // One slot holds this batch's dequeue record, and one more per pending duplicate request
      // holds logs that findAllRemovableLogs may close during the dequeue.
      if (job.dupData.numDupReqs() == 0)
        logsToCommit = new LogId[1];
      else
        logsToCommit = new LogId[job.dupData.numDupReqs() + 1];
        
      logsToCommitCount = 0;
      numExMsgsToCommit = 0;
      
      long seqno;
      // The same sequence number ties the three phases together, so the scheduler waits order them
      // against other batches of the job.
      seqno = deqMessages(job);
      enqMessages(job, seqno, false);
      commitMessages(job, seqno, false, true);
      job.writeStatistics();
      
      // clean logs
      if (job.srcTopicLogCount > LOG_CLEANING_THREADSHOLD ||
        job.destTopicLogCount > LOG_CLEANING_THREADSHOLD)
      {
        // Failing the job sends it through recovery, whose collect steps send again only the live
        // topic log records and reset these counts.
        job.setFailed(439, null);
      } 
    } 
    catch (SkipJobException se)
    {
      // A skip leaves the job status alone and only releases any operations still open.
      returnHandle(srclink, srchd, job);
      returnHandle(targetlink, targethd, job);
      if (logger.isTRACE_LITE(COMPONENT))
        logger.trace(FACILITY, "caught SkipJobException.", 1, COMPONENT);
    } 
    catch (GatewayException ex)
    {
      returnHandle(srclink, srchd, job);
      returnHandle(targetlink, targethd, job);
      job.setFailed(ex.getCode(), ex.getReason());
      
      logger.logMsgEx(FACILITY, 410,
       job.pid, ex);
      job.writeFailureInfo(ex.getReason());
    }
    finally
    {
      synchronized (job.jobMutex)
      {
        // Every path releases this worker's hold on the job and wakes threads waiting for the
        // job's workers to finish.
        job.numWorkers--;
        job.jobMutex.notifyAll();
      }  
      scheduler.notifyDeqWaiting();
      if (logger.isTRACE_LITE(COMPONENT))
        logger.trace(FACILITY, "leaving processJob for job " + job.pid, 1, COMPONENT);
    }
  } // processJob
  
  /**
   * Clears the dequeuing flag that the scheduler set and wakes threads waiting for a quiescent
   * job. Used when processJob gives up before deqMessages, whose finally would otherwise do this.
   */
  private void unScheduleProcessingJob(JobData job) 
  {
    synchronized (job.jobMutex)
    {
      job.jobStatus &= ~JobData.JOB_DEQUEUEING;
      if ((job.jobStatus & JobData.JOB_QUIESCENT) != 0)
      {
        job.jobMutex.notifyAll();
      }
    }
  } // unScheduleProcessingJob

  /**
   * Rolls back an operation still open; a null link or handle does nothing. A rollback failure is
   * logged, not thrown, so cleanup goes on.
   */
  private void returnHandle(MsgLink link, OPHandle hd, JobData job) 
  throws FatalException
  {
    try {
      if (link != null && hd != null)
        link.rollback(hd);
    } 
    catch (GatewayException ex)
    {
      String errid = (job == null) ? " " : job.pid;
      logger.logMsgEx(FACILITY, 428, errid, ex);
    }
  } // returnHandle

  /**
   * Opens one operation per link, target first for inbound jobs. Either field may come back null,
   * and callers check both before use.
   */
  private void setHandles(boolean inbound) 
  throws GatewayException
  {
    if (inbound)
    {
      targethd = targetlink.startOperation();
      srchd = srclink.startOperation();
    }
    else
    {
      srchd = srclink.startOperation();
      targethd = targetlink.startOperation();
    }
  } // setHandles
  
  /**
   * Writes one dequeue log record in a logging operation of its own and commits it right away. The
   * record is durable before the batch is enqueued, independent of srchd. Synchronizing on the
   * link serializes log writes from all workers using that link.
   */
  private MessageID writeDeqLog(MsgLink loglink, Message logrec, 
    JobData job)
    throws GatewayException, FatalException
  {
     
    MessageID retMsgid = null;
    synchronized (loglink)
    {
      OPHandle loghd = null;
      loghd = loglink.startLogOperation();
      if (loghd == null)
         throw MgwUtil.GatewayException(null, 
           201, 
           "failed to get a logging connection from " + loglink.getLinkParamsNFactory().getName());
      try
      {
        MsgProducer lProd = 
          loglink.getProducer(job.srcLogProd, loghd);
        try 
        {
          retMsgid = loglink.send(logrec, lProd);
        } 
        catch (MessageException me)
        {
          throw MgwUtil.FatalException(me,
            201, "unexpected MessageException");
        }
        loglink.commit(loghd);
      } 
      catch (GatewayException ge)
      {
        // A failed send or commit rolls back the log operation so no half-written record is left
        // open.
        loglink.rollback(loghd);
        throw ge;
      }
      
      // Only topic logs grow with every record, so only they are counted toward the cleaning
      // threshold.
      if (job.hasTopicAsSrcLog()) job.srcTopicLogCount++;
      return retMsgid;
    }
    
  } // writeDeqLog
  
  @Override
  public void forceStop() {}

  // collects the logs of dup requests up to the seqno of the given element
  private void findAllRemovableLogs(JobData job, DupMsg currElem)
  {
    long lastSeqno;
    // Computes the highest sequence number whose duplicate requests can close. A null element
    // closes all. The last duplicate of a request closes that request. An earlier duplicate closes
    // only requests before it. Example: an element of request 7 that is not the last gives 6.
    if (currElem == null)
    {
      lastSeqno = Long.MAX_VALUE;
    }
    else if (currElem.m_isLast)
    {
      lastSeqno = currElem.m_seqno;
    }
    else
    {
      lastSeqno = currElem.m_seqno - 1;
    }
    // The closed requests' log ids are queued so commitMessages ends them in this batch's source
    // commit.
    LogId[] lids = job.dupData.removeDupMsgsNReqs(lastSeqno);
    for(int i = 0;i < lids.length;i++)
    {
      logsToCommit[logsToCommitCount++] = lids[i];
    }
  } // findAllRemovableLogs

  // sends the rest of a batch whose enqueue was not completed
  private void completeSending(JobData job, 
    DeqLogRec deRec, EnqLogRec enRec) 
    throws GatewayException, FatalException
  {
    if (logger.isTRACE_LITE(COMPONENT))
      logger.trace(FACILITY, "entering completeSending for job " + job.pid, 1, COMPONENT);    

    MsgConsumer msgCons = srclink.getConsumer(job.guid, srchd);
    MsgProducer msgProd = targetlink.getProducer(job.guid,
        targethd);
      
    // Resumes at the first message the in-memory enqueue record did not count. Example:
    // numMsgEnqed 6 of 10 sends indexes 6 to 9.
    int startingIdx = enRec.numMsgEnqed;
    for(int i = startingIdx;i < deRec.msgCount;i++)
    {
      try
      {
        // Each message is fetched from the source by its logged id rather than in arrival order.
        Message msgToSend = srclink.receive(msgCons, deRec.msgids[i]);
        if (msgToSend != null)
        {
          targetlink.send(msgToSend, msgProd);
          job.incTotalNumMsgs(1);      
        }
        else if (deRec.isPers[i])
        {
        // following part is only for persistent message
          if (job.toIgnoreMissingMsgs(deRec.logseqNo))
          {
            logger.logMsg(FACILITY, 49,
              deRec.msgids[i].getIDAsString(), job.pid);
          }
          else
          {
            job.setMissingMsgReq(deRec.logseqNo);
            throw MgwUtil.GatewayException(
              null, 415, job.pid);
          }
        }
        // The enqueue record is updated after every message, so a later failure leaves an accurate
        // resume point for the next recovery.
        enRec.incProcessedCount();
        job.setEnqLogRec(enRec); 
      }
      catch (MessageException msge)
      {
        if (job.exQ==null)
          throw new GatewayException(
            msge.getCode(), msge.getReason(), msge);
        if (msge.msgid == null)
        {
          throw MgwUtil.GatewayException(msge, 
            201,
            "MessageException with null msgid.");
        }  
        // A message that cannot be sent still advances the resume point and is recorded as an
        // exception id, provided an exception queue exists.
        enRec.incProcessedCount();
        enRec.incExMsgsCount(msge.msgid);
        job.setEnqLogRec(enRec); 
      }  
    }
    if (logger.isTRACE_LITE(COMPONENT))
      logger.trace(FACILITY, "leaving completeSending for job " + job.pid, 1, COMPONENT);    
  } // completeSending
  
  /**
   * Browses the source log and returns every record of this job, open or closed, for removal.
   */
  private DeqLogRec [] getDeqLogRecsForClean(JobData job) 
    throws GatewayException, FatalException 
  {
    MsgConsumer logCons = null;
    ArrayList tempdeqlogs = new ArrayList();

    logCons = srclink.getConsumer(job.srcLogBrow, srchd);     
    LogMessage logmsg;
    LogRec logrec;
    try 
    {
      while (true)
      {
          logmsg = (LogMessage) srclink.receive(logCons);
          if (logmsg == null) break;
          logrec = LogRec.toLogRec(logmsg,
            srclink, job.guid, srclink, false);
          if (logrec == null) continue;
          tempdeqlogs.add(logrec);
      } // while (true)
    } 
    catch (MessageException me)
    {
      throw MgwUtil.FatalException(me,
        201, "unexpected MessageException");
    }
    DeqLogRec[] ret = new DeqLogRec[tempdeqlogs.size()];
    for (int i = 0; i < tempdeqlogs.size(); i++)
      ret[i] = (DeqLogRec) tempdeqlogs.get(i);
    return ret;
  } // getDeqLogRecsForClean
  
  /**
   * Browses the target log and returns every record of this job for removal.
   */
  private EnqLogRec[] getEnqLogRecsForClean(JobData job)
    throws GatewayException, FatalException
  {
    MsgConsumer logCons = null;
    ArrayList tempenqlogs = new ArrayList();
    logCons = targetlink.getConsumer(job.destLogBrow, targethd);
    try 
    {
      while (true)
      {
        LogMessage logmsg = (LogMessage) targetlink.receive(logCons);
        if (logmsg == null) break;
        LogRec logrec = LogRec.toLogRec(logmsg, 
          targetlink, job.guid, srclink, true);
        if (logrec == null) continue;
        tempenqlogs.add(logrec);
      }
    } 
    catch (MessageException me)
    {
      throw MgwUtil.FatalException(me,
        201, "unexpected MessageException");
    }
    EnqLogRec[] ret = new EnqLogRec[tempenqlogs.size()];
    for (int i = 0; i < tempenqlogs.size(); i++)
      ret[i] = (EnqLogRec) tempenqlogs.get(i);
    return ret;
  } // getEnqLogRecsForClean

  /**
   * Writes every source and target log record of the job to the log, or the in-memory records when
   * a link has no logging. Each operation is rolled back, so nothing is consumed. A
   * GatewayException is only logged, so recovery continues.
   */
  private void dumpJobLogRecs(JobData job) throws FatalException
  {
    try
    {
      MsgConsumer logCons = null;
      LogMessage logmsg = null;
      LogRec logrec = null;
      logger.log(FACILITY, "Dumping sending log records for " + job.pid);     
      if (srclink.loggingSupport() != MsgLink.LOGGING_NOT_SUPPORTED)
      {   
        srchd = srclink.startOperation();
        if (srchd == null) 
          throw MgwUtil.GatewayException(null, 200,
            "failed to get source side connection for dumping logs of " + job.pid);
        if (job.hasTopicAsSrcLog())
          logCons = srclink.getConsumer(job.srcLogCons, srchd);    
        else
          logCons = srclink.getConsumer(job.srcLogBrow, srchd);     
    
        while (true)
        {
          try 
          {    
            logmsg = (LogMessage) srclink.receive(logCons);
            if (logmsg == null) break;
          }
          catch (MessageException me)
          {
            throw MgwUtil.GatewayException(me, 
              201, "unexpected MessageException");
          }
          logrec = LogRec.toLogRec(logmsg,
            srclink, job.guid, srclink, false);
          if (logrec == null) continue;
          logger.log(FACILITY, logrec.toString());
        } // while (true)
        // Rolled back rather than committed, so records read through a topic consumer stay in the
        // log.
        srclink.rollback(srchd);
        srchd = null;
      }
      else
      {
        long smallestSeqno = job.getComSeqNo() + 1;
        for (int i = 0; i < job.getNumLogs(); i++)
        {
          logrec = job.getDeqLogRec(smallestSeqno+i);
          if (logrec == null)
            throw MgwUtil.GatewayException(null, 201, 
              "inconsistent in-memory logs");

          logger.log(FACILITY, logrec.toString());
        }
      }
      logger.log(FACILITY, "Dumping receiving log records for job " + job.pid);
      if (targetlink.loggingSupport() != MsgLink.LOGGING_NOT_SUPPORTED)
      {
        targethd = targetlink.startOperation();
        if (targethd == null)
          throw MgwUtil.GatewayException(null, 200,
            "failed to get destination side connection for dumping logs of " + job.pid);

        if (job.hasTopicAsDestLog())
          logCons = targetlink.getConsumer(job.destLogCons, targethd);  
        else
          logCons = targetlink.getConsumer(job.destLogBrow, targethd);

        while (true)
        {
          try
          {
            logmsg = (LogMessage) targetlink.receive(logCons); 
            if (logmsg == null) break;                 
          }
          catch (MessageException me)
          {
            throw MgwUtil.FatalException(me,
              201, "unexpected MessageException");
          }
          
          logrec = LogRec.toLogRec(logmsg, 
            targetlink, job.guid, srclink, true);
          if (logrec == null)  continue;
          logger.log(FACILITY, logrec.toString());
        } // while(true)
        targetlink.rollback(targethd);
        targethd = null;
      }
      else
      {
        if (job.enqLogRec != null)
          logger.log(FACILITY, job.enqLogRec.toString());
      }
    }
    catch (GatewayException ge)
    {
      logger.logMsgEx(FACILITY, 200, 
        job.pid, ge);
    } 
    finally {
      // in case of exception return conn back
      returnHandle(srclink, srchd, job);
      returnHandle(targetlink, targethd, job);
      // The handles are nulled after release so later steps open fresh operations.
      srchd = null;
      targethd = null;
    }
  } //dumpJobLogRecs
   
  /**
   * Deletes all log records of the job on both links. A topic log is unsubscribed; every record of
   * a queue log is removed and the removals committed. A vanished record fails the clean. The
   * job's logging state is reset only after both sides succeed.
   */
  private void cleanJobLogRecs(JobData job) 
    throws GatewayException, FatalException
  {
    try
    {
      if (targetlink.loggingSupport() != MsgLink.LOGGING_NOT_SUPPORTED)
      {   
        if (job.hasTopicAsDestLog())
        {
          if (!job.unsubDestLog())
            throw MgwUtil.GatewayException(
              null, 441, job.pid);
        }  
        else
        {
          targethd = targetlink.startOperation();
          if (targethd == null)
            throw MgwUtil.GatewayException(null, 201, 
              "failed to get destination side connections for cleaning logs of " + job.pid);
          EnqLogRec[] elogs = getEnqLogRecsForClean(job);          
          for(int i = 0;i < elogs.length;i++)
          {
            EnqLogRec log = elogs[i];
            boolean ret = targetlink.removeMsg(targethd, 
              job.destLogCons, log.getLogMsgid());
            if (!ret)
            {
              throw MgwUtil.GatewayException(
                null, 201, 
                "an enqlog being removed gets lost. " + job.pid);
            }
          }
          targetlink.commit(targethd);
          targethd = null;
        }
      }

      if (srclink.loggingSupport() != MsgLink.LOGGING_NOT_SUPPORTED)
      {
        if (job.hasTopicAsSrcLog())
        {
          if (!job.unsubSrcLog())
            throw MgwUtil.GatewayException(
              null, 441, job.pid);
        }
        else
        {
          srchd = srclink.startOperation();
          if (srchd == null) 
            throw MgwUtil.GatewayException(
              null, 201, 
              "failed to get source side connections for cleaning logs of " + job.pid);
          DeqLogRec[] dlogs = getDeqLogRecsForClean(job);
          
          for(int i = 0;i < dlogs.length;i++)
          {
            DeqLogRec log = dlogs[i];
            boolean ret = srclink.removeMsg(srchd, job.srcLogCons, log.getLogMsgid());
            if (!ret)
            {
              throw MgwUtil.GatewayException(
                null, 201, 
                "an deqlog being removed gets lost. " + job.pid);
            }
          }
          srclink.commit(srchd);
          srchd = null;
        }
      } 
      // Reached only if every side was cleaned; the finally then rolls back anything still open.
      job.resetLoggingInfo();
    }
    finally
    { 
      returnHandle(srclink, srchd, job);
      returnHandle(targetlink, targethd, job);
      srchd = null;
      targethd = null;
    }
  } // cleanJobLogRecs  
  
  /**
   * Creates the job's subscription, then clears the recovering flag and wakes waiters on the job.
   * Waking dequeue waiters lets the scheduler hand out another job.
   */
  private void createDurableSub(JobData job)
    throws FatalException
  {
    if (logger.isTRACE_LITE(COMPONENT))
      logger.trace(FACILITY, "entering createDurableSub for job " + job.pid, 1, COMPONENT);  
      
    job.createAlterNativeSub();
    synchronized (job.jobMutex)
    {
      job.jobStatus &= ~JobData.JOB_RECOVERING;
      job.jobMutex.notifyAll();
    }  
    // press scheduler to find another job  
    scheduler.notifyDeqWaiting();
    
    if (logger.isTRACE_LITE(COMPONENT))
      logger.trace(FACILITY, "leaving createDurableSub for job " + job.pid, 1, COMPONENT);  
  }
} // Worker

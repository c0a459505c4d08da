package oracle.mgw.engine;

import oracle.mgw.common.FatalException;
import oracle.mgw.common.MgwLog;

/**
 * Picks the next job that needs work (command, subscriber setup, recovery,
 * dequeue) and orders the enqueue and commit requests of each job.
 */
public class Scheduler
{
  private Agent     agent;
  private JobMgr    jobMgr;
  private JobList   jobList;
  // synchronization objects
  private Object    deqWaiting = new Object();
  private Object    enqWaiting = new Object();
  private Object    comWaiting = new Object();

  private MgwLog    logger;
  private Runtime   rt;
  private long      threshold_mem;        // minimum free memory required

  private volatile boolean done = false;

  private static final long MAX_WAIT_INTERVAL = 100;    // 100ms
  private static final String FACILITY = "Engine";
  private static final int COMPONENT = MgwLog.ENGINE;

  /**
   * constructor for Scheduler
   */
  protected Scheduler(Agent agent, int maxmem)
  {
    this.agent   = agent;
    this.jobMgr  = agent.getJobMgr();
    this.jobList = jobMgr.createJobList();
    this.logger  = MgwLog.getMgwLogger();

    this.rt      = Runtime.getRuntime();
    // Threshold is 20% of maxmem megabytes, e.g. maxmem=64 gives (64<<20)*0.2 = 13421772 bytes of
    // free memory required.
    this.threshold_mem = (long)(((long)maxmem << 20 ) * 0.2);
  }

  /**
   * scan for a job that can perform dequeue, enqueue, command, or maintenance
   *
   * @return SchRet
   * @throws FatalException
   */
  protected SchRet findReadyJob() throws FatalException
  {
    if (logger.isTRACE_HIGH(COMPONENT))
      logger.trace(FACILITY, "entering findReadyJob.", 2, COMPONENT);

    boolean tabLocked;
    while (!done)
    {
      tabLocked = true;
      try
      {
        // get job lock, and never release it, unless to wait
        jobMgr.lockJobsForScan();

        // The scan runs while holding deqWaiting, so a notifyDeqWaiting issued during the scan
        // blocks until wait() releases the monitor and cannot be lost.
        synchronized(deqWaiting)
        {
          // The scan lock stays held during these one-second waits; no job is handed out while
          // free memory stays below the threshold.
          while (isLowMemory() && !done)
          {
            try{ deqWaiting.wait(1000); } catch (InterruptedException ie) {}
          }
          if (done) break;

          // now we have a table lock
          long timeForNextRetry = Long.MAX_VALUE;
          long currentTime = System.currentTimeMillis();
          int numJobs = jobList.refreshJobList();
          for (int j=0; j<numJobs; j++)
          {
            JobData job = jobList.getNextJob();

            if (logger.isTRACE_HIGH(COMPONENT))
              logger.trace(FACILITY, "Scheduler checking job " + job.pid + " state = " +
                             job.jobState + " status = " + job.jobStatus + 
                             " retryCount = " + job.retryCount, 2, COMPONENT);
            synchronized(job.jobMutex)
            {
              // check for command request first
              if (job.jobState==JobData.JOB_DELETED &&
                  (job.jobStatus & JobData.JOB_TO_CLEAN)!=0)
              {
                // Counting this worker keeps a failed job from being given to recovery while the
                // worker runs, since recovery requires numWorkers == 0.
                job.numWorkers++;
                // Clearing the flag hands the cleanup to exactly one worker.
                job.jobStatus &= ~JobData.JOB_TO_CLEAN;
                return new SchRet(job, SchRet.SCH_CLEANING);
              }

              // can drop/create subscriber for a new job
              if (job.jobState==JobData.JOB_DEACTIVATED &&
                  (job.jobStatus & JobData.JOB_RECOVERING)==0 &&
                  job.needCreateAlterSub())
              {
                // Marking it recovering keeps later scans from handing out the same subscriber
                // work again.
                job.jobStatus |= JobData.JOB_RECOVERING;
                return new SchRet(job, SchRet.SCH_SUBSCRIBING);
              }

              // check other jobs
              if (job.jobState != JobData.JOB_ACTIVATED)
                continue;

              if (job.jobStatus == JobData.JOB_FAILED)
              {
                // failed job: retry with a growing interval, capped at 30 minutes
                if (job.retryCount < 16 &&
                    job.numWorkers == 0)
                {
                  // Interval is 2^(retryCount+11) ms: 2048 ms on the first retry, doubling each
                  // time, capped at 1800000 ms from retryCount 10 on.
                  long interval = (2 << job.retryCount) << 10;
                  if (interval > 1800000L)
                    interval = 1800000L;
                  long timeLeft = job.lastRetryTime + interval - currentTime;
                  if (timeLeft <= 0)
                  {
                    // assign a recovery manager
                    job.jobStatus |= JobData.JOB_RECOVERING;
                    // Recording the time and count before returning makes the next scan measure
                    // the doubled interval from this attempt.
                    job.lastRetryTime = currentTime;
                    job.retryCount++;

                    return new SchRet(job, SchRet.SCH_RECOVERING);
                  }
                  else
                  {
                    // The earliest pending retry decides how long the scheduler sleeps.
                    if (timeLeft < timeForNextRetry)
                      timeForNextRetry = timeLeft;

                    if (logger.isTRACE_HIGH(COMPONENT))
                      logger.trace(FACILITY, job.pid + " to be scheduled to recover later.",
                                     2, COMPONENT);
                  }
                }
              }
              else if ((job.jobStatus & 0x39)!=0)
              { // will not schedule a busy job
                if (logger.isTRACE_LITE(COMPONENT))
                  logger.trace(FACILITY, "busy job " + job.pid + " " + job.jobStatus,
                               1, COMPONENT);
              }
              else if (job.isNotPipelinable() &&
                       job.getComSeqNo() != job.getDeqSeqNo())
              {  } // whether the job not pipelineable and waiting for commit
              else if (job.getMsgCount()==0)
              {
                if (logger.isTRACE_LITE(COMPONENT))
                  logger.trace(FACILITY, "job " + job.pid + " has no message",
                               1, COMPONENT);
              }
              else
              {
                job.numWorkers++;
                job.jobStatus |= JobData.JOB_DEQUEUEING;
                return new SchRet(job, SchRet.SCH_DEQUEUEING);
              }
            } // synchronized job
          } // for loop
          // The lock is released before waiting so other threads can change jobs; clearing
          // tabLocked keeps finally from unlocking twice.
          jobMgr.unlockJobsForScan();
          tabLocked = false;

          try
          {
            if (logger.isTRACE_HIGH(COMPONENT))
              logger.trace(FACILITY, " wait for " + timeForNextRetry + 
                   "ms.", 2, COMPONENT);

            // With no pending retry this waits with Long.MAX_VALUE, so only a notify or shutdown
            // wakes it; timeLeft is always positive, so wait(0) never occurs.
            deqWaiting.wait(timeForNextRetry);
          }
          catch (InterruptedException e) {}
        } // synchronized(deqWaiting)
      }
      finally
      {
        if (tabLocked)
          jobMgr.unlockJobsForScan();
      }
    } // while
    return null;
  }

  /**
   * check for an enqueue operation for a given job
   *
   * @param job the job to enqueue for
   * @param seqno sequence number of the enqueue request
   * @return true if the enqueue request may proceed
   */
  protected boolean waitForEnqueue(JobData job, long seqno)
  {
    if (logger.isTRACE_LITE(COMPONENT))
      logger.trace(FACILITY, "checking " + job.pid + " for enq request " +
                   seqno, 1, COMPONENT);
    // Enqueues run one at a time in strict seqno order: with enqSeqNo 4, request 5 proceeds while
    // 6 waits. Holding enqWaiting across check and wait prevents a missed notify.
    synchronized(enqWaiting)
    {
      while (!done)
      {
        boolean noReady = false;
        synchronized(job.jobMutex)
        {
          // Returning false tells the caller to drop the request once the job is inactive or
          // failing.
          if (job.jobState != JobData.JOB_ACTIVATED)
            return false;

          if ((job.jobStatus & JobData.JOB_FAILED) != 0)
            return false;

          if ((job.jobStatus & JobData.JOB_TO_FAIL) != 0)
            return false;

          if ((job.jobStatus & JobData.JOB_ENQUEUEING) == 0 &&
              seqno == job.getEnqSeqNo()+1)
          {
            job.jobStatus |= JobData.JOB_ENQUEUEING;
            return true;
          }
          noReady = true;
        }

        if (noReady)
        {
          if (logger.isTRACE_LITE(COMPONENT))
            logger.trace(FACILITY, job.pid + " is not ready for enq request "
                         + seqno, 1, COMPONENT);

          // No timeout here: progress depends on notifyEnqWaiting after the enqueue sequence
          // advances. Each woken waiter rechecks its own seqno.
          try { enqWaiting.wait();} catch (InterruptedException e) {}
        }
      } // while
    } // synchronized
    // Reached only after shutdown.
    return false;
  }

  /**
   * check for a commit request
   *
   * @param job the job to commit for
   * @param seqno sequence number of the commit request
   * @return true if the commit request may proceed
   */
  protected boolean waitForCommit(JobData job, long seqno)
  {
    if (logger.isTRACE_LITE(COMPONENT))
      logger.trace(FACILITY, "checking " + job.pid + " for commit request " +
                   seqno, 1, COMPONENT);
    // Commits follow the same rule as enqueues: only seqno == comSeqNo+1, and only one at a time.
    synchronized(comWaiting)
    {
      while (!done)
      {
        boolean noReady = false;
        synchronized(job.jobMutex)
        {
          if (job.jobState != JobData.JOB_ACTIVATED)
            return false;

          if ((job.jobStatus & JobData.JOB_FAILED) != 0)
            return false;

          if ((job.jobStatus & JobData.JOB_TO_FAIL) != 0)
            return false;

          if ( (job.jobStatus & JobData.JOB_COMMITTING) == 0 &&
               (seqno == job.getComSeqNo()+1) )
          {
            job.jobStatus |= JobData.JOB_COMMITTING;
            return true;
          }
          noReady = true;
        }

        if (noReady)
        {
          if (logger.isTRACE_LITE(COMPONENT))
            logger.trace(FACILITY, job.pid + " is not ready for commit request "
                         + seqno, 1, COMPONENT);

          try { comWaiting.wait(); } catch (InterruptedException e) {}
        }
      } // while
    } // synchronized
    return false;
  }

  /**
   * notify the scheduler that there may be new messages coming into the queue
   */
  public void notifyDeqWaiting()
  {
    synchronized (deqWaiting)
    {
      deqWaiting.notifyAll();
    }
  }

  public void notifyEnqWaiting()
  {
    synchronized (enqWaiting)
    {
      enqWaiting.notifyAll();
    }
  }

  public void notifyComWaiting()
  {
    synchronized (comWaiting)
    {
      comWaiting.notifyAll();
    }
  }

  /**
   * shutdown the scheduler
   *
   */
  public void shutdown()
  {
    // done is set before notifying so every woken waiter sees it in its loop test and exits.
    done = true;
    notifyDeqWaiting();
    notifyEnqWaiting();
    notifyComWaiting();
  }

  /**
   * check for the availability of memory; returns true if free memory is
   * still below the threshold after a garbage collection
   */
  private boolean isLowMemory()
  {
    /*** check the memory usage ***/
    if (rt.freeMemory() < threshold_mem)
    {
      // After the collection hint, the check is repeated before memory is reported as low.
      System.gc();
      if (rt.freeMemory() < threshold_mem)
      {
        logger.logMsg(FACILITY, 436, "total= " +
                      String.valueOf(rt.totalMemory()), "free=" +
                      String.valueOf(rt.freeMemory()), "threshold=" +
                      String.valueOf(threshold_mem));

        return true;
      }
    }
    return false;
  }
}

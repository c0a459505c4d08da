package oracle.mgw.engine;

import java.util.Enumeration;

import oracle.mgw.common.DestData;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwConstants;
import oracle.mgw.common.MgwLog;

/**
 * The PollingThr polls the source queues of ACTIVE jobs to get their
 * pending message count. It sleeps between polling rounds until the
 * earliest job is due or it is notified.
 * It keeps track of when a job was last polled through the
 * lastPollingTime time stamp inside JobData and compares it with the
 * job's latency to decide if the job should be polled.
 */
final class PollingThr extends ManagedThr 
{   
    private Agent     agent;
    private JobMgr    jobMgr;
    private Enumeration jlist;
    private MgwLog    logger;
    
    // default polling interval
    private long      defaultPoll;

    // a lock used by the polling thread to wait in between polling rounds
    private Object    pollWaiting = new Object();
    // time of the last free memory trace
    private long      lastRound = System.currentTimeMillis();
    
    /**
     * Static but not final, so the facility name can be reassigned.
     */
    private static String FACILITY = "Engine";
    private static int COMPONENT =   MgwLog.ENGINE;

    protected PollingThr(Agent agent) {
        super("Polling");
        this.agent   = agent;
        this.logger  = MgwLog.getMgwLogger();
        this.defaultPoll = MgwConstants.pollingInterval();
        logger.logMsg(FACILITY, 22, 
                      String.valueOf(defaultPoll));
    }

    @Override
    protected void myRun() {
        jobMgr = agent.getJobMgr();
        
        try {            
            if ( logger.isTRACE_HIGH(COMPONENT) )
                logger.trace(FACILITY, 
                            "totalMemory = " + Runtime.getRuntime().totalMemory(), 2, 
                            COMPONENT);
    
            while ( !getStop() ) {
                
                // Free memory is traced at most once per 60000 ms, and only at the high trace
                // level.
                if ( logger.isTRACE_HIGH(COMPONENT) && System.currentTimeMillis() - lastRound > 60000 ) {
                    logger.trace(FACILITY, 
                                "freeMemory = " + Runtime.getRuntime().freeMemory(), 2, 
                                COMPONENT);
                       lastRound = System.currentTimeMillis();
                }

                Thread.yield();

                // Paired with unlockJobsForScan after the loop, which releases the job list before
                // the thread sleeps.
                jobMgr.lockJobsForScan();
                jlist = jobMgr.getJobs();
                
                // If no job is eligible, this stays Long.MAX_VALUE and the thread sleeps until it
                // is notified.
                long timeToWaitToPoll = Long.MAX_VALUE;
                long currentTime;
    
                // lock down the pollWaiting lock for the entire polling round
                synchronized(pollWaiting) {
                    // go through each job and poll
                    while (jlist.hasMoreElements()) {
                        JobData job = (JobData) jlist.nextElement();
                        
                        // jobState and jobStatus are read and changed only while holding jobMutex.
                        synchronized(job.jobMutex) {
                            if ( logger.isTRACE_HIGH(COMPONENT) ) {
                                logger.trace(FACILITY, 
                                            "Polling checking job: " + 
                                            job.pid + " state = " +                                             
                                            job.jobState + " status = " + 
                                            job.jobStatus + " retryCount = " +
                                            job.retryCount, 2, COMPONENT);
                            }                      
                            // check if the job is ACTIVE 
                            if (job.jobState != JobData.JOB_ACTIVATED) continue;
                            // check if this job needs to wait. 
                            if ((job.jobStatus & 0x78) != 0) 
                                continue;
                            
                            currentTime = System.currentTimeMillis();
                            long jobLatency = job.getLatency();
                            // Example: lastPollingTime 10000, latency 5000 and current time 12000
                            // give 3000 ms left. The round's wait becomes the smallest such value.
                            long timeLeft = (job.getLastPollingTime() + 
                                             jobLatency) -
                                             currentTime;
                            
                            if (timeLeft > 0) {
                                timeToWaitToPoll = (timeToWaitToPoll > timeLeft) 
                                  ? timeLeft : timeToWaitToPoll;
                                continue;
                            } else {
                                // A due job will be due again one latency after this poll, so the
                                // wait is capped at its latency.
                                timeToWaitToPoll = (timeToWaitToPoll > jobLatency)
                                ? jobLatency : timeToWaitToPoll;
                            }
                            // mark the job as being polled
                            job.jobStatus = job.jobStatus | JobData.JOB_POLLING;
                        }

                        try {
                            // poll non-Oracle queue, if needed
                            DestData srcq = job.srcQ;
                            int newCount;
                            
                            // The source is queried only when no messages are pending and a source
                            // queue exists. Otherwise lastPollingTime is unchanged, so the job
                            // stays due on later rounds.
                            if ((job.getMsgCount() <= 0) && (srcq != null)) {
                                newCount = srcq.getLink().getMsgCount(job.guid);
                                job.setMsgCount(newCount);
                                job.setLastPollingTime(currentTime);
                                if ( logger.isTRACE_LITE(COMPONENT) )
                                     logger.trace(FACILITY, 
                                                    "Polling thread: " + 
                                                    job.pid + 
                                                    " new msgCount = " + 
                                                    newCount,
                                                     1, COMPONENT);
                            } else {
                                if ( logger.isTRACE_LITE(COMPONENT) )
                                    logger.trace(FACILITY, "Polling thread: " +
                                                    "skip polling " + job.pid + 
                                                    " msg count=" + 
                                                    job.getMsgCount(), 
                                                    1, COMPONENT); 
                            }
                        // the failure to access its source queue
                        } catch (GatewayException me) {
                            // On failure lastPollingTime is not updated, so the job is retried on
                            // the next round.
                            logger.logMsgEx("Polling", 
                                        427, 
                                        job.pid, me);
                            // Set msg count to 1 so things can proceed.
                            job.setMsgCount(1);
                            if ( logger.isTRACE_HIGH(COMPONENT) )
                                logger.trace(FACILITY, 
                                            "Polling thread: " +
                                            job.pid + " failed to " +
                                            "poll its source.", 2, COMPONENT);
                        } finally {
                            synchronized(job.jobMutex) {
                                // restore the state of this job
                                job.jobStatus &= (~JobData.JOB_POLLING);
                                job.jobMutex.notifyAll();
                            }
                        }
                            
                    } // end of while loop
                    jobMgr.unlockJobsForScan();
                    
                    // wait(0) would block until notified, so a zero wait is skipped and the next
                    // round starts at once.
                    if ( timeToWaitToPoll > 0 ) {
                    	// wait till be notified again
                        try {
                            if ( logger.isTRACE_HIGH(COMPONENT) )
                                logger.trace(FACILITY, 
                                            "Polling thread waits for " + 
                                            timeToWaitToPoll, 
                                            2, COMPONENT);
                            // An interrupt just ends the wait; the loop then re-checks getStop().
                            pollWaiting.wait(timeToWaitToPoll);
                        } catch (InterruptedException ie) {
                        }
                    }
                } // end of synchronization
            } // end of while
        } catch (RuntimeException re) {
            // Any RuntimeException or Error ends polling and shuts the agent down.
            agent.shutdown(logger.getMsg(3), re);
        } catch (Error ee) {
            agent.shutdown(logger.getMsg(3), ee);
        }
    }
    
    /**
     * notify() wakes the single polling thread if it is waiting between rounds.
     */
    protected void notifyPollWaiting() {
        synchronized(pollWaiting) {
            pollWaiting.notify();
        }
    }    
    
    @Override
    protected void forceStop() {
        synchronized(pollWaiting) {
            pollWaiting.notify();
        }
   }
}

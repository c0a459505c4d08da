/*
 * Keeps the agent's subscriber jobs in a table keyed by subscriber ID, plus a second table from
 * subscriber guid to that ID, and guards both with a hand-built readers-writer lock on jobtabSync.
 * Lookups and per-job actions such as activate, deactivate, update and latency changes run under
 * the shared scan lock. Adding or removing entries runs under the exclusive update lock and bumps
 * jobTabVersion. A waiting updater blocks new scanners, so scans already under way finish first.
 * The locks are not reentrant: a thread holding one must not take another, or it can wait on
 * itself.
 */
package oracle.mgw.engine;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.mgw.common.Event;
import oracle.mgw.common.EventConstants;
import oracle.mgw.common.EventHandler;
import oracle.mgw.common.FatalException;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.SubParams;

/**
 * The JobMgr class manages the list of subscriber jobs.  It maintains
 * locking and versioning logic to allow read/scan shared access.
**/
public class JobMgr implements EventHandler
{
  /**
   * destMgr is read from the agent once here, so every job built later by createJob shares that
   * same DestMgr.
   */
  public JobMgr(Agent ag)
  {
    agent = ag;
    jobtab = new Hashtable();
    jobTabVersion = 1;
    jobtabSync = new Object();
    scanCount = 0;
    updateIntentCount = 0;
    updating = false;
    destMgr = agent.getDestMgr();
    guidNname = new Hashtable();
    logger = MgwLog.getMgwLogger();
  }


  public JobList createJobList()
  {
    return new JobList(this);
  }


  /**
   * Registers the job under the update lock and activates it only after the lock is released, so
   * activation never holds the table lock. A subscriber ID already in the table raises
   * FatalException 406 and leaves both tables unchanged. A GatewayException from activation is
   * logged as message 411 and swallowed, and the job stays registered.
   */
  public void createJob(SubParams subp, int state, long latency) // process a new subscriber by creating a job
  throws FatalException
  {
    boolean isDel = false;
    JobData job = null;
    try {
      lockJobsForUpdate();

      // check for existing job and throw FatalException if found
      job = (JobData)jobtab.get(subp.getSubscriberID());
      if (job != null)
        throw MgwUtil.FatalException(null,406, subp.getSubscriberID());

      // state 2 marks a subscriber pending deletion
      if (state == JobData.JOB_DELETED)
        isDel = true;
      // A job created in the deleted state is still put in both tables, so cleanDeletedPendingSubs
      // can close and drop it later.
      job = new JobData(subp, destMgr, agent, isDel);
      job.setLatency(latency);

      // update local job data structures
      jobtab.put(subp.getSubscriberID(), job);
      guidNname.put(subp.getGuid(), subp.getSubscriberID());
      jobTabVersion++;         
    }
    finally {
      unlockJobsForUpdate();
    }
    // state 1 means the job starts active
    if (state == JobData.JOB_ACTIVATED) {
      try {
        job.activate();
      }
      catch (GatewayException ge)
      {
        logger.logMsgEx("Engine",411, job.pid, ge);
      }
    }     
  }






  /**
   * Closes the job before taking the update lock, so the exclusive lock covers only the table
   * edits. An unknown guid or subscriber only logs message 425 and returns, without raising an
   * exception.
   */
  public void removeJob(String guid, boolean forced) // process a dropped subscription by removing job
  throws FatalException
  {
    // Find job using guid as a key
    String subID = (String)guidNname.get(guid);
    if(null == subID)
    {
      logger.logMsg("Engine", 425, "(" + guid + ")");
      return;
    }

    // get job
    JobData job= (JobData)jobtab.get(subID);
    if (job == null)
    {
      logger.logMsg("Engine", 425, subID + "(" + guid + ")");
      return;
    }

    boolean ret = job.close(forced);
    // If close fails on an unforced drop, the job stays in both tables and message 18 is logged. A
    // forced drop removes the entries whatever close returned: forced=true with close returning
    // false still takes the else branch.
    if (!ret && !forced) {
      logger.logMsg("Engine",18, subID + " (" + guid +") " );
    }
    else
    {
      // update local job data structures
      lockJobsForUpdate();
      try {
        jobtab.remove(subID);
        guidNname.remove(guid);
        jobTabVersion++;         
        logger.logMsg("Engine", 15,subID + "(" + guid + ")");
      } finally {
        unlockJobsForUpdate();
      }
    }
  }





  /**
   * Passes null to JobData.update, the same call that updateJob makes with new parameters, under
   * the scan lock. Unlike removeJob, an unknown guid or subscriber ID here raises FatalException
   * 425.
   */
  public void resetJob(String guid)
  throws FatalException
  {
    String subID = null;
    try {
      lockJobsForScan();

      // find job id using guid
      subID = (String)guidNname.get(guid);
      if (subID == null)
        throw MgwUtil.FatalException(null,425, guid);
      else
      {
        JobData job= (JobData)jobtab.get(subID);
        if (job == null)
          throw MgwUtil.FatalException(null,425, subID);
        job.update(null);
        logger.logMsg("Engine",17,subID + " (" + guid +") " );
      }
    }
    finally {
      unlockJobsForScan();
    }
  }





  /**
   * The scan lock keeps the entry from being removed while update runs. A missing subscriber
   * raises FatalException 425, and a GatewayException from update reaches the caller after finally
   * releases the lock.
   */
  public void updateJob(SubParams subp) // apply altered subscriber parameters to the existing job
  throws FatalException, GatewayException
  {
    try {
      lockJobsForScan();
      JobData job= (JobData)jobtab.get(subp.getSubscriberID());
      if (job == null)
        throw MgwUtil.FatalException(null,425, subp.getSubscriberID());
      job.update(subp);
    }
    finally {
      unlockJobsForScan();
    }
  }










  public void activateJob(String subID)
  throws FatalException, GatewayException
  {
    try {
      lockJobsForScan();
      JobData job= (JobData)jobtab.get(subID);
      if (job == null)
        throw MgwUtil.FatalException(null,425, subID);
      else
        job.activate();
    }
    finally {
      unlockJobsForScan();
    }
  }






  public void deactivateJob(String subID)
  throws FatalException
  {
    try {
      lockJobsForScan();
      JobData job= (JobData)jobtab.get(subID);
      if (job == null)
        throw MgwUtil.FatalException(null,425, subID);
      else
        job.deactivate();
    }
    finally {
      unlockJobsForScan();
    }
  }





  /**
   * Copies the table's values into an array first, so entries can be removed during the loop
   * without disturbing an open Enumeration. Each close runs outside any lock, and each successful
   * removal takes the update lock on its own. A job whose close(false) fails stays registered and
   * logs message 18.
   */
  void cleanDeletedPendingSubs()
  throws FatalException
  {
    int arrsize = jobtab.size();
    JobData[] jobarr = new JobData[arrsize];
    Enumeration allJobs = jobtab.elements();
    for(int i=0;i < arrsize ;i++)
      jobarr[i] = (JobData)allJobs.nextElement();
    
    for(int i=0;i < arrsize ;i++)
    {
      JobData job = jobarr[i];
      // state 2 marks a job pending deletion
      if(job.jobState == JobData.JOB_DELETED)
      {
        if( job.close(false))
        {
          // update local job data structures
          lockJobsForUpdate();
          try
          {
            jobtab.remove(job.pid);
            guidNname.remove(job.guid);
            jobTabVersion++;
            logger.logMsg("Engine", 15,job.pid + "(" + job.guid + ")");
         } 
          finally
          {
            unlockJobsForUpdate();
          }
        }
        else
        {
          logger.logMsg("Engine",18, job.pid + " (" + job.guid +") " );
        }
      }
    }
  }





  /**
   * Matched jobs are activated one by one under the scan lock; if one activate throws, the later
   * matches are not activated.
   */
  public void activateJobs(SchData sch) // activate all specified inbound/outbound schedules
  throws FatalException, GatewayException
  {
    try {
      lockJobsForScan();
      Object[] jobs = findMatchingJobs(sch);
      for (int i = 0; i < jobs.length; i++)
      {
        JobData job = (JobData)jobs[i];
        job.activate();
      }
    }
    finally {
      unlockJobsForScan();
    }
  }








  public void deactivateJobs(SchData sch) // deactivate all specified inbound/outbound schedules
  throws FatalException
  {
    try {
      lockJobsForScan();
      Object[] jobs = findMatchingJobs(sch);
      for (int i = 0; i < jobs.length; i++)
      {
        JobData job = (JobData)jobs[i];
        job.deactivate();
      }
    }
    finally {
      unlockJobsForScan();
    }
  }




  /**
   * The poller is woken only after the scan lock is released, so the wake-up happens outside the
   * table lock.
   */
  public void setJobLatency(SchData sch, long latency)
  {
    try {
      lockJobsForScan();
      Object[] jobs = findMatchingJobs(sch);
      for (int i = 0; i < jobs.length; i++)
      {
        JobData job = (JobData)jobs[i];
        job.setLatency(latency);
      }
    }
    finally {
      unlockJobsForScan();
    }
    
    // resume the poller immediately so that the latency change takes effect
    agent.getPoller().notifyPollWaiting();               
  }



  /** find all subscriber jobs whose source, destination and direction match the specified schedule **/
  private Object[] findMatchingJobs(SchData sch)
  {
    // Callers hold a job lock while this enumerates jobtab. All three fields must match, and an
    // empty array comes back when none do. For example, an inbound schedule never matches an
    // outbound job on the same two queues.
    Vector matchedJobs = new Vector();
    Enumeration allJobs = jobtab.elements();
    while(allJobs.hasMoreElements())
    {
      JobData job= (JobData)allJobs.nextElement();
      if(sch.m_srcQName.equals(job.srcName) &&
         sch.m_destQName.equals(job.destName) &&
         sch.m_isInbound == job.isInbound)
        matchedJobs.add(job);
    }
    return matchedJobs.toArray();
  }




  /**
   * The boolean from setToIgnoreMissingMsgs picks the log message, 47 on success and 48 otherwise.
   * An unknown guid or subscriber raises FatalException 425.
   */
  void resetSubMissingMsgs(String guid)
  throws FatalException 
  {
    try {
      lockJobsForScan();
      String subID = (String)guidNname.get(guid);
      if (subID == null)
        throw MgwUtil.FatalException(null,425, guid);
      else
      {
        JobData job= (JobData)jobtab.get(subID);
        if (job == null)
          throw MgwUtil.FatalException(null,425, subID);
        else
        {
          boolean res = job.setToIgnoreMissingMsgs(); 
          if (res) 
          {
            logger.logMsg("Engine",47,subID + " (" + guid +") " );
          }
          else
          {
            logger.logMsg("Engine",48, subID);
          }
        }
      }
    }
    finally {
      unlockJobsForScan();
    }

  }




  void resetSubMissingLogs(String guid)
  throws FatalException
  {
    try {
      lockJobsForScan();
      String subID = (String)guidNname.get(guid);
      if (subID == null)
        throw MgwUtil.FatalException(null,425, guid);
      else
      {
        JobData job= (JobData)jobtab.get(subID);
        if (job == null)
          throw MgwUtil.FatalException(null,425, subID);
        else
        {
          // The result of setCleanLogRecs picks message 50 or 51, in the same way as
          // resetSubMissingMsgs.
          boolean res = job.setCleanLogRecs(true);
          if (res) 
          {
            logger.logMsg("Engine",50,subID + " (" + guid +") " );
          }
          else
          {
            logger.logMsg("Engine",51, subID);
          }
        }
      }
    }
    finally {
      unlockJobsForScan();
    }
  }





  // ************************** synchronization-related methods *******************
  //
  // Notes:
  // 1) update intent = a pending update blocks future scan attempts
  // allowing all scans in progress the chance to complete.

  // obtain lock for scan
  void lockJobsForScan()
  {
    // This shared lock waits while an update runs or any updater is waiting, which gives updaters
    // priority over new scanners. Interrupts are swallowed and the condition is rechecked. Pair
    // every call with unlockJobsForScan in a finally block.
    synchronized(jobtabSync) {
      while(updating | (updateIntentCount != 0))
        try { jobtabSync.wait(); } catch (InterruptedException ie) {}
      scanCount++;
    }
  }

  void unlockJobsForScan()
  {
    synchronized(jobtabSync) {
      scanCount--;
      jobtabSync.notifyAll();
    }
  }


  void lockJobsForUpdate()
  {
    synchronized(jobtabSync) {
     // This exclusive lock waits while any scan or another update is in progress. Each pass
     // through wait raises updateIntentCount and the finally lowers it again, so the count equals
     // the updaters currently blocked here.
     while(((scanCount != 0)) | updating)
       try
       {
         updateIntentCount++;
         jobtabSync.wait();
       }
       catch (InterruptedException ie) {}
       finally
       {
         updateIntentCount--;
       }
     updating = true;
    }
  }



  void unlockJobsForUpdate()
  {
    synchronized(jobtabSync) {
      // A woken updater still counts in updateIntentCount until it gets the monitor back. Scanners
      // woken by the same notifyAll therefore see a nonzero count and wait again, so a pending
      // update goes first.
      updating = false;
      jobtabSync.notifyAll();
    }
  }




  /**
   * Only an EVT_NOTIFY event named dumpLogRec reads a job name from its data, under EVO_SUB_NAME.
   * Any other event, a null event, missing data or the name all in any case marks every job to
   * dump its log records. A given name is matched as an exact key, and a name not in the table is
   * ignored.
   */
  public void handleEvent(Event event) 
  {
    String jobname = null;
    if (   (event != null)
        && (event.getEventType() == EventConstants.EVT_NOTIFY)
        && (event.isEventName("dumpLogRec")))
    {
      Hashtable data = (Hashtable)event.getEventData();
      if (data != null)
      {
          jobname = (String)data.get(EVO_SUB_NAME);
      }
    }
    
    try {
      lockJobsForScan();
      if( null == jobname || jobname.equalsIgnoreCase("all"))
      {
        Enumeration allJobs = jobtab.elements();
        while(allJobs.hasMoreElements())
        {
          JobData job= (JobData)allJobs.nextElement();
          job.setDumpLogRecs(true);
        }
      }
      else
      {
          JobData job = (JobData)jobtab.get(jobname);
          if (job != null)
              job.setDumpLogRecs(true);
      }
    }
    finally {
      unlockJobsForScan();
    }
  }





  /**
   * Comparing two values from here tells whether jobs were added or removed in between. The value
   * does not change on activation, latency or update calls.
   */
  int getVersion()
  {
    return jobTabVersion;
  } // .getVersion

  int getNumJobs()
  {
    return jobtab.size();
  }

  Enumeration getJobs()
  {
    return jobtab.elements();
  }






  private static final String FACILITY = "Engine";
  /**
   * Key under which a dumpLogRec event's data table carries the subscriber ID to act on, or all.
   */
  protected static final String EVO_SUB_NAME = "SUBNAME";


  /** the agent */
  private Agent agent;


  /** a hashtable to store jobs **/
  private Hashtable jobtab;


  /** the version of the table, incremented on each change */
  private int jobTabVersion;



  /** maintains no of scanners currently in progress **/
  private int scanCount;


  /** maintains no of updaters waiting for the lock **/
  private int updateIntentCount;



  /**
   *  flag used to indicate update
   */
  private boolean updating;    


  /**
   * Monitor for scanCount, updateIntentCount and updating; every read and write of those three
   * fields happens while holding it.
   */
  private Object jobtabSync;



  /** manager for all job destinations */
  private DestMgr destMgr;


    
  /** guid to job name table */
  private Hashtable guidNname;

    
  /** an instance of MgwLog for logging messages **/
  private MgwLog logger;




}

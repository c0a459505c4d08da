package oracle.mgw.engine;

import java.util.Enumeration;

/**
 * The Scheduler's round-robin view of the job table. It is rebuilt when the
 * table version changes; the caller holds the JobMgr scan lock.
**/
class JobList
{
  protected JobList(JobMgr mgr)
  {
    jobMgr = mgr;
    // A version that differs from the job table's forces the first refreshJobList call to build
    // the list.
    version = 0;   // the table starts at version 1, so the first call builds the list
    jobs = new JobData[0];
    cursor = 0;
  }

  int refreshJobList()
  {
    if (jobMgr.getVersion() != version)
    {
      JobData[] newJobs = new JobData[jobMgr.getNumJobs()];
      int i = 0;
      // The bound on i keeps the copy inside the array even if the enumeration yields more jobs
      // than getNumJobs reported.
      for (Enumeration e = jobMgr.getJobs(); e.hasMoreElements() && i < newJobs.length; )
        newJobs[i++] = (JobData)e.nextElement();
      jobs = newJobs;
      version = jobMgr.getVersion();
      // A shorter list can leave the cursor past its end, so it restarts at the first job.
      if (cursor >= jobs.length)
        cursor = 0;
    }
    return jobs.length;
  }

  // continues after the job returned last, so no job starves the others
  JobData getNextJob()
  {
    if (jobs.length == 0)
      return null;
    JobData job = jobs[cursor];
    // With three jobs, cursor 2 wraps to 0.
    cursor = (cursor + 1) % jobs.length;
    return job;
  }

  private JobMgr jobMgr;
  private int version;
  private JobData[] jobs;
  private int cursor;
}

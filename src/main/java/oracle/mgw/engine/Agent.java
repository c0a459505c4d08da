/*
 * Runs the gateway agent process from start to stop. main checks the arguments and hands the
 * database settings to runAgent, which gets a logger and calls startAgent to build the managers
 * and start the poller, the workers and the two notifiers. The main thread then stays in
 * waitForShutdown, sending periodic events to the links. Any thread may call shutdown, which
 * records the first request under m_syncObj and wakes the main thread. The main thread then runs
 * stopAgent, which stops the notifiers, scheduler, workers, poller and links, and then records the
 * final agent status.
 */
package oracle.mgw.engine;

import oracle.mgw.admin.AdminMgr;
import oracle.mgw.admin.CmdNotifier;
import oracle.mgw.admin.ConfigNotifier;
import oracle.mgw.admin.NotificationProcessor;
import oracle.mgw.common.DBParams;
import oracle.mgw.common.Event;
import oracle.mgw.common.EventConstants;
import oracle.mgw.common.EventHandler;
import oracle.mgw.common.LogException;
import oracle.mgw.common.MGWException;
import oracle.mgw.common.MgwConstants;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwThrWrap;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.ThrowableWrap;
import oracle.mgw.drivers.aq.AQLinkMgr;

/**
 * The messaging gateway agent: builds the agent services for a database,
 * loads the configuration, runs until shutdown is requested, then stops
 * the services in order.
**/
public class Agent implements EventHandler
{
  /**
   * args: database user password conntype(thin|oci) [agentName] [logFile]
   */
  public static void main(String[] args)
  {
    // With fewer than four arguments only the usage line is printed and no agent is created.
    if (args == null || args.length < 4)
    {
      System.err.println("usage: Agent <database> <user> <password> <thin|oci> [agentName] [logFile]");
      return;
    }
    // Without the fifth argument the default agent name is used; without the sixth the log file is
    // derived from the name, e.g. agent "A1" logs to "mgw_A1.log".
    String agentName = (args.length > 4) ? args[4] : MgwUtil.DEFAULT_AGENT_NAME;
    String logFile = (args.length > 5) ? args[5] : "mgw_" + agentName + ".log";
    DBParams dbParams = new DBParams(args[0], args[1], args[2], args[3]);

    new Agent(agentName, dbParams).runAgent(logFile);
  }

  protected Agent(String agentName, DBParams dbParams)
  {
    m_agentName = agentName;
    m_dbParams = dbParams;
    // The settings are clamped to minimums: a max_threads property of 0 gives 1 thread, and a
    // max_memory of 8 gives 16.
    m_maxThreads = Math.max(1, MgwUtil.getIntProperty(PROP_MAX_THREADS, 1));
    m_maxMemory = Math.max(16, MgwUtil.getIntProperty(PROP_MAX_MEMORY, 64));
  }

  private void runAgent(String logFile)
  {
    ThrowableWrap.setWrapper(new MgwThrWrap());
    // An existing logger is reused; only one created here sets m_ownLogger, so stopAgent destroys
    // only a logger it created. If creation fails, nothing is started.
    if (MgwLog.getMgwLogger() == null)
    {
      try
      {
        MgwLog.createLogger(logFile, MgwLog.LOGGING_ONLY, 0, new MgwThrWrap());
        m_ownLogger = true;
      }
      catch (LogException le)
      {
        System.err.println(le.getMessage());
        return;
      }
    }
    m_logger = MgwLog.getMgwLogger();
    m_logger.logMsg(FACILITY, 1);

    // A failure while starting or waiting becomes an error shutdown request, and stopAgent still
    // runs afterwards, possibly on a partly started agent.
    try
    {
      startAgent();
      m_logger.logMsg(FACILITY, 2);
      waitForShutdown();
    }
    catch (MGWException ex)
    {
      shutdown(ex.getReason(), ex, MgwConstants.SHUTDOWN_ERROR);
    }
    catch (RuntimeException ex)
    {
      shutdown(ex.toString(), ex, MgwConstants.SHUTDOWN_ERROR);
    }
    stopAgent();
  }

  private void startAgent() throws MGWException
  {
    m_adminMgr = new AdminMgr(m_dbParams, m_agentName);

    m_linkMgr = new MsgLinkMgr();
    m_linkMgr.setAQLinkMgr(new AQLinkMgr(m_agentName, m_dbParams, m_maxThreads, m_maxThreads));
    m_schMgr = new SchMgr();
    m_destMgr = new DestMgr(m_linkMgr);
    m_jobMgr = new JobMgr(this);
    m_scheduler = new Scheduler(this, m_maxMemory);
    m_poller = new PollingThr(this);
    // One worker is created per configured thread, each given its index.
    m_workers = new Worker[m_maxThreads];
    for (int i = 0; i < m_maxThreads; i++)
      m_workers[i] = new Worker(i, this);
    m_logger.logMsg(FACILITY, 23, String.valueOf(m_maxThreads));
    m_notifHandler = new NotifHandler(this);

    // workers must run before the configuration is loaded: removing a
    // subscriber waits for a worker to clean its job
    m_poller.start();
    for (int i = 0; i < m_maxThreads; i++)
      m_workers[i].start();

    // Subscribers left pending deletion are cleaned only after the configuration is loaded.
    m_adminMgr.loadConfiguration(m_notifHandler);
    m_jobMgr.cleanDeletedPendingSubs();

    // notifications sent before the start are stale: the configuration was just loaded
    m_cmdNotifier = new CmdNotifier(m_dbParams, m_notifHandler, this);
    m_cmdNotifier.purgeMessageSources();
    m_cmdNotifier.start();
    m_configNotifier = new ConfigNotifier(m_dbParams, m_notifHandler, this);
    m_configNotifier.purgeMessageSources();
    m_configNotifier.start();

    m_adminMgr.setAgentStatus(AdminMgr.AGENT_RUNNING, null);
  }

  // sends the periodic event to the links until shutdown is requested
  private void waitForShutdown()
  {
    // An interval of zero or less makes the loop call wait(0), so it sleeps until notified and
    // sends no periodic events.
    long interval = MgwConstants.eventInterval();
    long nextEvent = System.currentTimeMillis() + interval;
    while (true)
    {
      synchronized (m_syncObj)
      {
        while (!m_shutdownRequested)
        {
          // The remaining time is recomputed after every wakeup, so interrupts and early wakeups
          // do not shorten the period. E.g. with 30000 ms and a wakeup after 10000 ms, it waits
          // about 20000 ms more.
          long wait = (interval > 0) ? nextEvent - System.currentTimeMillis() : 0;
          if (interval > 0 && wait <= 0)
            break;
          try
          {
            m_syncObj.wait(wait);
          }
          catch (InterruptedException ie)
          {
          }
        }
        if (m_shutdownRequested)
          return;
      }

      // The event is sent outside the lock, so shutdown callers are not blocked. A runtime failure
      // is logged and the loop continues.
      try
      {
        m_linkMgr.handleEvent(new Event(EventConstants.EVT_PERIODIC,
          EventConstants.EVN_PERIODIC, null));
      }
      catch (RuntimeException re)
      {
        m_logger.exception(FACILITY, re);
      }
      // The interval is read again each round, so a changed value applies to the next period.
      interval = MgwConstants.eventInterval();
      nextEvent = System.currentTimeMillis() + interval;
    }
  }

  private void stopAgent()
  {
    m_logger.logMsg(FACILITY, 25);

    // both notifiers may sit in a timed wait for a message: stop them together
    Thread cfStopper = new Thread("ConfigNotifierStop")
    {
      public void run()
      {
        stopThread(m_configNotifier, NOTIFIER_STOP_WAIT);
      }
    };
    cfStopper.start();
    stopThread(m_cmdNotifier, NOTIFIER_STOP_WAIT);
    try
    {
      cfStopper.join();
    }
    catch (InterruptedException ie)
    {
    }

    // The null checks cover a startAgent that failed before creating these objects.
    if (m_scheduler != null)
      m_scheduler.shutdown();
    if (m_workers != null)
      for (int i = 0; i < m_workers.length; i++)
        stopThread(m_workers[i], THREAD_STOP_WAIT);
    // the poller sleeps until notified: a short first wait lets forceStop
    // wake it; the second waits for a polling round in progress
    stopThread(m_poller, 100);
    stopThread(m_poller, THREAD_STOP_WAIT);
    if (m_linkMgr != null)
      m_linkMgr.shutdown();

    if (m_adminMgr != null)
    {
      String errorMsg = null;
      // An abnormal shutdown stores its reason as the status message, followed by the throwable's
      // message when there is one; e.g. reason "R" and message "M" give "R: M".
      if (m_shutdownType != MgwConstants.SHUTDOWN_NORMAL)
      {
        errorMsg = m_shutdownReason;
        if (m_shutdownThr != null && m_shutdownThr.getMessage() != null)
          errorMsg = errorMsg + ": " + m_shutdownThr.getMessage();
      }
      try
      {
        m_adminMgr.setAgentStatus(AdminMgr.AGENT_NOT_STARTED, errorMsg);
      }
      catch (MGWException ex)
      {
        // A failure to record the status is only logged, so the admin manager is still closed.
        m_logger.logMsgEx(FACILITY, ex.getCode(), ex.getReason(), ex);
      }
      m_adminMgr.close();
    }

    m_logger.logMsg(FACILITY, 3);
    if (m_ownLogger)
      MgwLog.destroyLogger();
  }

  // only threads that were started are waited for
  private static void stopThread(ManagedThr thr, int msecsToWait)
  {
    // The thread is null if it was never created and not alive if it was never started or has
    // already ended; either way there is no wait.
    if (thr != null && thr.isAlive())
      thr.stopThread(msecsToWait);
  }

  public void shutdown(String reason, Throwable thr)
  {
    // No throwable means a normal shutdown; any throwable makes it an error shutdown.
    shutdown(reason, thr, (thr == null) ? MgwConstants.SHUTDOWN_NORMAL
                                        : MgwConstants.SHUTDOWN_ERROR);
  }

  // records the first request and wakes the main thread, which does the work
  public void shutdown(String reason, Throwable thr, int shutdownType)
  {
    synchronized (m_syncObj)
    {
      // Only the first request is kept; later calls return early, so the reason and type stopAgent
      // reports come from the first caller.
      if (m_shutdownRequested)
        return;
      m_shutdownRequested = true;
      m_shutdownReason = reason;
      m_shutdownThr = thr;
      m_shutdownType = shutdownType;
      if (m_logger != null)
      {
        String msg = "shutdown requested (type " + shutdownType + "): " + reason;
        if (thr == null)
          m_logger.log(FACILITY, msg);
        else
          m_logger.log(FACILITY, msg, thr);
      }
      // Wakes waitForShutdown, which sees the flag and returns.
      m_syncObj.notifyAll();
    }
  }

  public void handleEvent(Event event)
  {
    // no agent events are defined
  }

  public String getAgentName()
  {
    return m_agentName;
  }

  public int getMaxThreads()
  {
    return m_maxThreads;
  }

  public AdminMgr getAdminMgr()
  {
    return m_adminMgr;
  }

  public NotificationProcessor getCmdNotifier()
  {
    return m_cmdNotifier;
  }

  public NotificationProcessor getConfigNotifier()
  {
    return m_configNotifier;
  }

  public Scheduler getScheduler()
  {
    return m_scheduler;
  }

  public JobMgr getJobMgr()
  {
    return m_jobMgr;
  }

  public DestMgr getDestMgr()
  {
    return m_destMgr;
  }

  public SchMgr getSchMgr()
  {
    return m_schMgr;
  }

  PollingThr getPoller()
  {
    return m_poller;
  }

  MsgLinkMgr getLinkMgr()
  {
    return m_linkMgr;
  }

  private static final String FACILITY = "Agent";

  // agent settings (DBMS_MGWADM max_threads, max_memory in MB)
  public static final String PROP_MAX_THREADS = "oracle.mgw.max_threads";
  public static final String PROP_MAX_MEMORY = "oracle.mgw.max_memory";

  /**
   * Waits, in milliseconds, passed to stopThread for the workers and poller and for each notifier.
   */
  private static final int THREAD_STOP_WAIT = 5000;
  private static final int NOTIFIER_STOP_WAIT = 10000;

  private String m_agentName;
  private DBParams m_dbParams;
  private int m_maxThreads;
  private int m_maxMemory;

  private MgwLog m_logger;
  private boolean m_ownLogger = false;

  private AdminMgr m_adminMgr;
  private MsgLinkMgr m_linkMgr;
  private SchMgr m_schMgr;
  private DestMgr m_destMgr;
  private JobMgr m_jobMgr;
  private Scheduler m_scheduler;
  private PollingThr m_poller;
  private Worker[] m_workers;
  private NotifHandler m_notifHandler;
  private NotificationProcessor m_cmdNotifier;
  private NotificationProcessor m_configNotifier;

  /**
   * Guards the shutdown fields below and is the monitor that waitForShutdown sleeps on.
   */
  private Object m_syncObj = new Object();
  private boolean m_shutdownRequested = false;
  private String m_shutdownReason;
  private Throwable m_shutdownThr;
  private int m_shutdownType = MgwConstants.SHUTDOWN_NORMAL;
}

package oracle.mgw.common;

/**
 * This class holds event related constants used by EventHandler objects.
 */
public class EventConstants
{

  // Event Handler names
  /** AgentEH name */
  public static final String EVH_AGENT         = "Agent";
  /** JobMgrEH name */
  public static final String EVH_JOB_MGR       = "JobMgr";
  /** ScheduleMgrEH name */
  public static final String EVH_SCHEDULE_MGR  = "SchMgr";
  /** DestMgrEH name */
  public static final String EVH_DEST_MGR      = "DestMgr";
  /** MsgLinkMgrEH name */
  public static final String EVH_LINK_MGR      = "MsgLinkMgr";
  /** AQLinkMgrEH name */
  public static final String EVH_AQLINK_MGR    = "AQLinkMgr";
  /** ConfigNotifierEH name */
  public static final String EVH_CFNOTIFIER    = "ConfigNotifier";
  /** CmdNotifierEH name */
  public static final String EVH_CMNOTIFIER    = "CmdNotifier";

  // Event Type constants
  /** event handler type: unknown */
  public static final int    EVT_UNKNOWN  = 0;
  /** event handler type: periodic */
  public static final int    EVT_PERIODIC = 1;
  /** event handler type: notify */
  public static final int    EVT_NOTIFY   = 2;

  // Event constants
  /** event dumpLogRec name */
  public static final String EVN_DUMP_LOG_REC = "dumpLogRec";

  /** event idleCheck name */
  public static final String EVN_IDLE_CHECK = "idleCheck";

  /** event periodic name */
  public static final String EVN_PERIODIC = "periodic";

  /** event setJVMProp name */
  public static final String EVN_SET_JVM_PROP = "setJVMProp";

} // end of class EventConstants

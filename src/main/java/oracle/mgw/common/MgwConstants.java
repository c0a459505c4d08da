package oracle.mgw.common;

/**
 * Holds MGW configuration: system property names with their defaults and bounds, MSG_OPTIONS and
 * LINK_OPTIONS keywords, and shutdown reason codes. Some getters read their property once at class
 * initialisation and others read it on every call.
 */
public class MgwConstants
{
  /**
   * Whether to use flat format for the fixed MGW properties in the MGWBASICMSG
   */
  public static final String   PROP_FLAT_MGWBASICMSG      = "oracle.mgw.flat_mgwbasicmsg";
  private static final boolean DEFAULT_FLAT_MGWBASICMSG   = true;
  /**
   * Read once when the class is initialised, so setting the property later in the process does not
   * change what flatMgwBasicMsg() returns.
   */
  private static final boolean FLAT_MGWBASICMSG           = 
    MgwUtil.getBoolProperty(PROP_FLAT_MGWBASICMSG, MgwConstants.DEFAULT_FLAT_MGWBASICMSG);
  
  public static boolean flatMgwBasicMsg()
  {
    return MgwConstants.FLAT_MGWBASICMSG;
  }
  
  /**
   * Whether to log timing data for enqueue, dequeue, enqueue operations and dequeue operations
   * This value is a bit mask of LOG_DEQ_TIMING, LOG_DEQOP_TIMING, LOG_ENQ_TIMING, LOG_ENQOP_TIMING
   */
  public static final int LOG_DEQ_TIMING                = 0x01;
  /**
   * Each timing flag is its own bit so flags can be combined. For example, 0x05 turns on dequeue
   * and enqueue timing but not the per-operation timings.
   */
  public static final int LOG_DEQOP_TIMING              = 0x02;
  public static final int LOG_ENQ_TIMING                = 0x04;
  public static final int LOG_ENQOP_TIMING              = 0x08;
  
  public static final String PROP_AQ_LOG_TIMING_EVENTS  = "oracle.mgw.aq_log_timing_events";
  
  /**
   * Reads the property on every call, unlike the cached flags, so a change is seen by the next
   * caller. When the property is absent, 0 turns all timing logging off.
   */
  public static int AQLogTimingEvents() 
  {
    return MgwUtil.getIntProperty(PROP_AQ_LOG_TIMING_EVENTS, 0);
  }

  /**
   * Whether MGW will use statement caching for database operations
   */
  public static final String   PROP_STMT_CACHING          = "oracle.mgw.statement_caching";
  private static final boolean DEFAULT_STMT_CACHING       = true;
  
  /**
   * Cached at class initialisation like FLAT_MGWBASICMSG, so later property changes are not seen.
   */
  private static final boolean STMT_CACHING               = 
    MgwUtil.getBoolProperty(PROP_STMT_CACHING, MgwConstants.DEFAULT_STMT_CACHING);

  public static boolean isStatementCaching()
  {
    return MgwConstants.STMT_CACHING;
  }
  
  /**
   * Size of the statement cache for message statements
   */
  public static final String PROP_MSG_STMT_CACHE_SIZE           = "oracle.mgw.msg_stmt_cache_size";

  private static final int DEFAULT_MSG_STMT_CACHE_SIZE          = 6;
  
  /**
   * Cached at class initialisation. Unlike the polling interval and batch size, this value is not
   * clamped to any range.
   */
  private static final int MSG_STMT_CACHE_SIZE                  =
    MgwUtil.getIntProperty(PROP_MSG_STMT_CACHE_SIZE, MgwConstants.DEFAULT_MSG_STMT_CACHE_SIZE);
 
  public static int msgStatementCacheSize()
  {
    return MgwConstants.MSG_STMT_CACHE_SIZE;
  }
  
  /**
   * Polling interval for asynchronous listening, in milliseconds
   */
  public static final String PROP_POLLING_INTERVAL              = "oracle.mgw.polling_interval";

  /**
   * These bounds are public and not final, so an assignment elsewhere changes the range that
   * pollingInterval() clamps to.
   */
  public static int DEFAULT_POLLING_INTERVAL                    = 5000;
  public static int MIN_POLLING_INTERVAL                        = 100;
  public static int MAX_POLLING_INTERVAL                        = 60000;
  
  /* 
   * Computes the polling interval 
   */
  public static int pollingInterval()
  {
    // Read on every call and clamped into [MIN_POLLING_INTERVAL, MAX_POLLING_INTERVAL]. For
    // example, 50 becomes 100, 120000 becomes 60000, and an unset property gives 5000.
    int interval = MgwUtil.getIntProperty(MgwConstants.PROP_POLLING_INTERVAL, DEFAULT_POLLING_INTERVAL);

    if (interval < MgwConstants.MIN_POLLING_INTERVAL)
      interval = MgwConstants.MIN_POLLING_INTERVAL;
    else if (interval > MgwConstants.MAX_POLLING_INTERVAL)
      interval = MgwConstants.MAX_POLLING_INTERVAL;
    return interval;
  }
  
  /**
   * Maximum count for batched operations, default = 30
   */
  public static final String PROP_BATCH_SIZE                    = "oracle.mgw.batch_size";

  /**
   * Like the polling bounds, these are mutable statics that batchSize() consults on each call.
   */
  public static int DEFAULT_BATCH_SIZE                          = 30;
  public static int MIN_BATCH_SIZE                              = 1;
  public static int MAX_BATCH_SIZE                              = 100;
 
  public static final String PROP_SMALL_TEXT_MAX_LENGTH = "oracle.mgw.small_text_max_length";
  public static final int DEFAULT_SMALL_TEXT_MAX_LENGTH = 4000;

  public static final String PROP_TESTCHARMAPERR = "oracle.mgw.aq_testCharacterMapError";
  public static final String PROP_TESTCHARMAPERR_CHARBYTES = "oracle.mgw.aq_testCharacterMapError_charBytes";
  public static final String PROP_TESTCHARMAPERR_CHARSET = "oracle.mgw.aq_testCharacterMapError_charSet";

  /**
   * OCI Connection pool for AQ connection.
   */
  public static final String PROP_AQ_USE_OCICONNPOOL = "oracle.mgw.aq_use_ociconnpool";
  public static final String PROP_AQ_OCICONNPOOL_MAX_LIMIT = "oracle.mgw.aq_ociconnpool_max_limit";
  public static final int DEFAULT_AQ_OCICONNPOOL_MAX_LIMIT = 3;

  /**
   * Idle timeout for messaging connections, in seconds, default = 10 min 
   */
  public static final String CONN_IDLE_TIMEOUT                  = "oracle.mgw.conn_idle_timeout";
  
  public static final String NOTIFIER_DISABLE_CONN_TIMEOUT      = "oracle.mgw.notifier.no_idle_timeout";
  
  /**
   * In seconds. connIdleTimeout() converts it to milliseconds, so the default yields 600000.
   */
  public static final int DEFAULT_CONN_IDLE_TIMEOUT             = 10*60;  // 10 min  
  /**
   * This value passes through connIdleTimeout() without scaling and means no idle timeout.
   */
  public static final int NO_CONN_IDLE_TIMEOUT                  = -1;
  /**
   * 0 doubles as the "not yet computed" marker for s_connIdleTimeout, so a timeout of zero can
   * never be cached.
   */
  private static final int CONN_IDLE_TIMEOUT_NOT_SET            = 0;
  
  /* 
   * compute the batch size 
   */
  public static int batchSize()
  {
    // Read on every call and clamped to [1, 100]. For example, 0 becomes 1, 250 becomes 100, and
    // an unset property gives 30.
    int bsize = MgwUtil.getIntProperty(MgwConstants.PROP_BATCH_SIZE, DEFAULT_BATCH_SIZE);
    
    if (bsize < MgwConstants.MIN_BATCH_SIZE)
    {
      bsize = MgwConstants.MIN_BATCH_SIZE;
    }
    else if (bsize > MgwConstants.MAX_BATCH_SIZE)
    {
      bsize = MgwConstants.MAX_BATCH_SIZE;
    }
    return bsize;
  }

  /*
   * access members to obtain configuration values
   */

  public static long s_connIdleTimeout = CONN_IDLE_TIMEOUT_NOT_SET;
  
  /* 
   * Computes the idle timeout value for connections in milliseconds.
   * Only positive values or NO_CONN_IDLE_TIMEOUT are accepted.
   */
  public static long connIdleTimeout()
  {
    // Computed once and cached. The property is reread only while the cache still holds the 0
    // marker.
    if (s_connIdleTimeout == CONN_IDLE_TIMEOUT_NOT_SET)
    {
      int timeout =
        MgwUtil.getIntProperty(CONN_IDLE_TIMEOUT, MgwConstants.DEFAULT_CONN_IDLE_TIMEOUT);
      // The -1 sentinel is kept as it is rather than being multiplied to -1000.
      if (timeout != NO_CONN_IDLE_TIMEOUT)
      {
        timeout = 1000 * timeout;
      }
      // A configured 0, or a negative value other than -1, is not cached. The method then returns
      // 0 and rereads the property on the next call.
      if (timeout > 0 || timeout == NO_CONN_IDLE_TIMEOUT)
      {
        s_connIdleTimeout = timeout;
      }
    }
    // s_connIdleTimeout is public, so a value assigned directly from elsewhere is returned as it
    // stands.
    return MgwConstants.s_connIdleTimeout;
  }
  
  /**
   * Cache for eventInterval(), in milliseconds. 0 means not yet computed, and because the field is
   * public other code can set it directly.
   */
  public static long s_eventInterval = 0;
  public static final String EVENT_INTERVAL                     = "oracle.mgw.event_interval";
  /**
   * In seconds. The default of 300 becomes 300000 ms in eventInterval().
   */
  public static final int DEFAULT_EVENT_INTERVAL                = 5*60; // 5 minutes
  public static final int NO_EVENT_INTERVAL                     = -1;
  private static final int EVENT_INTERVAL_NOT_SET               = 0;
  
  /*
   * Computes the maximum interval time between driver notification processing
   * events. 
   */
  public static long eventInterval()
  {
    // Uses the same caching scheme as connIdleTimeout(): computed once, and reread only while the
    // cache still holds 0.
    if (s_eventInterval == EVENT_INTERVAL_NOT_SET)
    {
      int interval =
        MgwUtil.getIntProperty(EVENT_INTERVAL, MgwConstants.DEFAULT_EVENT_INTERVAL); 
      // -1 is kept unscaled so that it still means no event interval.
      if (interval != NO_EVENT_INTERVAL)
      {
        interval = 1000 * interval;
      }
      
      // Zero or any other negative value leaves the cache at 0, so the method returns 0 and tries
      // again on the next call.
      if (interval > 0 || interval == NO_EVENT_INTERVAL)
      {
        s_eventInterval = interval;
      }
    }
    return MgwConstants.s_eventInterval;
  }
    
  /**
   * character encoding for sending/receiving text strings in RV messages
   * and for subject in advisory messages
   */
  public static final String RV_CHARACTER_ENCODING                  =
    "oracle.mgw.tibrv.encoding";
  
  /**
   * Intra-process RV Subjects to advise
   */
  public static final String RV_INTRAPROC_ADV_SUBJECTS              =
    "oracle.mgw.tibrv.intraProcAdvSubjects";

  /**
   * RV Advisory Callback class
   */
  public static final String RV_ADVMSG_CALLBACK                     =
    "oracle.mgw.tibrv.advMsgCallback";

  /**
   * Log levels for MGW components
   */
  public static final String LOG_LEVEL_ENGINE                       =
    "oracle.mgw.log_level.engine";
  /**
   * The MgwLog constructor reads these level properties, and each falls back to the primary level
   * passed there.
   */
  public static final String LOG_LEVEL_ADMIN_MGR                    =
    "oracle.mgw.log_level.admin_mgr";
  public static final String LOG_LEVEL_CFNOTIFIER                   =
    "oracle.mgw.log_level.config_notifier";
  public static final String LOG_LEVEL_CMNOTIFIER                   =
      "oracle.mgw.log_level.cmd_notifier";
  public static final String LOG_LEVEL_AQDRIVER                     =
    "oracle.mgw.log_level.aq_driver";
  public static final String LOG_LEVEL_RVDRIVER                     =
    "oracle.mgw.log_level.rv_driver";
  public static final String LOG_LEVEL_MQDRIVER                     =
    "oracle.mgw.log_level.mq_driver";
  public static final String LOG_LEVEL_MQJMSDRIVER                  =
      "oracle.mgw.log_level.mqjms_driver";
  public static final String LOG_LEVEL_AQJMSDRIVER                  =
      "oracle.mgw.log_level.aqjms_driver";
  public static final String LOG_LEVEL_AQLINKMGR                    =
        "oracle.mgw.log_level.aqlinkmgr";

  /**
   * Log event masks for MGW components (integer bit masks)
   */
  public static final String LOG_EVENTS_ALL                         =
    "oracle.mgw.log_events.all";
  /**
   * Each component event mask defaults to the LOG_EVENTS_ALL value, which itself defaults to the
   * secondary mask passed to the MgwLog constructor.
   */
  public static final String LOG_EVENTS_ENGINE                      =
    "oracle.mgw.log_events.engine";
  public static final String LOG_EVENTS_ADMIN_MGR                   =
    "oracle.mgw.log_events.admin_mgr";
  public static final String LOG_EVENTS_CFNOTIFIER                  =
    "oracle.mgw.log_events.config_notifier";
  public static final String LOG_EVENTS_CMNOTIFIER                  =
    "oracle.mgw.log_events.cmd_notifier";
  public static final String LOG_EVENTS_AQDRIVER                    =
    "oracle.mgw.log_events.aq_driver";
  public static final String LOG_EVENTS_RVDRIVER                    =
    "oracle.mgw.log_events.rv_driver";
  public static final String LOG_EVENTS_MQDRIVER                    =
    "oracle.mgw.log_events.mq_driver";
  public static final String LOG_EVENTS_MQJMSDRIVER                 =
      "oracle.mgw.log_events.mqjms_driver";
  public static final String LOG_EVENTS_AQJMSDRIVER                 =
        "oracle.mgw.log_events.aqjms_driver";
  public static final String LOG_EVENTS_AQLINKMGR                    =
          "oracle.mgw.log_events.aqlinkmgr";
  
  /**
   * Debugging option: milliseconds to sleep
   */
  public static String DEBUG_SLEEP_TIME                             =
    "oracle.mgw.debug_sleep_time";
  
  /* MSG_OPTIONS Keywords/Options 
   * Specified as part of the MSG_OPTIONS parameter of a subscriber
   */
  
  /* MSG_OPTIONS - specify checking for bad messages */
  public static final String SUB_OPT_CHECK_BAD_MSGS                 =
    "CHECK_BAD_MESSAGES";
  /* MSG_OPTIONS - testing of bad messages */
  public static final String SUB_OPT_TEST_BAD_MSGS                  =
    "TEST_BAD_MESSAGES";
  /* MSG_OPTIONS - specify the message batch size */
  public static final String SUB_OPT_BATCH_SIZE                     =
    "MSGBATCHSIZE";
  
  /* MSG_OPTIONS - whether to preserve the message id */
  public static final String SUB_OPT_PRESERVE_MSGID                 =
    "PRESERVEMESSAGEID";

  /* MSG_OPTIONS - JMS no-local option */
  public static final String SUB_OPT_JMS_NO_LOCAL = "JMS_NOLOCAL";

  /* MSG_OPTIONS - JMS delivery mode */
  public static final String SUB_OPT_JMS_DELIVERY_MODE = "JMS_DELIVERYMODE";

  /* MSG_OPTIONS - RV messages with AQ message properties */
  public static final String SUB_OPT_RV_WITH_AQPROPERTIES          =
    "AQ_MSGPROPERTIES";

  /* MSG_OPTIONS - RV limit policy */
  public static final String SUB_OPT_RV_LIMIT_POLICY               =
    "RV_LIMITPOLICY";

  /* MSG_OPTIONS - RV maximum events */
  public static final String SUB_OPT_RV_MAX_EVENTS                 =
    "RV_MAXEVENTS";

  /* MSG_OPTIONS - RV discard amount */
  public static final String SUB_OPT_RV_DISCARD_AMOUNT             =
    "RV_DISCARDAMOUNT";

  /* MSG_OPTIONS - whether to allow the message send subject */
  public static final String SUB_OPT_RV_ALLOW_SEND_SUBJECT         =
    "RV_ALLOWMSGSENDSUBJECT";


  /*  LINK_OPTIONS keywords / Options
   *  Specified as part of the LINK_OPTIONS parameter of a messaging link
   */
  
  /* LINK_OPTIONS - AQ only, foreign message link */
  public static final String LINK_OPT_AQ_FOREIGN_LINK                =
    "AQ_FOREIGN_MSGLINK";
  /* LINK_OPTIONS - AQ only, database */
  public static final String LINK_OPT_AQ_DATABASE                   =
    "AQ_DATABASE";
  /* LINK_OPTIONS - AQ only, database connection type */
  public static final String LINK_OPT_AQ_DBCONN_TYPE                =
    "AQ_DBCONN_TYPE";
  /* LINK_OPTIONS - AQ only, link type */
  public static final String LINK_OPT_AQ_LINK_TYPE                =
    "AQ_LINK_TYPE";
  /* LINK_OPTIONS - AQ log topic */
  public static final String LINK_OPT_AQ_LOG_TOPIC                  =
    "AQ_LOG_TOPIC";
  /* LINK_OPTIONS - MQ only  */
  public static final String LINK_OPT_MQ_CCSID                      =
    "MQ_CCSID";
  public static final String LINK_OPT_MQ_SEND_EXIT                  =
    "MQ_SENDEXIT";
  public static final String LINK_OPT_MQ_RECV_EXIT                  =
    "MQ_RECEIVEEXIT";
  public static final String LINK_OPT_MQ_SEC_EXIT                   =
    "MQ_SECURITYEXIT";
  public static final String LINK_OPT_MQ_CCDTURL                    =
    "MQ_CCDTURL";
  public static final String LINK_OPT_MQ_SSLCIPHERSUITE             =
    "MQ_SSLCIPHERSUITE";
  public static final String LINK_OPT_MQ_SSLPEERNAME                =
    "MQ_SSLPEERNAME";
  public static final String LINK_OPT_MQ_SSLRESETCOUNT              =
    "MQ_SSLRESETCOUNT";
  public static final String LINK_OPT_MQ_SSLFIPSREQUIRED            =
    "MQ_SSLFIPSREQUIRED";
  public static final String LINK_OPT_MQ_SSLCRL                     =
    "MQ_SSLCRL";

  /* LINK_OPTIONS - MQJMS exit initialization options */
  public static final String LINK_OPT_MQJMS_SEND_EXIT_INIT          =
    "MQ_SENDEXITINIT";
  public static final String LINK_OPT_MQJMS_RECV_EXIT_INIT          =
      "MQ_RECEIVEEXITINIT";
  public static final String LINK_OPT_MQJMS_SEC_EXIT_INIT           =
      "MQ_SECURITYEXITINIT";
  /* LINK_OPTIONS - MQJMS only, specify:
   *   CONQ = broker control queue 
   *   PUBQ = broker publish queue
   *   QMGR = broker queue manager
   *   SUBQ = broker subscribe queue 
   *   VERS = broker version
   */
  public static final String LINK_OPT_MQJMS_BROKERCONQ              =
    "MQ_BROKERCONTROLQUEUE";
  public static final String LINK_OPT_MQJMS_BROKERPUBQ              =
    "MQ_BROKERPUBQUEUE";
  public static final String LINK_OPT_MQJMS_BROKERQMGR              =
    "MQ_BROKERQUEUEMANAGER";
  public static final String LINK_OPT_MQJMS_BROKERSUBQ              =
    "MQ_BROKERSUBQUEUE";
  public static final String LINK_OPT_MQJMS_BROKERVER               =
    "MQ_BROKERVERSION";
  public static final String LINK_OPT_MQJMS_PUBACKINT               =
    "MQ_PUBACKINTERVAL";
  /* LINK_OPTIONS - MQJMS only, durable subscriber queue */
  public static String LINK_OPT_MQJMS_DURSUBQ                       =
    "MQ_JMSDURSUBQUEUE";

  /* LINK_OPTIONS - RV only - Advisory Subjects and callback */
  public static final String LINK_OPT_RV_ADV_SUBJECTS               =
    "RV_ADVSUBJECTS";
  public static final String LINK_OPT_RV_ADV_CALLBACK               =
    "RV_ADVCALLBACK";


  /* FQXXX_OPTIONS Keywords and Options */

  /* FQXXX_OPTIONS - MQ_JMSTARGETCLIENT specifies MQ Target Client */
  public static String FQ_OPT_MQ_JMS_TARGET_CLIENT                  =
    "MQ_JMSTARGETCLIENT";

  /* FQXXX_OPTIONS - MQ_JMSDURSUBQUEUE specifies Durable Subscriber Queue
   * for MQJMS processing
   */
  public static String FQ_OPT_MQ_JMS_DURABLE_SUBSCRIBER_QUEUE       =
    "MQ_JMSDURSUBQUEUE";

  /* FQXXX_OPTIONS - MQ_CHARACTERSET specifies Character Set */
  public static String FQ_OPT_MQ_JMS_CHARACTER_SET                  =
    "MQ_CHARACTERSET";
  
  /* 
   * Custom property to interpret and encode dates as UTC for IBM MQ 
   * physical destinations. Default = FALSE
   */
  public static final String MQ_PUT_DATE_TIME_AS_UTC                = "oracle.mgw.mq.preservePutDateTimeAsUTC";
  
  /**
   * Read on every call. Returns false when the property is absent.
   */
  public static boolean preserveMQPutDateTimeAsUTC()
  {
    return MgwUtil.getBoolProperty(MgwConstants.MQ_PUT_DATE_TIME_AS_UTC,false);
  }
  /*
   * BridgeProcessor shut down reasons
   */
  public static final int SHUTDOWN_NORMAL           = 0;  // normal shut down
  /**
   * 0 is the only normal reason. 1 to 5 name the cause of a shutdown.
   */
  public static final int SHUTDOWN_DBSHUTDOWN       = 1;  // database shut down initiated
  public static final int SHUTDOWN_DBSHUTDOWN_ERR   = 2;  // database shut down error
  public static final int SHUTDOWN_ROGUE            = 3;  // rogue bridge thread
  public static final int SHUTDOWN_BROKEN           = 4;  // broken thread
  public static final int SHUTDOWN_ERROR            = 5;  // abnormal shut down due to error
  

}

package oracle.mgw.common;

/**
 * Numeric message codes passed to the logger's getMsg and stored in the exceptions built by
 * MgwUtil. The "args" notes give, in order, the strings filled into the message text, so callers
 * must pass that many in that order. Each number must stay unique, because two constants sharing a
 * value would fetch the same text. Gaps in the ranges are unassigned.
 */
public class MsgCodes
{

  // Event Messages ( 1 - 25 )

  public static final int AGENT_INITIALIZING       = 1;  // args: agent name
  public static final int AGENT_RUNNING            = 2;  // args: agent name
  public static final int AGENT_SHUTDOWN           = 3;  // args: agent name
  public static final int LINK_ADDED               = 4;  // args: linkname
  public static final int LINK_DELETED             = 5;  // args: linkname
  public static final int LINK_ALTERED             = 6;  // args: linkname
  public static final int QUEUE_REGISTERED         = 7;  // args: qname
  public static final int QUEUE_UNREGISTERED       = 8;  // args: qname
  public static final int SCHEDULE_ADDED           = 9;  // args: schname, linkname
  public static final int SCHEDULE_DELETED         = 10; // args: schname, linkname
  public static final int SCHEDULE_ALTERED         = 11; // args: schname, linkname
  public static final int SCHEDULE_ENABLED         = 12; // args: schname, linkname
  public static final int SCHEDULE_DISABLED        = 13; // args: schname, linkname
  public static final int SUBSCRIBER_ADDED         = 14; // args: subname
  public static final int SUBSCRIBER_DELETED       = 15; // args: subname
  public static final int SUBSCRIBER_ALTERED       = 16; // args: subname
  public static final int SUBSCRIBER_RESET         = 17; // args: subname
  public static final int SUBSCRIBER_DELETE_PENDING = 18; // args: subname
  public static final int SUB_ACTIVATED            = 19; // args: subname, schname
  public static final int SUB_DEACTIVATED          = 20; // args: subname, schname
  public static final int LOG_LEVEL_SET            = 21;  // args: level
  public static final int POLLING_INTERVAL         = 22;  // args: interval
  public static final int NUM_WORKER_THREADS       = 23;  // args: workers
  public static final int LOG_EVENTS_SET           = 24;  // args:
  /**
   * Kept separate from AGENT_SHUTDOWN (3), so the two events log different text.
   */
  public static final int AGENT_SHUTTINGDOWN       = 25;  // args: agent name

  // Link Messages ( 31 - 35 )
  public static final int CREATING_LINK       = 31;
  public static final int ALTERING_LINK       = 32;
  public static final int AQLINK_INFO         = 33;  // args: jobname, senderid, receiverid
  /**
   * Lists no args, unlike the other link info codes.
   */
  public static final int MQLINK_INFO         = 34;
  public static final int RVLINK_INFO         = 35;  // args: jobname, rvparams

  // Subscription Messages ( 41 - 51 )
  public static final int LINK_SUBS_ADDED            = 41;  // args: linkname, queue, optSubexp
  public static final int LINK_SUBS_USE_EXISTING     = 42;  // args: linkname, queue
  public static final int LINK_SUBS_REMOVED          = 43;  // args: linkname, queue
  public static final int LINK_SUBS_NOT_EXIST        = 44;  // args: linkname, queue
  public static final int LINK_SUBS_ALTERED_RULE     = 45;  // args: linkname, queue, optSubexp
  public static final int MSG_MOVED_TO_EXQ           = 46;  // args: qname, msgid
  public static final int IGNORE_LOST_MSGS           = 47;  // args: qname
  public static final int IGNORE_LOST_MSGS_ERR       = 48;  // args: qname
  public static final int IGNORED_MSG                = 49;  // args: msgid

  /**
   * These two sit at 50 and 51, inside the subscription range rather than in a block of their own.
   */
  public static final int CLEANED_SUB_LOGS          = 50; // args: jobname, sub recips
  public static final int CLEAN_SUB_LOGS_ERR        = 51;  // args: jobname, sub recips

  // Internal Errors ( 200 - 205 )
  public static final int GENERIC                  = 200; // args: errmsg, locator
  public static final int INTERNAL_ERR             = 201; // args: errmsg, locator
  public static final int LOGGING_FAILURE          = 202; // args: -
  public static final int IS_NULL                  = 203; // args: kind, locator
  public static final int UNEXPECTED_CLASS         = 204; // args: found, expected, locator
  /**
   * MgwUtil.getObjInstance raises this code with the class name as its only argument.
   */
  public static final int CLASS_INST_ERR           = 205; // args: classname


  // Input Parameter Errors ( 211 - 219 )
  public static final int TOPICS_NOT_SUPPORTED     = 211; // args: qname, locator
  public static final int INVALID_OPTION_VALUE     = 212; // args: name, value, locator
  /**
   * 213 and 214 are not assigned.
   */
  public static final int COMMIT_ERROR             = 215; // args: amsg, locator
  public static final int ROLLBACK_ERROR           = 216; // args: amsg, locator
  public static final int SESSION_CLOSED           = 217; // args: locator
  public static final int INVALID_LINK             = 218; // args: name, locator
  public static final int LINK_CONFIG_ERR          = 219; // args: plink, addInfo, locator

  // Queue Access Errors ( 221 - 224 )
  public static final int QUEUE_ACCESS_ERR         = 221; // args: amsg, qname, operation, locator
  public static final int QUEUE_CLOSE_ERR          = 222; // args: amsg, qname, operation, locator
  public static final int QUEUE_SEND_ERR           = 223; // args: amsg, msgid, qname, locator
  public static final int QUEUE_RECV_ERR           = 224; // args: qname, msgid, locator

  // Message Access Errors ( 225 - 228 )
  public static final int MSG_READ_ERR             = 225; // args: amsg, msgpart, msgid, locator
  public static final int MSG_WRITE_ERR            = 226; // args: msgpart, msgid, locator
  public static final int MSG_TYPE_ERR             = 227; // args: type, msgid, locator
  public static final int MSG_COUNT_ERR            = 228; // args: msgcount, qname

  // Message Conversion Errors ( 231 - 234 )
  public static final int MSG_CONVERSION_ERR       = 231;
  public static final int NATIVE_MSG_ERR           = 232;
  public static final int BASIC_MSG_TEXT_RAW_ERR   = 233;
  public static final int CHARACTER_MAPPING_ERR    = 234; // args: OracleCharset, JavaCharset, jobname

  // Subscriber Errors ( 235 - 238 )
  public static final int INVALID_SUBSCRIBER       = 235; // args: subname, qname, jobname
  public static final int CREATE_SUBSCRIBER_ERR    = 236; // args: subname, qname, jobname
  public static final int REMOVE_SUBSCRIBER_ERR    = 237; // args: subname, qname, jobname
  public static final int ALTER_SUBSCRIBER_RULE_ERR= 238; // args: subname, qname, jobname

  // Database Access Errors ( 241 - 243 )
  public static final int DBCONN_ERR               = 241; // args: amsg, dburl, user, locator
  public static final int DBCONN_CLOSE_ERR         = 242; // args: amsg, dburl, user, locator
  public static final int SQL_ERR                  = 243; // args: amsg, sqlstmt, locator

  /**
   * Sits next to the database access codes but concerns a message id.
   */
  public static final int INVALID_MSGID            = 244; // args: msgid

  // Operational Errors ( 400 - 444 )
  public static final int BAD_MGW_GUID             = 400; // args: exp, act, sub, locator
  public static final int UNEXPECTED_SEQNO         = 401; // args: exp, act, sub, locator
  public static final int DUPLICATED_SEQNO         = 402; // args: seqno, msgid, sub, locator
  /**
   * 403 and 404 are not assigned, and neither are 418 and 419 below.
   */
  public static final int INVALID_SCH_ACTION       = 405; // args: schname, action, locator
  public static final int DUP_SUBSCRIBER_NAME      = 406; // args: subname, locator
  public static final int ACTIVATE_DELETED_SUB     = 407; // args: locator
  public static final int SUBSCRIBING_ERR          = 408; // args: queue, subscriber locator
  public static final int UNSUBSCRIBING_ERR        = 409; // args: queue, subscriber locator
  public static final int SUB_PROCESSING_ERR       = 410; // args: jobname, subscriber, linkname
  public static final int SUB_ACTIVATING_ERR       = 411; // args: jobname, locator
  public static final int SUB_CLOSING_ERR          = 412; // args: jobname, locator
  public static final int DUP_SCHEDULE             = 413; // args: linkname, schname
  public static final int PENDING_MESSAGES         = 414; // args: jobname, locator
  public static final int MISSING_MESSAGES         = 415; // args: jobname, locator
  public static final int MISSING_RECV_LOG         = 416; // args: jobname, locator
  public static final int MISSING_SEND_LOG         = 417; // args: jobname, locator
  public static final int BAD_LOG_RECORD           = 420; // args: jobname, locator

  public static final int NO_RECOVERY_CONNECTION   = 421; // args: msgid
  public static final int RECOVERY_ERR             = 422; // args: msgid
  public static final int NONEXISTING_LINK         = 423; // args: linkname
  public static final int NONEXISTING_QUEUE        = 424; // args: queue, locator
  public static final int NONEXISTING_SUB          = 425; // args: subscriber, locator
  public static final int NONEXISTING_SCH          = 426; // args: linkname, schname

  public static final int POLLING_ERR              = 427; // args: jobname
  /**
   * Distinct from ROLLBACK_ERROR (216), with different args. Choose by number, not by the similar
   * name.
   */
  public static final int ROLLBACK_ERR             = 428; // args: exp, act
  public static final int SUB_CLEANING_ERR         = 429; // args: subname, locator
  /**
   * 430 is not assigned. A trailing comma in an args note means the listed names are the whole
   * list.
   */
  public static final int NO_EXCEPTION_QUEUE       = 431; // args: linkname,
  public static final int NO_INBOUND_LOG_QUEUE     = 432; // args: linkname,
  public static final int NO_OUTBOUND_LOG_QUEUE    = 433; // args: linkname,
  public static final int PROVIDER_QUEUE_ACCESS_ERR  = 434; // args: agentname, qname,
  public static final int JOB_INIT_ERR             = 435; // args: jobname, locator
  public static final int LOW_MEMORY               = 436; // args: jobname, locator, free memory
  public static final int INBOUND_LOG_QUEUE_ERR    = 437; // args: qname, CorrelationID, optMsgId, locator
  public static final int OUTBOUND_LOG_QUEUE_ERR   = 438; // args: qname, linkname, CorrelationID, optMsgId, locator
  public static final int CLEANNING_TOPIC_LOGS     = 439; // args: jobname, locator
  public static final int LOG_SUBSCRIBING_ERR      = 440;
  public static final int LOG_UNSUBSCRIBING_ERR    = 441;
  public static final int JOB_QUEUE_ACCESS_ERR     = 442; // args: agentname, qname,
  public static final int DUP_LINK                 = 443; // args: linkname, locator
  public static final int DUP_QUEUE                = 444; // args: qname,    locator


  // Database Error Messages ( 600 - 611 )
  public static final int DBCONFIG_ERR             = 600; // args: sqlm,
  public static final int DBSUB_UPDATE_ERR         = 601; // args: sqlm, subname, locator
  public static final int DBAGENT_UPDATE_ERR       = 602; // args: sqlm, agentname
  public static final int DBSUB_DELETE_ERR         = 603; // args: sqlm, subname, locator
  public static final int DBLOCK_GET_ERR           = 604; // args: dbName,
  public static final int DBLOCK_REL_ERR           = 605; // args: dbName, locator
  /**
   * 606 is not assigned.
   */
  public static final int DECRYPT_ERR              = 607; // args: linkname,
  public static final int DBVERSION_ERR            = 608; // args: curr, req
  public static final int STATUS_BROKEN            = 609; // args: status
  public static final int ROGUE_AGENT_DETECTED     = 610; // args: agent name
  public static final int DB_SHUTDOWN_DETECTED     = 611; // args: agent name


  // Agent Shutdown Messages ( 680 - 682 )
  public static final int SHUTDOWN_NORMAL          = 680;
  public static final int SHUTDOWN_DATABASE        = 681;
  public static final int SHUTDOWN_ROGUE          = 682;

  // AQ Error Messages ( 701 - 799 )
  public static final int AQ_QUEUE_INFO_ERR         = 701;  // args aqQueue
  public static final int AQ_QTABLE_INFO_ERR        = 702;  // args aqQueue
  public static final int AQ_TRANSFORM_INFO_ERR     = 703;  // args aqQueue
  /**
   * 704 and 709 to 718 are not assigned.
   */
  public static final int AQ_DEQUEUE_SQL_ERR        = 705;  // args: sql
  public static final int AQ_ENQUEUE_SQL_ERR        = 706;  // args: sql
  public static final int AQ_NOT_SUPPORTED_SCQ      = 707;  // args:
  public static final int AQ_NOT_SUPPORTED_MCQ      = 708;  // args:

  public static final int AQ_NO_MCQ_RECIPIENTS      = 719;  // args:
  public static final int AQ_PAYLOAD_TYPE_NOT_SUPPORTED  = 720;  // args:
  public static final int AQ_TRANSFORM_ADT_NOT_SUPPORTED = 721;  // args:
  public static final int AQ_TRANSFORM_ERR          = 722;  // args:
  public static final int AQ_MSGBODY_NOT_SUPPORTED  = 724;  // args: body type, qname
  public static final int AQ_RAW_NO_TEXT            = 725;  // args:
  public static final int AQ_RAW_MESSAGE_TOO_BIG    = 726;  // args:
  public static final int AQ_TEXTRAW_SMALL_LARGE_VALUE_SET = 727;  // args:
  public static final int AQ_TOO_MANY_BLOB_FIELDS   = 728;  // args:
  public static final int AQ_TOO_MANY_CLOB_FIELDS   = 729;  // args:
  public static final int AQ_INVALID_VALUE          = 730;  // args: field, value
  public static final int AQ_FIELD_MISSING_INVALID_TYPE = 731;  // args: field, type


  // MQ Error Messages ( 800 - 899 )
  public static final int CREATE_QMGR_FAILED        = 800; // args: qmgr name, rc, rs
  public static final int DISCONNECT_QMGR_FAILED    = 801; // args: qmgr name, rc, rs
  public static final int CHANNEL_NOT_SET           = 802; // args:
  public static final int MQ_PERSISTENCE            = 803; // args:
  /**
   * 804 is not assigned.
   */
  public static final int MQ_ENQUEUE_ERR            = 805; // args: CC, RC, qname
  public static final int MQ_BAD_CCDT_URL           = 806; // args: name, value



  // RV Error Messages ( 900 - 999 )
  public static final int RV_CONNECTION_FALURE      = 900;
  public static final int RV_UNSUPPORTED_DATATYPE   = 901;
  public static final int RV_CREATE_EVENT_QUEUE_ERR = 902;
  public static final int RV_CREATE_LISTENER_ERR    = 903;
  public static final int RV_SEND_ERR               = 904;
  public static final int RV_RECV_ERR               = 905;
  public static final int RV_POLL_ERR               = 906;
  public static final int RV_ADD_FIELD_ERR          = 907;
  public static final int RV_INVALID_POLICY         = 908;
  public static final int RV_SETTING_POLICY_ERR     = 909;
  public static final int RV_INVALID_ENCODING       = 910;
  public static final int RV_INVALID_ADVSUBJECT     = 911;
  public static final int RV_INVALID_ADVCALLBACK    = 912;
  public static final int RV_ADVISORY_MSG           = 913;



  // JMS Errors ( 1000 - 1099 )
  public static final int E_JMS                     = 1000;
  public static final int E_JMS_CREATE_PRODUCER     = 1001; // args: locator
  public static final int E_JMS_CREATE_CONSUMER     = 1002; // args: locator
  public static final int E_JMS_CREATE_DEST         = 1003; // args: locator
  public static final int E_JMS_CREATE_SESSION      = 1004; // args: locator
  public static final int E_JMS_CREATE_CONN         = 1005; // args: locator
  public static final int E_JMS_CLOSE               = 1006; // args: locator
  public static final int E_JMS_UNSUBSCRIBE         = 1007; // args:
  public static final int JMS_MSG_ERROR             = 1008; // args: msgType, locator
  public static final int E_JMS_CREATE_DEST_DOM     = 1009; // args: domain
  public static final int E_JMS_DOM_MISSING         = 1010; // args: missing, provided, clobbered


  /**
   * Topic publish and receive codes, placed at 1020 within the JMS range.
   */
  public static final int TOPIC_PUB_ERR             = 1020;
  public static final int TOPIC_RECV_ERR            = 1021;


}

package oracle.mgw.drivers.mq;

/**
 * Constants associated with MQ messaging.
 */
public class MQConstants
{
  /** Property name for the Message ID.*/
  public static final String MESSAGE_ID = "MGW_MQ_messageId";
  /** Property name for the Correlation ID.*/
  public static final String CORR_ID = "MGW_MQ_correlationId";
  /** Property name for the Expiry attribute.*/
  public static final String EXPIRY = "MGW_MQ_expiry";
  /** Property name for the Persistence attribute.*/
  public static final String PERSISTENCE = "MGW_MQ_persistence";
  /** Property name for the Priority attribute.*/
  public static final String PRIORITY = "MGW_MQ_priority";
  /** Property name for the Report attribute.*/
  public static final String REPORT = "MGW_MQ_report";
  /** Property name for the Message Type attribute.*/
  public static final String MESSAGE_TYPE = "MGW_MQ_messageType";
  /** Property name for the Feedback attribute.*/
  public static final String FEEDBACK = "MGW_MQ_feedback";
  /** Property name for the Encoding attribute.*/
  public static final String ENCODING = "MGW_MQ_encoding";
  /** Property name for the CodedChar SetId attribute.*/
  public static final String CHARACTER_SET = "MGW_MQ_characterSet";
  /** Property name for the Format attribute.*/
  public static final String FORMAT = "MGW_MQ_format";
  /** Property name for the Backout Count attribute.*/
  public static final String BACKOUT_COUNT = "MGW_MQ_backoutCount";
  /** Property name for the Reply-To-Queue Name attribute.*/
  public static final String REPLY_TO_QNAME = "MGW_MQ_replyToQueueName";
  /** Property name for the Reply-To-Queue Manager Name attribute.*/
  public static final String REPLY_TO_QMGR = "MGW_MQ_replyToQueueManagerName";
  /** Property name for the UserId attribute.*/
  public static final String USER_ID = "MGW_MQ_userId";
  /** Property name for the Accounting Token attribute.*/
  public static final String ACC_TOKEN = "MGW_MQ_accountingToken";
  /** Property name for the Application ID Data attribute.*/
  public static final String APP_ID_DATA = "MGW_MQ_applicationIdData";
  /** Property name for the PutApplication Type attribute.*/
  public static final String PUT_APP_TYPE = "MGW_MQ_putApplicationType";
  /** Property name for the PutApplication Name attribute.*/
  public static final String PUT_APP_NAME = "MGW_MQ_putApplicationName";
  /** Property name for the Date and Time of Put attribute.*/
  public static final String PUT_DATE_TIME = "MGW_MQ_putDateTime";
  /** Property name for the Application Origin Data attribute.*/
  public static final String APP_ORIG_DATA = "MGW_MQ_applicationOriginData";
  /** Property name for the GroupID attribute.*/
  public static final String GROUP_ID = "MGW_MQ_groupId";
  /** Property name for the Sequence-Number in a group attribute.*/
  public static final String MSG_SEQ_NO = "MGW_MQ_messageSequenceNumber";
  /** Property name for the Offset attribute.*/
  public static final String OFFSET = "MGW_MQ_offset";
  /** Property name for the Message Flags attribute.*/
  public static final String MSG_FLAGS = "MGW_MQ_messageFlags";
  /** Property name for the Original-Length value attribute.*/
  public static final String ORIG_LENGTH = "MGW_MQ_originalLength";
  /** Property name for the Put Message Options*/
  public static final String PUT_OPTIONS = "MGW_MQ_putMessageOptions";

  /** Property name for the Open Options*/
  public static final String OPEN_OPTIONS = "MQ_OPENOPTIONS";
  /** The minimum expiration to send. */
  public static final int EXPIRATION_MIN = 1;
}

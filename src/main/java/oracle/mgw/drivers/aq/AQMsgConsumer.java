/*
 * Pulls one message at a time from an AQ queue over a JDBC connection and turns it into a gateway
 * message. init works out the message type from the queue payload type, or from the
 * transformation's target type when a transformation is set, and picks a matching pair: a Dequeuer
 * inner class and a MapConsumerMsg mapper. dequeue calls doDequeue, which builds dequeue options,
 * runs a stored-procedure call through the chosen Dequeuer, maps the result, and then frees any
 * temporary LOBs in the payload. Browse state (m_firstBrowse) and the timing and bad-message flags
 * are shared fields that the inner Dequeuer classes read directly.
 */
package oracle.mgw.drivers.aq;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;
import oracle.mgw.common.FatalException;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.LogMessage;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwBasicBody;
import oracle.mgw.common.MgwConstants;
import oracle.mgw.common.MgwMessage;
import oracle.mgw.common.MgwRawBody;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgBody;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgHeader;
import oracle.mgw.common.OPHandle;
import oracle.mgw.common.Trace;
import oracle.mgw.drivers.ConsumerParams;
import oracle.mgw.drivers.aq.sqlj.MgwAqDequeueOptions_T;
import oracle.mgw.drivers.aq.sqlj.MgwAqMessageProps_T;
import oracle.mgw.drivers.aq.sqlj.MgwBasicMsg_T;
import oracle.mgw.drivers.aq.sqlj.MgwNameValueArray_T;
import oracle.mgw.drivers.aq.sqlj.MgwRawValue_T;
import oracle.mgw.drivers.aq.sqlj.MgwTextValue_T;
import oracle.mgw.drivers.aq.sqlj.MgwTibrvMsg_T;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

/**
 * Each instance is bound to one queue, subscriber and payload type for its whole life; only the
 * bad-message flags and the timing flags can change after construction, through alter and
 * setLogTimingFlags.
 */
public class AQMsgConsumer implements MsgConsumer {
  private static final boolean DEBUG = true;

  private Trace m_tracer;
  private String m_queue;
  private String m_subName;
  private String m_payloadType;
  private String m_transformation;
  private String m_transformType;
  private boolean m_isLogConsumer;
  private String  m_consId;
  /**
   * Stays UNKNOWN only if AQMessageType.getTypeCode returns it; in that case initDequeuerMapper
   * picks no dequeuer or mapper, and every dequeue call fails.
   */
  private int m_mesgType = AQMessageType.UNKNOWN;
  private boolean m_isBrowser;
  /**
   * Decides FIRST_MESSAGE versus NEXT_MESSAGE navigation in browse mode. It is set by the
   * constructor and resetBrowser and cleared after each dequeue that does not throw.
   */
  private boolean m_firstBrowse = true; /* true if next browse is the first */
  /**
   * Supplies the JDBC connection for every dequeue call. destroy sets it to null, after which
   * getConnection returns null.
   */
  private AQOPHandle m_opHandle;
  /**
   * Set together with m_mapper by initDequeuerMapper; doDequeue needs both to be non-null.
   */
  private Dequeuer   m_dequeuer;
  private MapConsumerMsg m_mapper;

  /**
   * Both timing flags are set from one bit mask by setLogTimingFlags. The first enables tracing of
   * the whole doDequeue; the second enables tracing of each stored-procedure call inside a
   * Dequeuer.
   */
  boolean m_logDequeueTiming = false;
  boolean m_logDeqOpTiming   = false;

  /**
   * m_testBadMsgs turns on both the bad-flag decoding and the test exception in doDequeue.
   * m_checkBadMsgs turns on only the decoding.
   */
  private boolean m_testBadMsgs;
  private boolean m_checkBadMsgs;
  /**
   * May be null when the four-argument constructor is used; both option lookups pass it to
   * MgwUtil.getString with a null default.
   */
  private Hashtable m_overrideOptions;


  /** Constructs a new message consumer.
  <br><br> */
  public AQMsgConsumer(AQConsumerParams params, OPHandle oph,
                       TransformData transformation, Trace tracer)
    {
    init(params, oph, transformation, tracer, null);
    }

  /** Constructs a new AQ message consumer.
      By providing overrideOptions a user of the Gateway can set AQ
      adapter specific parameters for testing and debugging purposes. 
      The following parameters are honoured if provided in a Java
      Hashtable object:
      <br><br>
      oracle.mgw.aq_log_timing_events=int_value
      <ul>
      <li>
      int_value: bit combination (sum) for the following:
      <br>
      1: dequeue timing
      <br>
      2: dequeue operation timing
      <br>
      <li>
      default value is
      {@link oracle.mgw.common.MgwConstants#AQLogTimingEvents()}
      </ul>
      oracle.mgw.flat_mgwbasicmsg=boolean_value
      <ul>
      <li>
      default value is
      {@link oracle.mgw.common.MgwConstants#flatMgwBasicMsg()}
      </ul>
  <br><br> */
  public AQMsgConsumer(AQConsumerParams params, OPHandle oph,
                       TransformData transformation, Trace tracer,
                       Hashtable overrideOptions)
    {
    init(params, oph, transformation, tracer, overrideOptions);
    }

  /**
   * Builds a multi-line dump for tracing. The bad-message lines appear only when their flags are
   * set, so a dump with neither flag ends at the mapper line.
   */
  public String toTraceString() {
    StringBuffer sb = new StringBuffer(500);
    sb.append("object      : ").append(this)
      .append("\nconsId      : ").append(m_consId)
      .append("\nlogConsumer : ").append(m_isLogConsumer)
      .append("\nbrowser     : ").append(m_isBrowser)
      .append("\nqueue       : ").append(m_queue)
      .append("\nsubName     : ").append(m_subName)
      .append("\npayload     : ").append(m_payloadType)
      .append("\ntransform   : ").append(MgwUtil.nvl_empty(m_transformation))
      .append("\ndequeuer    : ").append(MgwUtil.nvl_empty(m_dequeuer))
      .append("\nmapper      : ").append(MgwUtil.nvl_empty(m_mapper));
    if (m_testBadMsgs) 
      sb.append("\n testBadMsgs : ").append(m_testBadMsgs);
    if (m_checkBadMsgs)
      sb.append("\n checkBadMsgs: ").append(m_checkBadMsgs);
    return sb.toString();
  }

  /**
   * Shared by both constructors. The tracer prefix, destination data and timing flags must all be
   * set before initDequeuerMapper runs, because the dequeuer choice depends on m_mesgType and on
   * the override options.
   */
  private void init(AQConsumerParams params, OPHandle oph,
                    TransformData transformation, Trace tracer, Hashtable overrideOptions)
    {
    AQDestData aqDest = (AQDestData) params.getDestination();
    m_overrideOptions = overrideOptions;
    // Wraps the caller's tracer so that every trace line from this consumer carries its class name
    // and reference as a prefix.
    m_tracer = new Trace(tracer, MgwUtil.concat(tracer.getMsgPrefix(), MgwUtil.classNRef(this), ":"));
    m_opHandle = (AQOPHandle) oph;
    m_queue = aqDest.getFullName();
    m_payloadType = aqDest.getPayloadType();
    m_subName = params.getSubName();
    m_isBrowser = params.isBrowser();
    m_firstBrowse = true;
    m_isLogConsumer = params.isLogConsumer();
    m_consId = params.getId();

    // flag values encoded in one int
    String s = MgwUtil.getString(m_overrideOptions, "oracle.mgw.aq_log_timing_events", null);
    // The option string is turned into an int, with MgwConstants.AQLogTimingEvents() passed as the
    // fallback. For example, the value "3" sets both dequeue timing (1) and dequeue operation
    // timing (2).
    setLogTimingFlags(MgwUtil.str2int(s, MgwConstants.AQLogTimingEvents()));
    m_testBadMsgs = params.testBadMsgs();
    m_checkBadMsgs = params.checkBadMsgs();

    // With a transformation, the server returns the transformed type rather than the queue payload
    // type. The dequeuer and mapper must therefore match m_transformType.
    if (null == transformation) {
      m_mesgType = AQMessageType.getTypeCode(m_payloadType);
    }
    else {
      m_transformation = transformation.getFullName();
      m_transformType = transformation.getTargetType();
      m_mesgType = AQMessageType.getTypeCode(m_transformType);
    }
    initDequeuerMapper();

    if (m_tracer.isLevel(3))
      m_tracer.trace("MsgConsumer created:\n" + toTraceString(), 3);
    }

  /**
   * Maps the message type code to a matching dequeuer and mapper. Any other code leaves both null,
   * and doDequeue then throws error 720 or 721 on the first call instead of failing here.
   */
  private void initDequeuerMapper() {
    m_dequeuer = null;
    m_mapper = null;
    switch (m_mesgType) {
      case (AQMessageType.RAW) : // RAW
        m_dequeuer = new RAW_Dequeuer();
        m_mapper = new MapConsumerMsg_RAW(m_tracer);
        break;

      case (AQMessageType.MGW_BASIC_MSG_T) : // MGW_BASIC_MSG_T
        // The override option chooses between the stored procedure that returns the basic message
        // as one object and the one that returns its parts as separate out parameters. Either way,
        // the same mapper is used because both build an MgwBasicMsg_T.
        if (flatMgwBasicMsg())
          m_dequeuer = new FlatMgwBasicMsg_Dequeuer();
        else
          m_dequeuer = new MgwBasicMsg_Dequeuer();
        m_mapper = new MapConsumerMsg_MgwBasicMsg(m_tracer);
        break;

      case (AQMessageType.MGW_TIBRV_MSG_T) : // MGW_TIBRV_MSG_T
        m_dequeuer = new MgwTibrvMsg_Dequeuer();
        m_mapper = new MapConsumerMsg_MgwTibrvMsg(m_tracer);
        break;

      default :
        break;
    }
  }

  /**
   * Reads "oracle.mgw.flat_mgwbasicmsg" from the override options, falling back to
   * MgwConstants.flatMgwBasicMsg(). It is read only once, during initDequeuerMapper.
   */
  private boolean flatMgwBasicMsg() {
    String s = MgwUtil.getString(m_overrideOptions, "oracle.mgw.flat_mgwbasicmsg", null);
    return MgwUtil.str2boolean(s, MgwConstants.flatMgwBasicMsg());
  }

  /** Returns the consumer ID.
  <br><br> */
  public String getId() {
    return m_consId;
  }

  /** Releases any resources used by this object.
  <br><br> */
  public void destroy() {
    // Dropping the handle, mapper and dequeuer makes any later dequeue fail with error 720 or 721.
    // The trace block runs only when level 4 is enabled.
    m_opHandle = null;
    m_mapper = null;
    m_dequeuer = null;
    if (m_tracer.isLevel(4)) {
      StringBuffer sb = new StringBuffer(500);
      sb.append("object      : ").append(this)
        .append("\nconsId      : ").append(m_consId)
        .append("\nlogConsumer : ").append(m_isLogConsumer)
        .append("\nqueue       : ").append(m_queue);
      m_tracer.trace("MsgConsumer destroyed:\n" + sb.toString(), 3);
    }
  }

  public String getTransformation() {return m_transformation;}

  /**
   * Looked up on every dequeue, so the connection currently held by the operation handle is always
   * the one used.
   */
  public Connection getConnection() {
       if (null == m_opHandle)
           return null;
       return m_opHandle.getConnection();
  }

  /**
   * Replaces both flags at once. For example, a mask with only bit 2 set turns dequeue timing off
   * and operation timing on.
   */
  public void setLogTimingFlags(int flags) {
    m_logDequeueTiming = MgwUtil.isBitSet(flags, MgwConstants.LOG_DEQ_TIMING);
    m_logDeqOpTiming = MgwUtil.isBitSet(flags, MgwConstants.LOG_DEQOP_TIMING);
  }

  /**
   * Only the bad-message flags are updated; queue, subscriber, browse mode and transformation keep
   * their values from construction.
   */
  public void alter(ConsumerParams newParams) throws GatewayException {
    m_testBadMsgs = newParams.testBadMsgs();
    m_checkBadMsgs = newParams.checkBadMsgs();
  }

  /**
   * Log consumers get a LogMessage built from the dequeued message. A null result, meaning no
   * message, passes through as null on both paths.
   */
  public Message dequeue() throws MessageException , GatewayException, FatalException {
    MgwMessage msg = doDequeue(null);
    if (m_isLogConsumer)
      return constructLogMessage(msg);
    return msg;
  }

  /**
   * A specific message ID is required here; dequeuing without one goes through the no-argument
   * overload.
   */
  public Message dequeue(MessageID msgId)
                                   throws MessageException, GatewayException, FatalException {
    if (null == msgId)
      throw MgwUtil.GatewayException(null, 203, "MessageID");

    MgwMessage msg = doDequeue(msgId);
    if (m_isLogConsumer)
      return constructLogMessage(msg);
    return msg;
  }

  /** Restarts browsing with the first message. */
  public void resetBrowser() {
    if (m_isBrowser)
      m_firstBrowse = true;
  }

  /**
   * Works in this order: check the dequeuer and mapper, dequeue, map, decode or test the
   * bad-message flags, free temporary LOBs, then mark browsing as past the first message. It
   * returns null when the Dequeuer returns no message, for example after error 25263 or 25228.
   */
  private MgwMessage doDequeue(MessageID msgId)
    throws MessageException, GatewayException, FatalException 
    {
    MgwMessage mgwMessage = null;
    AQMessage aqMessage = null;
    ITimer itmr = null;

    if (m_logDequeueTiming) {
      itmr = new ITimer();
      itmr.start("entering dequeue");
    }

    // The error number says whether the missing support concerns the queue payload type (720) or
    // the transformation target type (721).
    if (null == m_dequeuer || null == m_mapper) {
      if (null == m_transformation)
        throw MgwUtil.GatewayException(null, 720, m_payloadType, m_queue);
      else
        throw MgwUtil.GatewayException(null, 721, m_transformType, m_queue, m_transformation);
    }

    // Any exception thrown here leaves doDequeue before the try block, so freeTempLobs is not
    // reached; the Dequeuer records the payload only when dequeueOp returns a message.
    aqMessage = m_dequeuer.dequeueMessage(msgId);
    if (m_logDequeueTiming)
      itmr.mark("after dequeueMessage");
    // The finally block frees LOBs only after mapping and the checks have finished with the
    // payload, and also when mapping or testBadMessage throws.
    try { // to free temporary LOBs
      if (null != aqMessage)
        mgwMessage = m_mapper.mapMessage(aqMessage);
      if (m_logDequeueTiming)
        itmr.mark("after mapMessage");
      // Test mode implies checking: the flags must be decoded before testBadMessage can see them.
      if (m_checkBadMsgs || m_testBadMsgs) {
        checkBadMessage(mgwMessage);
      }
      if (m_testBadMsgs) {
        testBadMessage(mgwMessage);
      }
    }
    finally {
      m_dequeuer.freeTempLobs();
    }

    // Runs only when no exception was thrown above, so a failed browse call keeps the current
    // navigation. For a non-browser consumer the flag is never read.
    m_firstBrowse = false;
    if (m_logDequeueTiming) {
      itmr.stop("leaving dequeue");
      m_tracer.trace("dequeue timing (ms):\n" + itmr.eventsToString(), 0);
    }
    return mgwMessage;
  }

  /**
   * Decodes bad-message flags from the AQ header's correlation ID and stores them on the message.
   * A null message or null header leaves things unchanged.
   */
  private void checkBadMessage(MgwMessage message) {
    if (null != message) {
      MsgHeader aqHdr = message.getAQHeader();
      if (null != aqHdr) {
        int flags = MgwMessage.badMsgStringToFlags(aqHdr.getCorrelationId());
        message.setBadMsgFlags(flags);
      }
    }
  }

  /**
   * Turns a message flagged as a bad source message into a MessageException (200) carrying its
   * message ID, so the error path can be exercised.
   */
  private void testBadMessage(MgwMessage message)
  throws MessageException {
    if (null != message && message.isBadSourceMessage())
      throw MgwUtil.MessageException(message.getMsgId(), null, 200, "test error: bad source message");
  }

  /**
   * Takes the job ID from the AQ header's correlation ID and the log record from the raw value of
   * a raw or basic body. A message with no body gives a LogMessage with a null record; any other
   * body type throws GatewayException 201.
   */
  public static LogMessage constructLogMessage(MgwMessage mgwMessage)
    throws GatewayException
    {
    if (null == mgwMessage)
      return null;
    String jobId = null;
    byte[] logRec = null;

    jobId = mgwMessage.getAQHeader().getCorrelationId();
    MsgBody msgBody = mgwMessage.getMsgBody();
    if (null != msgBody) {
      if (msgBody instanceof MgwRawBody)
        logRec = ((MgwRawBody)msgBody).getRawValue();
      else if (msgBody instanceof MgwBasicBody)
        logRec = ((MgwBasicBody)msgBody).getRawValue();
      else {
        String errm = "conversion to LogMessage not supported for " + msgBody.getClass().getName();
        throw MgwUtil.GatewayException(null, 201, errm);
        }
      }
    return new LogMessage(mgwMessage.getMsgId(), logRec, jobId);
    }

  // ------------------------- DEQUEUER CLASSES -------------------------------

  private class RAW_Dequeuer extends Dequeuer {
    /**
     * Calls the RAW dequeue procedure: queue and options go in, properties and RAW bytes come out.
     * This class and the other three Dequeuers follow the same prepare, bind, execute, read, close
     * sequence, with timing marks between the steps.
     */
    private final static String DEQUEUE_STMT =
      "{call sys.mgw_aqdriver.DEQUEUE_RAW_MSG(?,?,?,?)}";
    AQMessage dequeueOp(Connection conn, String queue, MgwAqDequeueOptions_T deqOptions)
    throws MessageException, GatewayException, FatalException {
      AQMessage aqMessage = null;
      MgwAqMessageProps_T msgProps = null;
      byte[] payload = null;
      OracleCallableStatement ocs = null;
      ITimer itmr = null;

      if (m_logDeqOpTiming) {
        itmr = new ITimer();
        itmr.start("start dequeueOp");
      }

      try {
        // A new statement is prepared on each call and closed in the finally block, so no
        // statement outlives one dequeue.
        ocs = (OracleCallableStatement) conn.prepareCall(DEQUEUE_STMT);
        if (m_logDeqOpTiming) itmr.mark("after prepareCall");
        // 1: target queue
        ocs.setString(1, queue);
        // 2: dequeue options
        ocs.setObject(2, deqOptions);
        // 3: AQ message properties
        ocs.registerOutParameter(3, OracleTypes.STRUCT, "SYS.MGW_AQ_MESSAGE_PROPS_T");
        // 4: Raw payload
        ocs.registerOutParameter(4, OracleTypes.RAW);

        if (m_logDeqOpTiming) itmr.mark("after set/register parameters");

        ocs.execute();

        if (m_logDeqOpTiming) itmr.mark("after execute");

        // The properties struct is converted to MgwAqMessageProps_T through its ORAData factory
        // before the statement is closed.
        msgProps = (MgwAqMessageProps_T) ocs.getORAData(3, MgwAqMessageProps_T.getORADataFactory());
        if (m_logDeqOpTiming) itmr.mark("after getORAData (MgwAqMessageProps_T)");

        payload = ocs.getBytes(4);
        if (m_logDeqOpTiming) itmr.mark("after getBytes (payload)");

        // Only reached when execute succeeded; otherwise aqMessage stays null unless
        // dequeueOp_SQLError throws.
        aqMessage = new AQMessage(msgProps, payload);
        }
      catch (SQLException sqlE) {
        // Either throws, or returns for the ignored codes 25263 and 25228, in which case this
        // method returns null.
        dequeueOp_SQLError(sqlE);
        }
      finally {
        // Runs after a success and after an exception, so the statement is released on both paths.
        closeStmt(ocs);
        ocs = null;
      }

      if (m_logDeqOpTiming) {
        itmr.stop("leaving dequeueOp");
        m_tracer.trace("RAW_Dequeuer timing (ms):\n" + itmr.eventsToString(), 0);
      }

      return aqMessage;
    }
  }

  /**
   * Same sequence as RAW_Dequeuer, but the payload comes back as a single MGW_BASIC_MSG_T struct
   * read through its ORAData factory.
   */
  private class MgwBasicMsg_Dequeuer extends Dequeuer {
    private final static String DEQUEUE_STMT =
      "{call sys.mgw_aqdriver.DEQUEUE_BASIC_MSG(?,?,?,?)}";

    AQMessage dequeueOp(Connection conn, String queue, MgwAqDequeueOptions_T deqOptions)
    throws MessageException, GatewayException, FatalException {
      AQMessage aqMessage = null;
      MgwAqMessageProps_T msgProps = null;
      MgwBasicMsg_T payload = null;
      OracleCallableStatement ocs = null;
      ITimer itmr = null;

      if (m_logDeqOpTiming) {
        itmr = new ITimer();
        itmr.start("start dequeueOp");
      }

      try {
        ocs = (OracleCallableStatement) conn.prepareCall(DEQUEUE_STMT);
        if (m_logDeqOpTiming) itmr.mark("after prepareCall");
        // 1: target queue
        ocs.setString(1, queue);
        // 2: dequeue options
        ocs.setObject(2, deqOptions);
        // 3: AQ message properties
        ocs.registerOutParameter(3, OracleTypes.STRUCT, "SYS.MGW_AQ_MESSAGE_PROPS_T");
        // 4: MgwBasicMsg payload
        ocs.registerOutParameter(4, OracleTypes.STRUCT, "SYS.MGW_BASIC_MSG_T");

        if (m_logDeqOpTiming) itmr.mark("after set/register parameters");

        ocs.execute();

        if (m_logDeqOpTiming) itmr.mark("after execute");

        msgProps = (MgwAqMessageProps_T) ocs.getORAData(3, MgwAqMessageProps_T.getORADataFactory());
        if (m_logDeqOpTiming) itmr.mark("after getORAData (MgwAqMessageProps_T)");
        // The payload object, including any LOB attributes, is recorded later by dequeueMessage so
        // that freeTempLobs can release its temporary LOBs.
        payload = (MgwBasicMsg_T) ocs.getORAData(4, MgwBasicMsg_T.getORADataFactory());
        if (m_logDeqOpTiming) itmr.mark("after getORAData (MgwBasicMsg_T)");

        aqMessage = new AQMessage(msgProps, payload);
        }
      catch (SQLException sqlE) {
        dequeueOp_SQLError(sqlE);
        }
      finally {
        closeStmt(ocs);
        ocs = null;
      }

      if (m_logDeqOpTiming) {
        itmr.stop("leaving dequeueOp");
        m_tracer.trace("MgwBasicMsg_Dequeuer timing (ms):\n" + itmr.eventsToString(), 0);
      }

      return aqMessage;
    }
  }

  /**
   * Receives the basic message as nine separate out parameters instead of one struct, then
   * rebuilds the MgwBasicMsg_T object with toPayloadAdt so that the mapper sees the same type as
   * with MgwBasicMsg_Dequeuer.
   */
  private class FlatMgwBasicMsg_Dequeuer extends Dequeuer {
    private final static String DEQUEUE_STMT =
      "{call sys.mgw_aqdriver.DEQUEUE_FLAT_BASIC_MSG(?,?,?,?,?,?,?,?,?)}";

    AQMessage dequeueOp(Connection conn, String queue, MgwAqDequeueOptions_T deqOptions)
    throws MessageException, GatewayException, FatalException {
      AQMessage aqMessage = null;
      MgwAqMessageProps_T msgProps = null;
      OracleCallableStatement ocs = null;
      ITimer itmr = null;

      if (m_logDeqOpTiming) {
        itmr = new ITimer();
        itmr.start("start dequeueOp");
      }

      try {
        ocs = (OracleCallableStatement) conn.prepareCall(DEQUEUE_STMT);
        if (m_logDeqOpTiming) itmr.mark("after prepareCall");
        // 1: target queue
        ocs.setString(1, queue);
        // 2: dequeue options
        ocs.setObject(2, deqOptions);
        // 3: AQ message properties
        ocs.registerOutParameter(3, OracleTypes.STRUCT, "SYS.MGW_AQ_MESSAGE_PROPS_T");
        // 4: content flags as int
        ocs.registerOutParameter(4, OracleTypes.INTEGER);
        // 5: header name/value pair array
        ocs.registerOutParameter(5, OracleTypes.ARRAY, "SYS.MGW_NAME_VALUE_ARRAY_T");
        // 6: small text
        ocs.registerOutParameter(6, OracleTypes.VARCHAR);
        // 7: large text
        ocs.registerOutParameter(7, OracleTypes.CLOB);
        // 8: small raw
        ocs.registerOutParameter(8, OracleTypes.RAW);
        // 9: large (binary)
        ocs.registerOutParameter(9, OracleTypes.BLOB);

        if (m_logDeqOpTiming) itmr.mark("after set/register parameters");

        ocs.execute();

        if (m_logDeqOpTiming) itmr.mark("after execute");

        msgProps = (MgwAqMessageProps_T) ocs.getORAData(3, MgwAqMessageProps_T.getORADataFactory());
        if (m_logDeqOpTiming) itmr.mark("after getORAData (MgwAqMessageProps_T)");

        // The content mask says which of parameters 5 to 9 hold real data; the other parameters
        // are read anyway and then ignored by toPayloadAdt.
        int content = ocs.getInt(4);
        if (m_logDeqOpTiming) itmr.mark("after getInt (content)");

        MgwNameValueArray_T header = 
                    (MgwNameValueArray_T) ocs.getORAData(5, MgwNameValueArray_T.getORADataFactory());

        if (m_logDeqOpTiming) itmr.mark("after getORAData (MgwNameValueArray_T)");

        String smallText = ocs.getString(6);
        if (m_logDeqOpTiming) itmr.mark("after getString (small_text)");

        CLOB largeText = ocs.getCLOB(7);
        if (m_logDeqOpTiming) itmr.mark("after getCLOB (large_text)");

        byte[] smallRaw = ocs.getBytes(8);
        if (m_logDeqOpTiming) itmr.mark("after getBytes (small_raw)");

        BLOB largeRaw = ocs.getBLOB(9);
        if (m_logDeqOpTiming) itmr.mark("after getBytes (small_blob)");

        // Building the object here lets the CLOB and BLOB end up inside an MgwBasicMsg_T, which
        // freeTempLobs knows how to walk.
        MgwBasicMsg_T payload = toPayloadAdt(content, header, smallText, largeText, smallRaw, largeRaw);
        if (m_logDeqOpTiming) itmr.mark("after toPayloadAdt");

        aqMessage = new AQMessage(msgProps, payload);
        }
      catch (SQLException sqlE) {
        dequeueOp_SQLError(sqlE);
        }
      finally {
        closeStmt(ocs);
        ocs = null;
      }

      if (m_logDeqOpTiming) {
        itmr.stop("leaving dequeueOp");
        m_tracer.trace("FlatMgwBasicMsg_Dequeuer timing (ms):\n" + itmr.eventsToString(), 0);
      }

      return aqMessage;
    }

    /** Builds the payload ADT from the content bit flags:
        header 0x02, text 0x04, raw 0x08, small text 0x10, large text 0x20,
        small raw 0x40, large raw 0x80. */
    MgwBasicMsg_T toPayloadAdt(int content, MgwNameValueArray_T header,
                                     String smallText, CLOB largeText, byte[] smallRaw, BLOB largeRaw)
    throws SQLException {
      MgwBasicMsg_T adtPayload = null;
      // A content value equal to MGWBASICMSG_NULL stands for a null payload, so null is returned.
      // For example, content 0x16 (header, text, small text in the listed flags) gives a message
      // with a header and a text body holding only the small value, and no raw body.
      if (AQConstants.MGWBASICMSG_NULL != content) {
        adtPayload = new MgwBasicMsg_T();
        // Each part is copied only when its bit is set, so a null out-parameter for an unset part
        // is never stored.
        if (0 != (content & AQConstants.MGWBASICMSG_HEADER))
          adtPayload.setHeader(header);
        // The small and large bits are tested separately, so one text body can carry both values
        // when both bits are set.
        if (0 != (content & AQConstants.MGWBASICMSG_TEXT_BODY)) {
          MgwTextValue_T adtText = new MgwTextValue_T();
          if (0 != (content & AQConstants.MGWBASICMSG_SMALL_TEXT))
            adtText.setSmallValue(smallText);
          if (0 != (content & AQConstants.MGWBASICMSG_LARGE_TEXT))
            adtText.setLargeValue(largeText);
          adtPayload.setTextBody(adtText);
          }
        // Raw body is built the same way as the text body, from its own small and large bits.
        if (0 != (content & AQConstants.MGWBASICMSG_RAW_BODY)) {
          MgwRawValue_T adtRaw = new MgwRawValue_T();
          if (0 != (content & AQConstants.MGWBASICMSG_SMALL_RAW))
            adtRaw.setSmallValue(smallRaw);
          if (0 != (content & AQConstants.MGWBASICMSG_LARGE_RAW))
            adtRaw.setLargeValue(largeRaw);
          adtPayload.setRawBody(adtRaw);
          }
        }
      return adtPayload;
    }
  }

  /**
   * Same sequence as MgwBasicMsg_Dequeuer for the MGW_TIBRV_MSG_T struct. Its three CLOB and three
   * BLOB attributes are freed later by freeTempLob(MgwTibrvMsg_T).
   */
  private class MgwTibrvMsg_Dequeuer extends Dequeuer {
    private final static String DEQUEUE_STMT =
      "{call sys.mgw_aqdriver.DEQUEUE_TIBRV_MSG(?,?,?,?)}";
    AQMessage dequeueOp(Connection conn, String queue, MgwAqDequeueOptions_T deqOptions)
    throws MessageException, GatewayException, FatalException {
      AQMessage aqMessage = null;
      MgwAqMessageProps_T msgProps = null;
      MgwTibrvMsg_T payload = null;
      OracleCallableStatement ocs = null;
      ITimer itmr = null;

      if (m_logDeqOpTiming) {
        itmr = new ITimer();
        itmr.start("start dequeueOp");
      }

      try {
        ocs = (OracleCallableStatement) conn.prepareCall(DEQUEUE_STMT);
        if (m_logDeqOpTiming) itmr.mark("after prepareCall");
        // 1: target queue
        ocs.setString(1, queue);
        // 2: dequeue options
        ocs.setObject(2, deqOptions);
        // 3: AQ message properties
        ocs.registerOutParameter(3, OracleTypes.STRUCT, "SYS.MGW_AQ_MESSAGE_PROPS_T");
        // 4: TibrvMsg
        ocs.registerOutParameter(4, OracleTypes.STRUCT, "SYS.MGW_TIBRV_MSG_T");

        if (m_logDeqOpTiming) itmr.mark("after set/register parameters");

        ocs.execute();

        if (m_logDeqOpTiming) itmr.mark("after execute");

        msgProps = (MgwAqMessageProps_T) ocs.getORAData(3, MgwAqMessageProps_T.getORADataFactory());
        if (m_logDeqOpTiming) itmr.mark("after getORAData (MgwAqMessageProps_T)");
        payload = (MgwTibrvMsg_T) ocs.getORAData(4, MgwTibrvMsg_T.getORADataFactory());
        if (m_logDeqOpTiming) itmr.mark("after getORAData (MgwMgwTibrvMsg_T)");

        aqMessage = new AQMessage(msgProps, payload);
        }
      catch (SQLException sqlE) {
        dequeueOp_SQLError(sqlE);
        }
      finally {
        closeStmt(ocs);
        ocs = null;
      }

      if (m_logDeqOpTiming) {
        itmr.stop("leaving dequeueOp");
        m_tracer.trace("MgwTibrvMsg_Dequeuer timing (ms):\n" + itmr.eventsToString(), 0);
      }

      return aqMessage;
      }
    }





  /**
   * Holds the parts shared by all payload kinds: building dequeue options, mapping SQL errors,
   * closing statements and freeing temporary LOBs. Subclasses supply only dequeueOp.
   */
  private abstract class Dequeuer {
    /**
     * Holds the payload of the last returned message from dequeueMessage until freeTempLobs runs;
     * for RAW it is a byte array, which freeTempLobs just drops.
     */
    private Object m_payload;

    /**
     * Builds options from the current browse state and message ID, then calls the subclass's
     * dequeueOp on the consumer's current connection and queue.
     */
    protected AQMessage dequeueMessage(MessageID msgId)
    throws MessageException, GatewayException, FatalException {
      AQMessage aqMessage = null;
      MgwAqDequeueOptions_T deqOptions = null;

      try {
        // A SQLException raised while filling the options object becomes GatewayException 243 with
        // the SQL error code as text.
        deqOptions = stdDequeueOptions(msgId);
        }
      catch (SQLException sqlE) {
        throw
          MgwUtil.GatewayException(sqlE, 243, String.valueOf(sqlE.getErrorCode()));
        }

      aqMessage = dequeueOp(getConnection(), m_queue, deqOptions);

      // A null result leaves m_payload as it was; freeTempLobs always clears it after each
      // doDequeue that reaches the finally block.
      if (null != aqMessage) // keep reference to payload object
        m_payload = aqMessage.getPayload();
      return aqMessage;
    }

    /**
     * Only MgwBasicMsg_T and MgwTibrvMsg_T payloads can hold LOBs; any other payload is just
     * released.
     */
    protected void freeTempLobs() {
      if (null != m_payload) {
        if (m_payload instanceof MgwBasicMsg_T)
          freeTempLob((MgwBasicMsg_T) m_payload);
        else if (m_payload instanceof MgwTibrvMsg_T)
          freeTempLob((MgwTibrvMsg_T) m_payload);

        m_payload = null; // release reference
        }
      }

    /**
     * Must return null when no message is produced and must report SQL errors through
     * dequeueOp_SQLError.
     */
    abstract AQMessage dequeueOp(Connection conn, String queue, MgwAqDequeueOptions_T deqOptions)
      throws MessageException, GatewayException, FatalException;

    /**
     * Remove mode with FIRST_MESSAGE navigation is the default. A browser uses browse mode,
     * FIRST_MESSAGE on its first call after creation or resetBrowser, and NEXT_MESSAGE after that.
     */
    MgwAqDequeueOptions_T stdDequeueOptions(MessageID msgId)
      throws SQLException
      {
      MgwAqDequeueOptions_T opts = new MgwAqDequeueOptions_T();
      int dequeueMode = AQConstants.AQC_REMOVE;/* DEQUEUE_REMOVE; */
      int navigation  = AQConstants.AQC_FIRST_MESSAGE;/* FIRST_MESSAGE;  */

      if (m_isBrowser) {
        dequeueMode = AQConstants.AQC_BROWSE;/* DEQUEUE_BROWSE; */
        if (m_firstBrowse)
          navigation = AQConstants.AQC_FIRST_MESSAGE; /* FIRST_MESSAGE; */
        else
          navigation = AQConstants.AQC_NEXT_MESSAGE; /* NEXT_MESSAGE;  */
        }
      // A null message ID leaves msgid unset, so the dequeue is not limited to one message.
      byte[] mid = null;
      if (null != msgId)
        mid = msgId.getIDAsBytes(); 

      opts.setConsumerName(m_subName);
      opts.setDequeueMode(new Integer(dequeueMode));
      opts.setNavigation(new Integer(navigation));
      // ON_COMMIT visibility ties the removal to the connection's transaction, and NO_WAIT makes
      // the call return at once when no message is ready.
      opts.setVisibility(new Integer(AQConstants.AQC_ON_COMMIT)/*ON_COMMIT*/);
      opts.setWait(new Integer(AQConstants.AQC_NO_WAIT)/*NO_WAIT*/);
      opts.setMsgid(mid);
      opts.setCorrelation(null);
      // Passing the transformation name lets the server return the transformed type that the
      // dequeuer and mapper were chosen for.
      opts.setTransformation(m_transformation);
      return opts;
      }

    /**
     * Turns a SQL error code into a gateway exception, or returns without throwing for codes that
     * mean no message. For example, 25263 returns, so dequeueOp gives back null and doDequeue
     * returns null.
     */
    void dequeueOp_SQLError(SQLException sqlE)
      throws MessageException, GatewayException, FatalException
      {
      int errorCode = sqlE.getErrorCode();
      // The message ID is parsed from the error text; if parsing gives null, a GatewayException is
      // thrown instead of a MessageException, because no message can be named.
      if (errorCode == 25229)
        {
        // transformation error
        AQMessageID mid = AQUtil.msgIdFromSQL25229(sqlE.getMessage());
        if (m_tracer.isLevel(3))
          m_tracer.trace("transform error: msgId=" + AQUtil.trcString(mid), 3);
        if (null == mid)
          throw MgwUtil.GatewayException(
            sqlE, 722, m_queue, m_transformation);
        else
          throw MgwUtil.MessageException(
            mid, sqlE, 722, m_queue, m_transformation);
        }
      else if (errorCode == 25263) {
        // Treated as an empty result rather than an error, and traced at level 1 only.
        if (m_tracer.isLevel(1))
          m_tracer.trace("attempt to dequeue message that does not exist; queue: " + m_queue, 1);
        return;
        }
      else {
        // Apart from 25228, which returns like 25263, every code here throws; only 600 is thrown
        // as fatal, and every other code, including the ones listed below, becomes
        // GatewayException 705 carrying the queue and the code.
        switch (errorCode)
          {
          // ORA-00600: internal error
          case (600) :
            throw MgwUtil.FatalException(sqlE, 705,
              m_queue, String.valueOf(sqlE.getErrorCode()));
            
          // lock and timeout errors: pause briefly before reporting
          // ORA-04020: deadlock detected while trying to lock object
          // ORA-04021: timeout occurred while waiting to lock object
          // ORA-04022: An object cannot be locked within an autonomous transaction
          case (2049) :
          // For these four codes the thread waits about one second before the exception is thrown.
          case (4020) :
          case (4021) :
          case (4022) :
            try {
              Thread.sleep(1000L);
              }
            catch (InterruptedException ignore) {}
            throw MgwUtil.GatewayException(sqlE, 705,
              m_queue, String.valueOf(sqlE.getErrorCode()));

          case (24035) :
          case (24047) :
            throw MgwUtil.GatewayException(sqlE, 705,
              m_queue, String.valueOf(sqlE.getErrorCode()));

          case (24010) :
            throw MgwUtil.GatewayException(sqlE, 705,
              m_queue, String.valueOf(sqlE.getErrorCode()));

          case (24756) :
            throw MgwUtil.GatewayException(sqlE, 705,
              m_queue, String.valueOf(sqlE.getErrorCode()));

          // 25228 - ignored
          case (25228) :
            // Breaking out returns normally, so the dequeue yields null as if no message were
            // ready.
            break;

          case (25205) :
            throw MgwUtil.GatewayException(sqlE, 705,
              m_queue, String.valueOf(sqlE.getErrorCode()));
     

          default :
            throw MgwUtil.GatewayException(sqlE, 705,
              m_queue, String.valueOf(sqlE.getErrorCode()));

          }
        }
      }

    /**
     * A failure while closing is ignored, so it cannot replace the dequeue result or an exception
     * already being thrown.
     */
    void closeStmt(OracleCallableStatement stmt) {
      if (null != stmt) {
        try { stmt.close(); }
        catch (SQLException ignore) {}
        }
      }

    /**
     * Frees the raw body and then the text body in separate try blocks, so a failure on one still
     * lets the other be freed.
     */
    void freeTempLob(MgwBasicMsg_T adt) {
      if (null != adt) {
        try {
          freeTempLob(adt.getRawBody());
          }
        catch (SQLException sqlE) { m_tracer.exception(sqlE); }

        try {
          freeTempLob(adt.getTextBody());
          }
        catch (SQLException sqlE) { m_tracer.exception(sqlE); }
        }
      }

    /**
     * Only the large value can be a LOB; the small RAW value needs no freeing.
     */
    void freeTempLob(MgwRawValue_T adt) {
      if (null != adt) {
        try {
          freeTempBlob(adt.getLargeValue());
          }
        catch (SQLException sqlE) { m_tracer.exception(sqlE); }
        }
      }

    /**
     * Only the large text value is a CLOB; the small string needs no freeing.
     */
    void freeTempLob(MgwTextValue_T adt) {
      if (null != adt) {
        try {
          freeTempClob(adt.getLargeValue());
          }
        catch (SQLException sqlE) { m_tracer.exception(sqlE); }
        }
      }

    /**
     * Each of the six LOB attributes is tried on its own, so one failure does not stop the rest
     * from being freed.
     */
    void freeTempLob(MgwTibrvMsg_T adt) {
      if (null != adt) {

        try { freeTempClob(adt.getClobData1()); }
        catch (SQLException sqlE) { m_tracer.exception(sqlE); }

        try { freeTempClob(adt.getClobData2()); }
        catch (SQLException sqlE) { m_tracer.exception(sqlE); }

        try { freeTempClob(adt.getClobData3()); }
        catch (SQLException sqlE) { m_tracer.exception(sqlE); }

        try { freeTempBlob(adt.getBlobData1()); }
        catch (SQLException sqlE) { m_tracer.exception(sqlE); }

        try { freeTempBlob(adt.getBlobData2()); }
        catch (SQLException sqlE) { m_tracer.exception(sqlE); }

        try { freeTempBlob(adt.getBlobData3()); }
        catch (SQLException sqlE) { m_tracer.exception(sqlE); }

        }
      }

    /**
     * A null BLOB is skipped. Only temporary BLOBs are freed; a non-temporary one is only traced
     * at level 3, and any SQLException, including one from length(), is logged.
     */
    void freeTempBlob(BLOB blob) {
      if (null == blob) return;
      try {
        // The length is read before freeTemporary, since the trace message is built first.
        if (blob.isTemporary()) {
          if (m_tracer.isLevel(3)) {
            String trcm = new StringBuffer(150)
              .append("freeing temp BLOB: size=").append(blob.length())
              .append(", for: ").append(this)
              .toString();
            m_tracer.trace(trcm, 3);
            }
          blob.freeTemporary();
          }
        else if (m_tracer.isLevel(3)) {
          String trcm = new StringBuffer(150)
            .append("non-temporary BLOB: size=").append(blob.length())
            .append(", for: ").append(this)
            .toString();
          m_tracer.trace(trcm, 3);
          }
        }
      catch (SQLException sqlE) { m_tracer.exception(sqlE); }
      }
 
    /**
     * Same rules as freeTempBlob, applied to a CLOB.
     */
    void freeTempClob(CLOB clob) {
      if (null == clob) return;
      try {
        if (clob.isTemporary()) {
          if (m_tracer.isLevel(3)) {
            String trcm = new StringBuffer(150)
              .append("freeing temp CLOB: size=").append(clob.length())
              .append(", for: ").append(this)
              .toString();
            m_tracer.trace(trcm, 3);
            }
          clob.freeTemporary();
          }
        else if (m_tracer.isLevel(3)) {
          String trcm = new StringBuffer(150)
            .append("non-temporary CLOB: size=").append(clob.length())
            .append(", for: ").append(this)
            .toString();
          m_tracer.trace(trcm, 3);
          }
        }
      catch (SQLException sqlE) { m_tracer.exception(sqlE); }
      }
    }
}

/*
 * Converts gateway messages into IBM MQ messages and puts them on one MQ queue, opened through a
 * shared MQOPHandle. A constructor works out the queue name and open flags, init opens the queue
 * for output, and destroy closes it and drops the references. send turns a LogMessage into a raw
 * MgwMessage, builds the MQ header and body, takes optional put options from the body's foreign
 * header, and hands the result to mqSend, which returns the ID the put assigned. Reason code 2009
 * from open, close or put marks the session invalid. The test, check and preserve flags set in
 * init can be changed later through alter.
 */
package oracle.mgw.drivers.mq;

import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;

import java.io.IOException;
import java.util.Hashtable;

import oracle.mgw.common.DestData;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.LogMessage;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwBasicBody;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwMessage;
import oracle.mgw.common.MgwNameValue;
import oracle.mgw.common.MgwRawBody;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgBody;
import oracle.mgw.common.MsgExtHeader;
import oracle.mgw.common.MsgHeader;
import oracle.mgw.common.MsgProducer;
import oracle.mgw.drivers.ProducerParams;

/**
 * Each instance holds one open queue, and every send-path method uses m_queue, so calls must come
 * between a successful init and destroy.
 */
public class MQMsgProducer implements MsgProducer {

  private static boolean s_loggedEncodingError = false;

  /**
   * Prefix placed before the source message ID bytes to build the correlation ID in
   * preserveAQMsgID.
   */
  private static final byte[] AQMSGID_PAD =    //  'AQMSGID:'
  { (byte)0x41, (byte)0x51, (byte)0x4d, (byte)0x53, (byte)0x47, (byte)0x49, (byte)0x44, (byte)0x3a };
  private static final int AQMSGID_PAD_LEN = AQMSGID_PAD.length;
  /**
   * preserveAQMsgID accepts only a source ID whose length plus the prefix length equals this,
   * which means 16 bytes with the 8-byte prefix.
   */
  private static final int MQ_CORRELATIONID_LEN = 24;

  private MgwLog   m_logger;
  private String   m_logMsgPrefix = null;

  private String   m_qName;
  private MQQueue  m_queue;
  /**
   * Connection handle used to reach the queue manager; it is marked invalid on reason code 2009.
   */
  private MQOPHandle m_session;
  private boolean  m_isLogProducer;
  /**
   * When set, send rejects bad-destination messages with a test exception and, like
   * m_checkBadMsgs, writes the bad-message flags into the MQ format field.
   */
  private boolean  m_testBadMsgs;
  private boolean  m_checkBadMsgs;
  /**
   * When set, messages that did not arrive as a LogMessage get their source ID copied into the MQ
   * correlation ID.
   */
  private boolean  m_preserveMsgID;


  protected MQMsgProducer( ProducerParams params, MQOPHandle oph, String logMsgPrefix )
      throws GatewayException {

    DestData dest = params.getDestination();
    // Error 203 names the missing DestData.
    if (dest == null)  throw MgwUtil.GatewayException(null, 203, "DestData");

    String qname         = dest.getDestParams().getNativeName();
    Hashtable destOptions = dest.getDestParams().getOptions();
    // Open flags come from the destination's MQ_OPENOPTIONS option, and init adds the output bit
    // afterwards.
    int openFlags        = getOpenFlags( destOptions );

    init( qname, oph, dest.isTransactional(), openFlags, logMsgPrefix, params.isLogProducer(),
          params.testBadMsgs(), params.checkBadMsgs(), params.isPreserveMsgID() );
  }


  /**
   * Parses the MQ_OPENOPTIONS entry as a decimal integer. A null table, a missing or non-String
   * entry, or text that is not a number all give 0. For example "32" gives 32 and "x32" gives 0.
   */
  private int getOpenFlags( Hashtable destOptions ) {
    int openFlags = 0;
    if (destOptions != null) {
      int iv=0;
      Object obj = destOptions.get( "MQ_OPENOPTIONS" );
      if( (obj != null) && (obj instanceof String) ) {
        // A parse failure is swallowed and leaves iv at 0.
        try { iv = (new Integer( ((String)obj) )).intValue(); } catch ( NumberFormatException e ) {}
      }
      openFlags = iv;
    }
    return openFlags;
  }


  /**
   * @param qname      name of queue to send to.
   * @param oph        provides access to underlying connection
   * @param isTx       true if producer is transactional
   * @param options    properties used when opening queue.
   * @throws           GatewayException;
   */
  protected MQMsgProducer( String qname, MQOPHandle oph, boolean isTx, Hashtable options,
                           String logMsgPrefix, boolean isLogProducer, boolean testBadMsgs, boolean checkBadMsgs )
      throws GatewayException {
    // This constructor shares getOpenFlags with the ProducerParams constructor. Both short
    // constructors pass preserveMsgID as false, so IDs are preserved only if alter later turns it
    // on.
    int openFlags = getOpenFlags( options );
    init( qname, oph, isTx, openFlags, logMsgPrefix, isLogProducer, testBadMsgs, checkBadMsgs, false );
  }

  /**
   * @param qname      name of queue to send to.
   * @param oph        provides access to underlying connection
   * @param isTx       true if producer is transactional
   * @param openFlags  value used when opening queue.
   * @throws           GatewayException;
   */
  protected MQMsgProducer( String qname, MQOPHandle oph, boolean isTx, int openFlags, String logMsgPrefix,
                           boolean isLogProducer, boolean testBadMsgs, boolean checkBadMsgs )
      throws GatewayException {

    init( qname, oph, isTx, openFlags, logMsgPrefix, isLogProducer, testBadMsgs, checkBadMsgs, false );
  }


  /**
   * Stores all settings first, then opens the queue. If accessQueue throws, the assignment to
   * m_queue never happens.
   */
  protected void init( String qname, MQOPHandle oph, boolean isTx, int openFlags, String logMsgPrefix,
                       boolean isLogProducer, boolean testBadMsgs, boolean checkBadMsgs, boolean preserveMsgID )
      throws GatewayException {

    m_logger = MgwLog.getMgwLogger();
    m_logMsgPrefix = logMsgPrefix;
    m_qName = qname;
    m_session = oph;
    m_isLogProducer = isLogProducer;
    m_testBadMsgs = testBadMsgs;
    m_checkBadMsgs = checkBadMsgs;
    m_preserveMsgID = preserveMsgID;

    // Example: an MQ_OPENOPTIONS of "32" gives 32 | 16 = 48 here, and a value that already
    // contains 16 is unchanged.
    openFlags |= 0x10;  // always open for output

    if (m_logger.isTRACE_HIGH( MQLink.COMPONENT ))
      m_logger.trace( "MQD", "MQMsgProducer -- open options used to access queue " + qname + ": " + openFlags,
                      m_logMsgPrefix, 2, MQLink.COMPONENT );

    try {
      // The three null arguments leave the queue manager name, dynamic queue name and alternate
      // user id to the library defaults.
      m_queue = m_session.getQueueManager().accessQueue( m_qName, openFlags, null, null, null );
    } catch (MQException mqe) {
      // Reason code 2009 also marks the shared handle invalid; every failure is wrapped as
      // GatewayException 221 with the queue name.
      if (mqe.reasonCode == 2009)   m_session.markInvalid();
      throw MgwUtil.GatewayException( mqe, 221, "MQSeries", m_qName );
    }
    if (m_logger.isTRACE_HIGH( MQLink.COMPONENT ))
      m_logger.trace( "MQD", "MQMsgProducer -- created queue: "  + m_qName + " object: " + m_queue.toString(),
                      m_logMsgPrefix, 2, MQLink.COMPONENT );
  }


  /**
   * Closes the queue if one is open, then clears the queue, session and logger, so later calls on
   * this producer cannot work. If close throws, the throw leaves the method before the fields are
   * cleared.
   */
  protected void destroy()
      throws GatewayException {

    if (m_queue != null) {
      if (m_logger.isTRACE_HIGH( MQLink.COMPONENT ))
        m_logger.trace( "MQD", "MQMsgProducer -- closing queue: " + m_qName + " object: " + m_queue.toString(),
                        m_logMsgPrefix, 2, MQLink.COMPONENT );
      try {
        m_queue.close();
      } catch (MQException mqe) {
        // Close failures follow the same rule as open: 2009 invalidates the handle, and the error
        // is wrapped as code 222.
        if (mqe.reasonCode == 2009)  m_session.markInvalid();
        throw MgwUtil.GatewayException( mqe, 222, "MQSeries", m_qName );
      }
    }

    m_queue = null;
    m_session = null;
    m_logger = null;
  }


  /**
   * Alters the non-resource-affecting characteristics of this producer.
   *
   * @param params driver-specific behavior modifiers.
   */
  public void alter( ProducerParams params )
      throws GatewayException {

    // Only the three behaviour flags change; the open queue and the session stay as they are.
    m_testBadMsgs  = params.testBadMsgs();
    m_checkBadMsgs = params.checkBadMsgs();
    m_preserveMsgID = params.isPreserveMsgID();

    if (m_logger.isTRACE_DEBUG( MQLink.COMPONENT )) {
      m_logger.trace( "MQD", MgwUtil.format("MQMsgProducer.alter: setting testBadMsgs = {0}",
                     new Boolean(params.testBadMsgs())), 3, MQLink.COMPONENT );
      m_logger.trace( "MQD", MgwUtil.format("MQMsgProducer.alter: setting checkBadMsgs = {0}",
                     new Boolean(params.checkBadMsgs())), 3, MQLink.COMPONENT );
    }
  }


  /**
   * sends a message to the MQ queue
   *
   * @return identifier of produced message.
   */
  protected MQMessageID send( Message msg )
      throws GatewayException, MessageException {


    // isLogMsg records that the input was a LogMessage, so toMQMsg skips ID preservation for it.
    boolean isLogMsg = false;
    if (msg == null)
      throw MgwUtil.GatewayException( null, 201, "Internal message is null" );

    // Log messages are rewrapped as MgwMessage before the type check below, so they pass it.
    if (msg instanceof LogMessage) {
      msg = logToRaw( (LogMessage)msg );
      isLogMsg = true;
    }

    if (!(msg instanceof MgwMessage))
      throw MgwUtil.GatewayException( null, 227, msg.getClass().getName(), "MQSeries" );

    MgwMessage mmsg = (MgwMessage)msg;

    // The test runs before any MQ message is built, so a bad-destination message fails before any
    // put is tried.
    if (m_testBadMsgs)  testBadMessage( mmsg );

    MQMessage mqMsg = toMQMsg( mmsg, isLogMsg );
    MQPutMessageOptions pmo = setPutOptions( mmsg );

    // Runs after toMQMsg, so the bad-message flag string replaces any format set by the body step
    // or by MGW_MQ_format.
    if (m_checkBadMsgs || m_testBadMsgs)  preserveBadMessage( mqMsg, mmsg.getBadMsgFlags() );
    // The source ID is passed on only to tag MessageExceptions raised by the put.
    MessageID midError = mmsg.getMsgId();

    return mqSend( mqMsg, pmo, midError );
  }


  protected void testBadMessage( MgwMessage msg )
      throws MessageException {

    if (msg.isBadDestinationMessage())
      throw MgwUtil.MessageException( msg.getMsgId(), null, 200, "Testing Exception: message is a bad destination message" );
  }


  protected void preserveBadMessage( MQMessage msg, int badMsgFlags ) {
    // Overwrites the MQ format field with the string MgwMessage builds from the flags.
    msg.format = MgwMessage.badMsgFlagsToString( badMsgFlags );
  }


  private MgwMessage logToRaw( LogMessage msg ) {
    // Keeps the log's message ID and raw log bytes, passes null as the second argument and a
    // never-expiring TTL; the boolean arguments are passed as they stand.
    MgwRawBody body = new MgwRawBody( msg.getRawLog() );
    return new MgwMessage( msg.getMsgId(), null, body, true, MgwMessage.EXPIRATION_NEVER, false );
  }


  protected MQMessageID mqSend( MQMessage mqMsg, MQPutMessageOptions pmo, MessageID midError )
      throws GatewayException, MessageException {

    if (mqMsg == null)  throw MgwUtil.GatewayException( null, 201, "Internal MQ message is null" );
    // A null pmo gets default options before the syncpoint rule is applied.
    if (pmo == null)    pmo = new MQPutMessageOptions();

    // put under syncpoint unless no-syncpoint was requested
    if ((pmo.options & 4) == 0)
      pmo.options |= 2;

    MQMessageID mid;
    try {
      // By this point the options carry bit 2 unless bit 4 was set. For example 0 becomes 2, 4
      // stays 4, and 6 stays 6.
      m_queue.put( mqMsg, pmo );
      mid = null;
    } catch (MQException mqe) {
      // Reason codes 2049 and 2050 are raised as MessageException 805 tagged with midError. Any
      // other code becomes GatewayException 223, after a 2009 has invalidated the handle.
      if ((mqe.reasonCode == 2049)||(mqe.reasonCode == 2050))
          throw MgwUtil.MessageException( midError, mqe, 805, m_qName );
      
      if (mqe.reasonCode == 2009)  m_session.markInvalid();
      throw MgwUtil.GatewayException( mqe, 223, m_qName );
    }
    // The ID assigned by the put is read back from mqMsg. If MQMessageID rejects it, the method
    // returns null instead of throwing.
    try { mid = new MQMessageID( mqMsg.messageId ); } catch (GatewayException ge) {}
    return mid;
  }


  /**
   * Returns default put options, unless the body is an MgwBasicBody whose foreign header holds an
   * integer MGW_MQ_putMessageOptions. That value replaces the options entirely, and mqSend then
   * adds the syncpoint bit.
   */
  private MQPutMessageOptions setPutOptions( MgwMessage msg ) {

    MQPutMessageOptions pmo = new MQPutMessageOptions();
    MsgBody body = msg.getMsgBody();

    MsgExtHeader hdr = null;
    if ((body != null) && body instanceof MgwBasicBody)
      hdr = ((MgwBasicBody)body).getForeignHdr();

    if (hdr != null) {
      Integer iv = (Integer) hdr.getValueForType( "MGW_MQ_putMessageOptions", MgwNameValue.INTEGER_VALUE );
      if (iv != null)  pmo.options = iv.intValue();
    }
    return pmo;
  }


  /**
   * The order matters. Header defaults come first, then the correlation ID from the source ID,
   * then the body step. The body step's foreign-header values can overwrite priority, expiry,
   * correlation ID and the other fields set earlier.
   */
  private MQMessage toMQMsg( MgwMessage msg, boolean isLogMsg )
      throws MessageException, GatewayException {

    MQMessage mqMsg = new MQMessage();
    toMQHdr( mqMsg, msg );

    if (!isLogMsg && m_preserveMsgID)
      preserveAQMsgID( mqMsg, msg );
    
    toMQBody( mqMsg, msg );
    return mqMsg;
  }


  private void toMQHdr( MQMessage mqMsg, MgwMessage msg )
      throws MessageException {

    MsgHeader hdr = msg.getAQHeader();

    // Without an AQ header the MQMessage default priority is kept.
    if (hdr != null) {
      // Example: AQ priority 2 gives 7. Priority -3 gives 12, which is clamped to 9. Priority 15
      // gives -6, which is clamped to 0.
      int priority = 9 - hdr.getPriority();  // Oracle priorities low to high, MQ high to low
      if (  priority < 0 )  priority = 0;
      else if (priority > 9)  priority = 9;
      mqMsg.priority = priority;
    }

    long ttl = msg.getTimeToLive();
    if (ttl == MgwMessage.EXPIRATION_NEVER)
      mqMsg.expiry = -1;                          // unlimited lifetime
    else if (ttl == MgwMessage.EXPIRATION_EXPIRED)
      mqMsg.expiry = MQConstants.EXPIRATION_MIN;
    else {
      // Example: a TTL of 30 seconds gives an expiry of 300. A TTL above Integer.MAX_VALUE / 10
      // seconds makes the product exceed the int range, so expiry is left unset.
      long exp = ttl * 10;                        // convert seconds to tenths of a second
      if (exp <= Integer.MAX_VALUE)  mqMsg.expiry = (int)exp;
      // If msg.getTimeToLive() > maximum then don't set expiry. Expiry will remain unlimited.
    }

    // Persistence and message type are fixed here. MGW_MQ_messageType in the foreign header can
    // still replace the type later in toMQBody.
    mqMsg.persistence = 1;
    mqMsg.messageType = 8;
  }


  /**
   * Type-checked lookup: returns the entry only when it is an Integer, otherwise null. The table
   * itself must not be null.
   */
  private Integer getInteger( Hashtable ht, String name ) {
    Integer intVal = null;
    Object obj = ht.get( name );
    if( (obj != null) && (obj instanceof Integer) )
      intVal = (Integer)obj;
    return intVal;
  }


  /**
   * Returns the entry only when it is a byte array, otherwise null.
   */
  private byte[] getBytes( Hashtable ht, String name ) {
    Object obj = ht.get( name );
    if( (obj != null) && (obj instanceof byte[]) )
      return (byte[])obj;
    return null;
  }


  /**
   * Returns the entry only when it is a String, otherwise null.
   */
  private String getString( Hashtable ht, String name ) {
    Object obj = ht.get( name );
    if( (obj != null) && (obj instanceof String) )
      return (String)obj;
    return null;
  }


  /**
   * Copies MGW_MQ_* values from the foreign header onto the MQ header fields with the same suffix.
   * Each lookup asks for the value kind that field needs, and a null result leaves the field as it
   * was. A null header changes nothing.
   */
  protected void setOtherHeaderInfo( MQMessage mqMsg, MsgExtHeader hdr, MessageID mid )
      throws MessageException {

    if (hdr == null)  return;

    Integer iv;
    iv = (Integer) hdr.getValueForType( "MGW_MQ_expiry", MgwNameValue.INTEGER_VALUE );
    if (iv != null)  mqMsg.expiry = iv.intValue();

    iv = (Integer) hdr.getValueForType( "MGW_MQ_priority", MgwNameValue.INTEGER_VALUE );
    if (iv != null)  mqMsg.priority = iv.intValue();

    iv = (Integer) hdr.getValueForType( "MGW_MQ_report", MgwNameValue.INTEGER_VALUE );
    if (iv != null)  mqMsg.report = iv.intValue();

    iv = (Integer) hdr.getValueForType( "MGW_MQ_messageType", MgwNameValue.INTEGER_VALUE );
    if (iv != null)  mqMsg.messageType = iv.intValue();

    iv = (Integer) hdr.getValueForType( "MGW_MQ_feedback", MgwNameValue.INTEGER_VALUE );
    if (iv != null)  mqMsg.feedback = iv.intValue();

    iv = (Integer) hdr.getValueForType( "MGW_MQ_encoding", MgwNameValue.INTEGER_VALUE );
    if (iv != null)  mqMsg.encoding = iv.intValue();

    iv = (Integer) hdr.getValueForType( "MGW_MQ_characterSet", MgwNameValue.INTEGER_VALUE );
    if (iv != null)  mqMsg.characterSet = iv.intValue();

    iv = (Integer) hdr.getValueForType( "MGW_MQ_backoutCount", MgwNameValue.INTEGER_VALUE );
    if (iv != null)  mqMsg.backoutCount = iv.intValue();

    iv = (Integer) hdr.getValueForType( "MGW_MQ_putApplicationType", MgwNameValue.INTEGER_VALUE );
    if (iv != null)  mqMsg.putApplicationType = iv.intValue();

    iv = (Integer) hdr.getValueForType( "MGW_MQ_messageSequenceNumber", MgwNameValue.INTEGER_VALUE );
    if (iv != null)  mqMsg.messageSequenceNumber = iv.intValue();

    iv = (Integer) hdr.getValueForType( "MGW_MQ_offset", MgwNameValue.INTEGER_VALUE );
    if (iv != null)  mqMsg.offset = iv.intValue();

    iv = (Integer) hdr.getValueForType( "MGW_MQ_messageFlags", MgwNameValue.INTEGER_VALUE );
    if (iv != null)  mqMsg.messageFlags = iv.intValue();

    iv = (Integer) hdr.getValueForType( "MGW_MQ_originalLength", MgwNameValue.INTEGER_VALUE );
    if (iv != null)  mqMsg.originalLength = iv.intValue();

    String strVal;
    strVal = (String) hdr.getValueForType( "MGW_MQ_replyToQueueName", MgwNameValue.TEXT_VALUE );
    if (strVal != null)  mqMsg.replyToQueueName = strVal;

    strVal = (String) hdr.getValueForType( "MGW_MQ_replyToQueueManagerName", MgwNameValue.TEXT_VALUE );
    if (strVal != null)  mqMsg.replyToQueueManagerName = strVal;

  
    strVal = (String) hdr.getValueForType( "MGW_MQ_format", MgwNameValue.TEXT_VALUE );
    if (strVal != null)  mqMsg.format = strVal;

    strVal = (String) hdr.getValueForType( "MGW_MQ_userId", MgwNameValue.TEXT_VALUE );
    if (strVal != null)  mqMsg.userId = strVal;

    strVal = (String) hdr.getValueForType( "MGW_MQ_applicationIdData", MgwNameValue.TEXT_VALUE );
    if (strVal != null)  mqMsg.applicationIdData = strVal;

    strVal = (String) hdr.getValueForType( "MGW_MQ_putApplicationName", MgwNameValue.TEXT_VALUE );
    if (strVal != null)  mqMsg.putApplicationName = strVal;

    strVal = (String) hdr.getValueForType( "MGW_MQ_applicationOriginData", MgwNameValue.TEXT_VALUE );
    if (strVal != null)  mqMsg.applicationOriginData = strVal;


    // Empty byte arrays are ignored just like nulls, so a zero-length MGW_MQ_correlationId keeps
    // any ID set by preserveAQMsgID.
    byte[] bytes = (byte[]) hdr.getValueForType( "MGW_MQ_correlationId", MgwNameValue.RAW_VALUE );
    if (bytes != null)  if (bytes.length > 0)  mqMsg.correlationId    = bytes;

    bytes = (byte[]) hdr.getValueForType( "MGW_MQ_accountingToken", MgwNameValue.RAW_VALUE );
    if (bytes != null)  if (bytes.length > 0)  mqMsg.accountingToken   = bytes;

    bytes = (byte[]) hdr.getValueForType( "MGW_MQ_groupId", MgwNameValue.RAW_VALUE );
    if (bytes != null)  if (bytes.length > 0)  mqMsg.groupId           = bytes;

    // A non-empty MGW_MQ_messageId is carried into the put; mqSend then reads messageId back from
    // the message after the put.
    bytes = (byte[]) hdr.getValueForType( "MGW_MQ_messageId", MgwNameValue.RAW_VALUE );
    if (bytes != null)  if (bytes.length > 0)  mqMsg.messageId         = bytes;
  }


  /**
   * Writes the body into mqMsg and picks a default format when none was set. A raw body is written
   * as bytes. A basic body first applies its foreign header, must not hold both text and raw
   * values (error 233), and is written with writeString or write. A null body returns early, which
   * also skips setOtherHeaderInfo.
   */
  private void toMQBody( MQMessage mqMsg, MgwMessage msg )
      throws MessageException, GatewayException {

    boolean hasTextValue = false;
    boolean hasRawValue  = true;
    String strBody = null;
    byte[] rawBody = null;

    MsgBody bdy = msg.getMsgBody();
    if (bdy == null)  return;

    if (bdy instanceof MgwRawBody) {
      hasRawValue = true;
      rawBody = ((MgwRawBody)bdy).getRawValue();
    }
    else {
      if (!(bdy instanceof MgwBasicBody))
        throw MgwUtil.GatewayException( null, 227, bdy.getClass().getName(), "MQSeries" );

      MgwBasicBody body = (MgwBasicBody)bdy;
      setOtherHeaderInfo( mqMsg, body.getForeignHdr(), msg.getMsgId() );

      if (body.hasTextValue() && body.hasRawValue())
        throw MgwUtil.MessageException( msg.getMsgId(), null, 233 );

      if      (body.hasTextValue()) { hasTextValue = true;  strBody = body.getTextValue(); }
      else if (body.hasRawValue())  { hasRawValue  = true;  rawBody = body.getRawValue();  }
    }

    if (hasTextValue) {
      // Eight blanks means no format was supplied, so text gets "MQSTR   "; any MGW_MQ_format
      // value is kept.
      if (mqMsg.format.equals("        "))  mqMsg.format = "MQSTR   ";
      try {
        if (strBody != null)  mqMsg.writeString( strBody );
      } catch (IOException ioe) {
        // An IOException while writing becomes MessageException 226 naming the queue.
        throw MgwUtil.MessageException( msg.getMsgId(), ioe, 226, "MQSeries", m_qName );
      }
    }
    else if (hasRawValue) {
      // Same rule for bytes: a blank format becomes "MGW_Byte".
      if (mqMsg.format.equals("        "))  mqMsg.format = "MGW_Byte";
      try {
        if (rawBody != null)  mqMsg.write( rawBody );
      } catch (IOException ioe) {
        throw MgwUtil.MessageException( msg.getMsgId(), ioe, 226, "MQSeries", m_qName );
      }
    }
    else
      mqMsg.format = "        ";
  }

  /**
   * Builds the correlation ID as the 8-byte prefix followed by the source ID bytes. Example: a
   * 16-byte ID gives 8 + 16 = 24 and is accepted; a 20-byte ID gives 28 and is rejected with
   * GatewayException 201.
   */
  protected void preserveAQMsgID( MQMessage mqMsg, MgwMessage msg )
      throws GatewayException {
    
    MessageID midSrc = msg.getMsgId();
    if ( null == midSrc )
        throw MgwUtil.GatewayException( null, 201, "source messageID is null" );

    byte[] midBytes = midSrc.getIDAsBytes();
    // correlationID is 'AQMSGID:' followed by the source messageID bytes.
    int padLen = AQMSGID_PAD.length;
    if ( (midBytes.length + padLen) != MQ_CORRELATIONID_LEN )
        throw MgwUtil.GatewayException( null, 201, "source messageID size is wrong" );
    
    byte[] correlID = new byte[MQ_CORRELATIONID_LEN];
    System.arraycopy(AQMSGID_PAD, 0, correlID, 0, padLen);
    System.arraycopy(midBytes, 0, correlID, padLen, midBytes.length);
    // Replaces any correlation ID already on mqMsg. A non-empty MGW_MQ_correlationId applied later
    // in toMQBody can still overwrite it.
    mqMsg.correlationId = correlID;
  }
}

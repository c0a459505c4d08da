package oracle.mgw.drivers.aq;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;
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
import oracle.mgw.common.MsgHeader;
import oracle.mgw.common.MsgProducer;
import oracle.mgw.common.OPHandle;
import oracle.mgw.common.Trace;
import oracle.mgw.drivers.ProducerParams;
import oracle.mgw.drivers.aq.sqlj.MgwAqEnqueueOptions_T;
import oracle.mgw.drivers.aq.sqlj.MgwAqMessageProps_T;

/**
 * Enqueues gateway messages to one AQ queue by calling a PL/SQL enqueue procedure. The message
 * type chosen at construction selects a matching Enqueuer and MapProducerMsg pair. If the type has
 * no pair, both stay null and every enqueue fails with error 720 or 721.
 */
public class AQMsgProducer implements MsgProducer
{
//----------------------------------------------------------------------------
// Constants
//----------------------------------------------------------------------------
  private static final boolean DEBUG = true;
    
//----------------------------------------------------------------------------
// Member data
//----------------------------------------------------------------------------
  private Trace    m_tracer;
  private String   m_queue;
  private String   m_schema;
  private String   m_payloadType;
  private String   m_transformation;
  private String   m_transformType;
  private boolean  m_isLogProducer;
  private String   m_prodId;
  private int      m_mesgType = AQMessageType.UNKNOWN;
  private AQOPHandle  m_opHandle;
  private Enqueuer    m_enqueuer;
  private MapProducerMsg m_mapper;
  
  // Timing flags, set from bit flags for enabling timing events
  boolean m_logEnqueueTiming = false;     // enqueue timing events
  boolean m_logEnqOpTiming   = false;     // enqueueOp timing events
  
  private boolean m_testBadMsgs;
  private boolean m_checkBadMsgs;
  
  // name to value map of parameter(s) overriding producer properties
  private Hashtable m_overrideOptions;

  // flag to indicate driver configured to test character-set map errors in enqueued 
  // messages by having character-set error appended to message text;
  // WARNING: for development testing only, may have side effects 
  boolean    m_testCharacterMapError_enabled = false;   
  // append string for testCharacterMapError
  String     m_testCharacterMapError_appendStr = "\u01D4";    


//----------------------------------------------------------------------------
// Constructors
//----------------------------------------------------------------------------
  public AQMsgProducer(AQProducerParams params, OPHandle oph, 
     TransformData transformation, Trace tracer)
  {
    // Passing null override options means every override lookup falls back to its MgwConstants
    // default.
    init(params, oph, transformation, tracer, null);
  }


  public AQMsgProducer(AQProducerParams params, OPHandle oph, 
     TransformData transformation, Trace tracer, Hashtable overrideOptions)
  {
    init(params, oph, transformation, tracer, overrideOptions);
  }
   
   
 /**
  * Get debug and problem determination trace string for this object.
  */
  public String toTraceString()
  {
    // Both catches of UnsupportedEncodingException here can never fire, because every Java
    // platform must support UTF-8 and UTF-16. The UTF-16 hex line starts with the two-byte
    // byte-order mark that Java's UTF-16 encoder writes.
    StringBuffer sb = new StringBuffer(500)
       .append("object      : ").append(this)
       .append("\nprodId      : ").append(m_prodId)
       .append("\nlogProducer : ").append(m_isLogProducer)
       .append("\nqueue       : ").append(m_queue)
       .append("\npayload     : ").append(m_payloadType)
       .append("\ntransform   : ").append(MgwUtil.nvl_empty(m_transformation))
       .append("\nenqueuer    : ").append(MgwUtil.nvl_empty(m_enqueuer))
       .append("\nmapper      : ").append(MgwUtil.nvl_empty(m_mapper));
       
    if (m_testBadMsgs)
      sb.append("\ntestBadMsgs : ").append(m_testBadMsgs);   
      
    if (m_checkBadMsgs)
      sb.append("\ncheckBadMsgs: ").append(m_checkBadMsgs);   
      
    if (m_testCharacterMapError_enabled) 
    {
      try
      {
        String appendStr = m_testCharacterMapError_appendStr;
        sb.append("\ntestCharacterMapError : ").append(true)
          .append("\n length      : ").append(appendStr.length())
          .append("\n String      : <").append(appendStr).append(">")
          .append("\n UTF-8 bytes : ").append(MgwUtil.bytesToHex(appendStr.getBytes("UTF-8")))
          .append("\n UTF-16 bytes: ").append(MgwUtil.bytesToHex(appendStr.getBytes("UTF-16")));
      } catch (java.io.UnsupportedEncodingException uee) { }
    }
       
    return sb.toString();
  }


  /**
   * The tracer must be non-null, since its prefix is read before anything else. Fields are set in
   * dependency order: m_opHandle and m_mesgType must both be set before initEnqueuerMapper(). The
   * Basic and Tibrv mappers take getConnection() at construction, and the switch reads m_mesgType.
   */
  private void init(AQProducerParams params, OPHandle oph, 
     TransformData transformation, Trace tracer, Hashtable overrideOptions)
  {
    AQDestData aqDest = (AQDestData)params.getDestination();
    m_overrideOptions = overrideOptions;
    
    m_tracer = new Trace(tracer, MgwUtil.concat(tracer.getMsgPrefix(), MgwUtil.classNRef(this), ":"));
    
    m_opHandle = (AQOPHandle)oph;
    m_queue    = aqDest.getFullName();
    m_payloadType = aqDest.getPayloadType();
    m_isLogProducer = params.isLogProducer();
    m_prodId   = params.getId();
            
    // check for timing flag parameters from override options 
    String s = MgwUtil.getString(m_overrideOptions, "oracle.mgw.aq_log_timing_events", null);
    // The override option is parsed as an int bit mask. If it is absent or not a number, the
    // MgwConstants default mask applies.
    setLogTimingFlags(MgwUtil.str2int(s, MgwConstants.AQLogTimingEvents()));
        
    m_testBadMsgs  = params.testBadMsgs();   
    m_checkBadMsgs = params.checkBadMsgs(); 
    
    // if user message producer, optionally configure test of character-set map 
    // errors in enqueued message text
    if (!m_isLogProducer)
      testCharacterMapError_init();  
      
    // With a transformation, the enqueued type is the transformation's source type rather than the
    // queue payload type. That is the type the mapper must produce before the database applies the
    // transformation.
    if (null == transformation)
    {
      m_mesgType = AQMessageType.getTypeCode(m_payloadType);
    }
    else  // message transformation specified
    {
      m_transformation = transformation.getFullName();
      m_transformType = transformation.getSourceType();
      m_mesgType = AQMessageType.getTypeCode(m_transformType);
    }

    initEnqueuerMapper();
    
    if (m_tracer.isLevel(3))
      m_tracer.trace("MsgProducer created:\n" + this.toTraceString(), 3);
    
  }  // init()


  /**
   * Any type other than RAW, MGW_BASIC_MSG_T and MGW_TIBRV_MSG_T leaves both fields null.
   * doEnqueue() checks for that case and reports it.
   */
  private void initEnqueuerMapper()
  {
    m_enqueuer = null;
    m_mapper   = null;
    
    switch (m_mesgType)
    {
      case AQMessageType.RAW:   // RAW enqueuer
        m_enqueuer = new RAW_Enqueuer();
        m_mapper   = new MapProducerMsg_RAW(m_tracer);
        break;
        
      case AQMessageType.MGW_BASIC_MSG_T:   // MGW_BASIC_MSG enqueuer
        m_enqueuer = new MgwBasicMsg_Enqueuer();
        m_mapper   = new MapProducerMsg_MgwBasicMsg(getConnection(), m_tracer);
        break;
        
      case AQMessageType.MGW_TIBRV_MSG_T:  // TibMessage enqueuer
        m_enqueuer = new MgwTibrvMsg_Enqueuer();
        m_mapper   = new MapProducerMsg_MgwTibrvMsg(getConnection(), m_tracer);
        break;
    }
    
  }  // initEnqueuerMapper()
  

  private boolean flatMgwBasicMsg()
  {
    String s = MgwUtil.getString(m_overrideOptions, "oracle.mgw.flat_mgwbasicmsg", null);
    return MgwUtil.str2boolean(s, MgwConstants.flatMgwBasicMsg());
  }
  
  
  public String getId()
  {
    return m_prodId;
  }
  

  /**
   * After this call getConnection() returns null, and enqueue() throws 720 or 721 because the
   * enqueuer and mapper are gone.
   */
  public void destroy()
  {
    m_opHandle = null;
    m_mapper   = null;
    m_enqueuer = null;
    
    if (m_tracer.isLevel(4))
    {
      StringBuffer sb = new StringBuffer(500)
         .append("object      : ").append(this)
         .append("\nprodId      : ").append(m_prodId)
         .append("\nlogProducer : ").append(m_isLogProducer)
         .append("\nqueue       : ").append(m_queue);
      m_tracer.trace("MsgProducer destroyed:\n" + sb.toString(), 3);
    } 
    
  }  // destroy()


  public String getTransformation()
  {
    return m_transformation;
  }
  
  
  public Connection getConnection()
  {
    if (null == m_opHandle)
      return null;

    return m_opHandle.getConnection();
  }

  
  /**
   * Each timing flag is read from its own bit, so both can be on at once. For example, a mask with
   * both LOG_ENQ_TIMING and LOG_ENQOP_TIMING set enables both.
   */
  public void setLogTimingFlags(int flags)
  {
    m_logEnqueueTiming = MgwUtil.isBitSet(flags, MgwConstants.LOG_ENQ_TIMING);
    m_logEnqOpTiming   = MgwUtil.isBitSet(flags, MgwConstants.LOG_ENQOP_TIMING);
  }


  /**
   * Alter parameters to associated with message producer.
   */
  public void alter(ProducerParams newParams) throws GatewayException
  {
    // Only the bad-message flags can change. The queue, payload type, transformation and the
    // enqueuer/mapper pair stay as built.
    m_testBadMsgs  = newParams.testBadMsgs(); 
    m_checkBadMsgs = newParams.checkBadMsgs(); 
  }


 /**
  * Enqueue the specified message to the AQ queue.
  *
  * @param message  the message to enqueue to the agent.
  * @throws MessageException  a message could not be processed successfully.
  * @throws GatewayException  an unrecoverable error has occurred.
  */
  public MessageID enqueue(Message message) throws MessageException,
     GatewayException 
  {
    // A LogMessage is accepted only by a log producer and is first converted to an MgwMessage. Any
    // other non-MgwMessage type is rejected with 204.
    if (null == message)
      throw MgwUtil.GatewayException(null, 203, "Message");
      
    MgwMessage mgwMessage = null;    
    if (message instanceof MgwMessage)
    {
      mgwMessage = (MgwMessage)message;
    }
    else if (message instanceof LogMessage)
    {
    // if LOG producer, construct MgwMessage to enqueue log message to AQ
      if (!m_isLogProducer)
        throw MgwUtil.GatewayException(null, 201, 
          "MsgProducer is not configured as log producer");
      
      mgwMessage = constructLogMessage((LogMessage)message);
    }
    else
    {
      throw MgwUtil.GatewayException(null, 204, "Message", "MgwMessage");
    }
    
    return doEnqueue(mgwMessage);
    
  }   // enqueue()
   
   
/**
 * Complete the operation of enqueuing the specified message to the target AQ queue.
 * 
 * @param message  the MgwMessage to enqueue to the target AQ queue.
 * @return - a MessageID object containing the identifier of the enqueued message.
 * @throws MessageException   transformation error in message processing.
 * @throws GatewayException   an unrecoverable error occurred in message processing.
 */
  private MessageID doEnqueue(MgwMessage message) throws MessageException,
      GatewayException 
  {
    // The itmr timer exists only when m_logEnqueueTiming is set, and every use of it is guarded by
    // that same flag.
    MessageID  msgId = null;
    AQMessage  aqMessage = null;
    ITimer itmr = null;
    
    if (m_logEnqueueTiming) 
    {
      itmr = new ITimer();
      itmr.start("entering enqueue");
    }
    
    if (null == message)
    {
      throw MgwUtil.GatewayException(null, 203, "MgwMessage");
    }

    if ((null == m_enqueuer) || (null == m_mapper))
    {      
      if (null == m_transformation)
        throw MgwUtil.GatewayException(null, 720, 
           m_payloadType, m_queue);
      else
        throw MgwUtil.GatewayException(null, 721, 
           m_transformType, m_queue, m_transformation);
    }
    
    // The test check runs before mapping, so a bad-destination message is rejected before any
    // temporary LOBs are created.
    if (m_testBadMsgs)
      testBadMessage(message);

    // if testCharacterMapError_enabled, append the configured appendStr
    // to the text value of the message body
    if (m_testCharacterMapError_enabled)
      testCharacterMapError_alterMessage(message);

    // map Message data to AQMessage type
    aqMessage = m_mapper.mapMessage(message);
    if (m_logEnqueueTiming) 
      itmr.mark("after mapMessage");
    
    try
    {
      // This runs after mapping because it writes to the mapped message properties. It overwrites
      // any correlation the mapper set.
      if (m_checkBadMsgs || m_testBadMsgs)
        checkBadMessage(message, aqMessage);
      
      // Complete the send of the message by enqueuing it to destination AQ queue       
      msgId = m_enqueuer.enqueueMessage(aqMessage, message.getMsgId(), m_mapper);
      if (m_logEnqueueTiming) 
        itmr.mark("after enqueueMessage");
          
    } finally {
      // free any temp LOB data resources
      m_mapper.freeTempLobs();
    }

    if (m_logEnqueueTiming) 
    {
      itmr.stop("leaving enqueue");
      m_tracer.trace("enqueue timing (ms):\n"+itmr.eventsToString(), 0);
    }
    
    // This is null when the database returned no message id. That includes the case of no
    // recipients on an MCQ queue, which enqueueOp_SQLError() only logs.
    return msgId;
    
  }  // doEnqueue(MgwMessage)


 // set the correlation of the enqueued message to the string form of the 
 // message's bad-message flags
   private void checkBadMessage(MgwMessage message, AQMessage aqMessage)
   {
     // A failure to set the correlation is traced and swallowed, so the enqueue still goes ahead
     // without the flag string.
     MgwAqMessageProps_T aqProps = aqMessage.getMessageProps();
     if (null != aqProps)
     {
       int flags = message.getBadMsgFlags();
       try { aqProps.setCorrelation(MgwMessage.badMsgFlagsToString(flags)); }
       catch (SQLException sqlE)
       { 
         m_tracer.exception(sqlE);  // don't allow failure at this point
       }
     }
   }
   
   
/**
  * If testing inbound agent and message is marked as BadMessage, 
  * throw MessageException to suspend message 
  * 
  * @param message  the source message
  * @throws MessageException 
  */
  private void testBadMessage(MgwMessage message) throws MessageException
  {
    if ((null != message) && message.isBadDestinationMessage() )
    {
      throw MgwUtil.MessageException(message.getMsgId(), null,
         200, "test error: bad destination message");
    }
    
  }  // testBadMessage(MgwMessage)


 /**
  * Convert the LogMessage to a MgwMessage for enqueue to driver target AQ queue.
  * 
  * @param message  the LogMessage to convert.
  * @return  A MgwMessage containng the data in the LogMessage or null if the 
  *          message param is null.
  */
  public static MgwMessage constructLogMessage(LogMessage message)
  {
    // A null result is not enqueued: doEnqueue() rejects null with error 203.
    if (null == message)
      return null;

    String jobId = message.getJobId();
    // The log job id goes into the header with default priority and delay and no expiration. The
    // raw log bytes become the body.
    MsgHeader msgHdr = new MsgHeader(MsgHeader.DEFAULT_PRIORITY, MsgHeader.EXPIRATION_NEVER,
           jobId, MsgHeader.DEFAULT_DELAY, null, null, null); 

    MgwRawBody msgBody = new MgwRawBody(message.getRawLog()); 
  
    // restructure LogMessage as MgwMessage
    return new MgwMessage(null, msgHdr, msgBody, true, MgwMessage.EXPIRATION_NEVER, false);
  }   
  
 
  /**
   * If configured, sets m_testCharacterMapError_enabled, etc 
   */
  private void testCharacterMapError_init()
  {
    // driver configured to test character-set map errors in enqueued 
    // messages by having character-set error appended to message text
    //   property: oracle.mgw.aq_testCharacterMapError boolean, defaults to false  
    //   optional properties for charset and charBytes of the append text
    //     charSet  : String     default: UTF-16BE 
    //     charBytes: hex string 
    if (MgwUtil.getBoolProperty("oracle.mgw.aq_testCharacterMapError", false))
    {
      // m_testCharacterMapError_enabled is set only after the append text has been built and
      // traced. If the charset is unknown, the feature stays off and the default append string is
      // kept.
      try
      {
        StringBuffer sb = new StringBuffer(250)
           .append("testCharacterMapError enabled");
        
        // check for configured char bytes and char set
        // to have appended to message text
        String appendStr = m_testCharacterMapError_appendStr;  // default
        String cbh = System.getProperty("oracle.mgw.aq_testCharacterMapError_charBytes", null);
        if (null != cbh)
        {
          String cs = System.getProperty("oracle.mgw.aq_testCharacterMapError_charSet", "UTF-16BE");
          // The hex bytes are decoded with the configured charset, which defaults to UTF-16BE. In
          // that charset each character in the Basic Multilingual Plane takes 4 hex digits.
          byte[] ba = MgwUtil.hexToBytes(cbh);
          appendStr = new String(ba, cs); 
          sb.append("\ncharSet  : ").append(cs).append("\ncharBytes: ").append(cbh);
        }
        
        sb.append("\nappend text:")
          .append("\n length      : ").append(appendStr.length())
          .append("\n String      : <").append(appendStr).append(">")
          .append("\n UTF-8 bytes : ").append(MgwUtil.bytesToHex(appendStr.getBytes("UTF-8")))
          .append("\n UTF-16 bytes: ").append(MgwUtil.bytesToHex(appendStr.getBytes("UTF-16")));
          
        if (m_tracer.isLevel(4))
          m_tracer.trace(sb.toString(), 4);
        
        this.m_testCharacterMapError_enabled = true;
        m_testCharacterMapError_appendStr = appendStr;
        
      } catch (java.io.UnsupportedEncodingException uee) {
        m_tracer.exception(uee);
      }
    }  
  }
  
  
 /**
  * if testCharacterMapError enabled, alter message body to have configured 
  * appendStr appended to the body text value
  *   e.g. "xyzzy" + <appendStr>
  *   
  * Note:
  * system properties oracle.mgw.aq_testCharacterMapError_charBytes and 
  * oracle.mgw.aq_testCharacterMapError_charSet can be assigned 
  * hex bytes and char set name to generate alternative append text
  */
  private void testCharacterMapError_alterMessage(MgwMessage msg)
  {
    if (null != msg)
    {
      // Log messages and non-basic bodies are left unchanged. A null text value is also left as
      // is, so binary-only bodies pass through.
      if (m_isLogProducer)
        return;
      
      if (!(msg.getMsgBody() instanceof MgwBasicBody))
        return;

      MgwBasicBody body = (MgwBasicBody)msg.getMsgBody();  

      String oldValue = body.getTextValue();
      if (null != oldValue)
      {
        String appendStr = m_testCharacterMapError_appendStr;
        int appendLen = appendStr.length();
        String newValue = oldValue + appendStr;
        // The trace excerpt is the last 3 original chars plus the appended text. For example,
        // "xyzzy" with a 1-char append gives length 6, the excerpt starts at 6 - 4 = 2, and the
        // result is "zzy" followed by the appended char. Math.max keeps the start at 0 for
        // originals shorter than 3 chars.
        String newsub = 
           newValue.substring(Math.max(0, newValue.length() - (3+appendLen)));
        try
        {
          StringBuffer sb = new StringBuffer(500)
             .append("testCharacterMapError_alterMessage: ")
             .append("\noldLen: ").append(oldValue.length())
             .append("\nnewLen: ").append(newValue.length())
             .append("\nlast 3 chars of original text plus appended text:")
             .append("\n String      : <").append(newsub).append(">")
             .append("\n UTF-8 bytes : ").append(MgwUtil.bytesToHex(newsub.getBytes("UTF-8")))
             .append("\n UTF-16 bytes: ").append(MgwUtil.bytesToHex(newsub.getBytes("UTF-16")));
          if (m_tracer.isLevel(4))
            m_tracer.trace(sb.toString(), 4);        
        } catch (java.io.UnsupportedEncodingException uee) { }
            
        // The body is changed in place, so the caller's MgwMessage keeps the altered text after
        // the enqueue.
        body.setTextValue(newValue);
      }
    }
    
  }  // testCharacterMapError_alterMessage
  
  
//----------------------------------------------------------------------------
// Private interface: Enqueuer implementations
//----------------------------------------------------------------------------

// AQMessage enqueuer
  private abstract class Enqueuer
  {
     /**
      * An SQLException while building the options becomes a GatewayException (243) carrying the
      * SQL error code. No statement has been prepared at that point.
      */
     AQMessageID enqueueMessage(AQMessage aqMessage, MessageID midError, 
        MapProducerMsg msgMapper) 
         throws MessageException, GatewayException
     {
       AQMessageID msgId = null;
       MgwAqEnqueueOptions_T enqOptions = null;
       
       try
       { enqOptions = stdEnqueueOptions();}
       catch (java.sql.SQLException sqlE)
       {
         throw MgwUtil.GatewayException(sqlE, 243,
            String.valueOf(sqlE.getErrorCode()));
       }

       msgId = enqueueOp(getConnection(), m_queue, aqMessage, enqOptions, midError, msgMapper);
       return msgId;
     }

     protected abstract AQMessageID enqueueOp(Connection conn, String queue, 
        AQMessage aqMessage, MgwAqEnqueueOptions_T enqOptions, MessageID midError, 
        MapProducerMsg msgMapper) 
           throws MessageException, GatewayException;
      
     protected MgwAqEnqueueOptions_T stdEnqueueOptions() throws java.sql.SQLException
     {
       MgwAqEnqueueOptions_T opts = new MgwAqEnqueueOptions_T();
       // set enqOptions defaults
       opts.setVisibility(new Integer(AQConstants.AQC_ON_COMMIT));
       opts.setRelativeMsgid(null);
       opts.setSequenceDeviation(null);
       opts.setTransformation(m_transformation);
       return opts;
     }
     
     // map SQL error of an enqueue to MessageException or GatewayException;
     // a missing MCQ recipients error is only logged
     protected void enqueueOp_SQLError(SQLException sqlE, MessageID midError, String queue) 
                throws MessageException, GatewayException
     {
       int errorCode = sqlE.getErrorCode();
       
       // Codes mapped to MessageException fail only the current message. Any unlisted code becomes
       // a GatewayException, which is treated as unrecoverable.
       switch (errorCode)
       {
         case 1460:
         case 17070:
         case 17072:
         {
           throw MgwUtil.MessageException(midError, sqlE, 706, 
              m_queue, String.valueOf(sqlE.getErrorCode()));
         }
 
         case 17035:
         case 17037:
         case 17056:
         case 17154:
         case 17155:
           throw MgwUtil.MessageException(midError, sqlE, 234);
           
         // This is the one code that returns normally. The caller then gets no message id and goes
         // on as if the enqueue finished.
         case 24033:   // no recipients for message enqueued to MCQ
         {
           m_tracer.getLogger().logMsg(m_tracer.getFacility(), // facility ID
                719, queue);
           if (m_tracer.isLevel(3))
           {
             m_tracer.trace("enqueue failed; no recipients for message enqueued to MCQ: "+queue, 
                3);
           }
           return;   
         }
         
         case 25229:
         {
           throw MgwUtil.MessageException(midError, sqlE, 722, 
              m_queue, m_transformation);
         }
         
         default:
         {
          throw MgwUtil.GatewayException(sqlE, 706,
             m_queue, String.valueOf(sqlE.getErrorCode()));
         }
       }  // switch
       
     }  // enqueueOp_SQLError()

     
     /**
      * Close errors are ignored so they cannot replace an exception already being thrown from the
      * enqueue.
      */
     protected void closeStmt(OracleCallableStatement stmt)
     {
       if (null != stmt)
         try { stmt.close();} catch (SQLException ignoreE) { }
     }
     
  } // Base Enqueuer 


// non-JMS RAW_MESSAGE enqueuer
  private class RAW_Enqueuer extends Enqueuer
  {
    /**
     * Parameters 1-5 are queue, options, message properties, payload and the out message id. Their
     * order must match the procedure signature.
     */
    private static final String ENQUEUE_STMT =
    "{call sys.mgw_aqdriver.ENQUEUE_RAW_MSG(?,?,?,?,?)}";   
    
    protected AQMessageID enqueueOp(Connection conn, String queue, 
       AQMessage aqMessage, MgwAqEnqueueOptions_T enqOptions, MessageID midError, 
       MapProducerMsg msgMapper) throws MessageException, GatewayException
    {
      byte[] mid = null;
      OracleCallableStatement ocs = null;
      MgwAqMessageProps_T msgProps = aqMessage.getMessageProps();
      Object payload = aqMessage.getPayload();
      ITimer itmr = null;
      
      if (m_logEnqOpTiming) 
      {
        itmr = new ITimer();
        itmr.start("start enqueueOp");
      }
    
      try
      {
        ocs = (OracleCallableStatement)conn.prepareCall(ENQUEUE_STMT);
        if (m_logEnqOpTiming) 
          itmr.mark("after prepareCall");

        ocs.setString(1, queue);
        ocs.setObject(2, enqOptions);
        ocs.setObject(3, msgProps);
        // A null payload is bound as a typed RAW NULL. A bare null object carries no SQL type for
        // the driver.
        if (null == payload)
          ocs.setNull(4, OracleTypes.RAW);            // RAW
        else
          ocs.setObject(4, payload);  
        
        ocs.registerOutParameter(5, OracleTypes.RAW);
        if (m_logEnqOpTiming) 
          itmr.mark("after set/register parameters");

        ocs.execute();
        if (m_logEnqOpTiming) 
          itmr.mark("after execute");

        mid = ocs.getBytes(5);
      }

      catch (SQLException sqlE) 
      {
        enqueueOp_SQLError(sqlE, midError, queue);
      }
      finally
      {
        closeStmt(ocs);
        ocs = null;
      }

      if (m_logEnqOpTiming) 
      {
        itmr.stop("leaving enqueueOp");
        m_tracer.trace("RAW_Enqueuer timing (ms):\n"+itmr.eventsToString(), 0);
      }

      // mid stays null when enqueueOp_SQLError() returned without throwing, as for an MCQ queue
      // with no recipients.
      if (null == mid)
        return null;
      else
        return new AQMessageID(mid);
    }


  }  // RAW_Enqueuer


// MGW_BASIC_MESSAGE enqueuer
  private class MgwBasicMsg_Enqueuer extends Enqueuer
  {
    final static   String ENQUEUE_STMT = "{call sys.mgw_aqdriver.ENQUEUE_BASIC_MSG(?,?,?,?,?)}"; 

   
    protected AQMessageID enqueueOp(Connection conn, String queue, 
       AQMessage aqMessage, MgwAqEnqueueOptions_T enqOptions, MessageID midError, 
       MapProducerMsg msgMapper) throws MessageException, GatewayException
    {
      byte[] mid = null;
      OracleCallableStatement ocs = null;
      MgwAqMessageProps_T msgProps = aqMessage.getMessageProps();
      ITimer itmr = null;
      
      if (m_logEnqOpTiming) 
      {
        itmr = new ITimer();
        itmr.start("start enqueueOp");
      }
      
      try
      {
        ocs = (OracleCallableStatement)conn.prepareCall(ENQUEUE_STMT);
        
        if (m_logEnqOpTiming) 
          itmr.mark("after prepareCall");

        ocs.setString(1, queue);
        ocs.setObject(2, enqOptions);
        ocs.setObject(3, msgProps);
        setPayload(ocs, 4, aqMessage, msgMapper, queue, midError);

        ocs.registerOutParameter(5, OracleTypes.RAW);
        
        if (m_logEnqOpTiming) 
          itmr.mark("after set/register parameters");

        ocs.execute();
        
        if (m_logEnqOpTiming) 
          itmr.mark("after execute");

        mid = ocs.getBytes(5);
      }

      catch (SQLException sqlE) 
      {
        enqueueOp_SQLError(sqlE, midError, queue);
      }
      finally
      {
        closeStmt(ocs);
        ocs = null;
      }

      if (m_logEnqOpTiming) 
      {
        itmr.stop("leaving enqueueOp");
        m_tracer.trace("MgwBasicMsg_Enqueuer timing (ms):\n"+itmr.eventsToString(), 0);
      }

      if (null == mid)
        return null;
      else
        return new AQMessageID(mid);
    }

    
    protected void setPayload(OracleCallableStatement stmt, int paramIdx, 
       AQMessage aqMessage, MapProducerMsg msgMapper, String queue, MessageID midError) 
           throws SQLException, MessageException, GatewayException
    {
      Object payload = aqMessage.getPayload();

      // A null payload is bound as a NULL of the named object type, because binding an object type
      // needs its SQL type name.
      if (null == payload)
      {                 
        stmt.setNull(paramIdx, OracleTypes.STRUCT, 
           "SYS.MGW_BASIC_MSG_T");    
      }
      else
      {
       try
       {
         // set the payload on the procedure parameter 
         stmt.setObject(paramIdx, payload);
       }
       catch (SQLException sqlE)
       {
        // check for "contains value too large for column" exception 
           //   re-map payload to use LOBs and retry
        boolean handled = false;        
        // The remap is tried only once. If the second setObject fails, its SQLException leaves
        // this catch and is mapped by enqueueOp_SQLError() in enqueueOp(). If the remap returns
        // false, the original error is mapped here.
        if (17072 == sqlE.getErrorCode()) 
        {
           if (m_tracer.isLevel(2))
           {
             String trcm = "re-map enqueue message payload, contains " + 
                             "value too large; type: {0}, queue: {1}";
             trcm = MgwUtil.format( trcm, "SYS.MGW_BASIC_MSG_T", queue);
             m_tracer.trace(trcm, 2);
           }                                 
           // if success in remapping payload, set the re-mapped payload 
           if (msgMapper.remapPayloadUseLOB(aqMessage))
           {
             // The payload must be read again, because remapPayloadUseLOB() replaces it on
             // aqMessage.
             payload = aqMessage.getPayload();
             stmt.setObject(paramIdx, payload);                  
             handled = true;  
           }   
        }    
        if (!handled)
        {
          enqueueOp_SQLError(sqlE, midError, queue);
        }
       }
      }
      
    }   // setPayload


  }  // MgwBasicMsg_Enqueuer


// MGW_TIBRV_MSG enqueuer
  private class MgwTibrvMsg_Enqueuer extends Enqueuer
  {
    final static   String ENQUEUE_STMT = "{call sys.mgw_aqdriver.ENQUEUE_TIBRV_MSG(?,?,?,?,?)}";
    
  
    /**
     * Unlike the RAW and basic enqueuers, this one records no enqueueOp timing events, even when
     * m_logEnqOpTiming is set.
     */
    protected AQMessageID enqueueOp(Connection conn, String queue, 
       AQMessage aqMessage, MgwAqEnqueueOptions_T enqOptions, MessageID midError, 
       MapProducerMsg msgMapper) throws MessageException, GatewayException
    {
      byte[] mid = null;
      OracleCallableStatement ocs = null;
      MgwAqMessageProps_T msgProps = aqMessage.getMessageProps();
            
      try
      {
        ocs = (OracleCallableStatement)conn.prepareCall(ENQUEUE_STMT);
        ocs.setString(1, queue);
        ocs.setObject(2, enqOptions);
        ocs.setObject(3, msgProps);
        setPayload(ocs, 4, aqMessage, msgMapper, queue, midError);

        ocs.registerOutParameter(5, OracleTypes.RAW);
        ocs.execute();
        mid = ocs.getBytes(5);
      }

      catch (SQLException sqlE) 
      {
        enqueueOp_SQLError(sqlE, midError, queue);
      }
      finally
      {
        closeStmt(ocs);
        ocs = null;
      }

      if (null == mid)
        return null;
      else
        return new AQMessageID(mid);
    }
    
    
    protected void setPayload(OracleCallableStatement stmt, int paramIdx, 
      AQMessage aqMessage, MapProducerMsg msgMapper, String queue, MessageID midError) 
        throws SQLException, MessageException, GatewayException
    {
      Object payload = aqMessage.getPayload();

      if (null == payload)
      {                 
        stmt.setNull(paramIdx, OracleTypes.STRUCT, 
           "SYS.MGW_TIBRV_MSG_T");    
      }
      else
      {
       try
       {
         // set the payload on the procedure parameter 
         stmt.setObject(paramIdx, payload);
       }
       catch (SQLException sqlE)
       {
        // check for "contains value too large for column" exception 
           //   re-map payload to use LOBs and retry
        boolean handled = false;        
        // This uses the same single LOB remap-and-retry as the basic enqueuer, but names the TIBRV
        // object type.
        if (17072 == sqlE.getErrorCode()) 
        {
           if (m_tracer.isLevel(2))
           {
             String trcm = "re-map enqueue message payload, contains " + 
                             "value too large; type: {0}, queue: {1}";
             trcm = MgwUtil.format( trcm, "SYS.MGW_TIBRV_MSG_T", queue);
             m_tracer.trace(trcm, 2);
           }                               
           
           // if success in remapping payload, set the re-mapped payload 
           if (msgMapper.remapPayloadUseLOB(aqMessage))
           {
             payload = aqMessage.getPayload();
             stmt.setObject(paramIdx, payload);                  
             handled = true;  
           }
        }    
        if (!handled)
        {
          enqueueOp_SQLError(sqlE, midError, queue);
        }
       }
      }
      
    }   // setPayload()

  }  // MgwTibrvMsg_Enqueuer


}  // AQMsgProducer

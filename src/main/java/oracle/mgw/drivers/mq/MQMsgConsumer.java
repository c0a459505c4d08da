package oracle.mgw.drivers.mq;

import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.TimeZone;

import oracle.mgw.common.DestData;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.LogMessage;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MgwBasicBody;
import oracle.mgw.common.MgwConstants;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwMessage;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgExtHeader;
import oracle.mgw.common.MsgHeader;
import oracle.mgw.drivers.ConsumerParams;

/**
 * Basic IBM MQSeries message consumer/browser.
 */
public class MQMsgConsumer implements MsgConsumer
{
   public static final String CORR_ID_CHAR_SET = "iso-8859-1";

   // timeout value for a non-blocking receive
   protected static final int NO_BLOCK = 0;

   /**
    * Captured once at class load, so a later change to the JVM default time zone does not affect
    * the put-time adjustment in getOtherHeaderInfo.
    */
   private static final TimeZone DEFAULT_TZ = TimeZone.getDefault();
   
   /**
    * Null means the MQMessage method probe has not run yet. The flag is static, so one probe
    * serves every consumer; concurrent first calls can only store the same answer.
    */
   private static Boolean s_useReadStringOfByteLength = null;

   /**
    * Caps each MQ get wait at 10 seconds. Longer or unbounded waits are made of repeated gets in
    * mqReceive's loop, so the deadline is re-checked between slices.
    */
   private final int WAIT_INTERVAL = 10000;

   // needed for logging
   private MgwLog              m_logger;
   private String              m_logMsgPrefix;

   // Info required to access the queue
   private String              m_qName;                  // name of the destination

   // An MQSeries queue object from which the messages are received. This field is only constructed once.
   private MQQueue             m_queue;

   private MQOPHandle          m_session            = null;
   private boolean             m_isBrowser          = false; // are we consuming or browsing?
   private boolean             m_firstBrowse        = true;  // used only for setting first/next browse option
   private boolean             m_isTx;
   private boolean             m_isLogConsumer      = false;
   private boolean             m_testBadMsgs;
   private boolean             m_checkBadMsgs;

   /**
    * Constructs a MQMsgConsumer from the passed in ConsumerParams object. It can be re-configured following creation by
    * calling the alter method.
    * <p/>
    * @param params The ConsumerParams object containing parameters to use for creating a MQMsgConsumer.
    * @param oph    The MQOPHandle connecting to MQSeries.
    * @param logMsgPrefix A string to prefix log messages with.
    * @throws GatewayException - if a failure occurs
    */
   protected MQMsgConsumer(ConsumerParams params, MQOPHandle oph, String logMsgPrefix)
                    throws GatewayException
   {
      DestData dest = params.getDestination();
      if (dest == null) throw MgwUtil.GatewayException(null, 203, "DestData");
      String qname = dest.getDestParams().getNativeName();
      init(qname, oph, params.isBrowser(), dest.isTransactional(), dest.getDestParams().getOptions(), logMsgPrefix,
                      params.isLogConsumer(), params.testBadMsgs(), params.checkBadMsgs());
   }

   /**
    * Constructs an MQMsgConsumer from the individual connection parameters.
    * <p/>
    * @param qname Name of the queue in MQSeries.
    * @param oph   An opened MQOPHandle object.
    * @param isBrowser Boolean indicating whether constructed object should be set up as a browser or consumer.
    * @param isTx True indicates that this consumer is transactional. False indicates it is not transactional.
    * @param options Options from the destination.
    * @param logMsgPrefix A string to prefix log messages with.
    * @param isLogConsumer true to convert received messages to log messages
    * @param testBadMsgs - true to test processing of bad messages
    * @param checkBadMsgs - true to record the bad message flags of received messages
    * @throws GatewayException if a failure occurs
    */
   protected MQMsgConsumer(String qname, MQOPHandle oph, boolean isBrowser, boolean isTx, Hashtable options,
                           String logMsgPrefix, boolean isLogConsumer, boolean testBadMsgs, boolean checkBadMsgs)
                    throws GatewayException
   {
      init(qname, oph, isBrowser, isTx, options, logMsgPrefix, isLogConsumer, testBadMsgs, checkBadMsgs);
   }

   /**
    * Initializes this consumer from the supplied connection parameters and opens the queue.
    * <p/>
    * @param qname Name of the queue in MQSeries.
    * @param oph   An MQOPHandle connected to MQSeries.
    * @param isBrowser Boolean indicating whether to use the constructed object should be consumer or browser.
    * @param isTx True indicates that this consumer is transactional. False indicates it is not transactional.
    * @param options Options from the destination.
    * @param logMsgPrefix A string to prefix log messages with.
    * @param isLogConsumer true to convert received messages to log messages
    * @param testBadMsgs - true to test processing of bad messages
    * @param checkBadMsgs - true to record the bad message flags of received messages
    * @throws GatewayException if a failure occurs
    */
   private void init(String qname, MQOPHandle oph, boolean isBrowser, boolean isTx, Hashtable options,
                     String logMsgPrefix, boolean isLogConsumer, boolean testBadMsgs, boolean checkBadMsgs)
                    throws GatewayException
   {
      int openFlags = 0;

      m_logger = MgwLog.getMgwLogger();

      m_isBrowser = isBrowser;
      m_isTx = isTx;
      m_qName = qname;
      m_session = oph;
      m_logMsgPrefix = logMsgPrefix;
      m_isLogConsumer = isLogConsumer;
      m_testBadMsgs = testBadMsgs;
      m_checkBadMsgs = checkBadMsgs;

      // Obtain open options from destination, connect to queue for reading
      if (options != null)
      {
         // A missing or non-numeric MQ_OPENOPTIONS leaves the base flags at 0. The browse or input
         // flag and inquire are always added below.
         int iv = 0;
         Object obj = options.get("MQ_OPENOPTIONS");
         if (obj != null && obj instanceof String)
         {
            try
            {
               iv = new Integer((String) obj);
            }
            catch (NumberFormatException nfe)
            {
            }
         }
         openFlags = iv;
      }
      if (m_isBrowser)
         openFlags |= 8;    // browse
      else  // consumer
         openFlags |= 2;    // shared input
      // Inquire access is what lets getMsgCount ask for the queue type and current depth on this
      // handle.
      openFlags |= 0x20;    // inquire

      try
      {
         m_queue = m_session.getQueueManager().accessQueue(m_qName, openFlags, null, null, null);
      }
      catch (MQException mqe)
      {
         // On a broken connection (2009) the shared handle is marked invalid before the failure
         // propagates. Every MQ call here follows the same rule.
         if (mqe.reasonCode == 2009)    // connection broken
            m_session.markInvalid();
         throw MgwUtil.GatewayException(mqe, 221, "MQSeries", m_qName);
      }
      if (m_logger.isTRACE_HIGH(MQLink.COMPONENT))
         m_logger.trace("MQD", "MQMsgConsumer -- created queue: " + m_qName + " object: " +
                                                      m_queue.toString(), m_logMsgPrefix, 2,
                                                      MQLink.COMPONENT);
   }

   /**
    * Destroys the MQMsgConsumer object.
    * 
    * @throws GatewayException if a failure occurs
    */
   protected void destroy()
      throws GatewayException
   {
      if (m_logger.isTRACE_HIGH(MQLink.COMPONENT))
         m_logger.trace("MQD", "MQMsgConsumer -- closing queue: " + m_qName + " object: " +
                                                      m_queue.toString(), m_logMsgPrefix, 2,
                                                      MQLink.COMPONENT);
      if (m_queue != null)
      {
         try
         {
            m_queue.close();
         }
         catch (MQException mqe)
         {
            if (mqe.reasonCode == 2009)    // connection broken
               m_session.markInvalid();
            throw MgwUtil.GatewayException(mqe, 222, "MQSeries", m_qName);
         }
      }
      // Reached only when the close succeeded or there was no queue; after a failed close these
      // fields keep their values.
      m_queue = null;
      m_session = null;
      m_logger = null;
   }

   /**
    * Alter those consumer parameters that need to be altered.
    * @param params a ConsumerParams whose parameter settings will be used to alter this consumer.
    * @throws GatewayException if an alteration fails
    */
   public void alter(ConsumerParams params)
      throws GatewayException
   {
      m_testBadMsgs = params.testBadMsgs();
      m_checkBadMsgs = params.checkBadMsgs();

      if (m_logger.isTRACE_DEBUG(MQLink.COMPONENT))
      {
         m_logger.trace("MQD",
                        MgwUtil.format("MQMsgConsumer.alter: setting testBadMsgs = {0}", new Boolean(params.testBadMsgs())),
                        3, MQLink.COMPONENT);
         m_logger.trace("MQD",
                        MgwUtil.format("MQMsgConsumer.alter: setting checkBadMsgs = {0}", new Boolean(params.checkBadMsgs())),
                        3, MQLink.COMPONENT);
      }
   }

   /**
    * Waits on the queue for an inbound message. If one is received, it is returned. If during the given time
    * interval no message is received, receive() reports failure by returning null.
    * <p/>
    * @param timeout Determines if and how long (in milliseconds) receive should block while trying to obtain a message.
    * <p>
    *       If negative, receive blocks until a message arrives.
    *       If 0, receive fails immediately when there is no message waiting.
    *       Otherwise, receive endeavors to obtain a message for the prescribed length of time (in milliseconds), but
    *       will fail when no message has arrived by the end of the specified interval.
    * @param msgID  An optional MQMessageID, used for indicating a specific message to be returned.
    * @return null if no message can be obtained within the figure of time specified, a Message otherwise.
    * @throws GatewayException if a problem occurs extracting the inbound message.
    * @throws MessageException in the event of a failure.
    */
   protected Message receive(long timeout, MQMessageID msgID)
      throws GatewayException, MessageException
   {
      MQMessage mqMsg = mqReceive(timeout, msgID);
      Message msg = null;
      if (mqMsg != null)
      {
         MgwMessage mgwMsg = mqToMgw(mqMsg);
         if (isLogConsumer()) // get message as MgwBasicMessage and convert to log message
            msg = basicToLog(mgwMsg);
         else               // use the basic retrieved message, but still test for bad messages
         {
            msg = mgwMsg;
            // Runs before testBadMessage so the flags taken from the MQ format field are already
            // on the message when it is tested.
            if (m_testBadMsgs || m_checkBadMsgs)
               preserveBadMessage(mgwMsg, mqMsg.format);
            if (m_testBadMsgs)
               testBadMessage(mgwMsg);
         }
      }
      return msg;
   }

   /**
    * Throws a MessageException with code 200 for a message flagged as a bad source message;
    * otherwise does nothing.
    */
   protected void testBadMessage(MgwMessage msg)
      throws MessageException
   {
      if (msg.isBadSourceMessage())
      {
         throw MgwUtil.MessageException(msg.getMsgId(), null, 200,
                                        "Testing Exception: message is a bad source message");
      }
   }


   /**
    * A null format string leaves the message's bad-message flags untouched.
    */
   protected void preserveBadMessage(MgwMessage msg, String badMsgStr)
   {
      if (badMsgStr != null)
         msg.setBadMsgFlags(MgwMessage.badMsgStringToFlags(badMsgStr.trim()));
   }


   private LogMessage basicToLog(MgwMessage msg)
      throws GatewayException
   {
      // The cast holds for messages built by mqToMgw, which always uses an MgwBasicBody.
      MgwBasicBody body = (MgwBasicBody) msg.getMsgBody();
      if (null == body) throw MgwUtil.GatewayException(null, 203, "MsgBody");

      return new LogMessage(msg.getMsgId(), body.getRawValue(), null);
   }


   /**
    * Receives the next message without asking for a specific message ID.
    */
   protected Message receive(long timeout) throws GatewayException, MessageException
   {
      return receive(timeout, null);
   }

   /**
    * For exception queue use; does not actually convert anything, rather just sets the expiration date of the
    * MQ message to -1 (never expire).
    * <p/>
    * @param msg The MQMessage to convert.
    */
   protected void convertForExceptionQueue(MQMessage msg)
   {
      // -1 is the MQ value for unlimited expiry.
      msg.expiry = -1;
   }

   /**
    * Obtains an MQMessage object from the queue. A browser browses the first message on the first call and the
    * next message afterwards. A transactional consumer gets the message under syncpoint, a non-transactional
    * consumer gets it without syncpoint.
    * <p>
    * @param timeout timeout value: 0 for no wait, negative to wait until a message arrives
    * @param msgID An optional MQMessageID, used for indicating a specific message to be returned.
    * @return the received MQMessage, or null if no message arrived in time
    * @throws GatewayException
    */
   protected MQMessage mqReceive(long timeout, MQMessageID msgID)
      throws GatewayException
   {
      // Start out by setting the timer to use.
      boolean infiniteWait = false;
      boolean enableConversion = true;

      // A deadline exists only for a positive timeout. For 0 and negative timeouts toEnd stays 0
      // and is never read.
      long toEnd;
      if (timeout > 0)
         toEnd = System.currentTimeMillis() + timeout;
      else
         toEnd = 0;
      
      // Loop repeatedly until we receive a message or hit the time limit
      while (true)
      {
         // Prepare the operation options structure
         MQGetMessageOptions gmo = new MQGetMessageOptions();
         // A fresh message object each pass, because a set messageId makes the get match only that
         // ID.
         MQMessage mqMsg = new MQMessage();
         if( msgID != null )
            mqMsg.messageId = msgID.getIDAsBytes();

         // Configure the matching options based on logical parameters
         if (timeout == NO_BLOCK) 
            gmo.options |= 0;    // no wait
         else  // wait
         {
           
            // Asks MQ to wait for a message. Each wait is at most WAIT_INTERVAL: a 25000 ms
            // timeout waits 10000, then 10000, then the roughly 5000 ms left, because timeout is
            // recomputed after each empty get.
            gmo.options |= 1;
            if (timeout < 0 || timeout > WAIT_INTERVAL)
               gmo.waitInterval = WAIT_INTERVAL;
            else
               gmo.waitInterval = (int) timeout;
         }

         // Set the mode of obtaining the message (consume or browse)
         if (m_isBrowser)
         {
            // The flag is cleared before the get, so a retry after an empty queue, and every later
            // call, uses browse-next until resetBrowser is called.
            if (m_firstBrowse)
            {
               gmo.options |= 0x10;    // browse first
               m_firstBrowse = false;
            }
            else
               gmo.options |= 0x20;    // browse next
         }
         else if (m_isTx) // consumer + transactional
         {
            // If we're transacted, we need to be participating in an MQ transaction.
            gmo.options &= ~4;    // no syncpoint
            // A transactional get runs under syncpoint, so the message stays on the queue until
            // the unit of work is committed elsewhere.
            gmo.options |= 2;     // syncpoint
         }
         else  // consumer + non-transactional
         {
            // The message is marked as consumed on receipt.
            gmo.options |= 4;     // no syncpoint
         }

         // And now actually get the message
         try
         {
            if (m_queue != null)
               m_queue.get(mqMsg, gmo);

         } // endif m_queue
         catch (MQException mqe)
         {
            // 2033 means no message was available. A non-blocking call returns null at once, a
            // positive timeout returns null once the deadline passes, and a negative timeout
            // retries forever.
            if (mqe.reasonCode == 2033)    // no message available
            {
               // We didn't get a message, so check our timeout and potentially retry
               if (timeout == NO_BLOCK)    // a single nonblocking query only
                  return null;
               else      // block for some time (or forever)
               {
                  if (timeout > 0) // still time to waste
                  {
                     // The remaining time becomes the next wait interval, capped again at
                     // WAIT_INTERVAL.
                     timeout = toEnd - System.currentTimeMillis();
                     if( timeout <= 0)
                        return null;
                  }
                  Thread.currentThread().yield();  // force context switch

                  continue;   // start the while loop over
               }
            }  // endif no message available

            else if ((mqe.completionCode == 1) &&
            		  (mqe.reasonCode == 2110) &&
            		  mqMsg.format.equals("        "))  // warning, format error, format none
            {
               // got a message, but the translation failed since the format type specified is none.
               // do not translate and just deliver the binary message.
            }

            else  // some other MQ error; re-throw for higher-level processing
            {
               if (mqe.reasonCode == 2009)    // connection broken
                  m_session.markInvalid();
               throw MgwUtil.GatewayException(mqe, 224, m_qName);
            }
            
         }
         
         return mqMsg;
      
      }  // end while (true)

   }  // end mqReceive()
   


   private String getMessageString(MQMessage msg) throws IOException{
	    // The byte count is only a capacity hint; multi-byte characters yield fewer chars than
	    // bytes.
	    StringBuffer strBuf = new StringBuffer(msg.getDataLength());
	    boolean notDone = true;    
	    while (notDone) {
	        int remainingBytes = msg.getDataLength();
	        
	        // Each chunk asks for remaining/MAX_BYTES_PER_CHAR characters so a read never requests
	        // more characters than the bytes can hold. For 12 bytes left it reads 2 characters;
	        // below 5 bytes it reads one at a time until getDataLength reaches 0.
	        if (remainingBytes == 0) {
	           //  -- consumed all bytes, exit loop
	            notDone = false;
	           
	        } else if (remainingBytes < MAX_BYTES_PER_CHAR) // The remaining bytes  are less than the possible bytes per char so request only one character
	            strBuf.append(msg.readString(1));
	        else  //  -- Keep reading...
	            strBuf.append(msg.readString(remainingBytes / MAX_BYTES_PER_CHAR));
	     
	    }
    	
        return strBuf.toString();
    }

    // Largest number of bytes a single character may take
    static final int MAX_BYTES_PER_CHAR = 5;

    /**
    * Conversion function
    * <p>
    * @param mqMsg Inbound MQSeries message.
    * @return The MgwMessage version of this message.
    * @throws MessageException if contents of the MQMessage has a problem
    * @throws GatewayException if a failure occurs during conversion.
    */
   protected MgwMessage mqToMgw(MQMessage mqMsg)
      throws MessageException, GatewayException
   {
      MgwMessage msg = null;
      MsgHeader  header = null;
      MgwBasicBody  body = null;
      MQMessageID mid = null;

      if (mqMsg == null)
         return null;

      try
      {
         // If the ID cannot be built, mid is still null in the MessageException below.
         mid = new MQMessageID(mqMsg.messageId);

      }
      catch (GatewayException mide)
      {
         throw new MessageException(mid, mide.getCode(), mide.getReason(), mide);

      }

      // First, copy fields from the MQ message to our msg object
      int expiration;
      // MQ expiry is in tenths of a second, so 600 becomes 60. -1 maps to the never-expire
      // constant.
      if (mqMsg.expiry == -1)    // unlimited
         expiration = MsgHeader.EXPIRATION_NEVER;
      else
         expiration = mqMsg.expiry / 10;

      boolean deliveryMode;
      if (mqMsg.persistence == 1)    // persistent
         deliveryMode = true;
      else
         deliveryMode = false;

      // Reverses the MQ priority order: MQ priority 9 becomes 0 and MQ priority 0 becomes 9.
      header = new MsgHeader(9 - mqMsg.priority,
                             expiration,
                             null,
                             MsgHeader.DEFAULT_DELAY,
                             null,
                             null,
                             null);

      body = new MgwBasicBody();      // the MgwMessageBody object in the MgwMessage.
      MsgExtHeader ht = getOtherHeaderInfo(mqMsg);
      body.setForeignHdr(ht);
      // Construct the body
      try
      {
         // Content of body
         if (mqMsg.format.equals("MQSTR   "))    // string format
         {
            String messageText;
            // Uses the byte-length read when MQMessage declares it, otherwise the chunked
            // character read.
            if( useReadStringOfByteLength() )
            {
               int numBytes = mqMsg.getDataLength();
               messageText = mqMsg.readStringOfByteLength(numBytes);
            }
            else
            {
               messageText = getMessageString(mqMsg); // reads the text in chunks until all data is consumed
            }
            
            body.setTextValue(messageText);         
         }
         else   // treat as a byte array
         {
            // In this case, we have to use a byte array. Fill it by reading from the Message Buffer.
            byte[] msgBytes = null;
            int msgLen = mqMsg.getMessageLength();
            // An empty non-string message gets a null raw value rather than a zero-length array.
            if( msgLen > 0 )
            {
               msgBytes = new byte[msgLen];
               mqMsg.readFully(msgBytes);
            }
            body.setRawValue(msgBytes);
            
         }
         
      }
      catch (IOException ioe)
      {
         throw MgwUtil.MessageException(mid, ioe, 232, "MQSeries");
      }

      // The last argument is true only when the MQ message had a limited expiry.
      msg = new MgwMessage(mid,
                           header,
                           body,
                           deliveryMode,
                           MgwMessage.EXPIRATION_NEVER,
                           (expiration != MsgHeader.EXPIRATION_NEVER));

      return msg;
   }


   /**
    * Return other MQSeries header information for the passed-in MQSeries message.
    */
   protected static MsgExtHeader getOtherHeaderInfo(MQMessage mqMsg)
   {
      // Sized for 26 entries: the 25 fields copied below plus the put date/time.
      MsgExtHeader ht = new MsgExtHeader(26);

      ht.putMgwNameValue("MGW_MQ_messageId", mqMsg.messageId);
      ht.putMgwNameValue("MGW_MQ_correlationId", mqMsg.correlationId);
      ht.putMgwNameValue("MGW_MQ_expiry", new Integer(mqMsg.expiry));
      ht.putMgwNameValue("MGW_MQ_persistence", new Integer(mqMsg.persistence));
      ht.putMgwNameValue("MGW_MQ_priority", new Integer(mqMsg.priority));
      ht.putMgwNameValue("MGW_MQ_report", new Integer(mqMsg.report));
      ht.putMgwNameValue("MGW_MQ_messageType", new Integer(mqMsg.messageType));
      ht.putMgwNameValue("MGW_MQ_feedback", new Integer(mqMsg.feedback));
      ht.putMgwNameValue("MGW_MQ_encoding", new Integer(mqMsg.encoding));
      ht.putMgwNameValue("MGW_MQ_characterSet", new Integer(mqMsg.characterSet));
      ht.putMgwNameValue("MGW_MQ_backoutCount", new Integer(mqMsg.backoutCount));
      ht.putMgwNameValue("MGW_MQ_putApplicationType", new Integer(mqMsg.putApplicationType));
      ht.putMgwNameValue("MGW_MQ_messageSequenceNumber", new Integer(mqMsg.messageSequenceNumber));
      ht.putMgwNameValue("MGW_MQ_offset", new Integer(mqMsg.offset));
      ht.putMgwNameValue("MGW_MQ_messageFlags", new Integer(mqMsg.messageFlags));
      ht.putMgwNameValue("MGW_MQ_originalLength", new Integer(mqMsg.originalLength));
      ht.putMgwNameValue("MGW_MQ_replyToQueueName", mqMsg.replyToQueueName);
      ht.putMgwNameValue("MGW_MQ_replyToQueueManagerName", mqMsg.replyToQueueManagerName);
      ht.putMgwNameValue("MGW_MQ_format", mqMsg.format);
      ht.putMgwNameValue("MGW_MQ_userId", mqMsg.userId);
      ht.putMgwNameValue("MGW_MQ_applicationIdData", mqMsg.applicationIdData);
      ht.putMgwNameValue("MGW_MQ_putApplicationName", mqMsg.putApplicationName);
      ht.putMgwNameValue("MGW_MQ_applicationOriginData", mqMsg.applicationOriginData);
      ht.putMgwNameValue("MGW_MQ_accountingToken", mqMsg.accountingToken);
      ht.putMgwNameValue("MGW_MQ_groupId", mqMsg.groupId);

      GregorianCalendar gc = mqMsg.putDateTime;
      if (gc != null)
      {
        long millis = gc.getTime().getTime();
        int offset = 0;
        // With UTC preservation on, the default zone's offset at that instant is subtracted. With
        // a +1 hour offset, millis moves back 3600000, so the Timestamp's local rendering shows
        // the UTC wall-clock time.
        if(MgwConstants.preserveMQPutDateTimeAsUTC())
        {
          offset = DEFAULT_TZ.getOffset(millis);
        }
    	  ht.putMgwNameValue("MGW_MQ_putDateTime", new Timestamp(millis - offset));
      }

      return ht;
   }


   /**
    * Obtain the MQOPHandle used by this MQMsgConsumer.
    * <p/>
    * @return An MQOPHandle connecting this MQMsgConsumer to MQSeries
    */
   protected MQOPHandle getSession()
   {
      return m_session;
   }


   /**
    * Returns the current depth of the queue, or -1 for alias queues.
    * <p/>
    * @return the number of messages on the queue
    * @throws GatewayException 
    */
   protected int getMsgCount()
      throws GatewayException
   {
      int count = 0;

      try
      {
         if (m_queue != null)
         {
            // Type 3 is an alias queue, which has no depth of its own, so -1 is reported. With no
            // open queue the count is 0.
            if (m_queue.getQueueType() == 3)    // alias queue
               count = -1;
            else
               count = m_queue.getCurrentDepth();
         }
         return count;
      }
      catch (MQException me)
      {
         if (me.reasonCode == 2009)    // connection broken
            m_session.markInvalid();
         throw MgwUtil.GatewayException(me, 228, m_qName);
      }


   }


   /**
    * Reset our field indicating whether we have browsed yet (for browse first/browse next)
    */
   protected void resetBrowser()
   {
      // The next browse in mqReceive starts again from the first message on the queue.
      m_firstBrowse = true;
   }

   /**
    * Determines if the readStringOfByteLength should be used
    * @return true if this method exists
    */
   protected boolean useReadStringOfByteLength()
   {
      if( s_useReadStringOfByteLength == null )
      {
         boolean useIt = false;
         Class clazz = com.ibm.mq.MQMessage.class;
         try
         {
            // getDeclaredMethod finds only methods declared on MQMessage itself, not inherited
            // ones. A missing method leaves the cached answer false.
            clazz.getDeclaredMethod("readStringOfByteLength", new Class[] { Integer.TYPE });
            useIt = true;
            if( m_logger.isTRACE_HIGH(MQLink.COMPONENT) )
               m_logger.trace("MQD", "MQMsgConsumer -- using readStringOfByteLength ",
                       m_logMsgPrefix, 2, MQLink.COMPONENT);
         }
         catch( NoSuchMethodException noe )
         {
            
         }
         s_useReadStringOfByteLength = new Boolean(useIt);
         
      }
      return s_useReadStringOfByteLength.booleanValue();
   }

   /**
    * returns true if this is a log message receive
    * @return is log receiver (true)
    */
   public boolean isLogConsumer()
   {
      return m_isLogConsumer;
   }

   /**
    * changes the status of the receiver to log (or not)
    * @param isLogConsumer true if log queue receive should 
     *   happen
    */
   public void setIsLogConsumer(boolean isLogConsumer)
   {
      m_isLogConsumer = isLogConsumer;
   }
}

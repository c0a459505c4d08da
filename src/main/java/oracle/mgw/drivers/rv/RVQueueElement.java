/*
 * Wraps one received Tibrv message together with a gateway message id and a consumed flag, and
 * converts it on demand into a gateway MgwMessage. RVTransactQueue stores these elements in its
 * ring buffer and flips the consumed flag as messages are handed out, committed or rolled back. It
 * calls getMessage to build the outgoing form. Conversion copies every Tibrv field into an
 * MgwRvField list and builds an AQ header from defaults, optionally overridden by reserved fields,
 * then wraps both in an MgwRvBody with the subject and certified-delivery data. A reserved integer
 * field can carry bad-message flags used in test and check modes.
 */
package oracle.mgw.drivers.rv;

import com.tibco.tibrv.TibrvCmMsg;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvIPAddr;
import com.tibco.tibrv.TibrvIPPort;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgField;
import com.tibco.tibrv.TibrvXml;

import java.util.ArrayList;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MgwMessage;
import oracle.mgw.common.MgwRvBody;
import oracle.mgw.common.MgwRvField;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgHeader;

class RVQueueElement 
{

   /**
    * The wrapped message; getMessage returns null when it is null, and RVTransactQueue.moveMsg
    * resends this same object after changing its send subject.
    */
   private TibrvMsg   m_rvMsg;
   /**
    * Assigned once at construction from RVMessageID.nextMessageID; it becomes the gateway message
    * id and is what receiveByID and moveMsg compare against.
    */
   private RVMessageID  m_id;
   /**
    * True once the element has been handed out or moved; commit only frees consumed slots, and
    * rollback resets the flag to false so the message can be delivered again.
    */
   private boolean    m_consumed;

   private final static String FACILITY  = "RVD";

   /**
    * Names of optional message fields that setAQProperties reads to override the AQ header
    * defaults; like any other field, they are also copied into the body.
    */
   protected static String AQ_MESSAGEID_FIELD_NAME          = "MGW_AQ_messageID";
   protected static String AQ_PRIORITY_FIELD_NAME           = "MGW_AQ_priority"; 
   protected static String AQ_EXPIRATION_FIELD_NAME         = "MGW_AQ_expiration";
   protected static String AQ_DELAY_FIELD_NAME              = "MGW_AQ_delay";
   protected static String AQ_CORRELATION_FIELD_NAME        = "MGW_AQ_correlation";
   protected static String AQ_EXQ_FIELD_NAME                = "MGW_AQ_exception_queue";
   // not used by RV Driver
   protected static String AQ_ENQTIME_FIELD_NAME            = "MGW_AQ_enqueue_time";
   protected static String AQ_ORGMSGID_FIELD_NAME           = "MGW_AQ_original_msgid";


   RVQueueElement(TibrvMsg msg)
   {
      m_rvMsg        = msg;
      m_id           = RVMessageID.nextMessageID();
      m_consumed     = false;
   }

   RVMessageID getID()
   {
      return m_id;
   }

   TibrvMsg  getRVMsg()
   {
      return m_rvMsg;
   }

   boolean  isConsumed()
   {
      return m_consumed;
   }

   void  setConsumed(boolean consumed) 
   {
      m_consumed = consumed;
   }

   /**
    * Returns the message maintained by this element
    */
   Message  getMessage(
      boolean    withAQProp, 
      boolean    testBadMsgs, 
      boolean    checkBadMsgs
   ) 
   throws 
      MessageException, 
      GatewayException
   {
      if (m_rvMsg == null) {
         return null;
      }
      else {
         return toMessage(withAQProp, testBadMsgs, checkBadMsgs);
      }
   }


   /**
    * Builds the gateway message in three steps: translate every field, build the AQ header, then
    * wrap both in an MgwRvBody. It throws MessageException for an unreadable field, an unsupported
    * field type, a wrongly typed AQ property or a simulated bad source message. It throws
    * GatewayException for a wrongly typed MGW_BAD_MSG field or a failure reading the
    * certified-delivery data.
    */
   private Message  toMessage(
      boolean  withAQProp, 
      boolean  testBadMsgs, 
      boolean  checkBadMsgs
   ) 
   throws 
      MessageException,
      GatewayException
   {
      // Set only when a field named MGW_BAD_MSG is seen with test or check mode on; if several
      // such fields exist, the last one read wins.
      boolean      hasBadMsgFlags = false;
      int          badMsgFlags = 0;

      int numFields = m_rvMsg.getNumFields();

      // Fields keep the order given by getFieldByIndex, from index 0 to numFields - 1; a message
      // with no fields yields an empty list.
      ArrayList fields = new ArrayList(numFields);

      int          i, index;
      TibrvMsgField field = null;
      for (i = 0; i < numFields; i++)
      {
         try {
            field = m_rvMsg.getFieldByIndex(i);
         }
         catch (TibrvException te) {
            throw MgwUtil.MessageException(m_id, te, 225, 
                                           "Tibrv", m_rvMsg.getSendSubject());
         }
         String  f_name = field.name;
         int     f_id   = field.id;
         Object  f_data = field.data;
         int     f_type;

         // map the Tibrv field type to the gateway RV field type
         switch (field.type) {
            case 3: {
               f_type = MgwRvField.RVTY_DATETIME;
               break;
            }
            case 7: {
               f_type = MgwRvField.RVTY_OPAQUE;
               break;
            }
            case 8: {
               f_type = MgwRvField.RVTY_STRING;
               break;
            }
            case 9: {
               f_type = MgwRvField.RVTY_BOOL;
               break;
            }
            case 14: {
               f_type = MgwRvField.RVTY_I8;
               break;
            }
            case 16: {
               f_type = MgwRvField.RVTY_I16;
               break;
            }
            case 18: {
               f_type = MgwRvField.RVTY_I32;
               break;
            }
            case 20: {
               f_type = MgwRvField.RVTY_I64;
               break;
            }
            case 24: {
               f_type = MgwRvField.RVTY_F32;
               break;
            }
            case 25: {
               f_type = MgwRvField.RVTY_F64;
               break;
            }
            // Port and address fields are not passed on as Tibrv objects: the port becomes an
            // Integer holding getPort, and the address becomes its getAsString text.
            case 26: {
               f_type = MgwRvField.RVTY_IPPORT16;
               f_data = new Integer(((TibrvIPPort)field.data).getPort());
               break;
            }
            case 27: {
               f_type = MgwRvField.RVTY_IPADDR32;
               f_data = ((TibrvIPAddr)field.data).getAsString();
               break;
            }
            case 34: {
               f_type = MgwRvField.RVTY_I8ARRAY;
               break;
            }
            case 36: {
               f_type = MgwRvField.RVTY_I16ARRAY;
               break;
            }
            case 38: {
               f_type = MgwRvField.RVTY_I32ARRAY;
               break;
            }
            case 40: {
               f_type = MgwRvField.RVTY_I64ARRAY;
               break;
            }
            case 44: {
               f_type = MgwRvField.RVTY_F32ARRAY;
               break;
            }
            case 45: {
               f_type = MgwRvField.RVTY_F64ARRAY;
               break;
            }
            case 47: {
               // XML fields are passed on as the raw byte array from getBytes.
               f_type = MgwRvField.RVTY_XML;
               f_data = ((TibrvXml)field.data).getBytes();
               break;
            }
            default: {
               // Any type code not listed above aborts the whole conversion with a
               // MessageException naming the type, so no partial message is produced.
               throw MgwUtil.MessageException(m_id, null, 
                           901, 
                           TibrvMsg.getTypeName(field.type));
            }
         }
         // Every field is copied, including the reserved MGW_AQ_ and MGW_BAD_MSG fields, so they
         // travel in the body as well as being interpreted.
         fields.add(new MgwRvField(f_name, f_id, f_type, f_data));

         // bad msg simulation
         if ((testBadMsgs || checkBadMsgs) 
               && (f_name != null) 
               && (f_name.equals("MGW_BAD_MSG"))) {
              // The flag value is read by casting the field data to Integer, which is why only
              // fields mapped to RVTY_I32 are accepted; any other type raises a GatewayException.
              if (f_type != MgwRvField.RVTY_I32) {
                 throw MgwUtil.GatewayException(null, 200, "Field " + f_name 
                               +  " has incorrect field type."
                               + "field type =" + f_type);
              }
              hasBadMsgFlags = true;
              badMsgFlags = ((Integer)f_data).intValue();
         }
      }

      // The header starts from the default priority, expiration and delay, with null for the other
      // arguments; when withAQProp is true, setAQProperties overwrites each value that has a
      // matching field in the message.
      MsgHeader  aqhdr = new MsgHeader(
                                 MsgHeader.DEFAULT_PRIORITY, 
                                 MsgHeader.DEFAULT_EXPIRATION, 
                                 null,
                                 MsgHeader.DEFAULT_DELAY,
                                 null,
                                 null,
                                 null);

      if (withAQProp) {
         setAQProperties(aqhdr);
      }

      try {
         // Time limit, sender and sequence come from the TibrvCmMsg accessors applied to the plain
         // TibrvMsg; a TibrvException from building the body is turned into a GatewayException
         // below.
         MgwRvBody  body = new MgwRvBody(
		                       m_rvMsg.getSendSubject(),
 		                       m_rvMsg.getReplySubject(),
		                       new Double(TibrvCmMsg.getTimeLimit(m_rvMsg)),
			                    TibrvCmMsg.getSender(m_rvMsg),
                             new Long(TibrvCmMsg.getSequence(m_rvMsg)),
                             fields);

                             
         // The gateway message reuses m_id, the same id receiveByID and moveMsg use to recognise
         // this element.
         MgwMessage     mgwmsg = new MgwMessage(m_id, aqhdr, body, false, MgwMessage.EXPIRATION_NEVER, false);

         // set bad msg flags if necessary
         if ((testBadMsgs || checkBadMsgs) && hasBadMsgFlags) {
            mgwmsg.setBadMsgFlags(badMsgFlags);
         }

         // simulates bad source test cases
         if (testBadMsgs && mgwmsg.isBadSourceMessage()) {
            // Only testBadMsgs rejects a flagged bad source message, and only after it is fully
            // built; checkBadMsgs alone just attaches the flags.
            throw MgwUtil.MessageException(mgwmsg.getMsgId(), null,
                                  200, 
                                  "Testing Exception: message is a bad source message");
         }

         return mgwmsg;
      }
      catch (TibrvException te) {
         throw MgwUtil.GatewayException(te, 225, 
                                        "Tibrv", m_rvMsg.getSendSubject());
      }

   }

   /**
    * Reads and sets delivery options: PRIORITY, EXPIRATION, DELAY, CORRELATION
    * and EXCEPTION QUEUE.
    */
   private void  setAQProperties(MsgHeader  hdr) 
                  throws MessageException, GatewayException
   {
      Object   val;
      try {
         // Each property is optional: get returns null when the field is absent, and the header
         // keeps its default. Priority, expiration and delay must decode to Integer, and
         // correlation and exception queue to String. Otherwise a MessageException naming the
         // field is thrown and the remaining properties are not read.
         val = m_rvMsg.get(AQ_PRIORITY_FIELD_NAME);
         if (val != null) {
            if (!(val instanceof Integer)) {
               throw MgwUtil.MessageException(m_id, null,
                                     731, AQ_PRIORITY_FIELD_NAME);
            }
            hdr.setPriority(((Integer)val).intValue());
         }

         val = m_rvMsg.get(AQ_EXPIRATION_FIELD_NAME);
         if (val != null) {
            if (!(val instanceof Integer)) {
               throw MgwUtil.MessageException(m_id, null, 
                                  731, AQ_EXPIRATION_FIELD_NAME);
            }
            hdr.setExpiration(((Integer)val).intValue());
         }

         val = m_rvMsg.get(AQ_DELAY_FIELD_NAME);
         if (val != null) {
            if (!(val instanceof Integer)) {
               throw MgwUtil.MessageException(m_id, null, 
                                  731, AQ_DELAY_FIELD_NAME);
            }
            hdr.setDelay(((Integer)val).intValue());
         }

         val = m_rvMsg.get(AQ_CORRELATION_FIELD_NAME);
         if (val != null) {
            if (!(val instanceof String)) {
               throw MgwUtil.MessageException(m_id, null, 
                                  731, AQ_CORRELATION_FIELD_NAME);
            }
            hdr.setCorrelationId((String)val);
         }

         val = m_rvMsg.get(AQ_EXQ_FIELD_NAME);
         if (val != null) {
            if (!(val instanceof String)) {
               throw MgwUtil.MessageException(m_id, null, 
                                  731, AQ_EXQ_FIELD_NAME);
            }
            hdr.setExceptionQueue((String)val);
         }
      }
      catch (TibrvException te) {
         // A failure reading the message is reported as a GatewayException tagged with the send
         // subject, not as a per-message MessageException.
         throw MgwUtil.GatewayException(te, 225, 
                                        "Tibrv", m_rvMsg.getSendSubject());
      }
      // AQ_ENQTIME_FIELD_NAME is not used by RV Driver
      // AQ_ORGMSGID_FIELD_NAME is not used by RV Driver
   }

}

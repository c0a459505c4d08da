/*
 * Receives messages for one subject through a Tibrv listener and event queue, and stages them in a
 * fixed ring buffer so consumers can take messages in transactions and later commit or roll them
 * back. The listener callback appends each dispatched message at m_tail. receiveMsg polls the
 * event queue only when the slot at m_next is empty, so messages enter the buffer one at a time as
 * they are asked for. Slots from m_head to m_next have been handed out and not yet committed, and
 * slots from m_next to m_tail are waiting. getNextPosition exposes m_next so a transaction can
 * note its start for commit, which must begin at m_head, or rollback. All buffer operations are
 * synchronized on this object.
 */
package oracle.mgw.drivers.rv;

import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvTransport;

import java.util.Hashtable;

import oracle.mgw.common.FatalException;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwConstants;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;

/**
 * 
 * Buffer used for RV subscribers
 * 
 */
class RVTransactQueue {

	/**
	 * Private Tibrv event queue fed by the listener; it is dispatched only by poll in receiveMsg.
	 */
	private TibrvQueue 		m_queue;
	private TibrvListener		m_listener;
	private String			m_subID;
	private String 			m_subject;
        private TibrvTransport          m_transport;
        private Hashtable               m_options; 
	/**
	 * Read from options at construction and refreshed by setOptions; passed to
	 * RVQueueElement.getMessage for every message handed out.
	 */
	private boolean			m_withAQProp;
	private boolean			m_testBadMsg;
	private boolean			m_checkBadMsg;
	/**
	 * Limit policy settings for the event queue; maxEvent and discard stay 0 when their options
	 * are absent.
	 */
	private int 			m_limit        = 0;
	private int 			m_maxEvent     = 0;
	private int 			m_discard      = 0;

	/**
	 * Ring buffer of received elements; a null slot is free, and commit nulls slots as it releases
	 * them.
	 */
	private RVQueueElement[]  m_msgBuffer;
	/**
	 * m_head is the first uncommitted slot, m_next the next slot to hand out, and m_tail the slot
	 * the callback fills next; each wraps to 0 at m_bufsize.
	 */
	private int     		m_head;
	private int     		m_next;
	private int     		m_tail;
	private int			m_bufsize;

	private MgwLog                  m_logger = MgwLog.getMgwLogger();
	private final static String FACILITY = "RVD";
	private final static int     COMPONENT       = RVLink.COMPONENT;
	private static final int MAX_NUM_MSGS_IN_REQUEST = MgwConstants.MAX_BATCH_SIZE;


	RVTransactQueue(
	   String subID,
           String subject, 
           TibrvTransport transport, 
           Hashtable options,
           int       maxCons
        )
        throws 
           GatewayException
	{
	  String aqPropStr = null;
	  String limitStr = null;
	  String maxEventStr = null;
	  String discardStr = null;
	  String testBadStr        = null;
	  String checkBadStr        = null;

	  m_subID    = subID;
          m_subject = subject;
          m_transport  = transport;
          m_options    = options;
          // With a null options table every setting keeps its default: no AQ properties, no
          // bad-message modes and the DISCARD_NONE policy.
          if (m_options != null) {
            aqPropStr = (String)options
                                  .get(RVSubscriber.WITH_AQPROPERTIES);
	    limitStr = (String)options
                                  .get(RVSubscriber.LIMIT_POLICY);
	    maxEventStr = (String)options
                                  .get(RVSubscriber.MAX_EVENTS);
	    discardStr = (String)options
                                  .get(RVSubscriber.DISCARD_AMOUNT);
	    testBadStr         = (String)options.get("TEST_BAD_MESSAGES");
	    checkBadStr         = (String)options.get("CHECK_BAD_MESSAGES");
          }

	  try
	  {
	    // The queue is created before the listener because the listener binds to it; each later
	    // failure destroys whatever was already created before throwing.
	    m_queue = new TibrvQueue();
	  }
	  catch (TibrvException te)
	  {
            throw MgwUtil.GatewayException(te, 
                                           902, 
                                           m_subject, m_subID);
	  }

	  try
	  {
	    m_listener = new TibrvListener(m_queue, new MessageHandler(), m_transport, m_subject, null);
	  }
	  catch (TibrvException te)
	  {
	    m_queue.destroy();
            throw MgwUtil.GatewayException(te, 
                                           903, 
                                           m_subject, m_subID);
	  }

	  // Only the four exact policy names are accepted; an absent value means DISCARD_NONE, and any
	  // other text destroys the listener and queue and throws.
	  if (limitStr == null || limitStr.equals("DISCARD_NONE"))
	    m_limit = TibrvQueue.DISCARD_NONE;
	  else if (limitStr.equals("DISCARD_FIRST"))
	    m_limit = TibrvQueue.DISCARD_FIRST;
	  else if (limitStr.equals("DISCARD_LAST"))
	    m_limit = TibrvQueue.DISCARD_LAST;
	  else if (limitStr.equals("DISCARD_NEW"))
	    m_limit = TibrvQueue.DISCARD_NEW;
	  else
	  {
	    m_listener.destroy();
	    m_queue.destroy();
            throw MgwUtil.GatewayException(null, 
                                           908, 
                                           m_subject, m_subID);
	  }

	  try
	  {
	    // Non-numeric values for the event limit or discard amount are reported with the same
	    // error code as a bad policy name.
	    if (maxEventStr != null)
	      m_maxEvent = Integer.parseInt(maxEventStr);
	    if (discardStr != null)
	      m_discard = Integer.parseInt(discardStr);
	  }
	  catch (NumberFormatException ne)
	  {
	    m_listener.destroy();
	    m_queue.destroy();
            throw MgwUtil.GatewayException(ne, 
                                           908, 
                                           m_subject, m_subID);
	  }

	  try
	  {
	    m_queue.setLimitPolicy(m_limit, m_maxEvent, m_discard);
	  }
	  catch (TibrvException te)
	  {
	    m_listener.destroy();
	    m_queue.destroy();
            throw MgwUtil.GatewayException(te, 
               909, 
               m_subject, m_subID);
	  }

	  if (m_logger.isTRACE_LITE(COMPONENT)) {
	     m_logger.trace(FACILITY, "listener and event queue have been created for subscriber "
                         + m_subID
                         + " limitPolicy = " + limitStr 
		         + " MaxEvent = " + maxEventStr 
		         + " discardAmount = " + discardStr, 1, COMPONENT);
          }

	  // str2boolean is given false as its default, so an absent option disables AQ properties and
	  // both bad-message modes.
	  m_withAQProp = MgwUtil.str2boolean(aqPropStr, false); 
	  m_testBadMsg        = MgwUtil.str2boolean(testBadStr, false);
	  m_checkBadMsg        = MgwUtil.str2boolean(checkBadStr, false);

	  // One batch per allowed consumer plus one extra slot; for example, with maxCons 2 the ring
	  // holds 2 * MAX_NUM_MSGS_IN_REQUEST + 1 elements.
	  m_bufsize    = MAX_NUM_MSGS_IN_REQUEST * maxCons + 1;
	  m_head     = 0;
	  m_next     = 0;
	  m_tail     = 0;

	  m_msgBuffer = new RVQueueElement[m_bufsize];
	  for (int i = 0; i < m_bufsize; i++) 
	     m_msgBuffer[i] = null;
       }

      /**
       * Sends the next buffered message, which must have the message id mid,
       * to the subject ex_subject and marks it consumed
       *
       *@return the message id of the moved message
       */
       synchronized MessageID moveMsg(String ex_subject, MessageID mid)
                              throws GatewayException
       {
         // Moving is allowed only for the next unconsumed message and only if its id matches mid,
         // so messages leave the buffer strictly in order.
         if (m_msgBuffer[m_next] == null || m_msgBuffer[m_next].isConsumed() 
               || !m_msgBuffer[m_next].getID().equals(mid)) 
         {
	   String errMsg = "the message to move with messgae id " + mid.getIDAsString()
                           + " is not in the buffer";
           throw MgwUtil.GatewayException(null, 
                                          201, errMsg);
         } 
         try
         {
            TibrvMsg elem = m_msgBuffer[m_next].getRVMsg();
            // The buffered TibrvMsg itself is re-addressed and sent on the same transport. It is
            // marked consumed only after send returns, so a send failure leaves m_next unchanged
            // and the message stays next.
            elem.setSendSubject(ex_subject);
            m_transport.send(elem);
            m_msgBuffer[m_next].setConsumed(true);
            m_next++;
            if (m_next == m_bufsize)
                m_next = 0;
            if (m_logger.isTRACE_HIGH(COMPONENT))
            {
              m_logger.trace(FACILITY, "moved a message to exception queue " +
                             ex_subject + " for subscriber " + m_subID, 2, 
                             COMPONENT);
            }
            return mid;
	  }
	  catch (TibrvException te)
	  {
            throw MgwUtil.GatewayException(te, 
                                           904, 
                                           ex_subject);
	  }
       }

      /**
       * Dispatches the messge with the message id mid to ConsumerImpl
       *@return Message
       */
       synchronized Message receiveByID(MessageID mid) 
                                   throws MessageException, GatewayException
       {
         Message msg = null;
         RVQueueElement elem = m_msgBuffer[m_next];
         // When the next slot is empty, already consumed or holds another id, nothing is taken and
         // null is returned; this method never polls the event queue.
         if (elem == null || elem.isConsumed() || !elem.getID().equals(mid))
         {
         }
         else 
         {
            // The message is converted before it is marked consumed, so if conversion throws,
            // m_next does not advance and the same element stays next.
            msg =  elem.getMessage(m_withAQProp, m_testBadMsg, m_checkBadMsg);
	         elem.setConsumed(true);
	         m_next++;
	         if (m_next == m_bufsize) m_next = 0;
                 if (m_logger.isTRACE_HIGH(COMPONENT))
                 {
                   m_logger.trace(FACILITY, "receiveByID is returning a message"
                                   + " for subscriber " + m_subID,
                                  2, COMPONENT);
                 }
         }
         return msg;
       }

      /**
       * Dispatches one msg from topic buffer to ConsumerImpl 
       * if topic buffer is empty, it will get one msg from event queue 
       * to topic buffer first
       *@return Message
       */
       synchronized Message  receiveMsg() 
                             throws MessageException, GatewayException
       {
          Message msg = null;
          RVQueueElement elem = m_msgBuffer[m_next];
	  boolean dispatched = true;
	  // An empty next slot means no message is waiting in the buffer, so one event is pulled from
	  // the Tibrv queue. If a message was already waiting, dispatched stays true and no poll
	  // happens.
	  if (elem == null) 
	  {
            if (m_logger.isTRACE_HIGH(COMPONENT))
            {
              m_logger.trace(FACILITY, "dispatching a message"
                             + " for subscriber " + m_subID,
                             2, COMPONENT);
            }
            try
            {
	      // poll does not wait. It returns true when it dispatched one event, which runs
	      // MessageHandler.onMsg and fills a slot, and false when the queue was empty, in which
	      // case null is returned.
	      dispatched = m_queue.poll();
            }
            catch (TibrvException te)
	    {
               throw MgwUtil.GatewayException(te, 
                                              905, 
                                              m_subject, m_subID);
	    }
            catch (InterruptedException ie)
            {
               throw MgwUtil.GatewayException(ie, 
                                              905, 
                                              m_subject, m_subID);
            }

          }
  
          if (dispatched) 
	  {
	     // The slot is read again because the poll may have just filled it.
	     elem = m_msgBuffer[m_next];

             // As in receiveByID, conversion happens before marking, so a conversion failure
             // leaves the element in place for the next call.
             msg =  elem.getMessage(m_withAQProp, m_testBadMsg, m_checkBadMsg);
	     elem.setConsumed(true);
	     m_next++;
	     if (m_next == m_bufsize) m_next = 0;
	  }
          if (m_logger.isTRACE_HIGH(COMPONENT))
          {
             if (msg == null)
                 m_logger.trace(FACILITY, "receive is NOT returning a message"
                              + " for subscriber " + m_subID,
                              2, COMPONENT);
             else
                 m_logger.trace(FACILITY, "receive is returning a message"
                              + " for subscriber " + m_subID,
                              2, COMPONENT);
          }

          return msg;
       }

      /** 
       * commit numElems messages starting at the head
       *@param startPos starting position of the transaction
       *@param numElems number of elements
       */
       synchronized void  commit(int startPos, int numElems) 
                          throws FatalException
       {
	 // Transactions must be committed in the order they were handed out: the start position has to
	 // be the oldest uncommitted slot.
	 if (startPos != m_head)
           throw MgwUtil.FatalException(null, 
                                        201, 
                                        "RV driver commits out of order.");
         int idx = m_head;
       	 // Each of the numElems slots from m_head must hold a consumed element, and each is freed
       	 // by nulling it. For example, with m_bufsize 11, m_head 9 and numElems 3, slots 9, 10 and
       	 // 0 are freed and m_head becomes 1.
       	 for (int i = 0; i < numElems; i++) 
         {
           if (idx == m_bufsize) idx = 0;
           RVQueueElement elem = m_msgBuffer[idx];
           if (elem == null || !elem.isConsumed()) 
	   {
             throw MgwUtil.FatalException(null, 
                                          201, 
                                          "RV commit error.");
	   }
	   m_msgBuffer[idx] = null;
	   idx++;
	 }  
	 m_head = idx; /* update the head to the first uncommitted msg */
	 // The wrap check in the loop runs before each access, so idx can end equal to m_bufsize and
	 // must be wrapped here.
	 if (m_head == m_bufsize) m_head = 0;

          if (m_logger.isTRACE_HIGH(COMPONENT))
          {
             m_logger.trace(FACILITY, "commit a transaction "
                            + " for subscriber " + m_subID
                            + " with startPost = " + startPos
                            + " numElems = " + numElems,
                             2, COMPONENT);
	  }


       }

      /**
       * roll back the messages between startPos and startPos + numElems - 1
       *@param startPos starting position of the transaction
       *@param numElems number of elements
       */
       synchronized void rollback(int startPos, int numElems) throws FatalException
       {
	 boolean allRollback = true;

         // Rollback may start at any position, but every slot in its range must be consumed; each
         // is marked unconsumed again without being removed.
         int idx = startPos;
	 for (int i = 0; i < numElems; i++) 
         {
            if (idx == m_bufsize) idx = 0;
           RVQueueElement elem = m_msgBuffer[idx];
           if (elem == null || !elem.isConsumed()) 
	   {
             throw MgwUtil.FatalException(null, 
                                          201, 
                                          "RV rollback error.");
	   }
	   elem.setConsumed(false);
	   idx++;
	 }  

	 // Scans the handed-out range from m_head up to m_next. If no slot there is still consumed,
	 // m_next moves back to m_head so the rolled-back messages are handed out again in order. If
	 // another transaction still holds consumed slots, m_next stays where it is.
	 for (int i = m_head; allRollback ; i++) 
         {
		if (i == m_bufsize) i = 0;
		if (i == m_next) break;
		if (m_msgBuffer[i].isConsumed())
		{
			allRollback = false;
		}
	 }
	 if (allRollback) m_next = m_head;

          if (m_logger.isTRACE_HIGH(COMPONENT))
          {
             m_logger.trace(FACILITY, "rollback a transaction "
                            + " for subscriber " + m_subID
                            + " with startPost = " + startPos
                            + " numElems = " + numElems
                            + " m_next = " + m_next
                            + " allRollback = " + allRollback,
                             2, COMPONENT);
          }


       }

      /**
       * get the next available position in the buffer
       *@return next available position in the buffer
       */
       synchronized int getNextPosition()
       {
         // Returns the slot the next received message will come from, so a transaction can record
         // it as its start position.
         return m_next;
       }

      /**
       * get the number messages in the buffer
       *@return number of messages in the buffer including event queue
       */

       synchronized int  getCount() throws GatewayException
       {
         int numInBuf = 0;

         // Waiting messages are those from m_next up to m_tail on the ring; for example, with
         // m_bufsize 11, m_next 9 and m_tail 2, the count is 11 - 9 + 2 = 4 (slots 9, 10, 0, 1).
         // Handed-out but uncommitted messages are not counted.
         if (m_tail >= m_next) numInBuf = m_tail - m_next;
         else numInBuf = m_bufsize - m_next + m_tail;

         int numInQueue = 0;
         try { 
                 numInQueue = m_queue.getCount(); 
              }
         catch (TibrvException te) { 
                 throw MgwUtil.GatewayException(te, 
                                                906,
                                                m_subject);
                }

         if (m_logger.isTRACE_HIGH(COMPONENT))
         {
            m_logger.trace(FACILITY, numInBuf + " msgs in buffer, "
                             + numInQueue + " msgs in event queue"
                             + " for subscriber " + m_subID,
                             2, COMPONENT);
         }
         // The total adds the events still in the Tibrv queue, which have not yet reached the
         // buffer.
         return numInBuf + numInQueue;
       }

      /**
        *destroy the listener and event queue
        */
       synchronized void destroy()
       {

          if (m_logger.isTRACE_LITE(COMPONENT))
              m_logger.trace(FACILITY, "listener and event queue are closed for subscriber "+
     		m_subID, 1, COMPONENT);

          // The listener is destroyed before its queue, the reverse of creation order.
          m_listener.destroy();
	  m_queue.destroy();
       }

      /** 
        *a callback which inserts the messages into the topic buffer.
        */
       class MessageHandler implements TibrvMsgCallback
       {
	 /**
	  * Runs when poll dispatches an event, that is inside the synchronized receiveMsg; it appends
	  * the new element at m_tail and wraps the index at m_bufsize.
	  */
	 public void onMsg(TibrvListener listener, TibrvMsg msg)
	 {
          RVQueueElement element = new RVQueueElement(msg);
          m_msgBuffer[m_tail++] = element;
          if (m_tail == m_bufsize) m_tail = 0;
	 }
       }

      /**
       *set options for message properties in the event subcribed by this subscriber
       */
       void setOptions(Hashtable opt)
       {
         // A null table leaves the previous flag values in place; otherwise any key missing from
         // the table turns its flag off.
         m_options = opt;
         if (m_options != null) {
            String s = MgwUtil.getString(opt, RVSubscriber.WITH_AQPROPERTIES, null);

            m_withAQProp = MgwUtil.str2boolean(s, false);
            s = MgwUtil.getString(opt, "TEST_BAD_MESSAGES", null);
            m_testBadMsg = MgwUtil.str2boolean(s, false);
            s = MgwUtil.getString(opt, "CHECK_BAD_MESSAGES", null);
            m_checkBadMsg = MgwUtil.str2boolean(s, false);
         }

       }

}

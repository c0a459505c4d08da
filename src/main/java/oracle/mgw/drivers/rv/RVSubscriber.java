/*
 * Binds a subscriber id to one Tibrv subject and transport, and owns the RVTransactQueue that
 * listens on that subject and buffers its messages. Every consumer made by createConsumer reads
 * from that same queue, so replacing a consumer keeps buffered and uncommitted messages. Options
 * are passed down to the queue both at creation and on later setOptions calls.
 */
package oracle.mgw.drivers.rv;

import com.tibco.tibrv.TibrvTransport;

import java.util.Hashtable;

import oracle.mgw.common.GatewayException;

/**
 * 
 * Tibrv subscriber
 * holds Tibco Rendezvous listener
 * 
 */
class RVSubscriber {

	private String m_subid;
	private String m_nativeSubject;
	private TibrvTransport m_transport;
	private Hashtable m_options;

        private int     m_maxCons;
        private RVMsgConsumer m_currCons;
        private RVTransactQueue  m_tranQueue;

        private final static String FACILITY = "RVD";

        /**
         * Option keys that RVTransactQueue looks up in the options table; their values are read as
         * strings.
         */
        protected final static String WITH_AQPROPERTIES  = "AQ_MSGPROPERTIES";
	protected final static String LIMIT_POLICY       = "RV_LIMITPOLICY";
	protected final static String MAX_EVENTS         = "RV_MAXEVENTS";
	protected final static String DISCARD_AMOUNT     = "RV_DISCARDAMOUNT";
        protected final static String ALLOW_SEND_SUBJECT = "RV_ALLOWMSGSENDSUBJECT";

       RVSubscriber(
	   String subid,
	   String nativeSubject, 
	   TibrvTransport transport,
           Hashtable     options, 
           int           maxCons
	)
	throws
           GatewayException
       {

         m_subid      = subid;
         m_nativeSubject = nativeSubject;
	 m_transport     = transport;
	 m_options       = options;
         m_maxCons       = maxCons;
         m_currCons      = null;

         // The queue is created eagerly, so a bad limit policy or a listener failure makes this
         // constructor throw GatewayException.
         m_tranQueue = new RVTransactQueue(m_subid, m_nativeSubject, m_transport, 
                                           m_options, m_maxCons);

       }

       /**
        * Creates a consumer for this subscriber, stopping the previous one
        */
       RVMsgConsumer createConsumer()
       {
	 // Only one consumer is active at a time: the previous one is told to stop receiving before
	 // the new one takes over the shared queue.
	 if (m_currCons != null) {
	    m_currCons.stopRecv();
	 }
                 
         m_currCons = new  RVMsgConsumer(m_tranQueue);
	 return m_currCons;
       }

       /**
        * Destroys the subscriber and all resources it holds
        */
       void destroy() throws GatewayException
       {
          m_tranQueue.destroy();
          m_tranQueue = null;
       }

       /**
        * Returns the number of pending messages for this subscriber
        */
       int getCount() 
           throws GatewayException
       {
         return m_tranQueue.getCount();
       }

       void setOptions(Hashtable opt)
       {
         m_options = opt;
         m_tranQueue.setOptions(m_options);
       }

}

package oracle.mgw.drivers.rv;

import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvDispatcher;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvRvdTransport;
import com.tibco.tibrv.TibrvTransport;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.mgw.common.DestData;
import oracle.mgw.common.DestParams;
import oracle.mgw.common.Event;
import oracle.mgw.common.FatalException;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.LogIdSet;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgLink;
import oracle.mgw.common.MsgLinkParamsNFactory;
import oracle.mgw.common.MsgProducer;
import oracle.mgw.common.OPHandle;

/**
 * RVLink Each instance of this class represent one TIBCO RendezVous domain.
 * 
 */
public class RVLink implements MsgLink {
    private RVLinkParamsNFactory m_rvLPF; // cached link params
    private String m_service; // cached service name
    private String m_network; // cached
    private String m_daemon; // cached
    private String m_version; // cached
    private Hashtable m_options; // RV link specific options.

    // destination configured with this link instance.
    private Hashtable m_dests = new Hashtable();
    // TibrvRvdTransport
    private TibrvTransport m_transport = null;
    // gateway logger
    private MgwLog m_logger = MgwLog.getMgwLogger();
    /**
     * Consumer parameters are keyed by consumer id and kept apart from subscribers; a consumer may
     * be registered without being subscribed.
     */
    private Hashtable m_consParams; // RVConsumerParams are hashed by consumer ids
    private Hashtable m_prodParams; // RVProducerParams are hashed by producer ids
    // RVSubscribers hashed by consumer ids
    private Hashtable m_subscribers;
    /**
     * Fixed at construction from maxThreads; bounds both open operation handles and each
     * subscriber.
     */
    private int m_maxHandles; // maximum number of concurrent OPHandles
    /**
     * Guarded by m_handleSync; raised by startOperation, lowered by commit and rollback, never
     * below zero.
     */
    private int m_handleCount = 0; // number of outstanding OPHandles
    private Object m_handleSync = new Object(); // incrementing HandleCount
    /**
     * Guards m_transport, its advisory listener list and the cached link parameters.
     */
    private Object m_syncObj = new Object(); // synchronizing transport changes 
    // RV link listeners to monitor transport status
    private Vector m_tranAdvListeners = new Vector();

    public static final int COMPONENT = 1024; // logging component specific to driver
    /**
     * Guards every static field below and the open-link count.
     */
    private static Object c_syncObj = new Object(); // synchronizing RVLink class staff
    // number of open RVLinks
    private static int c_rvlinkCount = 0;

    private static final String FACILITY = "RVD";
    /**
     * These flags are valid only for the current machinery open; makeConnection resets them when
     * it finds the machinery closed.
     */
    private static boolean c_encodingSet = false;
    private static TibrvMsgCallback c_advHandler = null;
    private static boolean c_intraAdvSet = false;
    private static Vector c_intraAdvListeners = new Vector();
    private static TibrvDispatcher c_dispatcher = null;
    /**
     * Creates the link and tries to connect to the RV daemon.
     * 
     * @param params
     * @param maxThreads
     */
    RVLink(RVLinkParamsNFactory params, int maxThreads) {
        m_rvLPF = params;
        m_service = params.getService();
        m_network = params.getNetwork();
        m_daemon = params.getDaemon();
        m_options = params.getOptions();
        m_maxHandles = maxThreads; // multiple outstanding opHandles allowed
        m_consParams = new Hashtable();
        m_prodParams = new Hashtable();
        m_subscribers = new Hashtable();
        // The link is counted before connecting, so a link whose connection failed still counts
        // toward the last-link teardown in close.
        synchronized (c_syncObj) {
            c_rvlinkCount++;
            if (m_logger.isTRACE_LITE(COMPONENT)) {
                m_logger.trace(FACILITY, "created a new RVLink: " + m_rvLPF.getName()
                        + ", total number of RVlinks: " + c_rvlinkCount, 1, COMPONENT);
            }
        }
        // A connection failure here is only logged, so the link can exist without a transport.
        // getProducer and subscribe retry through checkConnection and makeConnection.
        try {
            makeConnection();
        }
        catch (GatewayException ge) {
            m_logger.logMsgEx(FACILITY, 900, m_rvLPF.getName(), ge);
        }
    }

    /**
     * <code>close</code>: Called by MsgAgent to close the RVLink instance. This
     * method is implemented here as one of the MsgLink interfaces methods.
     * 
     */
    public void close() {
        if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "entering close " + m_rvLPF.getName(), 1, COMPONENT);
        }
        // The transport is destroyed under m_syncObj so a concurrent makeConnection or
        // checkConnection on this link does not see it half-replaced.
        synchronized (m_syncObj) {
            if (m_transport != null) {
                m_transport.destroy();
            }
        }
        // The count is decremented and the machinery closed under c_syncObj, the same lock
        // makeConnection uses to open it, so opening and closing never interleave.
        synchronized (c_syncObj) { // To prevent one RVLink creating a new
            // transport when
            // another is destroying the transport
            c_rvlinkCount--;
            if (m_logger.isTRACE_LITE(COMPONENT)) {
                m_logger.trace(FACILITY, "closed RVLink: " + m_rvLPF.getName()
                        + ", total number of RVlinks: " + c_rvlinkCount, 1, COMPONENT);
            }

            // Only the last open link tears down the shared dispatcher and closes the Rendezvous
            // machinery. c_dispatcher keeps its reference here; the next makeConnection finds the
            // machinery closed and clears it.
            if (c_rvlinkCount == 0) {
                if (c_dispatcher != null) {
                    c_dispatcher.destroy();
                    if (m_logger.isTRACE_LITE(COMPONENT)) {
                        m_logger.trace(FACILITY, "destroyed the advisory dispatcher.", 1, COMPONENT);
                    }
                }
                if (Tibrv.isValid()) {
                    try {
                        Tibrv.close();
                        if (m_logger.isTRACE_LITE(COMPONENT)) {
                            m_logger.trace(FACILITY, "closed tibrv machinery.", 1, COMPONENT);
                        }
                    }
                    catch (TibrvException ge) {
                        m_logger.logMsgEx(FACILITY, 900, m_rvLPF.getName(), ge);
                    }
                }
            }
        }
        if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "leaving close " + m_rvLPF.getName(), 1, COMPONENT);
        }
    }

    /**
     * <code>getLinkParamsNFactory</code>: Called by the MsgAgent to obtain the
     * data type factory and all the common params needed by the Agent and all the
     * drivers.
     * 
     * @return MsgLinkParamsNFactory
     */
    public MsgLinkParamsNFactory getLinkParamsNFactory() {
        return m_rvLPF;
    }

    /**
     * <code>alterLinkParams</code>: Called when the link parameters are
     * altered. Re-establishes the connection if needed.
     * 
     * @param params
     */
    public void alterLinkParams(MsgLinkParamsNFactory params) {
        if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "entering alterLinkParams " + params.getName(), 1, COMPONENT);
        }
        if (!(params instanceof RVLinkParamsNFactory)) {
            m_logger.logMsg(FACILITY, 204, "MsgLinkParamsNFactory", "MQLinkParamsNFactory");
            return;
        }
        // The new parameters are swapped in under m_syncObj, the lock makeConnection holds while
        // reading them to build a transport.
        synchronized (m_syncObj) {
            m_rvLPF = (RVLinkParamsNFactory) params;
            m_service = m_rvLPF.getService();
            m_network = m_rvLPF.getNetwork();
            m_daemon = m_rvLPF.getDaemon();
            m_options = m_rvLPF.getOptions();
        }
        // makeConnection rebuilds only when the transport is null or invalid. A still-valid
        // transport keeps running with the service, network and daemon it was created with.
        try {
            makeConnection();
        }
        catch (GatewayException ge) {
            m_logger.logMsgEx(FACILITY, 900, m_rvLPF.getName(), ge);
        }
        if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "leaving alterLinkParams " + params.getName(), 1, COMPONENT);
        }
    }

    /**
     * <code>checkConnection</code>: Called to check if the connection is still
     * valid in terms of creating a new TibrvTransport.
     * 
     * @return boolean the validity of the transport.
     */
    private boolean checkConnection() {
        // Read under m_syncObj so the check sees the same transport reference makeConnection
        // installs.
        synchronized (m_syncObj) {
            return (m_transport != null) && (m_transport.isValid());
        }
    }

    /**
     * <code>makeConnection</code>: Called to create a new TibrvTransport.
     */
    private void makeConnection() throws GatewayException {
        try {
            // All class-wide Rendezvous state is set up under c_syncObj, which close also holds
            // while it tears that state down. This keeps one link from creating objects on a
            // machinery another link is closing.
            synchronized (c_syncObj) {
                // Open Tibrv machinerary
                if (!Tibrv.isValid()) {
                    // A closed or never-opened Rendezvous machinery invalidates every object
                    // hanging off it, so all class-wide flags, the advisory handler and the
                    // dispatcher are reset here. Each of them is then rebuilt exactly once by the
                    // steps below, until the next close and reopen.
                    Tibrv.open(2);
                    c_encodingSet = false;
                    c_advHandler = null;
                    c_intraAdvSet = false;
                    if (c_dispatcher != null) {
                        c_dispatcher.destroy();
                        c_dispatcher = null;
                    }
                    if (m_logger.isTRACE_LITE(COMPONENT)) {
                        m_logger.trace(FACILITY, "start tibrv machinery.", 1, COMPONENT);
                    }
                }
                // Setting encoding
                String code = System.getProperty("oracle.mgw.tibrv.encoding");
                // The string encoding is global to TibrvMsg, so it is applied once per machinery
                // open. A name Java does not support fails the connection with error 910.
                if (code != null && !c_encodingSet) {
                    try {
                        TibrvMsg.setStringEncoding(code);
                        c_encodingSet = true;
                        if (m_logger.isTRACE_LITE(COMPONENT)) {
                            m_logger.trace(FACILITY, "set RV encoding to " + code, 1, COMPONENT);
                        }
                    }
                    catch (UnsupportedEncodingException se) {
                        throw MgwUtil.GatewayException(se, 910, code);
                    }
                }

                // setting advisory handler
                if (c_advHandler == null) {
                    String className = System.getProperty("oracle.mgw.tibrv.advMsgCallback");
                    if (className != null) {
                        Object obj = MgwUtil.getObjInstance(className);
                        // The class named by oracle.mgw.tibrv.advMsgCallback must implement
                        // TibrvMsgCallback; anything else fails the connection with error 912 and
                        // leaves the default handler unset.
                        if (!(obj instanceof TibrvMsgCallback)) {
                            throw MgwUtil.GatewayException(null, 912, className);
                        }
                        c_advHandler = (TibrvMsgCallback) obj;
                        if (m_logger.isTRACE_LITE(COMPONENT)) {
                            m_logger.trace(FACILITY, "set advisory msg handler to " + className, 1,
                                    COMPONENT);
                        }
                    }
                    else {
                        c_advHandler = new RVAdvisoryHandler();
                        if (m_logger.isTRACE_LITE(COMPONENT)) {
                            m_logger.trace(FACILITY, "set advisory msg handler to the default", 1,
                                    COMPONENT);
                        }
                    }

                }

                // advisory on processForwarder
                String advStr = System.getProperty("oracle.mgw.tibrv.intraProcAdvSubjects");
                // The property holds colon-separated subjects; "a:b" yields two listeners on the
                // process transport. c_intraAdvSet is set even when some subjects fail, so a
                // failed subject is only logged (911) and is not retried until the machinery is
                // reopened.
                if (advStr != null && !c_intraAdvSet) {
                    StringTokenizer st = new StringTokenizer(advStr, ":");
                    TibrvListener advl = null;
                    while (st.hasMoreTokens()) {
                        String advTopic = st.nextToken();
                        try {
                            advl = new TibrvListener(Tibrv.defaultQueue(), c_advHandler, Tibrv
                                    .processTransport(), advTopic, null);
                            if (m_logger.isTRACE_LITE(COMPONENT)) {
                                m_logger.trace(FACILITY, "listening on system advisory topic: "
                                        + advTopic, 1, COMPONENT);
                            }
                            c_intraAdvListeners.add(advl);
                        }
                        catch (TibrvException ae) {
                            m_logger.logMsgEx(FACILITY, 911, advTopic, ae);
                        }
                    }
                    c_intraAdvSet = true;
                }
                // start dispatcher
                if (c_dispatcher == null) {
                    c_dispatcher = new TibrvDispatcher("MGW_Intraproc_Adv_Dispatcher", Tibrv.defaultQueue());
                    if (m_logger.isTRACE_LITE(COMPONENT)) {
                        m_logger.trace(FACILITY, "started advisory dispachter.", 1, COMPONENT);
                    }
                }
            }

            // create the transport if it is null or invalid.
            synchronized (m_syncObj) {
                if (m_transport == null || !m_transport.isValid()) {
                    // The stale transport is destroyed before its replacement is created. Its
                    // advisory listeners were bound to it, so the list is cleared and refilled for
                    // the new transport.
                    if (m_transport != null) {
                        m_transport.destroy();
                    }
                    m_transport = new TibrvRvdTransport(m_service, m_network, m_daemon);
                    m_tranAdvListeners.clear();
                    if (m_logger.isTRACE_LITE(COMPONENT)) {
                        m_logger.trace(FACILITY, "creating tibrv transport: service:" + m_service
                                + " network:" + m_network + " daemon:" + m_daemon + " for link: "
                                + m_rvLPF.getName(), 1, COMPONENT);
                    }
                    // Set the link name as transport description
                    m_transport.setDescription(m_rvLPF.getName());

                    // transport specific advisory
                    TibrvListener lkadvl = null;
                    String advStr = null;

                    if (m_options != null) {
                        advStr = (String)m_options.get("RV_ADVSUBJECTS");
                    }

                    // RV_ADVSUBJECTS uses the same colon-separated form as the system property,
                    // but listens on this link's transport only. A subject that fails is logged
                    // with 911 and the remaining subjects are still tried.
                    if (advStr != null) {
                        StringTokenizer st = new StringTokenizer(advStr, ":");
                        while (st.hasMoreTokens()) {
                            String advTopic = st.nextToken();        

                            try {
                                lkadvl = new TibrvListener(Tibrv.defaultQueue(), c_advHandler,
                                        m_transport, advTopic, null);
                                m_tranAdvListeners.add(lkadvl);
                                if (m_logger.isTRACE_LITE(COMPONENT)) {
                                    m_logger.trace(FACILITY,
                                            "listening on transport specific advisory topic: "
                                                    + advTopic + " for link " + m_rvLPF.getName(),
                                            1, COMPONENT);
                                }
                            }
                            catch (TibrvException ae) {
                                m_logger.logMsgEx(FACILITY, 911, advTopic, ae);
                            }
                        }
                    }

                }
            }
        }
        catch (TibrvException te) {
            throw MgwUtil.GatewayException(te, 900, m_rvLPF.getName());
        }
    }

    /**
     * <code>loggingSupport</code>: Called by gateway request/response threads
     * to determine if/what logging should be done on enqueue/dequeue event.
     * Since TIBCO does not support this capability directly, this method does
     * nothing but returns 0.
     * 
     * @return int constant indicating logging should be done.
     */
    public int loggingSupport() {
        return MsgLink.LOGGING_NOT_SUPPORTED;
    }

    /**
     * <code>registerLogSet</code>: Called by gateway request/response threads
     * on enqueue/dequeue events when loggingSupport indicates such events
     * should be logged. Since TIBCO does not support this capability directly,
     * this method does nothing but throws a GatewayException indicating error.
     * 
     * @param int the type of logging
     * @param String containing the id of the procedure for logging.
     * @param String containing the guid of the procedure for logging.
     * @return a LogIdSet to be passed to gateway code logger.
     */
    public LogIdSet registerLogSet(int whichLog, String subName, String subGuid) throws GatewayException {
        throw MgwUtil.GatewayException(null, 201, "TIBRV " + "does not support"
                + " logging.registerLogSet() is called.");
    }

    /**
     * <code>unregisterLogSet</code>: Called by gateway request/response threads
     * by closing gateway internal connections, or registerLogInfo throwing
     * exceptions. Since TIBCO does not support this capability directly, this
     * method does nothing but log an error.
     * 
     * @param LogIdSet used by gateway code for logging.
     */
    public void unregisterLogSet(LogIdSet idSet) {
        m_logger.logMsg(FACILITY, 201, "TIBRV does not support"
                + " logging.unregisterLogSet is called.");
    }

    /**
     * <code>startLogOperation</code>: Called by gateway request/response
     * threads to start a transaction for logging. Since TIBCO does not support
     * this capability directly, this method does nothing but throws a
     * GatewayException indicating error.
     * 
     * @return OPHandle the transaction started for logging.
     */
    public OPHandle startLogOperation() throws GatewayException {
        throw MgwUtil.GatewayException(null, 201, "TIBRV " + "does not support"
                + " logging.startLogOperation is called.");
    }

    /**
     * <code>makeMessageID</code>: Called to assemble a generic MessageID from
     * the given bytes.
     * 
     * @param byte[] the id of the message.
     * @return MessageID reflecting the message ID.
     */
    public MessageID makeMessageID(byte[] mid) throws GatewayException {
        return RVMessageID.makeRVMsgID(mid);
    }

    /**
     * <code>getMsgCount</code>: Called to get the count of messages waiting for
     * a consumer.
     * 
     * @param consId
     * @throws GatewayException if the subscriber does not exist
     */
    public int getMsgCount(String consId) throws GatewayException {
        if (m_logger.isTRACE_HIGH(COMPONENT)) {
            m_logger.trace(FACILITY, "entering getMsgCount ", 2, COMPONENT);
        }
        // The count comes from the subscriber, so a consumer that is registered but not yet
        // subscribed fails with 201 rather than returning zero.
        RVSubscriber sub = (RVSubscriber) m_subscribers.get(consId);
        if (sub == null) {
            throw MgwUtil.GatewayException(null, 201, "subscriber for get polling "
                    + "does not exist:" + consId);
        }
        if (m_logger.isTRACE_HIGH(COMPONENT)) {
            m_logger.trace(FACILITY, "leaving getMsgCount ", 2, COMPONENT);
        }
        return sub.getCount();
    }

    /**
     * <code>registerDestination</code>: Called by the MsgAgent to register a
     * destination with the MsgLink.
     * 
     * @param dest
     * @return DestData
     */
    public DestData registerDestination(DestParams dest) throws GatewayException {
        DestData rdata;
        if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "entering registerDestination " + dest.getDestID(), 1,
                    COMPONENT);
        }
        synchronized (m_dests) {
            // A duplicate destination id is logged, yet the new DestData still replaces the old
            // entry.
            if (m_dests.containsKey(dest.getDestID())) {
                m_logger.logMsg(FACILITY, 200, "destination already registered:"
                        + dest.getDestID());
            }
            rdata = new DestData(dest, this, false, true);
            m_dests.put(dest.getDestID(), rdata);
            if (m_logger.isTRACE_LITE(COMPONENT)) {
                m_logger.trace(FACILITY, "leaving registerDestination ", 1, COMPONENT);
            }
        }
        return rdata;
    }

    /**
     * <code>unregisterDestination</code>: Called by the MsgAgent to unregister
     * a destination from the MsgLink.
     * 
     * @param dest
     */
    public void unregisterDestination(DestData dest) {
        if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "entering unregisterDestination " + dest.getDestID(), 1,
                    COMPONENT);
        }
        synchronized (m_dests) {
            if (m_dests.remove(dest.getDestID()) == null) {
                m_logger.logMsg(FACILITY, 201, "destination not registered: "
                        + dest.getDestID());
            }
        }
        if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "leaving unregisterDestination ", 1, COMPONENT);
        }
    }

    /**
     * <code>startOperation</code>: Called by the MsgAgent to start a MsgLink
     * command operation.
     * 
     * @return OPHandle
     */
    public OPHandle startOperation() throws GatewayException {
        if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "entering startOperation ", 1, COMPONENT);
        }
        // At most m_maxHandles operations (the maxThreads passed at construction) may be open at
        // once; the next call fails with 201 until a commit or rollback releases one.
        synchronized (m_handleSync) {
            if (m_handleCount >= m_maxHandles) {
                throw MgwUtil.GatewayException(null, 201, "too many opHandles");
            }
            m_handleCount++;
        }
        if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "leaving startOperation ", 1, COMPONENT);
        }
        return new RVOPHandle();
    }

    /**
     * <code>commit</code>: Called by the MsgAgent to commit the specified
     * transaction over this MsgLink.
     * 
     * @param oph
     */
    public void commit(OPHandle oph) throws GatewayException, FatalException {
        if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "entering commit ", 1, COMPONENT);
        }
        ((RVOPHandle) oph).commit();
        // The slot is released only after the handle's own commit has returned. A count already at
        // zero means more handles were ended than started, and is reported as error 201.
        synchronized (m_handleSync) {
            if (m_handleCount <= 0) {
                throw MgwUtil.GatewayException(null, 201, "opHandle count error");
            }
            m_handleCount--;
        }
        if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "leaving commit ", 1, COMPONENT);
        }
    }

    /**
     * <code>rollback</code>: Called by the MsgAgent to rollback the specified
     * transaction executed over this MsgLink.
     * 
     * @param oph
     */
    public void rollback(OPHandle oph) throws GatewayException, FatalException {
        if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "entering rollback ", 1, COMPONENT);
        }
        ((RVOPHandle) oph).rollback();
        // Same release rule as commit: the handle's rollback runs first, then the slot is given
        // back.
        synchronized (m_handleSync) {
            if (m_handleCount <= 0) {
                throw MgwUtil.GatewayException(null, 201, "opHandle count error");
            }
            m_handleCount--;
        }
        if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "leaving rollback", 1, COMPONENT);
        }
    }

    /**
     * <code>registerConsumer</code>: Called by the MsgAgent to register a
     * consumer that will be created over this MsgLink.
     * 
     * @param consId -
     *                unique link ID assigned by MsgAgent
     * @param dest -
     *                source destination
     * @param subname -
     *                for durable consuming session, the durable subscriber name
     * @param filter -
     *                Consumer specific filter
     * @param transformation -
     *                Consumer transformation
     * @param isBrowser -
     *                whether this registration represents a browser
     * @param options -
     *                consumer specific hashtable of options.
     */
    public void registerConsumer(String consId, DestData dest, String subname,
            String filter, String transformation, boolean isBrowser, Hashtable options) {
        if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "entering registerConsumer ", 1, COMPONENT);
        }
        RVConsumerParams consInfo = new RVConsumerParams(consId, dest, subname, filter,
                transformation, isBrowser, options);
        synchronized (m_consParams) {
            // Unlike destinations, a duplicate consumer id keeps the first registration; the new
            // parameters are discarded after logging.
            if (m_consParams.containsKey(consId)) {
                m_logger.logMsg(FACILITY, 201, "consumer ID already registered: " + consId);
            }
            else {
                m_consParams.put(consId, consInfo);
            }
        }
        if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "leaving registerConsumer ", 1, COMPONENT);
        }
    }

    /**
     * <code>registerProducer</code>: Called by the MsgAgent to register a
     * producer that will be created over this MsgLink.
     * 
     * @param prodId -
     *                unique link ID assigned by MsgAgent
     * @param dest -
     *                destination
     * @param transformation -
     *                Producer transformation
     * @param options -
     *                producer specific hashtable of options.
     */
    public void registerProducer(String prodId, DestData dest, String transformation, Hashtable options) {
        if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "entering registerProducer ", 1, COMPONENT);
        }
        RVProducerParams prodInfo = new RVProducerParams(prodId, dest, transformation, options);
        synchronized (m_prodParams) {
            // A duplicate producer id keeps the first registration; the new parameters are
            // discarded after logging.
            if (m_prodParams.containsKey(prodId)) {
                m_logger.logMsg(FACILITY, 201, "producer ID already registered: " + prodId);
            }
            else {
                m_prodParams.put(prodId, prodInfo);
            }
        }
        if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "leaving registerProducer ", 1, COMPONENT);
        }
    }

    /**
     * <code>alterConsumer</code>: Called by the MsgAgent to alter consumer's
     * options.
     * 
     * @param consId
     * @param filter
     * @param transformation
     * @param options
     */
    public void alterConsumer(String consId, String filter, String transformation, Hashtable options) {
        if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "entering alterConsumer ", 1, COMPONENT);
        }
        synchronized (m_consParams) {
            RVConsumerParams consInfo = (RVConsumerParams) m_consParams.get(consId);
            if (consInfo == null) {
                m_logger.logMsg(FACILITY, 201, "consumer to alter does not exist: " + consId);
            }
            else {
                // Only the stored options change here. A running subscriber picks them up only
                // when updateSub is called for the same id.
                consInfo.setOptions(options);
            }
        }
        if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "leaving alterConsumer ", 1, COMPONENT);
        }
    }

    /**
     * <code>alterProducer</code>: Called by the MsgAgent to alter producers's
     * options.
     * 
     * @param prodId
     * @param transformation
     * @param options
     */
    public void alterProducer(String prodId, String transformation, Hashtable options) {
        if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "entering alterProducer ", 1, COMPONENT);
        }
        synchronized (m_prodParams) {
            RVProducerParams prodInfo = (RVProducerParams) m_prodParams.get(prodId);
            if (prodInfo == null) {
                m_logger.logMsg(FACILITY, 201, "producer to alter does not exist: " + prodId);
            }
            else {
                prodInfo.setOptions(options);
            }
        }
        if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "leaving alterProducer ", 1, COMPONENT);
        }
    }

    /**
     * <code>unregisterConsumer</code>: Called by the MsgAgent to unregister a
     * consumer.
     * 
     * @param consId
     */
    public void unregisterConsumer(String consId) {
        if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "entering unregisterConsumer ", 1, COMPONENT);
        }
        // Removes only the registered parameters. A subscriber created for this id stays active
        // until unsubscribe is called.
        if (m_consParams.remove(consId) == null) {
            m_logger.logMsg(FACILITY, 201, "consumer to unregister does not exist: "
                    + consId);
        }
        if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "leaving unregisterConsumer ", 1, COMPONENT);
        }
    }

    /**
     * <code>unregisterProducer</code>: Called by the MsgAgent to unregister a
     * producer.
     * 
     * @param prodId
     */
    public void unregisterProducer(String prodId) {
        if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "entering unregisterProducer ", 1, COMPONENT);
        }
        if (m_prodParams.remove(prodId) == null) {
            m_logger.logMsg(FACILITY, 201, "producer to unregister does not exist: "
                    + prodId);
        }
        if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "leaving unregisterProducer ", 1, COMPONENT);
        }
    }

    /**
     * <code>getConsumer</code>: Called to obtain a MsgConsumer created by
     * the consumer's subscriber and attach it to the given operation.
     * 
     * @param consID
     * @param oph
     */
    public MsgConsumer getConsumer(String consID, OPHandle oph) throws GatewayException {
        if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "entering getConsumer ", 1, COMPONENT);
        }
        // Consumers come only from an existing subscriber, so subscribe must have been called for
        // this id. The consumer is attached to the operation handle so that commit and rollback on
        // the handle reach it.
        RVSubscriber sub = (RVSubscriber) m_subscribers.get(consID);
        if (sub == null) {
            throw MgwUtil.GatewayException(null, 201, "subscriber does not exist:"
                    + consID);
        }
        RVMsgConsumer consumer = sub.createConsumer();
        ((RVOPHandle) oph).addConsumer(consumer);
        if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "leaving getConsumer ", 1, COMPONENT);
        }
        return consumer;
    }

    /**
     * <code>getProducer</code>: Called by the MsgLink to obtain the MsgProducer
     * for the MsqLink core to send messages.
     * 
     * @param prodID
     * @param oph
     */
    public MsgProducer getProducer(String prodID, OPHandle oph) throws GatewayException {
        if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "entering getProducer ", 1, COMPONENT);
        }
        // The transport is rebuilt if missing or invalid before a producer is bound to it.
        if (!checkConnection()) {
            makeConnection();
        }
        RVProducerParams prodInfo = (RVProducerParams) m_prodParams.get(prodID);
        // An unknown producer id is only logged here, not thrown.
        if (prodInfo == null) {
            m_logger.logMsg(FACILITY, 201, "producerId does not exist: " + prodID);
        }
        RVMsgProducer producer = new RVMsgProducer(m_transport, prodInfo);
        ((RVOPHandle) oph).addProducer(producer);
        if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "leaving getProducer ", 1, COMPONENT);
        }
        return producer;
    }

    /**
     * <code>send</code>: Sends a message to its destination accomplishing the
     * specified operation.
     * 
     * @param msg
     * @return MessageID
     * @throws MessageException
     * @throws GatewayException
     */
    public MessageID send(Message msg, MsgProducer pr) throws MessageException,
            GatewayException {
        // Only producers created by this driver can send; any other type fails with error 204.
        if (pr instanceof RVMsgProducer) {
            return ((RVMsgProducer) pr).send(msg);
        }
        throw MgwUtil.GatewayException(null, 204, "MsgProducer", "RVMsgProducer");
    }

    /**
     * <code>receive</code>: Called to get a message using the specified
     * consumer.
     * 
     * @param cons
     * @return Message
     * @throws MessageException
     * @throws GatewayException
     * @throws FatalException
     */
    public Message receive(MsgConsumer cons) throws MessageException, GatewayException,
            FatalException {
        // Only consumers created by this driver can receive; any other type fails with error 204.
        if (cons instanceof RVMsgConsumer) {
            return ((RVMsgConsumer) cons).receive();
        }
        throw MgwUtil.GatewayException(null, 204, "MsgConsumer", "RVMsgConsumer");
    }

    /**
     * <code>receive</code>: Called to get a message with the specified id.
     * This method does nothing but throw GatewayException as TIBCO does not
     * support msg fetch by Msg ID.
     * 
     * @param MsgConsumer
     * @param MessageID
     * @return Message
     * @throws MessageException
     * @throws GatewayException
     * @throws FatalException
     */
    public Message receive(MsgConsumer cons, MessageID mid) throws MessageException,
            GatewayException, FatalException {
        throw MgwUtil.GatewayException(null, 201, "TIBRV does not " + "support receive by msgid.");
    }

    /**
     * <code>removeMsg</code>: Called to consume a message with the specified id
     * 
     * @param oph
     * @param consId
     * @param mid
     * @throws GatewayException
     * @throws FatalException
     */
    public boolean removeMsg(OPHandle oph, String consId, MessageID mid) throws GatewayException,
            FatalException {
        if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "entering removeMsg ", 1, COMPONENT);
        }
        // An unknown consumer id fails with 201 before the handle is asked to remove anything.
        RVSubscriber sub = (RVSubscriber) m_subscribers.get(consId);
        if (sub == null) {
            throw MgwUtil.GatewayException(null, 201, "subscriber does not exist:"
                    + consId);
        }
        RVOPHandle rvOph = (RVOPHandle) oph;
        if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "leaving removeMsg ", 1, COMPONENT);
        }
        return rvOph.removeMsg(mid, sub);
    }

    /**
     * <code>moveToExceptionQueue</code>: Called by MsgLink core to remove a
     * message from queue and send to exception destination, dest. The message
     * removed do not need be the message at head of queue.
     * 
     * @param oph
     * @param consId
     * @param dest
     * @param mid
     * @return MessageID of the moved message
     */
    public MessageID moveToExceptionQueue(OPHandle oph, String consId, DestData dest, MessageID mid)
            throws GatewayException, FatalException {
        if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "entering moveToExceptionQueue ", 1, COMPONENT);
        }
        // The exception destination must have been registered on this link. Its native name is
        // used as the Rendezvous subject the message is moved to.
        if (!m_dests.containsKey(dest.getDestID())) {
            throw MgwUtil.GatewayException(null, 201, "destination not registered: "
                    + dest.getDestID());
        }
        String subject = dest.getDestParams().getNativeName();
        RVSubscriber sub = (RVSubscriber) m_subscribers.get(consId);
        if (sub == null) {
            throw MgwUtil.GatewayException(null, 201, "subscriber does not exist:"
                    + consId);
        }
        RVOPHandle rvOph = (RVOPHandle) oph;
        if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "leaving moveToExceptionQueue ", 1, COMPONENT);
        }
        // The handle performs the move against the subscriber's held messages, so the message need
        // not be at the head.
        return rvOph.moveMessage(subject, mid, sub);
    }

    /**
     * <code>sendToExceptionQueue</code>: Not supported by TIBCO; always throws
     * a GatewayException.
     * 
     * @param oph
     * @param dest
     * @param msg
     */
    public MessageID sendToExceptionQueue(OPHandle oph, DestData dest,
            Message msg) throws GatewayException, FatalException {
        throw MgwUtil.GatewayException(null, 201, "TIBRV does not "
                + "support sendToExceptionQueue.");
    }

    /**
     * <code>subscribe</code>: Called to subscribe the link to the subscription.
     * 
     * @param consId
     */
    public void subscribe(String consId) throws GatewayException {
        if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "entering subscribe", 1, COMPONENT);
        }
        // Subscribing needs a live transport, so a missing or invalid one is rebuilt first. A
        // rebuild failure propagates to the caller.
        if (!checkConnection()) {
            makeConnection();
        }
        // A consumer must be registered before it can be subscribed, and at most one subscriber
        // may exist per consumer id.
        RVConsumerParams consInfo = (RVConsumerParams) m_consParams.get(consId);
        if (consInfo == null) {
            throw MgwUtil.GatewayException(null, 201, "consumer does not exist: "
                    + consId);
        }
        if (m_subscribers.containsKey(consId)) {
            throw MgwUtil.GatewayException(null, 201, "subscriber already exists: "
                    + consId);
        }
        String nativeName = consInfo.getDestNativeName();
        // The subscriber is bound to the transport current at this moment and sized with the same
        // m_maxHandles limit as the operation handles.
        RVSubscriber sub = new RVSubscriber(consInfo.getSubName(), nativeName,
                m_transport, consInfo.getOptions(), m_maxHandles);
        m_subscribers.put(consId, sub);
        if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "leaving subscribe.", 1, COMPONENT);
        }
    }

    /**
     * <code>unsubscribe</code>: Called to unsubscribe the link from the
     * subscription.
     * 
     * @param consId
     */
    public void unsubscribe(String consId) throws GatewayException {
        if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "entering unsubscribe", 1, COMPONENT);
        }
        // An unknown id is a silent no-op; a known one is removed from the map before it is
        // destroyed.
        RVSubscriber sub = (RVSubscriber) m_subscribers.remove(consId);
        if (sub != null) {
            sub.destroy();
        }
        if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "leaving unsubscribe.", 1, COMPONENT);
        }
    }

    /**
     * <code>updateSub</code>: Called to update the options of a
     * subscription.
     * 
     * @param consId
     */
    public void updateSub(String consId) throws GatewayException {
        if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "entering updateSub.", 1, COMPONENT);
        }
        RVConsumerParams consInfo = (RVConsumerParams) m_consParams.get(consId);
        if (consInfo == null) {
            throw MgwUtil.GatewayException(null, 201, "consumer does not exist: "
                    + consId);
        }
        RVSubscriber sub = (RVSubscriber) m_subscribers.get(consId);
        if (sub == null) {
            throw MgwUtil.GatewayException(null, 201, "subscriber does not exist:"
                    + consId);
        }
        // Pushes the options stored by alterConsumer into the live subscriber. Both the consumer
        // registration and the subscriber must exist, otherwise error 201 is thrown.
        sub.setOptions(consInfo.getOptions());
        if (m_logger.isTRACE_LITE(COMPONENT)) {
            m_logger.trace(FACILITY, "leaving updateSub.", 1, COMPONENT);
        }
    }

    /**
     * <code>handleEvent</code>: event listener method. Currently
     * not implemented.
     * 
     * @param event
     */
    public void handleEvent(Event event) {
    }

    /**
     * <code>destroy</code>: Destroys the advisory dispatcher.
     * 
     */

    public static void destroy() {
        // Destroys the shared dispatcher only. It neither clears the reference nor closes the
        // machinery or any link transport.
        if (c_dispatcher != null) {
            c_dispatcher.destroy();
        }
    }
}

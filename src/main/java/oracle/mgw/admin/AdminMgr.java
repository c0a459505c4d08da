/*
 * Keeps the agent's own repository connection, which getConn opens lazily and the synchronized
 * status and statistics writers share, while loadConfiguration opens a second connection just for
 * the startup read. The constructor adds the agent row if it is absent and moves it to STARTING.
 * setAgentStatus never changes an agent that is already BROKEN and reports that case as error 609.
 * The static loaders turn one repository row, found by its raw GUID bytes, into the parameter
 * objects the engine takes, and return null when the row is gone; ConfigNotifier calls the same
 * loaders for single changes. SQL errors are wrapped by AdminUtil.packageSQLError, which
 * classifies them and throws.
 */
package oracle.mgw.admin;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import oracle.mgw.admin.sqlj.MgwMqseriesProperties;
import oracle.mgw.admin.sqlj.MgwProperties;
import oracle.mgw.admin.sqlj.MgwProperty;
import oracle.mgw.admin.sqlj.MgwTibrvProperties;
import oracle.mgw.admin.sqlj.MgwiForeignQueue;
import oracle.mgw.admin.sqlj.MgwiSchedule;
import oracle.mgw.admin.sqlj.MgwiSubscriber;
import oracle.mgw.common.DBParams;
import oracle.mgw.common.DestParams;
import oracle.mgw.common.FatalException;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgLinkParamsNFactory;
import oracle.mgw.common.SchParams;
import oracle.mgw.common.SubParams;
import oracle.mgw.common.Trace;
import oracle.mgw.drivers.aq.AQLinkParamsNFactory;
import oracle.mgw.drivers.mq.MQLinkParamsNFactory;
import oracle.mgw.drivers.rv.RVLinkParamsNFactory;
import oracle.mgw.engine.NotifHandler;

import sqlj.runtime.ref.DefaultContext;

/**
 * The agent's own connection to the MGW repository: reads the configuration
 * at start, keeps the agent state and writes job statistics back.
 */
public class AdminMgr {
    // agent states (MGW_GATEWAY.AGENT_STATUS)
    public static final String AGENT_STARTING    = "STARTING";
    public static final String AGENT_RUNNING     = "RUNNING";
    public static final String AGENT_NOT_STARTED = "NOT_STARTED";
    /**
     * BROKEN is final as far as this class goes: SQL_SET_STATUS excludes rows in this state, so no
     * status write can move an agent out of it.
     */
    public static final String AGENT_BROKEN      = "BROKEN";

    // codes stored in the repository tables
    /** MGW_LINKS.LINK_TYPE */
    public static final String LINK_TYPE_MQ = "MQSERIES";
    /**
     * loadLink compares these codes with equalsIgnoreCase, so the stored value may differ in case.
     */
    public static final String LINK_TYPE_RV = "TIBRV";
    public static final String LINK_TYPE_AQ = "AQ";
    /** PROPAGATION_TYPE of subscribers and schedules */
    public static final int PROPAGATION_OUTBOUND = 0;
    /**
     * isInbound treats only 1 as inbound; a null or any other value counts as outbound.
     */
    public static final int PROPAGATION_INBOUND  = 1;
    /** MGW_FOREIGN_QUEUES.DOMAIN */
    public static final int DOMAIN_QUEUE = 1;
    /**
     * loadForeignQueue flags a queue as a topic only for 2; a null or any other domain is a queue.
     */
    public static final int DOMAIN_TOPIC = 2;
    /** MGW_SUBSCRIBERS.CONFIG_STATE */
    public static final int SUB_VALID          = 0;
    /**
     * loadSubscriber marks a subscriber invalid only for this value; a null CONFIG_STATE counts as
     * valid.
     */
    public static final int SUB_DELETE_PENDING = 1;
    /** MGW_SUBSCRIBERS.FLAGS bit: the job uses the AQ JMS link */
    public static final int SUB_FLAG_JMS = 1;
    /** MGW_SCHEDULES.STATE (any other value: disabled) */
    public static final int SCH_ENABLED  = 1;

    private static final String FACILITY = "Admin Mgr";

    /**
     * checkAgent uses this query only to see whether a row exists; the status value itself is not
     * read.
     */
    private static final String SQL_GET_STATUS =
        "SELECT AGENT_STATUS FROM MGW_GATEWAY WHERE AGENT_NAME = ?";
    private static final String SQL_ADD_AGENT =
        "INSERT INTO MGW_GATEWAY (AGENT_NAME, AGENT_STATUS) VALUES (?, ?)";
    /**
     * The guard on AGENT_STATUS makes the update touch no row for a BROKEN agent. setAgentStatus
     * reads an update count of zero as that case, and a missing agent row gives zero too.
     */
    private static final String SQL_SET_STATUS =
        "UPDATE MGW_GATEWAY SET AGENT_STATUS = ?, LAST_ERROR_MSG = ? WHERE AGENT_NAME = ? " +
        "AND (AGENT_STATUS IS NULL OR AGENT_STATUS <> '" + AGENT_BROKEN + "')";
    private static final String SQL_MAX_CONNS =
        "SELECT MAX_CONNECTIONS FROM MGW_GATEWAY WHERE AGENT_NAME = ?";
    /**
     * COALESCE maps a link with no AGENT_NAME to the default agent name bound as the first
     * parameter, so the default agent also loads unassigned links. Ordering by name fixes the load
     * order.
     */
    private static final String SQL_LINK_GUIDS =
        "SELECT GUID FROM MGW_LINKS WHERE COALESCE(AGENT_NAME, ?) = ? ORDER BY LINK_NAME";
    /**
     * This query and the next two are not filtered by agent; loadConfiguration drops every row
     * whose link is not among this agent's links.
     */
    private static final String SQL_QUEUE_GUIDS =
        "SELECT GUID FROM MGW_FOREIGN_QUEUES ORDER BY NAME";
    private static final String SQL_SUB_GUIDS =
        "SELECT GUID FROM MGW_SUBSCRIBERS ORDER BY SUBSCRIBER_ID";
    private static final String SQL_SCH_GUIDS =
        "SELECT GUID FROM MGW_SCHEDULES ORDER BY SCHEDULE_ID";
    /**
     * loadLink reads these columns by name; the MQ and RV columns are read only for links of that
     * type.
     */
    private static final String SQL_LINK =
        "SELECT LINK_NAME, LINK_TYPE, QUEUE_MANAGER, HOSTNAME, PORT, CHANNEL, INTERFACE_TYPE, " +
        "MAX_CONNECTIONS, USERNAME, PASSWORD, INBOUND_LOG_QUEUE, OUTBOUND_LOG_QUEUE, " +
        "SERVICE, DAEMON, NETWORK, CM_NAME, CM_LEDGER FROM MGW_LINKS WHERE GUID = ?";
    /**
     * Options belong to the object whose GUID is stored in OWNER_GUID; loadLink uses them for
     * links.
     */
    private static final String SQL_OPTIONS =
        "SELECT NAME, VALUE FROM MGW_OPTIONS WHERE OWNER_GUID = ?";
    private static final String SQL_SUB_STATISTIC =
        "UPDATE MGW_SUBSCRIBERS SET PROPAGATED_MSGS = ?, EXCEPTIONQ_MSGS = ? WHERE GUID = ?";
    private static final String SQL_SUB_INFO =
        "UPDATE MGW_SUBSCRIBERS SET FAILURES = ?, LAST_ERROR_MSG = ? WHERE GUID = ?";

    private DBParams   m_dbParams;
    private String     m_agentName;
    /**
     * Shared connection of the synchronized methods; it is null before the first getConn and after
     * close.
     */
    private Connection m_conn;
    /**
     * setConnectionInfo sets this flag so that the next getConn drops m_conn and reconnects, even
     * while m_conn is still open.
     */
    private boolean    m_resetConn = false;
    private MgwLog     m_logger;
    private Trace      m_tracer;

    /**
     * Connects to the repository, checks the agent's state and sets it to STARTING.
     */
    public AdminMgr(DBParams dbParams, String agentName) throws MgwAdminException {
        m_dbParams = dbParams;
        m_agentName = agentName;
        m_logger = MgwLog.getMgwLogger();
        m_tracer = new Trace(MgwLog.getLogger(), MgwLog.ADMIN_MGR, FACILITY, null);
        try {
            // checkAgent opens m_conn through getConn, so a failure here still leaves a connection
            // to release.
            checkAgent();
        }
        catch (MgwAdminException e) {
            close();     // the agent gets no AdminMgr to close
            throw e;
        }
    }

    /**
     * Holds the object lock because it uses the shared m_conn.
     */
    private synchronized void checkAgent() throws MgwAdminException {
        Connection conn = getConn();
        try {
            boolean exists;
            PreparedStatement stmt = conn.prepareStatement(SQL_GET_STATUS);
            try {
                stmt.setString(1, m_agentName);
                ResultSet rs = stmt.executeQuery();
                exists = rs.next();
                rs.close();
            }
            finally {
                stmt.close();
            }
            // a BROKEN agent: setAgentStatus below updates no row and throws 609
            if (!exists) {
                // A new agent row starts as NOT_STARTED; the setAgentStatus call at the end moves
                // it to STARTING.
                stmt = conn.prepareStatement(SQL_ADD_AGENT);
                try {
                    stmt.setString(1, m_agentName);
                    stmt.setString(2, AGENT_NOT_STARTED);
                    stmt.executeUpdate();
                }
                finally {
                    stmt.close();
                }
            }
            // Commits the insert, or ends the read, so the row stays stored even if the status
            // update that follows fails.
            conn.commit();
        }
        catch (SQLException e) {
            // packageSQLError always throws, so an SQL error here skips the status update.
            AdminUtil.packageSQLError(m_tracer, e, 602, m_logger.getMsg(602));
        }
        setAgentStatus(AGENT_STARTING, null);
    }

    /**
     * Reads links, foreign queues, schedules and subscribers of this agent and
     * hands them to the same NotifHandler methods notifications call. Schedules
     * come before subscribers: a new subscriber takes its schedule's state, while
     * a new schedule would stop at a delete-pending job when activating its jobs.
     * A connection of its own: the workers write job statistics meanwhile.
     */
    public void loadConfiguration(NotifHandler handler) throws MgwAdminException {
        Connection conn = null;
        // Name of the object being loaded, so the log says where a FatalException stopped the
        // load; it is null if the failure comes before the first object.
        String what = null;
        try {
            // Uses a separate connection, closed in the finally block, so the load does not hold
            // the shared m_conn.
            conn = AdminUtil.getJdbcConnection(m_dbParams);
            // Names of the links that were created; foreign queues, schedules and subscribers are
            // kept only when their link is in this list.
            Vector linkNames = new Vector();
            Vector guids = queryGuids(conn, SQL_LINK_GUIDS, true);
            for (int i = 0; i < guids.size(); i++) {
                byte[] guid = (byte[])guids.elementAt(i);
                MsgLinkParamsNFactory lp = loadLink(conn, guid, m_agentName);
                // Null means the GUID has no row or the link type is unsupported; that link is
                // skipped.
                if (lp == null)
                    continue;
                what = lp.getName();
                handler.createMsgLink(lp);
                linkNames.addElement(lp.getName());
            }

            guids = queryGuids(conn, SQL_QUEUE_GUIDS, false);
            for (int i = 0; i < guids.size(); i++) {
                DestParams dp = loadForeignQueue(conn, (byte[])guids.elementAt(i));
                // Skips a queue whose link belongs to another agent or was not loaded.
                if (dp == null || !linkNames.contains(dp.getLinkName()))
                    continue;
                what = dp.getDestID() + "@" + dp.getLinkName();
                handler.registerQueue(dp);
            }

            guids = queryGuids(conn, SQL_SCH_GUIDS, false);
            for (int i = 0; i < guids.size(); i++) {
                SchParams schp = loadSchedule(conn, (byte[])guids.elementAt(i));
                // Inbound jobs read from the foreign queue, so their source decides ownership;
                // outbound jobs are checked by destination. For example, destination "Q1@L1" is
                // kept only if link L1 was loaded.
                if (schp == null || !isOwnQueue(schp.isInbound() ? schp.getSrcQueueName()
                                                                 : schp.getDestQueueName(), linkNames))
                    continue;
                what = schp.getScheduleID();
                // A GatewayException from one schedule is only logged, so the remaining schedules
                // and all subscribers still load.
                try {
                    handler.schedule(schp);
                }
                catch (GatewayException ge) {
                    m_logger.logMsgEx(FACILITY, 200, "Failed to load schedule " + what, ge);
                }
            }

            guids = queryGuids(conn, SQL_SUB_GUIDS, false);
            for (int i = 0; i < guids.size(); i++) {
                SubParams sp = loadSubscriber(conn, (byte[])guids.elementAt(i));
                if (sp == null || !isOwnQueue(sp.isInbound() ? sp.getSrcQueueName()
                                                               : sp.getDestQueueName(), linkNames))
                    continue;
                what = sp.getSubscriberID();
                // Unlike schedules, a subscriber that fails is not caught here, so its exception
                // ends the whole load.
                handler.addSubscriber(sp);
            }
            // Nothing is written here; the commit ends the read transaction before the connection
            // is closed.
            conn.commit();
        }
        catch (SQLException e) {
            AdminUtil.packageSQLError(m_tracer, e, 600, m_logger.getMsg(600));
        }
        catch (FatalException fe) {
            m_logger.logMsgEx(FACILITY, 200, "Failed to load " + what, fe);
            // A FatalException becomes error 600, the same code an SQL error gets, with the
            // original exception kept as the cause.
            throw new MgwAdminException(600, m_logger.getMsg(600), fe);
        }
        finally {
            // The private close rolls back first, so the connection never leaves an open
            // transaction behind.
            close(conn);
        }
    }

    /**
     * Writes the status and error text in one committed update. n stays 0 when no row matches,
     * because the agent row is missing or is BROKEN, and that raises 609 with ERROR_BROKEN_AGENT.
     * An SQL error throws 602 before n is checked.
     */
    public synchronized void setAgentStatus(String status, String errorMsg) throws MgwAdminException {
        Connection conn = getConn();
        int n = 0;
        try {
            PreparedStatement stmt = conn.prepareStatement(SQL_SET_STATUS);
            try {
                stmt.setString(1, status);
                stmt.setString(2, errorMsg);
                stmt.setString(3, m_agentName);
                n = stmt.executeUpdate();
            }
            finally {
                stmt.close();
            }
            conn.commit();
        }
        catch (SQLException e) {
            AdminUtil.packageSQLError(m_tracer, e, 602, m_logger.getMsg(602));
        }
        if (n == 0)
            throw new MgwAdminException(609, m_logger.getMsg(609, AGENT_BROKEN),
                                        MgwAdminException.ERROR_BROKEN_AGENT);
        if (m_tracer.isLevel(1))
            m_tracer.trace("Agent status set to " + status, 1);
    }

    /**
     * close(Connection) rolls back before closing, so uncommitted work on m_conn is dropped; the
     * next getConn opens a new connection.
     */
    public synchronized void close() {
        close(m_conn);
        m_conn = null;
    }

    /**
     * Takes new connection parameters; the connection is made again at next use.
     */
    public synchronized void setConnectionInfo(DBParams dbParams) {
        // The old connection stays open until the next getConn, which closes it and connects with
        // these parameters.
        m_dbParams = dbParams;
        m_resetConn = true;
    }

    /**
     * Deletes the subscriber of a removed job.
     */
    public synchronized void removeSubscriber(String guid) throws MgwAdminException {
        // The GUID arrives as a hex string and is turned back into the raw bytes that the
        // repository stores.
        Connection conn = getConn();
        try {
            new MgwiSubscriber(conn).deleteGuid(MgwUtil.hexToBytes(guid));
            conn.commit();
        }
        catch (SQLException e) {
            // Rolls back before the error is wrapped as 603, so the shared connection carries no
            // half-done delete into the next call.
            rollback(conn);
            AdminUtil.packageSQLError(m_tracer, e, 603, m_logger.getMsg(603, guid));
        }
    }

    public synchronized void setSubStatistic(String guid, int totalMsgs, int totalExMsgs)
            throws MgwAdminException {
        // Boxing the second count as an Integer makes updateSub bind it with setInt; setSubInfo
        // passes a String instead.
        updateSub(SQL_SUB_STATISTIC, guid, totalMsgs, Integer.valueOf(totalExMsgs));
    }

    /**
     * Records the job's failure count and last error (null clears it).
     */
    public synchronized void setSubInfo(String guid, int retryCount, String errInfo)
            throws MgwAdminException {
        updateSub(SQL_SUB_INFO, guid, retryCount, errInfo);
    }

    /**
     * Binds val1 and val2 to the two SET columns and the GUID bytes to WHERE; a GUID that matches
     * no row updates nothing and raises no error. It is called only from the two synchronized
     * setters, which already hold the lock.
     */
    private void updateSub(String sql, String guid, int val1, Object val2)
            throws MgwAdminException {
        Connection conn = getConn();
        try {
            PreparedStatement stmt = conn.prepareStatement(sql);
            try {
                stmt.setInt(1, val1);
                // A null val2 is not an Integer, so it is bound as a null string, which clears
                // LAST_ERROR_MSG.
                if (val2 instanceof Integer)
                    stmt.setInt(2, ((Integer)val2).intValue());
                else
                    stmt.setString(2, (String)val2);
                stmt.setBytes(3, MgwUtil.hexToBytes(guid));
                stmt.executeUpdate();
            }
            finally {
                stmt.close();
            }
            conn.commit();
        }
        catch (SQLException e) {
            rollback(conn);
            AdminUtil.packageSQLError(m_tracer, e, 601, m_logger.getMsg(601, guid));
        }
    }

    /**
     * Returns m_conn while it is open and no reset is pending; otherwise it closes the old
     * connection and connects again.
     */
    private Connection getConn() throws MgwAdminException {
        try {
            // An SQLException from isClosed is treated like a dead connection and falls through to
            // a reconnect.
            if (m_conn != null && !m_resetConn && !m_conn.isClosed())
                return m_conn;
        }
        catch (SQLException e) {
            // make a new connection
        }
        // close() also sets m_conn to null, so a failed connect below leaves no stale connection.
        close();
        try {
            m_conn = AdminUtil.getJdbcConnection(m_dbParams);
            // The reset flag is cleared only after a successful connect, so a failed attempt is
            // retried on the next call.
            m_resetConn = false;
            if (m_tracer.isLevel(1))
                m_tracer.trace("Connected to " + AdminUtil.getConnectionString(m_dbParams), 1);
        }
        catch (SQLException e) {
            // Message 241 carries the ORA code and the URL; packageSQLError throws, so this method
            // never returns null.
            AdminUtil.packageSQLError(m_tracer, e, 241,
                    m_logger.getMsg(241, String.valueOf(e.getErrorCode()),
                                AdminUtil.getConnectionString(m_dbParams)));
        }
        return m_conn;
    }

    /**
     * Rolls back before closing so no uncommitted change survives; failures are logged as 242 and
     * never thrown.
     */
    private void close(Connection conn) {
        if (conn == null)
            return;
        try {
            conn.rollback();
            conn.close();
        }
        catch (SQLException e) {
            m_logger.logMsg(FACILITY, 242, e.getMessage());
        }
    }

    /**
     * Rollback failures are only traced, so the caller still reports the original SQLException.
     */
    private void rollback(Connection conn) {
        try {
            conn.rollback();
        }
        catch (SQLException e) {
            m_tracer.exception(e);
        }
    }

    /**
     * Collects the first column of every row, as raw GUID bytes in query order. Only
     * SQL_LINK_GUIDS needs binds: the default agent name for COALESCE, then this agent's name.
     */
    private Vector queryGuids(Connection conn, String sql, boolean byAgent) throws SQLException {
        Vector guids = new Vector();
        PreparedStatement stmt = conn.prepareStatement(sql);
        try {
            if (byAgent) {
                stmt.setString(1, MgwUtil.DEFAULT_AGENT_NAME);
                stmt.setString(2, m_agentName);
            }
            ResultSet rs = stmt.executeQuery();
            while (rs.next())
                guids.addElement(rs.getBytes(1));
            rs.close();
        }
        finally {
            stmt.close();
        }
        return guids;
    }

    // a foreign queue name "QUEUE@LINK" on one of the links
    private static boolean isOwnQueue(String qname, Vector linkNames) {
        // Uses the last '@', so "A@B@L1" gives link L1; a null name or one without '@' is never
        // counted as this agent's.
        int i = (qname == null) ? -1 : qname.lastIndexOf('@');
        return i >= 0 && linkNames.contains(qname.substring(i + 1));
    }

    // ---- loaders, used at start and by the ConfigNotifier; null if the guid is unknown

    static MsgLinkParamsNFactory loadLink(Connection conn, byte[] guid, String agentName)
            throws SQLException {
        String name, type, user, passwd, inLogQ, outLogQ;
        Integer maxConns;
        MgwMqseriesProperties mqp = null;
        MgwTibrvProperties rvp = null;
        PreparedStatement stmt = conn.prepareStatement(SQL_LINK);
        try {
            stmt.setBytes(1, guid);
            ResultSet rs = stmt.executeQuery();
            // A missing row returns null; the finally block still closes the statement.
            if (!rs.next())
                return null;
            name = rs.getString("LINK_NAME");
            type = rs.getString("LINK_TYPE");
            // getInteger keeps a NULL column as null, so nConns below can fall back to its
            // default.
            maxConns = getInteger(rs, "MAX_CONNECTIONS");
            user = rs.getString("USERNAME");
            passwd = rs.getString("PASSWORD");
            inLogQ = rs.getString("INBOUND_LOG_QUEUE");
            outLogQ = rs.getString("OUTBOUND_LOG_QUEUE");
            // The type match ignores case. MQ and RV read their extra columns while the result set
            // is still open, and AQ needs none.
            if (LINK_TYPE_MQ.equalsIgnoreCase(type))
                mqp = new MgwMqseriesProperties(rs.getString("QUEUE_MANAGER"), rs.getString("HOSTNAME"),
                        getInteger(rs, "PORT"), rs.getString("CHANNEL"), getInteger(rs, "INTERFACE_TYPE"),
                        maxConns, user, passwd, inLogQ, outLogQ);
            else if (LINK_TYPE_RV.equalsIgnoreCase(type))
                rvp = new MgwTibrvProperties(rs.getString("SERVICE"), rs.getString("DAEMON"),
                        rs.getString("NETWORK"), rs.getString("CM_NAME"), rs.getString("CM_LEDGER"));
            rs.close();
        }
        finally {
            stmt.close();
        }

        String guidStr = MgwUtil.bytesToHex(guid);
        // A NULL MAX_CONNECTIONS gives one connection; a stored 4 stays 4. Only the MQ and AQ
        // factories take this count.
        int nConns = (maxConns == null) ? 1 : maxConns.intValue();
        // Options are read after the link statement is closed, with their own statement on the
        // same connection.
        Hashtable options = loadOptions(conn, guid);
        if (mqp != null)
            return new MQLinkParamsNFactory(guidStr, name, mqp.getUsername(), mqp.getPassword(), nConns,
                        mqp.getQueueManager(), mqp.getHostname(), mqp.getPort(), mqp.getChannel(),
                        mqp.getInboundLogQueue(), mqp.getOutboundLogQueue(), mqp.getInterfaceType(),
                        options);
        if (rvp != null)
            return new RVLinkParamsNFactory(guidStr, name, rvp.getService(), rvp.getDaemon(),
                        rvp.getNetwork(), rvp.getCmName(), rvp.getCmLedger(), options);
        // The AQ link alone also gets the agent name.
        if (LINK_TYPE_AQ.equalsIgnoreCase(type))
            return new AQLinkParamsNFactory(agentName, guidStr, name, user, passwd, nConns,
                                            inLogQ, outLogQ, options);
        // Any other type is logged with message 219 and treated like a missing link.
        MgwLog.getMgwLogger().logMsg(FACILITY, 219, name);
        return null;
    }

    static DestParams loadForeignQueue(Connection conn, byte[] guid) throws SQLException {
        MgwiForeignQueue fq;
        try {
            // Error 1403 from the generated loader and a null result both mean the queue no longer
            // exists.
            fq = new MgwiForeignQueue(new DefaultContext(conn)).loadGuid(guid);
        }
        catch (SQLException e) {
            if (e.getErrorCode() == 1403)     // no data found
                return null;
            throw e;
        }
        if (fq == null)
            return null;
        Integer domain = fq.getMDomain();
        // The topic flag is true only for domain 2, and the options pass through toHashtable,
        // which drops incomplete entries.
        return new DestParams(MgwUtil.bytesToHex(guid), fq.getMName(), fq.getMLink(),
                              fq.getMProviderQueue(),
                              Boolean.valueOf(domain != null && domain.intValue() == DOMAIN_TOPIC),
                              toHashtable(fq.getMOptions()));
    }

    static SubParams loadSubscriber(Connection conn, byte[] guid) throws SQLException {
        MgwiSubscriber sub;
        try {
            sub = new MgwiSubscriber(conn).loadGuid(guid);
        }
        catch (SQLException e) {
            if (e.getErrorCode() == 1403)
                return null;
            throw e;
        }
        if (sub == null)
            return null;
        // The valid flag is false only for SUB_DELETE_PENDING. The JMS flag tests the SUB_FLAG_JMS
        // bit of FLAGS with MgwUtil.isBitSet, and a null FLAGS means no JMS.
        Integer state = sub.getMConfigstate();
        Integer flags = sub.getMFlags();
        return new SubParams(MgwUtil.bytesToHex(guid), sub.getMId(), sub.getMSource(),
                             sub.getMDestination(), sub.getMRule(), sub.getMTransformation(),
                             isInbound(sub.getMProptype()), sub.getMExceptionqueue(),
                             state == null || state.intValue() != SUB_DELETE_PENDING,
                             flags != null && MgwUtil.isBitSet(flags.intValue(), SUB_FLAG_JMS),
                             toHashtable(sub.getMOptions()));
    }

    static SchParams loadSchedule(Connection conn, byte[] guid) throws SQLException {
        MgwiSchedule sch;
        try {
            sch = new MgwiSchedule(new DefaultContext(conn)).loadGuid(guid);
        }
        catch (SQLException e) {
            if (e.getErrorCode() == 1403)
                return null;
            throw e;
        }
        if (sch == null)
            return null;
        // Latency is cut to an int by BigDecimal.intValue, so 2.7 becomes 2, and null stays null.
        // A schedule is enabled only when STATE is exactly 1.
        BigDecimal latency = sch.getMLatency();
        Integer state = sch.getMState();
        return new SchParams(MgwUtil.bytesToHex(guid), sch.getMId(), sch.getMSource(),
                             sch.getMDestination(),
                             (latency == null) ? null : Integer.valueOf(latency.intValue()),
                             isInbound(sch.getMProptype()),
                             state != null && state.intValue() == SCH_ENABLED);
    }

    /**
     * A missing agent row and a NULL column both give 1, the same default loadLink uses.
     */
    static int loadMaxConnections(Connection conn, String agentName) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(SQL_MAX_CONNS);
        try {
            stmt.setString(1, agentName);
            ResultSet rs = stmt.executeQuery();
            Integer n = rs.next() ? getInteger(rs, "MAX_CONNECTIONS") : null;
            rs.close();
            return (n == null) ? 1 : n.intValue();
        }
        finally {
            stmt.close();
        }
    }

    /**
     * Skips rows with a null name or value, since Hashtable rejects null; a repeated name keeps
     * the last row read.
     */
    private static Hashtable loadOptions(Connection conn, byte[] guid) throws SQLException {
        Hashtable options = new Hashtable();
        PreparedStatement stmt = conn.prepareStatement(SQL_OPTIONS);
        try {
            stmt.setBytes(1, guid);
            ResultSet rs = stmt.executeQuery();
            while (rs.next())
                if (rs.getString(1) != null && rs.getString(2) != null)
                    options.put(rs.getString(1), rs.getString(2));
            rs.close();
        }
        finally {
            stmt.close();
        }
        return options;
    }

    /**
     * A null property object, a null array or incomplete entries give a smaller or empty table,
     * never an error.
     */
    private static Hashtable toHashtable(MgwProperties props) throws SQLException {
        Hashtable options = new Hashtable();
        MgwProperty[] p = (props == null) ? null : props.getArray();
        for (int i = 0; p != null && i < p.length; i++)
            if (p[i] != null && p[i].getName() != null && p[i].getValue() != null)
                options.put(p[i].getName(), p[i].getValue());
        return options;
    }

    private static boolean isInbound(Integer proptype) {
        return proptype != null && proptype.intValue() == PROPAGATION_INBOUND;
    }

    /**
     * wasNull must be checked right after getInt, because getInt returns 0 for a NULL column.
     */
    private static Integer getInteger(ResultSet rs, String column) throws SQLException {
        int n = rs.getInt(column);
        return rs.wasNull() ? null : Integer.valueOf(n);
    }
}

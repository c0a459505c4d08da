package oracle.mgw.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.UUID;

import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import oracle.jdbc.OracleTypes;
import oracle.jdbc.pool.OracleDataSource;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.engine.Agent;

/** Plays the database's part in agent tests: configuration rows, queues, the agent's start and stop. */
public final class AgentHost {

    public static final String QMGR = "AgentHost";
    public static final String AGENT = MgwUtil.DEFAULT_AGENT_NAME;

    /** A connection to stand-in database db, autocommit off. */
    public static Connection connect(String db) throws Exception {
        OracleDataSource ds = new OracleDataSource();
        ds.setURL("jdbc:oracle:thin:@" + db);
        Connection c = ds.getConnection("mgwagent", "pw");
        c.setAutoCommit(false);
        return c;
    }

    /** Starts the agent as the database would and waits until it is RUNNING. */
    public static Thread startAgent(Connection c, String db, String agentName) throws Exception {
        Thread agent = new Thread(() -> Agent.main(new String[] {db, "mgwagent", "pw", "thin", agentName,
            "target/mgw-test.log"}), agentName);
        agent.start();
        for (int i = 0; i < 200 && !AdminMgr.AGENT_RUNNING.equals(status(c, agentName)); i++) {
            Thread.sleep(50);
        }
        assertEquals(AdminMgr.AGENT_RUNNING, status(c, agentName));
        return agent;
    }

    public static void stopAgent(Connection c, String agentName, Thread agent) throws Exception {
        new DBPipe(c, NotifConstants.cmdPipeName(agentName), false)
                .sendMessage(NotifConstants.message(NotifConstants.SHUTDOWN, null, null));
        agent.join(30000);
        assertFalse(agent.isAlive());
        assertEquals(AdminMgr.AGENT_NOT_STARTED, status(c, agentName));
        // a stopped thread signals that it is done just before it ends
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().matches("worker\\d+|Polling|CmdNotifier|ConfigNotifier")) {
                t.join(5000);
                assertFalse(t.isAlive(), t.getName() + " still runs");
            }
        }
    }

    public static String status(Connection c, String agentName) throws Exception {
        c.commit();
        try (PreparedStatement ps = c.prepareStatement("SELECT AGENT_STATUS FROM MGW_GATEWAY WHERE AGENT_NAME = ?")) {
            ps.setString(1, agentName);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /**
     * Repository rows of an outbound job from a new RAW queue to MQ queue <link>.OUT: MQ base link
     * <link>, foreign queue Q@<link>, subscriber <link>_SUB, enabled schedule; returns their guids.
     */
    public static byte[][] outboundJob(Connection c, String agentName, String aqQueue, String link) throws Exception {
        String qt = aqQueue + "_QT";
        c.prepareCall("begin dbms_aqadm.create_queue_table(queue_table => '" + qt + "', queue_payload_type => 'RAW');"
                + " dbms_aqadm.create_queue(queue_name => '" + aqQueue + "', queue_table => '" + qt + "');"
                + " dbms_aqadm.start_queue(queue_name => '" + aqQueue + "'); end;").execute();
        MQQueueManager.defineQueue(QMGR, link + ".OUT");
        MQQueueManager.defineQueue(QMGR, link + ".LOG");
        byte[][] g = {guid(), guid(), guid(), guid()};
        sql(c, "INSERT INTO MGW_LINKS(GUID, LINK_NAME, AGENT_NAME, LINK_TYPE, QUEUE_MANAGER, INTERFACE_TYPE,"
                + " OUTBOUND_LOG_QUEUE) VALUES (?, ?, ?, ?, ?, 1, ?)", g[0], link, agentName,
                AdminMgr.LINK_TYPE_MQ, QMGR, link + ".LOG");
        sql(c, "INSERT INTO MGW_FOREIGN_QUEUES(GUID, NAME, LINK_NAME, PROVIDER_QUEUE, DOMAIN) VALUES (?, 'Q', ?, ?, ?)",
                g[1], link, link + ".OUT", AdminMgr.DOMAIN_QUEUE);
        sql(c, "INSERT INTO MGW_SUBSCRIBERS(GUID, SUBSCRIBER_ID, PROPAGATION_TYPE, QUEUE_NAME, DESTINATION,"
                + " CONFIG_STATE, FLAGS) VALUES (?, ?, ?, ?, ?, ?, 0)", g[2], link + "_SUB",
                AdminMgr.PROPAGATION_OUTBOUND, aqQueue, "Q@" + link, AdminMgr.SUB_VALID);
        sql(c, "INSERT INTO MGW_SCHEDULES(GUID, SCHEDULE_ID, PROPAGATION_TYPE, SOURCE, DESTINATION, LATENCY, STATE)"
                + " VALUES (?, ?, ?, ?, ?, 1, ?)", g[3], link + "_SCH", AdminMgr.PROPAGATION_OUTBOUND, aqQueue,
                "Q@" + link, AdminMgr.SCH_ENABLED);
        c.commit();
        return g;
    }

    public static byte[] enqueueRaw(Connection c, String queue, String text) throws Exception {
        return enqueueRaw(c, queue, text.getBytes("UTF-8"));
    }

    /** Enqueues a RAW message and commits; returns its msgid. */
    public static byte[] enqueueRaw(Connection c, String queue, byte[] payload) throws Exception {
        try (CallableStatement cs = c.prepareCall("{call sys.mgw_aqdriver.ENQUEUE_RAW_MSG(?,?,?,?,?)}")) {
            cs.setString(1, queue);
            cs.setNull(2, Types.STRUCT);
            cs.setNull(3, Types.STRUCT);
            cs.setBytes(4, payload);
            cs.registerOutParameter(5, OracleTypes.RAW);
            cs.execute();
            c.commit();
            return cs.getBytes(5);
        }
    }

    /** The body of the next message of the MQ queue (waits up to 20 s). */
    public static String receiveMq(String queue) throws Exception {
        return receiveMq(queue, 20000);
    }

    /** The body of the next message of the MQ queue, or null when none comes within waitMillis. */
    public static String receiveMq(String queue, int waitMillis) throws Exception {
        MQQueue q = new MQQueueManager(QMGR, null).accessQueue(queue, 1, null, null, null);
        MQGetMessageOptions gmo = new MQGetMessageOptions();
        gmo.options = 1;
        gmo.waitInterval = waitMillis;
        MQMessage m = new MQMessage();
        try {
            q.get(m, gmo);
        } catch (MQException e) {
            return null;
        } finally {
            q.close();
        }
        byte[] b = new byte[m.getDataLength()];
        m.readFully(b);
        return new String(b, "UTF-8");
    }

    public static int count(Connection c, String table, byte[] guid) throws Exception {
        c.commit();
        try (PreparedStatement ps = c.prepareStatement("SELECT COUNT(*) FROM " + table + " WHERE GUID = ?")) {
            ps.setBytes(1, guid);
            ResultSet rs = ps.executeQuery();
            rs.next();
            return rs.getInt(1);
        }
    }

    public static byte[] guid() {
        return MgwUtil.hexToBytes(UUID.randomUUID().toString().replace("-", ""));
    }

    public static void sql(Connection c, String sql, Object... binds) throws Exception {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < binds.length; i++) {
                ps.setObject(i + 1, binds[i]);
            }
            ps.executeUpdate();
        }
    }
}

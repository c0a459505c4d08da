package oracle.mgw.admin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.jms.BytesMessage;
import javax.jms.Session;
import javax.jms.TextMessage;

import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;
import oracle.jdbc.pool.OracleDataSource;
import oracle.mgw.common.JmsMessage;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgLink;
import oracle.mgw.common.OPHandle;
import oracle.mgw.drivers.JmsSession;
import oracle.mgw.drivers.aq.AQConstants;
import oracle.mgw.drivers.aq.sqlj.MgwAqDequeueOptions_T;
import oracle.mgw.drivers.aq.sqlj.MgwAqMessageProps_T;
import oracle.mgw.drivers.aq.sqlj.MgwBasicMsg_T;
import oracle.mgw.drivers.aq.sqlj.MgwTibrvMsg_T;
import oracle.mgw.drivers.mq.MQLinkParamsNFactory;
import oracle.mgw.engine.Agent;

/**
 * Plays the database's and the foreign systems' part in tests: configuration rows, queues, messages, the
 * agent's start and stop.
 */
public final class AgentHost {

    /**
     * The single MQ queue manager that mqLink, putMq and getMq use for every queue.
     */
    public static final String QMGR = "AgentHost";
    public static final String AGENT = MgwUtil.DEFAULT_AGENT_NAME;
    private static final String STATUS = "SELECT AGENT_STATUS FROM MGW_GATEWAY WHERE AGENT_NAME = ?";

    /** A connection to stand-in database db, autocommit off. */
    public static Connection connect(String db) throws Exception {
        OracleDataSource ds = new OracleDataSource();
        ds.setURL("jdbc:oracle:thin:@" + db);
        Connection c = ds.getConnection("mgwagent", "pw");
        // With autocommit off, the helper inserts land together at the next commit; startAgent and
        // query commit.
        c.setAutoCommit(false);
        return c;
    }

    /** Commits c, starts the agent as the database would and waits until it is RUNNING. */
    public static Thread startAgent(Connection c, String db) throws Exception {
        // The agent reads the configuration through its own connection, so rows left uncommitted
        // here would be invisible to it.
        c.commit();
        Thread agent = new Thread(() -> Agent.main(new String[] {db, "mgwagent", "pw", "thin", AGENT,
            "target/mgw-test.log"}), AGENT);
        agent.start();
        // waitFor gives up after about 10 s and returns the last status, so this assertion reports
        // the status that was reached.
        assertEquals(AdminMgr.AGENT_RUNNING, waitFor(c, AdminMgr.AGENT_RUNNING, STATUS, AGENT));
        return agent;
    }

    public static void stopAgent(Connection c, Thread agent) throws Exception {
        new DBPipe(c, NotifConstants.cmdPipeName(AGENT), false)
                .sendMessage(NotifConstants.message(NotifConstants.SHUTDOWN, null, null));
        // The join is bounded at 30 s, so a hung agent fails the next assertion instead of
        // blocking the test run.
        agent.join(30000);
        assertFalse(agent.isAlive());
        // The agent's status row must be back to not started once it has ended.
        assertEquals(AdminMgr.AGENT_NOT_STARTED, query(c, STATUS, AGENT));
        // a stopped thread signals that it is done just before it ends
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Waits for the agent's helper threads, such as worker0 or worker12, so a following
            // test does not meet threads left over from this agent.
            if (t.getName().matches("worker\\d+|Polling|CmdNotifier|ConfigNotifier")) {
                t.join(5000);
                assertFalse(t.isAlive(), t.getName() + " still runs");
            }
        }
    }

    // ---- configuration

    /** Started AQ queue <queue> of the payload type in queue table <queue>_QT; commits. */
    public static void createQueue(Connection c, String queue, String payload, boolean multi) throws Exception {
        // The queue table is named <queue>_QT; with multi it takes multiple consumers, so
        // subscribers can be added to the queue.
        c.prepareCall("begin dbms_aqadm.create_queue_table(queue_table => '" + queue + "_QT', queue_payload_type => '"
                + payload + "'" + (multi ? ", multiple_consumers => TRUE" : "") + ");"
                + " dbms_aqadm.create_queue(queue_name => '" + queue + "', queue_table => '" + queue + "_QT');"
                + " dbms_aqadm.start_queue(queue_name => '" + queue + "'); end;").execute();
        c.commit();
    }

    /** MQ base link <link> on QMGR: foreign queue Q@<link> is MQ queue <link>.OUT, log queues <link>.ILOG, .OLOG. */
    public static byte[][] mqLink(Connection c, String link) throws Exception {
        // The three MQ queues exist before the link row that names them is inserted.
        for (String q : new String[] {".OUT", ".ILOG", ".OLOG"}) {
            MQQueueManager.defineQueue(QMGR, link + q);
        }
        return mqLink(c, link, QMGR, MQLinkParamsNFactory.MQ_BASE_JAVA_INTERFACE, link + ".OUT");
    }

    /**
     * MQ link <link> of the interface type with log queues <link>.ILOG, <link>.OLOG and foreign queue Q@<link>
     * for provQ; returns the guids of the link and the foreign queue.
     */
    public static byte[][] mqLink(Connection c, String link, String qmgr, int type, String provQ) throws Exception {
        byte[] g = guid();
        sql(c, "INSERT INTO MGW_LINKS(GUID, LINK_NAME, AGENT_NAME, LINK_TYPE, QUEUE_MANAGER, INTERFACE_TYPE,"
                + " INBOUND_LOG_QUEUE, OUTBOUND_LOG_QUEUE) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", g, link, AGENT,
                AdminMgr.LINK_TYPE_MQ, qmgr, type, link + ".ILOG", link + ".OLOG");
        // Only the JMS topic interface registers the foreign queue in the topic domain; every
        // other type uses the queue domain.
        return new byte[][] {g, foreignQueue(c, "Q", link, provQ,
                type == MQLinkParamsNFactory.MQ_JMS_TOPIC_INTERFACE ? AdminMgr.DOMAIN_TOPIC : AdminMgr.DOMAIN_QUEUE)};
    }

    /** Foreign AQ link <link> to database db with its log queues (there); of JMS type if jms. */
    public static void aqLink(Connection c, String link, String db, String ilog, String olog, boolean jms)
            throws Exception {
        byte[] g = guid();
        sql(c, "INSERT INTO MGW_LINKS(GUID, LINK_NAME, AGENT_NAME, LINK_TYPE, USERNAME, PASSWORD, INBOUND_LOG_QUEUE,"
                + " OUTBOUND_LOG_QUEUE) VALUES (?, ?, ?, ?, 'mgwu', 'pw', ?, ?)", g, link, AGENT, AdminMgr.LINK_TYPE_AQ,
                ilog, olog);
        // One insert adds three option rows, so g is bound once for each OWNER_GUID.
        sql(c, "INSERT INTO MGW_OPTIONS(OWNER_GUID, NAME, VALUE) VALUES (?, 'AQ_DATABASE', ?), (?, 'AQ_DBCONN_TYPE',"
                + " 'thin'), (?, 'AQ_LINK_TYPE', ?)", g, db, g, g, jms ? "jms" : "native");
    }

    /** Registers provQ of the link as foreign queue <name>@<link> of the domain; returns its guid. */
    public static byte[] foreignQueue(Connection c, String name, String link, String provQ, int domain)
            throws Exception {
        byte[] g = guid();
        sql(c, "INSERT INTO MGW_FOREIGN_QUEUES(GUID, NAME, LINK_NAME, PROVIDER_QUEUE, DOMAIN) VALUES (?, ?, ?, ?, ?)",
                g, name, link, provQ, domain);
        return g;
    }

    /** Subscriber subId with its enabled schedule <subId>_SCH from src to dest; returns their guids. */
    public static byte[][] job(Connection c, String subId, int propType, String src, String dest, String exq,
            int flags) throws Exception {
        // g[0] is the subscriber's guid and g[1] the schedule's.
        byte[][] g = {guid(), guid()};
        sql(c, "INSERT INTO MGW_SUBSCRIBERS(GUID, SUBSCRIBER_ID, PROPAGATION_TYPE, QUEUE_NAME, DESTINATION,"
                + " EXCEPTION_QUEUE, CONFIG_STATE, FLAGS) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", g[0], subId, propType, src,
                dest, exq, AdminMgr.SUB_VALID, flags);
        sql(c, "INSERT INTO MGW_SCHEDULES(GUID, SCHEDULE_ID, PROPAGATION_TYPE, SOURCE, DESTINATION, LATENCY, STATE)"
                + " VALUES (?, ?, ?, ?, ?, 1, ?)", g[1], subId + "_SCH", propType, src, dest, AdminMgr.SCH_ENABLED);
        return g;
    }

    /**
     * Outbound job <link>_SUB from new RAW queue aqQueue to Q@<link> of new MQ base link <link> (see mqLink);
     * commits; returns the guids of link, foreign queue, subscriber and schedule.
     */
    public static byte[][] outboundJob(Connection c, String aqQueue, String link) throws Exception {
        createQueue(c, aqQueue, "RAW", false);
        byte[][] l = mqLink(c, link);
        byte[][] j = job(c, link + "_SUB", AdminMgr.PROPAGATION_OUTBOUND, aqQueue, "Q@" + link, null, 0);
        c.commit();
        // The order is link, foreign queue, subscriber, schedule; the tests use g[2] as the
        // subscriber and pair notification actions with g by index.
        return new byte[][] {l[0], l[1], j[0], j[1]};
    }

    public static byte[] guid() {
        // A UUID without dashes has 32 hex digits, which gives a 16-byte guid.
        return MgwUtil.hexToBytes(UUID.randomUUID().toString().replace("-", ""));
    }

    public static void sql(Connection c, String sql, Object... binds) throws Exception {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < binds.length; i++) {
                // JDBC parameters count from 1.
                ps.setObject(i + 1, binds[i]);
            }
            ps.executeUpdate();
        }
    }

    /** The first column of the query's first row, null if none; commits first to see what others committed. */
    public static Object query(Connection c, String sql, Object... binds) throws Exception {
        // This also commits whatever inserts the caller left pending.
        c.commit();
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < binds.length; i++) {
                ps.setObject(i + 1, binds[i]);
            }
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    /** The query's value once it equals expected, or its last one after 10 s. */
    public static Object waitFor(Connection c, Object expected, String sql, Object... binds) throws Exception {
        // expected must be of the class the driver returns, since equals is used: Long 0 never
        // equals Integer 0.
        return waitFor(() -> query(c, sql, binds), expected::equals);
    }

    /** What get gives once ok accepts it, or its last value after 10 s. */
    public static <T> T waitFor(Callable<T> get, Predicate<T> ok) throws Exception {
        T v = get.call();
        // 200 polls 50 ms apart make about 10 s, plus the time the queries take.
        for (int i = 0; i < 200 && !ok.test(v); i++) {
            Thread.sleep(50);
            v = get.call();
        }
        return v;
    }

    // ---- AQ messages

    /** Enqueues a payload of the kind (RAW, BASIC, TIBRV) with props (null: defaults); commits; returns its msgid. */
    public static byte[] enqueue(Connection c, String queue, String kind, MgwAqMessageProps_T props, Object payload)
            throws Exception {
        try (OracleCallableStatement cs = (OracleCallableStatement) c.prepareCall("{call sys.mgw_aqdriver.ENQUEUE_"
                + kind + "_MSG(?,?,?,?,?)}")) {
            cs.setString(1, queue);
            cs.setNull(2, Types.STRUCT);
            cs.setObject(3, props);
            cs.setObject(4, payload);
            cs.registerOutParameter(5, OracleTypes.RAW);
            cs.execute();
            c.commit();
            // The message id is read from the out parameter after the commit.
            return cs.getBytes(5);
        }
    }

    public static byte[] enqueueRaw(Connection c, String queue, String text) throws Exception {
        // getBytes uses the platform's default charset.
        return enqueue(c, queue, "RAW", null, text.getBytes());
    }

    /** A dequeued message: its AQ properties and payload (RAW bytes or the SYS.MGW_<kind>_MSG_T). */
    public record AqMsg(MgwAqMessageProps_T props, Object payload) {
    }

    /** The next message of queue, a payload of the kind (RAW, BASIC, TIBRV), waiting up to 20 s. */
    public static AqMsg dequeue(Connection c, String queue, String kind) throws Exception {
        return dequeue(c, queue, kind, null, 20);
    }

    /** The next message of queue for consumer (null: any), waiting up to wait s; null if none came; commits. */
    public static AqMsg dequeue(Connection c, String queue, String kind, String consumer, int wait) throws Exception {
        // The kind picks the procedure, such as DEQUEUE_RAW_MSG or DEQUEUE_BASIC_MSG.
        try (OracleCallableStatement cs = (OracleCallableStatement) c.prepareCall("{call sys.mgw_aqdriver.DEQUEUE_"
                + kind + "_MSG(?,?,?,?)}")) {
            cs.setString(1, queue);
            // The message is removed as it is read, and wait is passed in seconds.
            cs.setObject(2, new MgwAqDequeueOptions_T(consumer, AQConstants.AQC_REMOVE, AQConstants.AQC_NEXT_MESSAGE,
                    null, wait, null, null, null));
            cs.registerOutParameter(3, OracleTypes.STRUCT, "SYS.MGW_AQ_MESSAGE_PROPS_T");
            boolean raw = kind.equals("RAW");
            if (raw) {
                cs.registerOutParameter(4, OracleTypes.RAW);
            }
            else {
                cs.registerOutParameter(4, OracleTypes.STRUCT, "SYS.MGW_" + kind + "_MSG_T");
            }
            cs.execute();
            return new AqMsg((MgwAqMessageProps_T) cs.getORAData(3, MgwAqMessageProps_T.getORADataFactory()),
                    raw ? cs.getBytes(4) : cs.getORAData(4, kind.equals("BASIC") ? MgwBasicMsg_T.getORADataFactory()
                    : MgwTibrvMsg_T.getORADataFactory()));
        }
        catch (SQLException e) {
            // Any other SQL error fails the test here instead of reading as an empty queue.
            assertEquals(25228, e.getErrorCode());    // none came
            return null;
        }
        finally {
            // Committing in finally ends the dequeue transaction, so the message is gone for good,
            // and the transaction also ends after a timeout.
            c.commit();
        }
    }

    public static byte[] dequeueRaw(Connection c, String queue) throws Exception {
        return dequeueRaw(c, queue, null, 20);
    }

    public static byte[] dequeueRaw(Connection c, String queue, String consumer, int wait) throws Exception {
        AqMsg m = dequeue(c, queue, "RAW", consumer, wait);
        // null when no message came within wait.
        return m == null ? null : (byte[]) m.payload();
    }

    // ---- MQ messages

    public static void putMq(String queue, String text, byte[] raw) throws Exception {
        putMq(queue, new MQMessage(), text, raw);
    }

    /** Puts m with a text (format MQSTR) or else a raw body on the MQ queue, outside syncpoint. */
    public static void putMq(String queue, MQMessage m, String text, byte[] raw) throws Exception {
        // Each call opens its own connection to QMGR.
        MQQueue q = new MQQueueManager(QMGR, null).accessQueue(queue, 0x10, null, null, null);
        if (text != null) {
            // The format name is padded to the eight characters of the MQ format field.
            m.format = "MQSTR   ";
            m.writeString(text);
        }
        else {
            m.write(raw);
        }
        MQPutMessageOptions pmo = new MQPutMessageOptions();
        pmo.options = 4;       // no syncpoint
        q.put(m, pmo);
        q.close();
    }

    /** The body of the next message of the MQ queue (waits up to 20 s). */
    public static String receiveMq(String queue) throws Exception {
        MQMessage m = getMq(queue, 20000);
        assertNotNull(m, "nothing arrived in " + queue);
        // The whole body is read as one string.
        return m.readStringOfByteLength(m.getDataLength());
    }

    /** The next message of the MQ queue, waiting up to wait ms; null if none came. */
    public static MQMessage getMq(String queue, int wait) throws Exception {
        MQQueue q = new MQQueueManager(QMGR, null).accessQueue(queue, 2, null, null, null);
        MQGetMessageOptions gmo = new MQGetMessageOptions();
        gmo.options = wait > 0 ? 1 : 0;
        gmo.waitInterval = wait;
        MQMessage m = new MQMessage();
        try {
            q.get(m, gmo);
            return m;
        }
        catch (MQException e) {
            // Only this reason code counts as an empty queue; any other MQ failure fails the test.
            assertEquals(2033, e.reasonCode);
            return null;
        }
        finally {
            // The queue is closed whether or not a message came.
            q.close();
        }
    }

    // ---- JMS messages through a link, as the engine drives it

    /** Sends a text message "hello" and a bytes message {1, 2, 3}, each with a property, in one operation. */
    public static void sendTextAndBytes(MsgLink link, String prodId) throws Exception {
        OPHandle oph = link.startOperation();
        // The handle from a JMS link is taken to be a JmsSession.
        Session s = ((JmsSession) oph).getJmsSession();
        TextMessage text = s.createTextMessage("hello");
        text.setStringProperty("colour", "red");
        BytesMessage bytes = s.createBytesMessage();
        bytes.writeBytes(new byte[] {1, 2, 3});
        bytes.setIntProperty("count", 3);
        // Both sends use one handle and a single commit, so both messages arrive together or not
        // at all.
        link.send(new JmsMessage(text), link.getProducer(prodId, oph));
        link.send(new JmsMessage(bytes), link.getProducer(prodId, oph));
        link.commit(oph);
    }

    /** Receives what sendTextAndBytes sent, and then nothing. */
    public static void receiveTextAndBytes(MsgLink link, String consId) throws Exception {
        OPHandle oph = link.startOperation();
        MsgConsumer cons = link.getConsumer(consId, oph);
        TextMessage text = (TextMessage) ((JmsMessage) link.receive(cons)).getMessage();
        BytesMessage bytes = (BytesMessage) ((JmsMessage) link.receive(cons)).getMessage();
        // A third receive must find nothing.
        assertNull(link.receive(cons));
        link.commit(oph);
        assertEquals("hello", text.getText());
        assertEquals("red", text.getStringProperty("colour"));
        // The buffer is one byte longer than the body, so readBytes must return 3 and leave the
        // last byte at 0.
        byte[] b = new byte[4];
        assertEquals(3, bytes.readBytes(b));
        assertArrayEquals(new byte[] {1, 2, 3, 0}, b);
        assertEquals(3, bytes.getIntProperty("count"));
    }
}

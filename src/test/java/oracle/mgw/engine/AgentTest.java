package oracle.mgw.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import oracle.jdbc.OracleTypes;
import oracle.jdbc.pool.OracleDataSource;
import oracle.mgw.admin.AdminMgr;
import oracle.mgw.admin.DBPipe;
import oracle.mgw.admin.NotifConstants;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.drivers.aq.AQMessageID;

class AgentTest {

    private static final String AGENT = MgwUtil.DEFAULT_AGENT_NAME;

    @Test
    void restartedAgentResumesFromItsLogRecordsAndStopsAllItsThreads() throws Exception {
        Connection conn = configure("AGENTTEST");
        MQQueue out = new MQQueueManager(m_qmgr, null).accessQueue("OUTQ", 1, null, null, null);

        enqueue(conn, "MGWU.SRC", "first".getBytes("UTF-8"));
        startAgent();
        assertEquals("first", receive(out, 20000));
        stopAgent(conn);
        // the second run starts from the log records the first one left: nothing is sent twice
        enqueue(conn, "MGWU.SRC", "second".getBytes("UTF-8"));
        startAgent();
        assertEquals("second", receive(out, 20000));
        stopAgent(conn);
        assertNull(receive(out, 0));
        conn.close();
    }

    @Test
    void messageSentBeforeACrashIsRemovedFromTheSourceNotSentAgain() throws Exception {
        Connection conn = configure("AGENTCRASH");
        MQQueue out = new MQQueueManager(m_qmgr, null).accessQueue("OUTQ", 1, null, null, null);
        // the state a crash leaves after the MQ commit of request 0, before the AQ commit
        byte[] sent = enqueue(conn, "MGWU.SRC", "sent".getBytes("UTF-8"));
        enqueue(conn, "SYS.MGW_SEND_LOG", new DeqLogRec("SUB1", m_subGuid, 0, 1,
                new MessageID[] { new AQMessageID(sent) }, new boolean[] { true }, LogRec.DEQ_LOG_REC)
                .toLogMessage().getRawLog());
        MQMessage enqLog = new MQMessage();
        enqLog.write(new EnqLogRec("SUB1", m_subGuid, 0, 1, 0, null, LogRec.ENQ_LOG_REC).toLogMessage().getRawLog());
        new MQQueueManager(m_qmgr, null).accessQueue("OLOG", 16, null, null, null)
                .put(enqLog, new MQPutMessageOptions());

        startAgent();
        enqueue(conn, "MGWU.SRC", "next".getBytes("UTF-8"));
        assertEquals("next", receive(out, 20000));
        stopAgent(conn);
        assertNull(receive(out, 0));
        try (ResultSet rs = conn.prepareStatement("SELECT COUNT(*) FROM AQ_MESSAGES WHERE QUEUE IN ('SRC',"
                + " 'MGW_SEND_LOG')").executeQuery()) {
            rs.next();
            assertEquals(0, rs.getInt(1));
        }
        conn.close();
    }

    private String m_db;
    private String m_qmgr;
    private String m_subGuid;

    // an outbound job from the RAW queue MGWU.SRC to the MQ queue OUTQ (link MQLINK, log queue OLOG)
    private Connection configure(String db) throws Exception {
        m_db = db;
        m_qmgr = "QM_" + db;
        OracleDataSource ds = new OracleDataSource();
        ds.setURL("jdbc:oracle:thin:@" + db);
        Connection conn = ds.getConnection("mgwadm", "mgwadm");
        conn.setAutoCommit(false);
        conn.prepareCall("begin dbms_aqadm.create_queue_table(queue_table => 'MGWU.SRC_QT',"
                + " queue_payload_type => 'RAW'); dbms_aqadm.create_queue(queue_name => 'MGWU.SRC',"
                + " queue_table => 'MGWU.SRC_QT'); dbms_aqadm.start_queue(queue_name => 'MGWU.SRC'); end;").execute();
        MQQueueManager.defineQueue(m_qmgr, "OUTQ");
        MQQueueManager.defineQueue(m_qmgr, "OLOG");
        sql(conn, "INSERT INTO MGW_LINKS(GUID, LINK_NAME, AGENT_NAME, LINK_TYPE, QUEUE_MANAGER, INTERFACE_TYPE,"
                + " OUTBOUND_LOG_QUEUE) VALUES (?, 'MQLINK', ?, ?, ?, 1, 'OLOG')", AGENT, AdminMgr.LINK_TYPE_MQ, m_qmgr);
        sql(conn, "INSERT INTO MGW_FOREIGN_QUEUES(GUID, NAME, LINK_NAME, PROVIDER_QUEUE, DOMAIN)"
                + " VALUES (?, 'DESTQ', 'MQLINK', 'OUTQ', ?)", AdminMgr.DOMAIN_QUEUE);
        m_subGuid = sql(conn, "INSERT INTO MGW_SUBSCRIBERS(GUID, SUBSCRIBER_ID, PROPAGATION_TYPE, QUEUE_NAME,"
                + " DESTINATION, CONFIG_STATE, FLAGS) VALUES (?, 'SUB1', ?, 'MGWU.SRC', 'DESTQ@MQLINK', ?, 0)",
                AdminMgr.PROPAGATION_OUTBOUND, AdminMgr.SUB_VALID);
        sql(conn, "INSERT INTO MGW_SCHEDULES(GUID, SCHEDULE_ID, PROPAGATION_TYPE, SOURCE, DESTINATION, LATENCY,"
                + " STATE) VALUES (?, 'SCH1', ?, 'MGWU.SRC', 'DESTQ@MQLINK', 1, ?)",
                AdminMgr.PROPAGATION_OUTBOUND, AdminMgr.SCH_ENABLED);
        conn.commit();
        return conn;
    }

    private Thread m_agent;

    private static byte[] enqueue(Connection conn, String queue, byte[] payload) throws Exception {
        try (CallableStatement cs = conn.prepareCall("{call sys.mgw_aqdriver.ENQUEUE_RAW_MSG(?,?,?,?,?)}")) {
            cs.setString(1, queue);
            cs.setNull(2, Types.STRUCT);
            cs.setNull(3, Types.STRUCT);
            cs.setBytes(4, payload);
            cs.registerOutParameter(5, OracleTypes.RAW);
            cs.execute();
            conn.commit();
            return cs.getBytes(5);
        }
    }

    private void startAgent() {
        m_agent = new Thread(() -> Agent.main(new String[] { m_db, "mgwagent", "pw", "thin", AGENT,
                "target/mgw-test.log" }), "agent");
        m_agent.start();
    }

    private void stopAgent(Connection conn) throws Exception {
        for (int i = 0; i < 200 && !AdminMgr.AGENT_RUNNING.equals(status(conn)); i++)
            Thread.sleep(50);
        new DBPipe(conn, NotifConstants.cmdPipeName(AGENT), false)
                .sendMessage(NotifConstants.message(NotifConstants.SHUTDOWN, null, null));
        m_agent.join(20000);
        assertFalse(m_agent.isAlive());
        assertEquals(AdminMgr.AGENT_NOT_STARTED, status(conn));
        for (Thread t : Thread.getAllStackTraces().keySet())
            assertFalse(t.isAlive() && t.getName().matches("worker\\d+|Polling|CmdNotifier|ConfigNotifier"),
                    t.getName() + " still runs");
    }

    private static String status(Connection conn) throws Exception {
        conn.commit();
        try (ResultSet rs = conn.prepareStatement("SELECT AGENT_STATUS FROM MGW_GATEWAY WHERE AGENT_NAME = '"
                + AGENT + "'").executeQuery()) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    private static String receive(MQQueue q, int waitMillis) throws Exception {
        MQGetMessageOptions gmo = new MQGetMessageOptions();
        gmo.options = 1; // wait
        gmo.waitInterval = waitMillis;
        MQMessage m = new MQMessage();
        try {
            q.get(m, gmo);
        } catch (MQException e) {
            return null;
        }
        byte[] b = new byte[m.getDataLength()];
        m.readFully(b);
        return new String(b, "UTF-8");
    }

    // inserts a repository row with a new guid as the first bind; returns the guid as the engine has it
    private static String sql(Connection conn, String sql, Object... binds) throws Exception {
        String guid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setBytes(1, MgwUtil.hexToBytes(guid));
            for (int i = 0; i < binds.length; i++)
                ps.setObject(i + 2, binds[i]);
            ps.executeUpdate();
        }
        return MgwUtil.bytesToHex(MgwUtil.hexToBytes(guid));
    }
}

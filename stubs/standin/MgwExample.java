// Host example (not a stand-in of a vendor class): it plays the database's part for a person trying the
// program. It puts a configuration into the stand-in database (an AQ queue, an MQ base link with a
// registered MQ queue, a subscriber AQ -> MQ and an enabled schedule), starts the agent in this JVM,
// enqueues a few RAW messages, prints what arrives in the MQ queue and shuts the agent down with the
// shutdown command on its command pipe.
package standin;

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
import oracle.mgw.admin.AdminMgr;
import oracle.mgw.admin.DBPipe;
import oracle.mgw.admin.NotifConstants;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.engine.Agent;

public class MgwExample {
    private static final String DB = "MGWDEMO";
    private static final String AGENT = MgwUtil.DEFAULT_AGENT_NAME;
    private static final String QMGR = "QM_DEMO";
    private static final String MQ_QUEUE = "DEMO.OUT";
    private static final String AQ_QUEUE = "MGWU.DEMO_SRC";

    public static void main(String[] args) throws Exception {
        OracleDataSource ds = new OracleDataSource();
        ds.setURL("jdbc:oracle:thin:@" + DB);
        Connection conn = ds.getConnection("mgwadm", "mgwadm");
        conn.setAutoCommit(false);

        // the AQ queue (source) and the MQ queues (destination and the link's log queues)
        conn.prepareCall("begin dbms_aqadm.create_queue_table(queue_table => 'MGWU.DEMO_QT',"
                + " queue_payload_type => 'RAW'); dbms_aqadm.create_queue(queue_name => '" + AQ_QUEUE + "',"
                + " queue_table => 'MGWU.DEMO_QT'); dbms_aqadm.start_queue(queue_name => '" + AQ_QUEUE + "'); end;")
                .execute();
        MQQueueManager.defineQueue(QMGR, MQ_QUEUE);
        MQQueueManager.defineQueue(QMGR, "DEMO.ILOG");
        MQQueueManager.defineQueue(QMGR, "DEMO.OLOG");

        // the configuration in the repository tables
        sql(conn, "INSERT INTO MGW_LINKS(GUID, LINK_NAME, AGENT_NAME, LINK_TYPE, QUEUE_MANAGER, INTERFACE_TYPE,"
                + " MAX_CONNECTIONS, INBOUND_LOG_QUEUE, OUTBOUND_LOG_QUEUE) VALUES (?, 'MQLINK', ?, ?, ?, 1, 2,"
                + " 'DEMO.ILOG', 'DEMO.OLOG')", guid(), AGENT, AdminMgr.LINK_TYPE_MQ, QMGR);
        sql(conn, "INSERT INTO MGW_FOREIGN_QUEUES(GUID, NAME, LINK_NAME, PROVIDER_QUEUE, DOMAIN, FLAGS)"
                + " VALUES (?, 'DESTQ', 'MQLINK', ?, ?, 0)", guid(), MQ_QUEUE, AdminMgr.DOMAIN_QUEUE);
        sql(conn, "INSERT INTO MGW_SUBSCRIBERS(GUID, SUBSCRIBER_ID, PROPAGATION_TYPE, QUEUE_NAME, DESTINATION,"
                + " CONFIG_STATE, FLAGS) VALUES (?, 'SUB_DEMO', ?, ?, 'DESTQ@MQLINK', ?, 0)",
                guid(), AdminMgr.PROPAGATION_OUTBOUND, AQ_QUEUE, AdminMgr.SUB_VALID);
        sql(conn, "INSERT INTO MGW_SCHEDULES(GUID, SCHEDULE_ID, PROPAGATION_TYPE, SOURCE, DESTINATION, LATENCY,"
                + " STATE, FLAGS) VALUES (?, 'SCH_DEMO', ?, ?, 'DESTQ@MQLINK', 1, ?, 0)",
                guid(), AdminMgr.PROPAGATION_OUTBOUND, AQ_QUEUE, AdminMgr.SCH_ENABLED);
        conn.commit();

        // the agent, as the database would launch it
        Thread agent = new Thread(() -> Agent.main(new String[] {DB, "mgwagent", "mgwagent", "thin", AGENT,
            "target/mgw_example.log"}), "agent");
        agent.start();
        waitForStatus(conn, AdminMgr.AGENT_RUNNING);
        System.out.println("Agent is running (log: target/mgw_example.log)");

        for (int i = 1; i <= 3; i++) {
            String text = "message " + i + " from AQ";
            CallableStatement cs = conn.prepareCall("{call sys.mgw_aqdriver.ENQUEUE_RAW_MSG(?,?,?,?,?)}");
            cs.setString(1, AQ_QUEUE);
            cs.setNull(2, Types.STRUCT);
            cs.setNull(3, Types.STRUCT);
            cs.setBytes(4, text.getBytes("UTF-8"));
            cs.registerOutParameter(5, OracleTypes.RAW);
            cs.execute();
            cs.close();
            System.out.println("enqueued into " + AQ_QUEUE + ": " + text);
        }
        conn.commit();

        MQQueue out = new MQQueueManager(QMGR, null).accessQueue(MQ_QUEUE, 1, null, null, null);
        MQGetMessageOptions gmo = new MQGetMessageOptions();
        gmo.options = 1;             // wait
        gmo.waitInterval = 20000;
        for (int i = 1; i <= 3; i++) {
            MQMessage m = new MQMessage();
            try {
                out.get(m, gmo);
            }
            catch (MQException e) {
                System.out.println("nothing more arrived in " + MQ_QUEUE);
                break;
            }
            byte[] b = new byte[m.getDataLength()];
            m.readFully(b);
            System.out.println("arrived in MQ queue " + MQ_QUEUE + ": " + new String(b, "UTF-8"));
        }
        out.close();

        new DBPipe(conn, NotifConstants.cmdPipeName(AGENT), false)
                .sendMessage(NotifConstants.message(NotifConstants.SHUTDOWN, null, null));
        System.out.println("shutdown command sent");
        agent.join(60000);
        ResultSet rs = conn.prepareStatement("SELECT s.PROPAGATED_MSGS, g.AGENT_STATUS FROM MGW_SUBSCRIBERS s,"
                + " MGW_GATEWAY g WHERE s.SUBSCRIBER_ID = 'SUB_DEMO' AND g.AGENT_NAME = '" + AGENT + "'").executeQuery();
        rs.next();
        System.out.println("agent " + (agent.isAlive() ? "still running" : "ended") + "; status " + rs.getString(2)
                + "; messages propagated by SUB_DEMO: " + rs.getInt(1));
        conn.close();
    }

    private static byte[] guid() {
        return MgwUtil.hexToBytes(UUID.randomUUID().toString().replace("-", ""));
    }

    private static void sql(Connection conn, String sql, Object... binds) throws Exception {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < binds.length; i++) {
                ps.setObject(i + 1, binds[i]);
            }
            ps.executeUpdate();
        }
    }

    private static void waitForStatus(Connection conn, String status) throws Exception {
        for (int i = 0; i < 300; i++) {
            conn.commit();
            try (PreparedStatement ps = conn.prepareStatement("SELECT AGENT_STATUS FROM MGW_GATEWAY"
                    + " WHERE AGENT_NAME = '" + AGENT + "'"); ResultSet rs = ps.executeQuery()) {
                if (rs.next() && status.equals(rs.getString(1))) {
                    return;
                }
            }
            Thread.sleep(100);
        }
        throw new IllegalStateException("agent did not reach status " + status);
    }
}

package oracle.mgw.engine;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import static oracle.mgw.admin.AgentHost.*;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Types;

import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import org.junit.jupiter.api.Test;

import oracle.jdbc.OracleTypes;
import oracle.mgw.admin.AdminMgr;
import oracle.mgw.drivers.aq.sqlj.MgwBasicMsg_T;
import oracle.mgw.drivers.aq.sqlj.MgwNameValueArray_T;
import oracle.mgw.drivers.aq.sqlj.MgwNameValue_T;
import oracle.mgw.drivers.aq.sqlj.MgwRawValue_T;
import oracle.mgw.drivers.aq.sqlj.MgwTextValue_T;

/** Native jobs through the MQ base link, run by the Agent on the stand-ins. */
class MqPropagationTest {

    @Test
    void outboundRawAndBasicMessagesArriveOnceInOrderWithTheirMqHeader() throws Exception {
        try (Connection c = connect("mqout")) {
            outboundJob(c, AGENT, "MGWU.OUT_RAW", "OUTR");
            createQueue(c, "MGWU.OUT_BASIC", "SYS.MGW_BASIC_MSG_T", false);
            mqLink(c, "OUTB");
            job(c, "OUTB", AdminMgr.PROPAGATION_OUTBOUND, "MGWU.OUT_BASIC", "Q@OUTB", null, 1);
            Thread agent = startAgent(c, "mqout", AGENT);

            for (int i = 1; i <= 3; i++) {
                enqueueRaw(c, "MGWU.OUT_RAW", "raw " + i);
            }
            enqueueBasic(c, "MGWU.OUT_BASIC", "text body", null, nv("MGW_MQ_replyToQueueName", 1, "REPLY.Q"),
                    nv("MGW_MQ_report", 6, 64), nv("MGW_MQ_correlationId", 2, "CORR".getBytes()));
            enqueueBasic(c, "MGWU.OUT_BASIC", null, new byte[] {0, 1, -1});
            for (int i = 1; i <= 3; i++) {
                assertEquals("raw " + i, receiveMq("OUTR.OUT"));
            }
            MQMessage text = getMq("OUTB.OUT", 20000);
            assertEquals("MQSTR   ", text.format);
            assertEquals("text body", text.readStringOfByteLength(text.getDataLength()));
            assertEquals("REPLY.Q", text.replyToQueueName);
            assertEquals(64, text.report);
            assertEquals("CORR", new String(text.correlationId, 0, 4));
            assertEquals(8, text.priority);        // AQ priority 1
            MQMessage raw = getMq("OUTB.OUT", 20000);
            assertEquals("MGW_Byte", raw.format);
            byte[] b = new byte[raw.getDataLength()];
            raw.readFully(b);
            assertArrayEquals(new byte[] {0, 1, -1}, b);
            assertNull(getMq("OUTR.OUT", 1500));
            assertNull(getMq("OUTB.OUT", 0));
            stopAgent(c, AGENT, agent);
        }
    }

    // ---- the database's part

    private static void createQueue(Connection c, String queue, String payload, boolean multi) throws Exception {
        c.prepareCall("begin dbms_aqadm.create_queue_table(queue_table => '" + queue + "_QT', queue_payload_type => '"
                + payload + "'" + (multi ? ", multiple_consumers => TRUE" : "") + ");"
                + " dbms_aqadm.create_queue(queue_name => '" + queue + "', queue_table => '" + queue + "_QT');"
                + " dbms_aqadm.start_queue(queue_name => '" + queue + "'); end;").execute();
    }

    /** MQ base link <link> with log queues <link>.ILOG, <link>.OLOG and foreign queue Q@<link> = MQ <link>.OUT. */
    private static void mqLink(Connection c, String link) throws Exception {
        for (String q : new String[] {".OUT", ".ILOG", ".OLOG"}) {
            MQQueueManager.defineQueue(QMGR, link + q);
        }
        sql(c, "INSERT INTO MGW_LINKS(GUID, LINK_NAME, AGENT_NAME, LINK_TYPE, QUEUE_MANAGER, INTERFACE_TYPE,"
                + " INBOUND_LOG_QUEUE, OUTBOUND_LOG_QUEUE) VALUES (?, ?, ?, ?, ?, 1, ?, ?)", guid(), link, AGENT,
                AdminMgr.LINK_TYPE_MQ, QMGR, link + ".ILOG", link + ".OLOG");
        sql(c, "INSERT INTO MGW_FOREIGN_QUEUES(GUID, NAME, LINK_NAME, PROVIDER_QUEUE, DOMAIN) VALUES (?, 'Q', ?, ?, ?)",
                guid(), link, link + ".OUT", AdminMgr.DOMAIN_QUEUE);
        c.commit();
    }

    /** Subscriber <id>_SUB and schedule <id>_SCH (enabled when state is SCH_ENABLED); returns their guids. */
    private static byte[][] job(Connection c, String id, int propType, String src, String dest, String exq, int state)
            throws Exception {
        byte[][] g = {guid(), guid()};
        sql(c, "INSERT INTO MGW_SUBSCRIBERS(GUID, SUBSCRIBER_ID, PROPAGATION_TYPE, QUEUE_NAME, DESTINATION,"
                + " EXCEPTION_QUEUE, CONFIG_STATE, FLAGS) VALUES (?, ?, ?, ?, ?, ?, ?, 0)", g[0], id + "_SUB", propType,
                src, dest, exq, AdminMgr.SUB_VALID);
        sql(c, "INSERT INTO MGW_SCHEDULES(GUID, SCHEDULE_ID, PROPAGATION_TYPE, SOURCE, DESTINATION, LATENCY, STATE)"
                + " VALUES (?, ?, ?, ?, ?, 1, ?)", g[1], id + "_SCH", propType, src, dest, state);
        c.commit();
        return g;
    }

    private static MgwNameValue_T nv(String name, int type, Object value) throws Exception {
        return new MgwNameValue_T(name, type, type == 6 ? (Integer) value : null, null,
                type == 1 ? (String) value : null, type == 2 ? (byte[]) value : null, null);
    }

    private static void enqueueBasic(Connection c, String queue, String text, byte[] raw, MgwNameValue_T... header)
            throws Exception {
        MgwBasicMsg_T msg = new MgwBasicMsg_T(header.length == 0 ? null : new MgwNameValueArray_T(header),
                text == null ? null : new MgwTextValue_T(text, null), raw == null ? null : new MgwRawValue_T(raw, null));
        try (CallableStatement cs = c.prepareCall("{call sys.mgw_aqdriver.ENQUEUE_BASIC_MSG(?,?,?,?,?)}")) {
            cs.setString(1, queue);
            cs.setNull(2, Types.STRUCT);
            cs.setNull(3, Types.STRUCT);
            cs.setObject(4, msg);
            cs.registerOutParameter(5, OracleTypes.RAW);
            cs.execute();
        }
        c.commit();
    }

    /** The next message of the MQ queue, waiting up to wait ms; null if none came. */
    private static MQMessage getMq(String queue, int wait) throws Exception {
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
            assertEquals(2033, e.reasonCode);
            return null;
        }
        finally {
            q.close();
        }
    }
}

package oracle.mgw.engine;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static oracle.mgw.admin.AgentHost.*;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import org.junit.jupiter.api.Test;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;
import oracle.mgw.admin.AdminMgr;
import oracle.mgw.admin.DBQueue;
import oracle.mgw.admin.NotifConstants;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.drivers.aq.AQMessageID;
import oracle.mgw.drivers.aq.sqlj.MgwAqDequeueOptions_T;
import oracle.mgw.drivers.aq.sqlj.MgwAqMessageProps_T;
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
            job(c, "OUTB", AdminMgr.PROPAGATION_OUTBOUND, "MGWU.OUT_BASIC", "Q@OUTB", null, AdminMgr.SCH_ENABLED);
            Thread agent = startAgent(c, "mqout", AGENT);

            for (int i = 1; i <= 3; i++) {
                enqueueRaw(c, "MGWU.OUT_RAW", "raw " + i);
            }
            enqueueBasic(c, "MGWU.OUT_BASIC", new MgwAqMessageProps_T(0, 0, 60, null, null, null, null, null, null,
                    null, null), "text body", null, nv("MGW_MQ_replyToQueueName", 1, "REPLY.Q"),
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
            assertEquals(9, text.priority);        // AQ priority 0
            assertTrue(text.expiry > 500 && text.expiry <= 600, "expiry " + text.expiry);   // 60 s
            assertEquals(1, text.persistence);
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

    @Test
    void inboundIntoRawAndBasicQueuesAndFailedMessagesToTheExceptionQueues() throws Exception {
        try (Connection c = connect("mqin")) {
            createQueue(c, "MGWU.IN_RAW", "RAW", false);
            createQueue(c, "MGWU.IN_BASIC", "SYS.MGW_BASIC_MSG_T", false);
            createQueue(c, "MGWU.OUT_EX", "SYS.MGW_BASIC_MSG_T", false);
            createQueue(c, "MGWU.OUT_EXQ", "SYS.MGW_BASIC_MSG_T", false);
            mqLink(c, "INR");
            mqLink(c, "INB");
            mqLink(c, "EXO");
            sql(c, "INSERT INTO MGW_FOREIGN_QUEUES(GUID, NAME, LINK_NAME, PROVIDER_QUEUE, DOMAIN)"
                    + " VALUES (?, 'EXQ', 'INR', 'INR.EXQ', ?)", guid(), AdminMgr.DOMAIN_QUEUE);
            MQQueueManager.defineQueue(QMGR, "INR.EXQ");
            job(c, "INR", AdminMgr.PROPAGATION_INBOUND, "Q@INR", "MGWU.IN_RAW", "EXQ@INR", AdminMgr.SCH_ENABLED);
            job(c, "INB", AdminMgr.PROPAGATION_INBOUND, "Q@INB", "MGWU.IN_BASIC", null, AdminMgr.SCH_ENABLED);
            job(c, "EXO", AdminMgr.PROPAGATION_OUTBOUND, "MGWU.OUT_EX", "Q@EXO", "MGWU.OUT_EXQ", AdminMgr.SCH_ENABLED);
            Thread agent = startAgent(c, "mqin", AGENT);

            putMq("INR.OUT", null, new byte[] {1});
            putMq("INR.OUT", "text cannot go into RAW", null);
            putMq("INR.OUT", null, new byte[] {2});
            MQMessage m = new MQMessage();
            m.replyToQueueName = "REPLY.Q";
            m.priority = 3;
            m.expiry = 600;
            putMq("INB.OUT", m, "text in", null);
            putMq("INB.OUT", null, new byte[] {3, 4});
            enqueueBasic(c, "MGWU.OUT_EX", "both bodies", new byte[] {5});
            enqueueBasic(c, "MGWU.OUT_EX", "fine", null);

            assertArrayEquals(new byte[] {1}, dequeueRaw(c, "MGWU.IN_RAW"));
            assertArrayEquals(new byte[] {2}, dequeueRaw(c, "MGWU.IN_RAW"));
            MQMessage ex = getMq("INR.EXQ", 20000);
            assertEquals("text cannot go into RAW", ex.readStringOfByteLength(ex.getDataLength()));
            Basic in = dequeueBasic(c, "MGWU.IN_BASIC");
            MgwBasicMsg_T text = in.msg();
            assertEquals(6, in.props().getPriority());
            assertTrue(in.props().getExpiration() > 50 && in.props().getExpiration() <= 60);   // MQ expiry 600
            assertEquals("text in", text.getTextBody().getSmallValue());
            assertEquals("REPLY.Q", header(text, "MGW_MQ_replyToQueueName").getTextValue());
            assertEquals(3, header(text, "MGW_MQ_priority").getIntegerValue());
            assertEquals("MQSTR   ", header(text, "MGW_MQ_format").getTextValue());
            assertArrayEquals(new byte[] {3, 4}, dequeueBasic(c, "MGWU.IN_BASIC").msg().getRawBody().getSmallValue());
            assertEquals("fine", getMq("EXO.OUT", 20000).readStringOfByteLength(4));
            MgwBasicMsg_T failed = dequeueBasic(c, "MGWU.OUT_EXQ").msg();
            assertEquals("both bodies", failed.getTextBody().getSmallValue());
            assertNull(getMq("EXO.OUT", 0));
            String stats = "SELECT PROPAGATED_MSGS * 10 + EXCEPTIONQ_MSGS FROM MGW_SUBSCRIBERS WHERE SUBSCRIBER_ID = ?";
            assertEquals(21, waitFor(c, stats, "INR_SUB", 21));
            assertEquals(20, waitFor(c, stats, "INB_SUB", 20));
            assertEquals(11, waitFor(c, stats, "EXO_SUB", 11));
            stopAgent(c, AGENT, agent);
        }
    }

    @Test
    void restartInTheMiddleOfAFlowLosesAndDoublesNothing() throws Exception {
        int n = 100;
        System.setProperty(Agent.PROP_MAX_THREADS, "3");
        try (Connection c = connect("mqonce")) {
            byte[][] out = outboundJob(c, AGENT, "MGWU.ONCE_OUT", "ONCEO");
            createQueue(c, "MGWU.ONCE_IN", "RAW", false);
            mqLink(c, "ONCEI");
            byte[][] in = job(c, "ONCEI", AdminMgr.PROPAGATION_INBOUND, "Q@ONCEI", "MGWU.ONCE_IN", null,
                    AdminMgr.SCH_ENABLED);
            for (byte[] sub : new byte[][] {out[2], in[0]}) {
                sql(c, "INSERT INTO MGW_OPTIONS(OWNER_GUID, NAME, VALUE) VALUES (?, 'MSGBATCHSIZE', '2')", sub);
            }
            c.commit();
            Thread agent = startAgent(c, "mqonce", AGENT);
            Thread feeder = new Thread(() -> {
                try (Connection f = connect("mqonce")) {
                    for (int i = 0; i < n; i++) {
                        enqueueRaw(f, "MGWU.ONCE_OUT", "m" + i);
                        putMq("ONCEI.OUT", null, new byte[] {(byte) i});
                        Thread.sleep(30);
                    }
                }
                catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            feeder.start();
            int got = 0;
            for (; got < 10; got++) {
                assertEquals("m" + got, receiveMq("ONCEO.OUT"));
            }
            stopAgent(c, AGENT, agent);
            int inbound = dequeued(c, "MGWU.ONCE_IN", 0);
            agent = startAgent(c, "mqonce", AGENT);
            for (; got < n; got++) {
                assertEquals("m" + got, receiveMq("ONCEO.OUT"));
            }
            assertEquals(n, dequeued(c, "MGWU.ONCE_IN", inbound));
            assertNull(getMq("ONCEO.OUT", 1000));
            stopAgent(c, AGENT, agent);
        }
        finally {
            System.clearProperty(Agent.PROP_MAX_THREADS);
        }
    }

    /**
     * The log records of two batches a crash interrupted: one was put into MQ and committed there but its
     * dequeue was not committed, the other was dequeued and logged but not put. Each arrives once.
     */
    @Test
    void aBatchInterruptedByACrashIsNeitherLostNorDoubled() throws Exception {
        try (Connection c = connect("mqcrash")) {
            crashedJob(c, "PUT", 0, 0);
            crashedJob(c, "NOTPUT", 0, 1);
            putMq("PUT.OUT", "put", null);
            crashedInboundJob(c, "ENQ", 0, 0);
            crashedInboundJob(c, "NOTENQ", 0, 1);
            Thread agent = startAgent(c, "mqcrash", AGENT);
            putMq("ENQ.OUT", null, new byte[] {2});
            putMq("NOTENQ.OUT", null, new byte[] {2});
            assertArrayEquals(new byte[] {1}, dequeueRaw(c, "MGWU.ENQ_DEST"));
            assertArrayEquals(new byte[] {2}, dequeueRaw(c, "MGWU.ENQ_DEST"));
            assertArrayEquals(new byte[] {1}, dequeueRaw(c, "MGWU.NOTENQ_DEST"));
            assertArrayEquals(new byte[] {2}, dequeueRaw(c, "MGWU.NOTENQ_DEST"));
            assertNull(dequeueRaw(c, "MGWU.ENQ_DEST", null, 1));
            assertNull(dequeueRaw(c, "MGWU.NOTENQ_DEST", null, 0));
            enqueueRaw(c, "MGWU.PUT_SRC", "next");
            enqueueRaw(c, "MGWU.NOTPUT_SRC", "next");
            assertEquals("put", receiveMq("PUT.OUT"));
            assertEquals("next", receiveMq("PUT.OUT"));
            assertEquals("notput", receiveMq("NOTPUT.OUT"));
            assertEquals("next", receiveMq("NOTPUT.OUT"));
            assertNull(getMq("PUT.OUT", 1000));
            assertNull(getMq("NOTPUT.OUT", 0));
            stopAgent(c, AGENT, agent);
            assertNull(dequeueRaw(c, "SYS.MGW_SEND_LOG", null, 0));
            assertNull(getMq("ENQ.ILOG", 0));
            assertNull(getMq("NOTENQ.ILOG", 0));
        }
    }

    /**
     * Outbound job <link>_SUB with one message in its source queue, a deq log record of it (request deqSeq)
     * in SYS.MGW_SEND_LOG and an enq log record of request enqSeq in the MQ link's log queue.
     */
    private static void crashedJob(Connection c, String link, int enqSeq, int deqSeq) throws Exception {
        String src = "MGWU." + link + "_SRC";
        createQueue(c, src, "RAW", false);
        mqLink(c, link);
        byte[] sub = job(c, link, AdminMgr.PROPAGATION_OUTBOUND, src, "Q@" + link, null, AdminMgr.SCH_ENABLED)[0];
        String pid = link + "_SUB", guid = MgwUtil.bytesToHex(sub);
        byte[] msgid = enqueueRaw(c, src, link.toLowerCase().getBytes());
        DeqLogRec deq = new DeqLogRec(pid, guid, deqSeq, 1, new MessageID[] {new AQMessageID(msgid)},
                new boolean[] {true}, LogRec.DEQ_LOG_REC);
        enqueueRaw(c, "SYS.MGW_SEND_LOG", deq.toLogMessage().getRawLog());
        EnqLogRec enq = new EnqLogRec(pid, guid, enqSeq, 1, 0, null, LogRec.ENQ_LOG_REC);
        putMq(link + ".OLOG", null, enq.toLogMessage().getRawLog());
    }

    /**
     * Inbound job <link>_SUB with one message in its MQ queue, a deq log record of it (request deqSeq) in the
     * link's inbound log queue and an enq log record of request enqSeq in SYS.MGW_RECV_LOG; the message is in
     * the AQ queue already if request deqSeq was enqueued.
     */
    private static void crashedInboundJob(Connection c, String link, int enqSeq, int deqSeq) throws Exception {
        String dest = "MGWU." + link + "_DEST";
        createQueue(c, dest, "RAW", false);
        mqLink(c, link);
        byte[] sub = job(c, link, AdminMgr.PROPAGATION_INBOUND, "Q@" + link, dest, null, AdminMgr.SCH_ENABLED)[0];
        String pid = link + "_SUB", guid = MgwUtil.bytesToHex(sub);
        MQMessage m = new MQMessage();
        m.messageId = (link + ".MESSAGE.ID.0000000000000").substring(0, 24).getBytes();
        putMq(link + ".OUT", m, null, new byte[] {1});
        DeqLogRec deq = new DeqLogRec(pid, guid, deqSeq, 1, new MessageID[] {new MessageID() {
            public byte[] getIDAsBytes() {
                return m.messageId;
            }

            public String getIDAsString() {
                return MgwUtil.bytesToHex(m.messageId);
            }
        }}, new boolean[] {true}, LogRec.DEQ_LOG_REC);
        putMq(link + ".ILOG", null, deq.toLogMessage().getRawLog());
        EnqLogRec enq = new EnqLogRec(pid, guid, enqSeq, 1, 0, null, LogRec.ENQ_LOG_REC);
        enqueueRaw(c, "SYS.MGW_RECV_LOG", enq.toLogMessage().getRawLog());
        if (enqSeq >= deqSeq) {
            enqueueRaw(c, dest, new byte[] {1});
        }
    }

    @Test
    void outboundFromAMultiConsumerQueueThroughSubscriberMgwJob() throws Exception {
        try (Connection c = connect("mqmc")) {
            createQueue(c, "MGWU.MC_SRC", "RAW", true);
            // the job's subscriber on the queue, as dbms_mgwadm.add_subscriber makes it
            c.prepareCall("begin sys.mgw_aqdriver.add_queue_subscriber('MGWU.MC_SRC', 'MGW_MCO_SUB', NULL);"
                    + " sys.mgw_aqdriver.add_queue_subscriber('MGWU.MC_SRC', 'OTHER', NULL); end;").execute();
            mqLink(c, "MCO");
            job(c, "MCO", AdminMgr.PROPAGATION_OUTBOUND, "MGWU.MC_SRC", "Q@MCO", null, AdminMgr.SCH_ENABLED);
            Thread agent = startAgent(c, "mqmc", AGENT);
            enqueueRaw(c, "MGWU.MC_SRC", "to all");
            assertEquals("to all", receiveMq("MCO.OUT"));
            assertArrayEquals("to all".getBytes(), dequeueRaw(c, "MGWU.MC_SRC", "OTHER", 1));
            stopAgent(c, AGENT, agent);
        }
    }

    @Test
    void scheduleLatencyDisableAndEnableAndTheStatistics() throws Exception {
        try (Connection c = connect("mqsch")) {
            createQueue(c, "MGWU.SCH_SRC", "RAW", false);
            mqLink(c, "SCH");
            byte[][] g = job(c, "SCH", AdminMgr.PROPAGATION_OUTBOUND, "MGWU.SCH_SRC", "Q@SCH", null,
                    AdminMgr.SCH_ENABLED);
            sql(c, "UPDATE MGW_SCHEDULES SET LATENCY = 2 WHERE GUID = ?", g[1]);
            c.commit();
            Thread agent = startAgent(c, "mqsch", AGENT);
            DBQueue notify = new DBQueue(c, NotifConstants.configQueueName(AGENT));

            enqueueRaw(c, "MGWU.SCH_SRC", "m1");
            assertEquals("m1", receiveMq("SCH.OUT"));
            long t = System.currentTimeMillis();
            enqueueRaw(c, "MGWU.SCH_SRC", "m2");
            assertEquals("m2", receiveMq("SCH.OUT"));
            assertTrue(System.currentTimeMillis() - t >= 1500, "polled before the latency of 2 s");

            notify.sendMessage(NotifConstants.message(NotifConstants.DISABLE_SCHEDULE, g[1], null));
            c.commit();
            Thread.sleep(500);
            enqueueRaw(c, "MGWU.SCH_SRC", "m3");
            assertNull(getMq("SCH.OUT", 3000));
            notify.sendMessage(NotifConstants.message(NotifConstants.ENABLE_SCHEDULE, g[1], null));
            c.commit();
            assertEquals("m3", receiveMq("SCH.OUT"));
            assertEquals(3, waitFor(c, "SELECT PROPAGATED_MSGS FROM MGW_SUBSCRIBERS WHERE GUID = ?", g[0], 3));
            stopAgent(c, AGENT, agent);
        }
    }

    /**
     * An outbound job whose MQ queue is not defined yet is retried until the queue exists; an inbound one
     * (its source cannot be registered) gives up at once and resumes when reset.
     */
    @Test
    void aFailedJobIsRetriedWithAGrowingIntervalAndAResetOneResumes() throws Exception {
        try (Connection c = connect("mqretry")) {
            createQueue(c, "MGWU.RETRY_SRC", "RAW", false);
            createQueue(c, "MGWU.RESET_DEST", "RAW", false);
            mqLink(c, "RETRY");
            mqLink(c, "RESET");
            sql(c, "UPDATE MGW_FOREIGN_QUEUES SET PROVIDER_QUEUE = LINK_NAME || '.LATER'");
            byte[][] retry = job(c, "RETRY", AdminMgr.PROPAGATION_OUTBOUND, "MGWU.RETRY_SRC", "Q@RETRY", null,
                    AdminMgr.SCH_ENABLED);
            byte[][] reset = job(c, "RESET", AdminMgr.PROPAGATION_INBOUND, "Q@RESET", "MGWU.RESET_DEST", null,
                    AdminMgr.SCH_ENABLED);
            enqueueRaw(c, "MGWU.RETRY_SRC", "later");
            Thread agent = startAgent(c, "mqretry", AGENT);

            String failures = "SELECT FAILURES FROM MGW_SUBSCRIBERS WHERE GUID = ?";
            String failed = "SELECT COUNT(*) FROM MGW_SUBSCRIBERS WHERE GUID = ? AND LAST_ERROR_MSG IS NOT NULL";
            assertEquals(1, waitFor(c, failures, retry[0], 1));
            assertEquals(1, waitFor(c, failed, retry[0], 1));
            assertEquals(16, waitFor(c, failures, reset[0], 16));
            long t = System.currentTimeMillis();
            MQQueueManager.defineQueue(QMGR, "RETRY.LATER");
            MQQueueManager.defineQueue(QMGR, "RESET.LATER");
            putMq("RESET.LATER", null, new byte[] {7});
            assertEquals("later", receiveMq("RETRY.LATER"));
            // the first retry came at once, the second after (2 << 1) << 10 ms
            assertTrue(System.currentTimeMillis() - t >= 3500, "second retry before its interval");
            assertEquals(0, waitFor(c, failures, retry[0], 0));
            assertEquals(0, waitFor(c, failed, retry[0], 0));

            assertNull(dequeueRaw(c, "MGWU.RESET_DEST", null, 0));
            new DBQueue(c, NotifConstants.configQueueName(AGENT))
                    .sendMessage(NotifConstants.message(NotifConstants.RESET_SUBSCRIBER, reset[0], null));
            c.commit();
            assertArrayEquals(new byte[] {7}, dequeueRaw(c, "MGWU.RESET_DEST"));
            assertEquals(0, waitFor(c, failures, reset[0], 0));
            stopAgent(c, AGENT, agent);
        }
    }

    @Test
    void aqToAqBothWaysThroughAForeignAqLinkToAnotherDatabase() throws Exception {
        try (Connection c = connect("aqlink_local"); Connection r = connect("aqlink_remote")) {
            createQueue(r, "MGWU.REMOTE_IN", "RAW", false);
            createQueue(r, "MGWU.REMOTE_OUT", "RAW", false);
            createQueue(r, "MGWU.REMOTE_ILOG", "RAW", false);
            createQueue(r, "MGWU.REMOTE_OLOG", "RAW", false);
            createQueue(c, "MGWU.LOCAL_OUT", "RAW", false);
            createQueue(c, "MGWU.LOCAL_IN", "RAW", false);
            createQueue(c, "MGWU.LOCAL_BOUT", "SYS.MGW_BASIC_MSG_T", false);
            createQueue(r, "MGWU.REMOTE_BIN", "SYS.MGW_BASIC_MSG_T", false);
            byte[] link = guid();
            sql(c, "INSERT INTO MGW_LINKS(GUID, LINK_NAME, AGENT_NAME, LINK_TYPE, USERNAME, PASSWORD,"
                    + " INBOUND_LOG_QUEUE, OUTBOUND_LOG_QUEUE) VALUES (?, 'REMOTE', ?, ?, 'mgwu', 'pw',"
                    + " 'MGWU.REMOTE_ILOG', 'MGWU.REMOTE_OLOG')", link, AGENT, AdminMgr.LINK_TYPE_AQ);
            sql(c, "INSERT INTO MGW_OPTIONS(OWNER_GUID, NAME, VALUE) VALUES (?, 'AQ_DATABASE', 'aqlink_remote'),"
                    + " (?, 'AQ_DBCONN_TYPE', 'thin')", link, link);
            sql(c, "INSERT INTO MGW_FOREIGN_QUEUES(GUID, NAME, LINK_NAME, PROVIDER_QUEUE, DOMAIN)"
                    + " VALUES (?, 'RIN', 'REMOTE', 'MGWU.REMOTE_IN', ?), (?, 'ROUT', 'REMOTE', 'MGWU.REMOTE_OUT', ?),"
                    + " (?, 'RBIN', 'REMOTE', 'MGWU.REMOTE_BIN', ?)",
                    guid(), AdminMgr.DOMAIN_QUEUE, guid(), AdminMgr.DOMAIN_QUEUE, guid(), AdminMgr.DOMAIN_QUEUE);
            job(c, "AQB", AdminMgr.PROPAGATION_OUTBOUND, "MGWU.LOCAL_BOUT", "RBIN@REMOTE", null, AdminMgr.SCH_ENABLED);
            job(c, "AQO", AdminMgr.PROPAGATION_OUTBOUND, "MGWU.LOCAL_OUT", "RIN@REMOTE", null, AdminMgr.SCH_ENABLED);
            job(c, "AQI", AdminMgr.PROPAGATION_INBOUND, "ROUT@REMOTE", "MGWU.LOCAL_IN", null, AdminMgr.SCH_ENABLED);
            Thread agent = startAgent(c, "aqlink_local", AGENT);

            enqueueRaw(c, "MGWU.LOCAL_OUT", "there");
            enqueueRaw(r, "MGWU.REMOTE_OUT", "back");
            enqueueBasic(c, "MGWU.LOCAL_BOUT", "basic", null, nv("colour", 1, "blue"));
            assertArrayEquals("there".getBytes(), dequeueRaw(r, "MGWU.REMOTE_IN"));
            assertArrayEquals("back".getBytes(), dequeueRaw(c, "MGWU.LOCAL_IN"));
            MgwBasicMsg_T basic = dequeueBasic(r, "MGWU.REMOTE_BIN").msg();
            assertEquals("basic", basic.getTextBody().getSmallValue());
            assertEquals("blue", header(basic, "colour").getTextValue());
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
        enqueueBasic(c, queue, null, text, raw, header);
    }

    private static void enqueueBasic(Connection c, String queue, MgwAqMessageProps_T props, String text, byte[] raw,
            MgwNameValue_T... header) throws Exception {
        MgwBasicMsg_T msg = new MgwBasicMsg_T(header.length == 0 ? null : new MgwNameValueArray_T(header),
                text == null ? null : new MgwTextValue_T(text, null),
                raw == null ? null : new MgwRawValue_T(raw, null));
        try (CallableStatement cs = c.prepareCall("{call sys.mgw_aqdriver.ENQUEUE_BASIC_MSG(?,?,?,?,?)}")) {
            cs.setString(1, queue);
            cs.setNull(2, Types.STRUCT);
            cs.setObject(3, props);
            cs.setObject(4, msg);
            cs.registerOutParameter(5, OracleTypes.RAW);
            cs.execute();
        }
        c.commit();
    }

    private static void putMq(String queue, String text, byte[] raw) throws Exception {
        putMq(queue, new MQMessage(), text, raw);
    }

    private static void putMq(String queue, MQMessage m, String text, byte[] raw) throws Exception {
        MQQueue q = new MQQueueManager(QMGR, null).accessQueue(queue, 0x10, null, null, null);
        if (text != null) {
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

    /** Dequeues the RAW messages of queue, from byte value first on, until none comes for a second. */
    private static int dequeued(Connection c, String queue, int first) throws Exception {
        int i = first;
        for (byte[] b; (b = dequeueRaw(c, queue, null, 1)) != null; i++) {
            assertArrayEquals(new byte[] {(byte) i}, b);
        }
        return i;
    }

    private static byte[] dequeueRaw(Connection c, String queue) throws Exception {
        return dequeueRaw(c, queue, null, 20);
    }

    /** The next RAW message (for consumer, waiting up to wait seconds), null if none came. */
    private static byte[] dequeueRaw(Connection c, String queue, String consumer, int wait) throws Exception {
        try (CallableStatement cs = dequeue(c, "RAW", queue, consumer, OracleTypes.RAW, null, wait)) {
            return cs.getBytes(4);
        }
        catch (SQLException e) {
            assertEquals(25228, e.getErrorCode());
            return null;
        }
        finally {
            c.commit();
        }
    }

    private record Basic(MgwAqMessageProps_T props, MgwBasicMsg_T msg) {
    }

    private static Basic dequeueBasic(Connection c, String queue) throws Exception {
        try (CallableStatement cs = dequeue(c, "BASIC", queue, null, OracleTypes.STRUCT, "SYS.MGW_BASIC_MSG_T", 20)) {
            OracleCallableStatement ocs = (OracleCallableStatement) cs;
            return new Basic((MgwAqMessageProps_T) ocs.getORAData(3, MgwAqMessageProps_T.getORADataFactory()),
                    (MgwBasicMsg_T) ocs.getORAData(4, MgwBasicMsg_T.getORADataFactory()));
        }
        finally {
            c.commit();
        }
    }

    /** Dequeues (waiting up to wait seconds) the next message of queue. */
    private static CallableStatement dequeue(Connection c, String type, String queue, String consumer, int sqlType,
            String typeName, int wait) throws Exception {
        CallableStatement cs = c.prepareCall("{call sys.mgw_aqdriver.DEQUEUE_" + type + "_MSG(?,?,?,?)}");
        cs.setString(1, queue);
        cs.setObject(2, new MgwAqDequeueOptions_T(consumer, 3, 3, null, wait, null, null, null));
        cs.registerOutParameter(3, OracleTypes.STRUCT, "SYS.MGW_AQ_MESSAGE_PROPS_T");
        if (typeName == null) {
            cs.registerOutParameter(4, sqlType);
        }
        else {
            cs.registerOutParameter(4, sqlType, typeName);
        }
        cs.execute();
        return cs;
    }

    private static MgwNameValue_T header(MgwBasicMsg_T msg, String name) throws Exception {
        for (MgwNameValue_T nv : msg.getHeader().getArray()) {
            if (name.equals(nv.getName())) {
                return nv;
            }
        }
        return null;
    }

    /** The int the query gives (one bind), once it is expected or after 10 s. */
    private static int waitFor(Connection c, String query, Object bind, int expected) throws Exception {
        int v = -1;
        for (int i = 0; i < 200 && v != expected; i++) {
            if (i > 0) {
                Thread.sleep(50);
            }
            c.commit();
            try (PreparedStatement ps = c.prepareStatement(query)) {
                ps.setObject(1, bind);
                ResultSet rs = ps.executeQuery();
                v = rs.next() ? rs.getInt(1) : -1;
            }
        }
        return v;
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

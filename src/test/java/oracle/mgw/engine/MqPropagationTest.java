/*
 * End-to-end tests of the propagation Agent. Each test opens a database connection and creates AQ
 * queues, links, foreign queues and jobs through the AgentHost helpers. It then starts the agent
 * in a thread, moves messages through AQ and MQ, checks what arrives and where, and stops the
 * agent. The tests cover header and property mapping, exception queues, stop and restart, crash
 * recovery from log records, multi-consumer subscribers, schedule latency and disable/enable,
 * retry and reset of failed jobs, and an AQ-to-AQ link. Changes made while the agent runs reach it
 * as notification messages on its config queue, each followed by a commit.
 */
package oracle.mgw.engine;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static oracle.mgw.admin.AgentHost.*;
import static oracle.mgw.drivers.aq.AQConstants.MNV_INTEGER_VALUE;
import static oracle.mgw.drivers.aq.AQConstants.MNV_RAW_VALUE;
import static oracle.mgw.drivers.aq.AQConstants.MNV_TEXT_VALUE;

import java.sql.Connection;

import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueueManager;

import org.junit.jupiter.api.Test;

import oracle.mgw.admin.AdminMgr;
import oracle.mgw.admin.DBQueue;
import oracle.mgw.admin.NotifConstants;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.drivers.aq.AQMessageID;
import oracle.mgw.drivers.aq.sqlj.MgwAqMessageProps_T;
import oracle.mgw.drivers.aq.sqlj.MgwBasicMsg_T;
import oracle.mgw.drivers.aq.sqlj.MgwNameValueArray_T;
import oracle.mgw.drivers.aq.sqlj.MgwNameValue_T;
import oracle.mgw.drivers.aq.sqlj.MgwRawValue_T;
import oracle.mgw.drivers.aq.sqlj.MgwTextValue_T;

/** Native jobs through the MQ base link, run by the Agent on the stand-ins. */
class MqPropagationTest {

    /**
     * Three raw messages go through job OUTR and two basic messages through OUTB. The basic text
     * message carries AQ properties and MGW_MQ_ header entries that must reappear as MQ message
     * descriptor fields.
     */
    @Test
    void outboundRawAndBasicMessagesArriveOnceInOrderWithTheirMqHeader() throws Exception {
        try (Connection c = connect("mqout")) {
            outboundJob(c, "MGWU.OUT_RAW", "OUTR");
            createQueue(c, "MGWU.OUT_BASIC", "SYS.MGW_BASIC_MSG_T", false);
            mqJob(c, "OUTB", AdminMgr.PROPAGATION_OUTBOUND, "MGWU.OUT_BASIC", null);
            Thread agent = startAgent(c, "mqout");

            for (int i = 1; i <= 3; i++) {
                enqueueRaw(c, "MGWU.OUT_RAW", "raw " + i);
            }
            // The three name/value entries set the reply-to queue, report option 64 and the
            // correlation id on the MQ side.
            enqueueBasic(c, "MGWU.OUT_BASIC", new MgwAqMessageProps_T(0, 0, 60, null, null, null, null, null, null,
                    null, null), "text body", null, nv("MGW_MQ_replyToQueueName", MNV_TEXT_VALUE, "REPLY.Q"),
                    nv("MGW_MQ_report", MNV_INTEGER_VALUE, 64),
                    nv("MGW_MQ_correlationId", MNV_RAW_VALUE, "CORR".getBytes()));
            // A message with only a raw body is expected to arrive with format MGW_Byte instead of
            // MQSTR.
            enqueueBasic(c, "MGWU.OUT_BASIC", null, new byte[] {0, 1, -1});
            for (int i = 1; i <= 3; i++) {
                assertEquals("raw " + i, receiveMq("OUTR.OUT"));
            }
            MQMessage text = getMq("OUTB.OUT", 20000);
            // MQ format names are eight characters, hence the trailing blanks.
            assertEquals("MQSTR   ", text.format);
            assertEquals("text body", text.readStringOfByteLength(text.getDataLength()));
            assertEquals("REPLY.Q", text.replyToQueueName);
            assertEquals(64, text.report);
            // Only the first 4 bytes are compared, because the MQ correlation id field is longer
            // than CORR.
            assertEquals("CORR", new String(text.correlationId, 0, 4));
            assertEquals(9, text.priority);        // AQ priority 0
            // MQ expiry counts tenths of a second, so 60 s is 600. The lower bound allows for time
            // counted down before the get.
            assertTrue(text.expiry > 500 && text.expiry <= 600, "expiry " + text.expiry);   // 60 s
            assertEquals(1, text.persistence);
            MQMessage raw = getMq("OUTB.OUT", 20000);
            assertEquals("MGW_Byte", raw.format);
            byte[] b = new byte[raw.getDataLength()];
            raw.readFully(b);
            assertArrayEquals(new byte[] {0, 1, -1}, b);
            // A 1.5 s wait on OUTR.OUT shows that no raw message arrives twice; OUTB.OUT is then
            // checked with no wait.
            assertNull(getMq("OUTR.OUT", 1500));
            assertNull(getMq("OUTB.OUT", 0));
            stopAgent(c, agent);
        }
    }

    @Test
    void inboundIntoRawAndBasicQueuesAndFailedMessagesToTheExceptionQueues() throws Exception {
        try (Connection c = connect("mqin")) {
            createQueue(c, "MGWU.IN_RAW", "RAW", false);
            createQueue(c, "MGWU.IN_BASIC", "SYS.MGW_BASIC_MSG_T", false);
            createQueue(c, "MGWU.OUT_EX", "SYS.MGW_BASIC_MSG_T", false);
            createQueue(c, "MGWU.OUT_EXQ", "SYS.MGW_BASIC_MSG_T", false);
            // INR's exception queue is foreign queue EXQ@INR, mapped to MQ queue INR.EXQ, which is
            // defined on the queue manager before the agent starts.
            mqJob(c, "INR", AdminMgr.PROPAGATION_INBOUND, "MGWU.IN_RAW", "EXQ@INR");
            mqJob(c, "INB", AdminMgr.PROPAGATION_INBOUND, "MGWU.IN_BASIC", null);
            mqJob(c, "EXO", AdminMgr.PROPAGATION_OUTBOUND, "MGWU.OUT_EX", "MGWU.OUT_EXQ");
            foreignQueue(c, "EXQ", "INR", "INR.EXQ", AdminMgr.DOMAIN_QUEUE);
            MQQueueManager.defineQueue(QMGR, "INR.EXQ");
            Thread agent = startAgent(c, "mqin");

            putMq("INR.OUT", null, new byte[] {1});
            // A text message cannot be stored in a RAW queue, so it is expected on INR.EXQ. The
            // byte messages before and after it still reach MGWU.IN_RAW in order.
            putMq("INR.OUT", "text cannot go into RAW", null);
            putMq("INR.OUT", null, new byte[] {2});
            // MQ priority 3 and expiry 600 tenths are expected to become AQ priority 6 and an
            // expiration of at most 60 s. The original MQ values are also kept as MGW_MQ_ header
            // entries.
            MQMessage m = new MQMessage();
            m.replyToQueueName = "REPLY.Q";
            m.priority = 3;
            m.expiry = 600;
            putMq("INB.OUT", m, "text in", null);
            putMq("INB.OUT", null, new byte[] {3, 4});
            // A basic message with both a text and a raw body is expected in MGWU.OUT_EXQ. The
            // text-only one after it still gets through to EXO.OUT.
            enqueueBasic(c, "MGWU.OUT_EX", "both bodies", new byte[] {5});
            enqueueBasic(c, "MGWU.OUT_EX", "fine", null);

            assertArrayEquals(new byte[] {1}, dequeueRaw(c, "MGWU.IN_RAW"));
            assertArrayEquals(new byte[] {2}, dequeueRaw(c, "MGWU.IN_RAW"));
            MQMessage ex = getMq("INR.EXQ", 20000);
            assertEquals("text cannot go into RAW", ex.readStringOfByteLength(ex.getDataLength()));
            AqMsg in = dequeue(c, "MGWU.IN_BASIC", "BASIC");
            MgwBasicMsg_T text = (MgwBasicMsg_T) in.payload();
            assertEquals(6, in.props().getPriority());
            assertTrue(in.props().getExpiration() > 50 && in.props().getExpiration() <= 60);   // MQ expiry 600
            assertEquals("text in", text.getTextBody().getSmallValue());
            assertEquals("REPLY.Q", header(text, "MGW_MQ_replyToQueueName").getTextValue());
            assertEquals(3, header(text, "MGW_MQ_priority").getIntegerValue());
            assertEquals("MQSTR   ", header(text, "MGW_MQ_format").getTextValue());
            assertArrayEquals(new byte[] {3, 4}, dequeueBasic(c, "MGWU.IN_BASIC").getRawBody().getSmallValue());
            assertEquals("fine", getMq("EXO.OUT", 20000).readStringOfByteLength(4));
            MgwBasicMsg_T failed = dequeueBasic(c, "MGWU.OUT_EXQ");
            assertEquals("both bodies", failed.getTextBody().getSmallValue());
            assertNull(getMq("EXO.OUT", 0));
            // Two counters are packed into one number as propagated * 10 + exception. INR has 2
            // and 1, giving 21; INB has 2 and 0, giving 20; EXO has 1 and 1, giving 11.
            String stats = "SELECT PROPAGATED_MSGS * 10 + EXCEPTIONQ_MSGS FROM MGW_SUBSCRIBERS WHERE SUBSCRIBER_ID = ?";
            assertEquals(21, waitFor(c, 21, stats, "INR_SUB"));
            assertEquals(20, waitFor(c, 20, stats, "INB_SUB"));
            assertEquals(11, waitFor(c, 11, stats, "EXO_SUB"));
            stopAgent(c, agent);
        }
    }

    @Test
    void restartInTheMiddleOfAFlowLosesAndDoublesNothing() throws Exception {
        // n messages go each way in batches of 2 with at most 3 agent threads. The agent is
        // stopped after 10 outbound arrivals and restarted, and every message must still arrive
        // exactly once and in order.
        int n = 100;
        // Set before the agent starts and cleared in finally, so later tests run with the default.
        System.setProperty(Agent.PROP_MAX_THREADS, "3");
        try (Connection c = connect("mqonce")) {
            byte[][] out = outboundJob(c, "MGWU.ONCE_OUT", "ONCEO");
            createQueue(c, "MGWU.ONCE_IN", "RAW", false);
            byte[][] in = mqJob(c, "ONCEI", AdminMgr.PROPAGATION_INBOUND, "MGWU.ONCE_IN", null);
            // MSGBATCHSIZE 2 for both jobs keeps batches small, so the stop is likely to fall
            // inside one.
            for (byte[] sub : new byte[][] {out[2], in[0]}) {
                sql(c, "INSERT INTO MGW_OPTIONS(OWNER_GUID, NAME, VALUE) VALUES (?, 'MSGBATCHSIZE', '2')", sub);
            }
            Thread agent = startAgent(c, "mqonce");
            // The feeder uses its own connection and spaces each pair 30 ms apart, so traffic is
            // still flowing when the agent stops.
            Thread feeder = new Thread(() -> {
                try (Connection f = connect("mqonce")) {
                    for (int i = 0; i < n; i++) {
                        enqueueRaw(f, "MGWU.ONCE_OUT", "m" + i);
                        // The inbound byte is the message index. It fits in a byte for n = 100,
                        // which lets dequeued check the order.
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
            stopAgent(c, agent);
            // Counts from 0 what reached MGWU.ONCE_IN before the restart and returns the next
            // expected index. Counting resumes there afterwards and must end at exactly n.
            int inbound = dequeued(c, "MGWU.ONCE_IN", 0);
            agent = startAgent(c, "mqonce");
            for (; got < n; got++) {
                assertEquals("m" + got, receiveMq("ONCEO.OUT"));
            }
            assertEquals(n, dequeued(c, "MGWU.ONCE_IN", inbound));
            // Nothing beyond m99 may arrive within a 1 s wait.
            assertNull(getMq("ONCEO.OUT", 1000));
            stopAgent(c, agent);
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
        // Outbound jobs with enq log sequence 0 and deq log sequences 0 and 1. For PUT, request 0
        // is logged as put, so the matching "put" message already in PUT.OUT must not be sent
        // again. For NOTPUT, request 1 was never put, so "notput" must be sent after the start.
        try (Connection c = connect("mqcrash")) {
            crashedJob(c, "PUT", 0, 0);
            crashedJob(c, "NOTPUT", 0, 1);
            putMq("PUT.OUT", "put", null);
            // The inbound pair works the same way. ENQ's message is already in its destination
            // (deq 0, enq 0) and NOTENQ's is not (deq 1, enq 0), so after recovery each
            // destination must hold payload 1 exactly once.
            crashedInboundJob(c, "ENQ", 0, 0);
            crashedInboundJob(c, "NOTENQ", 0, 1);
            Thread agent = startAgent(c, "mqcrash");
            // A fresh MQ message for each inbound job shows that the job carries on normally after
            // recovery.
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
            stopAgent(c, agent);
            // After the stop, the send log and both inbound MQ log queues are expected to be
            // empty.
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
        byte[] sub = mqJob(c, link, AdminMgr.PROPAGATION_OUTBOUND, src, null)[0];
        String pid = link + "_SUB", guid = MgwUtil.bytesToHex(sub);
        // The AQ message id returned by the enqueue is what the deq log record names, which ties
        // the log to this message.
        byte[] msgid = enqueueRaw(c, src, link.toLowerCase());
        DeqLogRec deq = new DeqLogRec(pid, guid, deqSeq, 1, new MessageID[] {new AQMessageID(msgid)},
                new boolean[] {true}, LogRec.DEQ_LOG_REC);
        // The deq record goes into SYS.MGW_SEND_LOG as a RAW message, and the enq record goes onto
        // the link's MQ log queue <link>.OLOG.
        enqueue(c, "SYS.MGW_SEND_LOG", "RAW", null, deq.toLogMessage().getRawLog());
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
        byte[] sub = mqJob(c, link, AdminMgr.PROPAGATION_INBOUND, dest, null)[0];
        String pid = link + "_SUB", guid = MgwUtil.bytesToHex(sub);
        MQMessage m = new MQMessage();
        // MQ message ids are 24 bytes. The link name plus padding, cut to 24, gives each job a
        // fixed, known id, for example ENQ.MESSAGE.ID.000000000 for ENQ.
        m.messageId = (link + ".MESSAGE.ID.0000000000000").substring(0, 24).getBytes();
        putMq(link + ".OUT", m, null, new byte[] {1});
        // The deq record names the MQ message through an inline MessageID whose bytes are that id
        // and whose string is its hex form.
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
        enqueue(c, "SYS.MGW_RECV_LOG", "RAW", null, enq.toLogMessage().getRawLog());
        // Request deqSeq counts as enqueued once enqSeq has reached it. The payload is then placed
        // in the destination beforehand, and recovery must not add it again.
        if (enqSeq >= deqSeq) {
            enqueue(c, dest, "RAW", null, new byte[] {1});
        }
    }

    @Test
    void outboundFromAMultiConsumerQueueThroughSubscriberMgwJob() throws Exception {
        try (Connection c = connect("mqmc")) {
            createQueue(c, "MGWU.MC_SRC", "RAW", true);
            // the job's subscriber on the queue, as dbms_mgwadm.add_subscriber makes it
            c.prepareCall("begin sys.mgw_aqdriver.add_queue_subscriber('MGWU.MC_SRC', 'MGW_MCO_SUB', NULL);"
                    + " sys.mgw_aqdriver.add_queue_subscriber('MGWU.MC_SRC', 'OTHER', NULL); end;").execute();
            mqJob(c, "MCO", AdminMgr.PROPAGATION_OUTBOUND, "MGWU.MC_SRC", null);
            Thread agent = startAgent(c, "mqmc");
            enqueueRaw(c, "MGWU.MC_SRC", "to all");
            assertEquals("to all", receiveMq("MCO.OUT"));
            assertArrayEquals("to all".getBytes(), dequeueRaw(c, "MGWU.MC_SRC", "OTHER", 1));
            stopAgent(c, agent);
        }
    }

    @Test
    void scheduleLatencyDisableAndEnableAndTheStatistics() throws Exception {
        try (Connection c = connect("mqsch")) {
            createQueue(c, "MGWU.SCH_SRC", "RAW", false);
            byte[][] g = mqJob(c, "SCH", AdminMgr.PROPAGATION_OUTBOUND, "MGWU.SCH_SRC", null);
            // g[1] is the job's schedule guid. With a latency of 2 s, m2 is expected to take at
            // least 1.5 s to arrive after the source was found empty.
            sql(c, "UPDATE MGW_SCHEDULES SET LATENCY = 2 WHERE GUID = ?", g[1]);
            Thread agent = startAgent(c, "mqsch");
            DBQueue notify = new DBQueue(c, NotifConstants.configQueueName(AGENT));

            enqueueRaw(c, "MGWU.SCH_SRC", "m1");
            assertEquals("m1", receiveMq("SCH.OUT"));
            long t = System.currentTimeMillis();
            enqueueRaw(c, "MGWU.SCH_SRC", "m2");
            assertEquals("m2", receiveMq("SCH.OUT"));
            assertTrue(System.currentTimeMillis() - t >= 1500, "polled before the latency of 2 s");

            // Disable and enable reach the agent as notification messages for schedule g[1]. Each
            // is committed so that the agent can dequeue it.
            notify.sendMessage(NotifConstants.message(NotifConstants.DISABLE_SCHEDULE, g[1], null));
            c.commit();
            // The pause lets the agent apply the disable before m3 is enqueued, so m3 must stay in
            // the source through the 3 s check.
            Thread.sleep(500);
            enqueueRaw(c, "MGWU.SCH_SRC", "m3");
            assertNull(getMq("SCH.OUT", 3000));
            notify.sendMessage(NotifConstants.message(NotifConstants.ENABLE_SCHEDULE, g[1], null));
            c.commit();
            assertEquals("m3", receiveMq("SCH.OUT"));
            // All three messages, including the one held while the schedule was disabled, count
            // toward subscriber g[0]'s PROPAGATED_MSGS.
            assertEquals(3, waitFor(c, 3, "SELECT PROPAGATED_MSGS FROM MGW_SUBSCRIBERS WHERE GUID = ?", g[0]));
            stopAgent(c, agent);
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
            byte[][] retry = mqJob(c, "RETRY", AdminMgr.PROPAGATION_OUTBOUND, "MGWU.RETRY_SRC", null);
            byte[][] reset = mqJob(c, "RESET", AdminMgr.PROPAGATION_INBOUND, "MGWU.RESET_DEST", null);
            // Every foreign queue now points at <link>.LATER, which the queue manager does not
            // have yet, so both jobs fail once the agent starts.
            sql(c, "UPDATE MGW_FOREIGN_QUEUES SET PROVIDER_QUEUE = LINK_NAME || '.LATER'");
            enqueueRaw(c, "MGWU.RETRY_SRC", "later");
            Thread agent = startAgent(c, "mqretry");

            String failures = "SELECT FAILURES FROM MGW_SUBSCRIBERS WHERE GUID = ?";
            String failed = "SELECT COUNT(*) FROM MGW_SUBSCRIBERS WHERE GUID = ? AND LAST_ERROR_MSG IS NOT NULL";
            // The outbound job shows one failure with an error recorded while it waits to retry.
            // The inbound one is expected to reach 16 failures, the value this test treats as
            // given up.
            assertEquals(1, waitFor(c, 1, failures, retry[0]));
            assertEquals(1L, waitFor(c, 1L, failed, retry[0]));
            assertEquals(16, waitFor(c, 16, failures, reset[0]));
            // a job added while it has no active schedule, on a queue not registered: given up and recorded
            byte[] gone = job(c, "GONE_SUB", AdminMgr.PROPAGATION_INBOUND, "GONE@RESET", "MGWU.RESET_DEST", null, 0)[0];
            DBQueue notify = new DBQueue(c, NotifConstants.configQueueName(AGENT));
            // The job is announced with ADD_SUBSCRIBER and is expected to end in the same given-up
            // state as RESET, with an error recorded.
            notify.sendMessage(NotifConstants.message(NotifConstants.ADD_SUBSCRIBER, gone, null));
            c.commit();
            assertEquals(16, waitFor(c, 16, failures, gone));
            assertEquals(1L, waitFor(c, 1L, failed, gone));
            // Timing starts just before the missing queues are defined. RESET.LATER already
            // receives a message that the given-up job must not take yet.
            long t = System.currentTimeMillis();
            MQQueueManager.defineQueue(QMGR, "RETRY.LATER");
            MQQueueManager.defineQueue(QMGR, "RESET.LATER");
            putMq("RESET.LATER", null, new byte[] {7});
            assertEquals("later", receiveMq("RETRY.LATER"));
            // the first retry came at once, the second after (2 << 1) << 10 ms
            assertTrue(System.currentTimeMillis() - t >= 3500, "second retry before its interval");
            // A successful retry clears both the failure count and the last error.
            assertEquals(0, waitFor(c, 0, failures, retry[0]));
            assertEquals(0L, waitFor(c, 0L, failed, retry[0]));

            // RESET stays given up even though its queue now exists and holds byte 7.
            assertNull(dequeueRaw(c, "MGWU.RESET_DEST", null, 0));
            // RESET_SUBSCRIBER for the subscriber guid brings the job back. The waiting message
            // then arrives and failures return to 0.
            notify.sendMessage(NotifConstants.message(NotifConstants.RESET_SUBSCRIBER, reset[0], null));
            c.commit();
            assertArrayEquals(new byte[] {7}, dequeueRaw(c, "MGWU.RESET_DEST"));
            assertEquals(0, waitFor(c, 0, failures, reset[0]));
            stopAgent(c, agent);
        }
    }

    @Test
    void aqToAqBothWaysThroughAForeignAqLinkToAnotherDatabase() throws Exception {
        // Two databases are used. The local agent's AQ link REMOTE keeps its inbound and outbound
        // logs in remote queues, and foreign queues RIN, ROUT and RBIN map to MGWU.REMOTE_IN, _OUT
        // and _BIN.
        try (Connection c = connect("aqlink_local"); Connection r = connect("aqlink_remote")) {
            createQueue(r, "MGWU.REMOTE_IN", "RAW", false);
            createQueue(r, "MGWU.REMOTE_OUT", "RAW", false);
            createQueue(r, "MGWU.REMOTE_ILOG", "RAW", false);
            createQueue(r, "MGWU.REMOTE_OLOG", "RAW", false);
            createQueue(c, "MGWU.LOCAL_OUT", "RAW", false);
            createQueue(c, "MGWU.LOCAL_IN", "RAW", false);
            createQueue(c, "MGWU.LOCAL_BOUT", "SYS.MGW_BASIC_MSG_T", false);
            createQueue(r, "MGWU.REMOTE_BIN", "SYS.MGW_BASIC_MSG_T", false);
            aqLink(c, "REMOTE", "aqlink_remote", "MGWU.REMOTE_ILOG", "MGWU.REMOTE_OLOG", false);
            for (String q : new String[] {"IN", "OUT", "BIN"}) {
                foreignQueue(c, "R" + q, "REMOTE", "MGWU.REMOTE_" + q, AdminMgr.DOMAIN_QUEUE);
            }
            // Raw out, raw in and basic out; the basic job checks that a user header entry crosses
            // unchanged.
            job(c, "AQB", AdminMgr.PROPAGATION_OUTBOUND, "MGWU.LOCAL_BOUT", "RBIN@REMOTE", null, 0);
            job(c, "AQO", AdminMgr.PROPAGATION_OUTBOUND, "MGWU.LOCAL_OUT", "RIN@REMOTE", null, 0);
            job(c, "AQI", AdminMgr.PROPAGATION_INBOUND, "ROUT@REMOTE", "MGWU.LOCAL_IN", null, 0);
            Thread agent = startAgent(c, "aqlink_local");

            enqueueRaw(c, "MGWU.LOCAL_OUT", "there");
            enqueueRaw(r, "MGWU.REMOTE_OUT", "back");
            enqueueBasic(c, "MGWU.LOCAL_BOUT", "basic", null, nv("colour", MNV_TEXT_VALUE, "blue"));
            assertArrayEquals("there".getBytes(), dequeueRaw(r, "MGWU.REMOTE_IN"));
            assertArrayEquals("back".getBytes(), dequeueRaw(c, "MGWU.LOCAL_IN"));
            MgwBasicMsg_T basic = dequeueBasic(r, "MGWU.REMOTE_BIN");
            assertEquals("basic", basic.getTextBody().getSmallValue());
            assertEquals("blue", header(basic, "colour").getTextValue());
            stopAgent(c, agent);
        }
    }

    /** Job <link>_SUB between aqQueue and Q@<link> of a new MQ base link <link>; returns its guids. */
    private static byte[][] mqJob(Connection c, String link, int propType, String aqQueue, String exq)
            throws Exception {
        mqLink(c, link);
        // Outbound runs from aqQueue to Q@link and inbound the other way. As the tests use it,
        // index 0 of the result is the subscriber guid and index 1 the schedule guid.
        boolean out = propType == AdminMgr.PROPAGATION_OUTBOUND;
        return job(c, link + "_SUB", propType, out ? aqQueue : "Q@" + link, out ? "Q@" + link : aqQueue, exq, 0);
    }

    /**
     * Only the field matching type is filled, cast from value, so a value of the wrong class
     * raises ClassCastException. For example, MNV_INTEGER_VALUE with 64 fills just the integer
     * field.
     */
    private static MgwNameValue_T nv(String name, int type, Object value) throws Exception {
        return new MgwNameValue_T(name, type, type == MNV_INTEGER_VALUE ? (Integer) value : null, null,
                type == MNV_TEXT_VALUE ? (String) value : null, type == MNV_RAW_VALUE ? (byte[]) value : null, null);
    }

    private static void enqueueBasic(Connection c, String queue, String text, byte[] raw, MgwNameValue_T... header)
            throws Exception {
        enqueueBasic(c, queue, null, text, raw, header);
    }

    private static void enqueueBasic(Connection c, String queue, MgwAqMessageProps_T props, String text, byte[] raw,
            MgwNameValue_T... header) throws Exception {
        // With no header entries the header array is null, and a null text or raw argument leaves
        // that body out.
        enqueue(c, queue, "BASIC", props, new MgwBasicMsg_T(header.length == 0 ? null : new MgwNameValueArray_T(header),
                text == null ? null : new MgwTextValue_T(text, null),
                raw == null ? null : new MgwRawValue_T(raw, null)));
    }

    private static MgwBasicMsg_T dequeueBasic(Connection c, String queue) throws Exception {
        return (MgwBasicMsg_T) dequeue(c, queue, "BASIC").payload();
    }

    /** Dequeues the RAW messages of queue, from byte value first on, until none comes for a second. */
    private static int dequeued(Connection c, String queue, int first) throws Exception {
        // Each byte must equal the running index, so a gap or a duplicate fails at once. The
        // return value is the index after the last message: first 0 with 37 messages gives 37.
        int i = first;
        for (byte[] b; (b = dequeueRaw(c, queue, null, 1)) != null; i++) {
            assertArrayEquals(new byte[] {(byte) i}, b);
        }
        return i;
    }

    private static MgwNameValue_T header(MgwBasicMsg_T msg, String name) throws Exception {
        // Searches the entries by name in order and returns null when none has that name.
        for (MgwNameValue_T nv : msg.getHeader().getArray()) {
            if (name.equals(nv.getName())) {
                return nv;
            }
        }
        return null;
    }
}

/*
 * Writes configuration rows for queues, links and jobs into a test database, starts the agent on
 * them, and checks through host JMS sessions that jobs carry messages. Jobs run between AQ JMS
 * destinations and MQ JMS queues and topics, and from AQ JMS to AQ JMS over a foreign AQ link.
 * Each test first waits until the running agent has made the durable subscribers or log records it
 * depends on, then sends, receives and stops the agent. Host connections pile up in hostConns and
 * are closed after each test. crashAfterFirstSends writes messages and log records by hand, to
 * give a restarted agent the state a stop between a request's two commits leaves.
 */
package oracle.mgw.engine;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static oracle.mgw.admin.AgentHost.*;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.jms.BytesMessage;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;
import javax.jms.Topic;

import org.apache.activemq.broker.BrokerRegistry;
import org.apache.activemq.command.ActiveMQTopic;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.ibm.mq.jms.MQQueueConnectionFactory;
import com.ibm.mq.jms.MQTopicConnectionFactory;

import oracle.jms.AQjmsFactory;
import oracle.mgw.admin.AdminMgr;
import oracle.mgw.admin.DBQueue;
import oracle.mgw.admin.NotifConstants;
import oracle.mgw.common.LogMessage;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.drivers.JmsMessageID;
import oracle.mgw.drivers.mq.MQLinkParamsNFactory;

/**
 * JMS jobs through the agent, as the database starts it: AQ JMS <-> MQ JMS and AQ JMS -> AQ JMS over a
 * foreign AQ link, through the oracle.jms and com.ibm.mq.jms stand-ins.
 */
class JmsPropagationTest {

    /**
     * The queue manager of every MQ link and every host MQ session in this class.
     */
    static final String QM = "QM_E2EJMS";
    static final int MQ_Q = MQLinkParamsNFactory.MQ_JMS_QUEUE_INTERFACE;
    static final int MQ_T = MQLinkParamsNFactory.MQ_JMS_TOPIC_INTERFACE;
    /**
     * The payload type given to every queue the tests create.
     */
    static final String JMS = "SYS.AQ$_JMS_MESSAGE";

    // ---- the host's side: configuration rows and JMS clients

    final List<javax.jms.Connection> hostConns = new ArrayList<>();

    /**
     * Runs after each test, so connections never outlive the test that opened them.
     */
    @AfterEach
    void closeHostConnections() throws Exception {
        for (javax.jms.Connection c : hostConns) {
            c.close();
        }
    }

    Session aqSession(String db) throws Exception {
        // The database name becomes the end of the JDBC URL, e.g. "jmsout" gives
        // "jdbc:oracle:thin:@jmsout".
        javax.jms.Connection c = AQjmsFactory.getConnectionFactory("jdbc:oracle:thin:@" + db, null, false)
                .createConnection("mgwu", "pw");
        hostConns.add(c);
        // A JMS connection delivers nothing to its consumers until it is started.
        c.start();
        // Transacted: sends and receives take effect only when the send and receive helpers
        // commit.
        return c.createSession(true, Session.SESSION_TRANSACTED);
    }

    Session mqSession(boolean topic) throws Exception {
        javax.jms.Connection c;
        if (topic) {
            MQTopicConnectionFactory f = new MQTopicConnectionFactory();
            f.setQueueManager(QM);
            // JMS needs a client id on the connection for durable subscriptions such as the "HOST"
            // one the restart test makes.
            f.setClientId("HOST");
            c = f.createTopicConnection();
        }
        else {
            MQQueueConnectionFactory f = new MQQueueConnectionFactory();
            f.setQueueManager(QM);
            c = f.createQueueConnection();
        }
        hostConns.add(c);
        c.start();
        return c.createSession(true, Session.SESSION_TRANSACTED);
    }

    /** A JMS job (subscriber and enabled schedule) from src to dest; returns the subscriber's guid. */
    static byte[] jmsJob(Connection c, String id, int prop, String src, String dest, String exq) throws Exception {
        // Element 0 of the array that job returns is the subscriber's guid, used later to target
        // rows and log records.
        return job(c, id, prop, src, dest, exq, AdminMgr.SUB_FLAG_JMS)[0];
    }

    static Destination dest(Session s, String name, boolean topic) throws Exception {
        return topic ? s.createTopic(name) : s.createQueue(name);
    }

    static void send(Session s, Destination d, Message... msgs) throws Exception {
        // A time to live of 0 means, in JMS, that the messages never expire.
        send(s, d, 0, msgs);
    }

    static void send(Session s, Destination d, long timeToLive, Message... msgs) throws Exception {
        javax.jms.MessageProducer p = s.createProducer(d);
        for (Message m : msgs) {
            // Persistent delivery and priority 6 are what assertFourKinds checks on arrival.
            p.send(m, DeliveryMode.PERSISTENT, 6, timeToLive);
        }
        // In the transacted session the messages are only sent by this commit.
        s.commit();
        p.close();
    }

    /** n messages from the consumer (20 s at most for each), committed. */
    static List<Message> receive(Session s, MessageConsumer cons, int n) throws Exception {
        List<Message> got = new ArrayList<>();
        // The loop stops at n messages or at the first 20 s wait that gets nothing.
        for (Message m; got.size() < n && (m = cons.receive(20000)) != null; ) {
            got.add(m);
        }
        // The commit comes before the count check, so when fewer than n arrive, the ones received
        // are still consumed.
        s.commit();
        assertEquals(n, got.size());
        return got;
    }

    /** Waits until the job has its durable subscriber on the topic (made by a worker once the agent runs). */
    static void awaitSubscriber(String topic, String name) throws Exception {
        // Searches every broker in the in-JVM ActiveMQ registry for the topic and for a durable
        // subscription whose name ends with the given name. A topic the broker does not yet know
        // counts as not found.
        assertTrue(waitFor(() -> BrokerRegistry.getInstance().getBrokers().values().stream()
                .map(b -> b.getRegionBroker().getDestinationMap().get(new ActiveMQTopic(topic)))
                .anyMatch(t -> t instanceof org.apache.activemq.broker.region.Topic
                        && ((org.apache.activemq.broker.region.Topic) t).getDurableTopicSubs().keySet().stream()
                        .anyMatch(k -> k.getSubscriptionName().endsWith(name))), found -> found),
                "no durable subscriber " + name + " on " + topic);
    }

    /** Waits until the job's first log record is in log queue log. */
    static void awaitLogRecord(Session s, Queue log, byte[] job) throws Exception {
        // The job's guid in hex, matched against the MGW_PROP_JOBID property that log records
        // carry (see logMessage).
        String selector = "MGW_PROP_JOBID = '" + MgwUtil.bytesToHex(job) + "'";
        assertTrue(waitFor(() -> {
            // A browser only looks and consumes nothing. Try-with-resources closes it after every
            // poll.
            try (QueueBrowser b = s.createBrowser(log, selector)) {
                return b.getEnumeration().hasMoreElements();
            }
        }, found -> found), "no log record of the job in " + log);
    }

    /** A text, a bytes, a map and a stream message with header fields and properties (send them with a time to live). */
    static Message[] fourKinds(Session s) throws Exception {
        TextMessage text = s.createTextMessage("text body");
        BytesMessage bytes = s.createBytesMessage();
        bytes.writeBytes(new byte[] {1, 2, 3});
        MapMessage map = s.createMapMessage();
        map.setString("name", "value");
        map.setInt("number", 7);
        StreamMessage stream = s.createStreamMessage();
        stream.writeString("first");
        stream.writeLong(8L);
        Message[] all = {text, bytes, map, stream};
        for (int i = 0; i < all.length; i++) {
            all[i].setJMSType("type" + i);
            all[i].setJMSCorrelationID("corr" + i);
            // A reply-to is set so assertFourKinds can check that it is not carried over.
            all[i].setJMSReplyTo(s.createQueue("REPLIES"));
            // The index lets assertFourKinds match each received message to its kind, whatever
            // order they arrive in.
            all[i].setIntProperty("index", i);
            all[i].setStringProperty("colour", "red");
        }
        return all;
    }

    static void assertFourKinds(List<Message> received) throws Exception {
        Message[] got = new Message[4];
        for (Message m : received) {
            // Puts each message in the slot of its index: the text message goes to got[0], the
            // stream message to got[3].
            got[m.getIntProperty("index")] = m;
        }
        for (int i = 0; i < 4; i++) {
            Message m = got[i];
            assertEquals("red", m.getStringProperty("colour"));
            assertEquals("type" + i, m.getJMSType());
            assertEquals("corr" + i, m.getJMSCorrelationID());
            // Set by send for every message.
            assertEquals(6, m.getJMSPriority());
            assertEquals(DeliveryMode.PERSISTENT, m.getJMSDeliveryMode());
            assertTrue(m.getJMSExpiration() > System.currentTimeMillis());    // the time left to live
            assertNull(m.getJMSReplyTo());                                    // not carried over
        }
        assertEquals("text body", ((TextMessage) got[0]).getText());
        BytesMessage bytes = (BytesMessage) got[1];
        byte[] b = new byte[4];
        // The 4-byte buffer gets 3 bytes and its last byte stays 0, so the body holds exactly the
        // three bytes written.
        assertEquals(3, bytes.readBytes(b));
        assertArrayEquals(new byte[] {1, 2, 3, 0}, b);
        MapMessage map = (MapMessage) got[2];
        assertEquals("value", map.getString("name"));
        assertEquals(7, map.getInt("number"));
        StreamMessage stream = (StreamMessage) got[3];
        assertEquals("first", stream.readString());
        assertEquals(8L, stream.readLong());
    }

    static Set<String> texts(List<Message> msgs) throws Exception {
        Set<String> s = new HashSet<>();
        for (Message m : msgs) {
            // Set.add returns false for a text already seen, so a message delivered twice fails
            // with its text.
            assertTrue(s.add(((TextMessage) m).getText()), "twice: " + ((TextMessage) m).getText());
        }
        return s;
    }

    // ---- the jobs

    @Test
    void outboundFromAqJmsQueueAndTopicToMqJmsQueueAndTopic() throws Exception {
        String db = "jmsout";
        try (Connection c = connect(db)) {
            // True makes OUT_T the multi-consumer queue that the host later addresses as a topic.
            createQueue(c, "MGWU.OUT_Q", JMS, false);
            createQueue(c, "MGWU.OUT_T", JMS, true);
            mqLink(c, "OUTQ", QM, MQ_Q, "OUT.Q");
            mqLink(c, "OUTT", QM, MQ_T, "OUT.T");
            jmsJob(c, "OUT_Q_JOB", AdminMgr.PROPAGATION_OUTBOUND, "MGWU.OUT_Q", "Q@OUTQ", null);
            jmsJob(c, "OUT_T_JOB", AdminMgr.PROPAGATION_OUTBOUND, "MGWU.OUT_T", "Q@OUTT", null);
            Session mqq = mqSession(false);
            Session mqt = mqSession(true);
            // Made before the agent starts. The non-durable topic consumer only gets messages
            // published while it exists.
            MessageConsumer outQ = mqq.createConsumer(mqq.createQueue("OUT.Q"));
            MessageConsumer outT = mqt.createConsumer(mqt.createTopic("OUT.T"));
            Thread agent = startAgent(c, db);
            // The job's durable subscriber must exist before anything is published to MGWU.OUT_T,
            // or those messages would not reach the job.
            awaitSubscriber("MGWU.OUT_T", "OUT_T_JOB");

            Session aq = aqSession(db);
            // Ten minutes to live, so the expiration check in assertFourKinds has room.
            send(aq, aq.createQueue("MGWU.OUT_Q"), 600000, fourKinds(aq));
            send(aq, aq.createTopic("MGWU.OUT_T"), 600000, fourKinds(aq));
            assertFourKinds(receive(mqq, outQ, 4));
            assertFourKinds(receive(mqt, outT, 4));
            stopAgent(c, agent);
        }
    }

    @Test
    void inboundFromMqJmsQueueAndTopicToAqJmsQueueAndTopic() throws Exception {
        String db = "jmsin";
        try (Connection c = connect(db)) {
            createQueue(c, "MGWU.IN_Q", JMS, false);
            createQueue(c, "MGWU.IN_T", JMS, true);
            mqLink(c, "INQ", QM, MQ_Q, "IN.Q");
            mqLink(c, "INT", QM, MQ_T, "IN.T");
            byte[] inQ = jmsJob(c, "IN_Q_JOB", AdminMgr.PROPAGATION_INBOUND, "Q@INQ", "MGWU.IN_Q", null);
            jmsJob(c, "IN_T_JOB", AdminMgr.PROPAGATION_INBOUND, "Q@INT", "MGWU.IN_T", null);
            // The queue job gets selector colour = 'red', with the quotes doubled for SQL. All
            // four messages carry red, so they all pass.
            sql(c, "UPDATE MGW_SUBSCRIBERS SET RULE = 'colour = ''red''' WHERE GUID = ?", inQ);
            Session aq = aqSession(db);
            Topic inT = aq.createTopic("MGWU.IN_T");
            // The host's durable subscription exists before the agent runs, so whatever the job
            // enqueues to the topic is kept until it is read further down.
            aq.createDurableSubscriber(inT, "HOST").close();
            Thread agent = startAgent(c, db);
            awaitSubscriber("IN.T", "IN_T_JOB");

            Session mqq = mqSession(false);
            Session mqt = mqSession(true);
            send(mqq, mqq.createQueue("IN.Q"), 600000, fourKinds(mqq));
            send(mqt, mqt.createTopic("IN.T"), 600000, fourKinds(mqt));
            MessageConsumer inQc = aq.createConsumer(aq.createQueue("MGWU.IN_Q"));
            assertFourKinds(receive(aq, inQc, 4));
            assertFourKinds(receive(aq, aq.createDurableSubscriber(inT, "HOST"), 4));

            // an altered rule: the job's consumer takes the new selector
            sql(c, "UPDATE MGW_SUBSCRIBERS SET RULE = 'colour = ''blue''' WHERE GUID = ?", inQ);
            new DBQueue(c, NotifConstants.configQueueName(AGENT))
                    .sendMessage(NotifConstants.message(NotifConstants.ALTER_SUBSCRIBER, inQ, null));
            // Commits the rule change and the notice together, so the agent finds both.
            c.commit();
            Message blue = mqq.createTextMessage("blue");
            blue.setStringProperty("colour", "blue");
            send(mqq, mqq.createQueue("IN.Q"), blue);
            // The single message is blue, which the earlier red rule would not let through.
            assertEquals(Set.of("blue"), texts(receive(aq, inQc, 1)));
            stopAgent(c, agent);
        }
    }

    @Test
    void eachMessageArrivesOnceThoughTheAgentStopsAndStartsInTheMiddleOfAFlow() throws Exception {
        String db = "jmsrestart";
        int n = 90;
        try (Connection c = connect(db)) {
            createQueue(c, "MGWU.RS_Q", JMS, false);
            createQueue(c, "MGWU.RS_T", JMS, true);
            mqLink(c, "RSQ", QM, MQ_Q, "RS.Q");
            mqLink(c, "RST", QM, MQ_T, "RS.T");
            jmsJob(c, "RS_Q_JOB", AdminMgr.PROPAGATION_OUTBOUND, "MGWU.RS_Q", "Q@RSQ", null);
            jmsJob(c, "RS_T_JOB", AdminMgr.PROPAGATION_OUTBOUND, "MGWU.RS_T", "Q@RST", null);
            Session mqq = mqSession(false);
            Session mqt = mqSession(true);
            MessageConsumer outQ = mqq.createConsumer(mqq.createQueue("RS.Q"));
            // A durable subscription for the host on RS.T.
            MessageConsumer outT = mqt.createDurableSubscriber(mqt.createTopic("RS.T"), "HOST");
            Thread agent = startAgent(c, db);
            awaitSubscriber("MGWU.RS_T", "RS_T_JOB");

            Session aq = aqSession(db);
            List<Message> toQ = new ArrayList<>();
            List<Message> toT = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                toQ.add(aq.createTextMessage("q" + i));
                toT.add(aq.createTextMessage("t" + i));
            }
            send(aq, aq.createQueue("MGWU.RS_Q"), toQ.toArray(new Message[0]));
            send(aq, aq.createTopic("MGWU.RS_T"), toT.toArray(new Message[0]));
            // One message reaches MQ before the agent is stopped, so the stop falls in the middle
            // of the flow.
            List<Message> gotQ = receive(mqq, outQ, 1);
            stopAgent(c, agent);

            agent = startAgent(c, db);
            // After the restart the other n-1 queue messages must come; with n=90 that is 89.
            gotQ.addAll(receive(mqq, outQ, n - 1));
            List<Message> gotT = receive(mqt, outT, n);
            // No extra copies are left, and texts fails on a repeat, so a size of n proves that
            // each message came exactly once.
            assertNull(outQ.receive(500));
            assertNull(outT.receive(100));
            assertEquals(n, texts(gotQ).size());
            assertEquals(n, texts(gotT).size());
            stopAgent(c, agent);
        }
    }

    /** What a log record looks like on a JMS log queue (JmsProducer.logToJms). */
    static BytesMessage logMessage(Session s, LogRec rec) throws Exception {
        // The record's raw bytes become the body. The job id and size properties are what the
        // selectors here filter on.
        LogMessage lm = rec.toLogMessage();
        BytesMessage b = s.createBytesMessage();
        b.writeBytes(lm.getRawLog());
        b.setStringProperty("MGW_PROP_JOBID", lm.getJobId());
        b.setIntProperty("MGW_PROP_MSG_SIZE", lm.size());
        return b;
    }

    /**
     * What an agent leaves that stops between its commit at the destination and its commit at the source, in
     * the first request of a job: the first k of the sent messages at the destination with the request's enq
     * log record (instead of the job's initial one), its deq log record at the source, the messages still at
     * the source.
     */
    static void crashAfterFirstSends(String pid, byte[] guid, List<Message> sent, int k, Session src,
            Destination srcLog, Session dst, Destination dest, Destination dstLog) throws Exception {
        String g = MgwUtil.bytesToHex(guid);
        MessageID[] ids = new MessageID[k];
        boolean[] pers = new boolean[k];
        Message[] copies = new Message[k];
        for (int i = 0; i < k; i++) {
            // The deq record names the source messages by their own JMS ids.
            ids[i] = new JmsMessageID(sent.get(i).getJMSMessageID());
            pers[i] = true;
            // Copies with the same text, so a repeat delivery shows up as a duplicate text in
            // texts().
            copies[i] = dst.createTextMessage(((TextMessage) sent.get(i)).getText());
        }
        // Consumes the job's initial log record at the destination, so the enq record written next
        // replaces it; one must arrive within 1 s.
        MessageConsumer initial = dst.createConsumer(dstLog, "MGW_PROP_JOBID = '" + g + "'");
        assertNotNull(initial.receive(1000));
        initial.close();
        // The destination side is committed first: the copies, then the enq record for k messages.
        // The deq record at the source follows, matching a stop after the destination's commit.
        send(dst, dest, copies);
        send(dst, dstLog, logMessage(dst, new EnqLogRec(pid, g, 0, k, 0, null, LogRec.ENQ_LOG_REC)));
        send(src, srcLog, logMessage(src, new DeqLogRec(pid, g, 0, k, ids, pers, LogRec.DEQ_LOG_REC)));
    }

    @Test
    void aStartAfterAStopBetweenTheCommitsOfARequestSendsNothingTwice() throws Exception {
        String db = "jmscrash";
        // Each of the four jobs gets n=40 messages, of which the first k=15 are already treated as
        // delivered.
        int n = 40;
        int k = 15;
        try (Connection c = connect(db)) {
            createQueue(c, "MGWU.CR_Q", JMS, false);
            createQueue(c, "MGWU.CR_T", JMS, true);
            createQueue(c, "MGWU.CR_IN", JMS, false);
            mqLink(c, "CRQ", QM, MQ_Q, "CR.Q");
            mqLink(c, "CRI", QM, MQ_Q, "CR.IN");
            mqLink(c, "CRT", QM, MQ_T, "CR.TIN");
            byte[] qJob = jmsJob(c, "CR_Q_JOB", AdminMgr.PROPAGATION_OUTBOUND, "MGWU.CR_Q", "Q@CRQ", null);
            // Both outbound jobs write to CR.Q and both inbound jobs to MGWU.CR_IN, so each of
            // those gets 2n messages.
            byte[] tJob = jmsJob(c, "CR_T_JOB", AdminMgr.PROPAGATION_OUTBOUND, "MGWU.CR_T", "Q@CRQ", null);
            byte[] iJob = jmsJob(c, "CR_I_JOB", AdminMgr.PROPAGATION_INBOUND, "Q@CRI", "MGWU.CR_IN", null);
            byte[] tiJob = jmsJob(c, "CR_TI_JOB", AdminMgr.PROPAGATION_INBOUND, "Q@CRT", "MGWU.CR_IN", null);
            // a first run: the jobs' initial log records and subscribers
            Thread agent = startAgent(c, db);
            Session aq = aqSession(db);
            Session mq = mqSession(false);
            for (byte[] job : new byte[][] {qJob, tJob}) {
                // The outbound jobs keep their log on the MQ side in CRQ.OLOG, and the inbound
                // jobs on the AQ side in SYS.MGW_JMS_RECV_LOG.
                awaitLogRecord(mq, mq.createQueue("CRQ.OLOG"), job);
            }
            for (byte[] job : new byte[][] {iJob, tiJob}) {
                awaitLogRecord(aq, aq.createQueue("SYS.MGW_JMS_RECV_LOG"), job);
            }
            awaitSubscriber("MGWU.CR_T", "CR_T_JOB");
            awaitSubscriber("CR.TIN", "CR_TI_JOB");
            stopAgent(c, agent);

            Session mqt = mqSession(true);
            List<List<Message>> sent = new ArrayList<>();
            for (String p : new String[] {"q", "t", "i", "ti"}) {
                // "q" and "t" take the AQ session, "i" the MQ queue session and "ti" the MQ topic
                // session. For "ti", startsWith("t") holds but equals("t") does not, so mqt is
                // chosen.
                Session s = p.startsWith("t") ? (p.equals("t") ? aq : mqt) : (p.equals("q") ? aq : mq);
                List<Message> msgs = new ArrayList<>();
                for (int i = 0; i < n; i++) {
                    msgs.add(s.createTextMessage(p + i));
                }
                sent.add(msgs);
            }
            send(aq, aq.createQueue("MGWU.CR_Q"), sent.get(0).toArray(new Message[0]));
            send(aq, aq.createTopic("MGWU.CR_T"), sent.get(1).toArray(new Message[0]));
            send(mq, mq.createQueue("CR.IN"), sent.get(2).toArray(new Message[0]));
            send(mqt, mqt.createTopic("CR.TIN"), sent.get(3).toArray(new Message[0]));
            // queue sources: the logged messages are removed; topic sources: they come again and are skipped
            Destination sendLog = aq.createQueue("SYS.MGW_JMS_SEND_LOG");
            crashAfterFirstSends("CR_Q_JOB", qJob, sent.get(0), k, aq, sendLog, mq, mq.createQueue("CR.Q"),
                    mq.createQueue("CRQ.OLOG"));
            crashAfterFirstSends("CR_T_JOB", tJob, sent.get(1), k, aq, sendLog, mq, mq.createQueue("CR.Q"),
                    mq.createQueue("CRQ.OLOG"));
            Destination recvLog = aq.createQueue("SYS.MGW_JMS_RECV_LOG");
            crashAfterFirstSends("CR_I_JOB", iJob, sent.get(2), k, mq, mq.createQueue("CRI.ILOG"), aq,
                    aq.createQueue("MGWU.CR_IN"), recvLog);
            crashAfterFirstSends("CR_TI_JOB", tiJob, sent.get(3), k, mqt, mqt.createTopic("CRT.ILOG"), aq,
                    aq.createQueue("MGWU.CR_IN"), recvLog);

            agent = startAgent(c, db);
            MessageConsumer out = mq.createConsumer(mq.createQueue("CR.Q"));
            // 2n = 80 distinct texts at CR.Q: for each job, the k copies written by hand plus the
            // n-k the agent sends, none twice.
            assertEquals(2 * n, texts(receive(mq, out, 2 * n)).size());
            assertNull(out.receive(300));
            MessageConsumer in = aq.createConsumer(aq.createQueue("MGWU.CR_IN"));
            assertEquals(2 * n, texts(receive(aq, in, 2 * n)).size());
            assertNull(in.receive(300));
            stopAgent(c, agent);
        }
    }

    @Test
    void aMessageTheDestinationRefusesGoesToTheExceptionQueue() throws Exception {
        String db = "jmsexq";
        try (Connection c = connect(db)) {
            createQueue(c, "MGWU.EX_Q", JMS, false);
            createQueue(c, "MGWU.EX_T", JMS, true);
            createQueue(c, "MGWU.EX_IN", JMS, false);
            createQueue(c, "MGWU.EXCEPTIONS", JMS, false);
            mqLink(c, "EXQ", QM, MQ_Q, "EX.Q");
            mqLink(c, "EXI", QM, MQ_Q, "EX.IN");
            // Foreign queue XQ on link EXI names MQ queue EX.EXCEPTIONS; the inbound job uses it
            // as its exception queue XQ@EXI.
            foreignQueue(c, "XQ", "EXI", "EX.EXCEPTIONS", AdminMgr.DOMAIN_QUEUE);
            byte[][] jobs = {
                jmsJob(c, "EX_Q_JOB", AdminMgr.PROPAGATION_OUTBOUND, "MGWU.EX_Q", "Q@EXQ", "MGWU.EXCEPTIONS"),
                jmsJob(c, "EX_T_JOB", AdminMgr.PROPAGATION_OUTBOUND, "MGWU.EX_T", "Q@EXQ", "MGWU.EXCEPTIONS"),
                jmsJob(c, "EX_I_JOB", AdminMgr.PROPAGATION_INBOUND, "Q@EXI", "MGWU.EX_IN", "XQ@EXI")};
            for (byte[] job : jobs) {
                // Sets the option TEST_BAD_MESSAGES to true for each of the three jobs, keyed by
                // its guid.
                sql(c, "INSERT INTO MGW_OPTIONS(OWNER_GUID, NAME, VALUE) VALUES (?, 'TEST_BAD_MESSAGES', 'true')", job);
            }
            Thread agent = startAgent(c, db);
            awaitSubscriber("MGWU.EX_T", "EX_T_JOB");

            Session aq = aqSession(db);
            Session mq = mqSession(false);
            // Each source gets a good message, a refused one and another good one in one
            // transaction. Only MGWU.EX_T ends in "_T" and is sent as a topic.
            for (String src : new String[] {"MGWU.EX_Q", "MGWU.EX_T", "EX.IN"}) {
                Session s = src.startsWith("MGWU") ? aq : mq;
                Message bad = s.createTextMessage(src + " bad");
                bad.setBooleanProperty("MGW_BAD_DEST_MSG", true);     // the destination refuses it
                send(s, dest(s, src, src.endsWith("_T")), s.createTextMessage(src + " 1"), bad,
                        s.createTextMessage(src + " 2"));
            }
            MessageConsumer out = mq.createConsumer(mq.createQueue("EX.Q"));
            // The two outbound jobs share EX.Q, so it gets four good messages. Their refused
            // messages end up in MGWU.EXCEPTIONS, the inbound one in EX.EXCEPTIONS.
            assertEquals(Set.of("MGWU.EX_Q 1", "MGWU.EX_Q 2", "MGWU.EX_T 1", "MGWU.EX_T 2"), texts(receive(mq, out, 4)));
            assertEquals(Set.of("MGWU.EX_Q bad", "MGWU.EX_T bad"),
                    texts(receive(aq, aq.createConsumer(aq.createQueue("MGWU.EXCEPTIONS")), 2)));
            assertEquals(Set.of("EX.IN 1", "EX.IN 2"),
                    texts(receive(aq, aq.createConsumer(aq.createQueue("MGWU.EX_IN")), 2)));
            assertEquals(Set.of("EX.IN bad"),
                    texts(receive(mq, mq.createConsumer(mq.createQueue("EX.EXCEPTIONS")), 1)));
            // Nothing else is left at the destination.
            assertNull(out.receive(300));
            stopAgent(c, agent);
        }
    }

    @Test
    void aqJmsToAqJmsThroughAForeignAqLinkOfJmsType() throws Exception {
        String db = "jmsfa";
        String far = "jmsfb";
        try (Connection c = connect(db); Connection f = connect(far)) {
            createQueue(f, "MGWU.FAR_Q", JMS, false);
            createQueue(f, "MGWU.FAR_ILOG", JMS, false);
            createQueue(f, "MGWU.FAR_OLOG", JMS, false);
            createQueue(c, "MGWU.NEAR_Q", JMS, false);
            // Links this database to database jmsfb, whose MGWU.FAR_ILOG and MGWU.FAR_OLOG queues
            // serve as the link's log queues.
            aqLink(c, "FARAQ", far, "MGWU.FAR_ILOG", "MGWU.FAR_OLOG", true);
            // The job addresses this foreign queue as Q@FARAQ; it names MGWU.FAR_Q on the far
            // database.
            foreignQueue(c, "Q", "FARAQ", "MGWU.FAR_Q", AdminMgr.DOMAIN_QUEUE);
            jmsJob(c, "FAR_JOB", AdminMgr.PROPAGATION_OUTBOUND, "MGWU.NEAR_Q", "Q@FARAQ", null);
            Thread agent = startAgent(c, db);

            Session near = aqSession(db);
            send(near, near.createQueue("MGWU.NEAR_Q"), 600000, fourKinds(near));
            Session farS = aqSession(far);
            // Read through a session on the far database itself, where the job delivers.
            assertFourKinds(receive(farS, farS.createConsumer(farS.createQueue("MGWU.FAR_Q")), 4));
            stopAgent(c, agent);
        }
    }
}

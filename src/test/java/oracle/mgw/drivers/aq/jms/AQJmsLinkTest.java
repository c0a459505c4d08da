/*
 * Exercises the AQ JMS message link against a test database. setUp creates a JMS queue MGWU.JQ and
 * a JMS topic MGWU.JT, builds one AQLinkMgr and keeps its JMS link in a static field that every
 * test reuses. Each test registers destinations and producer and consumer ids on that link, then
 * sends and receives inside operations opened by startOperation or startLogOperation and closed by
 * commit or rollback. Because the link is shared, producer, consumer and subscriber names differ
 * between tests (qp, rqp, SUB1, SUB3 and so on). tearDown closes the links once all tests are
 * done.
 */
package oracle.mgw.drivers.aq.jms;

import static oracle.mgw.admin.AgentHost.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;

import javax.jms.TextMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.mgw.common.DBParams;
import oracle.mgw.common.DestData;
import oracle.mgw.common.DestParams;
import oracle.mgw.common.JmsMessage;
import oracle.mgw.common.LogIdSet;
import oracle.mgw.common.LogMessage;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwThrWrap;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgLink;
import oracle.mgw.common.OPHandle;
import oracle.mgw.drivers.JmsSession;
import oracle.mgw.drivers.aq.AQLinkMgr;

class AQJmsLinkTest {
    static final String DB = "aqjmslinktest";

    static AQLinkMgr linkMgr;
    static MsgLink link;

    @BeforeAll
    static void setUp() throws Exception {
        // The logger is created before the link manager is built, writing under target.
        MgwLog.createLogger("target/mgw-test.log", 0, 0, new MgwThrWrap());
        try (Connection c = connect(DB)) {
            // The last flag makes JT a topic, which the topic test confirms through isTopic.
            createQueue(c, "MGWU.JQ", "SYS.AQ$_JMS_MESSAGE", false);
            createQueue(c, "MGWU.JT", "SYS.AQ$_JMS_MESSAGE", true);
        }
        // the agent's AQ JMS link, as the agent builds it
        linkMgr = new AQLinkMgr("DEFAULT_AGENT", new DBParams(DB, "mgwu", "pw", DBParams.CONN_TYPE_THIN), 2, 2);
        // The link is fetched once here and shared by every test.
        link = linkMgr.getJmsLink();
    }

    @AfterAll
    static void tearDown() {
        linkMgr.closeLinks();
    }

    /**
     * The same name serves as both destination names; the lookup accepts lower case, as the queue
     * test passes mgwu.jq for the MGWU.JQ queue.
     */
    static DestData dest(String name) throws Exception {
        return link.registerDestination(new DestParams(null, name, null, name, null, null));
    }

    @Test
    void textAndBytesMessagesThroughAQueue() throws Exception {
        DestData q = dest("mgwu.jq");
        link.registerProducer("qp", q, null, null);
        link.registerConsumer("qc", q, null, null, null, false, null);
        sendTextAndBytes(link, "qp");
        receiveTextAndBytes(link, "qc");
    }

    @Test
    void textAndBytesMessagesThroughATopicToItsDurableSubscriber() throws Exception {
        DestData t = dest("MGWU.JT");
        assertTrue(t.isTopic());
        link.registerProducer("tp", t, null, null);
        // SUB1 is the durable subscriber name, and subscribe comes before the send so that the
        // topic keeps the messages for it.
        link.registerConsumer("tc", t, "SUB1", null, null, false, null);
        link.subscribe("tc");
        sendTextAndBytes(link, "tp");
        receiveTextAndBytes(link, "tc");
        link.unsubscribe("tc");
        link.unsubscribe("tc");     // a subscriber that is gone already is no error
    }

    @Test
    void aRolledBackReceiveComesAgain() throws Exception {
        link.registerProducer("rqp", dest("MGWU.JQ"), null, null);
        link.registerConsumer("rqc", dest("MGWU.JQ"), null, null, null, false, null);
        link.registerProducer("rtp", dest("MGWU.JT"), null, null);
        link.registerConsumer("rtc", dest("MGWU.JT"), "SUB3", null, null, false, null);
        // Subscribed before the helper sends, so the topic keeps the message for SUB3.
        link.subscribe("rtc");
        receiveRollbackReceive("rqp", "rqc");
        // a rollback also closes the durable subscriber: the message waits for it
        receiveRollbackReceive("rtp", "rtc");
    }

    /**
     * Sends one text message and commits it, receives it in a new operation and rolls back, then
     * receives it again in a third operation. It expects the same id both times and nothing after
     * that. The message is created from the operation's own JMS session, taken by casting the
     * OPHandle to JmsSession.
     */
    static void receiveRollbackReceive(String prodId, String consId) throws Exception {
        OPHandle oph = link.startOperation();
        TextMessage m = ((JmsSession) oph).getJmsSession().createTextMessage("again");
        MessageID sent = link.send(new JmsMessage(m), link.getProducer(prodId, oph));
        // Committed first, because a receive in another operation would not see an uncommitted
        // send.
        link.commit(oph);

        oph = link.startOperation();
        assertEquals(sent.getIDAsString(), link.receive(link.getConsumer(consId, oph)).getMsgId().getIDAsString());
        // The rollback returns the message to the destination instead of consuming it.
        link.rollback(oph);
        oph = link.startOperation();
        MsgConsumer cons = link.getConsumer(consId, oph);
        assertEquals(sent.getIDAsString(), link.receive(cons).getMsgId().getIDAsString());
        // Null shows that the rollback left one copy of the message, not two.
        assertNull(link.receive(cons));
        link.commit(oph);
    }

    @Test
    void logRecordsAreSelectedByJobAndRemovedById() throws Exception {
        // The call returns ids for a producer, a browser and a consumer on the source log; JOB1
        // selects which records they return, so the JOB2 record is skipped below.
        LogIdSet ids = link.registerLogSet(MsgLink.SOURCE_LOG, "SUB2", "JOB1");
        OPHandle oph = link.startLogOperation();
        link.send(new LogMessage("other".getBytes(), "JOB2"), link.getProducer(ids.getProducerId(), oph));
        MessageID rec = link.send(new LogMessage("rec".getBytes(), "JOB1"), link.getProducer(ids.getProducerId(), oph));
        link.commit(oph);

        oph = link.startOperation();
        // The browser passes over the JOB2 record and returns the JOB1 record first.
        LogMessage browsed = (LogMessage) link.receive(link.getConsumer(ids.getBrowserId(), oph));
        assertEquals("rec", new String(browsed.getRawLog()));
        assertEquals(rec.getIDAsString(), browsed.getMsgId().getIDAsString());
        // The first removeMsg finds the id and returns true, and a second try with the same id
        // returns false.
        assertTrue(link.removeMsg(oph, ids.getConsumerId(), rec));
        assertFalse(link.removeMsg(oph, ids.getConsumerId(), rec));
        // The consumer also returns nothing, so the JOB2 record still on the log is filtered out
        // for it too.
        assertNull(link.receive(link.getConsumer(ids.getConsumerId(), oph)));
        link.commit(oph);
    }
}

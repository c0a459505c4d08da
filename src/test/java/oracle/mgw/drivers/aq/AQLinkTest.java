/*
 * Exercises the native AQ link as the agent uses it, against queues made once through JDBC. Raw
 * and basic messages round-trip with their headers, a rollback returns a dequeued message,
 * rule-based subscribers get only their messages, log records are browsed in order and removed,
 * and lookups by an absent id report not found. Each test takes an OPHandle, gets its producer or
 * consumer for that handle, and ends it with commit or rollback.
 */
package oracle.mgw.drivers.aq;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Hashtable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.mgw.admin.AgentHost;
import oracle.mgw.common.DBParams;
import oracle.mgw.common.DestData;
import oracle.mgw.common.DestParams;
import oracle.mgw.common.LogIdSet;
import oracle.mgw.common.LogMessage;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwBasicBody;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwMessage;
import oracle.mgw.common.MgwRawBody;
import oracle.mgw.common.MgwThrWrap;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgExtHeader;
import oracle.mgw.common.MsgHeader;
import oracle.mgw.common.MsgLink;
import oracle.mgw.common.OPHandle;
import oracle.mgw.common.MsgProducer;

class AQLinkTest {
    static final String DB = "aqlinktest";

    static AQLinkMgr linkMgr;
    static MsgLink link;

    @BeforeAll
    static void setUp() throws Exception {
        MgwLog.createLogger("target/mgw-test.log", 0, 0, new MgwThrWrap());
        // a host makes its queues through JDBC, as on the database
        try (Connection c = AgentHost.connect(DB)) {
            AgentHost.createQueue(c, "MGWU.RAWQ", "RAW", false);
            AgentHost.createQueue(c, "MGWU.BASICQ", "SYS.MGW_BASIC_MSG_T", false);
            AgentHost.createQueue(c, "MGWU.MCQ", "RAW", true);
            // MGW_URGENT selects messages with priority below 3, and MGW_ALL, with no rule, takes
            // every message.
            c.prepareCall("begin sys.mgw_aqdriver.add_queue_subscriber('MGWU.MCQ', 'MGW_URGENT', 'priority < 3');"
                    + " sys.mgw_aqdriver.add_queue_subscriber('MGWU.MCQ', 'MGW_ALL', NULL); end;").execute();
            c.commit();
        }
        // the agent's native AQ link, as the agent builds it
        linkMgr = new AQLinkMgr("DEFAULT_AGENT", new DBParams(DB, "mgwu", "pw", DBParams.CONN_TYPE_THIN), 2, 2);
        // One link serves every test, so registrations accumulate across tests; each test uses its
        // own producer and consumer ids to keep them apart.
        link = linkMgr.getNativeLink();
    }

    @AfterAll
    static void tearDown() {
        linkMgr.closeLinks();
    }

    /**
     * Single-consumer destination, registered with Boolean.FALSE, unlike the Boolean.TRUE used for
     * MGWU.MCQ below.
     */
    private static DestData dest(String queue) throws Exception {
        return link.registerDestination(new DestParams("AA" + queue, "Q_" + queue,
                link.getLinkParamsNFactory().getName(), queue, Boolean.FALSE, null));
    }

    /**
     * Sends in a fresh operation and commits at once, so the message is enqueued before any
     * consumer looks; the returned MessageID is the one a later receive reports.
     */
    private static MessageID send(String prodId, DestData dest, MgwMessage msg) throws Exception {
        link.registerProducer(prodId, dest, null, new Hashtable());
        OPHandle oph = link.startOperation();
        MsgProducer producer = link.getProducer(prodId, oph);
        MessageID mid = link.send(msg, producer);
        link.commit(oph);
        return mid;
    }

    @Test
    void rawMessageComesBackUnchanged() throws Exception {
        DestData q = dest("MGWU.RAWQ");
        // Priority 3 and correlation id corr-1 go into the AQ header and must come back through
        // getAQHeader; the body holds 0 and -1 bytes to show raw bytes pass unchanged.
        MgwMessage in = new MgwMessage(null,
                new MsgHeader(3, MsgHeader.EXPIRATION_NEVER, "corr-1", 0, null, null, null),
                new MgwRawBody(new byte[] {1, 2, 3, 0, -1}), true, MgwMessage.EXPIRATION_NEVER, false);
        MessageID mid = send("rawProd", q, in);
        // An AQ message id is a RAW of 16 bytes.
        assertEquals(16, mid.getIDAsBytes().length);

        link.registerConsumer("rawCons", q, null, null, null, false, new Hashtable());
        OPHandle oph = link.startOperation();
        MsgConsumer cons = link.getConsumer("rawCons", oph);
        MgwMessage out = (MgwMessage) link.receive(cons);
        assertNotNull(out);
        assertEquals(mid, out.getMsgId());
        assertArrayEquals(new byte[] {1, 2, 3, 0, -1}, ((MgwRawBody) out.getMsgBody()).getRawValue());
        assertEquals(3, out.getAQHeader().getPriority());
        assertEquals("corr-1", out.getAQHeader().getCorrelationId());
        // Only this message was queued for the consumer, so a second receive returns null.
        assertNull(link.receive(cons));
        link.commit(oph);
    }

    @Test
    void basicMessageComesBackUnchanged() throws Exception {
        DestData q = dest("MGWU.BASICQ");
        MsgExtHeader hdr = new MsgExtHeader();
        // One property of each value type the basic header holds: string, int, a long beyond the
        // int range, double, boolean and timestamp; assertEquals on the boxed values checks that
        // each comes back with the same Java type.
        hdr.putMgwNameValue("s", "text");
        hdr.putMgwNameValue("i", Integer.valueOf(42));
        hdr.putMgwNameValue("l", Long.valueOf(1L << 40));
        hdr.putMgwNameValue("d", Double.valueOf(2.5));
        hdr.putMgwNameValue("b", Boolean.TRUE);
        hdr.putMgwNameValue("t", new Timestamp(1000000L));
        // A 5000-character text, so the round trip covers a large text body.
        String big = "x".repeat(5000);
        MgwMessage in = new MgwMessage(null, null, new MgwBasicBody(hdr, "hello " + big), true,
                MgwMessage.EXPIRATION_NEVER, false);
        send("basicProd", q, in);

        link.registerConsumer("basicCons", q, null, null, null, false, new Hashtable());
        OPHandle oph = link.startOperation();
        MgwMessage out = (MgwMessage) link.receive(link.getConsumer("basicCons", oph));
        link.commit(oph);
        MgwBasicBody body = (MgwBasicBody) out.getMsgBody();
        assertEquals("hello " + big, body.getTextValue());
        MsgExtHeader h = body.getForeignHdr();
        assertEquals("text", h.getValue("s"));
        assertEquals(42, h.getValue("i"));
        assertEquals(1L << 40, h.getValue("l"));
        assertEquals(2.5, h.getValue("d"));
        assertEquals(Boolean.TRUE, h.getValue("b"));
        assertEquals(new Timestamp(1000000L), h.getValue("t"));
    }

    @Test
    void dequeuedMessageReturnsAfterRollback() throws Exception {
        DestData q = dest("MGWU.RAWQ");
        MessageID mid = send("rbProd", q, new MgwMessage(null, null, new MgwRawBody(new byte[] {7}), true,
                MgwMessage.EXPIRATION_NEVER, false));
        link.registerConsumer("rbCons", q, null, null, null, false, new Hashtable());
        OPHandle first = link.startOperation();
        // The first handle dequeues the message but has not committed.
        assertEquals(mid, link.receive(link.getConsumer("rbCons", first)).getMsgId());
        // hidden from another handle while the first holds it
        OPHandle other = link.startOperation();
        assertNull(link.receive(link.getConsumer("rbCons", other)));
        // Rolling back the first handle returns the message, so the other handle now receives the
        // same message id.
        link.rollback(first);
        assertEquals(mid, link.receive(link.getConsumer("rbCons", other)).getMsgId());
        link.commit(other);
    }

    @Test
    void subscribersGetTheMessagesTheirRulesSelect() throws Exception {
        DestData topic = link.registerDestination(new DestParams("AAMCQ", "Q_MCQ",
                link.getLinkParamsNFactory().getName(), "MGWU.MCQ", Boolean.TRUE, null));
        // Both consumers are registered and subscribed before anything is sent, so both sends
        // below are counted for them.
        link.registerConsumer("urgent", topic, "URGENT", null, null, false, new Hashtable());
        link.registerConsumer("all", topic, "ALL", null, null, false, new Hashtable());
        link.subscribe("urgent");
        link.subscribe("all");
        // Priority 5 fails the rule priority < 3 and priority 1 passes it, so urgent counts 1
        // message and all counts 2.
        send("mcProd", topic, new MgwMessage(null,
                new MsgHeader(5, MsgHeader.EXPIRATION_NEVER, null, 0, null, null, null),
                new MgwRawBody(new byte[] {5}), true, MgwMessage.EXPIRATION_NEVER, false));
        MessageID urgent = send("mcProd", topic, new MgwMessage(null,
                new MsgHeader(1, MsgHeader.EXPIRATION_NEVER, null, 0, null, null, null),
                new MgwRawBody(new byte[] {1}), true, MgwMessage.EXPIRATION_NEVER, false));
        assertEquals(1, link.getMsgCount("urgent"));
        assertEquals(2, link.getMsgCount("all"));

        OPHandle oph = link.startOperation();
        MsgConsumer cons = link.getConsumer("urgent", oph);
        assertEquals(urgent, link.receive(cons).getMsgId());
        assertNull(link.receive(cons));
        link.commit(oph);
        // Committing the dequeue removes the message for urgent only; all still holds both.
        assertEquals(0, link.getMsgCount("urgent"));
        assertEquals(2, link.getMsgCount("all"));
    }

    @Test
    void logRecordsAreBrowsedInEnqueueOrder() throws Exception {
        LogIdSet logs = link.registerLogSet(MsgLink.SOURCE_LOG, null, "job1");
        OPHandle oph = link.startLogOperation();
        MsgProducer producer = link.getProducer(logs.getProducerId(), oph);
        MessageID[] ids = new MessageID[3];
        for (int i = 0; i < ids.length; i++) {
            // Each record carries one byte equal to its index, so the browse below can check the
            // order.
            ids[i] = link.send(new LogMessage(new byte[] {(byte) i}, "job1"), producer);
        }
        link.commit(oph);

        oph = link.startOperation();
        for (int pass = 0; pass < 2; pass++) {
            // a consumer handed out again starts browsing from the first message
            MsgConsumer browser = link.getConsumer(logs.getBrowserId(), oph);
            for (int i = 0; i < ids.length; i++) {
                LogMessage rec = (LogMessage) link.receive(browser);
                assertEquals(ids[i], rec.getMsgId());
                assertArrayEquals(new byte[] {(byte) i}, rec.getRawLog());
                assertEquals("job1", rec.getJobId());
            }
            // Browsing does not remove records: after three reads the browser returns null, and
            // the second pass reads all three again.
            assertNull(link.receive(browser));
        }
        // Records are removed by id through the consumer id, not the browser id, and each removal
        // must report true.
        for (MessageID id : ids) {
            assertTrue(link.removeMsg(oph, logs.getConsumerId(), id));
        }
        link.commit(oph);
        oph = link.startOperation();
        // After that commit, a freshly handed-out browser finds no record left.
        assertNull(link.receive(link.getConsumer(logs.getBrowserId(), oph)));
        link.commit(oph);
    }

    @Test
    void missingMsgIdIsNotFound() throws Exception {
        DestData q = dest("MGWU.RAWQ");
        link.registerConsumer("idCons", q, null, null, null, false, new Hashtable());
        OPHandle oph = link.startOperation();
        // The test expects no message under this id, so receive by id, removeMsg and
        // moveToExceptionQueue must report not found as null, false and null.
        MessageID none = link.makeMessageID(new byte[16]);
        assertNull(link.receive(link.getConsumer("idCons", oph), none));
        assertFalse(link.removeMsg(oph, "idCons", none));
        assertNull(link.moveToExceptionQueue(oph, "idCons", q, none));
        link.commit(oph);
    }
}

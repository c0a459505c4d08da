/*
 * Drives the MQ message link against a queue manager named MQLinkTest. Each test defines its own
 * queue, builds a link through MQLinkParamsNFactory, registers a destination with producer "p" and
 * consumer "c", and closes the link at the end. Messages are sent in an operation that gets
 * committed and are received in another operation, where commit keeps the get and rollback undoes
 * it. The checks cover MQMD fields carried in the foreign header, priority mapping, backout
 * counts, gets by a missing id, browsing and removing log records, and refusing an undefined
 * queue.
 */
package oracle.mgw.drivers.mq;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.mq.MQQueueManager;

import oracle.mgw.common.DestData;
import oracle.mgw.common.DestParams;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.LogIdSet;
import oracle.mgw.common.LogMessage;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwBasicBody;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwMessage;
import oracle.mgw.common.MgwThrWrap;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgExtHeader;
import oracle.mgw.common.MsgHeader;
import oracle.mgw.common.MsgLink;
import oracle.mgw.common.MsgProducer;
import oracle.mgw.common.OPHandle;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MQLinkTest {

    private static final String QMGR = "MQLinkTest";

    @BeforeAll
    static void logger() throws Exception {
        MgwLog.createLogger("target/mgw-test.log", 0, 0, new MgwThrWrap());
    }

    /** The link as the engine builds it, with a registered destination, a producer "p" and a consumer "c". */
    private static MsgLink link(String queue) throws Exception {
        // The queue is defined on the queue manager first, because registerDestination refuses an
        // undefined queue, as unknownQueueIsNotRegistered shows.
        MQQueueManager.defineQueue(QMGR, queue);
        // The DestParams below name the same LINK_<queue> link that this factory is given.
        MsgLink link = new MQLinkParamsNFactory("L" + queue, "LINK_" + queue, null, null, 2, QMGR,
                null, null, null, null, null, null, null).createMsgLink(2);
        DestData dest = link.registerDestination(
                new DestParams("D" + queue, queue, "LINK_" + queue, queue, null, null));
        link.registerProducer("p", dest, null, null);
        link.registerConsumer("c", dest, null, null, null, false, null);
        return link;
    }

    /**
     * Sends in its own operation and commits at once, so later receives in other operations can
     * see the message.
     */
    private static MessageID send(MsgLink link, MgwMessage msg) throws Exception {
        OPHandle oph = link.startOperation();
        MessageID mid = link.send(msg, link.getProducer("p", oph));
        link.commit(oph);
        return mid;
    }

    /**
     * Wraps a body in a persistent message with priority 2 and no expiration; the id comes from a
     * 24-byte array, and the tests compare received ids only with the ids that send returns.
     */
    private static MgwMessage msg(MsgLink link, MgwBasicBody body) throws Exception {
        return new MgwMessage(link.makeMessageID(new byte[24]),
                new MsgHeader(2, MsgHeader.EXPIRATION_NEVER, null, 0, null, null, null), body, true,
                MgwMessage.EXPIRATION_NEVER, false);
    }

    @Test
    void textAndBytesMessagesComeBackWithTheirMqmdFields() throws Exception {
        MsgLink link = link("Q_ROUNDTRIP");
        MsgExtHeader hdr = new MsgExtHeader();
        // These MGW_MQ_ names set MQMD fields on the outgoing message, and the assertions read the
        // same names back from the received foreign header.
        hdr.putMgwNameValue("MGW_MQ_correlationId", "CORR-1".getBytes());
        hdr.putMgwNameValue("MGW_MQ_replyToQueueName", "REPLY.Q");
        hdr.putMgwNameValue("MGW_MQ_report", Integer.valueOf(64));
        // The text holds non-ASCII characters, so the round trip also checks the character
        // conversion.
        MessageID textId = send(link, msg(link, new MgwBasicBody(hdr, "hello \u00e9t\u00e9")));
        MessageID bytesId = send(link, msg(link, new MgwBasicBody(null, new byte[] { 0, 1, (byte) 0xff })));

        OPHandle oph = link.startOperation();
        MsgConsumer cons = link.getConsumer("c", oph);
        // Messages come back in put order within one operation, and a third receive returns null
        // once the queue is empty.
        MgwMessage text = (MgwMessage) link.receive(cons);
        MgwMessage bytes = (MgwMessage) link.receive(cons);
        assertNull(link.receive(cons));
        link.commit(oph);

        MgwBasicBody tb = (MgwBasicBody) text.getMsgBody();
        assertEquals("hello \u00e9t\u00e9", tb.getTextValue());
        assertEquals(textId.getIDAsString(), text.getMsgId().getIDAsString());
        MsgExtHeader th = tb.getForeignHdr();
        // A text body comes back with format MQSTR padded to eight characters; a byte body comes
        // back with MGW_Byte.
        assertEquals("MQSTR   ", th.getValue("MGW_MQ_format"));
        assertArrayEquals("CORR-1".getBytes(), (byte[]) th.getValue("MGW_MQ_correlationId"));
        assertEquals("REPLY.Q", th.getValue("MGW_MQ_replyToQueueName"));
        assertEquals(64, th.getValue("MGW_MQ_report"));
        assertEquals(7, th.getValue("MGW_MQ_priority"));     // AQ priority 2 is MQ priority 9 - 2
        assertEquals(2, text.getAQHeader().getPriority());
        assertEquals(1, th.getValue("MGW_MQ_persistence"));

        MgwBasicBody bb = (MgwBasicBody) bytes.getMsgBody();
        assertArrayEquals(new byte[] { 0, 1, (byte) 0xff }, bb.getRawValue());
        assertEquals("MGW_Byte", bb.getForeignHdr().getValue("MGW_MQ_format"));
        assertEquals(bytesId.getIDAsString(), bytes.getMsgId().getIDAsString());
        link.close();
    }

    @Test
    void backoutReturnsTheMessage() throws Exception {
        MsgLink link = link("Q_BACKOUT");
        // The put's operation stays open, so a get in a second operation sees nothing until the
        // put commits.
        OPHandle put = link.startOperation();
        link.send(msg(link, new MgwBasicBody(null, "once")), link.getProducer("p", put));
        OPHandle get = link.startOperation();
        assertNull(link.receive(link.getConsumer("c", get)));    // the put is not committed yet
        link.commit(put);

        MgwMessage first = (MgwMessage) link.receive(link.getConsumer("c", get));
        // Rolling back the get returns the message to the queue; the next get returns the same id
        // with a backout count of 1.
        link.rollback(get);
        get = link.startOperation();
        MgwMessage again = (MgwMessage) link.receive(link.getConsumer("c", get));
        link.commit(get);
        assertEquals(first.getMsgId().getIDAsString(), again.getMsgId().getIDAsString());
        assertEquals(1, ((MgwBasicBody) again.getMsgBody()).getForeignHdr().getValue("MGW_MQ_backoutCount"));
        link.close();
    }

    @Test
    void getByMissingMessageIdFindsNothing() throws Exception {
        MsgLink link = link("Q_BYID");
        send(link, msg(link, new MgwBasicBody(null, "other")));
        // An id that matches no message on the queue: receive by that id returns null and
        // removeMsg returns false.
        MessageID missing = link.makeMessageID("no-such-message-id-here!".getBytes());
        OPHandle oph = link.startOperation();
        assertNull(link.receive(link.getConsumer("c", oph), missing));
        assertFalse(link.removeMsg(oph, "c", missing));
        link.commit(oph);
        // A count of 1 after commit shows that the other message was neither read nor removed.
        assertEquals(1, link.getMsgCount("c"));
        link.close();
    }

    @Test
    void logRecordsAreBrowsedAndRemovedById() throws Exception {
        // This link is given LOGQ as its log queue, and registerLogSet takes no subscriber or job
        // here.
        MQQueueManager.defineQueue(QMGR, "LOGQ");
        MsgLink link = new MQLinkParamsNFactory("LLOG", "LINK_LOG", null, null, 2, QMGR,
                null, null, null, "LOGQ", null, null, null).createMsgLink(2);
        LogIdSet logs = link.registerLogSet(MsgLink.SOURCE_LOG, null, null);
        // Log records are written in a log operation and committed before any browsing starts.
        OPHandle oph = link.startLogOperation();
        MsgProducer prod = link.getProducer(logs.getProducerId(), oph);
        MessageID first = link.send(new LogMessage("rec-1".getBytes(), "job"), prod);
        link.send(new LogMessage("rec-2".getBytes(), "job"), prod);
        link.commit(oph);

        oph = link.startOperation();
        MsgConsumer browser = link.getConsumer(logs.getBrowserId(), oph);
        // The browser reads records in send order without removing them.
        assertEquals("rec-1", new String(((LogMessage) link.receive(browser)).getRawLog()));
        assertEquals("rec-2", new String(((LogMessage) link.receive(browser)).getRawLog()));
        assertNull(link.receive(browser));
        // The consumer removes rec-1 using the id that send returned for it.
        assertTrue(link.removeMsg(oph, logs.getConsumerId(), first));
        link.commit(oph);

        oph = link.startOperation();
        browser = link.getConsumer(logs.getBrowserId(), oph);    // browses from the start again
        assertEquals("rec-2", new String(((LogMessage) link.receive(browser)).getRawLog()));
        assertNull(link.receive(browser));
        link.commit(oph);
        link.close();
    }

    @Test
    void unknownQueueIsNotRegistered() throws Exception {
        MsgLink link = link("Q_KNOWN");
        // Q_UNKNOWN was never defined on the queue manager, so registration throws
        // GatewayException.
        assertThrows(GatewayException.class,
                () -> link.registerDestination(new DestParams("DX", "QX", "LINK_Q_KNOWN", "Q_UNKNOWN", null, null)));
        link.close();
    }
}

package oracle.mgw.drivers.mq.jms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Hashtable;

import javax.jms.BytesMessage;
import javax.jms.Session;
import javax.jms.TextMessage;

import oracle.mgw.common.DestData;
import oracle.mgw.common.DestParams;
import oracle.mgw.common.JmsMessage;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwThrWrap;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgLink;
import oracle.mgw.common.OPHandle;
import oracle.mgw.drivers.JmsSession;
import oracle.mgw.drivers.mq.MQLinkParamsNFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MQJmsLinkTest {

    @BeforeAll
    static void logger() throws Exception {
        MgwLog.createLogger("target/mgw-test.log", 0, 0, new MgwThrWrap());
    }

    /** A JMS link of interface type 8 (queue) or 9 (topic) as the engine builds it, with producer "p", consumer "c". */
    private static MsgLink link(String name, int type, boolean topic) throws Exception {
        return link(name, type, topic, null);
    }

    private static MsgLink link(String name, int type, boolean topic, Hashtable<String, String> options)
            throws Exception {
        MsgLink link = new MQLinkParamsNFactory("G" + name, name, "mgw", "pw", 2, "QM_JMS", "localhost", 1414,
                "SVRCONN", null, null, type, null).createMsgLink(2);
        DestData dest = link.registerDestination(
                new DestParams("D" + name, name, name, name + ".DEST", topic, options));
        link.registerProducer("p", dest, null, null);
        link.registerConsumer("c", dest, "SUB_" + name, null, null, false, null);
        return link;
    }

    /** Sends a text and a bytes message, each with properties, in one operation. */
    private static void sendTextAndBytes(MsgLink link) throws Exception {
        OPHandle oph = link.startOperation();
        Session s = ((JmsSession) oph).getJmsSession();
        TextMessage text = s.createTextMessage("hello");
        text.setStringProperty("colour", "blue");
        BytesMessage bytes = s.createBytesMessage();
        bytes.writeBytes(new byte[] { 1, 2, 3 });
        bytes.setIntProperty("count", 3);
        link.send(new JmsMessage(text), link.getProducer("p", oph));
        link.send(new JmsMessage(bytes), link.getProducer("p", oph));
        link.commit(oph);
    }

    private static void receiveTextAndBytes(MsgLink link) throws Exception {
        OPHandle oph = link.startOperation();
        MsgConsumer cons = link.getConsumer("c", oph);
        TextMessage text = (TextMessage) ((JmsMessage) link.receive(cons)).getMessage();
        BytesMessage bytes = (BytesMessage) ((JmsMessage) link.receive(cons)).getMessage();
        assertNull(link.receive(cons));
        link.commit(oph);
        assertEquals("hello", text.getText());
        assertEquals("blue", text.getStringProperty("colour"));
        byte[] b = new byte[3];
        assertEquals(3, bytes.readBytes(b));
        assertEquals("[1, 2, 3]", java.util.Arrays.toString(b));
        assertEquals(3, bytes.getIntProperty("count"));
    }

    @Test
    void queueMessagesWithPropertiesGoThroughTheLink() throws Exception {
        MsgLink link = link("JQ_ROUNDTRIP", 8, false);
        sendTextAndBytes(link);
        receiveTextAndBytes(link);
        link.close();
    }

    @Test
    void topicMessagesReachTheDurableSubscriber() throws Exception {
        Hashtable<String, String> options = new Hashtable<>();
        options.put("MQ_JMSDURSUBQUEUE", "SYSTEM.JMS.D.MGW");    // set on the session's topics
        options.put("MQ_CHARACTERSET", "819");
        MsgLink link = link("JT_ROUNDTRIP", 9, true, options);
        link.subscribe("c");          // as the engine subscribes before the job runs
        sendTextAndBytes(link);
        receiveTextAndBytes(link);
        link.close();
    }

    @Test
    void rolledBackReceiveComesAgain() throws Exception {
        MsgLink link = link("JT_ROLLBACK", 9, true);
        link.subscribe("c");
        sendTextAndBytes(link);
        OPHandle oph = link.startOperation();
        TextMessage first = (TextMessage) ((JmsMessage) link.receive(link.getConsumer("c", oph))).getMessage();
        link.rollback(oph);
        oph = link.startOperation();
        TextMessage again = (TextMessage) ((JmsMessage) link.receive(link.getConsumer("c", oph))).getMessage();
        link.rollback(oph);
        assertEquals(first.getJMSMessageID(), again.getJMSMessageID());
        assertTrue(again.getJMSRedelivered());
        receiveTextAndBytes(link);
        link.close();
    }
}

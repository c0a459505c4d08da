/*
 * Drives the MQ JMS links of both the queue and the topic interface, as the engine builds them
 * through MQLinkParamsNFactory with QM_JMS, localhost, port 1414 and SVRCONN. Each test builds its
 * own link named after the test case, registers destination <name>.DEST with producer "p" and
 * consumer "c" (subscriber SUB_<name>), sends and receives through the AgentHost helpers, and
 * closes the link. Topic tests call subscribe before sending, because a durable subscriber keeps
 * only messages published after it exists.
 */
package oracle.mgw.drivers.mq.jms;

import static oracle.mgw.admin.AgentHost.receiveTextAndBytes;
import static oracle.mgw.admin.AgentHost.sendTextAndBytes;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Hashtable;

import javax.jms.TextMessage;

import oracle.mgw.common.DestData;
import oracle.mgw.common.DestParams;
import oracle.mgw.common.JmsMessage;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwThrWrap;
import oracle.mgw.common.MsgLink;
import oracle.mgw.common.OPHandle;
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
        // Delegates with no destination options.
        return link(name, type, topic, null);
    }

    private static MsgLink link(String name, int type, boolean topic, Hashtable<String, String> options)
            throws Exception {
        MsgLink link = new MQLinkParamsNFactory("G" + name, name, "mgw", "pw", 2, "QM_JMS", "localhost", 1414,
                "SVRCONN", null, null, type, null).createMsgLink(2);
        DestData dest = link.registerDestination(
                new DestParams("D" + name, name, name, name + ".DEST", topic, options));
        link.registerProducer("p", dest, null, null);
        // The third argument is the subscriber name, which the topic tests rely on.
        link.registerConsumer("c", dest, "SUB_" + name, null, null, false, null);
        return link;
    }

    @Test
    void queueMessagesWithPropertiesGoThroughTheLink() throws Exception {
        MsgLink link = link("JQ_ROUNDTRIP", MQLinkParamsNFactory.MQ_JMS_QUEUE_INTERFACE, false);
        sendTextAndBytes(link, "p");
        receiveTextAndBytes(link, "c");
        link.close();
    }

    @Test
    void topicMessagesReachTheDurableSubscriber() throws Exception {
        Hashtable<String, String> options = new Hashtable<>();
        options.put("MQ_JMSDURSUBQUEUE", "SYSTEM.JMS.D.MGW");    // set on the session's topics
        options.put("MQ_CHARACTERSET", "819");
        MsgLink link = link("JT_ROUNDTRIP", MQLinkParamsNFactory.MQ_JMS_TOPIC_INTERFACE, true, options);
        link.subscribe("c");          // as the engine subscribes before the job runs
        sendTextAndBytes(link, "p");
        receiveTextAndBytes(link, "c");
        link.close();
    }

    @Test
    void alteredNoLocalKeepsTheLinksOwnMessagesFromItsSubscriber() throws Exception {
        MsgLink link = link("JT_NOLOCAL", MQLinkParamsNFactory.MQ_JMS_TOPIC_INTERFACE, true);
        link.subscribe("c");
        Hashtable<String, String> noLocal = new Hashtable<>();
        noLocal.put("JMS_NOLOCAL", "TRUE");
        // Setting JMS_NOLOCAL to TRUE on the existing consumer stops it from getting what the same
        // link publishes, so the receive below returns null.
        link.alterConsumer("c", null, null, noLocal);
        sendTextAndBytes(link, "p");
        OPHandle oph = link.startOperation();
        assertNull(link.receive(link.getConsumer("c", oph)));
        link.commit(oph);
        link.close();
    }

    @Test
    void rolledBackReceiveComesAgain() throws Exception {
        MsgLink link = link("JT_ROLLBACK", MQLinkParamsNFactory.MQ_JMS_TOPIC_INTERFACE, true);
        link.subscribe("c");
        sendTextAndBytes(link, "p");
        OPHandle oph = link.startOperation();
        // The first text message from the helper is received and rolled back twice; it comes back
        // with the same id and with the redelivered flag set.
        TextMessage first = (TextMessage) ((JmsMessage) link.receive(link.getConsumer("c", oph))).getMessage();
        link.rollback(oph);
        oph = link.startOperation();
        TextMessage again = (TextMessage) ((JmsMessage) link.receive(link.getConsumer("c", oph))).getMessage();
        link.rollback(oph);
        assertEquals(first.getJMSMessageID(), again.getJMSMessageID());
        assertTrue(again.getJMSRedelivered());
        // After both rollbacks the two messages are still there, so the helper's full receive
        // succeeds.
        receiveTextAndBytes(link, "c");
        link.close();
    }
}

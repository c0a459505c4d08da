// Stand-in for Oracle's oracle.jms.AQjmsSession (the real AQ JMS cannot be had here): a JMS session on
// the database's embedded ActiveMQ broker (see AQjmsFactory), with a database connection of its own
// (getDBConnection) that commits and rolls back with it. Queue and topic names are AQ names
// (owner.queue, upper case; without owner, the connection's user). A durable subscriber belongs to its
// topic and name; unsubscribe(Topic, String) removes it from the broker. A rolled-back queue message is
// at once free for any receiver.
package oracle.jms;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.StreamMessage;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

import org.apache.activemq.ActiveMQSession;

public class AQjmsSession implements QueueSession, TopicSession {
    private final ActiveMQSession m_s;
    private final AQjmsFactory.ConnHandler m_conn;
    private Connection m_db;
    private final Set<Receiver> m_receivers = ConcurrentHashMap.newKeySet();

    AQjmsSession(ActiveMQSession s, AQjmsFactory.ConnHandler conn) {
        m_s = s;
        m_conn = conn;
    }

    /** The database connection of this session (opened on first use). */
    public synchronized Connection getDBConnection() throws JMSException {
        // This is a connection of its own, apart from the broker. In AQ, the session's messages
        // and its SQL work share one database transaction.
        if (m_db == null) {
            try {
                m_db = m_conn.openDb();
            }
            catch (SQLException e) {
                throw new AQjmsException(e);
            }
        }
        return m_db;
    }

    /** Removes the durable subscriber name of topic; ORA-24035 (linked) if there is none. */
    public void unsubscribe(Topic topic, String name) throws JMSException {
        String t = topic.getTopicName();
        try {
            m_s.unsubscribe(key(t, name));
        }
        catch (InvalidDestinationException e) {
            AQjmsException aqE = new AQjmsException(new SQLException(
                    "ORA-24035: " + name + " is not a subscriber of " + t, "99999", 24035));
            aqE.initCause(e);
            throw aqE;
        }
        finally {
            Set<String> topics = m_conn.broker().m_durables.get(name);
            if (topics != null) {
                topics.remove(t);
            }
        }
    }

    @Override
    public void unsubscribe(String name) throws JMSException {
        // JMS finds a durable subscription by client ID and name. Here the client ID plays no
        // part: the name alone is looked up across the broker's topics, and it must be on exactly
        // one topic.
        Set<String> topics = m_conn.broker().m_durables.get(name);
        if (topics == null || topics.size() != 1) {
            throw new InvalidDestinationException(topics == null || topics.isEmpty()
                    ? "no durable subscriber " + name
                    : "durable subscriber " + name + " is on more than one topic: give the topic");
        }
        unsubscribe(m_s.createTopic(topics.iterator().next()), name);
    }

    @Override
    public TopicSubscriber createDurableSubscriber(Topic topic, String name, String selector, boolean noLocal)
            throws JMSException {
        TopicSubscriber sub = m_s.createDurableSubscriber(topic, key(topic.getTopicName(), name), selector,
                noLocal);
        m_conn.broker().m_durables.computeIfAbsent(name, n -> ConcurrentHashMap.newKeySet())
                .add(topic.getTopicName());
        return sub;
    }

    @Override
    public TopicSubscriber createDurableSubscriber(Topic topic, String name) throws JMSException {
        return createDurableSubscriber(topic, name, null, false);
    }

    @Override
    public MessageConsumer createDurableConsumer(Topic topic, String name) throws JMSException {
        return createDurableSubscriber(topic, name, null, false);
    }

    @Override
    public MessageConsumer createDurableConsumer(Topic topic, String name, String selector, boolean noLocal)
            throws JMSException {
        return createDurableSubscriber(topic, name, selector, noLocal);
    }

    // the broker's subscription name: AQ subscribers are per topic
    private static String key(String topic, String name) {
        return topic + ":" + name;
    }

    @Override
    public Queue createQueue(String name) throws JMSException {
        return m_s.createQueue(aqName(name));
    }

    @Override
    public Topic createTopic(String name) throws JMSException {
        return m_s.createTopic(aqName(name));
    }

    private String aqName(String name) {
        String n = name.toUpperCase();
        return n.indexOf('.') < 0 && m_conn.m_user != null ? m_conn.m_user.toUpperCase() + "." + n : n;
    }

    @Override
    public void commit() throws JMSException {
        // The broker commits first and the database second, as two steps, so a failing database
        // commit leaves the messages already committed. In AQ, both are one database transaction.
        m_s.commit();
        onDb(Connection::commit);
    }

    @Override
    public void rollback() throws JMSException {
        m_s.rollback();
        for (Receiver r : m_receivers) {
            r.release();
        }
        onDb(Connection::rollback);
    }

    @Override
    public void close() throws JMSException {
        m_conn.m_sessions.remove(this);
        try {
            m_s.close();
        }
        finally {
            onDb(db -> {
                m_db = null;
                db.close();
            });
        }
    }

    private interface DbAction {
        void run(Connection db) throws SQLException;
    }

    // the session's database connection, if opened, follows the broker session
    private synchronized void onDb(DbAction a) throws JMSException {
        try {
            if (m_db != null) {
                a.run(m_db);
            }
        }
        catch (SQLException e) {
            throw new AQjmsException(e);
        }
    }

    @Override
    public String toString() {
        return "AQjmsSession[" + m_s + "]";
    }

    // A queue receiver gives its broker consumer up at rollback and makes a new one at next use: as in AQ,
    // a rolled-back message is then free for any receiver, not kept for this one.
    private MessageConsumer receiver(Destination d, String selector, boolean noLocal) throws JMSException {
        if (!(d instanceof Queue)) {
            return m_s.createConsumer(d, selector, noLocal);
        }
        Receiver r = new Receiver(m_s.createConsumer(d, selector, noLocal), d, selector);
        m_receivers.add(r);
        return (MessageConsumer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {QueueReceiver.class}, r);
    }

    private final class Receiver implements InvocationHandler {
        final Destination m_d;
        final String m_selector;
        MessageConsumer m_c;

        Receiver(MessageConsumer c, Destination d, String selector) {
            m_c = c;
            m_d = d;
            m_selector = selector;
        }

        synchronized void release() throws JMSException {
            if (m_c != null) {
                m_c.close();
            }
            m_c = null;
        }

        @Override
        public synchronized Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
            if (m.getName().equals("close")) {
                m_receivers.remove(this);
                release();
                return null;
            }
            if (m.getDeclaringClass() == Object.class) {
                return AQjmsFactory.objectMethod(proxy, m, a, "AQjmsReceiver[" + m_d + "]");
            }
            if (m_c == null) {
                m_c = m_s.createConsumer(m_d, m_selector);
            }
            try {
                return m.invoke(m_c, a);
            }
            catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }

    // the rest as the broker's session does it

    @Override
    public BytesMessage createBytesMessage() throws JMSException {
        return m_s.createBytesMessage();
    }

    @Override
    public MapMessage createMapMessage() throws JMSException {
        return m_s.createMapMessage();
    }

    @Override
    public Message createMessage() throws JMSException {
        return m_s.createMessage();
    }

    @Override
    public ObjectMessage createObjectMessage() throws JMSException {
        return m_s.createObjectMessage();
    }

    @Override
    public ObjectMessage createObjectMessage(Serializable o) throws JMSException {
        return m_s.createObjectMessage(o);
    }

    @Override
    public StreamMessage createStreamMessage() throws JMSException {
        return m_s.createStreamMessage();
    }

    @Override
    public TextMessage createTextMessage() throws JMSException {
        return m_s.createTextMessage();
    }

    @Override
    public TextMessage createTextMessage(String text) throws JMSException {
        return m_s.createTextMessage(text);
    }

    @Override
    public boolean getTransacted() throws JMSException {
        return m_s.getTransacted();
    }

    @Override
    public int getAcknowledgeMode() throws JMSException {
        return m_s.getAcknowledgeMode();
    }

    @Override
    public void recover() throws JMSException {
        m_s.recover();
    }

    @Override
    public MessageListener getMessageListener() throws JMSException {
        return m_s.getMessageListener();
    }

    @Override
    public void setMessageListener(MessageListener listener) throws JMSException {
        m_s.setMessageListener(listener);
    }

    @Override
    public void run() {
        m_s.run();
    }

    @Override
    public MessageProducer createProducer(Destination d) throws JMSException {
        return m_s.createProducer(d);
    }

    @Override
    public MessageConsumer createConsumer(Destination d) throws JMSException {
        return receiver(d, null, false);
    }

    @Override
    public MessageConsumer createConsumer(Destination d, String selector) throws JMSException {
        return receiver(d, selector, false);
    }

    @Override
    public MessageConsumer createConsumer(Destination d, String selector, boolean noLocal) throws JMSException {
        return receiver(d, selector, noLocal);
    }

    @Override
    public MessageConsumer createSharedConsumer(Topic t, String name) throws JMSException {
        return m_s.createSharedConsumer(t, name);
    }

    @Override
    public MessageConsumer createSharedConsumer(Topic t, String name, String selector) throws JMSException {
        return m_s.createSharedConsumer(t, name, selector);
    }

    @Override
    public MessageConsumer createSharedDurableConsumer(Topic t, String name) throws JMSException {
        return m_s.createSharedDurableConsumer(t, name);
    }

    @Override
    public MessageConsumer createSharedDurableConsumer(Topic t, String name, String selector)
            throws JMSException {
        return m_s.createSharedDurableConsumer(t, name, selector);
    }

    @Override
    public QueueBrowser createBrowser(Queue q) throws JMSException {
        return m_s.createBrowser(q);
    }

    @Override
    public QueueBrowser createBrowser(Queue q, String selector) throws JMSException {
        return m_s.createBrowser(q, selector);
    }

    @Override
    public TemporaryQueue createTemporaryQueue() throws JMSException {
        return m_s.createTemporaryQueue();
    }

    @Override
    public TemporaryTopic createTemporaryTopic() throws JMSException {
        return m_s.createTemporaryTopic();
    }

    @Override
    public QueueReceiver createReceiver(Queue q) throws JMSException {
        return (QueueReceiver) receiver(q, null, false);
    }

    @Override
    public QueueReceiver createReceiver(Queue q, String selector) throws JMSException {
        return (QueueReceiver) receiver(q, selector, false);
    }

    @Override
    public QueueSender createSender(Queue q) throws JMSException {
        return m_s.createSender(q);
    }

    @Override
    public TopicSubscriber createSubscriber(Topic t) throws JMSException {
        return m_s.createSubscriber(t);
    }

    @Override
    public TopicSubscriber createSubscriber(Topic t, String selector, boolean noLocal) throws JMSException {
        return m_s.createSubscriber(t, selector, noLocal);
    }

    @Override
    public TopicPublisher createPublisher(Topic t) throws JMSException {
        return m_s.createPublisher(t);
    }
}

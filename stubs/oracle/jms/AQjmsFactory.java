// Stand-in for Oracle's oracle.jms.AQjmsFactory (the real AQ JMS cannot be had here): JMS connection
// factories for a database, handing on to an embedded ActiveMQ broker (vm://, not persistent), one
// broker per database name, kept while the JVM runs. Connections give AQjmsSession sessions, whose
// database connections go to the database stand-in. As in AQ, a durable subscriber belongs to its topic
// and name, not to a client ID: all connections to one database share one broker connection.
package oracle.jms;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.jms.ConnectionFactory;
import javax.jms.IllegalStateException;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;

import oracle.jdbc.pool.OracleDataSource;
import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.ActiveMQSession;
import org.apache.activemq.broker.BrokerService;
import standin.db.Db;

public class AQjmsFactory {
    private static final Map<String, Broker> BROKERS = new HashMap<>();
    private static final AtomicInteger COUNT = new AtomicInteger();

    /**
     * In this stub, info and j2eeCompliant are ignored. User and password come only from
     * createConnection(user, password), whereas the real factory can also take connection
     * properties from info.
     */
    public static ConnectionFactory getConnectionFactory(String url, Properties info, boolean j2eeCompliant)
            throws JMSException {
        return factory(url, null);
    }

    public static QueueConnectionFactory getQueueConnectionFactory(String url, Properties info,
            boolean j2eeCompliant) throws JMSException {
        return factory(url, null);
    }

    public static TopicConnectionFactory getTopicConnectionFactory(String url, Properties info,
            boolean j2eeCompliant) throws JMSException {
        return factory(url, null);
    }

    public static ConnectionFactory getConnectionFactory(OracleDataSource ds, boolean j2eeCompliant)
            throws JMSException {
        return factory(url(ds), ds);
    }

    public static QueueConnectionFactory getQueueConnectionFactory(OracleDataSource ds, boolean j2eeCompliant)
            throws JMSException {
        return factory(url(ds), ds);
    }

    public static TopicConnectionFactory getTopicConnectionFactory(OracleDataSource ds, boolean j2eeCompliant)
            throws JMSException {
        return factory(url(ds), ds);
    }

    private static String url(OracleDataSource ds) throws JMSException {
        try {
            return ds.getURL();
        }
        catch (SQLException e) {
            throw new AQjmsException(e);
        }
    }

    // one object serves as ConnectionFactory, QueueConnectionFactory and TopicConnectionFactory
    private static Factory factory(String url, OracleDataSource ds) throws JMSException {
        if (url == null) {
            throw new AQjmsException("no database URL", 112);
        }
        String db = Db.dbName(url);
        Broker broker;
        synchronized (BROKERS) {
            broker = BROKERS.get(db);
            if (broker == null) {
                broker = new Broker(db);
                BROKERS.put(db, broker);
            }
        }
        return (Factory) Proxy.newProxyInstance(AQjmsFactory.class.getClassLoader(),
                new Class<?>[] {Factory.class}, new FactoryHandler(broker, url, ds));
    }

    interface Factory extends QueueConnectionFactory, TopicConnectionFactory {
    }

    interface Conn extends QueueConnection, TopicConnection {
    }

    /** The broker of one database, with the connection all AQ JMS connections to it share. */
    static final class Broker {
        final String m_db;
        final ActiveMQConnection m_conn;
        // durable subscriber name -> topics it is subscribed to
        final Map<String, Set<String>> m_durables = new ConcurrentHashMap<>();

        Broker(String db) throws JMSException {
            m_db = db;
            String name = "aqjms" + COUNT.incrementAndGet();
            try {
                BrokerService service = new BrokerService();
                service.setBrokerName(name);
                // Messages live only in this in-memory broker and are lost when the JVM ends. AQ
                // keeps them in database tables.
                service.setPersistent(false);
                service.setUseJmx(false);
                service.setAdvisorySupport(false);
                service.start();
                service.waitUntilStarted();
            }
            catch (Exception e) {
                JMSException j = new JMSException("cannot start the broker of database " + db);
                j.setLinkedException(e);
                throw j;
            }
            ActiveMQConnectionFactory cf = new ActiveMQConnectionFactory("vm://" + name + "?create=false");
            cf.setWatchTopicAdvisories(false);
            cf.setTrustAllPackages(true);
            // no prefetch: receiveNoWait asks the broker, as a dequeue asks the database
            cf.getPrefetchPolicy().setQueuePrefetch(0);
            cf.getPrefetchPolicy().setDurableTopicPrefetch(0);
            // a rolled-back message is at once available again, and stays in its queue
            cf.getRedeliveryPolicy().setInitialRedeliveryDelay(0);
            cf.getRedeliveryPolicy().setRedeliveryDelay(0);
            cf.getRedeliveryPolicy().setMaximumRedeliveries(-1);
            m_conn = (ActiveMQConnection) cf.createConnection();
            m_conn.setClientID("AQJMS");
            m_conn.start();
        }
    }

    private static final class FactoryHandler implements InvocationHandler {
        final Broker m_broker;
        final String m_url;
        final OracleDataSource m_ds;

        FactoryHandler(Broker broker, String url, OracleDataSource ds) {
            m_broker = broker;
            m_url = url;
            m_ds = ds;
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
            String n = m.getName();
            if (n.equals("createConnection") || n.equals("createQueueConnection")
                    || n.equals("createTopicConnection")) {
                ConnHandler h = a == null ? new ConnHandler(this, null, null)
                        : new ConnHandler(this, (String) a[0], (String) a[1]);
                return Proxy.newProxyInstance(AQjmsFactory.class.getClassLoader(),
                        new Class<?>[] {Conn.class}, h);
            }
            // Any other factory method, such as createContext, throws
            // UnsupportedOperationException in this stub.
            return objectMethod(proxy, m, a, "AQjmsConnectionFactory[" + m_broker.m_db + "]");
        }
    }

    /** A JMS connection: its own client ID and sessions on the database's shared broker connection. */
    static final class ConnHandler implements InvocationHandler {
        final FactoryHandler m_factory;
        final String m_user;
        final String m_password;
        final Set<AQjmsSession> m_sessions = ConcurrentHashMap.newKeySet();
        private String m_clientID;
        private volatile boolean m_closed;

        ConnHandler(FactoryHandler factory, String user, String password) {
            m_factory = factory;
            m_user = user;
            m_password = password;
        }

        Broker broker() {
            return m_factory.m_broker;
        }

        /** A new database connection for a session, no autocommit. */
        java.sql.Connection openDb() throws SQLException {
            java.sql.Connection c = m_factory.m_ds != null ? m_factory.m_ds.getConnection(m_user, m_password)
                    : Db.connect(m_factory.m_url, m_user, m_password);
            c.setAutoCommit(false);
            return c;
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
            switch (m.getName()) {
                // Only the two-argument createSession forms work here. The JMS 2.0 forms
                // createSession() and createSession(int) are not handled.
                case "createSession":
                case "createQueueSession":
                case "createTopicSession":
                    if (m_closed) {
                        throw new IllegalStateException("connection is closed");
                    }
                    // the links always pass (transacted, acknowledge mode)
                    AQjmsSession s = new AQjmsSession(
                            (ActiveMQSession) broker().m_conn.createSession((boolean) a[0], (int) a[1]), this);
                    m_sessions.add(s);
                    return s;
                case "setClientID":
                    m_clientID = (String) a[0];
                    return null;
                case "start":
                    // A JMS connection delivers no messages until start is called. Here sessions
                    // receive at once, because the shared broker connection was started when the
                    // broker was made. Stop, like other unlisted methods, throws
                    // UnsupportedOperationException in this stub.
                    return null; // the shared connection is started
                case "close":
                    m_closed = true;
                    for (AQjmsSession s2 : m_sessions) {
                        s2.close();
                    }
                    return null;
                default:
                    return objectMethod(proxy, m, a, "AQjmsConnection[" + broker().m_db + ", "
                            + m_clientID + "]@" + Integer.toHexString(System.identityHashCode(proxy)));
            }
        }
    }

    static Object objectMethod(Object proxy, Method m, Object[] a, String text) {
        switch (m.getName()) {
            case "equals":
                return proxy == a[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return text;
            default:
                throw new UnsupportedOperationException("not supported by the AQ JMS stand-in: " + m.getName());
        }
    }
}

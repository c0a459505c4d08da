// Stand-in for IBM MQ's com.ibm.mq.jms.MQConnectionFactory (the real one cannot be had here): it takes the
// settings the link makes, keeps the queue manager and client id (the others have no effect here)
// and hands on to an embedded ActiveMQ broker in this JVM, one per queue manager name (not persistent,
// kept while the JVM runs). Its connections and sessions are those of ActiveMQ, except that sessions
// create the stand-in's MQQueue / MQTopic destinations and their queue receivers give a backed-out message
// back to its queue, for any receiver.
package com.ibm.mq.jms;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSContext;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.region.policy.PolicyEntry;
import org.apache.activemq.broker.region.policy.PolicyMap;

public class MQConnectionFactory implements ConnectionFactory
{
   private static final Set<String> s_brokers = new HashSet<>();

   private String m_queueManager = "";
   private String m_clientId;

   public MQConnectionFactory()
   {
   }

   public void setQueueManager(String qmgr) throws JMSException
   {
      m_queueManager = qmgr == null ? "" : qmgr;
   }

   public void setClientId(String clientId) throws JMSException
   {
      m_clientId = clientId;
   }

   public void setTransportType(int type) throws JMSException { }
   public void setHostName(String host) throws JMSException { }
   public void setPort(int port) throws JMSException { }
   public void setChannel(String channel) throws JMSException { }
   public void setCCDTURL(URL url) throws JMSException { }
   public void setCCSID(int ccsid) throws JMSException { }
   public void setReceiveExit(String exit) throws JMSException { }
   public void setReceiveExitInit(String init) throws JMSException { }
   public void setSecurityExit(String exit) throws JMSException { }
   public void setSecurityExitInit(String init) throws JMSException { }
   public void setSendExit(String exit) throws JMSException { }
   public void setSendExitInit(String init) throws JMSException { }
   public void setSSLCipherSuite(String suite) throws JMSException { }
   public void setSSLPeerName(String peer) throws JMSException { }
   public void setSSLResetCount(int count) throws JMSException { }
   public void setSSLFipsRequired(boolean fips) throws JMSException { }
   public void setSSLCertStores(String stores) throws JMSException { }
   public void setBrokerControlQueue(String q) throws JMSException { }
   public void setBrokerPubQueue(String q) throws JMSException { }
   public void setBrokerSubQueue(String q) throws JMSException { }
   public void setBrokerQueueManager(String q) throws JMSException { }
   public void setBrokerVersion(int v) throws JMSException { }
   public void setPubAckInterval(int i) throws JMSException { }

   public Connection createConnection() throws JMSException
   {
      return createConnection(null, null);
   }

   public Connection createConnection(String user, String password) throws JMSException
   {
      return (Connection) wrap(activeMQ().createConnection(user, password),
                               QueueConnection.class, TopicConnection.class);
   }

   // the links use connections only
   public JMSContext createContext()
   {
      throw new UnsupportedOperationException("JMSContext");
   }

   public JMSContext createContext(String user, String password)
   {
      throw new UnsupportedOperationException("JMSContext");
   }

   public JMSContext createContext(String user, String password, int sessionMode)
   {
      throw new UnsupportedOperationException("JMSContext");
   }

   public JMSContext createContext(int sessionMode)
   {
      throw new UnsupportedOperationException("JMSContext");
   }

   /** An ActiveMQ factory for the queue manager's broker: a rolled back message comes again at once. */
   private ActiveMQConnectionFactory activeMQ() throws JMSException
   {
      ActiveMQConnectionFactory f = new ActiveMQConnectionFactory("vm://" + broker(m_queueManager) + "?create=false");
      if (m_clientId != null)
         f.setClientID(m_clientId);
      f.setWatchTopicAdvisories(false);
      f.getRedeliveryPolicy().setInitialRedeliveryDelay(0);
      f.getRedeliveryPolicy().setMaximumRedeliveries(-1);
      // no prefetch: a receive without wait asks the broker, as a get without wait asks the queue manager
      f.getPrefetchPolicy().setQueuePrefetch(0);
      f.getPrefetchPolicy().setTopicPrefetch(0);
      f.getPrefetchPolicy().setDurableTopicPrefetch(0);
      return f;
   }

   /** The queue manager's broker, started on first use; "mq-<qmgr>" keeps it apart from other stand-ins' brokers. */
   private static String broker(String qmgr) throws JMSException
   {
      // Names that differ only in characters outside A-Z, a-z, 0-9, '.' and '-' share one broker:
      // "QM/1" and "QM_1" both give "mq-QM_1", though MQ treats them as two queue managers.
      String name = "mq-" + qmgr.replaceAll("[^A-Za-z0-9.-]", "_");
      synchronized (s_brokers)
      {
         if (!s_brokers.contains(name))
         {
            try
            {
               BrokerService b = new BrokerService();
               b.setBrokerName(name);
               b.setPersistent(false);
               b.setUseJmx(false);
               b.setSchedulerSupport(false);
               // a queue hands a committed message on in the committing thread, so the next pull sees it
               PolicyEntry dispatchAtOnce = new PolicyEntry();
               dispatchAtOnce.setOptimizedDispatch(true);
               PolicyMap policies = new PolicyMap();
               policies.setDefaultEntry(dispatchAtOnce);
               b.setDestinationPolicy(policies);
               b.start();
               b.waitUntilStarted();
               s_brokers.add(name);
            }
            catch (Exception e)
            {
               JMSException je = new JMSException("cannot start the broker of queue manager " + qmgr);
               je.setLinkedException(e);
               throw je;
            }
         }
      }
      return name;
   }

   /** ActiveMQ's connection or session behind the given JMS interfaces, with its sessions wrapped too. */
   private static Object wrap(Object target, Class<?>... ifaces)
   {
      Set<Receiver> receivers = ConcurrentHashMap.newKeySet();     // a session's queue receivers
      InvocationHandler h = (proxy, m, args) -> {
         String n = m.getName();
         if (n.equals("createQueue"))
            return new MQQueue((String) args[0]);
         if (n.equals("createTopic"))
            return new MQTopic((String) args[0]);
         if ((n.equals("createConsumer") || n.equals("createReceiver")) && args[0] instanceof Queue)
            return Proxy.newProxyInstance(MQConnectionFactory.class.getClassLoader(),
                                          new Class<?>[] { QueueReceiver.class }, new Receiver(target, m, args, receivers));
         Object r = invoke(target, m, args);
         if (n.equals("rollback"))
            for (Receiver rcv : receivers)
               rcv.release();
         if (n.equals("createSession") || n.equals("createQueueSession") || n.equals("createTopicSession"))
            r = wrap(r, QueueSession.class, TopicSession.class);
         return r;
      };
      return Proxy.newProxyInstance(MQConnectionFactory.class.getClassLoader(), ifaces, h);
   }

   /**
    * A queue receiver that gives its ActiveMQ consumer up at rollback and makes a new one at next use: as in
    * MQ, a backed-out message is then back in its queue for any getter, not kept for this receiver.
    */
   private static final class Receiver implements InvocationHandler
   {
      private final Object m_session;
      private final Method m_create;
      private final Object[] m_args;
      private final Set<Receiver> m_receivers;
      private Object m_consumer;

      Receiver(Object session, Method create, Object[] args, Set<Receiver> receivers) throws Throwable
      {
         m_session = session;
         m_create = create;
         m_args = args;
         m_receivers = receivers;
         m_consumer = MQConnectionFactory.invoke(session, create, args);
         receivers.add(this);
      }

      synchronized void release() throws JMSException
      {
         if (m_consumer != null)
            ((MessageConsumer) m_consumer).close();
         m_consumer = null;
      }

      public synchronized Object invoke(Object proxy, Method m, Object[] args) throws Throwable
      {
         if (m.getDeclaringClass() == Object.class)
            return m.getName().equals("equals") ? (Object) (proxy == args[0])
               : m.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : "MQQueueReceiver";
         if (m.getName().equals("close"))
         {
            m_receivers.remove(this);
            release();
            return null;
         }
         if (m_consumer == null)
            m_consumer = MQConnectionFactory.invoke(m_session, m_create, m_args);
         return MQConnectionFactory.invoke(m_consumer, m, args);
      }
   }

   private static Object invoke(Object target, Method m, Object[] args) throws Throwable
   {
      try
      {
         return m.invoke(target, args);
      }
      catch (InvocationTargetException e)
      {
         throw e.getCause();
      }
   }
}

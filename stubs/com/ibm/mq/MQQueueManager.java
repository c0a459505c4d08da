// Stand-in for IBM MQ's com.ibm.mq.MQQueueManager (the real one cannot be had here): a connection to an
// in-memory queue manager of this JVM (one per name, kept while the JVM runs, queues by name). The
// connection holds its unit of work: puts and gets under syncpoint take effect on commit, backout undoes
// them. A host defines a queue with MQQueueManager.defineQueue(qmgrName, queueName).
package com.ibm.mq;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class MQQueueManager
{
   private static final Map<String, Store> s_stores = new HashMap<>();

   private final Store m_store;
   private final String m_name;
   private boolean m_connected = true;
   private final List<Stored> m_uow = new ArrayList<>();

   public MQQueueManager(String qmgrName, Hashtable props) throws MQException
   {
      // props is ignored and the connection never fails: any name gives a queue manager, made on
      // first use, where the real constructor connects with the settings in props and fails if the
      // queue manager cannot be reached.
      m_name = qmgrName;
      m_store = store(qmgrName);
   }

   /** The channel definition table URL names no channel here: the queue manager is in this JVM. */
   public MQQueueManager(String qmgrName, Hashtable props, URL ccdtURL) throws MQException
   {
      this(qmgrName, props);
   }

   /** Host call: defines a local queue on the named queue manager (nothing happens if it exists). */
   public static void defineQueue(String qmgrName, String queueName)
   {
      Store st = store(qmgrName);
      synchronized (st)
      {
         st.queues.computeIfAbsent(queueName, n -> new ArrayList<>());
      }
   }

   private static Store store(String qmgrName)
   {
      synchronized (s_stores)
      {
         return s_stores.computeIfAbsent(qmgrName == null ? "" : qmgrName, n -> new Store());
      }
   }

   /** Opens a queue; fails with reason 2085 if the queue manager has no queue of that name. */
   public MQQueue accessQueue(String queueName, int openOptions, String qmgrName, String dynamicQueueName,
                              String alternateUserId) throws MQException
   {
      synchronized (m_store)
      {
         checkConnected();
         // qmgrName, dynamicQueueName and alternateUserId are ignored, where the real call uses
         // them to resolve a remote queue, name a dynamic queue made from a model queue and open
         // as another user.
         List<Stored> msgs = m_store.queues.get(queueName);
         if (msgs == null)
            throw new MQException(2, 2085);
         return new MQQueue(this, queueName, msgs, openOptions);
      }
   }

   public void commit() throws MQException
   {
      synchronized (m_store)
      {
         checkConnected();
         for (Stored s : m_uow)
         {
            if (s.putPending)
               s.putPending = false;
            else
               s.queue.remove(s);
         }
         m_uow.clear();
         m_store.notifyAll();
      }
   }

   public void backout() throws MQException
   {
      synchronized (m_store)
      {
         checkConnected();
         for (Stored s : m_uow)
         {
            if (s.putPending)
               s.queue.remove(s);
            else
            {
               s.getPending = false;
               s.msg.backoutCount++;
            }
         }
         m_uow.clear();
         m_store.notifyAll();
      }
   }

   /** Ends the connection; work not committed is backed out. */
   public void disconnect() throws MQException
   {
      synchronized (m_store)
      {
         if (m_connected)
            backout();
         m_connected = false;
      }
   }

   public boolean isConnected()
   {
      synchronized (m_store)
      {
         return m_connected;
      }
   }

   public String toString()
   {
      return "MQQueueManager[" + m_name + "]";
   }

   void checkConnected() throws MQException
   {
      if (!m_connected)
         throw new MQException(2, 2018);    // connection handle not valid
   }

   Object lock()
   {
      return m_store;
   }

   long nextSeq()
   {
      return ++m_store.seq;
   }

   String name()
   {
      return m_name;
   }

   void enlist(Stored s)
   {
      m_uow.add(s);
   }

   /** One queue manager's queues: each queue is a list of messages in delivery order. */
   private static final class Store
   {
      final Map<String, List<Stored>> queues = new HashMap<>();
      long seq;
   }

   /** A message on a queue; while under a unit of work it is seen by no get. */
   static final class Stored
   {
      final MQMessage msg;
      final long seq;
      final long putTime;
      final List<Stored> queue;
      boolean putPending;
      boolean getPending;

      Stored(MQMessage msg, long seq, List<Stored> queue)
      {
         this.msg = msg;
         this.seq = seq;
         this.queue = queue;
         this.putTime = System.currentTimeMillis();
      }

      /** Delivery order: higher priority first, then first in first out. */
      boolean before(Stored o)
      {
         return msg.priority > o.msg.priority || (msg.priority == o.msg.priority && seq < o.seq);
      }
   }
}

// Stand-in for IBM MQ's com.ibm.mq.MQQueue (the real one cannot be had here): an open local queue of an
// in-memory queue manager. Put fills messageId (unless one is given) and putDateTime; get takes the first
// message in delivery order that matches a given messageId / correlationId, waits up to waitInterval if
// asked, browses with a cursor, and under syncpoint leaves the final effect to commit or backout.
package com.ibm.mq;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import com.ibm.mq.MQQueueManager.Stored;

public class MQQueue
{
   private final MQQueueManager m_qmgr;
   private final String m_name;
   private final List<Stored> m_msgs;
   private final int m_openOptions;
   private boolean m_open = true;
   private Stored m_browseCursor;

   MQQueue(MQQueueManager qmgr, String name, List<Stored> msgs, int openOptions)
   {
      m_qmgr = qmgr;
      m_name = name;
      m_msgs = msgs;
      m_openOptions = openOptions;
   }

   public void put(MQMessage msg, MQPutMessageOptions pmo) throws MQException
   {
      synchronized (m_qmgr.lock())
      {
         checkOpen(0x10, 2039);    // not open for output
         int prio = msg.priority == -1 ? 0 : msg.priority;
         if (prio < -1)
            throw new MQException(2, 2050);    // priority not valid
         if (isNone(msg.messageId))
            msg.messageId = newMessageId(m_qmgr.nextSeq());
         // Only putDateTime is set from the put; the real put also fills the other context fields,
         // such as userId and putApplicationName.
         msg.putDateTime = new GregorianCalendar();
         MQMessage copy = new MQMessage();
         copy.copyFrom(msg);
         copy.priority = Math.min(prio, 9);
         Stored s = new Stored(copy, m_qmgr.nextSeq(), m_msgs);
         if ((pmo.options & 2) != 0)
         {
            s.putPending = true;
            m_qmgr.enlist(s);
         }
         int i = 0;
         while (i < m_msgs.size() && m_msgs.get(i).before(s))
            i++;
         // There is no depth limit, so this add always succeeds, where a real queue rejects a put
         // beyond its maximum depth with reason 2053.
         m_msgs.add(i, s);
         m_qmgr.lock().notifyAll();
         if (prio > 9)
            throw new MQException(1, 2049);    // warning: put with the highest priority
      }
   }

   public void get(MQMessage msg, MQGetMessageOptions gmo) throws MQException
   {
      synchronized (m_qmgr.lock())
      {
         boolean browse = (gmo.options & 0x30) != 0;
         if (browse)
            checkOpen(8, 2036);    // not open for browse
         else
            checkOpen(7, 2037);    // not open for input
         if ((gmo.options & 0x10) != 0)
            m_browseCursor = null;

         boolean wait = (gmo.options & 1) != 0;
         long end = System.currentTimeMillis() + gmo.waitInterval;
         Stored found;
         while ((found = find(msg, browse)) == null)
         {
            long left = end - System.currentTimeMillis();
            if (!wait || (gmo.waitInterval >= 0 && left <= 0))
               throw new MQException(2, 2033);    // no message available
            try
            {
               m_qmgr.lock().wait(gmo.waitInterval < 0 ? 0 : left);
            }
            catch (InterruptedException e)
            {
               Thread.currentThread().interrupt();
               throw new MQException(2, 2033);
            }
            checkOpen(0, 0);
         }

         msg.copyFrom(found.msg);
         if (found.msg.expiry > 0)
            msg.expiry = (int) Math.max(1, found.msg.expiry - elapsedTenths(found));
         if (browse)
            m_browseCursor = found;
         else if ((gmo.options & 2) != 0)
         {
            found.getPending = true;
            m_qmgr.enlist(found);
         }
         else
            m_msgs.remove(found);
      }
   }

   /** Queue type 1: a local queue (the only kind the stand-in has). */
   public int getQueueType() throws MQException
   {
      synchronized (m_qmgr.lock())
      {
         checkOpen(0x20, 2038);    // not open for inquire
         return 1;
      }
   }

   /** Messages on the queue, those of units of work not yet ended included. */
   public int getCurrentDepth() throws MQException
   {
      synchronized (m_qmgr.lock())
      {
         checkOpen(0x20, 2038);
         removeExpired();
         return m_msgs.size();
      }
   }

   public void close() throws MQException
   {
      synchronized (m_qmgr.lock())
      {
         checkOpen(0, 0);
         m_open = false;
      }
   }

   public String toString()
   {
      return "MQQueue[" + m_qmgr.name() + "/" + m_name + "]";
   }

   private void checkOpen(int needed, int reason) throws MQException
   {
      m_qmgr.checkConnected();
      if (!m_open)
         throw new MQException(2, 2019);    // object handle not valid
      if (needed != 0 && (m_openOptions & needed) == 0)
         throw new MQException(2, reason);
   }

   private Stored find(MQMessage match, boolean browse)
   {
      removeExpired();
      for (Stored s : m_msgs)
      {
         if (s.putPending || s.getPending)
            continue;
         if (browse && m_browseCursor != null && !m_browseCursor.before(s))
            continue;
         if (!isNone(match.messageId) && !Arrays.equals(match.messageId, s.msg.messageId))
            continue;
         if (!isNone(match.correlationId) && !Arrays.equals(match.correlationId, s.msg.correlationId))
            continue;
         return s;
      }
      return null;
   }

   private void removeExpired()
   {
      for (Iterator<Stored> it = m_msgs.iterator(); it.hasNext();)
      {
         Stored s = it.next();
         if (!s.putPending && !s.getPending && s.msg.expiry > 0 && elapsedTenths(s) >= s.msg.expiry)
            it.remove();
      }
   }

   private static long elapsedTenths(Stored s)
   {
      return (System.currentTimeMillis() - s.putTime) / 100;
   }

   private static boolean isNone(byte[] id)
   {
      if (id == null)
         return true;
      for (byte b : id)
         if (b != 0)
            return false;
      return true;
   }

   private static byte[] newMessageId(long seq)
   {
      UUID u = UUID.randomUUID();
      return ByteBuffer.allocate(24).putLong(u.getMostSignificantBits())
         .putLong(u.getLeastSignificantBits()).putLong(seq).array();
   }
}

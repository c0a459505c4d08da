// Stand-in for IBM MQ's com.ibm.mq.jms.MQDestination (the real one cannot be had here): a queue or topic
// handed out by the stand-in's sessions. The ActiveMQ session underneath takes it by its name; the target
// client (1 = non-JMS) and CCSID set on it change nothing there (it carries JMS messages as they are).
package com.ibm.mq.jms;

import javax.jms.Destination;
import javax.jms.JMSException;

public abstract class MQDestination implements Destination
{
   private final String m_name;

   MQDestination(String name)
   {
      m_name = name;
   }

   String name()
   {
      return m_name;
   }

   public void setTargetClient(int targetClient) throws JMSException
   {
   }

   public void setCCSID(int ccsid) throws JMSException
   {
   }

   public boolean equals(Object o)
   {
      return o != null && o.getClass() == getClass() && ((MQDestination) o).m_name.equals(m_name);
   }

   public int hashCode()
   {
      return m_name.hashCode();
   }
}

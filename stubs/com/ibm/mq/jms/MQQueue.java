// Stand-in for IBM MQ's com.ibm.mq.jms.MQQueue (the real one cannot be had here): the JMS queue the
// stand-in's sessions create; ActiveMQ takes it by getQueueName().
package com.ibm.mq.jms;

import javax.jms.Queue;

public class MQQueue extends MQDestination implements Queue
{
   public MQQueue(String name)
   {
      super(name);
   }

   public String getQueueName()
   {
      return name();
   }

   public String toString()
   {
      return "queue://" + name();
   }
}

// Stand-in for IBM MQ's com.ibm.mq.jms.MQTopic (the real one cannot be had here): the JMS topic the
// stand-in's sessions create; ActiveMQ takes it by getTopicName(). The durable subscriber queue set on it
// changes nothing (ActiveMQ keeps durable subscriptions itself).
package com.ibm.mq.jms;

import javax.jms.JMSException;
import javax.jms.Topic;

public class MQTopic extends MQDestination implements Topic
{
   public MQTopic(String name)
   {
      super(name);
   }

   public String getTopicName()
   {
      return name();
   }

   public void setBrokerDurSubQueue(String queue) throws JMSException
   {
   }

   public String toString()
   {
      return "topic://" + name();
   }
}

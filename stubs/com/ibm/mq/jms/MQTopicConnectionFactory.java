// Stand-in for IBM MQ's com.ibm.mq.jms.MQTopicConnectionFactory (the real one cannot be had here): the
// publish/subscribe factory of MQConnectionFactory (queue manager's embedded ActiveMQ broker, which keeps
// durable subscriptions itself, whatever subscription store is set).
package com.ibm.mq.jms;

import javax.jms.JMSException;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;

public class MQTopicConnectionFactory extends MQConnectionFactory implements TopicConnectionFactory
{
   public MQTopicConnectionFactory()
   {
   }

   public void setSubscriptionStore(int store) throws JMSException
   {
   }

   public TopicConnection createTopicConnection() throws JMSException
   {
      return (TopicConnection) createConnection();
   }

   public TopicConnection createTopicConnection(String user, String password) throws JMSException
   {
      return (TopicConnection) createConnection(user, password);
   }
}

// Stand-in for IBM MQ's com.ibm.mq.jms.MQQueueConnectionFactory (the real one cannot be had here): the
// point-to-point factory of MQConnectionFactory (queue manager's embedded ActiveMQ broker).
package com.ibm.mq.jms;

import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;

public class MQQueueConnectionFactory extends MQConnectionFactory implements QueueConnectionFactory
{
   public MQQueueConnectionFactory()
   {
   }

   public QueueConnection createQueueConnection() throws JMSException
   {
      return (QueueConnection) createConnection();
   }

   public QueueConnection createQueueConnection(String user, String password) throws JMSException
   {
      return (QueueConnection) createConnection(user, password);
   }
}

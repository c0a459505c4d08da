// Stand-in for IBM MQ's com.ibm.mq.MQPutMessageOptions (the real one cannot be had here): options of a put
// on the in-memory queues: 2 syncpoint, 4 no syncpoint.
package com.ibm.mq;

public class MQPutMessageOptions
{
   public int options = 0;
}

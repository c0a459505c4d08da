// Stand-in for IBM MQ's com.ibm.mq.MQGetMessageOptions (the real one cannot be had here): options of a get
// on the in-memory queues: 1 wait, 2 syncpoint, 4 no syncpoint, 0x10 browse first, 0x20 browse next;
// waitInterval in milliseconds (-1 without limit).
package com.ibm.mq;

/**
 * There is no matchOptions field: a get always matches a messageId and correlationId that are not
 * all zero, as the real default match options do.
 */
public class MQGetMessageOptions
{
   public int options = 0;
   public int waitInterval = 0;
}

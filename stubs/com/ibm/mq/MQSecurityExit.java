// Stand-in for IBM MQ's com.ibm.mq.MQSecurityExit (the real one cannot be had here): the type of a user's
// channel security exit class; the in-memory queue managers have no channel, so no exit is ever called.
package com.ibm.mq;

/**
 * Declares no method, where the real interface declares securityExit, so an implementing class
 * compiles here without it.
 */
public interface MQSecurityExit
{
}

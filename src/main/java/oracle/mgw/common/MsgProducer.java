package oracle.mgw.common;

/**
 * This tagging interface identifies a Producer, which is responsible for
 * sending messages to a vendor queue. Producers contain no operations.
 */

public interface MsgProducer
{
}

/*
 * Declares an empty marker interface; implementing it only adds the type.
 */
package oracle.mgw.common;

public interface MsgConsumer
{
}

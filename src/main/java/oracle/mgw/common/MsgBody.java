/*
 * Declares a message body that can report its size as an int.
 */
package oracle.mgw.common;

public interface MsgBody
{
  public int size();
}

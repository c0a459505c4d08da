/*
 * Contract for a message: an id, expiry and persistence flags, a size, and bad-source and
 * bad-destination tests.
 */
package oracle.mgw.common;

public interface Message
{
  public MessageID getMsgId();

  public boolean expires();

  public boolean isPersistent();

  public int size();

  public boolean isBadSourceMessage();

  public boolean isBadDestinationMessage();
}

package oracle.mgw.common;

/**
 * MessageException contains most of the information in MGWException;
 * in addition it also contains the MessageID of the Message on which
 * the error occurred.
 */
public class MessageException extends MGWException 
{ 
  /**
   * Set from the constructor argument as given. The field is public and not final.
   */
  public MessageID msgid;

  public MessageException(MessageID msgid, int errorCode, String errorMsg, Throwable throwable)
  {
      super(errorCode, errorMsg, throwable);

      this.msgid = msgid;
  }
}

/*
 * Exception raised by the logger; the message-only constructor uses error code 0 and no cause.
 */
package oracle.mgw.common;

/**
  * Exception thrown by the logging functionality.
  */
public class LogException extends MGWException
{
  public LogException(int errorCode, String errorMsg, Throwable throwable)
  {
    super( errorCode, errorMsg, throwable );
  }
  public LogException(String errorMsg)
  {
    super( 0, errorMsg, null );
  }
}

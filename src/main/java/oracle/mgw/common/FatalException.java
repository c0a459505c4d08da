package oracle.mgw.common;

/**
 * FatalException is thrown by the gateway when it must terminate due to a
 * fatal error condition.
 */
public class FatalException extends MGWException
{
  public FatalException (int iError, String errorArea, Throwable t)
  {
    // Adds no state; only the type tells it apart from GatewayException.
    super (iError, errorArea, t);
  }
} // end of class FatalException

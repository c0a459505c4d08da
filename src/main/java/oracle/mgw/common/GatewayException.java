package oracle.mgw.common;

/**
 * GatewayException is the superclass for non-fatal gateway exceptions. For
 * instance, thrown for queue errors that are recoverable, within the gateway.
 */
public class GatewayException extends MGWException
{
  public GatewayException(int iError, String errorArea, Throwable t)
  {
    super(iError, errorArea, t);
  }

  public GatewayException(int iError, String errorArea)
  {
    // Same as the three-argument form, with null passed as the cause.
    super(iError, errorArea, null);
  }

} // end of class GatewayException

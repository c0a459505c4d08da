package oracle.mgw.common;

import javax.jms.JMSException;

/**
 * Exception that wraps JMSException.
 */
public class JMSWrapException extends LinkWrapperException
{
  /** Constructor 
   * @param e JMSException
   */  
  public JMSWrapException(JMSException e)
  {
    super(e);
    // The JMSException's own linked exception is passed through ThrowableWrap.wrap and becomes
    // this exception's link, so the link is printed with it.
    this.setLinkedException(ThrowableWrap.wrap(e.getLinkedException()));
  }

} // end of class JMSWrapException

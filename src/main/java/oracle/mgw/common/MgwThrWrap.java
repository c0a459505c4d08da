/*
 * Wraps an SQLException or JMSException in its matching wrapper exception and returns any other
 * throwable, or null, unchanged.
 */
package oracle.mgw.common;

import java.sql.SQLException;

import javax.jms.JMSException;

public class MgwThrWrap extends ThrowableWrap
{
public MgwThrWrap () {}

public Throwable wrapThrowable (Throwable thr)
{
  Throwable ret = thr;
  if (null != thr)
  {
    // If building a wrapper throws, the error is dropped and the original throwable is returned.
    try
    {
      if (thr instanceof SQLException)
      {
        ret = new SQLWrapException ((SQLException) thr);
      }
      else if (thr instanceof JMSException)
      {
        ret = new JMSWrapException ((JMSException) thr);
      }
    }
    catch (Throwable e)
    {
    }
  }
  return ret;
}

} /* end MgwThrWrap */

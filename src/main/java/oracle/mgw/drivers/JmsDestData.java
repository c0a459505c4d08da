package oracle.mgw.drivers;

import javax.jms.Destination;
import javax.jms.Session;

import oracle.mgw.common.GatewayException;

/** <p>DestData implementations for JMS vendors must implement DestData and this interface.</p>
 */

public interface JmsDestData
{
  /**
   * Implementations return the JMS Destination for this data, obtained through the given session.
   */
  public Destination getJmsDestination(Session sess, int sessionType) throws GatewayException;

}

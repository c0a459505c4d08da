/*
 * Holds a JMS message ID as a string and converts it to and from UTF-8 bytes. Construction rejects
 * a null ID, and equality and hashing follow the string, so two instances built from the same
 * text, whether from a string or from bytes, are equal.
 */
package oracle.mgw.drivers;

import java.io.UnsupportedEncodingException;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;

/** <p>Implementaion of MessageID interface for JMS messages.</p>
 */

public class JmsMessageID implements MessageID
{
  String m_id;

  private final static String m_encoding = "UTF-8";
  private String              m_facility = "JmsMessageID";

  public JmsMessageID(String jmsId) throws GatewayException
  {
    // Rejecting null here with error 203 keeps m_id non-null, which equals and hashCode rely on.
    if (jmsId == null)
      throw MgwUtil.GatewayException(null, 203, "message ID");
    m_id = jmsId;
  }

  public JmsMessageID(byte[] byteId) throws GatewayException
  {
    if (byteId == null)
      throw MgwUtil.GatewayException(null, 203, "message ID");
    try
    {
      m_id = new String(byteId, m_encoding);
    }
    catch (UnsupportedEncodingException e)
    {
      throw MgwUtil.GatewayException(e, 200, "Failed to create message ID");
    }
  }

  public byte[] getIDAsBytes()
  {
    byte[] bytes = null;
    try
    {
      bytes = m_id.getBytes(m_encoding);
    }
    catch (UnsupportedEncodingException e)
    {
      // A failed conversion is logged, not thrown, so callers of getIDAsBytes must handle a null
      // result.
      MgwLog.getMgwLogger().log(m_facility, "Failed to convert message ID", e);
      bytes = null;
    }
    return bytes;
  }

  public String getIDAsString()
  {
    return m_id;
  }

  /**
   * @param mid
   * @return boolean
   */
  public boolean equals(Object mid)
  {
    if (mid == null || !(mid instanceof JmsMessageID))
      return false;

    return getIDAsString().equals(((JmsMessageID)mid).getIDAsString());
  }

  public int hashCode()
  {
    return getIDAsString().hashCode();
  }

}

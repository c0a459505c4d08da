package oracle.mgw.drivers.mq;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwUtil;

/**
 * Implementation of the MessageID interface 
 * to support the MQSeries gateway driver.
 * 
 */
public class MQMessageID implements MessageID {

  /**
   * This array is the identity of the message. Equality and hashing are derived from its hex form,
   * so changing its contents changes how the id compares.
   */
  byte[] m_mid;

  /**
   * Constructs a new MQMessageID based on a binary value.
   *
   * @param mid   message id as binary
   *
   * @throws GatewayException
   *
   */
  MQMessageID(byte[] mid) throws GatewayException {
    // Null is rejected with error 203. The array is stored as given, so a caller that changes it
    // afterwards changes this id.
    if (mid == null)
      throw MgwUtil.GatewayException(null, 203, "messageId");
    m_mid = mid;
  }
  
  /**
   * Constructs a new MQMessageID based on a hex string.
   *
   * @param mid  message id as hex string
   *
   * @throws GatewayException
   *
   */
  MQMessageID(String mid) throws GatewayException {
    if (mid == null)
      throw MgwUtil.GatewayException(null, 203, "messageId");
    // Null is rejected before conversion. The stored bytes come from decoding the hex string, so
    // ids built from bytes and from hex are compared on the same basis.
    m_mid = MgwUtil.hexToBytes(mid);
  }

  /**
   * Returns the binary value of the message id 
   */
  @Override
  public byte[] getIDAsBytes() {
    // This returns the internal array itself.
    return m_mid;
  }

  /**
   * Returns the string (hex) value of the message id 
   */
  @Override
  public String getIDAsString() {
    return MgwUtil.bytesToHex(m_mid);
  }

  /**
   * Compares this message id with <code>o</code>. Returns <code>true</code> if these 
   * messages ids match. Returns <code>false</code> otherwise.
   */
  @Override
  public boolean equals(Object o) {   
    // Ids are compared by their hex strings, which are recomputed on every call. hashCode uses the
    // same string, so the two stay consistent.
    if (o != null && o instanceof MQMessageID)
      return getIDAsString().equals(((MQMessageID)o).getIDAsString());    
    else
      return false;
  }

  /**
   * Returns a hash code consistent with <code>equals</code>.
   */
  @Override
  public int hashCode() {
    return getIDAsString().hashCode();
  }
  
  /**
   * Returns the message id in the form of a string (hex).
   * 
   * @see #getIDAsString
   */
  @Override
  public String toString() {
    return getIDAsString();
  }
}

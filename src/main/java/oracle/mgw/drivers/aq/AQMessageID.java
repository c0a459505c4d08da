package oracle.mgw.drivers.aq;

import java.util.Arrays;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwUtil;

/**
 * This class is the native AQ implementation of a MessageID.<br>
 * The native AQ internal message ID is a 16-byte RAW structure and consequently,
 * usually represented as a hex-character string of 32 chars like "AABB8CDD...". 
 */
public class AQMessageID implements MessageID
{
  private static final int MAX_ID_BYTES_LENGTH = 16;
  private byte[] m_bytesId;
  
  /**
   * Create messageId from its raw bytes.
   * @param mid Message ID
   */
  public AQMessageID(byte mid[]) throws GatewayException
  {
    if (null == mid)
      throw MgwUtil.GatewayException(null, 203, "messageId");
    // Exactly 16 bytes are accepted, which equals relies on when it indexes both arrays.
    if (MAX_ID_BYTES_LENGTH != mid.length)
    {
      String errm = 
        MgwUtil.format("invalid length {0}, must be {1}", 
                       String.valueOf(mid.length), String.valueOf(MAX_ID_BYTES_LENGTH));
      throw MgwUtil.GatewayException(null, 201, errm);
    }
    // The bytes are copied, so later changes to the caller's array do not affect this ID.
    m_bytesId = new byte[mid.length];
    System.arraycopy(mid, 0, m_bytesId, 0, mid.length);
  }
  
  /**
   * Create messageId from its hex string representation.
   * @param mid Message ID
   */
  public AQMessageID(String mid) throws GatewayException
  {
    m_bytesId = null;
    if (null == mid)
      throw MgwUtil.GatewayException(null, 203, "messageId");
    // Two hex characters per byte, so exactly 32 characters.
    int len = MAX_ID_BYTES_LENGTH * 2;
    if (mid.length() != len)
    {
      String errm = 
        MgwUtil.format("invalid length {0}, must be {1}", 
                       String.valueOf(mid.length()), String.valueOf(len));
      throw MgwUtil.GatewayException(null, 201, errm);
    }
    try {
      // Any conversion failure is reported as error 201, just like a wrong length.
      m_bytesId = MgwUtil.hexToBytes(mid);
    } catch (Exception e) {
      String errm = MgwUtil.format("cannot convert to byte[]", mid);
      throw MgwUtil.GatewayException(null, 201, errm);
    }
  }
  
  /**
   * Get the messageId as defined by MessageID interface 
   * (the internal 16 bytes converted into a hex string representation).
   * @return messageId as hex String
   */
  @Override
  public String getIDAsString()
  {
    // Upper-casing makes the output independent of the case of the input; "aabb..." and "AABB..."
    // give the same string.
    return MgwUtil.bytesToHex(m_bytesId).toUpperCase();
  }
  
  /**
   * Get the messigeId as raw byte[] 
   * @return byte array representation
   */
  @Override
  public byte[] getIDAsBytes()
  {
    return m_bytesId;
  }
  
  /**
   * Check equality of message IDs by comparing their bytes.
   */
  @Override
  public boolean equals(Object mid)
  {
    if (this == mid) return true;
    if ((null == mid) || (getClass() != mid.getClass())) return false;
    //
    AQMessageID aqmid = (AQMessageID)mid;
    int i;
    // Both arrays are guaranteed to hold 16 bytes by the constructors' length checks.
    for (i=0; i<MAX_ID_BYTES_LENGTH; i++)
    {
      if (m_bytesId[i] != aqmid.m_bytesId[i]) return false;
    }
    return true;
  }
  
  @Override
  public int hashCode()
  {
    // Hashing over the bytes keeps hashCode consistent with equals.
    return Arrays.hashCode(m_bytesId);
  }
  
  @Override
  public String toString()
  {
    return getIDAsString();
  }
}

/*
 * Message body holding an optional foreign header plus a raw byte value, a text value, or both.
 * m_bodyType records which setters have run, so the has-value tests report a value as present even
 * when it was set to null. reset clears the header, both values and the flags.
 */
package oracle.mgw.common;

public class MgwBasicBody implements MsgBody
{
  private MsgExtHeader m_foreignHdr = null;
  private byte[]       m_rawValue;
  private String       m_textValue;
  /**
   * Holds the TEXT_VALUE and RAW_VALUE bits; setting both gives 0x3.
   */
  private int          m_bodyType = 0x0;

  private final static int TEXT_VALUE = 0x1;
  private final static int RAW_VALUE = 0x2;

  public MgwBasicBody()
  {
  }

  public MgwBasicBody(MsgExtHeader foreignHdr, byte[] rawValue)
  {
    setForeignHdr(foreignHdr);
    setRawValue(rawValue);
  }

  public MgwBasicBody(MsgExtHeader foreignHdr, String textValue)
  {
    setForeignHdr(foreignHdr);
    setTextValue(textValue);
  }

  public MgwBasicBody(MsgExtHeader foreignHdr, byte[] rawValue, String textValue)
  {
    setForeignHdr(foreignHdr);
    setRawValue(rawValue);
    setTextValue(textValue);
  }

  public void reset()
  {
    m_foreignHdr = null;
    m_rawValue = null;
    m_textValue = null;
    m_bodyType = 0x0;
  }

  public boolean hasTextValue()
  {
    return (m_bodyType & TEXT_VALUE) != 0;
  }

  public boolean hasRawValue()
  {
    return (m_bodyType & RAW_VALUE) != 0;
  }

  public String getTextValue()
  {
    return m_textValue;
  }

  public void setTextValue(String textValue)
  {
    m_textValue = textValue;
    // OR-ing keeps the raw bit, so setting text after raw marks both values present.
    m_bodyType |= TEXT_VALUE;
  }

  public byte[] getRawValue()
  {
    return m_rawValue;
  }

  public void setRawValue(byte[] rawValue)
  {
    m_rawValue = rawValue;
    m_bodyType |= RAW_VALUE;
  }

  public MsgExtHeader getForeignHdr()
  {
    return m_foreignHdr;
  }

  public void setForeignHdr(MsgExtHeader foreignHdr)
  {
    m_foreignHdr = foreignHdr;
  }

  public int size()
  {
    // Adds the byte length and the character count, so 10 bytes plus a 4-character string gives
    // 14; null values add nothing.
    int totalSize = 0;
    if (m_rawValue != null)
      totalSize += m_rawValue.length;
    if (m_textValue != null)
      totalSize += m_textValue.length();
    return totalSize;
  }
}

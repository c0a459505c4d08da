/*
 * Wraps a raw log byte array with a job id and an optional message id as a Message that never
 * expires, is always persistent and reports its size as the byte count.
 */
package oracle.mgw.common;

public class LogMessage implements Message
{
  /**
   * Bit flags combined in m_badMsgFlags; both bits may be set at once.
   */
  public static int BAD_SOURCE_MESSAGE = 0x1;
  public static int BAD_DESTINATION_MESSAGE = 0x2;

  private MessageID m_msgId;
  private String  m_jobId;
  private byte[]  m_rawLog;
  private int m_badMsgFlags;

  /**
   * m_badMsgFlags starts at 0, so neither bad-message test is true until setBadMsgFlags is called.
   */
  public LogMessage(byte[] rawLog, String jobId)
  {
    m_msgId = null;
    m_rawLog = rawLog;
    m_jobId = jobId;
  }

  public LogMessage(MessageID mid, byte[] rawLog, String jobId)
  {
    m_msgId = mid;
    m_rawLog = rawLog;
    m_jobId = jobId;
  }

  public MessageID getMsgId()
  {
    return m_msgId;
  }

  public byte[] getRawLog()
  {
    return m_rawLog;
  }

  public String getJobId()
  {
    return m_jobId;
  }

  //
  // The following are methods of the Message interface
  //
  public boolean expires()
  {
    return false;
  }

  public boolean isPersistent()
  {
    return true;
  }

  /**
   * A null payload counts as size 0.
   */
  public int size()
  {
    if (null == m_rawLog)
      return 0;
    return m_rawLog.length;
  }

  public boolean isBadSourceMessage()
  {
    // Tests a single bit; with flags 0x3 both this and isBadDestinationMessage return true.
    return (m_badMsgFlags & BAD_SOURCE_MESSAGE) > 0;
  }

  public boolean isBadDestinationMessage()
  {
    return (m_badMsgFlags & BAD_DESTINATION_MESSAGE) > 0;
  }

  public int getBadMsgFlags()
  {
    return m_badMsgFlags;
  }

  public void setBadMsgFlags(int badMsgFlags)
  {
    m_badMsgFlags = badMsgFlags;
  }
}

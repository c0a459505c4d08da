package oracle.mgw.engine;

import oracle.mgw.common.MessageID;

/**
 * Holds a log sequence number and its associated log message ids.
**/
public class LogId
{

  /**
   * Pairs a sequence number with its deq and exq log message ids.
   */
  protected LogId(long sno, MessageID dmid, MessageID emid)
  {
    m_seqno = sno;
    m_deqLogMsgid = dmid;
    m_exqLogMsgid = emid;
  }
  long m_seqno;
  MessageID m_deqLogMsgid;
  MessageID m_exqLogMsgid;

}

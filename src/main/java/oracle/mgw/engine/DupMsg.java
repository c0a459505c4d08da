package oracle.mgw.engine;

import oracle.mgw.common.MessageID;

/**
 * A source message of an already propagated request that may be delivered
 * again (topic sources that cannot be dequeued by message id).
**/
class DupMsg
{
  /**
   * m_seqno links the message to its request entry in DupData, which removes both by seqno.
   */
  protected DupMsg(MessageID msgid, int action, boolean isLast, long seqno)
  {
    m_msgid = msgid;
    m_action = action;
    m_isLast = isLast;
    m_seqno = seqno;
  }

  MessageID m_msgid;
  int m_action;      // 1: to the exception queue again, 2: drop it
  boolean m_isLast;  // last message of its request
  long m_seqno;      // sequence number of its request
}

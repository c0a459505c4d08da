package oracle.mgw.engine;

import java.util.ArrayList;
import java.util.List;

import oracle.mgw.common.MessageID;

/**
 * Keeps, for a job whose source cannot be dequeued by message id, the
 * messages of requests already propagated before a recovery, and the log
 * ids of those requests, until the re-delivered messages have been consumed.
**/
class DupData
{
  synchronized void clear()
  {
    m_msgs.clear();
    m_reqs.clear();
  }

  synchronized int numDupMsgs()
  {
    return m_msgs.size();
  }

  synchronized int numDupReqs()
  {
    return m_reqs.size();
  }

  // message ids do not all define hashCode, so search by equals
  synchronized DupMsg getDupMsg(MessageID msgid)
  {
    if (msgid == null)
      return null;
    for (int i = 0; i < m_msgs.size(); i++)
    {
      DupMsg dm = (DupMsg)m_msgs.get(i);
      if (msgid.equals(dm.m_msgid))
        return dm;
    }
    return null;
  }

  synchronized void addDupMsg(DeqLogRec rec, int idx, int action, MessageID exqLogMsgid)
  {
    LogId req = null;
    int pos = m_reqs.size();
    // m_reqs stays in ascending seqno order. The new request goes before the first larger seqno,
    // so with 3 and 7 present, 5 is placed at index 1.
    for (int i = 0; i < m_reqs.size(); i++)
    {
      LogId lid = (LogId)m_reqs.get(i);
      if (lid.m_seqno == rec.logseqNo)
      {
        req = lid;
        break;
      }
      if (lid.m_seqno > rec.logseqNo)
      {
        pos = i;
        break;
      }
    }
    if (req == null)
    {
      req = new LogId(rec.logseqNo, rec.getLogMsgid(), null);
      m_reqs.add(pos, req);
    }
    // An exception-queue log id is set only when one is given, so a later call without one keeps
    // the earlier id.
    if (exqLogMsgid != null)
      req.m_exqLogMsgid = exqLogMsgid;

    // isLast is true for the last message of the record's request.
    m_msgs.add(new DupMsg(rec.msgids[idx], action, idx == rec.msgCount - 1,
      rec.logseqNo));
  }

  // removes the messages and requests up to lastSeqno; returns the log ids
  // of the removed requests in ascending order
  synchronized LogId[] removeDupMsgsNReqs(long lastSeqno)
  {
    // Iterating from the end keeps the indexes of unvisited messages valid while removing.
    for (int i = m_msgs.size() - 1; i >= 0; i--)
    {
      if (((DupMsg)m_msgs.get(i)).m_seqno <= lastSeqno)
        m_msgs.remove(i);
    }
    int n = 0;
    // Because m_reqs is ascending, the requests to remove form a prefix of the list.
    while (n < m_reqs.size() && ((LogId)m_reqs.get(n)).m_seqno <= lastSeqno)
      n++;
    List head = m_reqs.subList(0, n);
    LogId[] ret = (LogId[])head.toArray(new LogId[n]);
    // Clearing the sublist removes those requests from m_reqs itself.
    head.clear();
    return ret;
  }

  private ArrayList m_msgs = new ArrayList();  // DupMsg
  private ArrayList m_reqs = new ArrayList();  // LogId, ascending seqno
}

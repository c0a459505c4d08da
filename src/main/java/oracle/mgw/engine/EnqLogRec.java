package oracle.mgw.engine;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.LogMessage;
import oracle.mgw.common.MessageID;

/**
 * Destination side log record: the last request enqueued (ENQ_LOG_REC) with
 * the source ids of its messages that went to the exception queue, or the
 * end mark of a request (ENQ_END_REC).
**/
class EnqLogRec extends LogRec
{
  protected EnqLogRec(String pid, String guid, long seqno, int numMsgEnqed,
    int msgidCount, MessageID[] msgids, int type)
  {
    super(pid, guid, seqno);
    logtype = type;
    this.numMsgEnqed = numMsgEnqed;
    this.msgidCount = msgidCount;
    // the caller's array is reused for the next batch, so keep a copy
    this.msgids = new MessageID[msgidCount];
    // The caller's array must hold at least msgidCount ids.
    if (msgidCount > 0)
      System.arraycopy(msgids, 0, this.msgids, 0, msgidCount);
  }

  protected void incProcessedCount()
  {
    numMsgEnqed++;
  }

  protected void incExMsgsCount(MessageID mid)
  {
    if (msgidCount == msgids.length)
    {
      // Grows to twice the size plus one, so an empty array also grows: 0 to 1, 1 to 3, 3 to 7.
      MessageID[] ids = new MessageID[msgidCount * 2 + 1];
      System.arraycopy(msgids, 0, ids, 0, msgidCount);
      msgids = ids;
    }
    msgids[msgidCount++] = mid;
  }

  protected LogMessage toLogMessage() throws GatewayException
  {
    // Same layout as the source records but without persistence flags; only the exception-queue
    // ids are written.
    return DeqLogRec.toLogMessage(this, msgidCount, msgids, null);
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer(super.toString());
    sb.append("      Enqueued=").append(numMsgEnqed)
      .append("   ExceptionMsgs=").append(msgidCount).append("\n");
    for (int i = 0; i < msgidCount; i++)
      sb.append("        ").append(msgids[i].getIDAsString()).append("\n");
    return sb.toString();
  }

  protected int numMsgEnqed;
  protected int msgidCount;
  protected MessageID[] msgids;
}

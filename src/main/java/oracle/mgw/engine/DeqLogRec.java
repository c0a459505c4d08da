package oracle.mgw.engine;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.LogMessage;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwUtil;

/**
 * Source side log record: the source message ids of one request (DEQ_LOG_REC),
 * the messages of a request sent to the exception queue (EXQ_LOG_REC), or an
 * end mark of either (DEQ_END_REC, EXQ_END_REC; no message ids).
**/
class DeqLogRec extends LogRec
{
  protected DeqLogRec(String pid, String guid, long seqno, int msgCount,
    MessageID[] msgids, boolean[] isPers, int type)
  {
    super(pid, guid, seqno);
    logtype = type;
    this.msgCount = msgCount;
    // the caller's arrays are reused for the next batch, so keep a copy
    this.msgids = new MessageID[msgCount];
    this.isPers = new boolean[msgCount];
    // End records have msgCount 0 and keep empty arrays. Otherwise the caller's arrays must hold
    // at least msgCount entries.
    if (msgCount > 0)
    {
      System.arraycopy(msgids, 0, this.msgids, 0, msgCount);
      System.arraycopy(isPers, 0, this.isPers, 0, msgCount);
    }
  }

  protected LogMessage toLogMessage() throws GatewayException
  {
    return toLogMessage(this, msgCount, msgids, isPers);
  }

  // the layout is the one LogRec.toLogRec reads back; isPers is null for the
  // destination side records (EnqLogRec), which have no persistence flags
  static LogMessage toLogMessage(LogRec rec, int count, MessageID[] ids,
    boolean[] isPers) throws GatewayException
  {
    try
    {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bos);
      rec.toBytes(out);
      // After the header come logtype and count. Each id is then written as its byte length, its
      // bytes and, for source records, a persistence flag. One 16-byte id with a flag adds 4 + 16
      // + 1 = 21 bytes.
      out.writeInt(rec.logtype);
      out.writeInt(count);
      for (int i = 0; i < count; i++)
      {
        byte[] bytes = ids[i].getIDAsBytes();
        out.writeInt(bytes.length);
        out.write(bytes);
        if (isPers != null)
          out.writeBoolean(isPers[i]);
      }
      out.flush();
      // The log message carries the record's guid.
      return new LogMessage(bos.toByteArray(), rec.logguid);
    }
    catch (IOException ioe)
    {
      // A write failure is reported as gateway error 420.
      throw MgwUtil.GatewayException(ioe, 420);
    }
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer(super.toString());
    sb.append("      Msgs=").append(msgCount).append("\n");
    for (int i = 0; i < msgCount; i++)
      sb.append("        ").append(msgids[i].getIDAsString())
        .append(isPers[i] ? "  persistent\n" : "\n");
    return sb.toString();
  }

  protected int msgCount;
  protected MessageID[] msgids;
  protected boolean[] isPers;
}

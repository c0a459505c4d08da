/*
 * Base class for gateway log records, which carry a job's subscriber ID, guid and sequence number
 * plus the id of the log message that stores them. toBytes writes the shared header. The static
 * toLogRec reads a stored LogMessage back, skips records for other jobs or for the other side of
 * the transfer, and builds a DeqLogRec or EnqLogRec from the list of message ids. Any malformed
 * field becomes GatewayException 420, naming the link and the side.
 */
package oracle.mgw.engine;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.LogMessage;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgLink;

/**
 * A class to process log records.
**/

abstract class LogRec
{

  public LogRec(String pid, String guid, long no) // init
  {
    logpid = pid;
    logguid = guid;
    logseqNo = no;
    // logmsgid stays null until setLogMsgid is called, which toLogRec does right after building a
    // record.
    logmsgid = null;
  }


  protected LogRec(String pid, String guid, long no, MessageID mid)
  {
    logpid = pid;
    logguid = guid;
    logseqNo = no;
    logmsgid = mid;
  }

  protected void setLogMsgid(MessageID id)
  {
    logmsgid = id;
  }

  protected MessageID getLogMsgid()
  {
    return logmsgid;
  }





  /**
   * Writes the header in the order toLogRec reads it: version int, subscriber ID, guid, then
   * sequence number. toLogRec expects the record type int immediately after these fields.
   */
  protected void toBytes(DataOutputStream out)
  throws IOException
  {
    out.writeInt(MGW_AGENT_VERSION);
    out.writeUTF(logpid);
    out.writeUTF(logguid);
    out.writeLong(logseqNo);
  }




  protected abstract LogMessage toLogMessage() throws GatewayException;




  public String toString() // convert log record to string
  {
    // A record whose log message id was never set prints as NULL.
    String logidstr = (logmsgid == null) ? "NULL" : logmsgid.getIDAsString();
    return "\n      Job=" + logpid + "   Guid=" + logguid + "   Type=" + logtype +
           "\n      Seqno=" + logseqNo + "   Logmsgid=" + logidstr +"\n";
  }








  /**
   * Returns null instead of a record when the guid differs from jobguid or the record belongs to
   * the other side, so callers must handle null.
   */
  static LogRec toLogRec(LogMessage logMsg, MsgLink link, String jobguid, MsgLink srclink, boolean isEnq)
  throws GatewayException
  {
    String propSide = isEnq ? "destination": "source";

    MessageID logMsgid = logMsg.getMsgId();
    byte[] byteLog = logMsg.getRawLog();

    if (logMsgid == null || byteLog == null)
    {
      throw MgwUtil.GatewayException(null,420, link.getLinkParamsNFactory().getName(),propSide);
    }

    DataInputStream dis = null;
    try
    {
      ByteArrayInputStream bais = new ByteArrayInputStream(byteLog);
      dis = new DataInputStream(bais);
      // skip the version number
      dis.readInt();
      String pid = dis.readUTF();
      String guid = dis.readUTF();
      if (pid == null || guid == null)
        throw MgwUtil.GatewayException(null,420, link.getLinkParamsNFactory().getName(),propSide);

      // If this is not the job we wanted, return.
      if (! guid.equals(jobguid)) return null;

      long seqno = dis.readLong();
      int type = dis.readInt();


      // Types 1, 3, 4 and 6 are source-side records, read only when isEnq is false. Types 2 and 5
      // are destination-side records, read only when isEnq is true. For example, type 2 with isEnq
      // false returns null, and type 7 throws.
      if (type == DEQ_LOG_REC || type == DEQ_END_REC ||
          type == EXQ_LOG_REC || type == EXQ_END_REC)
      {
        // If running in the destination context, return.
        // These are source side records and can be ignored
        if (isEnq)
          return null;
        int numMsgs = dis.readInt();
        MessageID[] mids = new MessageID[numMsgs];
        boolean[] ispers = new boolean[numMsgs];
        for (int i = 0 ; i < numMsgs ; i++)
        {
          int len = dis.readInt();
          // Each id is a length-prefixed byte block. A length of zero or less, or a read returning
          // fewer bytes than that length, is treated as a corrupt record.
          if (len <= 0)
          {
            throw MgwUtil.GatewayException(null,420, link.getLinkParamsNFactory().getName(),propSide);
          }
          byte[] bytes = new byte[len];
          if (dis.read(bytes) != len)
          {
            throw MgwUtil.GatewayException(null,420, link.getLinkParamsNFactory().getName(),propSide);
          }
          mids[i] = srclink.makeMessageID(bytes);
          // Source-side records also carry a persistence flag after each id.
          ispers[i] = dis.readBoolean();
        }
        DeqLogRec ret = new DeqLogRec(pid, guid, seqno, numMsgs, mids, ispers, type);
        ret.setLogMsgid(logMsgid);
        return ret;
      }
      else if (type == ENQ_LOG_REC || type == ENQ_END_REC)
      {
        // If running in the src context, return.
        // These are destination side records and can be ignored
        if (!isEnq)
          return null;
        int numMsgs = dis.readInt();
        MessageID[] mids = new MessageID[numMsgs];
        for (int i = 0 ; i < numMsgs ; i++)
        {
          int len = dis.readInt();
          if (len <= 0)
          {
            throw MgwUtil.GatewayException(null,420, link.getLinkParamsNFactory().getName(),propSide);
          }
          byte[] bytes = new byte[len];
          if (dis.read(bytes) != len)
          {
            throw MgwUtil.GatewayException(null,420, link.getLinkParamsNFactory().getName(),propSide);
          }
          mids[i] = srclink.makeMessageID(bytes);
        }
        EnqLogRec ret = new EnqLogRec(pid, guid, seqno, numMsgs, numMsgs, mids, type);
        ret.setLogMsgid(logMsgid);
        return ret;
      }
      else
      {
        throw MgwUtil.GatewayException(null,420, link.getLinkParamsNFactory().getName(),propSide);
      }
    }
    catch (IOException ioe)
    {
      throw MgwUtil.GatewayException(ioe,420, link.getLinkParamsNFactory().getName(),propSide);
    }
  }




  /* class instance fields */

  protected int logtype;

  protected String logpid;
  protected String logguid;
  protected long logseqNo;
  protected MessageID logmsgid;





  protected static final int DEQ_LOG_REC=1;
  protected static final int ENQ_LOG_REC=2;
  protected static final int EXQ_LOG_REC=3;
  protected static final int DEQ_END_REC=4;
  protected static final int ENQ_END_REC=5;
  protected static final int EXQ_END_REC=6;
  /**
   * Written first by toBytes; toLogRec reads it and discards it without checking.
   */
  protected static final int MGW_AGENT_VERSION = 1;

}

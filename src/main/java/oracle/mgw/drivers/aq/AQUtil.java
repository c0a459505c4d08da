package oracle.mgw.drivers.aq;

import java.sql.SQLException;

import oracle.mgw.common.DestData;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgLinkParamsNFactory;
import oracle.mgw.common.MsgProducer;
import oracle.mgw.common.OPHandle;
import oracle.mgw.common.Trace;

/**
 * Utility methods to support the AQ driver.
 * <p>
 * <i>[for internal use of MGW]</i>
 */
public class AQUtil
{
  // ---------------------------------------------------------------------------
  // static methods

  /** combines an schema and name to a fully qualified name */
  public static String fullName (String schema, String name)
  {
    // ("S","Q") gives "S.Q"; (null,"Q") gives "Q"; ("S",null) gives "S"; both null gives null.
    String full;

    if (null != schema)
    {
      if (null == name)
      {
        full = schema;
      }
      else
      {
        StringBuffer sb = new StringBuffer(100);
        sb.append(schema).append(".").append(name);

        full = sb.toString();
      }
    }
    else
    {
      full = name;
    }

    return full;
  }

  /** Given a fully qualified name, parses into schema & name
   * @param str string to parse
   * @return two elements to array; 0=schema, 1=name
   */
  public static String[] parseFullName (String str)
  {
    String schema = null;
    String name = null;

    if (null == str)
    {
      // Null input returns null, not an array.
      return null;
    }

    // Only the first dot splits, so "a.b.c" gives schema "a" and name "b.c".
    int idx = str.indexOf('.');

    if (-1 == idx)
    {
      name = str;
    }
    else
    {
      // With a dot present both parts are non-null: ".Q" gives {"","Q"} and "S." gives {"S",""}.
      // Without a dot the schema is null.
      name = "";
      schema = "";

      if (idx > 0)
      {
        schema = str.substring(0, idx);
      }

      if (idx < (str.length()-1))
      {
        name = str.substring(idx+1);
      }
    }

    return new String[] {schema, name};
  }

  /**
   * Extract MESSAGE_ID associated with exception 'ORA-25229: failed to enqueue message,
   * msgid: 002000003EE7114...'.
   * This method looks in the exception message for the message ID and if found parses it
   * out and creates a MessageID instance to return.
   * @param sqlMessage the exception message to check
   * @return MessageID instance created when message ID found, or null
   */
  public static AQMessageID msgIdFromSQL25229 (String sqlMessage)
  {
    AQMessageID msgId = null;

    String hexid = hexIdFromSQL25229(sqlMessage);
    // A hex id that cannot be converted yields null rather than an exception.
    if ((null != hexid) && (hexid.length() > 0))
    {
      try
      {
        msgId = new AQMessageID(MgwUtil.hexToBytes(hexid));
      }
      catch (IllegalArgumentException ignore) { }
      catch (GatewayException ignore) { }
    }

    return msgId;
  }

  /**
   * Extract MESSAGE_ID associated with exception 'ORA-25229: failed to enqueue message,
   * msgid: 002000003EE7114...'.
   * This method looks in the exception message for the message ID and if found parses it
   * out and returns it.
   * @param sqlMessage the exception message to check
   * @return message ID found, or null
   */
  public static String hexIdFromSQL25229 (String sqlMessage)
  {
    String hexid = null;

    if (null == sqlMessage)
    {
      return null;
    }

    // first scan for first index of 'ORA-25229'
    String searchStr = "ORA-25229";
    int searchIdx = sqlMessage.indexOf(searchStr);

    if (searchIdx >= 0)
    {
      // next scan for 'ORA-' after 'ORA-25229' to handle multiple
      //  ORA stacks returned if SQLException was caused by yet another error
      int idx = sqlMessage.indexOf("ORA-", searchIdx + searchStr.length());

      String strOra;
      // Limits the search to the ORA-25229 segment, so a msgid from a later error in the stack is
      // not picked up.
      if (idx > 0)
      {
        strOra = sqlMessage.substring(searchIdx, idx);
      }
      else
      {
        strOra = sqlMessage.substring(searchIdx);
      }

      // look for last 'msgid:' string
      String searchStr2 = "msgid:";

      searchIdx = strOra.lastIndexOf(searchStr2);
      if (searchIdx >= 0)
      {
        int searchLen = searchStr2.length();
        // Guards against "msgid:" at the very end of the segment.
        if (strOra.length() > (searchIdx + searchLen))
        {
          // Takes everything after "msgid:" up to the segment end. For example, "msgid:
          // ABC\nORA-00001" yields "ABC" once trimmed.
          hexid = strOra.substring(searchIdx + searchStr2.length());
          hexid = hexid.trim();

          if (0 == hexid.length())
          {
            hexid = null;
          }
        }
      }
    }

    return hexid;
  }

  // ---------------------------------------------------------------------------
  // cast methods ... used to verify that objects passed to AQ methods are correct type

  public static AQLinkParamsNFactory castAQ (MsgLinkParamsNFactory obj)
    throws GatewayException
  {
    // Null passes through unchanged. A wrong type raises error 204, naming the general and the AQ
    // type.
    if (null == obj)                        return null;
    if (! (obj instanceof AQLinkParamsNFactory))
    { throw MgwUtil.GatewayException(null, 204, "MsgLinkParamsNFactory",
                                     "AQLinkParamsNFactory");
    }
    return (AQLinkParamsNFactory)obj;
  }

  public static AQDestData castAQ (DestData obj)
    throws GatewayException
  {
    if (null == obj)                        return null;
    if (! (obj instanceof AQDestData))
    { throw MgwUtil.GatewayException(null, 204, "DestData", "AQDestData");
    }
    return (AQDestData)obj;
  }

  public static AQMsgProducer castAQ (MsgProducer obj)
    throws GatewayException
  {
    if (null == obj)                        return null;
    if (! (obj instanceof AQMsgProducer))
    { throw MgwUtil.GatewayException(null, 204, "MsgProducer",
                                     "AQMsgProducer");
    }
    return (AQMsgProducer)obj;
  }

  public static AQMsgConsumer castAQ (MsgConsumer obj)
    throws GatewayException
  {
    if (null == obj)                        return null;
    if (! (obj instanceof AQMsgConsumer))
    { throw MgwUtil.GatewayException(null, 204, "MsgConsumer",
                                     "AQMsgConsumer");
    }
    return (AQMsgConsumer)obj;
  }

  public static AQOPHandle castAQ (OPHandle obj)
    throws GatewayException
  {
    if (null == obj)                        return null;
    if (! (obj instanceof AQOPHandle))
    { throw MgwUtil.GatewayException(null, 204, "OPHandle", "AQOPHandle");
    }
    return (AQOPHandle)obj;
  }

  public static AQMessageID castAQ (MessageID obj)
    throws GatewayException
  {
    if (null == obj)                        return null;
    if (! (obj instanceof AQMessageID))
    { throw MgwUtil.GatewayException(null, 204, "MessageID", "AQMessageID");
    }
    return (AQMessageID)obj;
  }

  // ---------------------------------------------------------------------------
  // other static methods

  public static void traceSQLException (SQLException sqlE, String msg, Trace tracer)
  {
    // sqlE must be non-null. Always traced at level 3, without a level check.
    StringBuffer sb = new StringBuffer();

    if (null != msg)
    {
      sb.append(msg).append('\n');
    }
    sb.append("SQLException class name: ").append(sqlE.getClass().getName());

    Exception e = sqlE;
    // Adds one line per chained exception. It stops after the first link that is not a
    // SQLException, which is printed as its class name or "null".
    while (e instanceof SQLException)
    {
      e = ((SQLException)e).getNextException();
      sb.append("\nSQLException.getNextException: ")
        .append( (null == e) ? "null" : e.getClass().getName());
    }

    tracer.trace(sb.toString(), 3);
  }

  // ---------------------------------------------------------------------------
  // trace support

  public static String trcString (MessageID mid)
  {
    // Null-tolerant so trace calls need no guards.
    if (null == mid) return "null";
    return mid.getIDAsString();
  }

  public static String trcString (Message msg)
  {
    if (null == msg) return "null";
    return trcString(msg.getMsgId());
  }

} // AQUtil

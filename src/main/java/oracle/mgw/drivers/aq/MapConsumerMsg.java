package oracle.mgw.drivers.aq;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwMessage;
import oracle.mgw.common.MgwNameValue;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgBody;
import oracle.mgw.common.MsgExtHeader;
import oracle.mgw.common.MsgHeader;
import oracle.mgw.common.Trace;
import oracle.mgw.drivers.aq.sqlj.MgwAqMessageProps_T;
import oracle.mgw.drivers.aq.sqlj.MgwNameValueArray_T;
import oracle.mgw.drivers.aq.sqlj.MgwNameValue_T;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

/**
 * Common functionality for mapping different JMS formats, 
 * received from an AQ queue consumer to Gateway format
 */
public abstract class MapConsumerMsg
{
    // Debug-Flag
    protected static final boolean DEBUG = true;

    protected Trace   m_tracer;


    /**
     * The tracer is kept only for subclasses to use; this class never calls it.
     */
    protected MapConsumerMsg(Trace   tracer)
    {
        m_tracer = tracer;
    }

    /**
     * Map AQ message to Gateway message
     */
    protected abstract MgwMessage mapMessage(AQMessage aqMessage)
            throws MessageException, GatewayException;

    ////////////////////////////////////////////////////////////////////////////////
    // PROTECTED
    ////////////////////////////////////////////////////////////////////////////////

    protected MgwMessage toMgwMessage(MgwAqMessageProps_T aqMsgProps,
                                      MsgBody msgBody                 )
      throws SQLException, GatewayException
    {
        boolean expires;
        int expiration = aqMsgProps.getExpiration();

        // This test must stay the same as the one in calcTimeToLive. Otherwise a message could be
        // flagged as expiring while its timeToLive stays EXPIRATION_NEVER, or the other way round.
        if(AQConstants.AQC_NEVER != expiration && expiration >= 0)
          expires = true;
        else
          expires = false;

        // The header keeps the raw AQ expiration. The separate timeToLive argument carries what is
        // left of it after the time spent in the queue.
        return new MgwMessage(toMessageID(aqMsgProps.getMessageId()),
                              adtMsgProps_to_iMsgHeader(aqMsgProps),
                              msgBody,
                              true,
                              calcTimeToLive(aqMsgProps),
                              expires                                 );
    }

    /**
     * A null AQ id gives a null MessageID, so callers and error reports must accept a message
     * without an id.
     */
    protected MessageID toMessageID(byte[] msgid)
      throws GatewayException
    {
        if(null == msgid)
          return null;

        return new AQMessageID(msgid);
    }

    /**
     * Expiration and delay are copied unchanged in seconds. Any reduction for queue time is only
     * applied through calcTimeToLive.
     */
    protected MsgHeader adtMsgProps_to_iMsgHeader(MgwAqMessageProps_T   aqMsgProps)
      throws SQLException, GatewayException
    {
        if(null == aqMsgProps)
          return null;

        return new MsgHeader(aqMsgProps.getPriority().intValue(),
                             aqMsgProps.getExpiration().intValue(),
                             aqMsgProps.getCorrelation(),
                             aqMsgProps.getDelay().intValue(),
                             aqMsgProps.getExceptionQueue(),
                             aqMsgProps.getEnqueueTime(),
                             toMessageID(aqMsgProps.getOriginalMsgid())
                            );
    }

    /**
     * Returns the remaining lifetime in seconds. Example: enqueued at 10:00:00, dequeued at
     * 10:00:50, delay 20 and expiration 60 gives 60 - (50 - 20) = 30. It stays EXPIRATION_NEVER
     * when there is no expiration, a timestamp is missing, or the dequeue time is earlier than the
     * enqueue time.
     */
    protected int calcTimeToLive(MgwAqMessageProps_T   aqMsgProps)
      throws SQLException
    {
        // Get the expiration time from the AQ message properties.
        // If there's no expiration time set, return a "timeToLive"
        // of -1 (never expires)
        int timeToLive = MgwMessage.EXPIRATION_NEVER;

        // Evaluate the expiration time inside the message properties
        int expiration = aqMsgProps.getExpiration();

        if(AQConstants.AQC_NEVER != expiration && expiration >= 0)
        {
          // The AQ message expires and timeToLive might need to be
          // reduced from expiration

          // Evaluate the enqueue time and the dequeue time from the AQ
          // message properties. Calculate the processing time that has
          // already elapsed from these values.
          //
          // The enqueue time is the time when the Oracle container 
          // received the message from the client and enqueued it to the AQ
          // queue. The dequeue time is the time when this fetch call has
          // dequeued the message from the queue. If the difference is
          // greater than the message delay time, the message was
          // already expired at the time of enqueueing.
          //
          // For the time between enqueueing and dequeing the message could
          // be expired already. The future of this message depends on the 
          // settings of the MsgFate or ExceptionQueue. For this gateway
          // implementation, we assume that the message expires at the
          // later one of enqueue of dequeue time + expiration.
          //
          Timestamp enqTime = aqMsgProps.getEnqueueTime();
          Timestamp deqTime = aqMsgProps.getDequeueTime();

          // If either timestamp is missing, the result falls back to never expiring rather than
          // the full expiration.
          if(null == enqTime || null == deqTime)
            {
            // assume there's no expiration set, 
            // enqueueTime and dequeueTime should always be filled
            }
          else
            {
            long enqAt = enqTime.getTime();
            long deqAt = deqTime.getTime();

            // If the clocks put the dequeue before the enqueue, no elapsed time can be derived, so
            // the message is treated as never expiring.
            if(deqAt >= enqAt)
              {
              int delay = aqMsgProps.getDelay();

              // A negative delay is treated the same as no delay.
              if(0 == delay || delay < 0)
                delay = 0;

              // calculate the number of seconds
              timeToLive = (int) ((deqAt - enqAt) / 1000L);

              // While the message was still inside its delay window, its expiration clock had not
              // started, so the full expiration applies.
              if(timeToLive <= delay)
                timeToLive = expiration;
              else
                {
                // The message was not expired between enqueueing and dequeueing
                timeToLive = Math.max(0, expiration - (timeToLive - delay));
                }
              }

            }

        }

        return timeToLive;
    }

    //////////////////////////////////////////////////////////////////////
    // BigDecimal conversion methods
    //////////////////////////////////////////////////////////////////////
    protected static Byte BigDecimal2Byte(BigDecimal bigdec)
    {
            // These helpers keep null as null. The narrowing ones drop any fraction and overflow
            // silently through the usual Number conversions. Example: 300 becomes byte 44, and 2.9
            // becomes 2.
            return (null==bigdec) ? null : new Byte(bigdec.byteValue());
    }

    protected static Short BigDecimal2Short(BigDecimal bigdec)
    {
        return (null==bigdec) ? null : new Short(bigdec.shortValue());
    }

    protected static Integer BigDecimal2Integer(BigDecimal bigdec)
    {
        return (null==bigdec) ? null : new Integer(bigdec.intValue());
    }

    protected static Long BigDecimal2Long(BigDecimal bigdec)
    {
        return (null==bigdec) ? null : new Long(bigdec.longValue());
    }

    protected static Float BigDecimal2Float(BigDecimal bigdec)
    {
        return (null==bigdec) ? null : new Float(bigdec.floatValue());
    }

    protected static Double BigDecimal2Double(BigDecimal bigdec)
    {
        return (null==bigdec) ? null : new Double(bigdec.doubleValue());
    }


    //////////////////////////////////////////////////////////////////////
    // BLOB / CLOB helpers
    //////////////////////////////////////////////////////////////////////

    protected byte[] blobToBytes(BLOB blob)
      throws SQLException
    {
        byte[] bytes = null;

        if(null != blob)
        {
            // read the BLOB data
            blob.open(BLOB.MODE_READONLY);
            // LOB positions start at 1. The length is cast to int, so this reads the whole LOB
            // only while it is below 2^31 bytes.
            bytes = blob.getBytes(1, (int) blob.length());
            blob.close();
        }

        return bytes;
    }

    protected String clobToString(CLOB clob)
      throws SQLException
    {
        String str = null;

        if(null != clob)
        {
            // The reading rules are the same as in blobToBytes: start at position 1 and cast the
            // length to int.
            clob.open(CLOB.MODE_READONLY);
            // read the CLOB data
            str = clob.getSubString(1, (int) clob.length());
            clob.close();
        }

        return str;
    }

    //////////////////////////////////////////////////////////////////////
    // Mapping helpers
    //////////////////////////////////////////////////////////////////////

    protected MsgExtHeader adtNameValueArray_to_iMsgExtHeader(MgwNameValueArray_T   adtNVA,
                                                              MessageID             midError)
      throws SQLException, MessageException
    {
        MsgExtHeader         extHdr = null;

        // Both a null array and an empty array give a null header, never an empty MsgExtHeader.
        if(null == adtNVA)
            return null;

        int count = adtNVA.length();

        if(0 == count)
            return null;

             extHdr = new MsgExtHeader();

        MgwNameValue_T            adtNV;
        MgwNameValue              mgwNV;

        // Elements are converted in order. The first invalid element throws, and no partial header
        // is returned.
        for(int idx=0; idx < count; idx++)
        {
            adtNV = adtNVA.getElement(idx);
            mgwNV = adtNameValue_to_iNameValue(adtNV, midError);
            extHdr.putMgwNameValue(mgwNV);
        }

        return extHdr;
    }

    protected MgwNameValue adtNameValue_to_iNameValue(MgwNameValue_T   adtNV,
                                                      MessageID        midError)
      throws SQLException, MessageException
    {
        String name    = adtNV.getName();

        // The name and type are mandatory. Error 730 reports the offending value and the SQL
        // attribute it came from.
        if(null == name)
            throw MgwUtil.MessageException(midError,
                                           null,
                                           730,
                                           "NULL",
                                           "SYS.MGW_NAME_VALUE_T.NAME"   );

        Integer   adtType = adtNV.getType();

        if(null == adtType)
            throw MgwUtil.MessageException(midError,
                                           null,
                                           730,
                                           "NULL",
                                           "SYS.MGW_NAME_VALUE_T.TYPE"   );

        Object value = null;
        int    mgwType = MgwNameValue.UNKNOWN_VALUE;

        switch(adtType.intValue())
        {
            case AQConstants.MNV_TEXT_VALUE:
                   mgwType = MgwNameValue.TEXT_VALUE;
                   value   = adtNV.getTextValue();
                   break;

            case AQConstants.MNV_RAW_VALUE:
                   mgwType = MgwNameValue.RAW_VALUE;
                   value   = adtNV.getRawValue();
                   break;

            // Any non-zero integer maps to true.
            case AQConstants.MNV_BOOLEAN_VALUE:
                   mgwType = MgwNameValue.BOOLEAN_VALUE;
                   Integer intObj = adtNV.getIntegerValue();
                   if(null != intObj)
                       value = new Boolean((0 != intObj.intValue()));
                   break;

            case AQConstants.MNV_BYTE_VALUE:
                   mgwType = MgwNameValue.BYTE_VALUE;
                   // Byte and short values come from the integer attribute and are narrowed
                   // without a range check. Long, float and double come from the number attribute
                   // instead.
                   intObj  = adtNV.getIntegerValue();
                   if(null != intObj)
                       value = new Byte(intObj.byteValue());
                   break;

            case AQConstants.MNV_SHORT_VALUE:
                   mgwType = MgwNameValue.SHORT_VALUE;
                   intObj  = adtNV.getIntegerValue();
                   if(null != intObj)
                       value = new Short(intObj.shortValue());
                   break;

            case AQConstants.MNV_INTEGER_VALUE:
                   mgwType = MgwNameValue.INTEGER_VALUE;
                   value   = adtNV.getIntegerValue();
                   break;

            case AQConstants.MNV_LONG_VALUE:
                   mgwType = MgwNameValue.LONG_VALUE;
                   value   = BigDecimal2Long(adtNV.getNumberValue());
                   break;


            case AQConstants.MNV_FLOAT_VALUE:
                   mgwType = MgwNameValue.FLOAT_VALUE;
                   value   = BigDecimal2Float(adtNV.getNumberValue());
                   break;

            case AQConstants.MNV_DOUBLE_VALUE:
                   mgwType = MgwNameValue.DOUBLE_VALUE;
                   value   = BigDecimal2Double(adtNV.getNumberValue());
                   break;

            case AQConstants.MNV_DATE_VALUE:
                   mgwType = MgwNameValue.DATE_VALUE;
                   value   = adtNV.getDateValue();
                   break;

            default:
                   throw MgwUtil.MessageException(midError,
                                                  null,
                                                  730,
                                                  adtType.toString(),
                                                  "SYS.MGW_NAME_VALUE_T.TYPE"   );
        }

        // An absent value still keeps the declared type, so the receiver can tell a typed null
        // from a missing property.
        if(null == value)
            return new MgwNameValue(name, mgwType);

        return new MgwNameValue(name, value);
    }

}

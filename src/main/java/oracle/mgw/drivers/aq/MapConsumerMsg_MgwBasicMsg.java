/*
 * Converts an AQ message whose payload is MgwBasicMsg_T into an MgwMessage carrying an
 * MgwBasicBody. mapMessage checks the payload class, derives the message id and passes the payload
 * to mapBody. mapBody fills the foreign header plus a raw and a text value, each read inline or
 * from a LOB. The inherited toMgwMessage then supplies the header and time-to-live, and any
 * SQLException raised along the way is rethrown as GatewayException code 243.
 */
package oracle.mgw.drivers.aq;

import java.sql.SQLException;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwBasicBody;
import oracle.mgw.common.MgwMessage;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgBody;
import oracle.mgw.common.Trace;
import oracle.mgw.drivers.aq.sqlj.MgwAqMessageProps_T;
import oracle.mgw.drivers.aq.sqlj.MgwBasicMsg_T;
import oracle.mgw.drivers.aq.sqlj.MgwRawValue_T;
import oracle.mgw.drivers.aq.sqlj.MgwTextValue_T;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

/**
 * Map an AQ message in the Basic Messaging format received
 * from an AQ JMS queue consumer to an MgwMessage instance
 */
class MapConsumerMsg_MgwBasicMsg extends MapConsumerMsg
{

    ////////////////////////////////////////////////////////////////////////////////
    // PROTECTED METHODS
    ////////////////////////////////////////////////////////////////////////////////

    protected MapConsumerMsg_MgwBasicMsg(Trace tracer)
    {
        super(tracer);
    }

    /**
     * Map an AQ message to a MgwMessage.
     *
     * @param   aqMessage   The AQ message
     * @return  A MgwMessage representing the message.
     */
    @Override
    protected MgwMessage mapMessage(AQMessage aqMessage)
      throws MessageException, GatewayException
    {
        // A null message maps to null rather than to an error.
        if(null == aqMessage)
            return null;

        MgwMessage            mgwMessage = null;
        MsgBody               msgBody = null;
        MgwAqMessageProps_T   aqMsgProps = aqMessage.getMessageProps();
        MgwBasicMsg_T         aqPayload = null;
        Object                obj = aqMessage.getPayload();

        // A null payload passes this check and ends up as an empty body; any other payload class
        // fails with error 231 naming that class.
        if(null != obj && !(obj instanceof MgwBasicMsg_T))
          throw MgwUtil.GatewayException(null,
                                         231,
                                         "type not supported: " + obj.getClass().getName() );

        aqPayload = (MgwBasicMsg_T) obj;
        try
        {
          // The id is derived before the body so that MessageExceptions raised by mapBody can
          // identify the failing message.
          MessageID  mid = toMessageID(aqMsgProps.getMessageId());

          msgBody    = mapBody(aqPayload, mid);
          mgwMessage = toMgwMessage(aqMsgProps, msgBody);
        }
        catch(SQLException sqlE)
        {
          // Database errors from reading properties or LOBs surface as error 243, with the vendor
          // error code as text.
          throw MgwUtil.GatewayException(sqlE,
                                         243,
                                         String.valueOf(sqlE.getErrorCode())   );
        }

        return mgwMessage;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // PRIVATE METHODS
    ////////////////////////////////////////////////////////////////////////////////

    private MsgBody mapBody(MgwBasicMsg_T   aqPayload,
                            MessageID       midError  )
      throws SQLException, MessageException, GatewayException
    {
        // The body is created even without a payload, so the result always carries a non-null
        // body.
        MgwBasicBody   msgBody = new MgwBasicBody();

        if(null != aqPayload)
        {
            MgwTextValue_T   textBody = aqPayload.getTextBody();
            MgwRawValue_T    rawBody  = aqPayload.getRawBody();

            // The inherited helper yields null for a missing or empty header array and rejects any
            // entry lacking a name or type with error 730.
            msgBody.setForeignHdr(adtNameValueArray_to_iMsgExtHeader(aqPayload.getHeader(),
                                                                     midError));
            // a value may be held either inline or as a LOB, not both
            if(null != rawBody)
            {
              byte[] raw  = rawBody.getSmallValue();
              BLOB   blob = rawBody.getLargeValue();

              // A raw value with both forms set is rejected with error 727, naming the raw value
              // type.
              if(null != raw  &&  null != blob)
                throw MgwUtil.MessageException(midError,
                                               null,
                                               727,
                                               "SYS.MGW_RAW_VALUE_T");

              // The BLOB is read only when no inline bytes exist; with neither present, the raw
              // value is set to null.
              if(null == raw  &&  null != blob)
                 raw = blobToBytes(blob);

              msgBody.setRawValue(raw);
            }

            if(null != textBody)
            {
              String text = textBody.getSmallValue();
              CLOB   clob = textBody.getLargeValue();

              if(null != text  &&  null != clob)
                throw MgwUtil.MessageException(midError,
                                               null,
                                               727,
                                               "SYS.MGW_TEXT_VALUE_T");

              // Text follows the same precedence: the CLOB is read whole only when inline text is
              // absent.
              if(null == text  &&  null != clob)
                 text = clobToString(clob);

              msgBody.setTextValue(text);
            }

        }

        return msgBody;
    }

}

package oracle.mgw.drivers.aq;

import java.sql.SQLException;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MgwBasicBody;
import oracle.mgw.common.MgwMessage;
import oracle.mgw.common.MgwRawBody;
import oracle.mgw.common.MgwRvBody;
import oracle.mgw.common.MgwRvField;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgBody;
import oracle.mgw.common.Trace;
import oracle.mgw.drivers.aq.sqlj.MgwAqMessageProps_T;

/**
 ** Internal class for mapping a gateway <code>MgwMessage</code> object
 ** to a <code>RAW</code> payload encoded AQ message.
 **
 ** <p>
 **
 ** @see MapProducerMsg
 **
 */
class MapProducerMsg_RAW extends MapProducerMsg
{

  /**
   * The byte-length limit applied on every RAW path: 32767 bytes is accepted, 32768 is rejected.
   * The body-type dispatch in mapMessage chooses which check runs.
   */
  private final static int MAX_RAW_PAYLOAD_SIZE = 32767;

  /**************************************************************************/
  /* Constructors 					                    */
  /**************************************************************************/

  /**
   ** Creates a new RAW message mapper object.
   **
   ** @param  tracer      generic trace handler
   **
   */
  protected MapProducerMsg_RAW(Trace tracer)
  {
    // no connection required !
    super(null, tracer);

  }

  /**************************************************************************/
  /**
   ** Maps a foreign message to an AQ message.
   **
   ** @param  message     A foreign message which should be mapped to an AQ
   **                     message.
   **
   ** @return  The AQ representation of the message which is ready to be 
   **          enqueued.
   **
   ** @throws  MessageException  Mapping error.
   ** @throws  GatewayException  If a severe error occurred.
   **
   */
  protected AQMessage mapMessage(MgwMessage message) 
    throws MessageException, GatewayException
  {
    // quick check
    if (null == message)
      return null;

    // Same cleanup pattern as the other mappers. The flag is cleared only after properties and
    // payload are both mapped.
    boolean freeLobs = true;
    MgwAqMessageProps_T aqMsgProps = null;
    byte[] aqPayload = null;

    // check if we have a RAW or a message with RAW body
    MsgBody msgBody = message.getMsgBody();
    try
    {
      // map message properties and payload
      if (null == msgBody)
      {
        // No body gives properties only and a null payload.
        aqMsgProps = stdAQMessageProps(message);
      }
      else if (msgBody instanceof MgwBasicBody)
      {
        aqMsgProps = stdAQMessageProps(message);
        aqPayload  = iBasicBody_toPayload(message);
      }
      else if (msgBody instanceof MgwRvBody)
      {
        aqMsgProps = stdAQMessageProps(message);
        aqPayload  = iRvBody_toPayload(message);
      }
      else if (msgBody instanceof MgwRawBody)
      {
        aqMsgProps = stdAQMessageProps(message);
        aqPayload  = iRawBody_toPayload(message);
      }
      else
      {
        // message body mismatch
        throw MgwUtil.GatewayException(null
                                      ,724
                                      ,"RAW"
                                      ,msgBody.getClass().getName());
      }
      freeLobs = false;

    } catch (SQLException sqlE) {
      throw MgwUtil.GatewayException(sqlE, 243,
                                     String.valueOf(sqlE.getErrorCode()));
    } finally {
      if (freeLobs)
        freeTempLobs();
    }
    return new AQMessage(aqMsgProps, aqPayload);

  }

  /**************************************************************************/
  /**
   ** Transforms the basic message body to a RAW payload.
   **
   ** @param  message    The gateway message object.
   **
   ** @return   The <code>RAW</code> payload value or <code>null</code>.
   **
   ** @throws   MessageException  Mapping error.
   ** @throws   GatewayException  If a severe error occurred.
   **
   */
  private byte[] iBasicBody_toPayload(MgwMessage message)
    throws MessageException, GatewayException
  {
    byte[] adt = null;
    MgwBasicBody msgBody = (MgwBasicBody)message.getMsgBody();

    // Text is rejected before the raw value is looked at, so a body holding both text and raw
    // still fails.
    if (msgBody.hasTextValue())
      throw MgwUtil.MessageException(message.getMsgId(), null, 725);
    if (msgBody.hasRawValue())
    {
      adt = msgBody.getRawValue();
      // A missing or null raw value gives a null payload and skips the size check.
      if (null != adt)
      {
        int len = adt.length;
        if (len > MAX_RAW_PAYLOAD_SIZE)
          throw MgwUtil.MessageException(message.getMsgId(), null, 726
                                        ,String.valueOf(len)
                                        ,String.valueOf(MAX_RAW_PAYLOAD_SIZE));
      }
    }
    return adt;

  }

  /**************************************************************************/
  /**
   ** Transforms the raw message body to a RAW payload.
   **
   ** @param  message    The gateway message object.
   **
   ** @return   The <code>RAW</code> payload value or <code>null</code>.
   **
   ** @throws   MessageException  Mapping error.
   ** @throws   GatewayException  If a severe error occurred.
   **
   */
  private byte[] iRawBody_toPayload(MgwMessage message)
    throws MessageException, GatewayException
  {
    byte[] adt = null;
    MgwRawBody msgBody = (MgwRawBody)message.getMsgBody();

    adt = msgBody.getRawValue();
    if (null != adt)
    {
      int len = adt.length;
      // Same size limit as the basic and TIB/RV paths.
      if (len > MAX_RAW_PAYLOAD_SIZE)
        throw MgwUtil.MessageException(message.getMsgId(), null, 726
                                      ,String.valueOf(len)
                                      ,String.valueOf(MAX_RAW_PAYLOAD_SIZE));
    }
    return adt;

  }

  /**************************************************************************/
  /**
   ** Transforms the TIB/RV message body to a RAW payload.
   **
   ** @param  message    The gateway message object.
   **
   ** @return   The <code>RAW</code> payload value or <code>null</code>.
   **
   ** @throws   MessageException  Mapping error.
   ** @throws   GatewayException  If a severe error occurred.
   **
   */
  private byte[] iRvBody_toPayload(MgwMessage message)
    throws MessageException, GatewayException
  {
    byte[] adt = null;
    MgwRvBody msgBody = (MgwRvBody)message.getMsgBody();
    // Only this one field becomes the payload. All other fields of the RV body are dropped.
    MgwRvField rvField =
                 msgBody.findRvField("MGW_RAW_MSG");

    // check if field exists and is an OPAQUE or XML field
    if (null == rvField ||
        (MgwRvField.RVTY_OPAQUE != rvField.getType() &&
         MgwRvField.RVTY_XML != rvField.getType()))
      throw MgwUtil.MessageException
                       (message.getMsgId(),null, 731
                       ,"MGW_RAW_MSG");

    // A field with a null value gives a null payload.
    adt = (byte[])rvField.getValue();
    if (null != adt)
    {
      int len = adt.length;
      if (len > MAX_RAW_PAYLOAD_SIZE)
        throw MgwUtil.MessageException(message.getMsgId(), null, 726
                                      ,String.valueOf(len)
                                      ,String.valueOf(MAX_RAW_PAYLOAD_SIZE));
    }
    return adt;

  }

}

package oracle.mgw.drivers.aq;

import java.sql.SQLException;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MgwMessage;
import oracle.mgw.common.MgwRawBody;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.Trace;

/**
 * Map an AQ message with a RAW payload received
 * from an AQ queue consumer to an MgwMessage instance
 */
class MapConsumerMsg_RAW extends MapConsumerMsg
{

    protected MapConsumerMsg_RAW(Trace tracer)
    {
        super(tracer);
    }

    /**
     * Map an AQ message to a MgwMessage with a raw body.
     *
     * @param   aqMessage   The AQ message
     * @return  A MgwMessage representing the message.
     */
    @Override
    protected MgwMessage mapMessage(AQMessage aqMessage)
      throws MessageException, GatewayException
    {
        // A null AQ message maps to null rather than raising an error.
        if(null == aqMessage)
            return null;

        Object obj = aqMessage.getPayload();

        // A null payload is allowed and gives a raw body with no bytes. Any payload that is not a
        // byte array is refused.
        if(null != obj && !(obj instanceof byte[]))
          throw MgwUtil.GatewayException(null,
                                         231,
                                         "type not supported: " + obj.getClass().getName() );

        try
        {
          return toMgwMessage(aqMessage.getMessageProps(), new MgwRawBody((byte[]) obj));
        }
        catch(SQLException sqlE)
        {
          // The SQL error code is passed on as the message text of the GatewayException.
          throw MgwUtil.GatewayException(sqlE,
                                         243,
                                         String.valueOf(sqlE.getErrorCode())   );
        }
    }

}

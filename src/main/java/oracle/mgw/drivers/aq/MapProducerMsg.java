package oracle.mgw.drivers.aq;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwConstants;
import oracle.mgw.common.MgwMessage;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgHeader;
import oracle.mgw.common.Trace;
import oracle.mgw.drivers.aq.sqlj.MgwAqMessageProps_T;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

/**
 ** Common functionality for mapping a gateway <code>MgwMessage</code>
 ** to an AQ message to be enqueued by an AQ queue producer.
 **
 ** @see MapConsumerMsg
 **
 */
public abstract class MapProducerMsg
{
  protected Trace m_tracer;

  // AQ session, used to create temporary LOBs; may be null
  private Connection m_connection;

  // temporary LOBs created for the current message
  private ArrayList m_tempLobs = new ArrayList();

  protected MapProducerMsg(Connection connection, Trace tracer)
  {
    m_connection = connection;
    m_tracer     = tracer;
  }

  /**
   ** Maps a gateway message to an AQ message, ready to be enqueued.
   */
  protected abstract AQMessage mapMessage(MgwMessage message)
    throws MessageException, GatewayException;

  /**
   ** Moves inline payload values to temporary LOBs, after the payload
   ** was refused as too large. Returns true if the payload changed.
   ** By default nothing is remapped.
   */
  protected boolean remapPayloadUseLOB(AQMessage message)
    throws GatewayException
  {
    return false;
  }

  /**
   ** Frees the temporary LOBs created for the current message.
   */
  protected void freeTempLobs()
  {
    // One failed free is traced and the loop continues, so the remaining LOBs are still freed.
    for (int i = 0; i < m_tempLobs.size(); i++)
    {
      Object lob = m_tempLobs.get(i);
      try
      {
        if (lob instanceof BLOB)
        {
          if (((BLOB)lob).isTemporary())
            ((BLOB)lob).freeTemporary();
        }
        else if (((CLOB)lob).isTemporary())
          ((CLOB)lob).freeTemporary();
      }
      catch (SQLException sqlE)
      {
        m_tracer.exception(sqlE);
      }
    }
    m_tempLobs.clear();
  }

  protected Connection connection()
  {
    return m_connection;
  }

  /**
   ** Longest text kept inline (VARCHAR2) before it goes to a CLOB.
   */
  protected int smallTextMaxLength()
  {
    // The property is read on every call, so a change to it applies to the next message.
    return MgwUtil.getIntProperty(MgwConstants.PROP_SMALL_TEXT_MAX_LENGTH,
                                  MgwConstants.DEFAULT_SMALL_TEXT_MAX_LENGTH);
  }

  /**
   ** Maps the AQ header of a gateway message to the AQ message properties
   ** of the enqueue. Attempts, enqueue time, state, message id and dequeue
   ** time are left to AQ.
   */
  protected MgwAqMessageProps_T stdAQMessageProps(MgwMessage message)
    throws SQLException, GatewayException
  {
    MsgHeader hdr = message.getAQHeader();
    MgwAqMessageProps_T props = new MgwAqMessageProps_T();

    // These defaults are used when the message has no AQ header.
    int priority   = MsgHeader.DEFAULT_PRIORITY;
    int delay      = MsgHeader.DEFAULT_DELAY;
    int expiration = MsgHeader.DEFAULT_EXPIRATION;

    if (null != hdr)
    {
      priority   = hdr.getPriority();
      delay      = hdr.getDelay();
      expiration = hdr.getExpiration();
      props.setCorrelation(hdr.getCorrelationId());
      props.setExceptionQueue(hdr.getExceptionQueue());

      MessageID origId = hdr.getOriginalMsgID();
      // Only AQ message ids are passed as the original msgid; ids of other kinds are dropped.
      if (origId instanceof AQMessageID)
        props.setOriginalMsgid(origId.getIDAsBytes());
    }

    // the time left to live wins over the original expiration
    if (message.expires() && message.getTimeToLive() >= 0)
      expiration = message.getTimeToLive();

    props.setPriority(new Integer(priority));
    props.setDelay(new Integer(delay));
    props.setExpiration(new Integer(expiration));
    return props;
  }

  /**
   ** Creates a temporary BLOB holding data; it is freed by freeTempLobs().
   */
  protected BLOB bytesToBlob(byte[] data, Connection conn)
    throws SQLException, GatewayException
  {
    if (null == conn)
      throw MgwUtil.GatewayException(null, 203, "Connection");

    BLOB blob = BLOB.createTemporary(conn, true, BLOB.DURATION_SESSION);
    // The LOB is recorded before it is written, so it is freed even if setBytes fails.
    m_tempLobs.add(blob);
    blob.setBytes(1, data);
    return blob;
  }

  /**
   ** Creates a temporary CLOB holding data; it is freed by freeTempLobs().
   */
  protected CLOB stringToClob(String data, Connection conn)
    throws SQLException, GatewayException
  {
    if (null == conn)
      throw MgwUtil.GatewayException(null, 203, "Connection");

    CLOB clob = CLOB.createTemporary(conn, true, CLOB.DURATION_SESSION);
    m_tempLobs.add(clob);
    clob.setString(1, data);
    return clob;
  }

  //////////////////////////////////////////////////////////////////////
  // BigDecimal conversion methods
  //////////////////////////////////////////////////////////////////////
  protected static BigDecimal Long2BigDecimal(Long value)
  {
    return (null == value) ? null : BigDecimal.valueOf(value.longValue());
  }

  protected static BigDecimal Double2BigDecimal(Double value)
  {
    // new BigDecimal(double) keeps the exact binary value: 0.1 becomes
    // 0.1000000000000000055511151231257827021181583404541015625.
    return (null == value) ? null : new BigDecimal(value.doubleValue());
  }

}

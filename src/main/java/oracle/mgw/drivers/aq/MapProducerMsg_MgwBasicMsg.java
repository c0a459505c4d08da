/*
 * Maps a gateway message whose body is an MgwBasicBody or an MgwRawBody to an AQ message with a
 * SYS.MGW_BASIC_MSG_T payload, using the properties built by stdAQMessageProps. Text longer than
 * smallTextMaxLength and raw values over 2000 bytes go into temporary LOBs created through the
 * base class, which records them for freeTempLobs. mapMessage frees those LOBs only when mapping
 * fails; on success they stay alive with the returned message. remapPayloadUseLOB works on a
 * message that is already mapped and moves the values still held inline into LOBs. Foreign header
 * properties become a name-value array with one entry per property.
 */
package oracle.mgw.drivers.aq;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Enumeration;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MgwBasicBody;
import oracle.mgw.common.MgwMessage;
import oracle.mgw.common.MgwNameValue;
import oracle.mgw.common.MgwRawBody;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgBody;
import oracle.mgw.common.MsgExtHeader;
import oracle.mgw.common.Trace;
import oracle.mgw.drivers.aq.sqlj.MgwAqMessageProps_T;
import oracle.mgw.drivers.aq.sqlj.MgwBasicMsg_T;
import oracle.mgw.drivers.aq.sqlj.MgwNameValueArray_T;
import oracle.mgw.drivers.aq.sqlj.MgwNameValue_T;
import oracle.mgw.drivers.aq.sqlj.MgwRawValue_T;
import oracle.mgw.drivers.aq.sqlj.MgwTextValue_T;

/**
 ** Internal class for mapping a gateway <code>MgwMessage</code> object
 ** to a <code>MGW_BASIC_MSG_T</code> AQ message.
 **
 ** @see MapProducerMsg
 **
 */
class MapProducerMsg_MgwBasicMsg extends MapProducerMsg
{

  // longest RAW value kept inline before it goes to a BLOB
  private final static int MAX_SMALL_RAW_SIZE = 2000;

  /**
   ** Creates a new MGW_BASIC_MSG message mapper object.
   **
   ** @param  connection  AQ session
   ** @param  tracer      generic trace handler
   **
   */
  protected MapProducerMsg_MgwBasicMsg(Connection connection, Trace tracer)
  {
    super(connection, tracer);
  }

  /**
   ** Maps a gateway message with a basic or raw body to an AQ message.
   */
  protected AQMessage mapMessage(MgwMessage message)
    throws MessageException, GatewayException
  {
    // A null message maps to null without creating any LOB.
    if (null == message)
      return null;

    // Stays true until the whole payload is built, so any exception below, mapped or not, frees
    // the LOBs already created in the finally block; on success the LOBs must outlive this call
    // because the payload refers to them.
    boolean freeLobs = true;
    MgwAqMessageProps_T aqMsgProps = null;
    MgwBasicMsg_T aqPayload = null;

    MsgBody msgBody = message.getMsgBody();
    try
    {
      // message body mismatch
      if (null != msgBody && !(msgBody instanceof MgwBasicBody)
          && !(msgBody instanceof MgwRawBody))
        throw MgwUtil.GatewayException(null, 724, "SYS.MGW_BASIC_MSG_T",
                                       msgBody.getClass().getName());
      aqMsgProps = stdAQMessageProps(message);
      // A null body passes the type check and matches neither branch, so aqPayload stays null and
      // only properties are sent; a raw body becomes a basic message with no header and no text.
      if (msgBody instanceof MgwBasicBody)
        aqPayload = iBasicBody_toPayload((MgwBasicBody)msgBody);
      else if (msgBody instanceof MgwRawBody)
        aqPayload = new MgwBasicMsg_T(null, null,
                        toRawValue(((MgwRawBody)msgBody).getRawValue()));
      freeLobs = false;

    } catch (SQLException sqlE) {
      // SQL errors from the ADT constructors or the LOB writes become gateway error 243 carrying
      // the vendor error code.
      throw MgwUtil.GatewayException(sqlE, 243,
                                     String.valueOf(sqlE.getErrorCode()));
    } finally {
      if (freeLobs)
        freeTempLobs();
    }
    return new AQMessage(aqMsgProps, aqPayload);
  }

  /**
   ** Moves inline text and raw body values to temporary LOBs.
   **
   ** @return  <code>true</code> if a value was moved.
   */
  protected boolean remapPayloadUseLOB(AQMessage message)
    throws GatewayException
  {
    // Only a MGW_BASIC_MSG_T payload can be remapped; any other payload reports no change.
    if (null == message || !(message.getPayload() instanceof MgwBasicMsg_T))
      return false;

    boolean changed = false;
    MgwBasicMsg_T adt = (MgwBasicMsg_T)message.getPayload();
    try
    {
      // Values already in a LOB have a null small value and are left alone, so a second call finds
      // nothing to move and returns false.
      MgwTextValue_T text = adt.getTextBody();
      if (null != text && null != text.getSmallValue())
      {
        // The CLOB is written before the inline value is cleared, so if the write throws, the
        // payload still holds its inline text.
        text.setLargeValue(stringToClob(text.getSmallValue(), connection()));
        text.setSmallValue(null);
        changed = true;
      }

      MgwRawValue_T raw = adt.getRawBody();
      if (null != raw && null != raw.getSmallValue())
      {
        raw.setLargeValue(bytesToBlob(raw.getSmallValue(), connection()));
        raw.setSmallValue(null);
        changed = true;
      }
    } catch (SQLException sqlE) {
      // LOBs created before the failure stay in the base class list until freeTempLobs runs.
      throw MgwUtil.GatewayException(sqlE, 243,
                                     String.valueOf(sqlE.getErrorCode()));
    }
    return changed;
  }

  private MgwBasicMsg_T iBasicBody_toPayload(MgwBasicBody msgBody)
    throws SQLException, GatewayException
  {
    MgwTextValue_T text = null;
    if (msgBody.hasTextValue())
    {
      String value = msgBody.getTextValue();
      // Length counts chars; with a limit of 4000, a 4001-char text goes to a CLOB, while a
      // 4000-char text or a null text stays inline.
      if (null != value && value.length() > smallTextMaxLength())
        text = new MgwTextValue_T(null, stringToClob(value, connection()));
      else
        text = new MgwTextValue_T(value, null);
    }

    MgwRawValue_T raw = null;
    // hasTextValue and hasRawValue decide presence separately, so a body can carry text, raw, both
    // or neither.
    if (msgBody.hasRawValue())
      raw = toRawValue(msgBody.getRawValue());

    return new MgwBasicMsg_T(iMsgExtHeader_toAdt(msgBody.getForeignHdr()),
                             text, raw);
  }

  private MgwRawValue_T toRawValue(byte[] value)
    throws SQLException, GatewayException
  {
    // A 2000-byte array stays inline and a 2001-byte one goes to a BLOB; a null array stays inline
    // as a null small value.
    if (null != value && value.length > MAX_SMALL_RAW_SIZE)
      return new MgwRawValue_T(null, bytesToBlob(value, connection()));
    return new MgwRawValue_T(value, null);
  }

  /**
   ** Maps the foreign header properties to a MGW_NAME_VALUE_ARRAY_T,
   ** the inverse of MapConsumerMsg.adtNameValue_to_iNameValue.
   */
  private MgwNameValueArray_T iMsgExtHeader_toAdt(MsgExtHeader extHdr)
    throws SQLException
  {
    // An absent or empty header maps to a null array, not an empty one.
    if (null == extHdr || extHdr.isEmpty())
      return null;

    MgwNameValue_T[] adtNVs = new MgwNameValue_T[extHdr.size()];
    int idx = 0;
    // The array is sized from size() and filled from elements(), so both must count the same
    // properties for every slot to be filled exactly once.
    for (Enumeration e = extHdr.elements(); e.hasMoreElements(); idx++)
      adtNVs[idx] = iNameValue_toAdt((MgwNameValue)e.nextElement());

    return new MgwNameValueArray_T(adtNVs);
  }

  private MgwNameValue_T iNameValue_toAdt(MgwNameValue nv)
    throws SQLException
  {
    // The type code is stored unchanged, and the switch puts the value in exactly one typed
    // column; a null value or an unknown type leaves every column null.
    int    type  = nv.getValueType();
    Object value = nv.getValue();

    Integer    intValue  = null;
    BigDecimal numValue  = null;
    String     textValue = null;
    byte[]     rawValue  = null;
    Timestamp  dateValue = null;

    if (null != value)
    {
      switch (type)
      {
        case MgwNameValue.TEXT_VALUE:
          textValue = (String)value;
          break;
        case MgwNameValue.RAW_VALUE:
          rawValue = (byte[])value;
          break;
        case MgwNameValue.BOOLEAN_VALUE:
          // Booleans are stored as 1 or 0 in the integer column.
          intValue = new Integer(((Boolean)value).booleanValue() ? 1 : 0);
          break;
        case MgwNameValue.BYTE_VALUE:
        case MgwNameValue.SHORT_VALUE:
        case MgwNameValue.INTEGER_VALUE:
          intValue = new Integer(((Number)value).intValue());
          break;
        case MgwNameValue.LONG_VALUE:
          numValue = Long2BigDecimal((Long)value);
          break;
        case MgwNameValue.FLOAT_VALUE:
        case MgwNameValue.DOUBLE_VALUE:
          // new BigDecimal(double) keeps the exact binary value, so a float 0.1 arrives as
          // 0.100000001490116119384765625.
          numValue = new BigDecimal(((Number)value).doubleValue());
          break;
        case MgwNameValue.DATE_VALUE:
          dateValue = (Timestamp)value;
          break;
        default:
          break;
      }
    }

    return new MgwNameValue_T(nv.getName(), new Integer(type), intValue,
                              numValue, textValue, rawValue, dateValue);
  }

}

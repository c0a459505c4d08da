package oracle.mgw.drivers.aq;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwMessage;
import oracle.mgw.common.MgwRvBody;
import oracle.mgw.common.MgwRvField;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgBody;
import oracle.mgw.common.Trace;
import oracle.mgw.drivers.aq.sqlj.MgwAqMessageProps_T;
import oracle.mgw.drivers.aq.sqlj.MgwNumberArray_T;
import oracle.mgw.drivers.aq.sqlj.MgwTibrvIField_T;
import oracle.mgw.drivers.aq.sqlj.MgwTibrvIFields_T;
import oracle.mgw.drivers.aq.sqlj.MgwTibrvMsg_T;

/**
 ** Internal class for mapping a gateway <code>MgwMessage</code> object
 ** to a <code>MGW_TIBRV_MSG_T</code> AQ message.
 **
 ** <p>
 **
 ** @see MapProducerMsg
 **
 */
class MapProducerMsg_MgwTibrvMsg extends MapProducerMsg
{

  /**************************************************************************/
  /* Constructors 					                    */
  /**************************************************************************/

  /**
   ** Creates a new MGW_TIBRV_MSG message mapper object.
   **
   ** @param  connection  AQ session
   ** @param  tracer      generic trace handler
   **
   */
  protected MapProducerMsg_MgwTibrvMsg(Connection connection, Trace tracer)
  {
    super(connection, tracer);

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

    // Cleared only after properties and payload are both mapped, so any failure (including the
    // body-type error below) frees the temporary LOBs made so far. On success the LOBs stay with
    // the returned message.
    boolean freeLobs = true;
    MgwAqMessageProps_T aqMsgProps = null;
    MgwTibrvMsg_T aqPayload = null;

    // check if we have a RV message body
    MsgBody msgBody = message.getMsgBody();
    try
    {
      // map message properties and payload
      if (null == msgBody)
      {
        // A message without a body gets properties only and a null payload.
        aqMsgProps = stdAQMessageProps(message);
      }
      else if (msgBody instanceof MgwRvBody)
      {
        aqMsgProps = stdAQMessageProps(message);
        aqPayload  = iRvBody_toPayload(message);
      }
      else
      {
        // message body mismatch
        throw MgwUtil.GatewayException(null
                                      ,724
                                      ,"SYS.MGW_TIBRV_MSG_T"
                                      ,msgBody.getClass().getName());
      }
      // Reached only when every mapping step has succeeded. From here on the temporary LOBs belong
      // to the returned AQMessage.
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
   ** Remapping of message payload from direct to temporary LOBs
   ** if applicable.
   **
   ** <p>
   **
   ** All fields with large values have already been associated with 
   ** CLOB/BLOB columns of the <code>MgwTibrvMsg_T</code> structure,
   ** so no remapping is done.
   **
   ** @param  message    Message with all data in LOB columns.
   **
   ** @return  Always <code>false</code>.
   **
   ** @throws  GatewayException  Remapping error.
   **
   */
  protected boolean remapPayloadUseLOB(AQMessage message)
    throws GatewayException
  {
    // Always false, for null and non-null input alike: large values were already placed in LOB
    // columns while the payload was built.
    boolean changed = false;
    if (null == message)
      return false;

    return changed;

  }

  /**************************************************************************/
  /**
   ** Transforms the message body to a MGW_TIBRV_MSG payload.
   **
   ** @param  message    The gateway message object.
   **
   ** @return  The MGW_TIBRV_MSG_T payload.
   **
   ** @throws  SQLException       JDBC error.
   ** @throws  MessageException   Mapping error.
   ** @throws  GatewayException   If a severe error occurred.
   **
   */
  private MgwTibrvMsg_T iRvBody_toPayload(MgwMessage message)
    throws SQLException, MessageException, GatewayException
  {
    MgwTibrvMsg_T adt = null;
    MessageID msgId = message.getMsgId();
    MgwRvBody msgBody = (MgwRvBody)message.getMsgBody();
    if (null == msgBody)
      return null;
    
    adt = new MgwTibrvMsg_T();

    // map message info
    adt.setSendSubject(msgBody.getSendSubject());
    adt.setReplySubject(msgBody.getReplySubject());
    // The certified-message fields pass through the inherited converters unchanged. No range check
    // is done here.
    adt.setCmTimeLimit(Double2BigDecimal(msgBody.getCmTimeLimit()));
    adt.setCmSenderName(msgBody.getCmSenderName());
    adt.setCmSequenceNum(Long2BigDecimal(msgBody.getCmSequenceNumber()));

    // map message fields, which can create temp LOBs for large values
    mapRvFields(adt, msgBody, msgId);

    return adt;

  }

  /**************************************************************************/
  /**
   ** Maps TIB/Rendezvous fields to the MGW_TIBRV_MSG_T payload.
   **
   ** @param  adtMsg    The MGW_TIBRV_MSG_T payload to set.
   ** @param  msgBody   The TIB/RV message body.
   ** @param  midError  The ID of the source message.
   **
   ** @throws  SQLException       JDBC error.
   ** @throws  MessageException   Mapping error.
   ** @throws  GatewayException   If a severe error occurred.
   **
   */
  private void mapRvFields(MgwTibrvMsg_T adtMsg, MgwRvBody msgBody
                          ,MessageID midError)
    throws SQLException, MessageException, GatewayException
  {
    // quick check
    ArrayList rvFields = msgBody.getRvFields();
    // A null or empty field list leaves the payload's fields unset, rather than setting an empty
    // collection.
    if (null == rvFields)
      return;
    int count = rvFields.size();
    if (0 == count)
      return;

    // map RV fields
    MgwTibrvIField_T[] adtFields = new MgwTibrvIField_T[count];
    for (int i=0; i<count; i++)
    {
      // map each field
      MgwRvField rvField = (MgwRvField)rvFields.get(i);
      // Fields keep their source order. mapRvField rejects an unknown type before any LOB is
      // created for this field.
      MgwTibrvIField_T adtField = mapRvField(rvField, midError);

      // check field value and create temp LOB if needed;
      // adtField.value will be set to 'null' and the value is stored in
      // one of the LOB columns of the MgwTibrvMsg_T object (adtMsg)
      checkLargeValue(adtMsg, adtField, midError);
      adtFields[i] = adtField;
    }
    // Set only after every field is mapped, so a failure part-way leaves the fields unset.
    adtMsg.setFields(new MgwTibrvIFields_T(adtFields));

  }

  /**************************************************************************/
  /**
   ** Maps a TIB/Rendezvous field to a MGW_TIBRV_IFLD_T field.
   **
   ** @param  rvField   The TIB/RV field to map.
   ** @param  midError  The ID of the source message.
   **
   ** @throws  SQLException       JDBC error.
   ** @throws  MessageException   Mapping error.
   **
   */
  private MgwTibrvIField_T mapRvField(MgwRvField rvField, MessageID midError)
    throws SQLException, MessageException
  {
    // get and check datatype
    String rvName = rvField.getName();
    int    rvId = rvField.getId();
    int    rvType = rvField.getType();
    // The value must be of the Java type that matches rvType. Otherwise the cast below throws
    // ClassCastException. A null value is allowed for every type and maps to an all-null column
    // set.
    Object rvValue = rvField.getValue();
    int    adtType = AQConstants.TIBRV_UNKNOWN;

    BigDecimal       adtNumber = null;
    MgwNumberArray_T adtArray = null;
    String           adtText = null;
    byte[]           adtRaw = null;
    Timestamp        adtDate = null;

    switch (rvType)
    {
      case MgwRvField.RVTY_BOOL:
        adtType = AQConstants.TIBRV_BOOL;
        if (null != rvValue)
        {
          // Booleans are stored as numbers: true becomes 1 and false becomes 0.
          int ival = ((Boolean)rvValue).booleanValue() ? 1 : 0;
          adtNumber = BigDecimal.valueOf(ival);
        }
        break;

      case MgwRvField.RVTY_F32:
        adtType = AQConstants.TIBRV_F32;
        if (null != rvValue)
          adtNumber = new BigDecimal(((Float)rvValue).doubleValue());
        break;

      case MgwRvField.RVTY_F64:
        adtType = AQConstants.TIBRV_F64;
        if (null != rvValue)
          adtNumber = new BigDecimal(((Double)rvValue).doubleValue());
        break;

      case MgwRvField.RVTY_I8:
        adtType = AQConstants.TIBRV_I8;
        if (null != rvValue)
          adtNumber = BigDecimal.valueOf(((Byte)rvValue).longValue());
        break;

      case MgwRvField.RVTY_I16:
        adtType = AQConstants.TIBRV_I16;
        if (null != rvValue)
          adtNumber = BigDecimal.valueOf(((Short)rvValue).longValue());
        break;

      case MgwRvField.RVTY_I32:
        adtType = AQConstants.TIBRV_I32;
        if (null != rvValue)
          adtNumber = BigDecimal.valueOf(((Integer)rvValue).longValue());
        break;

      case MgwRvField.RVTY_I64:
        adtType = AQConstants.TIBRV_I64;
        if (null != rvValue)
          adtNumber = BigDecimal.valueOf(((Long)rvValue).longValue());
        break;

      case MgwRvField.RVTY_IPADDR32:
        adtType = AQConstants.TIBRV_IPADDR32;
        // IP addresses are carried as text, not as numbers.
        adtText = (String)rvValue;
        break;

      case MgwRvField.RVTY_IPPORT16:
        adtType = AQConstants.TIBRV_IPPORT16;
        // The port is expected as an Integer even though the type is 16-bit.
        if (null != rvValue)
          adtNumber = BigDecimal.valueOf(((Integer)rvValue).longValue());
        break;

      case MgwRvField.RVTY_DATETIME:
        adtType = AQConstants.TIBRV_DATETIME;
        adtDate = (Timestamp)rvValue;
        break;

      case MgwRvField.RVTY_F32ARRAY:
        adtType = AQConstants.TIBRV_F32ARRAY;
        if (null != rvValue)
          adtArray = new MgwNumberArray_T(floatArray2BigDecimalArray((float[])rvValue));
        break;

      case MgwRvField.RVTY_F64ARRAY:
        adtType = AQConstants.TIBRV_F64ARRAY;
        if (null != rvValue)
          adtArray = new MgwNumberArray_T(doubleArray2BigDecimalArray((double[])rvValue));
        break;

      case MgwRvField.RVTY_I8ARRAY:
        adtType = AQConstants.TIBRV_I8ARRAY;
        if (null != rvValue)
          adtArray = new MgwNumberArray_T(byteArray2BigDecimalArray((byte[])rvValue));
        break;

      case MgwRvField.RVTY_I16ARRAY:
        adtType = AQConstants.TIBRV_I16ARRAY;
        if (null != rvValue)
          adtArray = new MgwNumberArray_T(shortArray2BigDecimalArray((short[])rvValue));
        break;

      case MgwRvField.RVTY_I32ARRAY:
        adtType = AQConstants.TIBRV_I32ARRAY;
        if (null != rvValue)
          adtArray = new MgwNumberArray_T(intArray2BigDecimalArray((int[])rvValue));
        break;

      case MgwRvField.RVTY_I64ARRAY:
        adtType = AQConstants.TIBRV_I64ARRAY;
        if (null != rvValue)
          adtArray = new MgwNumberArray_T(longArray2BigDecimalArray((long[])rvValue));
        break;

      case MgwRvField.RVTY_OPAQUE:
        adtType = AQConstants.TIBRV_OPAQUE;
        adtRaw = (byte[])rvValue;
        break;

      case MgwRvField.RVTY_STRING:
        adtType = AQConstants.TIBRV_STRING;
        adtText = (String)rvValue;
        break;

      case MgwRvField.RVTY_XML:
        adtType = AQConstants.TIBRV_XML;
        adtRaw = (byte[])rvValue;
        break;

      // Any type not listed fails the message with the numeric type code in the text.
      default:
        String errm = MgwUtil.format("unknown TIB/RV field type: {0}"
                                    ,String.valueOf(rvType));
        throw MgwUtil.MessageException(midError, null, 201, errm);
    }

    // build and return the ADT message field
    return new MgwTibrvIField_T(rvName, new Integer(rvId), new Integer(rvType)
                               ,adtNumber, adtArray, adtText, adtRaw, adtDate
                               ,null, null);

  }

  /**************************************************************************/
  /**
   ** Checks an ADT message field value.
   **
   ** <p>
   **
   ** <b>Note:</b> Large string and byte array values get stored in the 
   ** appropriate LOB columns of the MGW_TIBRV_MSG_T structure and
   ** the according field is accordingly marked.
   **
   ** @param  adtMsg      the MGW_TIBRV_MSG payload object.
   ** @param  adtField    the ADT field to verify.
   ** @param  midError    the ID of the source message.
   **
   ** @throws  SQLException       JDBC error.
   ** @throws  MessageException   Mapping error.
   ** @throws  GatewayException   If a severe error occurred.
   **
   */
  private void checkLargeValue(MgwTibrvMsg_T adtMsg
                              ,MgwTibrvIField_T adtField, MessageID midError)
    throws SQLException, MessageException, GatewayException
  {
    // check field datatype
    switch (adtField.getFieldType())
    {
      // OPAQUE and XML share one byte threshold. A 2000-byte value stays inline; 2001 bytes moves
      // it to a BLOB.
      case AQConstants.TIBRV_OPAQUE:
      case AQConstants.TIBRV_XML:
        byte[] rawValue = adtField.getRawValue();
        if (null != rawValue && rawValue.length > 2000)
          setFieldAsBlob(adtMsg, adtField, midError);
        break;

      // Strings are measured in chars against smallTextMaxLength(). A value exactly at the limit
      // stays inline.
      case AQConstants.TIBRV_STRING:
        String textValue = adtField.getTextValue();
        if (null != textValue &&
            textValue.length() > smallTextMaxLength())
          setFieldAsClob(adtMsg, adtField, midError);
        break;
      
      // Numeric, array, date and IP fields are never moved to LOBs.
      default:
        break;
    }

  }

  /**************************************************************************/
  /**
   ** Stores a large <code>RAW</code> field value in a LOB column
   ** of the MGW_TIBRV_MSG payload.
   **
   ** @param  adtMsg    the MGW_TIBRV_MSG payload object.
   ** @param  adtField  the ADT field with the raw value.
   ** @param  midError  the ID of the source message.
   **
   ** @throws  SQLException       JDBC error.
   ** @throws  MessageException   Mapping error.
   ** @throws  GatewayException   If a severe error occurred.
   **
   */
  private void setFieldAsBlob(MgwTibrvMsg_T adtMsg
                             ,MgwTibrvIField_T adtField, MessageID midError)
    throws SQLException, MessageException, GatewayException
  {
    byte[] data = adtField.getRawValue();
    // The inline value is cleared only after a slot was found. When no slot is free the field is
    // left unchanged and the message fails.
    int    idx  = setTibrvMsgBlobData(adtMsg, data);
    if (-1 == idx)
      throw MgwUtil.MessageException(midError, null, 728);
    adtField.setRawValue(null);
    // The slot number 1-3 tells which BLOB column holds this field's data.
    adtField.setBlobIndex(new Integer(idx));

  }

  /**************************************************************************/
  /**
   ** Stores a large <code>CLOB</code> field value in a LOB column
   ** of the MGW_TIBRV_MSG payload.
   **
   ** @param  adtMsg    the MGW_TIBRV_MSG payload object.
   ** @param  adtField  the ADT field with the CLOB value.
   ** @param  midError  the ID of the source message.
   **
   ** @throws  SQLException       JDBC error.
   ** @throws  MessageException   Mapping error.
   ** @throws  GatewayException   If a severe error occurred.
   **
   */
  private void setFieldAsClob(MgwTibrvMsg_T adtMsg
                             ,MgwTibrvIField_T adtField, MessageID midError)
    throws SQLException, MessageException, GatewayException
  {
    String data = adtField.getTextValue();
    // Same rule as setFieldAsBlob, using the three CLOB columns.
    int    idx  = setTibrvMsgClobData(adtMsg, data);
    if (-1 == idx)
      throw MgwUtil.MessageException(midError, null, 729);
    adtField.setTextValue(null);
    adtField.setClobIndex(new Integer(idx));

  }

  /**************************************************************************/
  /**
   ** Assigns blob data to a free MGW_TIBRV_MSG_T BLOB column.
   **
   ** @param  adtMsg    the MgwTibrvMsg_T object.
   ** @param  data      the BLOB data value.
   **
   ** @return The number of the BLOB used, or -1 if none is free.
   **
   ** @throws  SQLException       JDBC error.
   ** @throws  GatewayException   If a severe error occurred.
   **
   */
  private int setTibrvMsgBlobData(MgwTibrvMsg_T adtMsg, byte[] data)
    throws SQLException, GatewayException
  {
    int idx = -1;

    // A slot counts as free while its getter returns null. Slots fill strictly in the order 1, 2,
    // 3, so at most three large raw values fit per message. Each slot needs the connection to
    // build the LOB.
    if (null == adtMsg.getBlobData1()) {
      idx = 1;
      adtMsg.setBlobData1(bytesToBlob(data, connection()));
    } else if (null == adtMsg.getBlobData2()) {
      idx = 2;
      adtMsg.setBlobData2(bytesToBlob(data, connection()));
    } else if (null == adtMsg.getBlobData3()) {
      idx = 3;
      adtMsg.setBlobData3(bytesToBlob(data, connection()));
    }
    return idx;

  }

  /**************************************************************************/
  /**
   ** Assigns clob data to a free MGW_TIBRV_MSG_T CLOB column.
   **
   ** @param  adtMsg    the MgwTibrvMsg_T object.
   ** @param  data      the CLOB data value.
   **
   ** @return The number of the CLOB used, or -1 if none is free.
   **
   ** @throws  SQLException       JDBC error.
   ** @throws  GatewayException   If a severe error occurred.
   **
   */
  private int setTibrvMsgClobData(MgwTibrvMsg_T adtMsg, String data)
    throws SQLException, GatewayException
  {
    int idx = -1;

    // Same slot order as the BLOB columns. At most three large strings fit per message.
    if (null == adtMsg.getClobData1()) {
      idx = 1;
      adtMsg.setClobData1(stringToClob(data, connection()));
    } else if (null == adtMsg.getClobData2()) {
      idx = 2;
      adtMsg.setClobData2(stringToClob(data, connection()));
    } else if (null == adtMsg.getClobData3()) {
      idx = 3;
      adtMsg.setClobData3(stringToClob(data, connection()));
    }
    return idx;

  }

  /**************************************************************************/
  /**
   ** Converts a <code>float[]</code> to a <code>BigDecimal[]</code>.
   **
   ** @param  array     the <code>float[]</code> to convert.
   **
   ** @return The converted <code>BigDecimal[]</code>.
   **
   */
  private final static BigDecimal[] floatArray2BigDecimalArray(float[] array)
  {
    // A null input gives null and an empty array gives an empty array. The same holds for all the
    // converters below.
    BigDecimal[] destArray = null;
    if (null != array)
    {
      int len = array.length;
      destArray = new BigDecimal[len];
      for (int i=0; i<len; i++)
        destArray[i] = new BigDecimal(array[i]);
    }
    return destArray;

  }

  /**************************************************************************/
  /**
   ** Converts a <code>double[]</code> to a <code>BigDecimal[]</code>.
   **
   ** @param  array     the <code>double[]</code> to convert.
   **
   ** @return The converted <code>BigDecimal[]</code>.
   **
   */
  private final static BigDecimal[] doubleArray2BigDecimalArray(double[] array)
  {
    BigDecimal[] destArray = null;
    if (null != array)
    {
      int len = array.length;
      destArray = new BigDecimal[len];
      for (int i=0; i<len; i++)
        destArray[i] = new BigDecimal(array[i]);
    }
    return destArray;

  }

  /**************************************************************************/
  /**
   ** Converts a <code>byte[]</code> to a <code>BigDecimal[]</code>.
   **
   ** @param  array     the <code>byte[]</code> to convert.
   **
   ** @return The converted <code>BigDecimal[]</code>.
   **
   */
  private final static BigDecimal[] byteArray2BigDecimalArray(byte[] array)
  {
    BigDecimal[] destArray = null;
    if (null != array)
    {
      int len = array.length;
      destArray = new BigDecimal[len];
      for (int i=0; i<len; i++)
        destArray[i] = BigDecimal.valueOf(array[i]);
    }
    return destArray;

  }

  /**************************************************************************/
  /**
   ** Converts a <code>short[]</code> to a <code>BigDecimal[]</code>.
   **
   ** @param  array     the <code>short[]</code> to convert.
   **
   ** @return The converted <code>BigDecimal[]</code>.
   **
   */
  private final static BigDecimal[] shortArray2BigDecimalArray(short[] array)
  {
    BigDecimal[] destArray = null;
    if (null != array)
    {
      int len = array.length;
      destArray = new BigDecimal[len];
      for (int i=0; i<len; i++)
        destArray[i] = BigDecimal.valueOf(array[i]);
    }
    return destArray;

  }

  /**************************************************************************/
  /**
   ** Converts a <code>int[]</code> to a <code>BigDecimal[]</code>.
   **
   ** @param  array     the <code>int[]</code> to convert.
   **
   ** @return The converted <code>BigDecimal[]</code>.
   **
   */
  private final static BigDecimal[] intArray2BigDecimalArray(int[] array)
  {
    BigDecimal[] destArray = null;
    if (null != array)
    {
      int len = array.length;
      destArray = new BigDecimal[len];
      for (int i=0; i<len; i++)
        destArray[i] = BigDecimal.valueOf(array[i]);
    }
    return destArray;

  }

  /**************************************************************************/
  /**
   ** Converts a <code>long[]</code> to a <code>BigDecimal[]</code>.
   **
   ** @param  array     the <code>long[]</code> to convert.
   **
   ** @return The converted <code>BigDecimal[]</code>.
   **
   */
  private final static BigDecimal[] longArray2BigDecimalArray(long[] array)
  {
    BigDecimal[] destArray = null;
    if (null != array)
    {
      int len = array.length;
      destArray = new BigDecimal[len];
      for (int i=0; i<len; i++)
        destArray[i] = BigDecimal.valueOf(array[i]);
    }
    return destArray;

  }

}

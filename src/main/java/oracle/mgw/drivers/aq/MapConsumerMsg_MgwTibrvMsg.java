/*
 * Converts an AQ message whose payload is MgwTibrvMsg_T into an MgwMessage with an MgwRvBody.
 * mapMessage checks the payload type and hands it to mapBody. mapBody copies the send and reply
 * subjects and the certified-messaging attributes, then builds the field list through mapRvFields
 * and mapRvField. Each field's type code picks which attribute of the field is read and how it is
 * converted. Scalars and number arrays come from numeric attributes, while string, opaque and XML
 * data come inline or from one of three LOB attributes on the message, chosen by an index. The
 * inherited toMgwMessage then adds the header and time-to-live, and SQLExceptions become
 * GatewayException code 243.
 */
package oracle.mgw.drivers.aq;

import java.math.BigDecimal;
import java.sql.SQLException;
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
import oracle.sql.BLOB;
import oracle.sql.CLOB;

/**
 * Map an AQ message in 'SYS.MGW_TIBRV_IMSG_T' format received
 * from an AQ JMS queue consumer to an MgwMessage instance
 */
class MapConsumerMsg_MgwTibrvMsg extends MapConsumerMsg
{

    ////////////////////////////////////////////////////////////////////////////////
    // PROTECTED METHODS
    ////////////////////////////////////////////////////////////////////////////////

    protected MapConsumerMsg_MgwTibrvMsg(Trace tracer)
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
        // A null message yields null rather than an error.
        if(null == aqMessage)
            return null;

        MgwMessage            mgwMessage = null;
        MsgBody               msgBody = null;
        MgwAqMessageProps_T   aqMsgProps = aqMessage.getMessageProps();
        MgwTibrvMsg_T         aqPayload = null;
        Object                obj = aqMessage.getPayload();

        // A null payload passes this check and mapBody then returns an empty body; any other class
        // fails with error 231 and its class name.
        if(null != obj && !(obj instanceof MgwTibrvMsg_T))
          throw MgwUtil.GatewayException(null,
                                         231,
                                         "type not supported: " + obj.getClass().getName() );

        aqPayload = (MgwTibrvMsg_T) obj;
        try
        {
          // The id is taken before the body is mapped so that field errors raised by mapBody can
          // name this message.
          MessageID mid = toMessageID(aqMsgProps.getMessageId());

          msgBody    = mapBody(aqPayload, mid);
          mgwMessage = toMgwMessage(aqMsgProps, msgBody);
        }
        catch(SQLException sqlE)
        {
          // Any database error while reading properties, fields or LOBs is rethrown as error 243,
          // carrying the vendor error code as text.
          throw MgwUtil.GatewayException(sqlE,
                                         243,
                                         String.valueOf(sqlE.getErrorCode())   );
        }

        return mgwMessage;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // PRIVATE METHODS
    ////////////////////////////////////////////////////////////////////////////////

    private MsgBody mapBody(MgwTibrvMsg_T   aqPayload,
                            MessageID       midError  )
      throws SQLException, MessageException, GatewayException
    {
        // The body is built even for a null payload, so callers get an empty body with no subjects
        // or fields instead of null.
        MgwRvBody   msgBody = new MgwRvBody();

        if(null != aqPayload)
        {
            msgBody.setSendSubject(aqPayload.getSendSubject());
            msgBody.setReplySubject(aqPayload.getReplySubject());
            // Time limit and sequence number arrive as BigDecimal; the inherited helpers keep null
            // as null and otherwise narrow them to Double and Long.
            msgBody.setCmTimeLimit(BigDecimal2Double(aqPayload.getCmTimeLimit()));
            msgBody.setCmSenderName(aqPayload.getCmSenderName());
            msgBody.setCmSequenceNumber(BigDecimal2Long(aqPayload.getCmSequenceNum()));

            // The whole message is passed, not just its field collection, because LOB-held field
            // values are stored on the message itself.
            msgBody.setRvFields(mapRvFields(aqPayload, midError));
        }

        return msgBody;
    }

    /**
     * Returns null, not an empty list, when the collection is missing or has no elements. Null
     * elements are skipped, so with three elements of which the second is null, the list holds two
     * fields in their original order.
     */
    private ArrayList mapRvFields(MgwTibrvMsg_T   adtMsg,
                                  MessageID       midError  )
      throws SQLException, MessageException
    {
        MgwTibrvIFields_T   adtFields = adtMsg.getFields();

        if(null == adtFields)
            return null;

        int count = adtFields.length();

        if(0 == count)
            return null;

        ArrayList   al = new ArrayList(count);

        MgwTibrvIField_T      adtField;

        for(int i=0; i < count; i++)
        {
            adtField = adtFields.getElement(i);
            if(null != adtField)
                al.add(mapRvField(adtMsg, adtField, midError));
        }

        return al;
    }

    /**
     * Builds one field from its name, numeric id and type code; the first failing field aborts the
     * whole message with a MessageException.
     */
    private MgwRvField mapRvField(MgwTibrvMsg_T     adtMsg,
                                  MgwTibrvIField_T  adtField,
                                  MessageID         midError  )
      throws SQLException, MessageException
    {
        String    rvName = null;
        int       rvId = 0;
        int       rvType = MgwRvField.RVTY_UNKNOWN;
        Object    rvValue = null;
        Integer   adtType;
        Integer   intobj;
        BigDecimal bigdec;

        rvName = adtField.getFieldName();

        intobj = adtField.getFieldId();
        // A missing field id is mapped to 0, while a missing name stays null.
        rvId = (null == intobj) ? 0 : intobj.intValue();

        adtType = adtField.getFieldType();

        // A field without a type code cannot be mapped and is reported with error 730.
        if(null == adtType)
            throw MgwUtil.MessageException(midError,
                                           null,
                                           730,
                                           "NULL",
                                           "SYS.MGW_TIBRV_IFIELD_T.FIELD_TYPE"   );

        rvType = MgwRvField.RVTY_UNKNOWN;
        rvValue = null;

        switch(adtType.intValue())
        {
            case AQConstants.TIBRV_BOOL :  // BOOLEAN
                      rvType = MgwRvField.RVTY_BOOL;
                      bigdec = adtField.getNumberValue();
                      // Any nonzero integer part means true. The value is truncated first, so 0.5
                      // becomes 0 and maps to false, while 2 maps to true.
                      if(null != bigdec)
                          rvValue = new Boolean((0 != bigdec.intValue()));
                      break;

            case AQConstants.TIBRV_F32 :  // FLOAT
                      rvType = MgwRvField.RVTY_F32;
                      rvValue = BigDecimal2Float(adtField.getNumberValue());
                      break;

            case AQConstants.TIBRV_F64 :  // DOUBLE
                      rvType = MgwRvField.RVTY_F64;
                      rvValue = BigDecimal2Double(adtField.getNumberValue());
                      break;

            case AQConstants.TIBRV_I8 :  // BYTE
                      rvType = MgwRvField.RVTY_I8;
                      // Narrowing keeps only the low-order bits without a range check, so 300
                      // becomes the byte 44; I16 and I32 wrap the same way.
                      rvValue = BigDecimal2Byte(adtField.getNumberValue());
                      break;

            case AQConstants.TIBRV_I16 :  // SHORT
                      rvType = MgwRvField.RVTY_I16;
                      rvValue = BigDecimal2Short(adtField.getNumberValue());
                      break;

            case AQConstants.TIBRV_I32 :  // INT
                      rvType = MgwRvField.RVTY_I32;
                      rvValue = BigDecimal2Integer(adtField.getNumberValue());
                      break;

            case AQConstants.TIBRV_I64 :  // LONG
                      rvType = MgwRvField.RVTY_I64;
                      rvValue = BigDecimal2Long(adtField.getNumberValue());
                      break;

            case AQConstants.TIBRV_IPADDR32 :  // IPADDR32
                      rvType = MgwRvField.RVTY_IPADDR32;
                      // The IPv4 address is carried as text and passed on unconverted.
                      rvValue = adtField.getTextValue();
                      break;

            case AQConstants.TIBRV_IPPORT16 :
                      rvType = MgwRvField.RVTY_IPPORT16;
                      // The port uses Integer rather than Short, so ports above 32767, such as
                      // 65535, keep their value.
                      rvValue = BigDecimal2Integer(adtField.getNumberValue());
                      break;

            case AQConstants.TIBRV_DATETIME :  // DATETIME
                       rvType = MgwRvField.RVTY_DATETIME;
                       rvValue = adtField.getDateValue();
                       break;

            // array field types
            case AQConstants.TIBRV_F32ARRAY :  // FLOAT
                       rvType = MgwRvField.RVTY_F32ARRAY;
                       // Number arrays are converted element by element by the helpers below; one
                       // null element makes the whole field fail with error 201.
                       rvValue = NumberArray2floatArray(adtField.getNumberArrayValue(), midError);
                       break;

            case AQConstants.TIBRV_F64ARRAY :  // DOUBLE
                       rvType = MgwRvField.RVTY_F64ARRAY;
                       rvValue = NumberArray2doubleArray(adtField.getNumberArrayValue(), midError);
                       break;

            case AQConstants.TIBRV_I8ARRAY :  // BYTE
                       rvType = MgwRvField.RVTY_I8ARRAY;
                       rvValue = NumberArray2byteArray(adtField.getNumberArrayValue(), midError);
                       break;

            case AQConstants.TIBRV_I16ARRAY :  // SHORT
                       rvType = MgwRvField.RVTY_I16ARRAY;
                       rvValue = NumberArray2shortArray(adtField.getNumberArrayValue(), midError);
                       break;

            case AQConstants.TIBRV_I32ARRAY :  // INT
                       rvType = MgwRvField.RVTY_I32ARRAY;
                       rvValue = NumberArray2intArray(adtField.getNumberArrayValue(), midError);
                       break;

            case AQConstants.TIBRV_I64ARRAY :  // LONG
                       rvType = MgwRvField.RVTY_I64ARRAY;
                       rvValue = NumberArray2longArray(adtField.getNumberArrayValue(), midError);
                       break;

            case AQConstants.TIBRV_OPAQUE :  // RAW field of variable length
                       rvType  = MgwRvField.RVTY_OPAQUE;
                       /* Actually no mapping necessary, we can transport this field as byte array */
                       rvValue = getFieldRawValue(adtMsg, adtField, midError);
                       break;

            case AQConstants.TIBRV_STRING :  // String field of variable length
                       rvType  = MgwRvField.RVTY_STRING;
                       rvValue = getFieldTextValue(adtMsg, adtField, midError);
                       break;

            case AQConstants.TIBRV_XML :  // XML (binary stream containing XML data)
                       rvType  = MgwRvField.RVTY_XML;
                       rvValue = getFieldRawValue(adtMsg, adtField, midError);
                       break;

            default: 
                       // Unknown type codes are rejected with error 730 naming the code, so a new
                       // field type needs its own case here.
                       throw MgwUtil.MessageException(midError,
                                                      null,
                                                      730,
                                                      adtType.toString(),
                                                      "SYS.MGW_TIBRV_IFIELD_T.FIELD_TYPE"   );
        }

        // rvValue stays null when the source attribute was null, and the field is still created
        // with its name, id and type.
        return new MgwRvField(rvName, rvId, rvType, rvValue);
    }

    // Extract data from "MGW_TIBRV_IFIELD_T" instance
    private String getFieldTextValue(MgwTibrvMsg_T    adtMsg,
                                     MgwTibrvIField_T adtField,
                                     MessageID        midError)
        throws SQLException, MessageException
    {
        String  value = null;

        // Inline text takes precedence, and the CLOB index is consulted only when it is null, so a
        // field with both set yields the inline text.
        value = adtField.getTextValue();

        if(null == value)
        {
            // extract data from the appropriate CLOB attribute of the message
            CLOB     clob = null;
            Integer  intObj = adtField.getClobIndex();

            // With neither inline text nor a CLOB index, the field value is null.
            if(null != intObj)
            {
                // The index is unboxed and must be 1, 2 or 3, choosing one of the message's three
                // CLOB attributes; any other value, such as 0 or 4, raises error 730.
                switch(intObj)
                {
                    case 1: clob = adtMsg.getClobData1();
                            break;
                    case 2: clob = adtMsg.getClobData2();
                            break;
                    case 3: clob = adtMsg.getClobData3();
                            break;
                    default:
                            throw MgwUtil.MessageException(midError,
                                                           null,
                                                           730,
                                                           intObj.toString(),
                                                           "SYS.MGW_TIBRV_IFIELD_T.CLOB_INDEX"   );
                }

                // If the chosen CLOB attribute is itself null, clobToString returns null and the
                // field carries no value.
                value = clobToString(clob);
            }
        }

        return value;
    }

    private byte[] getFieldRawValue(MgwTibrvMsg_T    adtMsg,
                                    MgwTibrvIField_T adtField,
                                    MessageID        midError)
        throws SQLException, MessageException
    {
        byte[]  value = null;

        // As for text, inline bytes win over the BLOB index, which is read only when they are
        // null.
        value = adtField.getRawValue();

        if(null == value)
        {
            // extract data from the appropriate BLOB attribute of the message
            BLOB     blob = null;
            Integer  intObj = adtField.getBlobIndex();

            if(null != intObj)
            {
                // The index 1, 2 or 3 selects one of the message's three BLOB attributes; nothing
                // stops two fields from naming the same index, and each then reads that BLOB in
                // full.
                switch(intObj)
                {
                    case 1: blob = adtMsg.getBlobData1();
                            break;
                    case 2: blob = adtMsg.getBlobData2();
                            break;
                    case 3: blob = adtMsg.getBlobData3();
                            break;
                    default:
                            throw MgwUtil.MessageException(midError,
                                                           null,
                                                           730,
                                                           intObj.toString(),
                                                           "SYS.MGW_TIBRV_IFIELD_T.BLOB_INDEX"   );
                }

                // The whole BLOB is read into memory; a null BLOB attribute gives a null value.
                value = blobToBytes(blob);
            }
        }

        return value;
    }

    // Convert SYS.MGW_NUMBER_ARRAY_T to a corresponding primitive data type array
    private static float[]  NumberArray2floatArray(MgwNumberArray_T   adtArray,
                                                   MessageID          midError )
      throws MessageException, SQLException
    {
        // A null collection gives null and an empty one a zero-length array. A null element fails
        // the whole conversion with error 201, so no partial array is returned. floatValue rounds
        // each element to the nearest float, so 0.1 is not stored exactly.
        float[]      destArray = null;

        if(null != adtArray)
        {
            int   len = adtArray.length();
            BigDecimal  bd;

                  destArray = new float[len];

            for(int i=0; i < len; ++i)
            {
                bd = adtArray.getElement(i);

                if(null == bd)
                    throw MgwUtil.MessageException(midError,
                                                   null,
                                                   201,
                                                   "MgwNumberArray_T has NULL element" );

                destArray[i] = bd.floatValue();
            }
        }

        return destArray;
    }

    private static double[]  NumberArray2doubleArray(MgwNumberArray_T   adtArray,
                                                     MessageID          midError  )
      throws MessageException, SQLException
    {
        // Follows the same null and empty rules as the float version; each element is rounded to
        // the nearest double.
        double[]  destArray = null;

        if(null != adtArray)
        {
            int    len = adtArray.length();
            BigDecimal  bd;

                  destArray = new double[len];

            for(int i=0; i < len; ++i)
            {
                bd = adtArray.getElement(i);

                if(null == bd)
                    throw MgwUtil.MessageException(midError,
                                                   null,
                                                   201,
                                                   "MgwNumberArray_T has NULL element" );

                destArray[i] = bd.doubleValue();
            }
        }

        return destArray;
    }

    private static byte[]  NumberArray2byteArray(MgwNumberArray_T   adtArray,
                                                 MessageID          midError  )
      throws MessageException, SQLException
    {
        // Follows the same null and empty rules; byteValue keeps only the low eight bits, so 255
        // becomes -1.
        byte[]  destArray = null;

        if(null != adtArray)
        {
            int         len = adtArray.length();
            BigDecimal  bd;

                destArray = new byte[len];

            for(int i=0; i < len; ++i)
            {
                bd = adtArray.getElement(i);

                if(null == bd)
                    throw MgwUtil.MessageException(midError,
                                                   null,
                                                   201,
                                                   "MgwNumberArray_T has NULL element" );

                 destArray[i] = bd.byteValue();
            }
        }

        return destArray;
    }

    private static short[]  NumberArray2shortArray(MgwNumberArray_T   adtArray,
                                                   MessageID          midError  )
      throws MessageException, SQLException
    {
        // Follows the same null and empty rules; shortValue keeps only the low sixteen bits, so
        // 40000 becomes -25536.
        short[]  destArray = null;

        if(null != adtArray)
        {
            int         len = adtArray.length();
            BigDecimal  bd;

                   destArray = new short[len];

            for(int i=0; i < len; ++i)
            {
                bd = adtArray.getElement(i);

                if(null == bd)
                    throw MgwUtil.MessageException(midError,
                                                   null,
                                                   201,
                                                   "MgwNumberArray_T has NULL element" );

                destArray[i] = bd.shortValue();
            }
        }

        return destArray;
    }

    private static int[]   NumberArray2intArray(MgwNumberArray_T   adtArray,
                                                MessageID          midError  )
      throws MessageException, SQLException
    {
        // Follows the same null and empty rules; intValue drops any fraction, so 1.9 becomes 1,
        // and values outside the int range wrap.
        int[]    destArray = null;

        if(null != adtArray)
        {
            int   len = adtArray.length();
            BigDecimal  bd;

                  destArray = new int[len];

            for(int i=0; i < len; ++i)
            {
                bd = adtArray.getElement(i);

                if(null == bd)
                    throw MgwUtil.MessageException(midError,
                                                   null,
                                                   201,
                                                   "MgwNumberArray_T has NULL element" );

                destArray[i] = bd.intValue();
            }
        }

        return destArray;
    }

    private static long[]  NumberArray2longArray(MgwNumberArray_T   adtArray,
                                                 MessageID          midError  )
      throws MessageException, SQLException
    {
        // Follows the same null and empty rules; longValue drops the fraction toward zero, so -2.7
        // becomes -2.
        long[]   destArray = null;

        if(null != adtArray)
        {
            int  len = adtArray.length();
            BigDecimal  bd;

                 destArray = new long[len];

            for(int i=0; i < len; ++i)
            {
                bd = adtArray.getElement(i);

                if(null == bd)
                    throw MgwUtil.MessageException(midError,
                                                   null,
                                                   201,
                                                   "MgwNumberArray_T has NULL element" );

                destArray[i] = bd.longValue();
            }
        }

        return destArray;
    }

}

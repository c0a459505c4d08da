/*
 * Turns gateway messages into TibrvMsg objects and sends them on the transport given at
 * construction. send reads two producer options on each call, builds the message in toRVMsg and
 * maps a transport failure to gateway error 904. toRVMsg copies the fields of an RV body, or puts
 * a raw body into a single opaque field, then adds the bad-message flags and, on request, AQ
 * header properties as extra fields that are skipped when a field of that name already exists.
 * addField converts a gateway field type to its Tibrv type through a table indexed by the type
 * code.
 */
package oracle.mgw.drivers.rv;

import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvIPAddr;
import com.tibco.tibrv.TibrvIPPort;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvTransport;
import com.tibco.tibrv.TibrvXml;

import java.util.ArrayList;
import java.util.Hashtable;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwMessage;
import oracle.mgw.common.MgwRawBody;
import oracle.mgw.common.MgwRvBody;
import oracle.mgw.common.MgwRvField;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgBody;
import oracle.mgw.common.MsgHeader;
import oracle.mgw.common.MsgProducer;

/**
 * Producer of an RVLink: builds a TibrvMsg from a gateway message and sends it on the
 * destination subject. Rendezvous sends are immediate.
 * 
 */
class RVMsgProducer implements MsgProducer {
    private TibrvTransport m_transport;
    private RVProducerParams m_params;
    private String m_subject; // destination subject
    private MgwLog m_logger = MgwLog.getMgwLogger();

    private static final String FACILITY = "RVD";

    // Tibrv field type for each gateway RV field type (MgwRvField.RVTY_*), the inverse of the
    // mapping in RVQueueElement
    private static final short[] TIBRV_TYPE = { 0, 9, 24, 25, 14, 16, 18, 20, 27, 26, 3, 44, 45,
            34, 36, 38, 40, 7, 8, 47 };

    /**
     * Both arguments are required; the destination subject is read once here and is never
     * reassigned afterwards.
     */
    RVMsgProducer(TibrvTransport transport, RVProducerParams params) throws GatewayException {
        if (params == null) {
            throw MgwUtil.GatewayException(null, 203, "RVProducerParams");
        }
        if (transport == null) {
            throw MgwUtil.GatewayException(null, 203, "TibrvTransport");
        }
        m_transport = transport;
        m_params = params;
        m_subject = params.getDestNativeName();
    }

    /**
     * Sends a message to the destination subject, or to the message's own send subject if the
     * producer option RV_ALLOWMSGSENDSUBJECT is set.
     * 
     * @return null, as Rendezvous messages have no id
     */
    MessageID send(Message msg) throws MessageException, GatewayException {
        if (msg == null) {
            throw MgwUtil.GatewayException(null, 201, "Internal message is null");
        }
        if (!(msg instanceof MgwMessage)) {
            throw MgwUtil.GatewayException(null, 227, msg.getClass().getName(), "TIB/Rendezvous");
        }
        MgwMessage mmsg = (MgwMessage) msg;
        // Options are looked up for each message; when an option is absent, getString yields null
        // and the flag takes the default false.
        Hashtable options = m_params.getOptions();
        boolean withAQProp = MgwUtil.str2boolean(
                MgwUtil.getString(options, RVSubscriber.WITH_AQPROPERTIES, null), false);
        boolean allowSendSubject = MgwUtil.str2boolean(
                MgwUtil.getString(options, RVSubscriber.ALLOW_SEND_SUBJECT, null), false);

        // When bad-message testing is on, a message marked as a bad destination fails with message
        // error 200 before anything is built or sent.
        if (m_params.testBadMsgs() && mmsg.isBadDestinationMessage()) {
            throw MgwUtil.MessageException(mmsg.getMsgId(), null, 200,
                    "Testing Exception: message is a bad destination message");
        }

        // Building can throw a MessageException for this message alone; only the send itself is
        // mapped to gateway error 904, naming the subject and the producer id.
        TibrvMsg rvMsg = toRVMsg(mmsg, withAQProp, allowSendSubject);
        try {
            m_transport.send(rvMsg);
        }
        catch (TibrvException te) {
            throw MgwUtil.GatewayException(te, 904, rvMsg.getSendSubject(), m_params.getId());
        }
        if (m_logger.isTRACE_HIGH(RVLink.COMPONENT)) {
            m_logger.trace(FACILITY, "sent a message to subject " + rvMsg.getSendSubject()
                    + " for producer " + m_params.getId(), 2, RVLink.COMPONENT);
        }
        return null;
    }

    private TibrvMsg toRVMsg(MgwMessage msg, boolean withAQProp, boolean allowSendSubject)
            throws MessageException, GatewayException {
        MessageID mid = msg.getMsgId();
        TibrvMsg rvMsg = new TibrvMsg();
        String sendSubject = m_subject;
        String replySubject = null;

        MsgBody body = msg.getMsgBody();
        if (body instanceof MgwRvBody) {
            MgwRvBody rvBody = (MgwRvBody) body;
            // The body's send subject replaces the destination only when the option is set, but
            // its reply subject is always copied.
            if (allowSendSubject && rvBody.getSendSubject() != null) {
                sendSubject = rvBody.getSendSubject();
            }
            replySubject = rvBody.getReplySubject();
            ArrayList fields = rvBody.getRvFields();
            if (fields != null) {
                // Fields are added in list order with their own ids, and null entries are skipped.
                for (int i = 0; i < fields.size(); i++) {
                    MgwRvField field = (MgwRvField) fields.get(i);
                    if (field != null) {
                        addField(rvMsg, field.getName(), field.getId(), field.getType(),
                                field.getValue(), mid);
                    }
                }
            }
        }
        else if (body instanceof MgwRawBody) {
            byte[] raw = ((MgwRawBody) body).getRawValue();
            if (raw != null) {
                // A raw body becomes one opaque field with id 0 under the raw field name; a null
                // raw value leaves the message without fields.
                addField(rvMsg, MgwRvBody.RAW_MSG_FIELD_NAME, 0, MgwRvField.RVTY_OPAQUE, raw, mid);
            }
        }
        else if (body != null) {
            // Any other body type fails, while a null body yields a message with no body fields.
            throw MgwUtil.GatewayException(null, 227, body.getClass().getName(), "TIB/Rendezvous");
        }

        // keep the bad message flags, as RVQueueElement reads them
        if ((m_params.testBadMsgs() || m_params.checkBadMsgs()) && msg.getBadMsgFlags() != 0) {
            // Because addAbsentField is used, a body field that already has the bad-message name
            // is kept and the flags are not added.
            addAbsentField(rvMsg, MgwRvBody.BAD_MSG_FIELD_NAME, MgwRvField.RVTY_I32,
                    Integer.valueOf(msg.getBadMsgFlags()), mid);
        }
        // AQ properties come after the body and the flags, so each one only fills a name that is
        // still free.
        if (withAQProp) {
            setAQProperties(rvMsg, msg);
        }

        // Tracks the subject being set so that error 904 names the one that was rejected; if
        // setting the reply subject throws, the reply subject is reported.
        String subject = sendSubject;
        try {
            rvMsg.setSendSubject(sendSubject);
            if (replySubject != null) {
                subject = replySubject;
                rvMsg.setReplySubject(replySubject);
            }
        }
        catch (TibrvException te) {
            throw MgwUtil.MessageException(mid, te, 904, subject, m_params.getId());
        }
        return rvMsg;
    }

    /**
     * Adds the AQ message properties as fields, the ones RVQueueElement reads back and the
     * enqueue time and message ids.
     */
    private void setAQProperties(TibrvMsg rvMsg, MgwMessage msg) throws MessageException {
        MessageID mid = msg.getMsgId();
        MsgHeader hdr = msg.getAQHeader();
        // Null header values such as the correlation id, the exception queue or the enqueue time
        // are dropped by addAbsentField, while the three int values are always added.
        if (hdr != null) {
            addAbsentField(rvMsg, RVQueueElement.AQ_PRIORITY_FIELD_NAME, MgwRvField.RVTY_I32,
                    Integer.valueOf(hdr.getPriority()), mid);
            addAbsentField(rvMsg, RVQueueElement.AQ_EXPIRATION_FIELD_NAME, MgwRvField.RVTY_I32,
                    Integer.valueOf(hdr.getExpiration()), mid);
            addAbsentField(rvMsg, RVQueueElement.AQ_DELAY_FIELD_NAME, MgwRvField.RVTY_I32,
                    Integer.valueOf(hdr.getDelay()), mid);
            addAbsentField(rvMsg, RVQueueElement.AQ_CORRELATION_FIELD_NAME, MgwRvField.RVTY_STRING,
                    hdr.getCorrelationId(), mid);
            addAbsentField(rvMsg, RVQueueElement.AQ_EXQ_FIELD_NAME, MgwRvField.RVTY_STRING,
                    hdr.getExceptionQueue(), mid);
            addAbsentField(rvMsg, RVQueueElement.AQ_ENQTIME_FIELD_NAME, MgwRvField.RVTY_DATETIME,
                    hdr.getEnqueueTime(), mid);
            // The original id is sent as raw bytes whatever its MessageID class.
            if (hdr.getOriginalMsgID() != null) {
                addAbsentField(rvMsg, RVQueueElement.AQ_ORGMSGID_FIELD_NAME,
                        MgwRvField.RVTY_OPAQUE, hdr.getOriginalMsgID().getIDAsBytes(), mid);
            }
        }
        if (mid != null) {
            addAbsentField(rvMsg, RVQueueElement.AQ_MESSAGEID_FIELD_NAME, MgwRvField.RVTY_OPAQUE,
                    mid.getIDAsBytes(), mid);
        }
    }

    // adds a field unless the value is null or the message has a field of that name already
    private void addAbsentField(TibrvMsg rvMsg, String name, int type, Object value, MessageID mid)
            throws MessageException {
        try {
            // The lookup keeps a field from being added twice under the same name; a failing
            // lookup becomes message error 907 with the id reported as 0.
            if (value == null || rvMsg.get(name) != null) {
                return;
            }
        }
        catch (TibrvException te) {
            throw MgwUtil.MessageException(mid, te, 907, name, "0");
        }
        addField(rvMsg, name, 0, type, value, mid);
    }

    private void addField(TibrvMsg rvMsg, String name, int id, int type, Object value,
            MessageID mid) throws MessageException {
        try {
            Object data = value;
            if (value != null) {
                // Three types need Tibrv wrapper objects: an IP address given as a String, a port
                // given as an Integer and XML given as bytes; every other value is passed as it
                // is, and the type code tells Tibrv how to encode it.
                if (type == MgwRvField.RVTY_IPADDR32) {
                    data = new TibrvIPAddr((String) value);
                }
                else if (type == MgwRvField.RVTY_IPPORT16) {
                    data = new TibrvIPPort(((Integer) value).intValue());
                }
                else if (type == MgwRvField.RVTY_XML) {
                    data = new TibrvXml((byte[]) value);
                }
            }
            // The gateway type code indexes TIBRV_TYPE directly, so type 1 is added as Tibrv type
            // 9; the table covers codes 0 to 19.
            rvMsg.add(name, data, TIBRV_TYPE[type], id);
        }
        catch (TibrvException te) {
            // A refused field becomes message error 907 naming the field and its id.
            throw MgwUtil.MessageException(mid, te, 907, name, String.valueOf(id));
        }
    }
}

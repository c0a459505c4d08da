// Stand-in for TIBCO Rendezvous' com.tibco.tibrv.TibrvMsg (the real one cannot be had here):
// a message of typed fields with a send and a reply subject. A transport delivers a copy to each
// listener, the way the wire would (arrays copied, strings passed through the string encoding).
package com.tibco.tibrv;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringJoiner;

/**
 * This stub offers no getField, update, removeField or getAsBytes, all of which Rendezvous'
 * TibrvMsg has.
 */
public class TibrvMsg {

    // wire type codes of the field types this stand-in carries
    static final short DATETIME = 3;
    /**
     * In this stub these type codes are package-private, while Rendezvous' TibrvMsg declares its
     * type constants public.
     */
    static final short OPAQUE = 7;
    static final short STRING = 8;
    static final short BOOL = 9;
    static final short I8 = 14;
    static final short I16 = 16;
    static final short I32 = 18;
    static final short I64 = 20;
    static final short F32 = 24;
    static final short F64 = 25;
    static final short IPPORT16 = 26;
    static final short IPADDR32 = 27;
    static final short I8ARRAY = 34;
    static final short I16ARRAY = 36;
    static final short I32ARRAY = 38;
    static final short I64ARRAY = 40;
    static final short F32ARRAY = 44;
    static final short F64ARRAY = 45;
    static final short XML = 47;

    private static volatile Charset s_encoding = null;

    private final List<TibrvMsgField> m_fields = new ArrayList<>();
    private String m_sendSubject;
    private String m_replySubject;

    public TibrvMsg() {
    }

    public static void setStringEncoding(String encoding) throws UnsupportedEncodingException {
        try {
            s_encoding = Charset.forName(encoding);
        }
        catch (IllegalArgumentException e) {
            throw new UnsupportedEncodingException(encoding);
        }
    }

    public static String getTypeName(short type) {
        switch (type) {
            case DATETIME: return "DATETIME";
            case OPAQUE: return "OPAQUE";
            case STRING: return "STRING";
            case BOOL: return "BOOL";
            case I8: return "I8";
            case I16: return "I16";
            case I32: return "I32";
            case I64: return "I64";
            case F32: return "F32";
            case F64: return "F64";
            case IPPORT16: return "IPPORT16";
            case IPADDR32: return "IPADDR32";
            case I8ARRAY: return "I8ARRAY";
            case I16ARRAY: return "I16ARRAY";
            case I32ARRAY: return "I32ARRAY";
            case I64ARRAY: return "I64ARRAY";
            case F32ARRAY: return "F32ARRAY";
            case F64ARRAY: return "F64ARRAY";
            case XML: return "XML";
            default: return "UNKNOWN(" + type + ")";
        }
    }

    /** Adds a field; fieldId 0 means no id, other ids must be unique in the message. */
    public synchronized void add(String name, Object data, short type, int fieldId) throws TibrvException {
        if (fieldId < 0 || fieldId > 0xFFFF) {
            throw new TibrvException("field id out of range: " + fieldId);
        }
        if (fieldId != 0) {
            for (TibrvMsgField f : m_fields) {
                if (f.id == fieldId) {
                    throw new TibrvException("duplicate field id: " + fieldId);
                }
            }
        }
        if (data == null || !javaClass(type).isInstance(data)) {
            throw new TibrvException("field " + name + ": value "
                    + (data == null ? "null" : data.getClass().getName()) + " does not fit type "
                    + getTypeName(type));
        }
        m_fields.add(new TibrvMsgField(name, fieldId, copyValue(data, type), type));
    }

    public synchronized Object get(String name) throws TibrvException {
        if (name == null) {
            throw new TibrvException("field name is null");
        }
        for (TibrvMsgField f : m_fields) {
            if (name.equals(f.name)) {
                return f.data;
            }
        }
        return null;
    }

    public synchronized TibrvMsgField getFieldByIndex(int index) throws TibrvException {
        if (index < 0 || index >= m_fields.size()) {
            throw new TibrvException("field index out of range: " + index);
        }
        TibrvMsgField f = m_fields.get(index);
        return new TibrvMsgField(f.name, f.id, f.data, f.type);
    }

    public synchronized int getNumFields() {
        return m_fields.size();
    }

    public synchronized String getSendSubject() {
        return m_sendSubject;
    }

    public synchronized void setSendSubject(String subject) throws TibrvException {
        TibrvListener.checkSubject(subject, false);
        m_sendSubject = subject;
    }

    public synchronized String getReplySubject() {
        return m_replySubject;
    }

    public synchronized void setReplySubject(String subject) throws TibrvException {
        TibrvListener.checkSubject(subject, false);
        m_replySubject = subject;
    }

    /** The copy a receiver gets. */
    synchronized TibrvMsg wireCopy() {
        TibrvMsg m = new TibrvMsg();
        m.m_sendSubject = m_sendSubject;
        m.m_replySubject = m_replySubject;
        for (TibrvMsgField f : m_fields) {
            Object data = copyValue(f.data, f.type);
            Charset cs = s_encoding;
            if (f.type == STRING && cs != null) {
                data = new String(((String) data).getBytes(cs), cs);
            }
            m.m_fields.add(new TibrvMsgField(f.name, f.id, data, f.type));
        }
        return m;
    }

    public synchronized String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (TibrvMsgField f : m_fields) {
            if (sb.length() > 1) {
                sb.append(' ');
            }
            sb.append(f.name).append('=').append(valueString(f.data));
        }
        return sb.append('}').toString();
    }

    private static String valueString(Object v) {
        if (v instanceof byte[]) {
            return "[" + ((byte[]) v).length + " bytes]";
        }
        if (v == null || !v.getClass().isArray()) {
            return String.valueOf(v);
        }
        StringJoiner j = new StringJoiner(", ", "[", "]");
        for (int i = 0; i < Array.getLength(v); i++) {
            j.add(String.valueOf(Array.get(v, i)));
        }
        return j.toString();
    }

    private static Class<?> javaClass(short type) throws TibrvException {
        switch (type) {
            case DATETIME: return Date.class;
            case OPAQUE: return byte[].class;
            case STRING: return String.class;
            case BOOL: return Boolean.class;
            case I8: return Byte.class;
            case I16: return Short.class;
            case I32: return Integer.class;
            case I64: return Long.class;
            case F32: return Float.class;
            case F64: return Double.class;
            case IPPORT16: return TibrvIPPort.class;
            case IPADDR32: return TibrvIPAddr.class;
            case I8ARRAY: return byte[].class;
            case I16ARRAY: return short[].class;
            case I32ARRAY: return int[].class;
            case I64ARRAY: return long[].class;
            case F32ARRAY: return float[].class;
            case F64ARRAY: return double[].class;
            case XML: return TibrvXml.class;
            // Any other code fails here, unlike Rendezvous, whose messages also carry unsigned
            // integer and nested-message fields.
            default: throw new TibrvException("unsupported field type: " + type);
        }
    }

    private static Object copyValue(Object v, short type) {
        if (type == DATETIME) {
            return new Date(((Date) v).getTime());
        }
        if (v.getClass().isArray()) {
            int n = Array.getLength(v);
            Object copy = Array.newInstance(v.getClass().getComponentType(), n);
            System.arraycopy(v, 0, copy, 0, n);
            return copy;
        }
        return v; // immutable values
    }
}

// Stand-in for TIBCO Rendezvous' com.tibco.tibrv.TibrvXml (the real one cannot be had here):
// the value of an XML field, the document's bytes.
package com.tibco.tibrv;

public class TibrvXml {

    private final byte[] m_bytes;

    public TibrvXml(byte[] bytes) {
        m_bytes = bytes.clone();
    }

    public byte[] getBytes() {
        return m_bytes.clone();
    }

    public String toString() {
        return "XML[" + m_bytes.length + " bytes]";
    }
}

// Stand-in for TIBCO Rendezvous' com.tibco.tibrv.TibrvIPPort (the real one cannot be had here):
// the value of an IPPORT16 field, a port number 0..65535.
package com.tibco.tibrv;

public class TibrvIPPort {

    private final int m_port;

    public TibrvIPPort(int port) throws TibrvException {
        if (port < 0 || port > 0xFFFF) {
            throw new TibrvException("IP port out of range: " + port);
        }
        m_port = port;
    }

    public int getPort() {
        return m_port;
    }

    public String toString() {
        return String.valueOf(m_port);
    }
}

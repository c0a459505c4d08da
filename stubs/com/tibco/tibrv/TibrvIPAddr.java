// Stand-in for TIBCO Rendezvous' com.tibco.tibrv.TibrvIPAddr (the real one cannot be had here):
// the value of an IPADDR32 field, an IPv4 address in dotted form.
package com.tibco.tibrv;

public class TibrvIPAddr {

    private final int m_addr;

    public TibrvIPAddr(String dotted) throws TibrvException {
        String[] parts = dotted == null ? new String[0] : dotted.split("\\.", -1);
        if (parts.length != 4) {
            throw new TibrvException("not an IPv4 address: " + dotted);
        }
        int addr = 0;
        for (String p : parts) {
            int b;
            try {
                b = Integer.parseInt(p);
            }
            catch (NumberFormatException e) {
                b = -1;
            }
            if (b < 0 || b > 255 || p.isEmpty() || p.length() > 3) {
                throw new TibrvException("not an IPv4 address: " + dotted);
            }
            addr = (addr << 8) | b;
        }
        m_addr = addr;
    }

    public String getAsString() {
        return ((m_addr >>> 24) & 0xFF) + "." + ((m_addr >>> 16) & 0xFF) + "."
                + ((m_addr >>> 8) & 0xFF) + "." + (m_addr & 0xFF);
    }

    public String toString() {
        return getAsString();
    }
}

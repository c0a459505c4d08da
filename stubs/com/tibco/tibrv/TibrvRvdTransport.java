// Stand-in for TIBCO Rendezvous' com.tibco.tibrv.TibrvRvdTransport (the real one cannot be had here):
// a transport through a Rendezvous daemon; here an in-process bus named by service, network and
// daemon, so transports created with the same three values share subjects.
package com.tibco.tibrv;

public class TibrvRvdTransport extends TibrvTransport {

    public TibrvRvdTransport(String service, String network, String daemon) throws TibrvException {
        super(busKey(service, network, daemon));
    }

    private static String busKey(String service, String network, String daemon) throws TibrvException {
        Tibrv.checkOpen();
        return "rvd|" + nvl(service) + "|" + nvl(network) + "|" + nvl(daemon);
    }

    private static String nvl(String s) {
        return s == null ? "" : s;
    }
}

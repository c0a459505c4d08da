// Stand-in for TIBCO Rendezvous' com.tibco.tibrv.Tibrv (the real one cannot be had here):
// opens and closes the Rendezvous machinery of this process, with its default queue and its
// intra-process transport.
package com.tibco.tibrv;

public class Tibrv {

    private static boolean s_open = false;
    private static TibrvQueue s_defaultQueue;
    private static TibrvTransport s_processTransport;

    private Tibrv() {
    }

    /** Opens the machinery; the argument selects an implementation, of which this stand-in has one. */
    public static synchronized void open(int implementation) throws TibrvException {
        if (s_open) {
            return;
        }
        s_open = true;
        s_defaultQueue = new TibrvQueue();
        s_processTransport = new TibrvTransport("intra-process");
    }

    /** Closes the machinery: the default queue and the intra-process transport are destroyed. */
    public static synchronized void close() throws TibrvException {
        checkOpen();
        s_open = false;
        s_processTransport.destroy();
        s_defaultQueue.destroy();
        s_processTransport = null;
        s_defaultQueue = null;
    }

    public static synchronized boolean isValid() {
        return s_open;
    }

    public static synchronized TibrvQueue defaultQueue() throws TibrvException {
        checkOpen();
        return s_defaultQueue;
    }

    public static synchronized TibrvTransport processTransport() throws TibrvException {
        checkOpen();
        return s_processTransport;
    }

    static synchronized void checkOpen() throws TibrvException {
        if (!s_open) {
            throw new TibrvException("Tibrv is not open");
        }
    }

    static synchronized TibrvTransport processTransportIfOpen() {
        return s_open ? s_processTransport : null;
    }
}

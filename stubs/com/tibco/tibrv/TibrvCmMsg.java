// Stand-in for TIBCO Rendezvous' com.tibco.tibrv.TibrvCmMsg (the real one cannot be had here):
// certified-delivery attributes of a message. This stand-in has no certified-delivery transport,
// so every message is a plain one: no sender, sequence 0, no time limit (0).
package com.tibco.tibrv;

public class TibrvCmMsg {

    private TibrvCmMsg() {
    }

    public static String getSender(TibrvMsg msg) throws TibrvException {
        return null;
    }

    public static long getSequence(TibrvMsg msg) throws TibrvException {
        return 0L;
    }

    public static double getTimeLimit(TibrvMsg msg) throws TibrvException {
        return 0.0;
    }
}

// Stand-in for TIBCO Rendezvous' com.tibco.tibrv.TibrvMsgCallback (the real one cannot be had here):
// what a listener runs for each message when its queue dispatches it.
package com.tibco.tibrv;

public interface TibrvMsgCallback {

    void onMsg(TibrvListener listener, TibrvMsg msg);
}

/*
 * Logs every Rendezvous advisory it receives, with its send subject and full contents, as message
 * 913 under facility RVD.
 */
package oracle.mgw.drivers.rv;

import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;

import oracle.mgw.common.MgwLog;

/**
 * Default callback for Rendezvous advisory messages: logs each advisory.
 * 
 */
class RVAdvisoryHandler implements TibrvMsgCallback {
    private static final String FACILITY = "RVD";

    public void onMsg(TibrvListener listener, TibrvMsg msg) {
        MgwLog logger = MgwLog.getMgwLogger();
        // Nothing is logged while no gateway logger exists.
        if (logger != null) {
            logger.logMsg(FACILITY, 913, msg.getSendSubject() + " " + msg.toString());
        }
    }
}

// Stand-in for TIBCO Rendezvous' com.tibco.tibrv.TibrvException (the real one cannot be had here):
// the checked exception of every failing Rendezvous call.
package com.tibco.tibrv;

public class TibrvException extends Exception {

    TibrvException(String message) {
        super(message);
    }
}

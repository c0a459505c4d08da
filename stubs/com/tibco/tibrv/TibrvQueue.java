// Stand-in for TIBCO Rendezvous' com.tibco.tibrv.TibrvQueue (the real one cannot be had here):
// a FIFO of the messages its listeners received. poll() dispatches the first one (runs its
// listener's callback before it returns) or returns false at once when the queue is empty.
// A limit policy bounds the queue; when it discards events, the advisory
// _RV.WARN.SYSTEM.QUEUE.LIMIT_EXCEEDED goes out on the intra-process transport.
package com.tibco.tibrv;

import java.util.ArrayDeque;

/**
 * This stub has no queue name or priority, both of which Rendezvous' TibrvQueue offers.
 */
public class TibrvQueue {

    public static final int DISCARD_NONE = 0;
    public static final int DISCARD_NEW = 1;
    public static final int DISCARD_FIRST = 2;
    public static final int DISCARD_LAST = 3;

    static final String LIMIT_EXCEEDED_SUBJECT = "_RV.WARN.SYSTEM.QUEUE.LIMIT_EXCEEDED";

    private static final class Event {
        final TibrvListener listener;
        final TibrvMsg msg;

        Event(TibrvListener listener, TibrvMsg msg) {
            this.listener = listener;
            this.msg = msg;
        }
    }

    private final ArrayDeque<Event> m_events = new ArrayDeque<>();
    private boolean m_valid = true;
    private int m_policy = DISCARD_NONE;
    private int m_maxEvents = 0;
    private int m_discardAmount = 0;

    public TibrvQueue() throws TibrvException {
        Tibrv.checkOpen();
    }

    public synchronized int getCount() throws TibrvException {
        checkValid();
        return m_events.size();
    }

    public synchronized void setLimitPolicy(int policy, int maxEvents, int discardAmount)
            throws TibrvException {
        checkValid();
        boolean ok;
        switch (policy) {
            case DISCARD_NONE:
                ok = true;
                break;
            case DISCARD_NEW:
                ok = maxEvents > 0;
                break;
            case DISCARD_FIRST:
            case DISCARD_LAST:
                ok = maxEvents > 0 && discardAmount > 0 && discardAmount <= maxEvents;
                break;
            default:
                ok = false;
        }
        if (!ok) {
            throw new TibrvException("invalid limit policy: policy " + policy + ", max events "
                    + maxEvents + ", discard amount " + discardAmount);
        }
        m_policy = policy;
        m_maxEvents = maxEvents;
        m_discardAmount = discardAmount;
    }

    public boolean poll() throws TibrvException, InterruptedException {
        return dispatch(0);
    }

    public synchronized void destroy() {
        m_valid = false;
        m_events.clear();
        notifyAll();
    }

    synchronized void checkValid() throws TibrvException {
        if (!m_valid) {
            throw new TibrvException("queue has been destroyed");
        }
    }

    /** Wakes a dispatcher waiting on this queue. */
    synchronized void wakeUp() {
        notifyAll();
    }

    void enqueue(TibrvListener listener, TibrvMsg msg) {
        int discarded = 0;
        synchronized (this) {
            if (!m_valid) {
                return;
            }
            if (m_policy != DISCARD_NONE && m_events.size() >= m_maxEvents) {
                if (m_policy == DISCARD_NEW) {
                    discarded = 1;
                }
                else {
                    for (; discarded < m_discardAmount && !m_events.isEmpty(); discarded++) {
                        if (m_policy == DISCARD_FIRST) {
                            m_events.removeFirst();
                        }
                        else {
                            m_events.removeLast();
                        }
                    }
                }
            }
            if (m_policy != DISCARD_NEW || discarded == 0) {
                m_events.addLast(new Event(listener, msg));
                notifyAll();
            }
        }
        if (discarded > 0 && !msg.getSendSubject().startsWith("_RV.")) {
            adviseLimitExceeded(discarded);
        }
    }

    private void adviseLimitExceeded(int discarded) {
        TibrvTransport process = Tibrv.processTransportIfOpen();
        if (process == null) {
            return;
        }
        try {
            TibrvMsg adv = new TibrvMsg();
            adv.setSendSubject(LIMIT_EXCEEDED_SUBJECT);
            adv.add("ADV_CLASS", "WARN", TibrvMsg.STRING, 0);
            adv.add("ADV_SOURCE", "SYSTEM", TibrvMsg.STRING, 0);
            adv.add("ADV_NAME", "QUEUE.LIMIT_EXCEEDED", TibrvMsg.STRING, 0);
            adv.add("ADV_DESC", "queue limit of " + m_maxEvents + " events exceeded; discarded "
                    + discarded + " event(s)", TibrvMsg.STRING, 0);
            process.send(adv);
        }
        catch (TibrvException e) {
            // the intra-process transport closed meanwhile: nobody to advise
        }
    }

    /**
     * Dispatches the first event whose listener is still valid, waiting up to waitMillis for one.
     * The callback runs outside the queue's lock.
     */
    boolean dispatch(long waitMillis) throws TibrvException, InterruptedException {
        // Rendezvous' public TibrvQueue offers dispatch() and timedDispatch with a timeout in
        // seconds. This stub keeps its waiting dispatch package-private and in milliseconds, so
        // outside code has only poll().
        long end = System.currentTimeMillis() + waitMillis;
        while (true) {
            Event ev;
            synchronized (this) {
                checkValid();
                while (m_events.isEmpty()) {
                    long left = end - System.currentTimeMillis();
                    if (left <= 0) {
                        return false;
                    }
                    wait(left);
                    checkValid();
                }
                ev = m_events.removeFirst();
            }
            if (ev.listener.dispatch(ev.msg)) {
                return true;
            }
        }
    }
}

// Stand-in for TIBCO Rendezvous' com.tibco.tibrv.TibrvListener (the real one cannot be had here):
// listens on a subject of a transport and puts each message that arrives into its queue; the
// callback runs when the queue dispatches it. Subjects are dot-separated elements; a listener's
// subject may use "*" (any one element) and, as last element, ">" (one or more elements).
package com.tibco.tibrv;

public class TibrvListener {

    private final TibrvQueue m_queue;
    private final TibrvMsgCallback m_callback;
    private final TibrvTransport m_transport;
    private final String[] m_elements;
    private volatile boolean m_valid = true;

    public TibrvListener(TibrvQueue queue, TibrvMsgCallback callback, TibrvTransport transport,
            String subject, Object closure) throws TibrvException {
        // The closure argument is dropped in this stub, whereas Rendezvous keeps it for the
        // listener's getClosure().
        if (queue == null || callback == null || transport == null) {
            throw new TibrvException("queue, callback and transport are required");
        }
        checkSubject(subject, true);
        queue.checkValid();
        m_queue = queue;
        m_callback = callback;
        m_transport = transport;
        m_elements = subject.split("\\.");
        transport.addListener(this);
    }

    public void destroy() {
        m_valid = false;
        m_transport.removeListener(this);
    }

    boolean isValid() {
        return m_valid;
    }

    TibrvTransport getTransport() {
        return m_transport;
    }

    void deliver(TibrvMsg msg) {
        m_queue.enqueue(this, msg);
    }

    /** Runs the callback unless the listener has been destroyed meanwhile. */
    boolean dispatch(TibrvMsg msg) {
        if (!m_valid) {
            return false;
        }
        m_callback.onMsg(this, msg);
        return true;
    }

    boolean matches(String subject) {
        String[] s = subject.split("\\.");
        for (int i = 0; i < m_elements.length; i++) {
            if (m_elements[i].equals(">")) {
                return s.length > i;
            }
            if (i >= s.length || !(m_elements[i].equals("*") || m_elements[i].equals(s[i]))) {
                return false;
            }
        }
        return s.length == m_elements.length;
    }

    static void checkSubject(String subject, boolean wildcards) throws TibrvException {
        if (subject == null || subject.isEmpty() || subject.length() > 255) {
            throw new TibrvException("invalid subject: " + subject);
        }
        String[] e = subject.split("\\.", -1);
        for (int i = 0; i < e.length; i++) {
            boolean wild = e[i].equals("*") || e[i].equals(">");
            if (e[i].isEmpty() || (wild && !wildcards) || (e[i].equals(">") && i != e.length - 1)) {
                throw new TibrvException("invalid subject: " + subject);
            }
        }
    }
}

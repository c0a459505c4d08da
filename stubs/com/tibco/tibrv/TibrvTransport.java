// Stand-in for TIBCO Rendezvous' com.tibco.tibrv.TibrvTransport (the real one cannot be had here):
// a connection to a bus of subjects. All transports with the same bus (for daemon transports: the
// same service, network and daemon; for the intra-process transport: this process) share their
// subjects: a message sent on a subject reaches a copy to every listener on a matching subject.
package com.tibco.tibrv;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TibrvTransport {

    private static final Map<String, List<TibrvListener>> s_buses = new ConcurrentHashMap<>();

    private final List<TibrvListener> m_bus;
    private volatile boolean m_valid = true;
    private volatile String m_description;

    TibrvTransport(String busKey) {
        m_bus = s_buses.computeIfAbsent(busKey, k -> new CopyOnWriteArrayList<>());
    }

    public void send(TibrvMsg msg) throws TibrvException {
        checkValid();
        String subject = msg.getSendSubject();
        for (TibrvListener l : m_bus) {
            if (l.isValid() && l.matches(subject)) {
                l.deliver(msg.wireCopy());
            }
        }
    }

    public void setDescription(String description) throws TibrvException {
        checkValid();
        m_description = description;
    }

    public boolean isValid() {
        return m_valid;
    }

    /** Destroys the transport and the listeners created on it. */
    public void destroy() {
        m_valid = false;
        for (TibrvListener l : m_bus) {
            if (l.getTransport() == this) {
                l.destroy();
            }
        }
    }

    void checkValid() throws TibrvException {
        if (!m_valid) {
            throw new TibrvException("transport has been destroyed"
                    + (m_description == null ? "" : ": " + m_description));
        }
    }

    void addListener(TibrvListener l) throws TibrvException {
        checkValid();
        m_bus.add(l);
    }

    void removeListener(TibrvListener l) {
        m_bus.remove(l);
    }
}

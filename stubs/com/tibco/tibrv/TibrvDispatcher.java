// Stand-in for TIBCO Rendezvous' com.tibco.tibrv.TibrvDispatcher (the real one cannot be had here):
// a thread that dispatches the events of a queue until it is destroyed.
package com.tibco.tibrv;

public class TibrvDispatcher {

    private final TibrvQueue m_queue;
    private volatile boolean m_running = true;

    public TibrvDispatcher(String name, TibrvQueue queue) throws TibrvException {
        queue.checkValid();
        m_queue = queue;
        Thread t = new Thread(this::run, name);
        t.setDaemon(true);
        t.start();
    }

    private void run() {
        while (m_running) {
            try {
                m_queue.dispatch(1000);
            }
            catch (TibrvException | InterruptedException e) {
                return; // the queue has been destroyed
            }
            catch (RuntimeException e) {
                // a callback failed; the next events are still dispatched
            }
        }
    }

    public void destroy() {
        m_running = false;
        m_queue.wakeUp();
    }
}

package oracle.mgw.drivers.rv;

import oracle.mgw.common.FatalException;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MsgConsumer;

/**
 * Consumer of an RV subscriber. It takes messages from the subscriber's RVTransactQueue; the
 * messages it took form one contiguous range of the queue's buffer, which its operation handle
 * commits or rolls back.
 * 
 */
class RVMsgConsumer implements MsgConsumer {
    private RVTransactQueue m_tranQueue;
    /**
     * Read from the queue at each reset. This assumes the messages taken afterwards follow this
     * position without gaps.
     */
    private int m_startPos; // buffer position of the first message taken in this transaction
    private int m_count; // number of messages taken in this transaction
    private boolean m_stopped;

    RVMsgConsumer(RVTransactQueue tranQueue) {
        m_tranQueue = tranQueue;
        reset();
    }

    /**
     * Stops receiving; what was already taken can still be committed or rolled back.
     */
    void stopRecv() {
        m_stopped = true;
    }

    /**
     * Returns the next message of the subscriber, or null if there is none.
     */
    Message receive() throws MessageException, GatewayException {
        if (m_stopped) {
            return null;
        }
        // Only messages actually taken are counted. A null result does not extend the range.
        Message msg = m_tranQueue.receiveMsg();
        if (msg != null) {
            m_count++;
        }
        return msg;
    }

    /**
     * Takes the next message if it has the id mid; returns null otherwise.
     */
    Message receive(MessageID mid) throws MessageException, GatewayException {
        // Unlike receive(), this does not check m_stopped, so it still works after stopRecv.
        Message msg = m_tranQueue.receiveByID(mid);
        if (msg != null) {
            m_count++;
        }
        return msg;
    }

    /**
     * Sends the next message, which must have the id mid, to the subject and takes it.
     */
    MessageID moveMsg(String subject, MessageID mid) throws GatewayException {
        MessageID moved = m_tranQueue.moveMsg(subject, mid);
        // The count is raised only after moveMsg returns. A failed move throws before the count
        // changes, so it is not part of the range.
        m_count++;
        return moved;
    }

    void commit() throws FatalException {
        // With nothing taken, the queue is not called; reset still moves the start to the queue's
        // current next position.
        if (m_count > 0) {
            m_tranQueue.commit(m_startPos, m_count);
        }
        reset();
    }

    void rollback() throws FatalException {
        if (m_count > 0) {
            m_tranQueue.rollback(m_startPos, m_count);
        }
        reset();
    }

    private void reset() {
        m_count = 0;
        m_startPos = m_tranQueue.getNextPosition();
    }
}

package oracle.mgw.drivers.rv;

import java.util.Hashtable;
import java.util.Vector;

import oracle.mgw.common.FatalException;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.OPHandle;

/**
 * Operation handle of an RVLink. Rendezvous sends are immediate, so a transaction is the set of
 * messages its consumers took; commit and rollback go to the consumers in the order they were
 * added.
 * 
 */
class RVOPHandle implements OPHandle {
    /**
     * Consumers in the order they joined the transaction; end() commits or rolls them back in this
     * order.
     */
    private Vector m_consumers = new Vector();
    // consumers created by this handle for removeMsg/moveMessage, hashed by subscriber
    private Hashtable m_subConsumers = new Hashtable();

    void addConsumer(RVMsgConsumer consumer) {
        m_consumers.add(consumer);
    }

    // sends are immediate: a producer has nothing to commit
    void addProducer(RVMsgProducer producer) {
    }

    void commit() throws GatewayException, FatalException {
        end(true);
    }

    void rollback() throws GatewayException, FatalException {
        end(false);
    }

    /**
     * Takes the next message of the subscriber if it has the id mid.
     * 
     * @return true if the message was taken
     */
    boolean removeMsg(MessageID mid, RVSubscriber sub) throws GatewayException, FatalException {
        try {
            // A null from receive means the subscriber's next message did not have the id mid, so
            // nothing was taken.
            return subConsumer(sub).receive(mid) != null;
        }
        catch (MessageException me) {
            // The gateway error keeps the code and reason of the message error.
            throw new GatewayException(me.getCode(), me.getReason(), me);
        }
    }

    /**
     * Sends the next message of the subscriber, which must have the id mid, to the subject and
     * takes it.
     */
    MessageID moveMessage(String subject, MessageID mid, RVSubscriber sub) throws GatewayException,
            FatalException {
        return subConsumer(sub).moveMsg(subject, mid);
    }

    /**
     * One consumer per subscriber per transaction. It is also added to m_consumers so that commit
     * and rollback reach it.
     */
    private RVMsgConsumer subConsumer(RVSubscriber sub) {
        RVMsgConsumer consumer = (RVMsgConsumer) m_subConsumers.get(sub);
        if (consumer == null) {
            consumer = sub.createConsumer();
            m_subConsumers.put(sub, consumer);
            addConsumer(consumer);
        }
        return consumer;
    }

    private void end(boolean commit) throws FatalException {
        try {
            for (int i = 0; i < m_consumers.size(); i++) {
                RVMsgConsumer consumer = (RVMsgConsumer) m_consumers.get(i);
                if (commit) {
                    consumer.commit();
                }
                else {
                    consumer.rollback();
                }
            }
        }
        finally {
            // The handle is emptied even when a consumer throws, so the next transaction starts
            // with no consumers and new subscriber consumers.
            clear();
        }
    }

    private void clear() {
        m_consumers.clear();
        m_subConsumers.clear();
    }
}

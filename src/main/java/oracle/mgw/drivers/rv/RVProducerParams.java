package oracle.mgw.drivers.rv;

import java.util.Hashtable;

import oracle.mgw.common.DestData;
import oracle.mgw.drivers.ProducerParams;

/**
 * Parameters of a producer registered with an RVLink; keeps the producer options that the
 * RVMsgProducer reads.
 * 
 */
class RVProducerParams extends ProducerParams {
    private Hashtable m_options;

    RVProducerParams(String prodId, DestData dest, String transformation, Hashtable options) {
        // RV has no log queues, so no producer is a log producer
        super(prodId, dest, transformation, false, options);
        // Kept here as well because getOptions returns this table, not the one in the base class.
        m_options = options;
    }

    Hashtable getOptions() {
        return m_options;
    }

    void setOptions(Hashtable options) {
        m_options = options;
        // Updates the base class too, so that both views of the options stay the same.
        setCommonOptions(options);
    }
}

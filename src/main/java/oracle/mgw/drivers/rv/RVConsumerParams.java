package oracle.mgw.drivers.rv;

import java.util.Hashtable;

import oracle.mgw.common.DestData;
import oracle.mgw.drivers.ConsumerParams;

/**
 * Parameters of a consumer registered with an RVLink; keeps the consumer options that the
 * subscriber reads.
 * 
 */
class RVConsumerParams extends ConsumerParams {
    /**
     * Kept alongside the options passed to the superclass; setOptions updates both, so they stay
     * the same.
     */
    private Hashtable m_options;

    RVConsumerParams(String consId, DestData dest, String subName, String filter,
            String transformation, boolean isBrowser, Hashtable options) {
        // RV has no log queues, so no consumer is a log consumer
        super(consId, dest, subName, filter, transformation, isBrowser, false, options);
        m_options = options;
    }

    Hashtable getOptions() {
        return m_options;
    }

    void setOptions(Hashtable options) {
        m_options = options;
        // The common options are recomputed as well, so that the superclass sees the new options.
        setCommonOptions(options);
    }
}

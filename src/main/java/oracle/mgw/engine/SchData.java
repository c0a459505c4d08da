package oracle.mgw.engine;

import oracle.mgw.common.SchParams;

/**
 *  Schedule data
 */
public class SchData {
    // guid of the schedule object
    protected String  m_guid;
    
    // internal id of the schedule object
    protected String  m_schID;
    
    // schedule's source queue name
    protected String  m_srcQName;
    
    // schedule's destination queue name
    protected String  m_destQName;
    
    // if != null, it is the polling latency in seconds for the schedule
    // overriding the default polling interval
    protected Integer m_latency;
    
    // direction of propagation: inbound or outbound
    protected boolean m_isInbound;
    
    // schedule is enabled or disabled
    protected boolean m_enabled;
    
    /**
     * Fields are copied once from params. Afterwards only the latency, through setSchLatency, and
     * m_enabled, written directly by NotifHandler, change.
     */
    public SchData(SchParams params) {
        m_guid      = params.getGuid();
        m_schID     = params.getScheduleID();
        m_srcQName  = params.getSrcQueueName();
        m_destQName = params.getDestQueueName();
        m_latency   = params.getLatency();
        m_isInbound = params.isInbound();
        m_enabled   = params.isEnabled();
    }
    
    /**
     * Seconds, or null for the default interval; callers multiply by 1000 to get milliseconds.
     */
    protected Integer getSchLatency() { return m_latency; }

    protected void setSchLatency(Integer latency) { m_latency = latency; }
}

/*
 * Holds the values used to register a schedule: identifiers, source and destination queue names,
 * latency, direction and enabled state. The constructor sets every field, and getters read them
 * back; enable is the only mutator.
 */
package oracle.mgw.common;

/**
 * Parameters for registering a schedule
 */
public class SchParams
{
    private String m_guid;
    private String m_schID;
    private String m_srcQName;
    private String m_destQName;
    /**
     * Boxed, so a null passed to the constructor comes back from getLatency as null.
     */
    private Integer m_latency;
    private boolean m_isInbound;
    private boolean m_enabled;

    public SchParams( String guid, String schID, String srcQName,
	String destQName, Integer latency, boolean inbound, boolean enabled ) 
    {
	m_guid = guid;
	m_schID = schID;
	m_srcQName = srcQName;
	m_destQName = destQName;
	m_latency = latency;
	m_isInbound = inbound;
	m_enabled = enabled;
    }

    public String getGuid()
    {
	return( m_guid );
    }

    public String getScheduleID()
    {
	return( m_schID );
    }

    public String getSrcQueueName()
    {
	return( m_srcQName );
    }

    public String getDestQueueName()
    {
	return( m_destQName );
    }

    public Integer getLatency()
    {
	return( m_latency );
    }

    public boolean isInbound()
    {
	return( m_isInbound );
    }

    public boolean isEnabled()
    {
	return( m_enabled );
    }
    
    /**
     * One-way switch: sets the flag true whatever it was before; nothing in this class sets it
     * back to false.
     */
    public void enable()
    {
	m_enabled = true;
    }
}

/*
 * Carries the values used to register a subscriber: identifiers, queue names, selector,
 * transformation, direction, exception queue, validity, a JMS-subscriber flag and an options
 * table. The constructor stores each argument as given, and nothing here changes them afterwards.
 */
package oracle.mgw.common;

import java.util.Hashtable;

/**
 * Parameters for registering a subscriber
 */
public class SubParams
{
    private String m_guid;
    private String m_subID;
    private String m_srcQName;
    private String m_destQName;
    private String m_selector;
    private String m_transformation;
    private boolean m_isInbound;
    /**
     * Filled from the constructor's exq argument, and read back through getExQueueName.
     */
    private String m_exQueueID;
    private boolean m_isValid;
    private boolean m_jmsSubscriber;
    /**
     * The table is kept by reference, not copied. Later changes to the caller's table, or to the
     * table returned by getOptions, show through this object.
     */
    private Hashtable m_options;

    public SubParams( String guid, String sid, String src, String dest,
	String sel, String tran, boolean inbound, String exq, boolean isValid,
	boolean jmsSubscriber, Hashtable options ) 
    {
	m_guid = guid;
	m_subID = sid;
	m_srcQName = src;
	m_destQName = dest;
	m_selector = sel;
	m_transformation = tran;
	m_isInbound = inbound;
	m_exQueueID = exq;
	m_isValid = isValid;
	m_jmsSubscriber = jmsSubscriber;
	m_options = options;
    }

    public String getGuid()
    {
	return( m_guid );
    }

    public String getSubscriberID()
    {
	return( m_subID );
    }

    public String getSrcQueueName()
    {
	return( m_srcQName );
    }

    public String getDestQueueName()
    {
	return( m_destQName );
    }

    public String getSelector()
    {
	return( m_selector );
    }

    public String getTransformation()
    {
	return( m_transformation );
    }

    public boolean isInbound()
    {
	return( m_isInbound );
    }

    public String getExQueueName()
    {
	return( m_exQueueID );
    }
    
    public boolean isValid()
    {
	return( m_isValid );
    }
    
    public boolean jmsSubscriber()
    {
	return( m_jmsSubscriber );
    }
    
    /**
     * Returns the stored table itself, so a null passed to the constructor comes back as null.
     */
    public Hashtable getOptions()
    {
	return( m_options );
    }
}

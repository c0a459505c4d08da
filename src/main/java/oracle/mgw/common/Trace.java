package oracle.mgw.common;

/**
 * Wrapper for calls to the Log class which facilitates caching of
 * the component and facility when tracing is needed within a
 * module.
 */
public class Trace
    implements Cloneable
{
    /**
     * Trace levels passed as traceLevel or evtLevel to the trace methods.
     */
    public static final int L1 = 1;
    public static final int L2 = 2;
    public static final int L3 = 3;
    public static final int L4 = 4;

    /**
     * All fields can be changed through setters without locking, so a Trace shared between threads
     * should be set up before it is used.
     */
    private Log m_logger;
    private int m_component;
    private String m_facility;
    private String m_msgPrefix;

    /**
     * Constructor for a Trace class
     * @param logger The log used for tracing and logging messages
     * @param component An integer representing the tracing component
     */
    public Trace( Log logger, int component, String facility, String msgPrefix )
    {
	m_logger = logger;
	m_component = component;
	m_facility = facility;
	m_msgPrefix = msgPrefix;
    }

    /**
     * Constructor for a Trace class using an existing trace object with a new prefix
     * @param tracer The trace object to use for base information
     * @param msgPrefix The new tracing msg prefix
     */
    public Trace( Trace tracer, String msgPrefix )
    {
	// Copies the logger, component and facility once. Later setter calls on the source tracer do
	// not reach this copy.
	this( tracer.getLogger(), tracer.getComponent(), tracer.getFacility(), msgPrefix );
    }

    /**
     * Return the logger 
     * @return the logger
     */
    public Log getLogger()
    {
	return( m_logger );
    }

    /**
     * Return the tracing component
     * @return the component
     */
    public int getComponent()
    {
	return( m_component );
    }

    /**
     * Return the tracing facility
     * @return the facility
     */
    public String getFacility()
    {
	return( m_facility );
    }

    /**
     * Return the tracing message prefix 
     * @return the tracing message prefix
     */
    public String getMsgPrefix()
    {
	return( m_msgPrefix );
    }

    /**
     * Set the logger to be used 
     * @param logger The logger
     */
    public void setLogger( Log logger )
    {
	m_logger = logger;
    }

    /**
     * Set the tracing component 
     * @param component The tracing component
     */
    public void setComponent( int component )
    {
	m_component = component;
    }

    /**
     * Set the tracing facility 
     * @param facility The tracing facility
     */
    public void setFacility( String facility )
    {
	m_facility = facility;
    }

    /**
     * Set the tracing message prefix 
     * @param msgPrefix The tracing message prefix
     */
     public void setMsgPrefix( String msgPrefix )
    {
	m_msgPrefix = msgPrefix;
    }

    /**
     * Indicates whether the levels for the logger are enabled
     * @param flags A set of logger flags
     * @return whether any of the indicated levels are enabled or not
     */
    public boolean isLevel( int flags )
    {
	// Every logging method dereferences m_logger, so constructing with a null logger fails on the
	// first call.
	return( m_logger.isLevel( flags, m_component ));
    }

    /**
     * Indicates whether the event with level for the logger is enabled
     * @param level A specific level of the event
     * @param event A specific event of the level to check
     * @return whether any of the indicated levels are enabled or not
     */
    public boolean isEventLevel( int level, int event )
    {
	return( m_logger.isEventLevel( level, m_component, event ));
    }

    /**
     * Log an exception using the specified facility.
     *
     * @param throwable The exception to log.
     */
    public void exception( Throwable throwable )
    {
	m_logger.exception( m_facility, throwable );
    }

    /**
     * Log a message using the specified facility.
     *
     * @param message The message to log.
     */
    public void log( String message )
    {
	m_logger.log( m_facility, message );
    }

    /**
     * Log a message and an exception using the specified facility.
     *
     * @param message The message to log.
     * @param throwable The exception to log.
     */
    public void log( String message, Throwable throwable )
    {
	m_logger.log( m_facility, message, throwable );
    }

    /**
     * Log a message using the specified facility and trace level.
     *
     * @param message The message to trace.
     * @param traceLevel The trace level.
     */
    public void trace( String message, int traceLevel )
    {
	// Uses the cached prefix. The overloads that take msgPrefix replace it for that one call only.
	m_logger.trace( m_facility, message, m_msgPrefix, traceLevel, m_component );
    }

    /**
     * Log a message using the specified facility and trace level.
     *
     * @param message The message to trace.
     * @param msgPrefix The message prefix to use
     * @param traceLevel The trace level.
     */
    public void trace( String message, String msgPrefix, int traceLevel )
    {
	m_logger.trace( m_facility, message, msgPrefix, traceLevel, m_component );
    }

    /**
     * Log a message and an exception using the specified facility
     * and trace level.
     *
     * @param message The message to log.
     * @param throwable The exception to log.
     * @param traceLevel The trace level.
     */
    public void trace( String message, Throwable throwable, int traceLevel )
    {
	m_logger.trace( m_facility, message, m_msgPrefix, throwable, traceLevel, m_component );
    }

    /**
     * Log a message and an exception using the specified facility
     * and trace level.
     *
     * @param message The message to log.
     * @param msgPrefix The message prefix to use
     * @param throwable The exception to log.
     * @param traceLevel The trace level.
     */
    public void trace( String message, String msgPrefix, Throwable throwable, int traceLevel )
    {
	m_logger.trace( m_facility, message, msgPrefix, throwable, traceLevel, m_component );
    }

    /**
     * Log a message using the specified facility and trace level.
     * Logs a message to the trace log only if the corresponding match level is enabled. 
     *
     * @param message The message to trace.
     * @param evtLevel The trace level of the message
     * @param evt The event of the message
     */
    public void trace( String message, int evtLevel, int evt )
    {
	// Unlike the overloads without an event, this one filters before calling the logger. The
	// message string is still built by the caller first.
	if( isEventLevel( evtLevel, evt ))
	{
	    m_logger.trace( m_facility, message, m_msgPrefix, evtLevel, m_component );
	}
    }

    /**
     * Log a message using the specified facility and trace level.
     * Logs a message to the trace log only if the corresponding match level is enabled. 
     *
     * @param message The message to trace.
     * @param msgPrefix The message prefix to use
     * @param evtLevel The trace level of the message
     * @param evt The event of the message
     */
    public void trace( String message, String msgPrefix, int evtLevel, int evt )
    {
	if( isEventLevel( evtLevel, evt ))
	{
	    m_logger.trace( m_facility, message, msgPrefix, evtLevel, m_component );
	}
    }

    /**
     * Clone this trace object
     * @return A clone of the object
     */
    public Object clone()
    {
	// Shallow clone: the copy shares the same Log object, but its fields can be reset
	// independently. The catch cannot be reached because this class implements Cloneable.
	try
	{
	    return super.clone();
	}
	catch( CloneNotSupportedException e )
	{
	    throw new InternalError();
	}
    }
}

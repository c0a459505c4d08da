package oracle.mgw.drivers;

import java.util.Hashtable;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.Log;
import oracle.mgw.common.MgwConstants;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgProducer;
import oracle.mgw.common.Trace;

/**
 * This class encapsulates the opHandle used by links and drivers.
 * It also pools producers and consumers.
 */
public abstract class BaseOPHandle
    implements PooledOPHandle
{
    // Any persistent producers in this opHandle.
    protected Hashtable m_producers = new Hashtable();

    // Any persistent consumers in this opHandle.
    protected Hashtable m_consumers = new Hashtable();

    // Last used time of this opHandle
    private long m_timeLastUsed;

    // Idle timeout value.
    private long m_idleTimeout = MgwConstants.NO_CONN_IDLE_TIMEOUT;

    // Checked out flag
    private boolean m_checkedOut = false;

    // Idle flag
    private boolean m_idle = false;

    // Invalid flag
    private boolean m_invalid = false; 

    // Closed flag
    private boolean m_closed = false; 

    // Tracer
    private Trace m_tracer; 

    // OPHandle pool
    private OPHandlePool m_pool;

    // Id for this handle
    private String m_id;

    /**
     * Constructor for a BaseOPHandle
     * @param facility The default tracing facility for tracing calls
     * @param component The trace component used to control the level of tracing
     * @param logger Trace object used to log messages
     * @param id The string containing the name of this handle
     */
    protected BaseOPHandle( String facility, 
                            int component,
                            Log logger,
                            String id)
    {
       // No pool is set on this path. The id becomes the trace message prefix.
       m_tracer = new Trace( logger, component, facility, id );
       m_id = id;
    }

    /**
     * Constructor for a BaseOPHandle
     * @param tracer Trace object used to log messages
     * @param id the Id for this handle
     */
    protected BaseOPHandle( Trace tracer, String id )
    {
        // A handle created this way belongs to no pool until setOPHandlePool is called.
        this( tracer, id, null );
    }

    /**
     * Constructor for a BaseOPHandle
     * @param tracer Trace object used to log messages
     * @param id the Id for this handle
     * @param pool the OPHandlePool to which this handle 
     * belongs, or <code>null</code> if this handle
     * does not belong to a pool.
     */
    protected BaseOPHandle( Trace tracer, String id, OPHandlePool pool )
    {
       m_tracer = tracer; 
       m_pool = pool;
       m_id = id;
       
       // A non-null id gets a new Trace so the prefix changes without altering the caller's
       // tracer, but that also fails if tracer is null. A null id keeps the caller's tracer and
       // its prefix shared.
       if (id != null)
       {
           // Override the msg prefix in the tracer with the supplied id
           m_tracer = new Trace( tracer, id );
       }
       else
       {
           m_tracer = tracer;
       }
    }

    /**
     * Check in handle.
     * @param sync Specify whether to synchronize processing.
     */
    public void checkin(boolean sync)
    {
        // Locks the pool so these two updates can't interleave with pool code holding the same
        // monitor. With sync false or no pool, the caller must already hold whatever lock guards
        // the pool.
        if( sync && m_pool != null)
        {
            synchronized (m_pool)
            {
                // Update the last used time of the OPHandle
                setLastUsedTime( System.currentTimeMillis() );
                // Mark as checked in
                m_checkedOut = false;
            }
        }
        else
        {
            // Update the last used time of the OPHandle
            setLastUsedTime( System.currentTimeMillis() );
            // Mark as checked in
            m_checkedOut = false;
        }
        // level 1, event 4
        if( getTracer().isEventLevel( 1, OPHandlePool.TRACE_EVENT ) )
        {
           getTracer().trace( 
              MgwUtil.format( "OPHandle has been checked in: {0}", 
                 toString() ), 
                 1 );
        }
    }

    /**
     * Check out handle.
     */
    public void checkout()
    {
        // Takes no lock and does not touch the last-used time, so the caller must serialize this
        // with checkin and idle scans.
        m_checkedOut = true;
        // Formatting is guarded by the event-level check, so toString() runs only when this trace
        // is enabled.
        if( getTracer().isEventLevel( 1, OPHandlePool.TRACE_EVENT ) )
        {
           getTracer().trace( 
              MgwUtil.format( "OPHandle has been checked out: {0}", 
                 toString() ), 
                 1 );
        }
    }

    /**
     * Checks if handle has been checked out.
     * @return true if checked out, otherwise false.
     */
    public boolean isCheckedOut()
    {
        return( m_checkedOut );
    }

    /**
     * Marks the handle as invalid.
     */
    public void markInvalid()
    {
        // Nothing here clears the flag, so isViable stays false for good.
        m_invalid = true;
        if( getTracer().isEventLevel( 1, OPHandlePool.TRACE_EVENT ) )
        {
           getTracer().trace( 
              MgwUtil.format( "OPHandle has been marked invalid: {0}", 
                 toString() ), 
                 1 );
        }
    }

    /**
     * Checks if the opHandle has been closed
     *
     * @return true if the opHandle has been closed otherwise false
     */
    public boolean isClosed()
    {
       return( m_closed );
    }

    /**
     * Check whether the handle is viable.  An opHandle is viable if it is not 
     * invalid, closed, idle, and is connected to the system.
     *
     * @return true if the opHandle is viable, otherwise false
     */
    public boolean isViable()
    {
        boolean result = true;
        // isConnected is always true in this class, so only the flags decide here unless a
        // subclass overrides it.
        if( m_invalid || m_closed || m_idle || !isConnected() )
           result = false;
        return( result );
    }

    /**
     * Set the OPHandle pool to which this OPHandle belongs
     * @param pool the OPHandlePool
     */
    public void setOPHandlePool( OPHandlePool pool )
    {
       m_pool = pool;
    }

    /**
     * Get the OPHandle pool to which this OPHandle belongs
     * @return The OPHandlePool
     */
    public OPHandlePool getOPHandlePool()
    {
       return( m_pool );
    }

    /**
     * Checks whether this OPHandle has timed out.
     * @param currentTime The current time that is passed in to avoid multiple 
     * system calls.
     * @return The status of whether this OPHandle has timed out.
     */
    public boolean checkIdle( long currentTime )
    {
       // Never times out while checked out or while the timeout is NO_CONN_IDLE_TIMEOUT, and the
       // comparison is strict. With timeout 60000 and last use at 1000, currentTime 61000 is not
       // idle but 61001 is.
       if( !isCheckedOut() && 
           m_idleTimeout != MgwConstants.NO_CONN_IDLE_TIMEOUT && 
           (currentTime-m_timeLastUsed) > m_idleTimeout)
          {
             m_idle = true;
             if( getTracer().isEventLevel( 1, OPHandlePool.TRACE_EVENT ) )
             {
                getTracer().trace( 
                   MgwUtil.format( "OPHandle has timed out: {0}", 
                   toString() ),
                   1 );
             }
          }
       // Nothing here resets m_idle, so once true it stays true. The last-used time is 0 until
       // first set, so a handle never stamped counts as idle on the first scan with a timeout.
       return( m_idle );
    }

    /**
     * Set the time the OPHandle was last used.
     * @param timeLastUsed The time the OPHandle was last used.
     */
    public void setLastUsedTime( long timeLastUsed )
    {
       m_timeLastUsed = timeLastUsed;
    }

    /**
     * Get the time the OPHandle was last used.
     * @return The time the OPHandle was last used.
     */
    public long getTimeLastUsed()
    {
       return( m_timeLastUsed );
    }

    /**
     * Set the idle timeout for this OPHandle.  The idle timeout is used to
     * define a time after which the OPHandle must be idle before it is
     * considered timed out. 
     *
     * @param idleTimeout The idle timeout in milliseconds
     */
    public void setIdleTimeout( long idleTimeout )
    {
       // In milliseconds. It takes effect on the next checkIdle call and does not reset the
       // last-used time.
       m_idleTimeout = idleTimeout;
       if( getTracer().isEventLevel( 1, OPHandlePool.TRACE_EVENT ) )
       {
          if( idleTimeout == MgwConstants.NO_CONN_IDLE_TIMEOUT )
             getTracer().trace( 
                MgwUtil.format( "OPHandle has no idle timeout set: {0}", 
                   toString() ), 
                   1 );
          else
             getTracer().trace( 
                MgwUtil.format( "OPHandle has idle timeout set to {0}: {1}", 
                                 String.valueOf(idleTimeout), 
                                 toString() ), 
                                 1 );
       }
    }

    /**
     * Get the OPHandle idle timeout.
     *
     * @return The idle timeout for this OPHandle
     */
    public long getIdleTimeout()
    {
       return (m_idleTimeout);
    }

    /**
     * Add a producer to this OPHandle.
     * @param producerID the producer's id.
     * @param producer the producer.
     */
    public void addProducer( String producerID, MsgProducer producer )
    {
       // Hashtable rejects a null id or producer. An existing entry with the same id is replaced
       // without being destroyed.
       m_producers.put( producerID, producer );
    }

    /**
     * Add a consumer to this OPHandle.
     * @param consumerID the consumer's id.
     * @param consumer the consumer.
     */
    public void addConsumer( String consumerID, MsgConsumer consumer )
    {
       // Hashtable rejects a null id or consumer. An existing entry with the same id is replaced
       // without being destroyed.
       m_consumers.put( consumerID, consumer );
    }

    /**
     * Get a producer from this OPHandle.
     * @param producerID the producer's id.
     * @return The producer matching the specified producerID
     */
    public MsgProducer getProducer( String producerID )
    {
       return( (MsgProducer)m_producers.get( producerID ) );
    }

    /**
     * Get a consumer from this OPHandle.
     * @param consumerID the consumer's id.
     * @return The consumer matching the specified consumerID
     */
    public MsgConsumer getConsumer( String consumerID )
    {
       return( (MsgConsumer)m_consumers.get( consumerID ) );
    }

    /**
     * Close a consumer.
     * @param consumerID The id of the consumer to close.
     * @throws GatewayException if the consumer can't be closed
     */
    public void closeConsumer( String consumerID )
        throws GatewayException
    {
       // The entry is removed before destroying it, so it is gone from the table even if
       // destroyConsumer throws. An unknown id does nothing.
       MsgConsumer consumer = (MsgConsumer)m_consumers.remove( consumerID );
       if ( consumer != null )
       {
          destroyConsumer( consumer );
       }
    }

    /**
     * Close a producer.
     * @param producerID The id of the producer to close.
     * @throws GatewayException if the producer can't be closed
     */
    public void closeProducer( String producerID )
        throws GatewayException
    {
       // The entry is removed before destroying it, so it is gone from the table even if
       // destroyProducer throws. An unknown id does nothing.
       MsgProducer producer = (MsgProducer)m_producers.remove( producerID );
       if ( producer != null )
       {
          destroyProducer( producer );
       }
    }

    /**
     * Check whether this connection is connected.
     * @return boolean value indicating whether this connection is connected. 
     */
    public boolean isConnected()
    {
       // always connected here; subclasses may override with a real check
       return true;
    }

    // Virtual Methods 

    /**
     * Close an opHandle.
     *
     * @throws GatewayException if the opHandle can't be closed
     */
    public abstract void close()
      throws GatewayException;

    /**
     * Commit any pending operations in this Operation Handle.
     * @throws GatewayException if the opHandle can't be committed
     */
    public abstract void commit()
      throws GatewayException;

    /**
     * Rollback any pending operations in this Operation Handle.
     * @throws GatewayException if the opHandle can't be rolled back
     * @see OPHandle
     */
    public abstract void rollback()
      throws GatewayException;

    /**
     * Destroy  consumer.  No operations in this consumer can be used 
     * after calling this method.
     * 
     * @param consumer The consumer to destroy.
     * @throws GatewayException if the consumer can't be destroyed 
     */
    protected abstract void destroyConsumer( MsgConsumer consumer ) 
        throws GatewayException;

    /**
     * Destroy producer.  No operations in this producer can be used 
     * after calling this method.
     * 
     * @param producer The producer to destroy.
     * @throws GatewayException if the producer can't be destroyed 
     */
    protected abstract void destroyProducer( MsgProducer producer ) 
        throws GatewayException;

    /**
     * Set that the connection has been closed.
     */
    protected void setClosed()
    {
       // Only sets the flag, which makes isViable false. Releasing resources is left to the
       // subclass's close.
       m_closed = true;
    }

    /**
     * Return the id of this connection
     * @return The id of this connection
     */
    protected String getId()
    {
       return( m_id );
    }

    /**
     * Return the tracer object
     * @return The tracer object
     */
    protected Trace getTracer()
    {
       return( m_tracer );
    }

    /**
     * Return the Log object
     * @return The Log object
     */
    protected Log getLogger()
    {
       // m_tracer is null only when built with a null tracer and a null id.
       if( null != m_tracer )
       {
          return( m_tracer.getLogger() );
       }
       else
       {
          return( null );
       }
    }

    /**
     * Return the Trace component
     * @return The Trace component
     */
    protected int getComponent()
    {
       if( null != m_tracer )
       {
          return( m_tracer.getComponent() );
       }
       else
       {
          // 0 is returned when there is no tracer.
          return( 0 );
       }
    }

    /**
     * Return the facility used for tracing
     * @return The facility used for tracing
     */
    protected String getFacility()
    {
       if( null != m_tracer )
       {
          return( m_tracer.getFacility() );
       }
       else
       {
          return( null );
       }
    }
}

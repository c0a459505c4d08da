package oracle.mgw.drivers;

import java.util.ArrayList;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.Log;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.Trace;

/** Pool for managing OPHandles.<br/>
 * Handles are reused while checked in; new ones are created through the
 * PooledOPHandleFactory while the pool is below its maximum size.
 */
public class OPHandlePool
{
  // constants for pool tracing
  public static final int TRACE_LEVEL = 1;
  public static final int TRACE_EVENT = 4;

  /**
   * Public lock object, separate from the pool's own monitor.
   */
  public Object m_createHandleSyncObj = new Object();

  /**
   * Parameter specifiing that pool check should not include an idle connection check
   */
  private final static int NO_CHECK_IDLE = -1;

  private String                  m_poolId;
  // User must use synchronized methods when manipulating this list.
  // Otherwise, there could be various problems.
  private ArrayList               m_handles; 
  private Trace                   m_tracer;
  private int                     m_maxPoolSize;
  private PooledOPHandleFactory   m_handleFactory;

  /** Initialize the OPHandlePool.<br />
   * @param poolId - unique id for this pool - can help identifiy pool in traces/console output
   * @param initialSize, initial max number of handles to store in pool
   */
  public OPHandlePool(String poolId, int  initialSize)
  {
    // This constructor leaves the factory null; a factory must be set through setOPHandleFactory
    // before getHandle needs to create a handle.
    this(poolId,initialSize,null,null);
  }

  /** Constructor.
   *
   * @param initialSize, initial max number of handles to store in pool
   * @param factory, used to generate new OPHandles when not enough are available
   */
  public OPHandlePool(String poolId, int initialSize, PooledOPHandleFactory factory)
  {
    this(poolId,initialSize,factory,null);
  }

  /** Initialize the OPHandlePool.<br />
   * @param poolId - unique id for this pool - can help identifiy pool in traces/console output
   * @param initialSize, initial max number of handles to store in pool
   * @param tracer, the tracer to be obtained from the BaseType that will use this
   */
  public OPHandlePool(String poolId, int initialSize, Trace tracer)
  {
    this(poolId, initialSize, null, tracer);
  }

  /** Initialize the OPHandlePool.<br />
   * @param poolId - unique id for this pool - can help identifiy pool in traces/console output
   * @param initialSize, initial max number of handles to store in pool
   * @param factory, used to generate new OPHandles when not enough are available
   * @param tracer, the tracer to be obtained from the BaseType that will use this
   */
  public OPHandlePool(String poolId, int initialSize, PooledOPHandleFactory factory, Trace tracer)
  {
    m_poolId    = poolId;
    // initialSize is both the maximum pool size and the list's initial capacity.
    m_maxPoolSize  = initialSize;
    m_handles      = new ArrayList(initialSize);
    m_handleFactory = factory;
    // With no tracer, a new one is built on the global logger; with a poolId, a derived tracer
    // carries that id; otherwise the caller's tracer is shared.
    if(null  == tracer)
      m_tracer = new Trace(MgwLog.getLogger(), 0, null, poolId);
    else if(null != poolId)
      m_tracer = new Trace(tracer, poolId);
    else
      m_tracer = tracer;
  }

  /** the number of elements stored in this object */
  public int getNumberOfElements()
    {return m_handles.size();}

  public synchronized void setOPHandleFactory(PooledOPHandleFactory handleFactory, boolean invalidate)
  {
  	m_handleFactory = handleFactory;
  	// Existing handles are only marked invalid here; they remain in the list.
  	if(invalidate)markAllInvalid();
  }

  /* various synchronized methods make works on m_handles */

  /** Get a checked in OPHandle and check it out. Returns null if no handles available.
   **/
  public synchronized PooledOPHandle getHandle()
    throws GatewayException
  {
    PooledOPHandle resultHandle = null;
    PooledOPHandle handle = null;

    // Pruning first drops non-viable checked-in handles and trims to the maximum, without idle
    // checks, so the scan below sees only survivors.
    checkHandles();

    // The first checked-in handle wins; the list is in creation order because new handles are
    // appended.
    for (int i=0; i<m_handles.size(); i++)
    {
      handle = (PooledOPHandle)m_handles.get(i);
      if (handle != null)
      {
        if (!handle.isCheckedOut())
        {
          resultHandle = handle;
          break;
        }
      }
    }
    // A handle is created only when none is free and the pool is below its maximum; otherwise null
    // is returned. A factory exception propagates and nothing is added.
    if (resultHandle == null && m_handles.size() < m_maxPoolSize)
    {
      resultHandle = m_handleFactory.createOPHandle(this);
      m_handles.add(resultHandle);
    }

    if (resultHandle != null)
    {
      // Checkout happens under the pool lock, so two callers can never receive the same handle.
      resultHandle.checkout();
    }

    return resultHandle;
  }


  /**
   * Iterate through the handles in m_handles and check to make
   * sure they are in valid states for use.
   * @param currentTime the current system timestamp or -1 to skip the idle checks
   */
  public synchronized void checkHandles(long currentTime)
  {
    boolean increment;
    PooledOPHandle handle = null;
    int i = 0;
    // The index does not advance after a removal because the next element shifts into slot i.
    // Checked-out handles are never inspected or removed.
    while (i < m_handles.size())
    {
      increment = true;
      handle = (PooledOPHandle)m_handles.get(i);

      // If the OPHandle is not checked out, check it for idle and validity
      if (!handle.isCheckedOut())
      {
        if (currentTime != NO_CHECK_IDLE)
        {
          handle.checkIdle(currentTime);
        }

        if (!handle.isViable())
        {
          // NOTE: The handle will be closed if not closed already
          //       when it is removed whether it is invalid or not.

          m_handles.remove(i);
          increment = false;

          // The handle has already left the list, so a failed close is logged and the handle is
          // still dropped.
          if (!handle.isClosed())
          {
            try
            {
              handle.close();
            }
            catch(GatewayException ge)
            {
              getLogger().exception(getFacility(), ge);
            }
          }
        }
      }

      if (increment)
      {
        i++;
      }
    }

    removeExtraHandles();
  }

  /**
   * Iterate through the handles in m_handles and check to make
   * sure they are in valid states for use.
   */
  public synchronized void checkHandles()
  {
    checkHandles(NO_CHECK_IDLE);
  }

  /** Iterates throught the list and removes extra elements if any.
   * This scenario could occur if a user changes the number of elements stored
   * in the pool after having already stored some
   */
  protected synchronized void removeExtraHandles()
  {
    boolean increment = false;
    PooledOPHandle handle = null;

    int i = 0;
    // Removes checked-in handles from the front and skips checked-out ones, so the list may stay
    // above the maximum. Example: max 2 with [A out, B, C, D] drops B and C, leaving [A, D].
    if (m_handles.size() > m_maxPoolSize)
    {
      while (i < m_handles.size())
      {
        increment = true;
        handle = (PooledOPHandle)m_handles.get(i);

        // Stop removing handles when the number of handles is back down to max.
        if (m_handles.size() <= m_maxPoolSize)
        {
          break;
        }

        // If the OPHandle is checked out, don't remove it.
        if (!handle.isCheckedOut())
        {
          m_handles.remove(i);
          increment = false;

          if (!handle.isClosed())
          {
            try
            {
              handle.close();
            }
            catch(GatewayException ge)
            {
              getLogger().exception(getFacility(), ge);
            }
          }
        }

        if (increment)
        {
          i++;
        }
      } // While
    }
  }

  /** sets the maximum number of elements to be stored in this object
   * if in the object already if the new value is smaller */
  public synchronized void setMaxPoolSize(int size)
  {
    if(getTracer().isEventLevel(1,TRACE_EVENT))
    {
      getTracer().trace(new StringBuffer(150)
          .append("setting max pool size to ")
          .append(size).toString(),
          1);
    }

    // Shrinking takes effect through checkHandles; growing only lets getHandle create more
    // handles.
    m_maxPoolSize = size;
    checkHandles();
  }

  /** returns the max pool size */
  public int getMaxPoolSize()
  {
    return m_maxPoolSize;
  }

  /** sets all handles in this pool as invalid.
   */
  public synchronized void markAllInvalid()
  {
    if(getTracer().isEventLevel(1,TRACE_EVENT))
    {
      getTracer().trace("marking pooled OPHandles invalid", 1);
    }

    PooledOPHandle handle = null;
    for (int i=0; i<m_handles.size(); i++)
    {
      handle = (PooledOPHandle)m_handles.get(i);
      if (handle != null)
      {
        handle.markInvalid();
      }
    }
  }

  public synchronized PooledOPHandle[] getAllHandles()
  {
    // Returns a snapshot; later changes to the pool are not reflected in the array.
    return (PooledOPHandle[])m_handles.toArray(new PooledOPHandle[0]);
  }

  /** calls close() on each element - stores will not be accessible again */
  public synchronized void destroyHandles()
  {
    if(getTracer().isEventLevel(1,TRACE_EVENT))
    {
      getTracer().trace("destroying pooled OPHandles", 1);
    }
    PooledOPHandle handle = null;

    int i = 0;
    // Every non-null handle is removed, checked out or not; only null entries advance the index,
    // so only nulls remain at the end.
    while (i < m_handles.size())
    {
      handle = (PooledOPHandle)m_handles.get(i);
      if (handle != null)
      {
        m_handles.remove(i);
        if (! handle.isClosed())
        {
          try
          {
            handle.close();
          }
          catch(GatewayException ge)
          {
            if(getLogger() != null)  getLogger().exception(getFacility(), ge);
          }
        }
      }
      else
      {
        i++;
      }
    }
    handle = null;
  }

  /** true if all handles in the pool are checked in */
  public synchronized boolean allCheckedIn()
  {
    // Null entries are skipped, and an empty pool reports true.
    boolean checkedIn = true;
    PooledOPHandle handle = null;
    for (int i=0; i<m_handles.size(); i++)
    {
      handle = (PooledOPHandle)m_handles.get(i);
      if (handle != null)
      {
        if (handle.isCheckedOut())
        {
          checkedIn = false;
          break;
        }
      }
    }
    if(getTracer().isEventLevel(1,TRACE_EVENT))
    {
      getTracer().trace(new StringBuffer(150).append("all pooled OPHandles checked in? ").append(checkedIn).toString(),
                        1);
    }
    return checkedIn;
  }

  /** sets a user-settable id of this execution pool */
  public void setPoolId(String poolId)
    {m_poolId = poolId;}

  /**a getable id of this execution pool
   * there is no required format for this id but the user should try to
   *give each pool a unique ID to assist in identifying pool in logs etc.
   */    
  public String getPoolId()
    {return m_poolId;}

  // Methods for Trace variables 
  protected Trace getTracer()
    { return m_tracer;    }
  protected Log getLogger()
    { return m_tracer.getLogger();}
  protected String getFacility()
    { return m_tracer.getFacility(); }
  protected int getComponent()
    { return m_tracer.getComponent(); }
}

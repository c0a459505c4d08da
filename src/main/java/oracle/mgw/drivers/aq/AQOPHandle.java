package oracle.mgw.drivers.aq;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;

import oracle.jdbc.OracleConnection;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgProducer;
import oracle.mgw.common.Trace;
import oracle.mgw.drivers.BaseOPHandle;
import oracle.mgw.drivers.OPHandlePool;

/**
 * Provides a managed JDBC database connection.
 * <p>
 * Applications should not use this interface directly and should use only the interface as
 * defined by {@link oracle.mgw.common.OPHandle OPHandle}.
 */
public class AQOPHandle
    extends BaseOPHandle
{
  // ---------------------------------------------------------------------------
  // constants

  private static final int TRACE_EVENT = MgwLog.LOG_EVENT_OPHANDLE;
  /**
   * Sentinel for "no cache size applied yet". A request for -1 while unset returns early and never
   * touches the connection.
   */
  private static final int CACHE_SIZE_NOT_SET = -1;

  // ---------------------------------------------------------------------------
  // instance variables

  private Connection m_connection;
  /**
   * Last cache size applied to the connection. Reset to the sentinel on close.
   */
  private int m_stmtCacheSize;

  // ---------------------------------------------------------------------------
  // constructors

  /**
   * Create AQ object from JDBC Connection to database.
   * @param conn Connection instance to use
   * @param id ID assigned to object
   * @param tracer Trace instance to use
   */
  public AQOPHandle (Connection conn, String id, Trace tracer)
    throws GatewayException
  {
    super(tracer, id);

    initInstance(conn);
  }

  /**
   * Create AQ object from JDBC Connection to database (for object pooling)
   * @param conn Connection instance to use
   * @param id ID assigned to object
   * @param pool Pool to use
   * @param tracer Trace instance to use
   */
  public AQOPHandle (Connection conn, String id, OPHandlePool pool,
                     Trace tracer)
    throws GatewayException
  {
    super(tracer, pool.getPoolId(), pool);

    initInstance(conn);
  }

  /**
   * Shared by both constructors and run after super, so the tracer and toString are ready.
   * Connections from JdbcConnFactory are never null here, because initConnection rejects null.
   */
  private void initInstance (Connection conn)
    throws GatewayException
  {
    if (getTracer().isEventLevel(0, TRACE_EVENT))
    {
      String trcm = MgwUtil.format("creating OPHandle: {0}; connection: {1}",
                                   toString(), conn.toString());
      getTracer().trace(trcm, 0);
    }

    m_connection = conn;
    m_stmtCacheSize = CACHE_SIZE_NOT_SET;       // indicate not set
  }

  // ---------------------------------------------------------------------------
  // public methods

  /**
   * Close JDBC Connection.
   * <ol>
   * <li>Set this to closed status
   * <li>Perform rollback to get out of any bad states
   * <li>Close all producers & consumers
   * <li>Close the Connection
   * </ol>
   * This will only fail if there is an error closing the Connection.
   *
   * @see oracle.mgw.common.OPHandle#close
   */
  @Override
  public void close()
    throws GatewayException
  {
    // if already marked closed then we are done
    if (isClosed())
    {
      return;
    }

    if (getTracer().isEventLevel(0, TRACE_EVENT))
    {
      String trcm = MgwUtil.format("closing OPHandle: {0}; connection: {1}",
                                   toString(), m_connection.toString());
      getTracer().trace(trcm, 0);
    }

    // Marked closed before any step that can throw, so a repeated close returns at the isClosed
    // check even if this call fails partway.
    setClosed();

    // since we are closing, we should do a rollback in case there is a
    //  pending transaction; do this first before we start closing producers
    //  and consumers; this is in a try-catch block to protect against closing
    //  after it has already been rolledback
    try
    {
      if (null != m_connection)
      {
        m_connection.rollback();
      }
    }
    catch (SQLException sqlE)
    {
      // this is probably a closed on closed case
      getTracer().trace("rollback during close failed; SQL error: "+
                        sqlE.getErrorCode(), sqlE, 0);
    }

    // destroy any producers & consumers
    Enumeration e = m_producers.elements();

    while (e.hasMoreElements())
    {
      // Only AQMsgProducer entries are expected; any other type fails the cast. A GatewayException
      // from destroy propagates out of close, and the steps below are skipped.
      destroyProducer((AQMsgProducer)e.nextElement());
    }
    m_producers.clear();

    e = m_consumers.elements();
    while (e.hasMoreElements())
    {
      destroyConsumer((AQMsgConsumer)e.nextElement());
    }
    m_consumers.clear();

    // attempt to close the connection
    if (null != m_connection)
    {
      try
      {
        m_connection.close();
      }
      catch (SQLException sqlE)
      {
        if (getTracer().isLevel(3))
        {
          getTracer().trace("close failed; SQL error: "+
                            sqlE.getErrorCode(), sqlE, 3);
        }
        // Reported with error 242. The throw comes before m_connection is nulled, so the field
        // still refers to the failed connection.
        throw MgwUtil.GatewayException(sqlE, 242,
                                       String.valueOf(sqlE.getErrorCode()));
      }
    }

    // From here on, commit, rollback and setImplicitStmtCache fail with error 201 rather than a
    // NullPointerException.
    m_connection = null;
    // Keeps the sentinel consistent with having no connection.
    m_stmtCacheSize = CACHE_SIZE_NOT_SET;

    if (getTracer().isEventLevel(3, TRACE_EVENT))
    {
      getTracer().trace("closed OPHandle: "+toString(), 3);
    }
  }

  /**
   * Returns whether JDBC Connection is in an open connected state.
   *
   * @return true if Connection is in an open state
   */
  @Override
  public boolean isConnected()
  {
    // Reports false for a null connection, and also when isClosed itself throws; that error is
    // only traced.
    boolean connected = false;

    if (null != m_connection)
    {
      try
      {
        if (! m_connection.isClosed())
        {
          connected = true;
        }
      }
      catch (SQLException sqlE)
      {
        getTracer().trace("Connection.isClosed failed; SQL error: "+
                          sqlE.getErrorCode(), sqlE, 0);
      }
    }
    return connected;
  }

  /**
   * Commit database transaction.
   * <p>
   * MGW opens the database handle in connection manual commit mode. So applications must use
   * this method to commit any enqueue and dequeue operations and other database work
   * performed during message transaction.
   * @exception GatewayException if Connection not established, Connection already closed,
   *  or commit error occurs
   *
   * @see oracle.mgw.common.OPHandle#commit
   */
  @Override
  public void commit()
    throws GatewayException
  {
    // Also reached after close, since close nulls the connection.
    if (null == m_connection)
    {
      throw MgwUtil.GatewayException(null, 201,
                                     "no connection established");
    }

    try
    {
      m_connection.commit();
    }
    catch (SQLException sqlE)
    {
      if (getTracer().isLevel(3))
      {
        getTracer().trace("Connection.commit failed; SQL error: "+
                          sqlE.getErrorCode(), sqlE, 3);
      }
      throw MgwUtil.GatewayException(sqlE, 215);
    }
  }

  /**
   * Rollback database transaction.
   * <p>
   * MGW opens the database handle in connection manual commit mode. So applications must use
   * this method to rollback any enqueue and dequeue operations and other database work
   * performed during message transaction.
   * @exception GatewayException if Connection not established, Connection already closed,
   *  or rollback error occurs
   *
   * @see oracle.mgw.common.OPHandle#rollback
   */
  @Override
  public void rollback()
    throws GatewayException
  {
    if (null == m_connection)
    {
      throw MgwUtil.GatewayException(null, 201,
                                     "no connection established");
    }

    try
    {
      m_connection.rollback();
    }
    catch (SQLException sqlE)
    {
      if (getTracer().isLevel(3))
      {
        getTracer().trace("Connection.rollback failed; SQL error: "+
                          sqlE.getErrorCode(), sqlE, 3);
      }
      throw MgwUtil.GatewayException(sqlE, 216);
    }
  }

  /**
   * Get the JDBC Connection used by this object.
   * This method should only be used by MGW and not applications.
   *
   * @return the JDBC Connection object
   */
  public Connection getConnection()
  {
    return m_connection;
  }

  /**
   * Set the implicit cache size on the JDBC Connection.
   * This method should only be used by MGW and not applications.
   *
   * @param cacheSize the cache size (0 or less means disabled)
   */
  public void setImplicitStmtCache (int cacheSize)
    throws GatewayException
  {
    // Checked before the null-connection test, so repeating the current size succeeds even with no
    // connection.
    if (m_stmtCacheSize == cacheSize)
    {
      return;                   // value requested was already set
    }

    if (null == m_connection)
    {
      throw MgwUtil.GatewayException(null, 201,
                                     "no connection established");
    }

    try
    {
      // Requires an Oracle JDBC connection. Any other Connection type fails this cast, and the
      // ClassCastException is not caught below.
      OracleConnection oconn = (OracleConnection)m_connection;

      // Set the implicit cache size
      if (cacheSize > 0)
      {
        oconn.setImplicitCachingEnabled(true);
        oconn.setStatementCacheSize(cacheSize);
      }
      else
      {
        // Any size of 0 or less ends the same way, with caching off and size 0. The requested
        // value is still what gets recorded, e.g. -5.
        oconn.setImplicitCachingEnabled(false);
        oconn.setStatementCacheSize(0);
      }
      // Recorded only after both driver calls succeed, so a failed attempt is not skipped as
      // "already set" next time.
      m_stmtCacheSize = cacheSize;

      if (getTracer().isEventLevel(0, TRACE_EVENT))
      {
        getTracer().trace("statement cache size: "+cacheSize, 0);
      }
    }
    catch (SQLException sqlE)
    {
      if (getTracer().isLevel(3))
      {
        getTracer().trace("set implicit caching failed; SQL error: "+
                          sqlE.getErrorCode(), sqlE, 3);
      }
      throw MgwUtil.GatewayException(sqlE, 243,
                                     String.valueOf(sqlE.getErrorCode()));
    }
  }

  // ---------------------------------------------------------------------
  // protected methods

  /**
   * Perform any cleanup when destroying a consumer.
   *
   * @param consumer the consumer to destroy
   */
  @Override
  protected void destroyConsumer (MsgConsumer consumer)
    throws GatewayException
  {
    // A null consumer is ignored. A non-null one must be an AQMsgConsumer.
    if (null != consumer)
    {
      ((AQMsgConsumer)consumer).destroy();
    }
  }

  /**
   * Perform any cleanup when destroying a producer.
   *
   * @param producer the producer to destroy
   */
  @Override
  protected void destroyProducer (MsgProducer producer)
    throws GatewayException
  {
    if (null != producer)
    {
      ((AQMsgProducer)producer).destroy();
    }
  }

} // AQOPHandle

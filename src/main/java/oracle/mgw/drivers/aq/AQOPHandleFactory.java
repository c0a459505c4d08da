package oracle.mgw.drivers.aq;

import java.sql.Connection;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwConstants;
import oracle.mgw.common.Trace;
import oracle.mgw.drivers.OPHandlePool;
import oracle.mgw.drivers.PooledOPHandle;
import oracle.mgw.drivers.PooledOPHandleFactory;

/**
 * <p>
 * <i>[for internal use of MGW]</i><br>
 * Factory to create JDBC Connection in an AQOPHandle object.
 *
 */
public class AQOPHandleFactory
  implements PooledOPHandleFactory
{
  // ---------------------------------------------------------------------------
  // constants

  public static final int NO_IMPLICIT_STMT_CACHE = -1;

  // ---------------------------------------------------------------------------
  // instance variables

  private Trace m_tracer;
  private String m_id;
  private JdbcConnFactory m_connFactory;
  /**
   * NO_IMPLICIT_STMT_CACHE (-1) leaves the connection's cache setting untouched. Any other value
   * of 0 or less turns caching off.
   */
  private int m_implicitStmtCacheSize;

  // ---------------------------------------------------------------------------
  // constructors

  /**
   * Create factory object.
   *
   * @param connFactory the JDBC connection factory
   * @param id ID assigned to created handles
   * @param tracer Trace object to use
   */
  public AQOPHandleFactory (JdbcConnFactory connFactory, String id,
                            Trace tracer)
  {
    this(connFactory, NO_IMPLICIT_STMT_CACHE, id, tracer);
  }

  /**
   * Create factory object with implicit cache enabled.
   *
   * @param connFactory the JDBC connection factory
   * @param implicitStmtCacheSize the default implicit cache size (0 means disabled)
   * @param id ID assigned to created handles
   * @param tracer Trace object to use
   */
  public AQOPHandleFactory (JdbcConnFactory connFactory,
                            int implicitStmtCacheSize,
                            String id, Trace tracer)
  {
    m_connFactory = connFactory;
    m_implicitStmtCacheSize = implicitStmtCacheSize;
    m_id = id;
    m_tracer = tracer;
  }

  // ---------------------------------------------------------------------------
  // public methods

  /**
   * Create an object.
   *
   * @return object to use
   */
  @Override
  public PooledOPHandle createOPHandle()
    throws GatewayException
  {
    // A null pool selects the non-pooled handle constructor.
    return createOPHandle(null);
  }

  /**
   * Create an object.
   *
   * @param pool associated OPHandle pool, which is needed by pooled OPHandles
   * @return object to use
   */
  @Override
  public PooledOPHandle createOPHandle (OPHandlePool pool)
    throws GatewayException
  {
    AQOPHandle oph = null;

    // From here the connection belongs to the handle, whose close rolls it back and closes it.
    Connection conn = createConnection();

    if (null == pool)
    {
      oph = new AQOPHandle(conn, m_id, m_tracer);
    }
    else
    {
      // A pooled handle takes its id from pool.getPoolId(), so m_id is passed but not used for it.
      oph = new AQOPHandle(conn, m_id, pool, m_tracer);
    }

    // Applied after construction because the handle holds the connection the cache settings go on.
    if (NO_IMPLICIT_STMT_CACHE != m_implicitStmtCacheSize)
    {
      oph.setImplicitStmtCache(m_implicitStmtCacheSize);
    }
    oph.setIdleTimeout(MgwConstants.connIdleTimeout());

    return oph;
  }

  // ---------------------------------------------------------------------
  // protected methods

  /**
   * Create a JDBC connection.
   */
  protected Connection createConnection()
    throws GatewayException
  {
    return m_connFactory.getConnection();
  }

} // AQOPHandleFactory

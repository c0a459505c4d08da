package oracle.mgw.drivers.aq;

import java.sql.SQLException;
import java.util.Properties;

import oracle.jdbc.pool.OracleOCIConnectionPool;
import oracle.mgw.common.ApiTrace;
import oracle.mgw.common.DBParams;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.Trace;

/**
 ** Holds an OCI Pool and cares about creation and removal of the pool.
 **
 ** <p>
 **
 */
public class OCIPoolHolder
{

  /** API tracer handler **/
  private ApiTrace m_apiTracer;

  /** DB username used for connection pool **/
  private String m_username;

  /** DB password used for connection pool **/
  private String m_password;

  /** OCI URL of the OCI connection pool **/
  private String m_url;

  /** Current Pool Setting (maximum connections) */
  private int m_cpMaxLimit;

  /** OCI connection pool object **/
  private OracleOCIConnectionPool m_ociPool;

  /** Usage reference counter */
  private int m_refCount;


  /**************************************************************************/
  /**
   ** Creates a new OCIPoolHolder instance.
   **
   ** @param  dbParams    database connection parameters
   ** @param  maxLimit    maximum size of the connection pool
   ** @param  tracer      handler for tracing
   **
   */
  public OCIPoolHolder(DBParams dbParams, int maxLimit, Trace tracer)
    throws GatewayException
  {
    // The pool is not created here. The first requestPool creates it with the settings captured
    // now.
    m_apiTracer = new ApiTrace(tracer, MgwUtil.classNRef(this));
    String url = AQConnectionMgr.getConnectionURL(dbParams.getConnType()
                                                 ,dbParams.getDatabase());
    m_username = dbParams.getUserName();
    m_password = dbParams.getPassword();
    m_url      = url;

    // maximum connection pool size
    m_cpMaxLimit = maxLimit;

    // init
    m_ociPool = null;
    m_refCount = 0;

  }

  /**************************************************************************/
  /**
   ** Request usage of the OCI Connection Pool.
   **
   ** @return  The <code>OracleOCIConnectionPool</code> object.
   **
   ** @throws  GatewayException   If a severe error occurred.
   **
   */
  public synchronized OracleOCIConnectionPool requestPool()
    throws GatewayException
  {
    final String method = "requestPool";

    // tracing
    if (m_apiTracer.isTraceEntry())
      m_apiTracer.methodEntry(method, "ref="+m_refCount);

    // if no pool exists, create a new one
    boolean created = false;
    // The pool exists exactly while the count is above zero. The first requester creates it.
    if (0 == m_refCount)
    {
      // If creation throws, the count is not incremented, so the next request retries creation.
      createPool();
      created = true;
    }
    // count the number of references on the pool
    m_refCount++;

    if (m_apiTracer.isTraceExit())
      m_apiTracer.methodExit(method
                            ,new StringBuffer(150)
                                      .append("ref=").append(m_refCount)
                                      .append(", created=").append(created)
                                      .toString());
    // return the pool
    return m_ociPool;

  }

  /**************************************************************************/
  /**
   ** Release usage of the OCI Connection Pool.
   **
   ** @throws  GatewayException   If a severe error occurred.
   **
   */
  public synchronized void releasePool()
    throws GatewayException
  {
    final String method = "releasePool";

    if (m_apiTracer.isTraceEntry())
      m_apiTracer.methodEntry(method, "ref="+m_refCount);

    // count the number of references on the pool
    boolean closed = false;
    // The count never goes below zero. An extra release at zero still calls closePool, which does
    // nothing once the pool is null.
    if (m_refCount > 0)
      m_refCount--;
    // The last release closes the pool. A later requestPool builds a new one with the current max
    // limit.
    if (0 == m_refCount)
    {
      // close the pool
      closePool();
      closed = true;
    }

    if (m_apiTracer.isTraceExit())
      m_apiTracer.methodExit(method, "ref="+m_refCount+", closed="+closed);

  }

  /**************************************************************************/
  /**
   ** Returns the <code>OracleOCIConnectionPool</code> object held
   ** by this instance.
   **
   ** @return  The <code>OracleOCIConnectionPool</code> object.
   **
   */
  public synchronized OracleOCIConnectionPool getPool()
  {
    // Returns null while no references are held, and does not change the count.
    return m_ociPool;

  }

  /**************************************************************************/
  /**
   ** Sets a new maximum limit for OCI Connection Pool.
   **
   ** @param  maxLimit    The new <code>maxLimit</code> pool setting.
   **
   ** @throws  GatewayException     if an error occurs while setting the
   **                               new pool configuration.
   */
  public synchronized void setMaxLimit(int maxLimit)
    throws GatewayException
  {
    final String method = "setMaxLimit";

    if (m_apiTracer.isTraceEntry())
      m_apiTracer.methodEntry(method, String.valueOf(maxLimit));

    // corrections and validations of new setting;
    // minimum is always 1
    m_cpMaxLimit = Math.max(1, maxLimit);

    // set the new pool configuration
    setPoolConfig(getPoolProp());

    m_apiTracer.methodExit(method);

  }


  /**
   ** Creates the OCI connection pool.
   **
   ** @throws  GatewayException   If a severe error occurred.
   **
   */
  protected void createPool()
    throws GatewayException
  {
    final String method = "createPool";

    // Only the URL and user name are traced, never the password.
    if (m_apiTracer.isTraceEntry())
      m_apiTracer.methodEntry(method
                             ,new StringBuffer(150)
                                .append("url=").append(m_url)
                                .append(", user=").append(m_username)
                                .toString());
    Properties info = getPoolProp();
    if (m_apiTracer.isLevel(3))
      m_apiTracer.trace(method, "OCI Pool Config:\n"+info.toString(), 3);

    // create the pool and set configuration
    try
    {
      // m_ociPool is assigned only if construction succeeds. On failure it stays null.
      m_ociPool = new OracleOCIConnectionPool(m_username, m_password, m_url, info);

    } catch(SQLException sqlE) {
      throw MgwUtil.GatewayException(sqlE
                                    ,241
                                    ,String.valueOf(sqlE.getErrorCode())
                                    ,m_url);
    }
  }

  /**************************************************************************/
  /**
   ** Closes the OCI connection pool.
   **
   ** @throws  GatewayException   If a severe error occurred.
   **
   */
  protected void closePool()
    throws GatewayException
  {
    if (null != m_ociPool)
    {
      try
      {
        m_ociPool.close();
      } catch(SQLException sqlE) {
        throw MgwUtil.GatewayException(sqlE
                                      ,242
                                      ,String.valueOf(sqlE.getErrorCode()));
      }
      // Cleared only after close succeeds. A failing close leaves the reference set.
      m_ociPool = null;
    }
  }

  /**************************************************************************/
  /**
   ** Passes the configuration of the OCI connection pool.
   **
   ** @param info Either null to use default values, or a non-null value giving
   **             specific property values.
   **             The possible values are:
   **             <table border="1" cellpadding="3" cellspacing="0" width="100%">
   **             <tr><td><b>Parameter</b></td><td><b>Description</b></td></tr>
   **             <tr><td>connpool_min_limit</td>
   **                 <td>The minimal (initial) size of the connection pool.</td></tr>
   **             <tr><td>connpool_max_limit</td>
   **                 <td>The maximum upper bound of the connection pool.</td></tr>
   **             <tr><td>connpool_increment</td>
   **                 <td>When a connection is requested and none of the
   **                     connections does belong to the pool, then the connection
   **                     pool is incremented by this number.</td></tr>
   **             <tr><td>connpool_timeout</td>
   **                 <td>When a connection is idle for more than this
   **                     timeout period (in seconds) and number of open
   **                     connections currently exceeds minimum limit,
   **                     the connection is closed.</td></tr>
   **             <tr><td>connpool_ttl_timeout</td>
   **                 <td>Any pooled connection idle for more than
   **                     this timeout period (in seconds) is closed
   **                     and removed from the pool.</td></tr>
   **             <tr><td>connpool_nowait</td>
   **                 <td>Set this property to "true" or "yes" in order to see
   **                     that an error code 17008 is immediately thrown
   **                     if no connection is available in the pool.</td></tr>
   **             <tr><td>connpool_wait_timeout</td>
   **                 <td>When a connection is requested and none of the
   **                     connections does belong to the pool, then a wait
   **                     period occurs before a new connection gets created.
   **                     This value is the wait timeout in seconds.
   **                     Set to 0 to avoid waiting time.</td></tr>
   **             <tr><td>connpool_inactivity_timeout</td>
   **                 <td>If a connection is idle for more than this
   **                     timeout period (in seconds), then it
   **                     is closed even if this closure leads to
   **                     a number of open connections smaller than
   **                     the minimum limit.</td></tr>
   **             <tr><td>connpool_pooled_inactivity_timeout</td>
   **                 <td>If a pooled connection is idle for more than this
   **                     timeout period (in seconds), then it releases
   **                     some internal resources. Use this property to
   **                     reduce the server resources occupied by
   **                     idle pooled connections.</td></tr>
   **             </table>              
   **
   ** @throws  GatewayException   If a severe error occurred.
   **
   */
  protected void setPoolConfig(Properties info)
    throws GatewayException
  {
    final String method = "setPoolConfig";

    m_apiTracer.methodEntry(method);
    if (m_apiTracer.isLevel(3))
      m_apiTracer.trace(method, "OCI Pool Config:\n"+info.toString(), 3);

    boolean updated = false;
    // Does nothing when no pool exists. The trace then reports false.
    if (null != m_ociPool)
    {
      try
      {
        // set the pool configuration
        m_ociPool.setPoolConfig(info);
        updated = true;

      } catch (SQLException sqlE) {
        throw MgwUtil.GatewayException(sqlE
                                      ,243
                                      ,String.valueOf(sqlE.getErrorCode()));
      }
    }
    if (m_apiTracer.isTraceExit())
      m_apiTracer.methodExit(method, String.valueOf(updated));
  }

  /**************************************************************************/
  /**
   ** Prepare the configuration parameter of the OCI connection pool.
   **
   ** @return The pool properties <code>connpool_min_limit</code>,
   **         <code>connpool_max_limit</code> and
   **         <code>connpool_increment</code>.
   **
   */
  protected Properties getPoolProp()
  {
    Properties prop = new Properties();

    // update the current pool configuration
    int cpMinLimit   = 1;    // minimum pool size
    // Example: m_cpMaxLimit 5 gives min 1, max 5, increment 1. A limit of 0 or 1 gives min 1, max
    // 1, increment 0.
    int cpMaxLimit   = Math.max(1, m_cpMaxLimit);
    int cpIncrement  = 1;    // usually the same as min size
    
    // if max connections <= min connections don't use increment
    if (cpMaxLimit == cpMinLimit)
      cpIncrement = 0;

    // Properties values are passed as strings.
    prop.put("connpool_min_limit", String.valueOf(cpMinLimit));
    prop.put("connpool_max_limit", String.valueOf(cpMaxLimit));
    prop.put("connpool_increment", String.valueOf(cpIncrement));

    return prop;

  }

}

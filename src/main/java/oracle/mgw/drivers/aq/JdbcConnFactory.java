package oracle.mgw.drivers.aq;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.pool.OracleDataSource;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.Trace;

/**
 * Factory to create JDBC Connection managing state associated with creating the connection.
 * <p>
 * The parameters used when creating the connection must be defined when initializing
 * this factory instance.
 */
public class JdbcConnFactory
{
  // ---------------------------------------------------------------------------
  // instance variables

  private Trace m_tracer;
  /**
   * A non-null data source selects that path in getConnection. Otherwise the connection-manager
   * fields are used.
   */
  private OracleDataSource m_dataSource;
  private int m_connType;
  private String m_database;
  private String m_username;
  private String m_password;

  // ---------------------------------------------------------------------------
  // constructors

  /**
   * Constructor for creating this factory object.
   * Every call to getConnection in turn creates a new connection to the database.
   * This version is used when JDBC connections are routed through the Connection Manager.
   * @param connType connection type
   * @param database database name to connect to
   * @param username username to use
   * @param password plain text password to use
   * @param tracer Trace instance to use
   */
  public JdbcConnFactory (int connType, String database, String username, String password,
                          Trace tracer)
  {
    m_tracer = tracer;
    m_dataSource = null;
    m_connType = connType;
    m_database = database;
    m_username = username;
    m_password = password;
  }

  /**
   * Constructor for creating this factory object with an OracleDataSource.
   * Every call to getConnection in turn creates a new connection to the database.
   * @param dataSource OracleDataSource to create connection
   * @param tracer Trace instance to use
   */
  public JdbcConnFactory (OracleDataSource dataSource, Trace tracer)
  {
    m_tracer = tracer;
    // The connection-manager fields stay at their defaults here and are unused on this path.
    m_dataSource = dataSource;
  }

  // ---------------------------------------------------------------------------
  // public methods

  /**
   * Creates a new connection to the database using the parameters initially specified.
   * @return a Connection instance to use
   * @exception GatewayException if connection failed for any reason
   */
  public synchronized Connection getConnection ()
    throws GatewayException
  {
    // Synchronized, so connection creation on one factory is serialized across threads.
    if (m_tracer.isLevel(1))
    {
      m_tracer.trace("creating database connection", 1);
    }

    Connection conn = null;

    if (null != m_dataSource)
    {
      conn = getConnection_ODS();
    }
    else
    {
      conn = getConnection_ConnMgr();
    }

    // Both paths pass through here, so every returned connection is non-null with auto-commit off.
    // AQOPHandle's commit and rollback depend on that.
    initConnection(conn);

    if (m_tracer.isLevel(3))
    {
      m_tracer.trace("JdbcConnFactory: created connection: "+conn, 3);
    }

    return conn;
  }

  /**
   * Close the factory; currently does nothing.
   */
  public synchronized void close ()  throws GatewayException
  {
  }

  // ---------------------------------------------------------------------------
  // protected methods

  /**
   * Create connection using OracleDataSource.
   */
  protected Connection getConnection_ODS ()  throws GatewayException
  {
    Connection conn = null;

    try
    {
      conn = m_dataSource.getConnection();
    }
    catch (SQLException sqlE)
    {
      String url = null;
      try
      {
        // The URL only enriches the error message. A failure to read it leaves null instead of
        // hiding the original SQLException.
        url = m_dataSource.getURL();
      }
      catch (SQLException dummyE) { ; }

      throw MgwUtil.GatewayException(sqlE, 241,
                                     String.valueOf(sqlE.getErrorCode()), url);
    }
    return conn;
  }

  /**
   * Create connection using Connection Manager.
   */
  protected Connection getConnection_ConnMgr ()  throws GatewayException
  {
    return AQConnectionMgr.getConnection(m_connType, m_database, m_username, m_password);
  }

  /**
   * Initialize connection obtained from database.
   *  @param conn the Connection to initialize
   */
  protected void initConnection (Connection conn)  throws GatewayException
  {
    if (null == conn)
    {
      // Error 201 is raised when the connection manager path yields null.
      throw MgwUtil.GatewayException(null, 201, "JDBC Connection is NULL");
    }

    // set auto-commit off
    try
    {
      // Auto-commit must be off because enqueue and dequeue work is committed or rolled back
      // explicitly through the handle.
      conn.setAutoCommit(false);
    }
    catch (SQLException sqlE)
    {
      throw MgwUtil.GatewayException(sqlE, 243,
                                     String.valueOf(sqlE.getErrorCode()));
    }
  }

} // JdbcConnFactory

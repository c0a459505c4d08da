package oracle.mgw.drivers.aq;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;

import oracle.jdbc.OracleDriver;
import oracle.jdbc.pool.OracleDataSource;
import oracle.mgw.common.DBParams;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwUtil;

/**
 * Obtains connections to an AQ database through JDBC.
 */
public class AQConnectionMgr
{
  /** JDBC connection URL prefixes for OCI and Thin connections */
  public static final String OCI_PROTOCOL_URL = "jdbc:oracle:oci:@";
  public static final String THIN_PROTOCOL_URL = "jdbc:oracle:thin:@";

  /**
   * Create connection to database for AQ link. Can be an OCI or a JDBC Thin connection.
   * 
   * @param connType OCI or Thin connection
   * @param database optional database for the connection
   * @param user - database username, optional for OCI
   * @param password - database password, optional for OCI
   * @return Connection - database connection ready for AQ Operations
   * @throws GatewayException if no supported connection type is passed in or the connection fails
   */
  static Connection getConnection(int connType,
                                  String database,
                                  String user,
                                  String password)
    throws GatewayException
  {
    Connection conn = null;
    String connStr = null;

    // The URL is built outside the try block, so an unsupported connType fails with error 201
    // before any connection attempt.
    connStr = getConnectionURL(connType, database);
  
    try 
    {
      OracleDataSource ods = new OracleDataSource();
      ods.setURL(connStr);
      // user and password may be null for OCI connections.
      conn = ods.getConnection(user, password);
    }
    catch (SQLException sqlE)
    {
      // The error carries the JDBC error code and the URL. The URL holds the database but no
      // credentials.
      throw MgwUtil.GatewayException(sqlE,
                                     241,
                                     String.valueOf(sqlE.getErrorCode()),
                                     connStr);
    }
  
    // set autocommit to false
    try
    {
      // Autocommit is turned off, so every AQ operation on this connection needs an explicit
      // commit or rollback by the caller.
      conn.setAutoCommit(false);
    }
    catch (SQLException sqlE)
    {
      throw MgwUtil.GatewayException(sqlE,
                                     243,
                                     String.valueOf(sqlE.getErrorCode()));
    }

    return conn;
  }

  /**
   * Create connection to database for AQ link using {@link DriverManager}.
   * 
   * @param connType OCI or Thin connection
   * @param database optional database for the connection
   * @param user - database username, optional for OCI
   * @param password - database password, optional for OCI
   * @return Connection - database connection ready for AQ Operations
   * @throws GatewayException if no supported connection type is passed in or the connection fails
   */
  static Connection getConnection_DriverManager(int connType,
                                                String database,
                                                String user,
                                                String password)
    throws GatewayException
  {
    Connection conn = null;
    String connStr = null;

    // use DriverManager

    connStr = getConnectionURL(connType, database);

    //Connect to Database
    try 
    {
      // The Oracle driver is registered at most once per class loader. Later calls only check the
      // flag.
      registerDriver();
      conn = DriverManager.getConnection(connStr, user, password);
    }
    catch (SQLException sqlE)
    {
      throw MgwUtil.GatewayException(sqlE,
                                     241,
                                     String.valueOf(sqlE.getErrorCode()),
                                     connStr);
    }

    // set autocommit to false
    try
    {
      conn.setAutoCommit(false);
    }
    catch (SQLException sqlE)
    {
      throw MgwUtil.GatewayException(sqlE,
                                     243,
                                     String.valueOf(sqlE.getErrorCode()));
    }

    return conn;
  }

  /**
   * Retrieve the JDBC connection URL for specified connection type.
   *
   * @param connType OCI (1) or Thin (2) connection
   * @param database optional database for the connection
   * @return the JDBC connection URL for the specified connection type and database
   * @throws GatewayException if no supported connection type is passed in
   */
  public static String getConnectionURL(int connType,
                                        String database)
    throws GatewayException
  {
    String url = null;

    if (DBParams.CONN_TYPE_OCI == connType)
    {
      url = OCI_PROTOCOL_URL;
      // A null database gives the bare prefix. Database "db1" gives "jdbc:oracle:oci:@db1", and
      // the Thin branch builds its URL the same way.
      if (null != database)
        url += database;
    }
    else if (DBParams.CONN_TYPE_THIN == connType)
    {
      url = THIN_PROTOCOL_URL;
      if (null != database)
        url += database;
    }
    else // invalid connection type
      throw MgwUtil.GatewayException(null,
                                     201,
                                     "invalid connection type: " + connType);

    return url;
  }

  /**
   * Static synchronized, so two threads cannot both see the flag unset and register the driver
   * twice.
   */
  private synchronized static void registerDriver()
    throws SQLException
  {
    if (!s_registered)
    {
      Driver oracleDriver = new OracleDriver();
      DriverManager.registerDriver(oracleDriver);
      s_registered = true;    
    }
  }

  /** indicates whether the oracle JDBC driver has been registered yet **/
  private static boolean s_registered = false;

}

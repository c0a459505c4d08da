package oracle.mgw.common;

/**
 * This class holds Database connection parameters and useful functions.
 */
public class DBParams
{
  /** constant for OCI connection */
  public static final int CONN_TYPE_OCI  = 1;
  /** constant for JDBC-Thin connection */
  public static final int CONN_TYPE_THIN = 2;

  //----------------------------------------------------------------------------
  
  private String m_dbDatabase;
  private String m_dbUser;
  private String m_dbPasswd;
  private int    m_dbConnType;
  
  //--------------------------------------------------------------------------
  /**
   * Constructor with connection type as a constant.
   * @param database Database name
   * @param user  Database user
   * @param passwd Database password
   * @param connType Connection type -- CONN_TYPE_OCI/CONN_TYPE_THIN
   */
  public DBParams(String database, String user, String passwd, int connType)
  {
    m_dbDatabase = database;
    m_dbUser = user;
    m_dbPasswd = passwd;
    // connType is stored unchecked. A value other than CONN_TYPE_OCI or CONN_TYPE_THIN is kept and
    // reported as "unknown" by getConnTypeStr.
    m_dbConnType = connType;
  }
  
  //--------------------------------------------------------------------------
  /**
   * Constructor with connection type in String.
   * @param database Database name
   * @param user  Database user
   * @param passwd Database password
   * @param connType Connection types -- oci/thin
   */
  public DBParams(String database, String user, String passwd, String connType)
  {
    m_dbDatabase = database;
    m_dbUser = user;
    m_dbPasswd = passwd;
    // The String form can only yield CONN_TYPE_OCI or CONN_TYPE_THIN.
    m_dbConnType = strToConnType(connType);
  }
  
  //--------------------------------------------------------------------------
  /**
   * Returns the Database name.
   */
  public String getDatabase()
  {
    return m_dbDatabase;
  }
  
  //--------------------------------------------------------------------------
  /**
   * Returns the Database user
   */
  public String getUserName()
  {
    return m_dbUser;
  }
  
  //--------------------------------------------------------------------------
  /**
   * Returns the Database password.
   */
  public String getPassword()
  {
    return m_dbPasswd;
  }
  
  //--------------------------------------------------------------------------
  /**
   * Returns the Database connection type
   */
  public int getConnType()
  {
    return m_dbConnType;
  }
  
  //--------------------------------------------------------------------------
  /**
   * Returns the Database connection type as a String
   */
  public String getConnTypeStr()
  {
    // The strings returned here are accepted back by strToConnType; "unknown" would map back to
    // OCI.
    if (CONN_TYPE_OCI == m_dbConnType)
      return "oci";
    else if (CONN_TYPE_THIN == m_dbConnType)
      return "thin";
    else
      return "unknown";
  }
  
  //--------------------------------------------------------------------------
  /**
   * Converts a connection type String to its constant; anything other than
   * "thin" is OCI.
   */
  public static int strToConnType(String str)
  {
    // Case is ignored, so "THIN" selects thin. A null, "", "oci" or any misspelling all map to
    // OCI.
    if ("thin".equalsIgnoreCase(str))
      return CONN_TYPE_THIN;
    else
      return CONN_TYPE_OCI;
  }
  
} // end of class DBParams

/*
 * Maps the database object type SYS.MGW_MQSERIES_PROPERTIES to a Java object whose ten attributes
 * live in a MutableStruct. It also calls that type's CONSTRUCT and ALTER_CONSTRUCT functions.
 * Setters write into the struct by position, toDatum turns it into a STRUCT on a given connection,
 * and create builds an instance back from a STRUCT. A connection comes from an explicit
 * Connection, a SQLJ DefaultContext or a DataSource, and release and closeConnection reset these
 * shared fields. The two call methods run through getConnectionContext and retry once on failure
 * when a DataSource can supply a new connection.
 */
package oracle.mgw.admin.sqlj;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.MutableStruct;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

public class MgwMqseriesProperties implements ORAData, ORADataFactory
{
  /**
   * Type name passed to toDatum and used to register the STRUCT out parameter of both PL/SQL
   * calls.
   */
  public static final String _SQL_NAME = "SYS.MGW_MQSERIES_PROPERTIES";
  public    static final    int _SQL_TYPECODE   = OracleTypes.STRUCT;
  
  /**
   * connection, dataSource and connectionContext are the sources that getConnection and
   * getConnectionContext draw from; release clears all three.
   */
  protected Connection connection = null;
  protected javax.sql.DataSource dataSource = null;
  
  public void setDataSource(javax.sql.DataSource ds) throws java.sql.SQLException
  {    
    // release runs before the assignment because it nulls dataSource; in the other order the new
    // source would be wiped at once.
    release();
    dataSource = ds;
  }
  
  /**
   * The name is looked up under java:comp/env/, so "jdbc/x" becomes "java:comp/env/jdbc/x". Any
   * failure is rethrown as a SQLException that carries the location and the cause's message,
   * including a missing naming class or a lookup result that is not a DataSource.
   */
  public void setDataSourceLocation(String dataSourceLocation)
    throws SQLException
  {      
    // the JNDI InitialContext is looked up by reflection
                                                                              
    try
    {
      Class cls   = Class.forName("javax.naming.InitialContext");
      Object ctx  = cls.newInstance();
      java.lang.reflect.Method meth = cls.getMethod("lookup",
                                                    new Class[] {String.class});
      javax.sql.DataSource ds = (javax.sql.DataSource) meth.invoke(ctx,
                        new Object[] {"java:comp/env/"+dataSourceLocation});
      setDataSource(ds);
    }
    catch (Exception e)
    {
        throw new SQLException
          ("Error initializing DataSource at "+dataSourceLocation+": "+e.getMessage());
    }
  }
  
  /**
   * Tries the cached connection first, then the context's connection, which is returned but not
   * cached, then a new one from the data source, which is cached; returns null when none is set.
   */
  public Connection getConnection() throws java.sql.SQLException 
  {
    if (connection != null) 
    {
      return connection;
    }
             
    if (connectionContext != null)
    {
      return connectionContext.getConnection();
    }
    
    if (dataSource != null)
    {
      connection = dataSource.getConnection();
    }
    
    return connection;
  }
  
  public void release() throws java.sql.SQLException
  {
    // The context is detached without closing its connection, and only when both a context and a
    // connection are held; after that all three sources are cleared, dataSource included.
    if (connectionContext != null && connection != null)
    {
      // don't close the connection
      connectionContext.close(false);
    }
    
    connection = null;
    connectionContext = null;
    dataSource = null;
  }
  
  public void closeConnection()
  {
    // Acts only when a data source is set. It closes the connection and context, swallowing
    // errors, but keeps dataSource so the next getConnection fetches a fresh connection; the retry
    // paths below depend on this.
    if (dataSource != null)
    {
      try 
      {
        if (connection != null)
        {
          connection.close();
        }
      }
      catch (SQLException e) {}
            
      try 
      {
        if (connectionContext != null)
        {
          connectionContext.close();
        }
      }
      catch (SQLException e) {}
      
      connection = null;
      connectionContext = null;
    }
  }
                                                                                               
  /**
   * SQLJ context that runs the PL/SQL calls; it is set by the constructors or
   * setConnectionContext, or built lazily by getConnectionContext.
   */
  protected sqlj.runtime.ref.DefaultContext connectionContext = null;
                                                                                               
  public void setConnectionContext(sqlj.runtime.ref.DefaultContext ctx)
    throws java.sql.SQLException
  {
    release();
    connectionContext = ctx;
  }
                                                                                               
  public sqlj.runtime.ref.DefaultContext getConnectionContext() throws java.sql.SQLException
  {
    // When getConnection yields null this falls back to the default SQLJ context, otherwise it
    // wraps that connection; the result stays cached until release or closeConnection clears it.
    if (connectionContext == null)
    {
      connectionContext = (getConnection() == null) 
        ? sqlj.runtime.ref.DefaultContext.getDefaultContext()
        : new sqlj.runtime.ref.DefaultContext(getConnection());
    }
                                                                                               
    return connectionContext;
  }
                                                                                               
  // fields
  protected MutableStruct struct;

  // constructors
  public MgwMqseriesProperties()
  {
    initStruct(true);
    
    // The no-argument form binds to the default context; the shared factory instance and create
    // both build objects this way.
    connectionContext = sqlj.runtime.ref.DefaultContext.getDefaultContext();
  }

  public MgwMqseriesProperties(sqlj.runtime.ref.DefaultContext c)
  {
    initStruct(true);
    connectionContext = c;
  }

  public MgwMqseriesProperties(java.sql.Connection c)
  {
    initStruct(true);
    connection = c;    
  }
  
  public MgwMqseriesProperties( String p_queue_manager,
            String p_hostname,
            Integer p_port,
            String p_channel,
            Integer p_interface_type,
            Integer p_max_connections,
            String p_username,
            String p_password,
            String p_inbound_log_queue,
            String p_outbound_log_queue
         ) throws SQLException
  {
    // Fills all ten attributes in struct order but sets no connection or context, so one is
    // resolved lazily when a call needs it.
    initStruct(true);

    setQueueManager(p_queue_manager);
    setHostname(p_hostname);
    setPort(p_port);
    setChannel(p_channel);
    setInterfaceType(p_interface_type);
    setMaxConnections(p_max_connections);
    setUsername(p_username);
    setPassword(p_password);
    setInboundLogQueue(p_inbound_log_queue);
    setOutboundLogQueue(p_outbound_log_queue);
  }
  
  public Datum toDatum(java.sql.Connection c) throws java.sql.SQLException
  {
    // detach from the current context when a different connection is used
    if (connectionContext != null && connection != c)
    {
      release();
    }
    
    connection = c;
    
    // Serializes the ten attributes as a _SQL_NAME STRUCT on c.
    return struct.toDatum(c, _SQL_NAME);
  }
  
  public ORAData create(Datum d, int sqlType) throws java.sql.SQLException
  {
    // Passes no target, so a fresh instance is always built; a null datum gives null.
    return create(null, d, sqlType);
  }
  
  public void setFrom(MgwMqseriesProperties o) throws SQLException
  {
    // Context is copied before values; setContextFrom releases this object's own context first.
    setContextFrom(o);
    setValueFrom(o);
  }
  
  protected void setContextFrom(MgwMqseriesProperties o) throws SQLException
  {
    release();
    connectionContext = o.connectionContext;
    connection = o.connection;
  }
  
  protected void setValueFrom(MgwMqseriesProperties o)
  {
    // Assigns the same MutableStruct rather than copying it, so later setter calls on either
    // object show up in both.
    struct = o.struct;
  }
  
  protected ORAData create(MgwMqseriesProperties o, Datum d,
                           int sqlType) throws java.sql.SQLException
  {
    if (d == null)
    {
      // A SQL NULL maps to Java null, and any supplied target is released first.
      if (o != null) o.release();
      return null;
    }
    
    if (o == null) o = new MgwMqseriesProperties();

    // The STRUCT is wrapped with the same type tables, and the new object takes the STRUCT's own
    // connection for later calls.
    o.struct = new MutableStruct((STRUCT) d, sqlTypes, factories);
    o.connection = ((STRUCT) d).getJavaSqlConnection();
    
    return o;
  }
  
  
  public String getQueueManager() throws SQLException
  {
    // Attributes are addressed by position in the SQL type: index 0 pairs with sqlTypes[0],
    // VARCHAR, and the port at index 2 pairs with INTEGER.
    return (String) struct.getAttribute(0);
  }
  
  public void setQueueManager(String v) throws SQLException
  {
    struct.setAttribute(0, v);
  }
  
  public String getHostname() throws SQLException
  {
    return (String) struct.getAttribute(1);
  }
  
  public void setHostname(String v) throws SQLException
  {
    struct.setAttribute(1, v);
  }
  
  public Integer getPort() throws SQLException
  {
    // The cast assumes the struct holds an Integer at index 2, matching the INTEGER entry in
    // sqlTypes.
    return (Integer) struct.getAttribute(2);
  }
  
  public void setPort(Integer v) throws SQLException
  {
    struct.setAttribute(2, v);
  }
  
  public String getChannel() throws SQLException
  {
    return (String) struct.getAttribute(3);
  }
  
  public void setChannel(String v) throws SQLException
  {
    struct.setAttribute(3, v);
  }
  
  public Integer getInterfaceType() throws SQLException
  {
    return (Integer) struct.getAttribute(4);
  }
  
  public void setInterfaceType(Integer v) throws SQLException
  {
    struct.setAttribute(4, v);
  }
  
  public Integer getMaxConnections() throws SQLException
  {
    return (Integer) struct.getAttribute(5);
  }
  
  public void setMaxConnections(Integer v) throws SQLException
  {
    struct.setAttribute(5, v);
  }
  
  public String getUsername() throws SQLException
  {
    return (String) struct.getAttribute(6);
  }
  
  public void setUsername(String v) throws SQLException
  {
    struct.setAttribute(6, v);
  }
  
  public String getPassword() throws SQLException
  {
    // Index 7 holds the password as a plain VARCHAR attribute, read back the same way as the other
    // strings.
    return (String) struct.getAttribute(7);
  }
  
  public void setPassword(String v) throws SQLException
  {
    struct.setAttribute(7, v);
  }
  
  public String getInboundLogQueue() throws SQLException
  {
    return (String) struct.getAttribute(8);
  }
  
  public void setInboundLogQueue(String v) throws SQLException
  {
    struct.setAttribute(8, v);
  }
  
  public String getOutboundLogQueue() throws SQLException
  {
    return (String) struct.getAttribute(9);
  }
  
  public void setOutboundLogQueue(String v) throws SQLException
  {
    struct.setAttribute(9, v);
  }
  
  public static ORADataFactory getORADataFactory()
  {
    return _MgwMqseriesProperties_Factory;
  }
  
  /**
   * One JDBC type per attribute, in getter and setter index order 0 to 9; its length must match
   * the ten-slot array made in initStruct.
   */
  protected static int[] sqlTypes =
  {
    java.sql.Types.VARCHAR,
    java.sql.Types.VARCHAR,
    java.sql.Types.INTEGER,
    java.sql.Types.VARCHAR,
    java.sql.Types.INTEGER,
    java.sql.Types.INTEGER,
    java.sql.Types.VARCHAR,
    java.sql.Types.VARCHAR,
    java.sql.Types.VARCHAR,
    java.sql.Types.VARCHAR
  };
  
  /**
   * A null entry marks an attribute with no nested ORAData factory, and none of the ten uses one.
   */
  protected static ORADataFactory[] factories =
  {
    null,
    null,
    null,
    null,
    null,
    null,
    null,
    null,
    null,
    null
  };

  /**
   * Shared instance returned by getORADataFactory; its create builds new objects, so its own
   * struct is never filled from the database.
   */
  protected static final MgwMqseriesProperties _MgwMqseriesProperties_Factory = new MgwMqseriesProperties();

  protected void initStruct(boolean reset)
  {
    // Only reset=true replaces the struct with ten empty attributes; false leaves the current
    // struct untouched.
    if (reset)
    {
      struct = new MutableStruct(new Object[10], sqlTypes, factories);
    }
  }

  /**
   * Calls the type's ALTER_CONSTRUCT function and returns the STRUCT it produces as a new object;
   * this instance supplies only its connection, not its attribute values.
   */
  public MgwMqseriesProperties alterConstruct() throws java.sql.SQLException
  {
    
    MgwMqseriesProperties result = null;
    try 
    {
      int _parameterIndex = 0;
      OracleCallableStatement _stmt
         = null;
      sqlj.runtime.ref.DefaultContext _ctx = getConnectionContext();
      if (_ctx == null)
        sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
      sqlj.runtime.ExecutionContext.OracleContext _oracleContext 
         = (_ctx.getExecutionContext() == null) ? sqlj.runtime.ExecutionContext.raiseNullExecCtx()
         : _ctx.getExecutionContext().getOracleContext();
      try 
      {
        String sqlText = "BEGIN :1 := SYS.MGW_MQSERIES_PROPERTIES.ALTER_CONSTRUCT()  \n; END;";
        // Each call site passes its own statement key, 0 to 3 in this class, so the SQLJ runtime
        // caches each statement separately.
        _stmt 
           = _oracleContext.prepareOracleCall(_ctx, "0oracle.mgw.admin.sqlj.MgwMqseriesProperties", sqlText);
        // The out parameter is registered only when the cached statement is new; a reused
        // statement already has it.
        if (_oracleContext.isNew()) 
        {
          _stmt.registerOutParameter
             (++_parameterIndex,oracle.jdbc.OracleTypes.STRUCT,_SQL_NAME);
        }
        _oracleContext.oracleExecuteUpdate();
        // getORAData hands the returned STRUCT to the factory's create, so a NULL result becomes
        // null.
        result = (oracle.mgw.admin.sqlj.MgwMqseriesProperties) _stmt.getORAData(1, oracle.mgw.admin.sqlj.MgwMqseriesProperties.
                                                                                              getORADataFactory());
      } 
      finally 
      {
        _oracleContext.oracleClose();
      }
    } 
    catch (java.sql.SQLException err) 
    {
      // retry once on a fresh connection when a data source is set
      try 
      {
        // The execution context is closed and the connection dropped before reconnecting. Without
        // a data source the original error is thrown; that throw is caught by the handler just
        // below, which rethrows err again.
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        if (dataSource == null) throw err;
  
        int _parameterIndex = 0;
        OracleCallableStatement _stmt
           = null;
        // closeConnection cleared both connection and context, so this rebuilds them from a new
        // data-source connection.
        sqlj.runtime.ref.DefaultContext _ctx = getConnectionContext();
        if (_ctx == null)
          sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
        sqlj.runtime.ExecutionContext.OracleContext _oracleContext 
           = (_ctx.getExecutionContext() == null) ? sqlj.runtime.ExecutionContext.raiseNullExecCtx()
           : _ctx.getExecutionContext().getOracleContext();
        try 
        {
          String sqlText = "BEGIN :1 := SYS.MGW_MQSERIES_PROPERTIES.ALTER_CONSTRUCT()  \n; END;";
          _stmt 
             = _oracleContext.prepareOracleCall(_ctx, "1oracle.mgw.admin.sqlj.MgwMqseriesProperties", sqlText);
          if (_oracleContext.isNew()) 
          {
            _stmt.registerOutParameter
               (++_parameterIndex,oracle.jdbc.OracleTypes.STRUCT,_SQL_NAME);
          }
          _oracleContext.oracleExecuteUpdate();
          result = (oracle.mgw.admin.sqlj.MgwMqseriesProperties) _stmt.getORAData(1, oracle.mgw.admin.sqlj.MgwMqseriesProperties.
                                                                                                getORADataFactory());
        } 
        finally 
        {
          _oracleContext.oracleClose();
        }
      } 
      catch (java.sql.SQLException retryErr) 
      {
        try 
        {
          getConnectionContext().getExecutionContext().close();
        } 
        catch (java.sql.SQLException e) {}
        // Whatever failed during the retry, the caller gets the first error, not retryErr.
        throw err;
      }
    }
    
    return result;
    
  }

  /**
   * Follows the same flow as alterConstruct but calls CONSTRUCT, with statement keys 2 and 3.
   */
  public MgwMqseriesProperties construct() throws java.sql.SQLException
  {
    
    MgwMqseriesProperties result = null;
    try 
    {
      int _parameterIndex = 0;
      OracleCallableStatement _stmt
         = null;
      sqlj.runtime.ref.DefaultContext _ctx = getConnectionContext();
      if (_ctx == null)
        sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
      sqlj.runtime.ExecutionContext.OracleContext _oracleContext 
         = (_ctx.getExecutionContext() == null) ? sqlj.runtime.ExecutionContext.raiseNullExecCtx()
         : _ctx.getExecutionContext().getOracleContext();
      try 
      {
        String sqlText = "BEGIN :1 := SYS.MGW_MQSERIES_PROPERTIES.CONSTRUCT()  \n; END;";
        _stmt 
           = _oracleContext.prepareOracleCall(_ctx, "2oracle.mgw.admin.sqlj.MgwMqseriesProperties", sqlText);
        if (_oracleContext.isNew()) 
        {
          _stmt.registerOutParameter
             (++_parameterIndex,oracle.jdbc.OracleTypes.STRUCT,_SQL_NAME);
        }
        _oracleContext.oracleExecuteUpdate();
        result = (oracle.mgw.admin.sqlj.MgwMqseriesProperties) _stmt.getORAData(1, oracle.mgw.admin.sqlj.MgwMqseriesProperties.
                                                                                              getORADataFactory());
      } 
      finally 
      {
        _oracleContext.oracleClose();
      }
    } 
    catch (java.sql.SQLException err) 
    {
      // retry once on a fresh connection when a data source is set
      try 
      {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // The retry happens only when a data source can hand out a new connection.
        if (dataSource == null) throw err;
  
        int _parameterIndex = 0;
        OracleCallableStatement _stmt
           = null;
        sqlj.runtime.ref.DefaultContext _ctx = getConnectionContext();
        if (_ctx == null)
          sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
        sqlj.runtime.ExecutionContext.OracleContext _oracleContext 
           = (_ctx.getExecutionContext() == null) ? sqlj.runtime.ExecutionContext.raiseNullExecCtx()
           : _ctx.getExecutionContext().getOracleContext();
        try 
        {
          String sqlText = "BEGIN :1 := SYS.MGW_MQSERIES_PROPERTIES.CONSTRUCT()  \n; END;";
          _stmt 
             = _oracleContext.prepareOracleCall(_ctx, "3oracle.mgw.admin.sqlj.MgwMqseriesProperties", sqlText);
          if (_oracleContext.isNew()) 
          {
            _stmt.registerOutParameter
               (++_parameterIndex,oracle.jdbc.OracleTypes.STRUCT,_SQL_NAME);
          }
          _oracleContext.oracleExecuteUpdate();
          result = (oracle.mgw.admin.sqlj.MgwMqseriesProperties) _stmt.getORAData(1, oracle.mgw.admin.sqlj.MgwMqseriesProperties.
                                                                                                getORADataFactory());
        } 
        finally 
        {
          _oracleContext.oracleClose();
        }
      } 
      catch (java.sql.SQLException retryErr) 
      {
        try 
        {
          getConnectionContext().getExecutionContext().close();
        } 
        catch (java.sql.SQLException e) {}
        throw err;
      }
    }
    
    return result;
    
  }

}

package oracle.mgw.admin.sqlj;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.MutableStruct;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

import sqlj.runtime.ExecutionContext;
import sqlj.runtime.error.RuntimeRefErrors;
import sqlj.runtime.ref.DefaultContext;

/**
 * Java mapping of the SQL object type SYS.MGW_PROPERTY, with name at attribute index 0 and value
 * at index 1. Each instance also serves as an ORADataFactory.
 */
public class MgwProperty implements ORAData, ORADataFactory
{
  /* Methods to support a Java CLASS connection */
  protected Connection conn = null;
  protected DataSource dataSource = null;

  public void setDataSource(DataSource dataSource) throws SQLException
  {
    // release() clears dataSource, so it must run before the assignment or the new DataSource
    // would be wiped.
    release();
    this.dataSource = dataSource;
  };

  public void setDataSourceLocation(String dataSourceLocation)
    throws SQLException
  {
    // JNDI lookup of the DataSource, done through reflection.
    try
    {
      // Invoke DataSource lookup.
      Class cls = Class.forName("javax.naming.InitialContext");
      // Reflection keeps javax.naming out of the compile-time dependencies. The location is
      // resolved under java:comp/env/.
      Object ctx = cls.newInstance();
      Method meth = cls.getMethod("lookup", String.class);
      // Lookup DataSource
      DataSource dataSource =
        (DataSource) meth.invoke(ctx, "java:comp/env/" + dataSourceLocation);
      // Set DataSource for MGW_PROPERTY instance.
      setDataSource(dataSource);
    }
    catch (Exception e)
    {
      // Every failure, including a lookup result that is not a DataSource, becomes one
      // SQLException carrying the message but not the cause.
      throw new SQLException("Error initializing DataSource at " +
                             dataSourceLocation + ": " + e.getMessage());
    }
  };

  /**
   * The order is stored connection, then context, then DataSource. Only a DataSource connection is
   * cached in conn for reuse. Returns null when none of the three is set.
   */
  public Connection getConnection() throws SQLException
  {
    if (conn != null)
    {
      // Stored connection.
      return conn;
    }
    else if (context != null)
    {
      // SQLJ context connection.
      return context.getConnection();
    }
    else if (dataSource != null)
    {
      // Obtain Connection from DataSource.
      conn = dataSource.getConnection();
    }
    return conn;
  }

  /**
   * The context is closed with false only when a connection is also held, so that connection stays
   * open. Afterwards all three fields, dataSource included, are null.
   */
  public void release() throws SQLException
  {
    // Release the underlying connection or context.
    if (context != null && conn != null)
    {
      // Close the context but leave the underlying connection open.
      context.close(false);
    }
    // Clear all connection properties.
    conn = null;
    context = null;
    dataSource = null;
  }

  /**
   * Acts only on DataSource-backed objects and keeps dataSource, so the next getConnection draws a
   * fresh connection.
   */
  public void closeConnection()
  {
    // Close the underlying connection and connection context,
    // but only if they were obtained from a DataSource.
    if (dataSource != null)
    {
      // Connection obtained from DataSource.
      try { if (conn != null) conn.close(); }
      catch (SQLException e) {}
      // Close errors are ignored so that both fields are still cleared.
      try { if (context != null) context.close(); }
      catch (SQLException e) {}
      conn = null;
      context = null;
    }
  }
  /* Methods to support a Java CLASS connection */

  /* Methods to support a passed-in SQLJ Default Context */
  protected DefaultContext context = null;
  public void setConnectionContext(DefaultContext ctx) throws SQLException
  {
    release();
    context = ctx;
  }

  /**
   * Builds the context lazily, and getConnection may take a new connection from the DataSource.
   * The default context can itself be null, which callers check.
   */
  public DefaultContext getConnectionContext() throws SQLException
  {
    if (context == null)
    {
      if (getConnection() == null)
      {
        // no connection available,
        // fall back to the default SQLJ context
        context = DefaultContext.getDefaultContext();
      }
      else
      {
        // wrap an SQLJ context around
        // the available connection
        context = new DefaultContext(getConnection());
      }
    }
    return context;
  }
  /* Methods to support a passed-in SQLJ Default Context */

  /* Methods/Variables for Oracle Objects for Java */
  
  public static final String _SQL_NAME = "SYS.MGW_PROPERTY";
  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;
    
  protected MutableStruct _struct;
  
  /**
   * One type code per attribute. The length must match the Object[2] in _init_struct and the
   * length of _factory.
   */
  protected static int[] _sqlType =  { 12,12 };
  protected static ORADataFactory[] _factory = new ORADataFactory[2];
  /**
   * This is the shared factory. Its no-arg constructor binds the default SQLJ context when the
   * class is initialised.
   */
  protected static final MgwProperty _MgwPropertyFactory = new MgwProperty();
  
  public static ORADataFactory getORADataFactory()
  { return _MgwPropertyFactory; }
  /* constructors */
  protected void _init_struct(boolean init)
  { if (init) _struct = new MutableStruct(new Object[2], _sqlType, _factory); }

  public MgwProperty()
  {
    _init_struct(true);
    context = DefaultContext.getDefaultContext();
  }
  public MgwProperty(DefaultContext c)
  {
    _init_struct(true);
    context = c;
  }
  public MgwProperty(Connection c)
  {
    _init_struct(true);
    conn = c;
  }
  /**
   * No context is bound here, so a connection is resolved only when a database call needs one.
   */
  public MgwProperty(String  NAME,String  VALUE) throws java.sql.SQLException
  { 
    _init_struct(true);
    setName(NAME );
    setValue(VALUE );
  }
  /* ORAData interface */
  public Datum toDatum(Connection c) throws SQLException
  {
    // A held context paired with a different connection is detached first, and release() also
    // drops any DataSource. With no context, the DataSource is kept.
    if (context != null && conn != c)
    {
      // Disconnect (detach) from existing Connection context
      // or connection.
      release();
    }
    // Stored connection or connection context
    // is a newly assigned Connection.
    conn = c;
    return _struct.toDatum(c, _SQL_NAME);
  }
  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    /* Since we are a base class, we return an object of our own class */
    return create(null, d, sqlType);
  }
  public void setFrom(MgwProperty o) throws java.sql.SQLException
  {
    setContextFrom(o);
    setValueFrom(o);
  }
  protected void setContextFrom(MgwProperty o) throws java.sql.SQLException
  {
    // Disconnect (detach) from existing Connection context 
    // or connection, even when the incoming ones are null.
    release();

    // Take the context or connection from the incoming object,
    // which may also be null.
    context = o.context;
    conn = o.conn;
  }
  /**
   * Assigns the reference, so both objects share one struct and a setter on either changes both.
   */
  protected void setValueFrom(MgwProperty o)
  {
    _struct = o._struct;
  }
  /**
   * A null datum yields null and releases o. Otherwise o keeps its context and takes the STRUCT's
   * connection. A Datum that is not a STRUCT fails the cast.
   */
  protected ORAData create(MgwProperty o, Datum d, int sqlType) throws SQLException
  {
    if (d == null)
    {
      // Disconnect (detach) from existing Connection context
      // or connection.
      if (o != null) o.release();
      return null;
    }
    if (o == null) o = new MgwProperty();
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    o.conn = ((STRUCT) d).getJavaSqlConnection();
    return o;
  }
  /* accessor methods */
  public String getName() throws java.sql.SQLException
  { return (String) _struct.getAttribute(0); }
  
  public void setName(String NAME) throws java.sql.SQLException
  { _struct.setAttribute(0, NAME); }
  
  public String getValue() throws java.sql.SQLException
  { return (String) _struct.getAttribute(1); }
  
  public void setValue(String VALUE) throws java.sql.SQLException
  {
    _struct.setAttribute(1, VALUE);
  }
  
  /* object methods */
  /**
   * Calls SYS.MGW_PROPERTY.CONSTRUCT with the given name and value.
   */
  public MgwProperty construct(String  P_NAME,String  P_VALUE) throws java.sql.SQLException
  {
    /* 
    On failure the call is retried once on a fresh connection if a DataSource
    is set; otherwise, or if the retry fails, the original error is thrown.
    */
    MgwProperty result = null;
    try
    {
      OracleCallableStatement _stmt = null;
      DefaultContext _ctx = getConnectionContext();
      // raise_NULL_CONN_CTX throws, so _ctx is non-null past this line.
      if (_ctx == null) { RuntimeRefErrors.raise_NULL_CONN_CTX(); }
      ExecutionContext.OracleContext _oracleContext = (_ctx.getExecutionContext() == null) ?
        ExecutionContext.raiseNullExecCtx() : _ctx.getExecutionContext().getOracleContext();
      try
      {
        String sql = "BEGIN :1 := SYS.MGW_PROPERTY.CONSTRUCT(\n       :2 ,\n       :3 )  \n; END;";
        // Each call site uses its own key (prefix 0 to 3), so the first attempt and the retry of
        // each method cache separate statements.
        _stmt = _oracleContext.prepareOracleCall(_ctx, 
           "0oracle.mgw.admin.sqlj.MgwProperty", sql);

        // The out parameter is registered only on a newly prepared statement; a reused one keeps
        // its registration.
        if (_oracleContext.isNew())
        {
          _stmt.registerOutParameter(1,_SQL_TYPECODE, _SQL_NAME);
        }
        _stmt.setString(2,P_NAME);
        _stmt.setString(3,P_VALUE);
        _oracleContext.oracleExecuteUpdate();
        // The factory builds a new instance bound to the returned STRUCT's connection; this object
        // is not changed.
        result = (MgwProperty) _stmt.getORAData(1, (ORADataFactory)getORADataFactory());
      }
      finally
      {
        _oracleContext.oracleClose();
      }
    }
    catch (SQLException sqlExc)
    {
      // The rethrow in the no-DataSource branch lies inside this try. It passes through the
      // sqlExc2 handler, which closes the execution context again and rethrows the original.
      try
      {
        getConnectionContext().getExecutionContext().close();
        // reset connection, exception could have been connection related
        closeConnection();
        // Without a DataSource, closeConnection did nothing and no fresh connection can be had, so
        // there is no retry.
        if (dataSource == null)
        {
          throw sqlExc;
        }

        // If there is an underlying DataSource then a new underlying connection
        // will be used for the next execution attempt.
        OracleCallableStatement _stmt = null;
        // closeConnection cleared conn and context, so this draws a new connection from the
        // DataSource.
        DefaultContext _ctx = getConnectionContext();
        if (_ctx == null) { RuntimeRefErrors.raise_NULL_CONN_CTX(); }
        ExecutionContext.OracleContext _oracleContext = (_ctx.getExecutionContext() == null) ?
          ExecutionContext.raiseNullExecCtx() : _ctx.getExecutionContext().getOracleContext();
        try
        {
          String sql = "BEGIN :1 := SYS.MGW_PROPERTY.CONSTRUCT(\n       :2 ,\n       :3 )  \n; END;";
          _stmt = _oracleContext.prepareOracleCall(_ctx, 
                     "1oracle.mgw.admin.sqlj.MgwProperty", sql);

          if (_oracleContext.isNew())
          {
            _stmt.registerOutParameter(1,_SQL_TYPECODE, _SQL_NAME);
          }
          _stmt.setString(2,P_NAME);
          _stmt.setString(3,P_VALUE);
          _oracleContext.oracleExecuteUpdate();
          result = (MgwProperty) _stmt.getORAData(1, (ORADataFactory)getORADataFactory());
        }
        finally
        {
          _oracleContext.oracleClose();
        }
      }
      catch (SQLException sqlExc2)
      {
        try { getConnectionContext().getExecutionContext().close(); } catch (SQLException ignore) { }
        // The retry's own error is discarded; the caller always sees the first failure.
        throw sqlExc;
      }
    }
    return result;
  }
  
  /**
   * Calls SYS.MGW_PROPERTY.CONSTRUCT without arguments.
   */
  public MgwProperty construct() throws java.sql.SQLException
  {
    /* 
    On failure the call is retried once on a fresh connection if a DataSource
    is set; otherwise, or if the retry fails, the original error is thrown.
    */
    MgwProperty result = null;
    try
    {
      OracleCallableStatement _stmt = null;
      DefaultContext _ctx = getConnectionContext();
      if (_ctx == null) { RuntimeRefErrors.raise_NULL_CONN_CTX(); }
      ExecutionContext.OracleContext _oracleContext = (_ctx.getExecutionContext() == null) ?
        ExecutionContext.raiseNullExecCtx() : _ctx.getExecutionContext().getOracleContext();
      try
      {
        String sql = "BEGIN :1 := SYS.MGW_PROPERTY.CONSTRUCT()  \n; END;";
        _stmt = _oracleContext.prepareOracleCall(_ctx, 
           "2oracle.mgw.admin.sqlj.MgwProperty", sql);

        if (_oracleContext.isNew())
        {
          _stmt.registerOutParameter(1,_SQL_TYPECODE, _SQL_NAME);
        }
        _oracleContext.oracleExecuteUpdate();
        result = (MgwProperty) _stmt.getORAData(1, (ORADataFactory)getORADataFactory());
      }
      finally
      {
        _oracleContext.oracleClose();
      }
    }
    catch (SQLException sqlExc)
    {
      try
      {
        getConnectionContext().getExecutionContext().close();
        // reset connection, exception could have been connection related
        closeConnection();
        if (dataSource == null)
        {
          throw sqlExc;
        }

        // If there is an underlying DataSource then a new underlying connection
        // will be used for the next execution attempt.
        OracleCallableStatement _stmt = null;
        DefaultContext _ctx = getConnectionContext();
        if (_ctx == null) { RuntimeRefErrors.raise_NULL_CONN_CTX(); }
        ExecutionContext.OracleContext _oracleContext = (_ctx.getExecutionContext() == null) ?
          ExecutionContext.raiseNullExecCtx() : _ctx.getExecutionContext().getOracleContext();
        try
        {
          String sql = "BEGIN :1 := SYS.MGW_PROPERTY.CONSTRUCT()  \n; END;";
          _stmt = _oracleContext.prepareOracleCall(_ctx, 
                     "3oracle.mgw.admin.sqlj.MgwProperty", sql);

          if (_oracleContext.isNew())
          {
            _stmt.registerOutParameter(1,_SQL_TYPECODE, _SQL_NAME);
          }
          _oracleContext.oracleExecuteUpdate();
          result = (MgwProperty) _stmt.getORAData(1, (ORADataFactory)getORADataFactory());
        }
        finally
        {
          _oracleContext.oracleClose();
        }
      }
      catch (SQLException sqlExc2)
      {
        try { getConnectionContext().getExecutionContext().close(); } catch (SQLException ignore) { }
        throw sqlExc;
      }
    }
    return result;
  }
  
}

/*
 * Maps the database object type SYS.MGW_NOTIF_MSG, with an integer action, a byte GUID and a
 * nested MgwNotifElementList, to a Java object and calls its database-side CONSTRUCT functions.
 * Attribute values sit in a MutableStruct whose positions 0 to 2 line up with _sqlType and
 * _factory. A connection comes from one of three sources, in this order: an explicit Connection, a
 * SQLJ DefaultContext, or a DataSource. getConnectionContext builds a context from these on
 * demand. Both construct methods run a PL/SQL block through that context, and when the first
 * attempt fails they retry it once, but only if a DataSource can supply a fresh connection.
 */
package oracle.mgw.admin.sqlj;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.MutableStruct;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

import sqlj.runtime.ref.DefaultContext;

public class MgwNotifMsg implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.MGW_NOTIF_MSG";
  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;
  /**
   * The three connection sources; release clears all of them, and getConnection checks them in
   * field order.
   */
  protected Connection __onn = null;
  protected javax.sql.DataSource __dataSource = null;
  public void setDataSource(javax.sql.DataSource ds) throws java.sql.SQLException
  {
    release();
    __dataSource = ds;
  }
  /**
   * The locator is resolved through JNDI under the java:comp/env/ prefix, so "jdbc/x" is looked up
   * as "java:comp/env/jdbc/x"; any failure, including a missing naming class, is rethrown as an
   * SQLException that carries only the cause's message.
   */
  public void setDataSourceLocation(String locator) throws java.sql.SQLException
  {
    try
    {
      Class cls = Class.forName("javax.naming.InitialContext");
      Object ctx = cls.newInstance();
      java.lang.reflect.Method meth = cls.getMethod("lookup",
        new Class[] { String.class });
      javax.sql.DataSource ds = (javax.sql.DataSource)meth.invoke(
        ctx, new Object[] { "java:comp/env/" + locator });
      setDataSource(ds);
    }
   catch (Exception e)
    {
      throw new SQLException("Error initializing DataSource at " + locator
        + ": " + e.getMessage());
    }
  }
  /**
   * Returns the cached connection first. Otherwise it asks the context, without caching that
   * result. Only a DataSource connection is stored in __onn, so later calls reuse it. Returns null
   * when no source is set.
   */
  public java.sql.Connection getConnection() throws java.sql.SQLException
  {
    if (__onn != null) return __onn;
    else if (__tx != null) return __tx.getConnection();
    else if (__dataSource != null) __onn = __dataSource.getConnection();
    return __onn;
  }
  /**
   * The context is closed with false only when both a context and a connection are held, leaving
   * the connection itself open. The data source is cleared too, so callers that switch sources
   * must set the new one after this.
   */
  public void release() throws java.sql.SQLException
  {
    if (__tx != null && __onn != null) __tx.close(false);
    __onn = null;
    __tx = null;
    __dataSource = null;
  }
  /**
   * Acts only when a DataSource is set. It closes the connection and the context, ignoring errors,
   * but keeps the DataSource so the next getConnection opens a new connection; the retry path in
   * construct depends on this.
   */
  public void closeConnection()
  {
    if (__dataSource != null)
    {
      try { if (__onn != null) __onn.close(); }
      catch (java.sql.SQLException ignore) { }
      try { if (__tx != null) __tx.close(); }
      catch (java.sql.SQLException ignore) { }
      __onn = null;
      __tx = null;
    }
  }
  protected DefaultContext __tx = null;
  
  protected MutableStruct _struct;
  
  public void setConnectionContext(sqlj.runtime.ref.DefaultContext ctx) throws java.sql.SQLException
  {
    release();
    __tx = ctx;
  }
  /**
   * Lazily builds and caches a context: the process default context when no connection can be
   * found, otherwise one wrapping getConnection's result.
   */
  public sqlj.runtime.ref.DefaultContext getConnectionContext() throws java.sql.SQLException
  {
    if (__tx == null)
      __tx = getConnection() == null ? sqlj.runtime.ref.DefaultContext.getDefaultContext() : new sqlj.runtime.ref.DefaultContext(getConnection());
    return __tx;
  }
  /**
   * Each position matches one attribute: 0 action, 1 GUID, 2 data list.
   */
  protected static int[] _sqlType =  { 4,-2,2003 };
  protected static ORADataFactory[] _factory = new ORADataFactory[3];
  
  /**
   * Only position 2 needs a factory, so that the nested collection converts to and from
   * MgwNotifElementList; the other slots stay null.
   */
  static
  {
    _factory[2] = oracle.mgw.admin.sqlj.MgwNotifElementList.getORADataFactory();
  }
  protected static final MgwNotifMsg _MgwNotifMsgFactory = new MgwNotifMsg();
  
  public static ORADataFactory getORADataFactory()
  { return _MgwNotifMsgFactory; }
  protected void _init_struct(boolean init)
  {
    // With false the struct is left untouched, so a caller can assign _struct afterwards.
    if (init) _struct = new MutableStruct(new Object[3], _sqlType, _factory);
  }
  public MgwNotifMsg()
  {
    _init_struct(true);
    // The no-argument constructor binds the default context. The shared factory instance, and
    // every object create makes, is built this way.
    __tx = sqlj.runtime.ref.DefaultContext.getDefaultContext();
  }
  public MgwNotifMsg(sqlj.runtime.ref.DefaultContext ctx)
  {
    _init_struct(true);
    __tx = ctx;
  }
  public MgwNotifMsg(java.sql.Connection onn)
  {
    _init_struct(true);
    __onn = onn;
  }
  /**
   * No context or connection is set here, so getConnectionContext resolves one only when construct
   * is called.
   */
  public MgwNotifMsg(Integer ACTION, byte[] GUID, MgwNotifElementList DATA) throws SQLException
  {
    _init_struct(true);
    setAction(ACTION);
    setGuid(GUID);
    setData(DATA);
  }
  public Datum toDatum(Connection c) throws SQLException
  {
    // If a context is held and c is a different connection, the old source is released before c is
    // recorded as this object's connection.
    if (__tx != null && __onn != c) release();
    __onn = c;
    return _struct.toDatum(c, _SQL_NAME);
  }
  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    return create(null, d, sqlType);
  }
  public void setFrom(MgwNotifMsg o) throws SQLException
  {
    setContextFrom(o);
    setValueFrom(o);
  }
  protected void setContextFrom(MgwNotifMsg o) throws SQLException
  {
    release();
    __tx = o.__tx;
    __onn = o.__onn;
  }
  protected void setValueFrom(MgwNotifMsg o)
  {
    // The struct reference is shared, not copied, so later attribute changes through either object
    // show in both.
    _struct = o._struct;
  }
  /**
   * A null Datum releases the target's sources and yields null. Otherwise a fresh object, bound to
   * the default context, wraps the STRUCT and records the connection it came from.
   */
  protected ORAData create(MgwNotifMsg o, Datum d, int sqlType) throws SQLException
  {
    if (d == null)
    {
      if (o != null) o.release();
      return null;
    }
  
    if (o == null) o = new MgwNotifMsg();
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    o.__onn = ((STRUCT) d).getJavaSqlConnection();
    return o;
  }
  public Integer getAction() throws SQLException
  {
    return (Integer)_struct.getAttribute(0);
  }
  
  public void setAction(Integer a) throws SQLException
  {
    _struct.setAttribute(0, a);
  }
  public byte[] getGuid() throws SQLException
  {
    return (byte[]) _struct.getAttribute(1);
  }
  
  public void setGuid(byte[] a) throws SQLException
  {
    _struct.setAttribute(1, a);
  }
  public oracle.mgw.admin.sqlj.MgwNotifElementList getData() throws SQLException
  {
    return (oracle.mgw.admin.sqlj.MgwNotifElementList)_struct.getAttribute(2);
  }
  
  public void setData(oracle.mgw.admin.sqlj.MgwNotifElementList a) throws SQLException
  {
    _struct.setAttribute(2, a);
  }
  /**
   * Runs SYS.MGW_NOTIF_MSG.CONSTRUCT with the three values and returns the resulting object. On an
   * SQLException it closes the execution context and any DataSource connection. Without a
   * DataSource it rethrows at once; with one it repeats the call once on a new connection, and if
   * that also fails it throws the first exception, not the retry's.
   */
  public MgwNotifMsg construct(Integer ACTION, byte[] GUID, MgwNotifElementList DATA) throws SQLException
  {
  
  oracle.mgw.admin.sqlj.MgwNotifMsg __jPt_result = null;
  try
  {
    { // begin implicit context
  
      oracle.jdbc.OracleCallableStatement __sJT_st = null;
      final sqlj.runtime.ref.DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null)
        sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
      sqlj.runtime.ExecutionContext.OracleContext __sJT_ec =
        ((__sJT_cc.getExecutionContext() == null) ? 
        sqlj.runtime.ExecutionContext.raiseNullExecCtx() :
          __sJT_cc.getExecutionContext().getOracleContext());
      try
      {
        String theSqlTS = 
"BEGIN :1 := "+
"SYS.MGW_NOTIF_MSG.CONSTRUCT(\n       :2 ,\n       :3 ,\n       :4 )  \n; "+
"END;";
        // The string key identifies the cached statement for this call site; each of the four call
        // sites uses a different leading digit.
        __sJT_st =
        __sJT_ec.prepareOracleCall(
        __sJT_cc, "0oracle.mgw.admin.sqlj.MgwNotifMsg",
        theSqlTS);
        // The out parameter is registered only when the statement is newly prepared; a reused
        // cached statement keeps its earlier registration.
        if (__sJT_ec.isNew()) 
        {
          __sJT_st.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGW_NOTIF_MSG");
        }
        // A null action is bound as an SQL NULL integer, since intValue would fail on it.
        if (ACTION == null) 
        {
          __sJT_st.setNull(2, java.sql.Types.INTEGER);
        }
        else 
        {
          __sJT_st.setInt(2, ACTION.intValue());
        }
        
        __sJT_st.setBytes(3, GUID);
        if (DATA == null) 
        {
          // A null list is bound as a NULL of the named collection type, so the call still
          // resolves the parameter's type.
          __sJT_st.setNull(4, OracleTypes.ARRAY, "SYS.MGW_NOTIF_ELEMENT_LIST");
        }
        else 
        {
          __sJT_st.setORAData(4, DATA);
        }
        
        __sJT_ec.oracleExecuteUpdate();
        // Out parameter 1 is converted into a new MgwNotifMsg through the factory, which binds it
        // to the default context.
        __jPt_result = (oracle.mgw.admin.sqlj.MgwNotifMsg)
          __sJT_st.getORAData(1, oracle.mgw.admin.sqlj.MgwNotifMsg.getORADataFactory());
        
      }
      finally
      {
        // Closing in finally releases the statement whether execution succeeded or threw.
        __sJT_ec.oracleClose();
      }
    } // end implicit context
  }
  catch (java.sql.SQLException e)
  {
    // if the connection is closed and a data source is being used
    // then closeConnection will be implicitly called and the
    // operation will be retried.
    try
    {
      getConnectionContext().getExecutionContext().close();
      closeConnection();
      // The original exception is rethrown, not wrapped, when no DataSource exists to reconnect.
      if (__dataSource == null) throw e;
    
      { // begin implicit context
  
        oracle.jdbc.OracleCallableStatement __sJT_st = null;
        final sqlj.runtime.ref.DefaultContext __sJT_cc = getConnectionContext();
        if (__sJT_cc == null)
          sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
        sqlj.runtime.ExecutionContext.OracleContext __sJT_ec =
          ((__sJT_cc.getExecutionContext() == null) ? 
          sqlj.runtime.ExecutionContext.raiseNullExecCtx() :
            __sJT_cc.getExecutionContext().getOracleContext());
        try
        {
          String theSqlTS = 
"BEGIN :1 := "+
"SYS.MGW_NOTIF_MSG.CONSTRUCT(\n       :2 ,\n       :3 ,\n       :4 )  \n; "+
"END;";
          __sJT_st =
          __sJT_ec.prepareOracleCall(
          __sJT_cc, "1oracle.mgw.admin.sqlj.MgwNotifMsg",
          theSqlTS);
          if (__sJT_ec.isNew()) 
          {
            __sJT_st.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGW_NOTIF_MSG");
          }
          if (ACTION == null) 
          {
            __sJT_st.setNull(2, java.sql.Types.INTEGER);
          }
          else 
          {
            __sJT_st.setInt(2, ACTION.intValue());
          }
          
          __sJT_st.setBytes(3, GUID);
          if (DATA == null) 
          {
            __sJT_st.setNull(4, OracleTypes.ARRAY, "SYS.MGW_NOTIF_ELEMENT_LIST");
          }
          else 
          {
            __sJT_st.setORAData(4, DATA);
          }
          
          __sJT_ec.oracleExecuteUpdate();
          __jPt_result = (oracle.mgw.admin.sqlj.MgwNotifMsg)
            __sJT_st.getORAData(1, oracle.mgw.admin.sqlj.MgwNotifMsg.getORADataFactory());
          
        }
        finally
        {
          __sJT_ec.oracleClose();
        }
      } // end implicit context
    }
    catch (java.sql.SQLException retryExn)
    {
      // Close errors here are ignored so they cannot hide the first exception.
      try { getConnectionContext().getExecutionContext().close(); } catch (SQLException ig) {} ;
      throw e;
    }
  }
  return __jPt_result;
  
  }
  /**
   * Same flow and retry rules as the three-argument form, but calls CONSTRUCT with no arguments
   * and binds only the out parameter.
   */
  public MgwNotifMsg construct() throws SQLException
  {
  
  oracle.mgw.admin.sqlj.MgwNotifMsg __jPt_result = null;
  try
  {
    { // begin implicit context
  
      oracle.jdbc.OracleCallableStatement __sJT_st = null;
      final sqlj.runtime.ref.DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null)
        sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
      sqlj.runtime.ExecutionContext.OracleContext __sJT_ec =
        ((__sJT_cc.getExecutionContext() == null) ? 
        sqlj.runtime.ExecutionContext.raiseNullExecCtx() :
          __sJT_cc.getExecutionContext().getOracleContext());
      try
      {
        String theSqlTS = 
"BEGIN :1 := "+
"SYS.MGW_NOTIF_MSG.CONSTRUCT()  \n; "+
"END;";
        __sJT_st =
        __sJT_ec.prepareOracleCall(
        __sJT_cc, "2oracle.mgw.admin.sqlj.MgwNotifMsg",
        theSqlTS);
        if (__sJT_ec.isNew()) 
        {
          __sJT_st.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGW_NOTIF_MSG");
        }
        __sJT_ec.oracleExecuteUpdate();
        __jPt_result = (oracle.mgw.admin.sqlj.MgwNotifMsg)
          __sJT_st.getORAData(1, oracle.mgw.admin.sqlj.MgwNotifMsg.getORADataFactory());
        
      }
      finally
      {
        __sJT_ec.oracleClose();
      }
    } // end implicit context
  }
  catch (java.sql.SQLException e)
  {
    // if the connection is closed and a data source is being used
    // then closeConnection will be implicitly called and the
    // operation will be retried.
    try
    {
      getConnectionContext().getExecutionContext().close();
      closeConnection();
      if (__dataSource == null) throw e;
    
      { // begin implicit context
  
        oracle.jdbc.OracleCallableStatement __sJT_st = null;
        final sqlj.runtime.ref.DefaultContext __sJT_cc = getConnectionContext();
        if (__sJT_cc == null)
          sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
        sqlj.runtime.ExecutionContext.OracleContext __sJT_ec =
          ((__sJT_cc.getExecutionContext() == null) ? 
          sqlj.runtime.ExecutionContext.raiseNullExecCtx() :
            __sJT_cc.getExecutionContext().getOracleContext());
        try
        {
          String theSqlTS = 
"BEGIN :1 := "+
"SYS.MGW_NOTIF_MSG.CONSTRUCT()  \n; "+
"END;";
          __sJT_st =
          __sJT_ec.prepareOracleCall(
          __sJT_cc, "3oracle.mgw.admin.sqlj.MgwNotifMsg",
          theSqlTS);
          if (__sJT_ec.isNew()) 
          {
            __sJT_st.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGW_NOTIF_MSG");
          }
          __sJT_ec.oracleExecuteUpdate();
          __jPt_result = (oracle.mgw.admin.sqlj.MgwNotifMsg)
            __sJT_st.getORAData(1, oracle.mgw.admin.sqlj.MgwNotifMsg.getORADataFactory());
          
        }
        finally
        {
          __sJT_ec.oracleClose();
        }
      } // end implicit context
    }
    catch (java.sql.SQLException retryExn)
    {
      try { getConnectionContext().getExecutionContext().close(); } catch (SQLException ig) {} ;
      throw e;
    }
  }
  return __jPt_result;
  
  }
  
}

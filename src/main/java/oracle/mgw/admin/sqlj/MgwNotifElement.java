/*
 * Maps the database object type SYS.MGW_NOTIF_ELEMENT onto a Java object whose six attributes live
 * in a MutableStruct: name, string, number, timestamp, raw bytes and an integer value type.
 * toDatum turns the object into a database STRUCT, and the static factory's create rebuilds an
 * object from one, keeping the STRUCT's connection. Each construct method gets a SQLJ connection
 * context from the shared fields __onn, __tx and __dataSource, runs one PL/SQL block calling a
 * database function, and turns the OUT STRUCT into a new instance through that factory. Setting a
 * new connection source first releases the previous one.
 */
package oracle.mgw.admin.sqlj;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

public class MgwNotifElement implements ORAData, ORADataFactory {
  /**
   * The database type name; toDatum and every OUT parameter registration spell the same name as a
   * literal instead of using this constant, so a rename must change all of them.
   */
  public static final String _SQL_NAME = "SYS.MGW_NOTIF_ELEMENT";
  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;
  
  /**
   * Connection this object works through; it is set by a constructor, toDatum, create or
   * setContextFrom, or opened lazily from __dataSource by getConnection.
   */
  protected Connection __onn = null;
  /**
   * Set only through setDataSource; when non-null it marks the connection as opened here, so
   * closeConnection closes it and the construct methods may retry after an error.
   */
  protected javax.sql.DataSource __dataSource = null;
  /**
   * release runs first and clears any held connection, context and earlier data source, so the
   * next getConnection opens a fresh connection from this source.
   */
  public void setDataSource(javax.sql.DataSource dataSource) throws SQLException {
    release();
    this.__dataSource = dataSource;
  }
  public void setDataSourceLocation(String dataSourceLocation) throws SQLException {
    try {
      // The data source is looked up reflectively through JNDI under the java:comp/env/ prefix;
      // for example a location of jdbc/mgw is looked up as java:comp/env/jdbc/mgw.
      Class<?> cls = Class.forName("javax.naming.InitialContext");
      Object ctx = cls.newInstance();
      Method meth =  cls.getMethod("lookup", String.class);
      javax.sql.DataSource dataSource = (javax.sql.DataSource)meth.invoke(ctx, "java:comp/env/"+dataSourceLocation);
      setDataSource(dataSource);
    }
    catch (Exception e) {
      // Any failure, whether loading the class, the lookup, a wrong result type or release,
      // becomes an SQLException carrying only the original message, not its cause.
      throw new SQLException("Error initializing DataSource at " + dataSourceLocation + ": " + e.getMessage());
    }
    return;
  }
  public Connection getConnection() throws SQLException {
    // Resolves in priority order: a held __onn, else the context's connection (not cached in
    // __onn), else a connection opened from the data source and cached; returns null when no
    // source is set.
    if (__onn != null) {
      return __onn;
    }
    else if (__tx != null) {
      return __tx.getConnection();
    }
    else if (__dataSource != null) {
      this.__onn = __dataSource.getConnection();
    }
    return this.__onn;
  }
  public void release() throws SQLException {
    // The context is closed only when both it and a connection are held; the false argument keeps
    // the underlying connection open for whoever owns it.
    if (__tx != null && __onn != null) {
      __tx.close(false);
    }
    // All three fields are cleared in every case, so a later getConnectionContext falls back to
    // the SQLJ default context until a new source is set.
    this.__onn = null;
    this.__tx = null;
    this.__dataSource = null;
  }
  public void closeConnection() {
    if (__dataSource != null) {
      // connection/tx was retrieved from a DataSource, we should close them now
      // otherwise, leave the resource cleanup duty to the caller of setConnectionContext/setConnection
      try {
        if (__onn != null) {
          __onn.close();
        }
      } catch (SQLException e) {;}
      try {
        if (__tx != null) {
          __tx.close();
        }
      } catch (SQLException e) {;}
      // Clearing both fields makes the next getConnectionContext open a new connection from
      // __dataSource, which the retry path in the construct methods depends on.
      this.__onn = null;
      this.__tx = null;
    }
  }
  
  /**
   * SQLJ connection context that the construct methods execute on; getConnectionContext builds it
   * lazily when null.
   */
  protected sqlj.runtime.ref.DefaultContext __tx = null;
  /**
   * Holds the six attribute values by index; after setValueFrom it may be the same object as
   * another instance's struct.
   */
  protected oracle.jpub.runtime.MutableStruct _struct;
  public void setConnectionContext (sqlj.runtime.ref.DefaultContext ctx) throws SQLException {
    release();
    this.__tx = ctx;
  }
  public sqlj.runtime.ref.DefaultContext getConnectionContext () throws SQLException {
    if (__tx == null) {
      // With no connection from any source this falls back to the SQLJ default context, which may
      // itself be null; the construct methods then raise a null-context error.
      this.__tx = (getConnection() == null) ? sqlj.runtime.ref.DefaultContext.getDefaultContext() : new sqlj.runtime.ref.DefaultContext(getConnection());
    }
    return this.__tx;
  }
  
  
  /**
   * java.sql.Types codes by attribute index: 12 VARCHAR for name and string value, 2 NUMERIC for
   * the number, 91 DATE for the timestamp, -2 BINARY for raw bytes and 4 INTEGER for the value
   * type; the order must match the accessor indices 0 to 5.
   */
  protected static int[] _sqlType = { 12,12,2,91,-2,4 };
  /**
   * One slot per attribute, matching _sqlType; every entry stays null in this class.
   */
  protected static ORADataFactory[] _factory = new ORADataFactory[6];
  /**
   * Prototype returned by getORADataFactory; built with the no-arg constructor, it holds the SQLJ
   * default context as it stood when the class was initialized.
   */
  protected static final MgwNotifElement _MgwNotifElementFactory = new MgwNotifElement();
  
  public static ORADataFactory getORADataFactory() { return _MgwNotifElementFactory; }
  /* constructors */
  protected void _init_struct(boolean init) { if (init) { _struct = new oracle.jpub.runtime.MutableStruct(new Object[6], _sqlType, _factory); } }
  /**
   * Starts with empty attributes bound to the SQLJ default context, which getConnectionContext
   * then returns unchanged.
   */
  public MgwNotifElement() {
    _init_struct(true);
    __tx = sqlj.runtime.ref.DefaultContext.getDefaultContext();
  }
  /**
   * Uses the caller's context; since no data source is set, closeConnection leaves it open.
   */
  public MgwNotifElement(sqlj.runtime.ref.DefaultContext c) {
    _init_struct(true);
    __tx = c;
  }
  /**
   * Uses the caller's connection; getConnectionContext later wraps it in a new DefaultContext, and
   * closeConnection never closes it because no data source is set.
   */
  public MgwNotifElement(Connection c) {
    _init_struct(true);
    __onn = c;
  }
  /**
   * Fills all six attributes in index order; no connection source is set, so getConnectionContext
   * later finds no connection and uses the SQLJ default context.
   */
  public MgwNotifElement(java.lang.String name, java.lang.String strVal, java.math.BigDecimal numVal, java.sql.Timestamp dateVal, byte[] rawVal, java.lang.Integer valType) throws SQLException { 
    _init_struct(true);
    setName(name);
    setStrVal(strVal);
    setNumVal(numVal);
    setDateVal(dateVal);
    setRawVal(rawVal);
    setValType(valType);
  }
  /* ORAData interface */
  public Datum toDatum(Connection c) throws SQLException {
    // A held context is dropped through release, which also clears the data source, when c differs
    // from the held connection; if c is already held or no context exists, only __onn is replaced.
    if (__tx != null && __onn != c) { release(); }
    this.__onn = c;    
    return _struct.toDatum(c, "SYS.MGW_NOTIF_ELEMENT");
  }
  
  /* ORADataFactory interface */
  public ORAData create(Datum d, int sqlType) throws java.sql.SQLException { return create(null, d, sqlType); }
  
  public void setFrom(MgwNotifElement o) throws SQLException {
    // Connection state is copied before the value, so release in setContextFrom cannot touch the
    // struct being shared.
    setContextFrom(o);
    setValueFrom(o);
  }
  protected void setContextFrom(MgwNotifElement o) throws SQLException {
    // release may close this object's own context before the other object's context and connection
    // are adopted; __dataSource is left null, so this copy never closes them.
    this.release();
    this.__tx = o.__tx;
    this.__onn = o.__onn;
  }
  protected void setValueFrom(MgwNotifElement o) {
    // Copies the reference, so both objects then hold one MutableStruct and a setter on either
    // changes both.
    _struct = o._struct;
  }
  protected ORAData create(MgwNotifElement o, Datum d, int sqlType) throws java.sql.SQLException {
    // A NULL database value yields a null Java object; a supplied target is released so it keeps
    // no stale connection.
    if (d == null) {
      if (o != null) {
        o.release();
      }
      return null;
    }
    // Through the factory o is always null here, so each STRUCT produces a new instance that also
    // carries the SQLJ default context from the no-arg constructor.
    if (o == null) { o = new MgwNotifElement(); }
    o._struct = new oracle.jpub.runtime.MutableStruct((oracle.sql.STRUCT) d, _sqlType, _factory);
    // Records the STRUCT's connection in __onn, which getConnection returns; getConnectionContext
    // still returns the default context set by the constructor, because __tx is already non-null.
    o.__onn = ((oracle.sql.STRUCT)d).getJavaSqlConnection();
    return o;
  }
  
  /* accessor methods */
  public java.lang.String getName() throws SQLException { return (java.lang.String) _struct.getAttribute(0); }
  
  /**
   * Each accessor pair uses a fixed index, 0 to 5, whose position in _sqlType decides how
   * MutableStruct converts that value.
   */
  public void setName(java.lang.String name) throws SQLException { _struct.setAttribute(0, name); }
  
  public java.lang.String getStrVal() throws SQLException { return (java.lang.String) _struct.getAttribute(1); }
  
  public void setStrVal(java.lang.String strVal) throws SQLException { _struct.setAttribute(1, strVal); }
  
  public java.math.BigDecimal getNumVal() throws SQLException { return (java.math.BigDecimal) _struct.getAttribute(2); }
  
  public void setNumVal(java.math.BigDecimal numVal) throws SQLException { _struct.setAttribute(2, numVal); }
  
  public java.sql.Timestamp getDateVal() throws SQLException { return (java.sql.Timestamp) _struct.getAttribute(3); }
  
  public void setDateVal(java.sql.Timestamp dateVal) throws SQLException { _struct.setAttribute(3, dateVal); }
  
  public byte[] getRawVal() throws SQLException { return (byte[]) _struct.getAttribute(4); }
  
  public void setRawVal(byte[] rawVal) throws SQLException { _struct.setAttribute(4, rawVal); }
  
  public java.lang.Integer getValType() throws SQLException { return (java.lang.Integer) _struct.getAttribute(5); }
  
  /**
   * The value type is stored as given, with no check against which of the other value fields is
   * filled.
   */
  public void setValType(java.lang.Integer valType) throws SQLException { _struct.setAttribute(5, valType); }
  
  /* methods */
  
  public MgwNotifElement construct() throws SQLException
  {
    // Calls the database function SYS.MGW_NOTIF_ELEMENT.CONSTRUCT with no arguments and returns
    // its result as a new instance, or null if it returns NULL; only this object's connection
    // state is used, never its attributes.
    MgwNotifElement __jPt_result = null;
    try {  
      
      OracleCallableStatement __sJT_st = null;
      // Resolving the context may open a connection from the data source as a side effect.
      sqlj.runtime.ref.DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null)
        sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
      // A missing execution context raises an error instead of yielding null; otherwise the Oracle
      // execution context prepares, executes and closes the statement.
      sqlj.runtime.ExecutionContext.OracleContext __sJT_ec = __sJT_cc.getExecutionContext() == null ? sqlj.runtime.ExecutionContext.raiseNullExecCtx() : __sJT_cc.getExecutionContext().getOracleContext();
      try {
        String theSqlTS = "BEGIN :1 := SYS.MGW_NOTIF_ELEMENT.CONSTRUCT()  \n; END;"; 
        // The key prefix 0 identifies this call site; isNew is true only for a newly prepared
        // statement, so the OUT parameter is registered once per prepared statement rather than on
        // every call.
        __sJT_st = __sJT_ec.prepareOracleCall(__sJT_cc, "0"+ oracle.mgw.admin.sqlj.MgwNotifElement.class.getName(), theSqlTS) ;
        if (__sJT_ec.isNew())
          __sJT_st.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGW_NOTIF_ELEMENT");
        // execute and retrieve the result:
        __sJT_ec.oracleExecuteUpdate();
        // getORAData passes the OUT STRUCT to the factory's create, so a NULL result comes back as
        // null.
        __jPt_result = (MgwNotifElement) __sJT_st.getORAData(1, oracle.mgw.admin.sqlj.MgwNotifElement.getORADataFactory());
        
      } finally { __sJT_ec.oracleClose(); }
      
    } catch (java.sql.SQLException _err) {
      try {
        // The failed execution context is closed first, then closeConnection drops the connection
        // only if it came from the data source.
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        if (__dataSource == null) {
          throw _err; // we didn't intercept the original SQLException, so we must be within user context: just throw it
        }
        // if we are here we did intercept the SQLException: we must try to reprepare
        
        OracleCallableStatement __sJT_st = null;
        // closeConnection cleared __onn and __tx, so this builds a new context on a fresh
        // data-source connection for the single retry.
        sqlj.runtime.ref.DefaultContext __sJT_cc = getConnectionContext();
        if (__sJT_cc == null)
          sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
        sqlj.runtime.ExecutionContext.OracleContext __sJT_ec = __sJT_cc.getExecutionContext() == null ? sqlj.runtime.ExecutionContext.raiseNullExecCtx() : __sJT_cc.getExecutionContext().getOracleContext();
        try {
          String theSqlTS = "BEGIN :1 := SYS.MGW_NOTIF_ELEMENT.CONSTRUCT()  \n; END;"; 
          // Prefix 1 gives the retry its own statement key; across the six methods the first
          // attempts use even keys 0 to 10 and the retries odd keys 1 to 11.
          __sJT_st = __sJT_ec.prepareOracleCall(__sJT_cc, "1"+ oracle.mgw.admin.sqlj.MgwNotifElement.class.getName(), theSqlTS) ;
          if (__sJT_ec.isNew())
            __sJT_st.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGW_NOTIF_ELEMENT");
          // execute and retrieve the result:
          __sJT_ec.oracleExecuteUpdate();
          __jPt_result = (MgwNotifElement) __sJT_st.getORAData(1, oracle.mgw.admin.sqlj.MgwNotifElement.getORADataFactory());
          
        } finally { __sJT_ec.oracleClose(); }
        
        
      }
      catch (java.sql.SQLException __rex) {
        
        try {
          // The rethrow for the case with no data source also lands in this catch, so the
          // execution context is closed a second time before the original error leaves; a failed
          // retry's own error is discarded.
          getConnectionContext().getExecutionContext().close();
          
        }
        catch (java.sql.SQLException __ex) {  }
        throw _err;
      }
      
    }
    
    return __jPt_result;
  }
  
  /**
   * Same two-attempt flow as construct, calling CONSTRUCT_DATE with NAME bound as a string and
   * VALUE as a timestamp, under statement keys 2 and 3.
   */
  public MgwNotifElement constructDate(String NAME, Timestamp VALUE) throws SQLException
  {
    MgwNotifElement __jPt_result = null;
    try {  
      
      OracleCallableStatement __sJT_st = null;
      sqlj.runtime.ref.DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null)
        sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
      sqlj.runtime.ExecutionContext.OracleContext __sJT_ec = __sJT_cc.getExecutionContext() == null ? sqlj.runtime.ExecutionContext.raiseNullExecCtx() : __sJT_cc.getExecutionContext().getOracleContext();
      try {
        String theSqlTS = "BEGIN :1 := SYS.MGW_NOTIF_ELEMENT.CONSTRUCT_DATE(\n       :2 ,\n       :3 )  \n; END;"; 
        __sJT_st = __sJT_ec.prepareOracleCall(__sJT_cc, "2"+ oracle.mgw.admin.sqlj.MgwNotifElement.class.getName(), theSqlTS) ;
        if (__sJT_ec.isNew())
          __sJT_st.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGW_NOTIF_ELEMENT");
        // set IN parameters
        __sJT_st.setString(2, NAME);
        // The timestamp is bound as given, with no conversion or range check in this method.
        __sJT_st.setTimestamp(3, VALUE);
        // execute and retrieve the result:
        __sJT_ec.oracleExecuteUpdate();
        __jPt_result = (MgwNotifElement) __sJT_st.getORAData(1, oracle.mgw.admin.sqlj.MgwNotifElement.getORADataFactory());
        
      } finally { __sJT_ec.oracleClose(); }
      
    } catch (java.sql.SQLException _err) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // Only a connection opened from the data source is retried; a caller-supplied connection
        // or context gets the error at once.
        if (__dataSource == null) {
          throw _err; // we didn't intercept the original SQLException, so we must be within user context: just throw it
        }
        // if we are here we did intercept the SQLException: we must try to reprepare
        
        OracleCallableStatement __sJT_st = null;
        sqlj.runtime.ref.DefaultContext __sJT_cc = getConnectionContext();
        if (__sJT_cc == null)
          sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
        sqlj.runtime.ExecutionContext.OracleContext __sJT_ec = __sJT_cc.getExecutionContext() == null ? sqlj.runtime.ExecutionContext.raiseNullExecCtx() : __sJT_cc.getExecutionContext().getOracleContext();
        try {
          String theSqlTS = "BEGIN :1 := SYS.MGW_NOTIF_ELEMENT.CONSTRUCT_DATE(\n       :2 ,\n       :3 )  \n; END;"; 
          __sJT_st = __sJT_ec.prepareOracleCall(__sJT_cc, "3"+ oracle.mgw.admin.sqlj.MgwNotifElement.class.getName(), theSqlTS) ;
          if (__sJT_ec.isNew())
            __sJT_st.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGW_NOTIF_ELEMENT");
          // set IN parameters
          __sJT_st.setString(2, NAME);
          __sJT_st.setTimestamp(3, VALUE);
          // execute and retrieve the result:
          __sJT_ec.oracleExecuteUpdate();
          __jPt_result = (MgwNotifElement) __sJT_st.getORAData(1, oracle.mgw.admin.sqlj.MgwNotifElement.getORADataFactory());
          
        } finally { __sJT_ec.oracleClose(); }
        
        
      }
      catch (java.sql.SQLException __rex) {
        
        try {
          getConnectionContext().getExecutionContext().close();
          
        }
        catch (java.sql.SQLException __ex) {  }
        // The first error, not the retry's, is the one callers see.
        throw _err;
      }
      
    }
    
    return __jPt_result;
  }
  
  /**
   * Calls CONSTRUCT_INT with NAME and an integer VALUE, following the same two-attempt flow as
   * construct under statement keys 4 and 5.
   */
  public MgwNotifElement constructInt(String NAME, Integer VALUE) throws SQLException
  {
    MgwNotifElement __jPt_result = null;
    try {  
      
      OracleCallableStatement __sJT_st = null;
      sqlj.runtime.ref.DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null)
        sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
      sqlj.runtime.ExecutionContext.OracleContext __sJT_ec = __sJT_cc.getExecutionContext() == null ? sqlj.runtime.ExecutionContext.raiseNullExecCtx() : __sJT_cc.getExecutionContext().getOracleContext();
      try {
        String theSqlTS = "BEGIN :1 := SYS.MGW_NOTIF_ELEMENT.CONSTRUCT_INT(\n       :2 ,\n       :3 )  \n; END;"; 
        __sJT_st = __sJT_ec.prepareOracleCall(__sJT_cc, "4"+ oracle.mgw.admin.sqlj.MgwNotifElement.class.getName(), theSqlTS) ;
        if (__sJT_ec.isNew())
          __sJT_st.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGW_NOTIF_ELEMENT");
        // set IN parameters
        __sJT_st.setString(2, NAME);
        // A null Integer is bound as SQL NULL of type INTEGER, because unboxing it with intValue
        // would throw NullPointerException.
        if (VALUE == null)
          __sJT_st.setNull(3, java.sql.Types.INTEGER);
        else
          __sJT_st.setInt(3, VALUE.intValue());
        // execute and retrieve the result:
        __sJT_ec.oracleExecuteUpdate();
        __jPt_result = (MgwNotifElement) __sJT_st.getORAData(1, oracle.mgw.admin.sqlj.MgwNotifElement.getORADataFactory());
        
      } finally { __sJT_ec.oracleClose(); }
      
    } catch (java.sql.SQLException _err) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        if (__dataSource == null) {
          throw _err; // we didn't intercept the original SQLException, so we must be within user context: just throw it
        }
        // if we are here we did intercept the SQLException: we must try to reprepare
        
        OracleCallableStatement __sJT_st = null;
        sqlj.runtime.ref.DefaultContext __sJT_cc = getConnectionContext();
        if (__sJT_cc == null)
          sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
        sqlj.runtime.ExecutionContext.OracleContext __sJT_ec = __sJT_cc.getExecutionContext() == null ? sqlj.runtime.ExecutionContext.raiseNullExecCtx() : __sJT_cc.getExecutionContext().getOracleContext();
        try {
          String theSqlTS = "BEGIN :1 := SYS.MGW_NOTIF_ELEMENT.CONSTRUCT_INT(\n       :2 ,\n       :3 )  \n; END;"; 
          __sJT_st = __sJT_ec.prepareOracleCall(__sJT_cc, "5"+ oracle.mgw.admin.sqlj.MgwNotifElement.class.getName(), theSqlTS) ;
          if (__sJT_ec.isNew())
            __sJT_st.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGW_NOTIF_ELEMENT");
          // set IN parameters
          __sJT_st.setString(2, NAME);
          // The retry repeats the same null handling, so both attempts bind identical values.
          if (VALUE == null)
            __sJT_st.setNull(3, java.sql.Types.INTEGER);
          else
            __sJT_st.setInt(3, VALUE.intValue());
          // execute and retrieve the result:
          __sJT_ec.oracleExecuteUpdate();
          __jPt_result = (MgwNotifElement) __sJT_st.getORAData(1, oracle.mgw.admin.sqlj.MgwNotifElement.getORADataFactory());
          
        } finally { __sJT_ec.oracleClose(); }
        
        
      }
      catch (java.sql.SQLException __rex) {
        
        try {
          getConnectionContext().getExecutionContext().close();
          
        }
        catch (java.sql.SQLException __ex) {  }
        throw _err;
      }
      
    }
    
    return __jPt_result;
  }
  
  /**
   * Calls CONSTRUCT_NUM with NAME and a BigDecimal VALUE bound through setBigDecimal, using the
   * same retry flow under keys 6 and 7.
   */
  public MgwNotifElement constructNum(String NAME, BigDecimal VALUE) throws SQLException
  {
    MgwNotifElement __jPt_result = null;
    try {  
      
      OracleCallableStatement __sJT_st = null;
      sqlj.runtime.ref.DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null)
        sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
      sqlj.runtime.ExecutionContext.OracleContext __sJT_ec = __sJT_cc.getExecutionContext() == null ? sqlj.runtime.ExecutionContext.raiseNullExecCtx() : __sJT_cc.getExecutionContext().getOracleContext();
      try {
        String theSqlTS = "BEGIN :1 := SYS.MGW_NOTIF_ELEMENT.CONSTRUCT_NUM(\n       :2 ,\n       :3 )  \n; END;"; 
        __sJT_st = __sJT_ec.prepareOracleCall(__sJT_cc, "6"+ oracle.mgw.admin.sqlj.MgwNotifElement.class.getName(), theSqlTS) ;
        if (__sJT_ec.isNew())
          __sJT_st.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGW_NOTIF_ELEMENT");
        // set IN parameters
        __sJT_st.setString(2, NAME);
        __sJT_st.setBigDecimal(3, VALUE);
        // execute and retrieve the result:
        __sJT_ec.oracleExecuteUpdate();
        __jPt_result = (MgwNotifElement) __sJT_st.getORAData(1, oracle.mgw.admin.sqlj.MgwNotifElement.getORADataFactory());
        
      } finally { __sJT_ec.oracleClose(); }
      
    } catch (java.sql.SQLException _err) {
      try {
        getConnectionContext().getExecutionContext().close();
        // Cleanup and retry rules here are the same as in construct: retry only when a data source
        // is set.
        closeConnection();
        if (__dataSource == null) {
          throw _err; // we didn't intercept the original SQLException, so we must be within user context: just throw it
        }
        // if we are here we did intercept the SQLException: we must try to reprepare
        
        OracleCallableStatement __sJT_st = null;
        sqlj.runtime.ref.DefaultContext __sJT_cc = getConnectionContext();
        if (__sJT_cc == null)
          sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
        sqlj.runtime.ExecutionContext.OracleContext __sJT_ec = __sJT_cc.getExecutionContext() == null ? sqlj.runtime.ExecutionContext.raiseNullExecCtx() : __sJT_cc.getExecutionContext().getOracleContext();
        try {
          String theSqlTS = "BEGIN :1 := SYS.MGW_NOTIF_ELEMENT.CONSTRUCT_NUM(\n       :2 ,\n       :3 )  \n; END;"; 
          __sJT_st = __sJT_ec.prepareOracleCall(__sJT_cc, "7"+ oracle.mgw.admin.sqlj.MgwNotifElement.class.getName(), theSqlTS) ;
          if (__sJT_ec.isNew())
            __sJT_st.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGW_NOTIF_ELEMENT");
          // set IN parameters
          __sJT_st.setString(2, NAME);
          __sJT_st.setBigDecimal(3, VALUE);
          // execute and retrieve the result:
          __sJT_ec.oracleExecuteUpdate();
          __jPt_result = (MgwNotifElement) __sJT_st.getORAData(1, oracle.mgw.admin.sqlj.MgwNotifElement.getORADataFactory());
          
        } finally { __sJT_ec.oracleClose(); }
        
        
      }
      catch (java.sql.SQLException __rex) {
        
        try {
          getConnectionContext().getExecutionContext().close();
          
        }
        catch (java.sql.SQLException __ex) {  }
        throw _err;
      }
      
    }
    
    return __jPt_result;
  }
  
  /**
   * Calls CONSTRUCT_RAW with NAME and a byte array VALUE bound through setBytes, using the same
   * retry flow under keys 8 and 9.
   */
  public MgwNotifElement constructRaw(String NAME, byte[] VALUE) throws SQLException
  {
    MgwNotifElement __jPt_result = null;
    try {  
      
      OracleCallableStatement __sJT_st = null;
      sqlj.runtime.ref.DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null)
        sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
      sqlj.runtime.ExecutionContext.OracleContext __sJT_ec = __sJT_cc.getExecutionContext() == null ? sqlj.runtime.ExecutionContext.raiseNullExecCtx() : __sJT_cc.getExecutionContext().getOracleContext();
      try {
        String theSqlTS = "BEGIN :1 := SYS.MGW_NOTIF_ELEMENT.CONSTRUCT_RAW(\n       :2 ,\n       :3 )  \n; END;"; 
        __sJT_st = __sJT_ec.prepareOracleCall(__sJT_cc, "8"+ oracle.mgw.admin.sqlj.MgwNotifElement.class.getName(), theSqlTS) ;
        if (__sJT_ec.isNew())
          __sJT_st.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGW_NOTIF_ELEMENT");
        // set IN parameters
        __sJT_st.setString(2, NAME);
        // The array is bound as it stands; its length is not checked here, so any size limit is
        // applied by the database call.
        __sJT_st.setBytes(3, VALUE);
        // execute and retrieve the result:
        __sJT_ec.oracleExecuteUpdate();
        __jPt_result = (MgwNotifElement) __sJT_st.getORAData(1, oracle.mgw.admin.sqlj.MgwNotifElement.getORADataFactory());
        
      } finally { __sJT_ec.oracleClose(); }
      
    } catch (java.sql.SQLException _err) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        if (__dataSource == null) {
          throw _err; // we didn't intercept the original SQLException, so we must be within user context: just throw it
        }
        // if we are here we did intercept the SQLException: we must try to reprepare
        
        OracleCallableStatement __sJT_st = null;
        sqlj.runtime.ref.DefaultContext __sJT_cc = getConnectionContext();
        if (__sJT_cc == null)
          sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
        sqlj.runtime.ExecutionContext.OracleContext __sJT_ec = __sJT_cc.getExecutionContext() == null ? sqlj.runtime.ExecutionContext.raiseNullExecCtx() : __sJT_cc.getExecutionContext().getOracleContext();
        try {
          String theSqlTS = "BEGIN :1 := SYS.MGW_NOTIF_ELEMENT.CONSTRUCT_RAW(\n       :2 ,\n       :3 )  \n; END;"; 
          __sJT_st = __sJT_ec.prepareOracleCall(__sJT_cc, "9"+ oracle.mgw.admin.sqlj.MgwNotifElement.class.getName(), theSqlTS) ;
          if (__sJT_ec.isNew())
            __sJT_st.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGW_NOTIF_ELEMENT");
          // set IN parameters
          __sJT_st.setString(2, NAME);
          __sJT_st.setBytes(3, VALUE);
          // execute and retrieve the result:
          __sJT_ec.oracleExecuteUpdate();
          __jPt_result = (MgwNotifElement) __sJT_st.getORAData(1, oracle.mgw.admin.sqlj.MgwNotifElement.getORADataFactory());
          
        } finally { __sJT_ec.oracleClose(); }
        
        
      }
      catch (java.sql.SQLException __rex) {
        
        try {
          getConnectionContext().getExecutionContext().close();
          
        }
        catch (java.sql.SQLException __ex) {  }
        throw _err;
      }
      
    }
    
    return __jPt_result;
  }
  
  /**
   * Calls CONSTRUCT_STR with NAME and VALUE both bound as strings, using the same retry flow under
   * keys 10 and 11.
   */
  public MgwNotifElement constructStr(String NAME, String VALUE) throws SQLException
  {
    MgwNotifElement __jPt_result = null;
    try {  
      
      OracleCallableStatement __sJT_st = null;
      sqlj.runtime.ref.DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null)
        sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
      sqlj.runtime.ExecutionContext.OracleContext __sJT_ec = __sJT_cc.getExecutionContext() == null ? sqlj.runtime.ExecutionContext.raiseNullExecCtx() : __sJT_cc.getExecutionContext().getOracleContext();
      try {
        String theSqlTS = "BEGIN :1 := SYS.MGW_NOTIF_ELEMENT.CONSTRUCT_STR(\n       :2 ,\n       :3 )  \n; END;"; 
        __sJT_st = __sJT_ec.prepareOracleCall(__sJT_cc, "10"+ oracle.mgw.admin.sqlj.MgwNotifElement.class.getName(), theSqlTS) ;
        if (__sJT_ec.isNew())
          __sJT_st.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGW_NOTIF_ELEMENT");
        // set IN parameters
        __sJT_st.setString(2, NAME);
        __sJT_st.setString(3, VALUE);
        // execute and retrieve the result:
        __sJT_ec.oracleExecuteUpdate();
        __jPt_result = (MgwNotifElement) __sJT_st.getORAData(1, oracle.mgw.admin.sqlj.MgwNotifElement.getORADataFactory());
        
      } finally { __sJT_ec.oracleClose(); }
      
    } catch (java.sql.SQLException _err) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        if (__dataSource == null) {
          throw _err; // we didn't intercept the original SQLException, so we must be within user context: just throw it
        }
        // if we are here we did intercept the SQLException: we must try to reprepare
        
        OracleCallableStatement __sJT_st = null;
        sqlj.runtime.ref.DefaultContext __sJT_cc = getConnectionContext();
        if (__sJT_cc == null)
          sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
        sqlj.runtime.ExecutionContext.OracleContext __sJT_ec = __sJT_cc.getExecutionContext() == null ? sqlj.runtime.ExecutionContext.raiseNullExecCtx() : __sJT_cc.getExecutionContext().getOracleContext();
        try {
          String theSqlTS = "BEGIN :1 := SYS.MGW_NOTIF_ELEMENT.CONSTRUCT_STR(\n       :2 ,\n       :3 )  \n; END;"; 
          __sJT_st = __sJT_ec.prepareOracleCall(__sJT_cc, "11"+ oracle.mgw.admin.sqlj.MgwNotifElement.class.getName(), theSqlTS) ;
          if (__sJT_ec.isNew())
            __sJT_st.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGW_NOTIF_ELEMENT");
          // set IN parameters
          __sJT_st.setString(2, NAME);
          __sJT_st.setString(3, VALUE);
          // execute and retrieve the result:
          __sJT_ec.oracleExecuteUpdate();
          __jPt_result = (MgwNotifElement) __sJT_st.getORAData(1, oracle.mgw.admin.sqlj.MgwNotifElement.getORADataFactory());
          
        } finally { __sJT_ec.oracleClose(); }
        
        
      }
      catch (java.sql.SQLException __rex) {
        
        try {
          getConnectionContext().getExecutionContext().close();
          
        }
        catch (java.sql.SQLException __ex) {  }
        // As in the other methods, the original error is rethrown after cleanup even when the
        // retry failed for another reason.
        throw _err;
      }
      
    }
    
    // Null when CONSTRUCT_STR returned NULL, otherwise a new instance built by the factory.
    return __jPt_result;
  }
}

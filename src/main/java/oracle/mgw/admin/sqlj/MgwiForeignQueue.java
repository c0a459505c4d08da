/*
 * Maps the database object type SYS.MGWI_FOREIGNQUEUE to a Java object and runs its PL/SQL
 * constructor, its static functions and its member procedures. The eight attribute values live in
 * one MutableStruct, indexed 0 to 7. The typed accessors read and write that struct, and toDatum
 * or the factory's create convert it to and from a STRUCT. Each database method gets a SQLJ
 * connection context from three shared fields (an explicit connection, a context, or a
 * DataSource), prepares an anonymous PL/SQL block, binds its arguments, executes the block and
 * reads position 1 back. On a SQLException the context is closed, and only when a DataSource is
 * set is the same call retried once on a fresh connection; if the retry also fails, the caller
 * sees the first error. The setters for a context or a data source both go through release, so
 * whichever was set last decides where calls run.
 */
package oracle.mgw.admin.sqlj;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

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

public class MgwiForeignQueue implements ORAData, ORADataFactory
{
  /**
   * Type name used by toDatum and by every object bind, null bind and out-parameter registration
   * below. It has to match the database type's name exactly.
   */
  public static final String _SQL_NAME = "SYS.MGWI_FOREIGNQUEUE";
  /**
   * Typecode that goes with _SQL_NAME whenever an object parameter is registered or set to null.
   */
  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;

  /* context fields */
  protected Connection __onn = null;
  /**
   * Source of fresh connections. Besides feeding getConnection, a non-null value is the only thing
   * that enables the single retry in every database method. closeConnection acts only when it is
   * set, and each retry block rethrows at once when it is null.
   */
  protected DataSource __dataSource = null;

  /**
   * release runs first, so any earlier context, connection and data source are dropped before the
   * new source is stored. No connection is opened here; the first getConnection opens one.
   */
  public void setDataSource(DataSource dataSource) throws SQLException
  {
    release();
    __dataSource = dataSource;
  }

  /**
   * Looks the name up under the java:comp/env/ prefix through javax.naming.InitialContext, which
   * is loaded by reflection, so no naming import is needed. For example, the location "jdbc/mgw"
   * is looked up as "java:comp/env/jdbc/mgw".
   */
  public void setDataSourceLocation(String dataSourceLocation) throws SQLException
  {
    try {
      Class  cls = Class.forName("javax.naming.InitialContext");
      Object ctx = cls.newInstance();
      Method meth = cls.getMethod("lookup",new Class[] {String.class});
      DataSource dataSource = (DataSource)
      meth.invoke(ctx,new Object[] {"java:comp/env/" + dataSourceLocation});
      setDataSource(dataSource);
    }
    catch (Exception e) {
      // Any failure is rethrown as a SQLException carrying only the message text plus the location
      // tried. This covers a missing naming class, a failed lookup, a result that is not a
      // DataSource, or an error from release.
      throw new SQLException("Error initializing DataSource at " +
                             dataSourceLocation + ": " + e.getMessage());
    }
  }

  /**
   * Checks sources in a fixed order: the stored connection, then the connection behind the
   * context, then a new one from the data source. Only the data-source branch caches its
   * connection in __onn, so repeated calls reuse it; the context branch is asked each time.
   */
  public Connection getConnection() throws SQLException {
    if (__onn != null)
      return __onn;
    else if (__tx != null)
      return __tx.getConnection();
    else if (__dataSource != null)
      __onn = __dataSource.getConnection();
    
    // Null when none of the three sources is set. getConnectionContext takes that as the signal to
    // fall back to the default context.
    return __onn;
  }

  /**
   * Detaches this object from its context, connection and data source. The context is closed with
   * false, which in SQLJ leaves the JDBC connection open, and only when a connection is also
   * recorded. The connection itself is never closed here. Because __dataSource is cleared as well,
   * any release turns off the retry path until a data source is set again.
   */
  public void release() throws SQLException
  {
    if (__tx != null) {
      if (__onn != null) {
        __tx.close(false);
      }
    }
    __onn = null;
    __tx = null;
    __dataSource = null;
  }

  /**
   * Closes and forgets both the connection and the context, but only when a data source exists, so
   * a connection or context handed in by a caller is left alone. Close errors are swallowed so the
   * recovery code can continue. __dataSource stays set, which lets the next getConnection pull a
   * fresh connection.
   */
  public void closeConnection() {
    if (__dataSource != null) {
      try { if (__onn != null) { __onn.close(); } } catch (SQLException e) { }
      try { if (__tx != null) { __tx.close(); } } catch (SQLException e) { }
      __onn = null;
      __tx = null;
    }
  }

  /**
   * Context used by every database call. getConnectionContext fills it in lazily when it is null.
   */
  protected DefaultContext __tx = null;

  /**
   * release clears any data source first, so after this call a failed database call rethrows at
   * once instead of retrying.
   */
  public void setConnectionContext(DefaultContext ctx) throws SQLException
  {
    release();
    __tx  = ctx;
  }

  /**
   * Builds the context lazily. With no connection available it falls back to the SQLJ default
   * context; otherwise it wraps what getConnection returns. getConnection is called twice, but on
   * the data-source path the first call caches the connection in __onn, so both calls yield the
   * same connection.
   */
  public DefaultContext getConnectionContext() throws SQLException
  {
    if (__tx == null) {
      __tx = (getConnection() == null)
             ? DefaultContext.getDefaultContext()
             : new DefaultContext(getConnection());
    }
    // Once set, the same context is returned until release, setConnectionContext, setContextFrom
    // or closeConnection replaces or clears it.
    return __tx;
  }

  /**
   * Attribute values in the SQL type's attribute order. Every accessor indexes straight into it,
   * so slot numbers must stay in step with _sqlType and _factory.
   */
  protected MutableStruct _struct;

  /**
   * java.sql.Types codes, one per slot: VARCHAR for slots 0 to 2, INTEGER for 3, ARRAY for 4,
   * VARCHAR for 5, BINARY for 6 and INTEGER for 7. The array length of eight must equal the struct
   * size passed to MutableStruct.
   */
  protected static int[] _sqlType = { 12,12,12,4,2003,12,-2,4 };
  /**
   * Factories for each slot. The static block fills only slot 4 (the options collection), so the
   * other seven stay null.
   */
  protected static ORADataFactory[] _factory = new ORADataFactory[8];
  /**
   * Shared instance handed out by getORADataFactory and passed to every getORAData call below when
   * an object result is read back.
   */
  protected static final MgwiForeignQueue _MgwiForeignQueueFactory;

  static {
    // Gives slot 4 the MgwProperties factory, so the options attribute comes back as
    // MgwProperties, which getMOptions casts to. This runs before the singleton below is created.
    _factory[4] = MgwProperties.getORADataFactory();
    _MgwiForeignQueueFactory = new MgwiForeignQueue();
  }

  /**
   * Factory for reading this type from a result or out parameter. Its create makes a new instance
   * on each call and never changes the singleton itself.
   */
  public static ORADataFactory getORADataFactory() { return _MgwiForeignQueueFactory; }

  /* constructor */
  protected void _init_struct(boolean init)
  { if (init) { _struct = new MutableStruct(new Object[8], _sqlType, _factory); } }

  /**
   * The no-arg constructor ties the instance to the SQLJ default context. The factory singleton
   * and every object made by create start this way.
   */
  public MgwiForeignQueue() { super(); _init_struct(true); __tx = DefaultContext.getDefaultContext(); }

  /**
   * Uses the given context for later calls. No data source is set, so failures are not retried.
   */
  public MgwiForeignQueue(DefaultContext c) { super(); _init_struct(true); __tx  = c; }

  /**
   * Stores the connection. __tx stays null, so the first call wraps this connection in a new
   * context.
   */
  public MgwiForeignQueue(Connection c) { super(); _init_struct(true); __onn = c; }

  /**
   * Fills all eight attributes locally and sends nothing to the database. No context, connection
   * or data source is set. The first database call therefore gets a context through
   * getConnectionContext, which ends at the default context unless one of the setters was used
   * before.
   */
  public MgwiForeignQueue(String mName, String mLink, String mProviderQueue, Integer mDomain, MgwProperties mOptions, String mComment, byte[] mGuid, Integer mFlags) throws SQLException
  {
    _init_struct(true);

    setMName(mName);
    setMLink(mLink);
    setMProviderQueue(mProviderQueue);
    setMDomain(mDomain);
    setMOptions(mOptions);
    setMComment(mComment);
    setMGuid(mGuid);
    setMFlags(mFlags);
  }

  /* ORAData interface */
  public Datum toDatum(Connection c) throws SQLException {
    // When a context exists and the driver passes a different connection, release drops that
    // context and also clears __dataSource. After that, getConnection returns the passed
    // connection, and the next call wraps it in a new context. Passing the same connection keeps
    // the current context.
    if (__tx != null && __onn != c) release();
    __onn = c;
    // Builds a STRUCT of type SYS.MGWI_FOREIGNQUEUE from the eight slots on the given connection.
    return _struct.toDatum(c, _SQL_NAME);
  }

  /**
   * Driver entry point. Passing null as the target makes the helper below allocate a fresh
   * instance.
   */
  public ORAData create(Datum d, int sqlType) throws SQLException { return create(null, d, sqlType); }

  /**
   * Context is copied first and values second; both end up shared with o rather than duplicated.
   */
  public void setFrom(MgwiForeignQueue o) throws SQLException {
    setContextFrom(o);
    setValueFrom(o);
  }

  /**
   * The target's own context is released first. o's data source is not taken over, so this object
   * no longer retries after setFrom.
   */
  protected void setContextFrom(MgwiForeignQueue o) throws SQLException {
    release();
    // The context and connection become shared references, so closing the context through one
    // object affects the other.
    __tx = o.__tx;
    __onn = o.__onn;
  }

  protected void setValueFrom(MgwiForeignQueue o) {
    // The struct object itself is shared, so a setter called on either object changes what both of
    // them hold.
    this._struct = o._struct;
  }

  protected ORAData create(MgwiForeignQueue o, Datum d, int sqlType) throws SQLException {
    // A SQL NULL datum gives a Java null; a supplied target is released before that null is
    // returned.
    if (d == null) { if (o != null) o.release(); return null; }
    // Without a target, a new instance is made, and it carries the default context from the no-arg
    // constructor.
    if (o == null) o = new MgwiForeignQueue();
    // Wraps the fetched STRUCT with this class's slot codes and factories, so slot 4 is read back
    // as MgwProperties.
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    // Records the STRUCT's own connection. getConnectionContext still returns the default context
    // set in the constructor, because __tx is already non-null.
    o.__onn = ((STRUCT) d).getJavaSqlConnection();
    return o;
  }

  /* accessor methods */
  public String getMName() throws SQLException
  { return (String) _struct.getAttribute(0); }

  /**
   * Slot 0. Setters only change the local struct; nothing reaches the database until the object is
   * bound to a call or converted by toDatum.
   */
  public void setMName(String mName) throws SQLException
  { _struct.setAttribute(0, mName); }

  /**
   * Slot 1, read as a String to match the VARCHAR code.
   */
  public String getMLink() throws SQLException
  { return (String) _struct.getAttribute(1); }

  /**
   * Slot 1 is written locally only.
   */
  public void setMLink(String mLink) throws SQLException
  { _struct.setAttribute(1, mLink); }

  /**
   * Slot 2, also VARCHAR.
   */
  public String getMProviderQueue() throws SQLException
  { return (String) _struct.getAttribute(2); }

  /**
   * Slot 2 is written locally only.
   */
  public void setMProviderQueue(String mProviderQueue) throws SQLException
  { _struct.setAttribute(2, mProviderQueue); }

  /**
   * Slot 3. The cast relies on the value being held as an Integer, as the INTEGER code and
   * setMDomain both assume.
   */
  public Integer getMDomain() throws SQLException
  { return (Integer) _struct.getAttribute(3); }

  /**
   * Slot 3 takes a boxed Integer, so null is accepted and kept as null.
   */
  public void setMDomain(Integer mDomain) throws SQLException
  { _struct.setAttribute(3, mDomain); }

  /**
   * Slot 4 comes back as MgwProperties because of the factory placed in _factory[4].
   */
  public MgwProperties getMOptions() throws SQLException
  { return (MgwProperties) _struct.getAttribute(4); }

  /**
   * Slot 4 holds the options collection object itself.
   */
  public void setMOptions(MgwProperties mOptions) throws SQLException
  { _struct.setAttribute(4, mOptions); }

  /**
   * Slot 5, VARCHAR.
   */
  public String getMComment() throws SQLException
  { return (String) _struct.getAttribute(5); }

  /**
   * Slot 5 is written locally only.
   */
  public void setMComment(String mComment) throws SQLException
  { _struct.setAttribute(5, mComment); }

  /**
   * Slot 6 holds raw bytes, matching the BINARY code in _sqlType.
   */
  public byte[] getMGuid() throws SQLException
  { return (byte[]) _struct.getAttribute(6); }

  /**
   * Slot 6 is written locally only.
   */
  public void setMGuid(byte[] mGuid) throws SQLException
  { _struct.setAttribute(6, mGuid); }

  /**
   * Slot 7, an Integer like slot 3.
   */
  public Integer getMFlags() throws SQLException
  { return (Integer) _struct.getAttribute(7); }

  /**
   * Slot 7 is changed locally. updateFlags is the call that goes through the database.
   */
  public void setMFlags(Integer mFlags) throws SQLException
  { _struct.setAttribute(7, mFlags); }

  /* type-mapped object methods */
  public MgwiForeignQueue assignguid(byte[] P_GUID)
  throws SQLException {
  {
    // Calls the member procedure ASSIGNGUID with this object as IN OUT argument 1 and the GUID as
    // argument 2. The database's copy after the call comes back as a new instance read from
    // position 1. This object's attributes are not updated, so callers must use the return value.
    try {
      MgwiForeignQueue __jPt_temp = this;
      /* declare temps */
      OracleCallableStatement __sJT_st = null;
      // Gets the context; on the data-source path this can open a connection.
      DefaultContext __sJT_cc = getConnectionContext();
      // A null context is reported through the SQLJ runtime error helper instead of failing later
      // on a null reference.
      if (__sJT_cc == null) {
        RuntimeRefErrors.raise_NULL_CONN_CTX();
      }
      // Every statement is prepared, executed and closed through this execution context's Oracle
      // layer.
      ExecutionContext.OracleContext __sJT_ec = (__sJT_cc.getExecutionContext() == null)
                                     ? ExecutionContext.raiseNullExecCtx()
                                     : __sJT_cc.getExecutionContext().getOracleContext();
      try {
        /* create statement */
        String theSqlTS=
          "BEGIN\n" +
          "       :1 .ASSIGNGUID(\n" +
          "       :2 );\n" +
          "      END;";
              
        // The key string differs at every call site in this class, and the retry has its own key.
        // It lets the execution context reuse a prepared call; isNew then says whether out
        // parameters still need registering.
        __sJT_st = (OracleCallableStatement)
           __sJT_ec.prepareOracleCall(__sJT_cc, "0oracle.mgw.admin.sqlj.MgwiForeignQueue",
                       theSqlTS);
        
        /* register out parameters */
        if (__sJT_ec.isNew()) {
          // Position 1 is both input and output, so it is registered with the object type name as
          // well as the typecode.
          __sJT_st.registerOutParameter(1, _SQL_TYPECODE, _SQL_NAME);
        }
  
        /* set IN parameters */
        if (__jPt_temp == null) {
          __sJT_st.setNull(1, _SQL_TYPECODE, _SQL_NAME);
        } else {
          // setORAData has the driver call this object's toDatum with the statement's connection.
          // If that connection differs from __onn, toDatum first releases the current context,
          // which also clears __dataSource.
          __sJT_st.setORAData(1, __jPt_temp);
        }
        // Argument 2 is the GUID bound as raw bytes.
        __sJT_st.setBytes(2, P_GUID);
  
        /* execute and return */
          __sJT_ec.oracleExecuteUpdate();
  
        // Reads position 1 through this class's factory, so create turns a SQL NULL into null and
        // anything else into a fresh MgwiForeignQueue.
        return (MgwiForeignQueue)
         __sJT_st.getORAData(1, getORADataFactory());
        }
        finally {
        /* release statement */
        __sJT_ec.oracleClose();
        }
    }
    catch (SQLException _err) {
      // Recovery: the execution context is closed, then closeConnection drops the connection and
      // context only when a data source exists. Without a data source the original error is
      // thrown; that throw lands in the inner catch below, which closes the context again and
      // rethrows the same _err.
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        if (__dataSource == null)
          throw _err;

        /* retry once on a fresh connection from the data source */
        MgwiForeignQueue __jPt_temp = this;
        /* declare temps */
        OracleCallableStatement __sJT_st = null;
        // closeConnection cleared both fields, so this builds a new context over a fresh
        // data-source connection.
        DefaultContext __sJT_cc = getConnectionContext();
        if (__sJT_cc == null) {
          RuntimeRefErrors.raise_NULL_CONN_CTX();
        }
        ExecutionContext.OracleContext __sJT_ec = (__sJT_cc.getExecutionContext() == null)
                                       ? ExecutionContext.raiseNullExecCtx()
                                       : __sJT_cc.getExecutionContext().getOracleContext();
        try {
          /* create statement */
          String theSqlTS=
            "BEGIN\n" +
            "       :1 .ASSIGNGUID(\n" +
            "       :2 );\n" +
            "      END;";
                
          // Uses its own cache key, separate from the first attempt's statement.
          __sJT_st = (OracleCallableStatement)
             __sJT_ec.prepareOracleCall(__sJT_cc, "1oracle.mgw.admin.sqlj.MgwiForeignQueue",
                         theSqlTS);
          
          /* register out parameters */
          if (__sJT_ec.isNew()) {
            // The fresh prepare normally reports isNew, so position 1 is registered again here.
            __sJT_st.registerOutParameter(1, _SQL_TYPECODE, _SQL_NAME);
          }
    
          /* set IN parameters */
          if (__jPt_temp == null) {
            __sJT_st.setNull(1, _SQL_TYPECODE, _SQL_NAME);
          } else {
            // Binds this object again; the GUID is bound as in the first attempt.
            __sJT_st.setORAData(1, __jPt_temp);
          }
          __sJT_st.setBytes(2, P_GUID);
    
          /* execute and return */
            __sJT_ec.oracleExecuteUpdate();
    
          // Same readback as the first attempt, on the new connection.
          return (MgwiForeignQueue)
           __sJT_st.getORAData(1, getORADataFactory());
          }
          finally {
          /* release statement */
          __sJT_ec.oracleClose();
          }
      } catch (SQLException _err2) {
        // A failure during the retry is cleaned up and then discarded; the caller always receives
        // the first error, _err, not _err2.
        try {
          getConnectionContext().getExecutionContext().close();
        } catch (SQLException _err3) {}
        throw _err;
      }
    }
  }
  }

  /**
   * Calls the static function SYS.MGWI_FOREIGNQUEUE.CONSTRUCT with no arguments and returns the
   * object it produces. This instance's attributes are neither sent nor changed; it only supplies
   * the connection context.
   */
  public MgwiForeignQueue construct()
  throws SQLException {
  {
    // Stays null if the function returns SQL NULL or the call throws.
    MgwiForeignQueue __jPt_result = null;
    try {
      /* declare temps */
      OracleCallableStatement __sJT_st = null;
      // Same context resolution as the other methods.
      DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null) {
        RuntimeRefErrors.raise_NULL_CONN_CTX();
      }
      ExecutionContext.OracleContext __sJT_ec = (__sJT_cc.getExecutionContext() == null)
                                     ? ExecutionContext.raiseNullExecCtx()
                                     : __sJT_cc.getExecutionContext().getOracleContext();
      try {
        /* create statement */
        String theSqlTS=
          "BEGIN :1 := SYS.MGWI_FOREIGNQUEUE.CONSTRUCT()  \n" +
          "; END;";
              
        // Cache key for this site; the retry below uses the next number.
        __sJT_st = (OracleCallableStatement)
           __sJT_ec.prepareOracleCall(__sJT_cc, "2oracle.mgw.admin.sqlj.MgwiForeignQueue",
                       theSqlTS);
        
        /* register out parameters */
        if (__sJT_ec.isNew()) {
          // Position 1 is output only here, because the function's return value is assigned to it.
          __sJT_st.registerOutParameter(1, _SQL_TYPECODE, _SQL_NAME);
        }
  
        /* execute and return */
          __sJT_ec.oracleExecuteUpdate();
          // Object result converted through this class's factory.
          __jPt_result = (MgwiForeignQueue)
           __sJT_st.getORAData(1, getORADataFactory());
      }
      finally {
      /* release statement */
      __sJT_ec.oracleClose();
      }
    }
    catch (SQLException _err) {
      // Same recovery as assignguid: one retry only when a data source is set, with the first
      // error kept.
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        if (__dataSource == null)
          throw _err;

        /* retry once on a fresh connection from the data source */
        /* declare temps */
        OracleCallableStatement __sJT_st = null;
        // Fresh context from the data source after closeConnection.
        DefaultContext __sJT_cc = getConnectionContext();
        if (__sJT_cc == null) {
          RuntimeRefErrors.raise_NULL_CONN_CTX();
        }
        ExecutionContext.OracleContext __sJT_ec = (__sJT_cc.getExecutionContext() == null)
                                       ? ExecutionContext.raiseNullExecCtx()
                                       : __sJT_cc.getExecutionContext().getOracleContext();
        try {
          /* create statement */
          String theSqlTS=
            "BEGIN :1 := SYS.MGWI_FOREIGNQUEUE.CONSTRUCT()  \n" +
            "; END;";
                
          // Separate key for the retry statement.
          __sJT_st = (OracleCallableStatement)
             __sJT_ec.prepareOracleCall(__sJT_cc, "3oracle.mgw.admin.sqlj.MgwiForeignQueue",
                         theSqlTS);
          
          /* register out parameters */
          if (__sJT_ec.isNew()) {
            __sJT_st.registerOutParameter(1, _SQL_TYPECODE, _SQL_NAME);
          }
    
          /* execute and return */
            __sJT_ec.oracleExecuteUpdate();
            // On success the retry's result replaces the still-null result.
            __jPt_result = (MgwiForeignQueue)
             __sJT_st.getORAData(1, getORADataFactory());
        }
        finally {
        /* release statement */
        __sJT_ec.oracleClose();
        }
      } catch (SQLException _err2) {
        try {
          getConnectionContext().getExecutionContext().close();
        } catch (SQLException _err3) {}
        // The first error is rethrown whatever went wrong in the retry.
        throw _err;
      }
    }
    // Reached only after one of the two attempts succeeds.
    return __jPt_result;
  }
  }

  /**
   * Calls the static CONSTRUCT with six inputs bound to positions 2 to 7 in the order of the
   * parameters; the object result lands in position 1. This instance's own attributes are not
   * used.
   */
  public MgwiForeignQueue construct(String P_NAME, String P_LINK, String P_PROVIDER_QUEUE, Integer P_DOMAIN, MgwProperties P_OPTIONS, String P_COMMENT)
  throws SQLException {
  {
    MgwiForeignQueue __jPt_result = null;
    try {
      /* declare temps */
      OracleCallableStatement __sJT_st = null;
      // Context is resolved before the statement is prepared.
      DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null) {
        RuntimeRefErrors.raise_NULL_CONN_CTX();
      }
      ExecutionContext.OracleContext __sJT_ec = (__sJT_cc.getExecutionContext() == null)
                                     ? ExecutionContext.raiseNullExecCtx()
                                     : __sJT_cc.getExecutionContext().getOracleContext();
      try {
        /* create statement */
        String theSqlTS=
          "BEGIN :1 := SYS.MGWI_FOREIGNQUEUE.CONSTRUCT(\n" +
          "       :2 ,\n" +
          "       :3 ,\n" +
          "       :4 ,\n" +
          "       :5 ,\n" +
          "       :6 ,\n" +
          "       :7 )  \n" +
          "; END;";
              
        // Cache key for the six-argument call.
        __sJT_st = (OracleCallableStatement)
           __sJT_ec.prepareOracleCall(__sJT_cc, "4oracle.mgw.admin.sqlj.MgwiForeignQueue",
                       theSqlTS);
        
        /* register out parameters */
        if (__sJT_ec.isNew()) {
          // Only position 1 is an out parameter; positions 2 to 7 are plain inputs.
          __sJT_st.registerOutParameter(1, _SQL_TYPECODE, _SQL_NAME);
        }
  
        /* set IN parameters */
        __sJT_st.setString(2, P_NAME);
        // The link and provider queue strings follow the name at positions 3 and 4.
        __sJT_st.setString(3, P_LINK);
        __sJT_st.setString(4, P_PROVIDER_QUEUE);
        // A null domain is sent as SQL NULL of type INTEGER; otherwise it is unboxed, so a domain
        // of 2 binds as int 2.
        if (P_DOMAIN == null) {
          __sJT_st.setNull(5, Types.INTEGER);
        } else {
          __sJT_st.setInt(5, P_DOMAIN.intValue());
        }
        // A null options collection is bound with its collection type name SYS.MGW_PROPERTIES,
        // because a null named collection needs the type name as well as the ARRAY code.
        if (P_OPTIONS == null) {
          __sJT_st.setNull(6, OracleTypes.ARRAY, "SYS.MGW_PROPERTIES");
        } else {
          // Non-null options are converted through MgwProperties' own toDatum.
          __sJT_st.setORAData(6, P_OPTIONS);
        }
        // The comment string is bound directly, with no null check, like the other strings.
        __sJT_st.setString(7, P_COMMENT);
  
        /* execute and return */
          __sJT_ec.oracleExecuteUpdate();
          // Object result read through this class's factory.
          __jPt_result = (MgwiForeignQueue)
           __sJT_st.getORAData(1, getORADataFactory());
      }
      finally {
      /* release statement */
      __sJT_ec.oracleClose();
      }
    }
    catch (SQLException _err) {
      // One retry on a fresh data-source connection; otherwise the first error is rethrown.
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        if (__dataSource == null)
          throw _err;

        /* retry once on a fresh connection from the data source */
        /* declare temps */
        OracleCallableStatement __sJT_st = null;
        // New context after closeConnection cleared the old one.
        DefaultContext __sJT_cc = getConnectionContext();
        if (__sJT_cc == null) {
          RuntimeRefErrors.raise_NULL_CONN_CTX();
        }
        ExecutionContext.OracleContext __sJT_ec = (__sJT_cc.getExecutionContext() == null)
                                       ? ExecutionContext.raiseNullExecCtx()
                                       : __sJT_cc.getExecutionContext().getOracleContext();
        try {
          /* create statement */
          String theSqlTS=
            "BEGIN :1 := SYS.MGWI_FOREIGNQUEUE.CONSTRUCT(\n" +
            "       :2 ,\n" +
            "       :3 ,\n" +
            "       :4 ,\n" +
            "       :5 ,\n" +
            "       :6 ,\n" +
            "       :7 )  \n" +
            "; END;";
                
          // Retry key, distinct from the first attempt.
          __sJT_st = (OracleCallableStatement)
             __sJT_ec.prepareOracleCall(__sJT_cc, "5oracle.mgw.admin.sqlj.MgwiForeignQueue",
                         theSqlTS);
          
          /* register out parameters */
          if (__sJT_ec.isNew()) {
            __sJT_st.registerOutParameter(1, _SQL_TYPECODE, _SQL_NAME);
          }
    
          /* set IN parameters */
          __sJT_st.setString(2, P_NAME);
          __sJT_st.setString(3, P_LINK);
          __sJT_st.setString(4, P_PROVIDER_QUEUE);
          // Null handling for the domain, repeated for the retry.
          if (P_DOMAIN == null) {
            __sJT_st.setNull(5, Types.INTEGER);
          } else {
            __sJT_st.setInt(5, P_DOMAIN.intValue());
          }
          // Null options again need the collection type name.
          if (P_OPTIONS == null) {
            __sJT_st.setNull(6, OracleTypes.ARRAY, "SYS.MGW_PROPERTIES");
          } else {
            __sJT_st.setORAData(6, P_OPTIONS);
          }
          __sJT_st.setString(7, P_COMMENT);
    
          /* execute and return */
            __sJT_ec.oracleExecuteUpdate();
            // The retry's result is kept when it succeeds.
            __jPt_result = (MgwiForeignQueue)
             __sJT_st.getORAData(1, getORADataFactory());
        }
        finally {
        /* release statement */
        __sJT_ec.oracleClose();
        }
      } catch (SQLException _err2) {
        try {
          getConnectionContext().getExecutionContext().close();
        } catch (SQLException _err3) {}
        // The caller always sees the first error.
        throw _err;
      }
    }
    return __jPt_result;
  }
  }

  /**
   * Calls the member procedure DELETEDATA with this object as IN OUT argument 1 and returns the
   * object as the procedure leaves it. This Java object itself is not changed.
   */
  public MgwiForeignQueue deletedata()
  throws SQLException {
  {
    try {
      MgwiForeignQueue __jPt_temp = this;
      /* declare temps */
      OracleCallableStatement __sJT_st = null;
      // Context resolution, as in the other methods.
      DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null) {
        RuntimeRefErrors.raise_NULL_CONN_CTX();
      }
      ExecutionContext.OracleContext __sJT_ec = (__sJT_cc.getExecutionContext() == null)
                                     ? ExecutionContext.raiseNullExecCtx()
                                     : __sJT_cc.getExecutionContext().getOracleContext();
      try {
        /* create statement */
        String theSqlTS=
          "BEGIN\n" +
          "       :1 .DELETEDATA();\n" +
          "      END;";
              
        // Cache key for this site.
        __sJT_st = (OracleCallableStatement)
           __sJT_ec.prepareOracleCall(__sJT_cc, "6oracle.mgw.admin.sqlj.MgwiForeignQueue",
                       theSqlTS);
        
        /* register out parameters */
        if (__sJT_ec.isNew()) {
          // Position 1 is IN OUT, so it is registered with the object type name.
          __sJT_st.registerOutParameter(1, _SQL_TYPECODE, _SQL_NAME);
        }
  
        /* set IN parameters */
        if (__jPt_temp == null) {
          __sJT_st.setNull(1, _SQL_TYPECODE, _SQL_NAME);
        } else {
          // Binding goes through toDatum, which may rebind this object's context as described in
          // assignguid.
          __sJT_st.setORAData(1, __jPt_temp);
        }
  
        /* execute and return */
          __sJT_ec.oracleExecuteUpdate();
  
        // Returns the object read back from position 1, or null for SQL NULL.
        return (MgwiForeignQueue)
         __sJT_st.getORAData(1, getORADataFactory());
        }
        finally {
        /* release statement */
        __sJT_ec.oracleClose();
        }
    }
    catch (SQLException _err) {
      // Recovery with a single retry when a data source is present.
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        if (__dataSource == null)
          throw _err;

        /* retry once on a fresh connection from the data source */
        MgwiForeignQueue __jPt_temp = this;
        /* declare temps */
        OracleCallableStatement __sJT_st = null;
        // Fresh context on a new data-source connection.
        DefaultContext __sJT_cc = getConnectionContext();
        if (__sJT_cc == null) {
          RuntimeRefErrors.raise_NULL_CONN_CTX();
        }
        ExecutionContext.OracleContext __sJT_ec = (__sJT_cc.getExecutionContext() == null)
                                       ? ExecutionContext.raiseNullExecCtx()
                                       : __sJT_cc.getExecutionContext().getOracleContext();
        try {
          /* create statement */
          String theSqlTS=
            "BEGIN\n" +
            "       :1 .DELETEDATA();\n" +
            "      END;";
                
          // Separate key for the retry.
          __sJT_st = (OracleCallableStatement)
             __sJT_ec.prepareOracleCall(__sJT_cc, "7oracle.mgw.admin.sqlj.MgwiForeignQueue",
                         theSqlTS);
          
          /* register out parameters */
          if (__sJT_ec.isNew()) {
            __sJT_st.registerOutParameter(1, _SQL_TYPECODE, _SQL_NAME);
          }
    
          /* set IN parameters */
          if (__jPt_temp == null) {
            __sJT_st.setNull(1, _SQL_TYPECODE, _SQL_NAME);
          } else {
            // This object is bound again on the new connection.
            __sJT_st.setORAData(1, __jPt_temp);
          }
    
          /* execute and return */
            __sJT_ec.oracleExecuteUpdate();
    
          // Same readback as the first attempt.
          return (MgwiForeignQueue)
           __sJT_st.getORAData(1, getORADataFactory());
          }
          finally {
          /* release statement */
          __sJT_ec.oracleClose();
          }
      } catch (SQLException _err2) {
        // Cleanup only; the first error is what propagates.
        try {
          getConnectionContext().getExecutionContext().close();
        } catch (SQLException _err3) {}
        throw _err;
      }
    }
  }
  }

  /**
   * Calls the static function ENTRY_EXISTS with queue and link names and returns its INTEGER
   * result. No attribute of this object is sent.
   */
  public Integer entryExists(String P_QNAME, String P_LINKNAME)
  throws SQLException {
  {
    Integer __jPt_result = null;
    try {
      /* declare temps */
      OracleCallableStatement __sJT_st = null;
      // Context resolution, as in the other methods.
      DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null) {
        RuntimeRefErrors.raise_NULL_CONN_CTX();
      }
      ExecutionContext.OracleContext __sJT_ec = (__sJT_cc.getExecutionContext() == null)
                                     ? ExecutionContext.raiseNullExecCtx()
                                     : __sJT_cc.getExecutionContext().getOracleContext();
      try {
        /* create statement */
        String theSqlTS=
          "BEGIN :1 := SYS.MGWI_FOREIGNQUEUE.ENTRY_EXISTS(\n" +
          "       :2 ,\n" +
          "       :3 )  \n" +
          "; END;";
              
        // Cache key for this site.
        __sJT_st = (OracleCallableStatement)
           __sJT_ec.prepareOracleCall(__sJT_cc, "8oracle.mgw.admin.sqlj.MgwiForeignQueue",
                       theSqlTS);
        
        /* register out parameters */
        if (__sJT_ec.isNew()) {
          // Integer out parameter, not the object type.
          __sJT_st.registerOutParameter(1, Types.INTEGER);
        }
  
        /* set IN parameters */
        __sJT_st.setString(2, P_QNAME);
        // The link name binds at position 3, after the queue name.
        __sJT_st.setString(3, P_LINKNAME);
  
        /* execute and return */
          __sJT_ec.oracleExecuteUpdate();
          // getInt reports SQL NULL as 0, so wasNull is checked right after to turn that case into
          // a Java null; a real 0 stays 0.
          __jPt_result = new Integer(__sJT_st.getInt(1));
          if (__sJT_st.wasNull()) __jPt_result = null;
      }
      finally {
      /* release statement */
      __sJT_ec.oracleClose();
      }
    }
    catch (SQLException _err) {
      // Same single retry, only with a data source.
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        if (__dataSource == null)
          throw _err;

        /* retry once on a fresh connection from the data source */
        /* declare temps */
        OracleCallableStatement __sJT_st = null;
        // New context after closeConnection.
        DefaultContext __sJT_cc = getConnectionContext();
        if (__sJT_cc == null) {
          RuntimeRefErrors.raise_NULL_CONN_CTX();
        }
        ExecutionContext.OracleContext __sJT_ec = (__sJT_cc.getExecutionContext() == null)
                                       ? ExecutionContext.raiseNullExecCtx()
                                       : __sJT_cc.getExecutionContext().getOracleContext();
        try {
          /* create statement */
          String theSqlTS=
            "BEGIN :1 := SYS.MGWI_FOREIGNQUEUE.ENTRY_EXISTS(\n" +
            "       :2 ,\n" +
            "       :3 )  \n" +
            "; END;";
                
          // Retry key.
          __sJT_st = (OracleCallableStatement)
             __sJT_ec.prepareOracleCall(__sJT_cc, "9oracle.mgw.admin.sqlj.MgwiForeignQueue",
                         theSqlTS);
          
          /* register out parameters */
          if (__sJT_ec.isNew()) {
            // Registered again for the retry statement.
            __sJT_st.registerOutParameter(1, Types.INTEGER);
          }
    
          /* set IN parameters */
          __sJT_st.setString(2, P_QNAME);
          __sJT_st.setString(3, P_LINKNAME);
    
          /* execute and return */
            __sJT_ec.oracleExecuteUpdate();
            // The same NULL check is repeated for the retry's result.
            __jPt_result = new Integer(__sJT_st.getInt(1));
          if (__sJT_st.wasNull()) __jPt_result = null;
        }
        finally {
        /* release statement */
        __sJT_ec.oracleClose();
        }
      } catch (SQLException _err2) {
        try {
          getConnectionContext().getExecutionContext().close();
        } catch (SQLException _err3) {}
        // The first error wins over any retry error.
        throw _err;
      }
    }
    // Null for SQL NULL, otherwise the integer returned by the function.
    return __jPt_result;
  }
  }

  /**
   * Calls the static function ENTRY_GUID with queue and link names and returns the raw bytes of
   * its result.
   */
  public byte[] entryGuid(String P_QNAME, String P_LINKNAME)
  throws SQLException {
  {
    byte[] __jPt_result = null;
    try {
      /* declare temps */
      OracleCallableStatement __sJT_st = null;
      // Context resolution, as in the other methods.
      DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null) {
        RuntimeRefErrors.raise_NULL_CONN_CTX();
      }
      ExecutionContext.OracleContext __sJT_ec = (__sJT_cc.getExecutionContext() == null)
                                     ? ExecutionContext.raiseNullExecCtx()
                                     : __sJT_cc.getExecutionContext().getOracleContext();
      try {
        /* create statement */
        String theSqlTS=
          "BEGIN :1 := SYS.MGWI_FOREIGNQUEUE.ENTRY_GUID(\n" +
          "       :2 ,\n" +
          "       :3 )  \n" +
          "; END;";
              
        // Cache key for this site.
        __sJT_st = (OracleCallableStatement)
           __sJT_ec.prepareOracleCall(__sJT_cc, "10oracle.mgw.admin.sqlj.MgwiForeignQueue",
                       theSqlTS);
        
        /* register out parameters */
        if (__sJT_ec.isNew()) {
          // Raw binary out parameter.
          __sJT_st.registerOutParameter(1, Types.VARBINARY);
        }
  
        /* set IN parameters */
        __sJT_st.setString(2, P_QNAME);
        __sJT_st.setString(3, P_LINKNAME);
  
        /* execute and return */
          __sJT_ec.oracleExecuteUpdate();
          // Bytes are returned as read from position 1.
          __jPt_result = (byte[]) __sJT_st.getBytes(1);
      }
      finally {
      /* release statement */
      __sJT_ec.oracleClose();
      }
    }
    catch (SQLException _err) {
      // Recovery, retried once when a data source exists.
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        if (__dataSource == null)
          throw _err;

        /* retry once on a fresh connection from the data source */
        /* declare temps */
        OracleCallableStatement __sJT_st = null;
        // Fresh context for the retry.
        DefaultContext __sJT_cc = getConnectionContext();
        if (__sJT_cc == null) {
          RuntimeRefErrors.raise_NULL_CONN_CTX();
        }
        ExecutionContext.OracleContext __sJT_ec = (__sJT_cc.getExecutionContext() == null)
                                       ? ExecutionContext.raiseNullExecCtx()
                                       : __sJT_cc.getExecutionContext().getOracleContext();
        try {
          /* create statement */
          String theSqlTS=
            "BEGIN :1 := SYS.MGWI_FOREIGNQUEUE.ENTRY_GUID(\n" +
            "       :2 ,\n" +
            "       :3 )  \n" +
            "; END;";
                
          // Retry key.
          __sJT_st = (OracleCallableStatement)
             __sJT_ec.prepareOracleCall(__sJT_cc, "11oracle.mgw.admin.sqlj.MgwiForeignQueue",
                         theSqlTS);
          
          /* register out parameters */
          if (__sJT_ec.isNew()) {
            // Registered again on the new statement.
            __sJT_st.registerOutParameter(1, Types.VARBINARY);
          }
    
          /* set IN parameters */
          __sJT_st.setString(2, P_QNAME);
          __sJT_st.setString(3, P_LINKNAME);
    
          /* execute and return */
            __sJT_ec.oracleExecuteUpdate();
            // The retry's bytes become the result.
            __jPt_result = (byte[]) __sJT_st.getBytes(1);
        }
        finally {
        /* release statement */
        __sJT_ec.oracleClose();
        }
      } catch (SQLException _err2) {
        try {
          getConnectionContext().getExecutionContext().close();
        } catch (SQLException _err3) {}
        // The first error is rethrown.
        throw _err;
      }
    }
    // Returned after either attempt succeeds.
    return __jPt_result;
  }
  }

  /**
   * Calls the member procedure INSERTDATA with this object as IN OUT argument 1 and returns the
   * object as the procedure leaves it. Attributes set locally reach the database only through this
   * bind.
   */
  public MgwiForeignQueue insertdata()
  throws SQLException {
  {
    try {
      MgwiForeignQueue __jPt_temp = this;
      /* declare temps */
      OracleCallableStatement __sJT_st = null;
      // Context resolution, as in the other methods.
      DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null) {
        RuntimeRefErrors.raise_NULL_CONN_CTX();
      }
      ExecutionContext.OracleContext __sJT_ec = (__sJT_cc.getExecutionContext() == null)
                                     ? ExecutionContext.raiseNullExecCtx()
                                     : __sJT_cc.getExecutionContext().getOracleContext();
      try {
        /* create statement */
        String theSqlTS=
          "BEGIN\n" +
          "       :1 .INSERTDATA();\n" +
          "      END;";
              
        // Cache key for this site.
        __sJT_st = (OracleCallableStatement)
           __sJT_ec.prepareOracleCall(__sJT_cc, "12oracle.mgw.admin.sqlj.MgwiForeignQueue",
                       theSqlTS);
        
        /* register out parameters */
        if (__sJT_ec.isNew()) {
          // Position 1 is registered as both input and output.
          __sJT_st.registerOutParameter(1, _SQL_TYPECODE, _SQL_NAME);
        }
  
        /* set IN parameters */
        if (__jPt_temp == null) {
          __sJT_st.setNull(1, _SQL_TYPECODE, _SQL_NAME);
        } else {
          // Binds this object through toDatum.
          __sJT_st.setORAData(1, __jPt_temp);
        }
  
        /* execute and return */
          __sJT_ec.oracleExecuteUpdate();
  
        // A new instance carries the database's version; this object keeps its old values.
        return (MgwiForeignQueue)
         __sJT_st.getORAData(1, getORADataFactory());
        }
        finally {
        /* release statement */
        __sJT_ec.oracleClose();
        }
    }
    catch (SQLException _err) {
      // Recovery with one retry when a data source is set.
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        if (__dataSource == null)
          throw _err;

        /* retry once on a fresh connection from the data source */
        MgwiForeignQueue __jPt_temp = this;
        /* declare temps */
        OracleCallableStatement __sJT_st = null;
        // New context from the data source.
        DefaultContext __sJT_cc = getConnectionContext();
        if (__sJT_cc == null) {
          RuntimeRefErrors.raise_NULL_CONN_CTX();
        }
        ExecutionContext.OracleContext __sJT_ec = (__sJT_cc.getExecutionContext() == null)
                                       ? ExecutionContext.raiseNullExecCtx()
                                       : __sJT_cc.getExecutionContext().getOracleContext();
        try {
          /* create statement */
          String theSqlTS=
            "BEGIN\n" +
            "       :1 .INSERTDATA();\n" +
            "      END;";
                
          // Retry key.
          __sJT_st = (OracleCallableStatement)
             __sJT_ec.prepareOracleCall(__sJT_cc, "13oracle.mgw.admin.sqlj.MgwiForeignQueue",
                         theSqlTS);
          
          /* register out parameters */
          if (__sJT_ec.isNew()) {
            __sJT_st.registerOutParameter(1, _SQL_TYPECODE, _SQL_NAME);
          }
    
          /* set IN parameters */
          if (__jPt_temp == null) {
            __sJT_st.setNull(1, _SQL_TYPECODE, _SQL_NAME);
          } else {
            // Rebinds this object on the fresh connection.
            __sJT_st.setORAData(1, __jPt_temp);
          }
    
          /* execute and return */
            __sJT_ec.oracleExecuteUpdate();
    
          // Same readback as the first attempt.
          return (MgwiForeignQueue)
           __sJT_st.getORAData(1, getORADataFactory());
          }
          finally {
          /* release statement */
          __sJT_ec.oracleClose();
          }
      } catch (SQLException _err2) {
        try {
          getConnectionContext().getExecutionContext().close();
        } catch (SQLException _err3) {}
        // The first error propagates.
        throw _err;
      }
    }
  }
  }

  /**
   * Calls the static function LOAD_ENTRY with a name and a link and returns the object it yields,
   * or null for SQL NULL. This instance only supplies the context.
   */
  public MgwiForeignQueue loadEntry(String P_NAME, String P_LINK)
  throws SQLException {
  {
    MgwiForeignQueue __jPt_result = null;
    try {
      /* declare temps */
      OracleCallableStatement __sJT_st = null;
      // Context resolution, as in the other methods.
      DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null) {
        RuntimeRefErrors.raise_NULL_CONN_CTX();
      }
      ExecutionContext.OracleContext __sJT_ec = (__sJT_cc.getExecutionContext() == null)
                                     ? ExecutionContext.raiseNullExecCtx()
                                     : __sJT_cc.getExecutionContext().getOracleContext();
      try {
        /* create statement */
        String theSqlTS=
          "BEGIN :1 := SYS.MGWI_FOREIGNQUEUE.LOAD_ENTRY(\n" +
          "       :2 ,\n" +
          "       :3 )  \n" +
          "; END;";
              
        // Cache key for this site.
        __sJT_st = (OracleCallableStatement)
           __sJT_ec.prepareOracleCall(__sJT_cc, "14oracle.mgw.admin.sqlj.MgwiForeignQueue",
                       theSqlTS);
        
        /* register out parameters */
        if (__sJT_ec.isNew()) {
          // Object out parameter at position 1.
          __sJT_st.registerOutParameter(1, _SQL_TYPECODE, _SQL_NAME);
        }
  
        /* set IN parameters */
        __sJT_st.setString(2, P_NAME);
        // The link binds at position 3.
        __sJT_st.setString(3, P_LINK);
  
        /* execute and return */
          __sJT_ec.oracleExecuteUpdate();
          // Converted through this class's factory.
          __jPt_result = (MgwiForeignQueue)
           __sJT_st.getORAData(1, getORADataFactory());
      }
      finally {
      /* release statement */
      __sJT_ec.oracleClose();
      }
    }
    catch (SQLException _err) {
      // Single retry only with a data source.
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        if (__dataSource == null)
          throw _err;

        /* retry once on a fresh connection from the data source */
        /* declare temps */
        OracleCallableStatement __sJT_st = null;
        // Fresh context for the retry.
        DefaultContext __sJT_cc = getConnectionContext();
        if (__sJT_cc == null) {
          RuntimeRefErrors.raise_NULL_CONN_CTX();
        }
        ExecutionContext.OracleContext __sJT_ec = (__sJT_cc.getExecutionContext() == null)
                                       ? ExecutionContext.raiseNullExecCtx()
                                       : __sJT_cc.getExecutionContext().getOracleContext();
        try {
          /* create statement */
          String theSqlTS=
            "BEGIN :1 := SYS.MGWI_FOREIGNQUEUE.LOAD_ENTRY(\n" +
            "       :2 ,\n" +
            "       :3 )  \n" +
            "; END;";
                
          // Retry key.
          __sJT_st = (OracleCallableStatement)
             __sJT_ec.prepareOracleCall(__sJT_cc, "15oracle.mgw.admin.sqlj.MgwiForeignQueue",
                         theSqlTS);
          
          /* register out parameters */
          if (__sJT_ec.isNew()) {
            __sJT_st.registerOutParameter(1, _SQL_TYPECODE, _SQL_NAME);
          }
    
          /* set IN parameters */
          __sJT_st.setString(2, P_NAME);
          __sJT_st.setString(3, P_LINK);
    
          /* execute and return */
            __sJT_ec.oracleExecuteUpdate();
            // The retry's object becomes the result.
            __jPt_result = (MgwiForeignQueue)
             __sJT_st.getORAData(1, getORADataFactory());
        }
        finally {
        /* release statement */
        __sJT_ec.oracleClose();
        }
      } catch (SQLException _err2) {
        try {
          getConnectionContext().getExecutionContext().close();
        } catch (SQLException _err3) {}
        // The first error is rethrown.
        throw _err;
      }
    }
    // Null when the function returned SQL NULL.
    return __jPt_result;
  }
  }

  /**
   * Calls the static function LOAD_GUID with raw GUID bytes and returns the matching object, or
   * null for SQL NULL.
   */
  public MgwiForeignQueue loadGuid(byte[] P_GUID)
  throws SQLException {
  {
    MgwiForeignQueue __jPt_result = null;
    try {
      /* declare temps */
      OracleCallableStatement __sJT_st = null;
      // Context resolution, as in the other methods.
      DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null) {
        RuntimeRefErrors.raise_NULL_CONN_CTX();
      }
      ExecutionContext.OracleContext __sJT_ec = (__sJT_cc.getExecutionContext() == null)
                                     ? ExecutionContext.raiseNullExecCtx()
                                     : __sJT_cc.getExecutionContext().getOracleContext();
      try {
        /* create statement */
        String theSqlTS=
          "BEGIN :1 := SYS.MGWI_FOREIGNQUEUE.LOAD_GUID(\n" +
          "       :2 )  \n" +
          "; END;";
              
        // Cache key for this site.
        __sJT_st = (OracleCallableStatement)
           __sJT_ec.prepareOracleCall(__sJT_cc, "16oracle.mgw.admin.sqlj.MgwiForeignQueue",
                       theSqlTS);
        
        /* register out parameters */
        if (__sJT_ec.isNew()) {
          // Object out parameter at position 1.
          __sJT_st.registerOutParameter(1, _SQL_TYPECODE, _SQL_NAME);
        }
  
        /* set IN parameters */
        __sJT_st.setBytes(2, P_GUID);
  
        /* execute and return */
          __sJT_ec.oracleExecuteUpdate();
          // Converted through this class's factory.
          __jPt_result = (MgwiForeignQueue)
           __sJT_st.getORAData(1, getORADataFactory());
      }
      finally {
      /* release statement */
      __sJT_ec.oracleClose();
      }
    }
    catch (SQLException _err) {
      // Recovery, retried once when a data source exists.
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        if (__dataSource == null)
          throw _err;

        /* retry once on a fresh connection from the data source */
        /* declare temps */
        OracleCallableStatement __sJT_st = null;
        // New context after closeConnection.
        DefaultContext __sJT_cc = getConnectionContext();
        if (__sJT_cc == null) {
          RuntimeRefErrors.raise_NULL_CONN_CTX();
        }
        ExecutionContext.OracleContext __sJT_ec = (__sJT_cc.getExecutionContext() == null)
                                       ? ExecutionContext.raiseNullExecCtx()
                                       : __sJT_cc.getExecutionContext().getOracleContext();
        try {
          /* create statement */
          String theSqlTS=
            "BEGIN :1 := SYS.MGWI_FOREIGNQUEUE.LOAD_GUID(\n" +
            "       :2 )  \n" +
            "; END;";
                
          // Retry key.
          __sJT_st = (OracleCallableStatement)
             __sJT_ec.prepareOracleCall(__sJT_cc, "17oracle.mgw.admin.sqlj.MgwiForeignQueue",
                         theSqlTS);
          
          /* register out parameters */
          if (__sJT_ec.isNew()) {
            __sJT_st.registerOutParameter(1, _SQL_TYPECODE, _SQL_NAME);
          }
    
          /* set IN parameters */
          __sJT_st.setBytes(2, P_GUID);
    
          /* execute and return */
            __sJT_ec.oracleExecuteUpdate();
            // The retry's object becomes the result.
            __jPt_result = (MgwiForeignQueue)
             __sJT_st.getORAData(1, getORADataFactory());
        }
        finally {
        /* release statement */
        __sJT_ec.oracleClose();
        }
      } catch (SQLException _err2) {
        try {
          getConnectionContext().getExecutionContext().close();
        } catch (SQLException _err3) {}
        // The first error is rethrown.
        throw _err;
      }
    }
    // Returned after either attempt succeeds.
    return __jPt_result;
  }
  }

  /**
   * Calls the member procedure NORMALIZEDATA with this object as IN OUT argument 1 and returns the
   * database's resulting copy; this object's attributes stay as they were.
   */
  public MgwiForeignQueue normalizedata()
  throws SQLException {
  {
    try {
      MgwiForeignQueue __jPt_temp = this;
      /* declare temps */
      OracleCallableStatement __sJT_st = null;
      // Context resolution, as in the other methods.
      DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null) {
        RuntimeRefErrors.raise_NULL_CONN_CTX();
      }
      ExecutionContext.OracleContext __sJT_ec = (__sJT_cc.getExecutionContext() == null)
                                     ? ExecutionContext.raiseNullExecCtx()
                                     : __sJT_cc.getExecutionContext().getOracleContext();
      try {
        /* create statement */
        String theSqlTS=
          "BEGIN\n" +
          "       :1 .NORMALIZEDATA();\n" +
          "      END;";
              
        // Cache key for this site.
        __sJT_st = (OracleCallableStatement)
           __sJT_ec.prepareOracleCall(__sJT_cc, "18oracle.mgw.admin.sqlj.MgwiForeignQueue",
                       theSqlTS);
        
        /* register out parameters */
        if (__sJT_ec.isNew()) {
          // Position 1 is registered as IN OUT.
          __sJT_st.registerOutParameter(1, _SQL_TYPECODE, _SQL_NAME);
        }
  
        /* set IN parameters */
        if (__jPt_temp == null) {
          __sJT_st.setNull(1, _SQL_TYPECODE, _SQL_NAME);
        } else {
          // Bound through toDatum, as in the other member calls.
          __sJT_st.setORAData(1, __jPt_temp);
        }
  
        /* execute and return */
          __sJT_ec.oracleExecuteUpdate();
  
        // Returns the normalised copy as a new instance.
        return (MgwiForeignQueue)
         __sJT_st.getORAData(1, getORADataFactory());
        }
        finally {
        /* release statement */
        __sJT_ec.oracleClose();
        }
    }
    catch (SQLException _err) {
      // One retry on a fresh data-source connection.
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        if (__dataSource == null)
          throw _err;

        /* retry once on a fresh connection from the data source */
        MgwiForeignQueue __jPt_temp = this;
        /* declare temps */
        OracleCallableStatement __sJT_st = null;
        // New context for the retry.
        DefaultContext __sJT_cc = getConnectionContext();
        if (__sJT_cc == null) {
          RuntimeRefErrors.raise_NULL_CONN_CTX();
        }
        ExecutionContext.OracleContext __sJT_ec = (__sJT_cc.getExecutionContext() == null)
                                       ? ExecutionContext.raiseNullExecCtx()
                                       : __sJT_cc.getExecutionContext().getOracleContext();
        try {
          /* create statement */
          String theSqlTS=
            "BEGIN\n" +
            "       :1 .NORMALIZEDATA();\n" +
            "      END;";
                
          // Retry key.
          __sJT_st = (OracleCallableStatement)
             __sJT_ec.prepareOracleCall(__sJT_cc, "19oracle.mgw.admin.sqlj.MgwiForeignQueue",
                         theSqlTS);
          
          /* register out parameters */
          if (__sJT_ec.isNew()) {
            __sJT_st.registerOutParameter(1, _SQL_TYPECODE, _SQL_NAME);
          }
    
          /* set IN parameters */
          if (__jPt_temp == null) {
            __sJT_st.setNull(1, _SQL_TYPECODE, _SQL_NAME);
          } else {
            // Rebinds this object on the new connection.
            __sJT_st.setORAData(1, __jPt_temp);
          }
    
          /* execute and return */
            __sJT_ec.oracleExecuteUpdate();
    
          // Same readback as the first attempt.
          return (MgwiForeignQueue)
           __sJT_st.getORAData(1, getORADataFactory());
          }
          finally {
          /* release statement */
          __sJT_ec.oracleClose();
          }
      } catch (SQLException _err2) {
        try {
          getConnectionContext().getExecutionContext().close();
        } catch (SQLException _err3) {}
        // The first error propagates.
        throw _err;
      }
    }
  }
  }

  /**
   * Calls the member procedure UPDATE_FLAGS with this object as IN OUT argument 1 and the flags as
   * argument 2, and returns the updated copy. The local slot 7 is not changed, so getMFlags on
   * this object still shows the old value.
   */
  public MgwiForeignQueue updateFlags(Integer P_FLAGS)
  throws SQLException {
  {
    try {
      MgwiForeignQueue __jPt_temp = this;
      /* declare temps */
      OracleCallableStatement __sJT_st = null;
      // Context resolution, as in the other methods.
      DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null) {
        RuntimeRefErrors.raise_NULL_CONN_CTX();
      }
      ExecutionContext.OracleContext __sJT_ec = (__sJT_cc.getExecutionContext() == null)
                                     ? ExecutionContext.raiseNullExecCtx()
                                     : __sJT_cc.getExecutionContext().getOracleContext();
      try {
        /* create statement */
        String theSqlTS=
          "BEGIN\n" +
          "       :1 .UPDATE_FLAGS(\n" +
          "       :2 );\n" +
          "      END;";
              
        // Cache key for this site.
        __sJT_st = (OracleCallableStatement)
           __sJT_ec.prepareOracleCall(__sJT_cc, "20oracle.mgw.admin.sqlj.MgwiForeignQueue",
                       theSqlTS);
        
        /* register out parameters */
        if (__sJT_ec.isNew()) {
          // Position 1 is registered as IN OUT.
          __sJT_st.registerOutParameter(1, _SQL_TYPECODE, _SQL_NAME);
        }
  
        /* set IN parameters */
        if (__jPt_temp == null) {
          __sJT_st.setNull(1, _SQL_TYPECODE, _SQL_NAME);
        } else {
          // Binds this object through toDatum.
          __sJT_st.setORAData(1, __jPt_temp);
        }
        // Null flags are sent as SQL NULL of type INTEGER; otherwise the value is unboxed, so
        // flags 4 bind as int 4.
        if (P_FLAGS == null) {
          __sJT_st.setNull(2, Types.INTEGER);
        } else {
          __sJT_st.setInt(2, P_FLAGS.intValue());
        }
  
        /* execute and return */
          __sJT_ec.oracleExecuteUpdate();
  
        // The updated object comes back from position 1.
        return (MgwiForeignQueue)
         __sJT_st.getORAData(1, getORADataFactory());
        }
        finally {
        /* release statement */
        __sJT_ec.oracleClose();
        }
    }
    catch (SQLException _err) {
      // Single retry when a data source is present.
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        if (__dataSource == null)
          throw _err;

        /* retry once on a fresh connection from the data source */
        MgwiForeignQueue __jPt_temp = this;
        /* declare temps */
        OracleCallableStatement __sJT_st = null;
        // Fresh context on a new connection.
        DefaultContext __sJT_cc = getConnectionContext();
        if (__sJT_cc == null) {
          RuntimeRefErrors.raise_NULL_CONN_CTX();
        }
        ExecutionContext.OracleContext __sJT_ec = (__sJT_cc.getExecutionContext() == null)
                                       ? ExecutionContext.raiseNullExecCtx()
                                       : __sJT_cc.getExecutionContext().getOracleContext();
        try {
          /* create statement */
          String theSqlTS=
            "BEGIN\n" +
            "       :1 .UPDATE_FLAGS(\n" +
            "       :2 );\n" +
            "      END;";
                
          // Retry key.
          __sJT_st = (OracleCallableStatement)
             __sJT_ec.prepareOracleCall(__sJT_cc, "21oracle.mgw.admin.sqlj.MgwiForeignQueue",
                         theSqlTS);
          
          /* register out parameters */
          if (__sJT_ec.isNew()) {
            __sJT_st.registerOutParameter(1, _SQL_TYPECODE, _SQL_NAME);
          }
    
          /* set IN parameters */
          if (__jPt_temp == null) {
            __sJT_st.setNull(1, _SQL_TYPECODE, _SQL_NAME);
          } else {
            __sJT_st.setORAData(1, __jPt_temp);
          }
          // Same null handling for the flags on retry.
          if (P_FLAGS == null) {
            __sJT_st.setNull(2, Types.INTEGER);
          } else {
            __sJT_st.setInt(2, P_FLAGS.intValue());
          }
    
          /* execute and return */
            __sJT_ec.oracleExecuteUpdate();
    
          // Same readback as the first attempt.
          return (MgwiForeignQueue)
           __sJT_st.getORAData(1, getORADataFactory());
          }
          finally {
          /* release statement */
          __sJT_ec.oracleClose();
          }
      } catch (SQLException _err2) {
        try {
          getConnectionContext().getExecutionContext().close();
        } catch (SQLException _err3) {}
        // The first error is rethrown even if the retry failed differently.
        throw _err;
      }
    }
  }
  }

}

/*
 * Maps the database object type SYS.MGWI_SCHEDULE to a Java object and exposes its PL/SQL member
 * and static routines as Java methods. The eleven attribute values live in a MutableStruct,
 * indexed 0 to 10 in the order of _sqlType. Each database method gets a connection context from
 * the shared fields __onn, __tx and __dataSource, then prepares an anonymous PL/SQL block through
 * the SQLJ execution context. It binds this object or plain values, executes, and turns the OUT
 * value into a new MgwiSchedule through the static factory. Member calls bind this object as an IN
 * OUT struct, so toDatum runs on it and can replace its connection state. On an SQLException a
 * method closes the execution context and, only when a DataSource is set, discards the connection
 * and retries once; otherwise, or when the retry fails, the first exception is rethrown.
 */
package oracle.mgw.admin.sqlj;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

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
 * SQLJ object type MGWI_SCHEDULE
*/
public class MgwiSchedule implements ORAData, ORADataFactory
{
  /**
   * Qualified type name that toDatum passes to MutableStruct, so the driver builds a STRUCT of
   * this database type; the same name appears in every OUT registration and NULL bind below.
   */
  public static final String _SQL_NAME = "SYS.MGWI_SCHEDULE";
  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;
  /**
   * Connection used directly by this object. The Connection constructor, toDatum, create and
   * getConnection set it; release, closeConnection and setContextFrom reset or replace it.
   */
  protected Connection __onn = null;
  /**
   * When non-null, getConnection draws connections from it, closeConnection closes what this
   * object holds, and every database method retries a failed call once on a fresh connection.
   */
  protected DataSource __dataSource = null;
  /**
   * release runs first and also clears __dataSource, which is why the assignment has to follow it;
   * the next getConnection then pulls a new connection from the given DataSource.
   */
  public void setDataSource(DataSource dataSource) throws SQLException
  {
    release(); // close any open connection
    this.__dataSource = dataSource;
  }
  public void setDataSourceLocation(String dataSourceLocation) throws SQLException
  {
    try
    {
      // JNDI lookup of the DataSource through reflection
      Class cls = Class.forName("javax.naming.InitialContext");
      // The no-argument InitialContext takes its settings from the runtime environment; no
      // properties are passed here.
      Object ctx = cls.newInstance();
      // lookup(String) is found reflectively, so this class refers to no javax.naming type at
      // compile time.
      Method meth = cls.getMethod("lookup", new Class[]{String.class});
      // The name is resolved under java:comp/env/, so a location of jdbc/mgw is looked up as
      // java:comp/env/jdbc/mgw; a result that is not a DataSource fails the cast and lands in the
      // catch below.
      DataSource dataSource = (DataSource) meth.invoke(ctx,new Object[] {"java:comp/env/" + dataSourceLocation});
      // Going through setDataSource releases any context or connection held before the new
      // DataSource is installed.
      setDataSource(dataSource);
    }
    catch (Exception e)
    {
      // Every failure, from a missing naming class to a failed lookup or cast, becomes one
      // SQLException that carries only the original message text and the location.
      throw new SQLException("Error initializing DataSource at "+
        dataSourceLocation+": "+e.getMessage());
    }
  }
  /**
   * Looks for a connection in a fixed order: a held connection, then the connection behind a held
   * context, then a new one from the DataSource. With none of the three set it returns null, which
   * getConnectionContext treats as a request for the default context.
   */
  public Connection getConnection() throws SQLException
  {
    if (__onn != null) return __onn;
    // The context's connection is returned but not stored, so __onn stays null and release and
    // toDatum still see no held connection.
    if (__tx != null) return __tx.getConnection();
    // The new DataSource connection is cached, so repeated calls reuse it until release or
    // closeConnection clears __onn.
    if (__dataSource != null) __onn = __dataSource.getConnection();
    return __onn;
  }
  /**
   * Forgets all three connection sources without closing the held connection itself. Callers such
   * as setDataSource, setConnectionContext, setContextFrom and toDatum rely on it to start from an
   * empty state.
   */
  public void release() throws SQLException
  {
    // A held context is closed with false, which leaves its underlying connection open, and only
    // when a connection is held as well; a context alone is just dropped.
    if (__tx != null && __onn != null)
      __tx.close(false); // do not close connection
    __onn = null;
    __tx = null;
    // Clearing the DataSource also turns off the retry path of the database methods and the
    // closing done by closeConnection.
    __dataSource = null;
  }
  /**
   * Closes resources only when a DataSource is set, because only then did getConnection obtain the
   * connection for this object. The DataSource itself is kept, so the next call draws a fresh
   * connection.
   */
  public void closeConnection()
  {
    if (__dataSource != null)
    {
      // iff we own the connection, then close it
      try { if ( __onn != null ) __onn.close(); }
      catch (SQLException e) { }
      // The context is closed after the connection; failures in either close are swallowed, so
      // both are attempted and both fields still end up null.
      try { if ( __tx != null ) __tx.close(); }
      catch (SQLException e) { }
      __onn = null;
      __tx = null;
    }
  }

  /**
   * SQLJ connection context that every database method runs on; built lazily by
   * getConnectionContext, or supplied by a constructor, setConnectionContext or setContextFrom.
   */
  protected DefaultContext __tx = null;
  /**
   * Holds the eleven attribute values; the accessors read and write it by index, and setValueFrom
   * can make two objects share one instance.
   */
  protected MutableStruct _struct;
  /**
   * release drops any earlier context, connection and DataSource, so afterwards only ctx decides
   * where SQL runs and failed calls are no longer retried.
   */
  public void setConnectionContext(DefaultContext ctx) throws SQLException
  {
    release(); // close any open connection
    this.__tx = ctx;
  }
  /**
   * Returns the cached context or builds one. With no connection available it uses the
   * process-wide default context, which may itself be null; the database methods then raise the
   * null-context error. Otherwise it wraps the connection from getConnection so SQL runs on it.
   */
  public DefaultContext getConnectionContext() throws SQLException
  {
    if (__tx == null)
      __tx = getConnection() == null ? DefaultContext.getDefaultContext() :
                                       // this will share the same connection with its parent
                                       new DefaultContext(getConnection());
    // The built context stays in __tx until release or closeConnection clears it, so one object
    // keeps using one context across calls.
    return __tx;
  }

  /**
   * One SQL type per attribute, in attribute order from id at 0 to flags at 10. These match the
   * accessor indices and the casts they make: VARCHAR to String, INTEGER to Integer, DATE to
   * Timestamp, NUMERIC to BigDecimal and BINARY to byte[].
   */
  protected static int[] _sqlType = { OracleTypes.VARCHAR, OracleTypes.INTEGER, OracleTypes.VARCHAR, OracleTypes.VARCHAR, OracleTypes.DATE, OracleTypes.NUMERIC, OracleTypes.VARCHAR, OracleTypes.NUMERIC, OracleTypes.INTEGER, OracleTypes.BINARY, OracleTypes.INTEGER };
  /**
   * All eleven slots stay null: every attribute type in _sqlType is scalar or binary, so no nested
   * object factory is needed.
   */
  protected static ORADataFactory[] _factory = new ORADataFactory[11];
  /**
   * Shared factory handed to getORAData by every database method; its own state is never read,
   * because create(Datum, int) always passes null and builds a fresh object.
   */
  protected static final MgwiSchedule _MgwiScheduleFactory = new MgwiSchedule();

  public static ORADataFactory getORADataFactory()
  {
    return _MgwiScheduleFactory;
  }
  /**
   * With init true, allocates a struct whose eleven attributes are all null; with false it leaves
   * _struct as it is.
   */
  protected void _init_struct(boolean init)
  {
    if (init) _struct = new MutableStruct(new Object[11], _sqlType, _factory);
  }
  /**
   * Default instance, also used to build the static factory; it starts with empty attributes and
   * the process-wide default context.
   */
  public MgwiSchedule()
  {
    _init_struct(true);
    // The default context may be null if none is installed; in that case getConnectionContext asks
    // getConnection as for any object without a context.
    __tx = DefaultContext.getDefaultContext();
  }
  /**
     * This constructor allows a default context to be specified
*/
  public MgwiSchedule(DefaultContext c)
  {
    // The given context is kept as is; a null c leaves __tx null, so getConnectionContext later
    // builds one from getConnection or falls back to the default.
    _init_struct(true);
    __tx = c;
  }
  public MgwiSchedule(Connection c)
  {
    _init_struct(true);
    // c is used directly, and getConnectionContext wraps it on first use. With no DataSource set,
    // closeConnection will not close c and failed calls are not retried.
    __onn = c;
  }
  /**
   * Sets every attribute through the setters in _sqlType order without touching the database. No
   * context or connection is set, so a later database call on this object uses the default
   * context.
   */
  public MgwiSchedule(String mId, Integer mProptype, String mSource, String mDestination, Timestamp mStarttime, BigDecimal mDuration, String mNexttime, BigDecimal mLatency, Integer mState, byte[] mGuid, Integer mFlags) throws SQLException
  {
    _init_struct(true);
    setMId(mId);
    setMProptype(mProptype);
    setMSource(mSource);
    setMDestination(mDestination);
    setMStarttime(mStarttime);
    setMDuration(mDuration);
    setMNexttime(mNexttime);
    setMLatency(mLatency);
    setMState(mState);
    setMGuid(mGuid);
    setMFlags(mFlags);
  }
  /* ORAData interface */
  public Datum toDatum(Connection c) throws SQLException
  {
    // When a context is held and the driver converts this value on a different connection, release
    // drops the context, any held connection and the DataSource. For example, built with a
    // DefaultContext and bound on connection B, __onn is null, so the context is forgotten but not
    // closed.
    if (__tx != null && __onn != c)
      release();
    // Later getConnection and getConnectionContext calls then follow the connection this value was
    // last converted on.
    __onn = c;
    // Serialises the eleven attributes into a STRUCT of SYS.MGWI_SCHEDULE on connection c.
    return _struct.toDatum(c, _SQL_NAME);
  }
  /* ORADataFactory interface */
  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    // Entry point that getORAData uses to decode OUT parameters; passing null makes create build a
    // new object rather than fill this one.
    return create(null, d, sqlType);
  }
  /** This method will set the context and the value of this object to
     * those of the given object.
*/
  public void setFrom(MgwiSchedule o) throws SQLException
  {
    // The context is copied first because setContextFrom calls release; the struct copy does not
    // depend on the connection fields.
    setContextFrom(o);
    setValueFrom(o);
  }
  /**
    This method will set the context of this object to the same
    context as its parent.
*/
  protected void setContextFrom(MgwiSchedule o) throws SQLException
  {
    // Clears this object's own state, including its DataSource, before the parent's fields are
    // copied in.
    release(); // close any current connection
    // Context and connection are copied by reference, so both objects run on the same connection.
    // The parent's DataSource is not copied, so this object neither closes that connection nor
    // retries failed calls.
    this.__tx = o.__tx;
    this.__onn = o.__onn;
    // this will share the same connection with its parent
  }
  protected void setValueFrom(MgwiSchedule o)
  {
    // The parent's struct instance is shared, not duplicated, so a setter called on either object
    // changes both.
    _struct = o._struct;
  }
  /**
   * Builds an object from a value read from the database, or fills o when one is given. A null
   * datum stands for SQL NULL: the result is null, and o, if given, loses its context.
   */
  protected ORAData create(MgwiSchedule o, Datum d, int sqlType) throws SQLException
  {
    if (d == null)
    {
      if (o!=null) o.release();
      return null;
    }
    // The no-argument constructor gives the new object empty attributes and the default context
    // before its struct and connection are replaced.
    if (o == null) o = new MgwiSchedule();
    // The cast requires d to be a STRUCT; any other Datum subclass raises ClassCastException
    // instead of an SQLException.
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    // Records in __onn the connection the STRUCT came from; the context set by the constructor
    // stays in __tx.
    o.__onn = ((STRUCT) d).getJavaSqlConnection();
    return o;
  }
  /* accessor methods */
  public String getMId() throws SQLException
  {
    // Each getter casts the stored value at its index to the Java type that _sqlType implies; an
    // attribute that was never set reads as null.
    return (String) _struct.getAttribute(0);
  }

  public void setMId(String mId) throws SQLException
  {
    // Setters change only the local struct; nothing reaches the database until the object is
    // bound, for example by insertdata or updatedata.
    _struct.setAttribute(0, mId);
  }

  public Integer getMProptype() throws SQLException
  {
    return (Integer) _struct.getAttribute(1);
  }

  public void setMProptype(Integer mProptype) throws SQLException
  {
    _struct.setAttribute(1, mProptype);
  }

  public String getMSource() throws SQLException
  {
    return (String) _struct.getAttribute(2);
  }

  public void setMSource(String mSource) throws SQLException
  {
    _struct.setAttribute(2, mSource);
  }

  public String getMDestination() throws SQLException
  {
    return (String) _struct.getAttribute(3);
  }

  public void setMDestination(String mDestination) throws SQLException
  {
    _struct.setAttribute(3, mDestination);
  }

  public Timestamp getMStarttime() throws SQLException
  {
    // The DATE attribute is read back as a Timestamp, matching the type setMStarttime stores.
    return (Timestamp) _struct.getAttribute(4);
  }

  public void setMStarttime(Timestamp mStarttime) throws SQLException
  {
    _struct.setAttribute(4, mStarttime);
  }

  public BigDecimal getMDuration() throws SQLException
  {
    // Both NUMERIC attributes, duration here and latency at index 7, map to BigDecimal, so no
    // precision is lost on the Java side.
    return (BigDecimal) _struct.getAttribute(5);
  }

  public void setMDuration(BigDecimal mDuration) throws SQLException
  {
    _struct.setAttribute(5, mDuration);
  }

  public String getMNexttime() throws SQLException
  {
    return (String) _struct.getAttribute(6);
  }

  public void setMNexttime(String mNexttime) throws SQLException
  {
    _struct.setAttribute(6, mNexttime);
  }

  public BigDecimal getMLatency() throws SQLException
  {
    return (BigDecimal) _struct.getAttribute(7);
  }

  public void setMLatency(BigDecimal mLatency) throws SQLException
  {
    _struct.setAttribute(7, mLatency);
  }

  public Integer getMState() throws SQLException
  {
    return (Integer) _struct.getAttribute(8);
  }

  public void setMState(Integer mState) throws SQLException
  {
    _struct.setAttribute(8, mState);
  }

  public byte[] getMGuid() throws SQLException
  {
    // The BINARY attribute at index 9 maps to a byte array; it is not among the values the
    // nine-argument construct passes.
    return (byte[]) _struct.getAttribute(9);
  }

  public void setMGuid(byte[] mGuid) throws SQLException
  {
    _struct.setAttribute(9, mGuid);
  }

  public Integer getMFlags() throws SQLException
  {
    return (Integer) _struct.getAttribute(10);
  }

  public void setMFlags(Integer mFlags) throws SQLException
  {
    _struct.setAttribute(10, mFlags);
  }

  /* object methods */
  public MgwiSchedule assignguid(byte[] P_GUID) throws SQLException
  {
      // Runs the member procedure ASSIGNGUID on this object's values in the database. This object
      // is the IN OUT struct :1 and P_GUID is :2, and the struct handed back in :1 becomes a new
      // MgwiSchedule. This object's own struct is left unchanged.
      try
      {
        // Starts as this object so it is bound as the input value; after execution it is replaced
        // by the object decoded from :1.
        MgwiSchedule __jPt_temp = this;
        OracleCallableStatement __sJT_st = null;
        // connection context
        DefaultContext __sJT_cc = getConnectionContext( );
        // getConnectionContext can return null when no connection exists and no default context is
        // installed; raise_NULL_CONN_CTX reports that as an error instead of a
        // NullPointerException.
        if ( __sJT_cc == null ) RuntimeRefErrors.raise_NULL_CONN_CTX();
        // The OracleContext prepares, executes and closes the statement for this context; a
        // context without an execution context raises an error through raiseNullExecCtx.
        ExecutionContext.OracleContext __sJT_ec =
            (__sJT_cc.getExecutionContext() == null) ?
             ExecutionContext.raiseNullExecCtx() : __sJT_cc.getExecutionContext().getOracleContext();
        try
        {
          // The anonymous block calls the member procedure on bind :1, so the object goes in and
          // comes back through the same parameter. The key string passed to prepareOracleCall is
          // different at each call site. The OUT registration below runs only when isNew reports a
          // newly prepared statement.
          String theSqlTS = "BEGIN\n       :1 .ASSIGNGUID(\n       :2 );\n      END;";
          // create the SQLJ statement and register it
          __sJT_st = (OracleCallableStatement) __sJT_ec.prepareOracleCall( __sJT_cc,"0oracle.mgw.admin.sqlj.MgwiSchedule",theSqlTS);

          /***********
          ** Bind Out parameters
          ***********/
          if ((__sJT_ec.isNew()))
          {
             // register the out parameters

             __sJT_st.registerOutParameter(1,OracleTypes.STRUCT, "SYS.MGWI_SCHEDULE");
          }

          /***********
          ** Bind In parameters
          ***********/
          if (__jPt_temp == null) __sJT_st.setNull(1, OracleTypes.STRUCT, "SYS.MGWI_SCHEDULE");
          else __sJT_st.setORAData(1, __jPt_temp);

          // P_GUID is bound to :2 as raw bytes, after this object has been converted for :1
          // through toDatum.
          __sJT_st.setBytes(2, P_GUID);

          // execute and retrieve the returned value of the function/methods
          __sJT_ec.oracleExecuteUpdate();

          /***********
          ** Retrieve Return parameter
          ***********/

          __jPt_temp = (MgwiSchedule) __sJT_st.getORAData(1, MgwiSchedule.getORADataFactory());
        }
        finally
        {
          // Closes the statement state whether execution succeeded or threw, so the recovery path
          // below starts from a closed execution context.
          __sJT_ec.oracleClose();
        }

        // The decoded object is returned, not this instance; it is null when the block leaves :1
        // NULL.
        return (MgwiSchedule) __jPt_temp;
      }
      catch( SQLException _err )
      {
         // Recovery path: the failed execution context is closed, closeConnection discards a
         // connection drawn from the DataSource, and without a DataSource the first error is
         // rethrown at once.
         try
         {
            getConnectionContext().getExecutionContext().close();
            closeConnection();
            // Only a DataSource can supply a replacement connection, so an object tied to a fixed
            // Connection or context fails with the first exception.
            if (__dataSource == null) throw _err;

            // The retry repeats the whole call under a new statement key. closeConnection set __tx
            // and __onn to null, so getConnectionContext builds a context around a fresh
            // DataSource connection.
            MgwiSchedule __jPt_temp = this;
            OracleCallableStatement __sJT_st = null;
            // connection context
            DefaultContext __sJT_cc = getConnectionContext( );
            if ( __sJT_cc == null ) RuntimeRefErrors.raise_NULL_CONN_CTX();
            ExecutionContext.OracleContext __sJT_ec =
                (__sJT_cc.getExecutionContext() == null) ?
                 ExecutionContext.raiseNullExecCtx() : __sJT_cc.getExecutionContext().getOracleContext();
            try
            {
              String theSqlTS = "BEGIN\n       :1 .ASSIGNGUID(\n       :2 );\n      END;";
              // create the SQLJ statement and register it
              __sJT_st = (OracleCallableStatement) __sJT_ec.prepareOracleCall( __sJT_cc,"1oracle.mgw.admin.sqlj.MgwiSchedule",theSqlTS);

              /***********
              ** Bind Out parameters
              ***********/
              if ((__sJT_ec.isNew()))
              {
                 // register the out parameters

                 __sJT_st.registerOutParameter(1,OracleTypes.STRUCT, "SYS.MGWI_SCHEDULE");
              }

              /***********
              ** Bind In parameters
              ***********/
              if (__jPt_temp == null) __sJT_st.setNull(1, OracleTypes.STRUCT, "SYS.MGWI_SCHEDULE");
              else __sJT_st.setORAData(1, __jPt_temp);
              // The same P_GUID is bound again; nothing from the failed statement is reused.
              __sJT_st.setBytes(2, P_GUID);

              // execute and retrieve the returned value of the function/methods
              __sJT_ec.oracleExecuteUpdate();

              /***********
              ** Retrieve Return parameter
              ***********/

              __jPt_temp = (MgwiSchedule) __sJT_st.getORAData(1, MgwiSchedule.getORADataFactory());
            }
            finally
            {
              __sJT_ec.oracleClose();
            }

            // A successful retry returns its result exactly as the first attempt would have.
            return (MgwiSchedule) __jPt_temp;
         }
         catch( SQLException _err2 )
         {
            // Closing here is best effort; its own failure is ignored so it cannot hide the error
            // being reported.
            try
            { getConnectionContext().getExecutionContext().close(); }
            catch (SQLException e) { }
            // The first exception is rethrown, not the retry's, so the caller sees why the
            // original call failed.
            throw _err;
         }
      }
  }
  /**
   * Calls the static CONSTRUCT function with no arguments and returns the object it yields.
   * Nothing from this instance is sent; it only supplies the connection context.
   */
  public MgwiSchedule construct() throws SQLException
  {
      // Stays null when the function returns NULL, because the factory maps a null datum to null.
      MgwiSchedule __jPt_result = null;
      try
      {
        OracleCallableStatement __sJT_st = null;
        // connection context
        DefaultContext __sJT_cc = getConnectionContext( );
        if ( __sJT_cc == null ) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __sJT_ec =
            (__sJT_cc.getExecutionContext() == null) ?
             ExecutionContext.raiseNullExecCtx() : __sJT_cc.getExecutionContext().getOracleContext();
        try
        {
          // The function result is assigned to :1, which is registered as an OUT STRUCT of this
          // type; there are no IN binds.
          String theSqlTS = "BEGIN :1 := SYS.MGWI_SCHEDULE.CONSTRUCT()  \n; END;";
          // create the SQLJ statement and register it
          __sJT_st = (OracleCallableStatement) __sJT_ec.prepareOracleCall( __sJT_cc,"2oracle.mgw.admin.sqlj.MgwiSchedule",theSqlTS);

          /***********
          ** Bind Out parameters
          ***********/
          if ((__sJT_ec.isNew()))
          {
             // register the out parameters

             __sJT_st.registerOutParameter(1,OracleTypes.STRUCT, "SYS.MGWI_SCHEDULE");
          }

          // execute and retrieve the returned value of the function/methods
          __sJT_ec.oracleExecuteUpdate();

          /***********
          ** Retrieve Return parameter
          ***********/

          __jPt_result = (MgwiSchedule) __sJT_st.getORAData(1, MgwiSchedule.getORADataFactory());
        }
        finally
        {
          // Runs on success and on failure, before the catch below decides whether to retry.
          __sJT_ec.oracleClose();
        }
      }
      catch( SQLException _err )
      {
         try
         {
            getConnectionContext().getExecutionContext().close();
            closeConnection();
            // Without a DataSource there is no second attempt, and the caller gets the first
            // error.
            if (__dataSource == null) throw _err;

            OracleCallableStatement __sJT_st = null;
            // connection context
            DefaultContext __sJT_cc = getConnectionContext( );
            if ( __sJT_cc == null ) RuntimeRefErrors.raise_NULL_CONN_CTX();
            ExecutionContext.OracleContext __sJT_ec =
                (__sJT_cc.getExecutionContext() == null) ?
                 ExecutionContext.raiseNullExecCtx() : __sJT_cc.getExecutionContext().getOracleContext();
            try
            {
              // The retry runs the same block under a new statement key on the rebuilt context.
              String theSqlTS = "BEGIN :1 := SYS.MGWI_SCHEDULE.CONSTRUCT()  \n; END;";
              // create the SQLJ statement and register it
              __sJT_st = (OracleCallableStatement) __sJT_ec.prepareOracleCall( __sJT_cc,"3oracle.mgw.admin.sqlj.MgwiSchedule",theSqlTS);

              /***********
              ** Bind Out parameters
              ***********/
              if ((__sJT_ec.isNew()))
              {
                 // register the out parameters

                 __sJT_st.registerOutParameter(1,OracleTypes.STRUCT, "SYS.MGWI_SCHEDULE");
              }

              // execute and retrieve the returned value of the function/methods
              __sJT_ec.oracleExecuteUpdate();

              /***********
              ** Retrieve Return parameter
              ***********/

              __jPt_result = (MgwiSchedule) __sJT_st.getORAData(1, MgwiSchedule.getORADataFactory());
            }
            finally
            {
              __sJT_ec.oracleClose();
            }
         }
         catch( SQLException _err2 )
         {
            try
            { getConnectionContext().getExecutionContext().close(); }
            catch (SQLException e) { }
            // A failed retry still reports the first exception.
            throw _err;
         }
      }

      // Reached after the first attempt or a successful retry; null when CONSTRUCT returned NULL.
      return (MgwiSchedule) __jPt_result;
  }
  /**
   * Calls the nine-argument CONSTRUCT, binding the arguments in order to :2 through :10, and
   * returns the object it yields. Guid and flags have no parameter, so the result carries whatever
   * CONSTRUCT gives them.
   */
  public MgwiSchedule construct(String P_ID, Integer P_PROPTYPE, String P_SOURCE, String P_DESTINATION, Timestamp P_STARTTIME, BigDecimal P_DURATION, String P_NEXTTIME, BigDecimal P_LATENCY, Integer P_STATE) throws SQLException
  {
      // Stays null if the function returns NULL or if execution throws before decoding.
      MgwiSchedule __jPt_result = null;
      try
      {
        OracleCallableStatement __sJT_st = null;
        // connection context
        DefaultContext __sJT_cc = getConnectionContext( );
        if ( __sJT_cc == null ) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __sJT_ec =
            (__sJT_cc.getExecutionContext() == null) ?
             ExecutionContext.raiseNullExecCtx() : __sJT_cc.getExecutionContext().getOracleContext();
        try
        {
          // The result goes to :1 and the nine arguments fill :2 to :10 in the same order as the
          // method parameters.
          String theSqlTS = "BEGIN :1 := SYS.MGWI_SCHEDULE.CONSTRUCT(\n       :2 ,\n       :3 ,\n       :4 ,\n       :5 ,\n       :6 ,\n       :7 ,\n       :8 ,\n       :9 ,\n       :10 )  \n; END;";
          // create the SQLJ statement and register it
          __sJT_st = (OracleCallableStatement) __sJT_ec.prepareOracleCall( __sJT_cc,"4oracle.mgw.admin.sqlj.MgwiSchedule",theSqlTS);

          /***********
          ** Bind Out parameters
          ***********/
          if ((__sJT_ec.isNew()))
          {
             // register the out parameters

             __sJT_st.registerOutParameter(1,OracleTypes.STRUCT, "SYS.MGWI_SCHEDULE");
          }

          /***********
          ** Bind In parameters
          ***********/
          __sJT_st.setString(2, P_ID);

          // Integer wrappers need an explicit SQL NULL because setInt takes a primitive; calling
          // intValue on a null P_PROPTYPE would throw NullPointerException.
          if (P_PROPTYPE == null) __sJT_st.setNull(3, OracleTypes.INTEGER);
          else __sJT_st.setInt(3, P_PROPTYPE.intValue());

          __sJT_st.setString(4, P_SOURCE);

          __sJT_st.setString(5, P_DESTINATION);

          // The start time is bound as a Timestamp, the same Java type the DATE attribute uses in
          // _sqlType.
          __sJT_st.setTimestamp(6, P_STARTTIME);

          // Duration and latency are bound as BigDecimal, matching the NUMERIC attributes.
          __sJT_st.setBigDecimal(7, P_DURATION);

          __sJT_st.setString(8, P_NEXTTIME);

          __sJT_st.setBigDecimal(9, P_LATENCY);

          // P_STATE follows the same null rule as P_PROPTYPE.
          if (P_STATE == null) __sJT_st.setNull(10, OracleTypes.INTEGER);
          else __sJT_st.setInt(10, P_STATE.intValue());

          // execute and retrieve the returned value of the function/methods
          __sJT_ec.oracleExecuteUpdate();

          /***********
          ** Retrieve Return parameter
          ***********/

          __jPt_result = (MgwiSchedule) __sJT_st.getORAData(1, MgwiSchedule.getORADataFactory());
        }
        finally
        {
          // Closes the statement state before any retry builds a new one.
          __sJT_ec.oracleClose();
        }
      }
      catch( SQLException _err )
      {
         try
         {
            getConnectionContext().getExecutionContext().close();
            closeConnection();
            // Only an object with a DataSource gets a second attempt.
            if (__dataSource == null) throw _err;

            OracleCallableStatement __sJT_st = null;
            // connection context
            DefaultContext __sJT_cc = getConnectionContext( );
            if ( __sJT_cc == null ) RuntimeRefErrors.raise_NULL_CONN_CTX();
            ExecutionContext.OracleContext __sJT_ec =
                (__sJT_cc.getExecutionContext() == null) ?
                 ExecutionContext.raiseNullExecCtx() : __sJT_cc.getExecutionContext().getOracleContext();
            try
            {
              String theSqlTS = "BEGIN :1 := SYS.MGWI_SCHEDULE.CONSTRUCT(\n       :2 ,\n       :3 ,\n       :4 ,\n       :5 ,\n       :6 ,\n       :7 ,\n       :8 ,\n       :9 ,\n       :10 )  \n; END;";
              // create the SQLJ statement and register it
              __sJT_st = (OracleCallableStatement) __sJT_ec.prepareOracleCall( __sJT_cc,"5oracle.mgw.admin.sqlj.MgwiSchedule",theSqlTS);

              /***********
              ** Bind Out parameters
              ***********/
              if ((__sJT_ec.isNew()))
              {
                 // register the out parameters

                 __sJT_st.registerOutParameter(1,OracleTypes.STRUCT, "SYS.MGWI_SCHEDULE");
              }

              /***********
              ** Bind In parameters
              ***********/
              __sJT_st.setString(2, P_ID);

              // The retry binds all nine values again under a new statement key, in the same order
              // as the first attempt.
              if (P_PROPTYPE == null) __sJT_st.setNull(3, OracleTypes.INTEGER);
              else __sJT_st.setInt(3, P_PROPTYPE.intValue());

              __sJT_st.setString(4, P_SOURCE);

              __sJT_st.setString(5, P_DESTINATION);

              __sJT_st.setTimestamp(6, P_STARTTIME);

              __sJT_st.setBigDecimal(7, P_DURATION);

              __sJT_st.setString(8, P_NEXTTIME);

              __sJT_st.setBigDecimal(9, P_LATENCY);

              if (P_STATE == null) __sJT_st.setNull(10, OracleTypes.INTEGER);
              else __sJT_st.setInt(10, P_STATE.intValue());

              // execute and retrieve the returned value of the function/methods
              __sJT_ec.oracleExecuteUpdate();

              /***********
              ** Retrieve Return parameter
              ***********/

              __jPt_result = (MgwiSchedule) __sJT_st.getORAData(1, MgwiSchedule.getORADataFactory());
            }
            finally
            {
              __sJT_ec.oracleClose();
            }
         }
         catch( SQLException _err2 )
         {
            try
            { getConnectionContext().getExecutionContext().close(); }
            catch (SQLException e) { }
            // The first exception is reported even when the retry fails for another reason.
            throw _err;
         }
      }

      // Returns the constructed object, or null when CONSTRUCT returned NULL.
      return (MgwiSchedule) __jPt_result;
  }
  /**
   * Runs the member procedure DELETEDATA with this object as the IN OUT struct :1 and returns the
   * object the database hands back; there is no other bind.
   */
  public MgwiSchedule deletedata() throws SQLException
  {
      try
      {
        // Starts as this object for the IN side of :1 and is then replaced by the decoded OUT
        // value.
        MgwiSchedule __jPt_temp = this;
        OracleCallableStatement __sJT_st = null;
        // connection context
        DefaultContext __sJT_cc = getConnectionContext( );
        if ( __sJT_cc == null ) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __sJT_ec =
            (__sJT_cc.getExecutionContext() == null) ?
             ExecutionContext.raiseNullExecCtx() : __sJT_cc.getExecutionContext().getOracleContext();
        try
        {
          // The anonymous block calls the member procedure on :1 and passes no other argument.
          String theSqlTS = "BEGIN\n       :1 .DELETEDATA();\n      END;";
          // create the SQLJ statement and register it
          __sJT_st = (OracleCallableStatement) __sJT_ec.prepareOracleCall( __sJT_cc,"6oracle.mgw.admin.sqlj.MgwiSchedule",theSqlTS);

          /***********
          ** Bind Out parameters
          ***********/
          if ((__sJT_ec.isNew()))
          {
             // register the out parameters

             __sJT_st.registerOutParameter(1,OracleTypes.STRUCT, "SYS.MGWI_SCHEDULE");
          }

          /***********
          ** Bind In parameters
          ***********/
          if (__jPt_temp == null) __sJT_st.setNull(1, OracleTypes.STRUCT, "SYS.MGWI_SCHEDULE");
          else __sJT_st.setORAData(1, __jPt_temp);

          // execute and retrieve the returned value of the function/methods
          __sJT_ec.oracleExecuteUpdate();

          /***********
          ** Retrieve Return parameter
          ***********/

          __jPt_temp = (MgwiSchedule) __sJT_st.getORAData(1, MgwiSchedule.getORADataFactory());
        }
        finally
        {
          // Closes the statement state in every outcome.
          __sJT_ec.oracleClose();
        }

        // Returns a new object decoded from :1, not this instance.
        return (MgwiSchedule) __jPt_temp;
      }
      catch( SQLException _err )
      {
         try
         {
            getConnectionContext().getExecutionContext().close();
            closeConnection();
            // Without a DataSource the first error goes straight to the caller.
            if (__dataSource == null) throw _err;

            // The retry binds this object again, so the attribute values sent are the same as in
            // the first attempt.
            MgwiSchedule __jPt_temp = this;
            OracleCallableStatement __sJT_st = null;
            // connection context
            DefaultContext __sJT_cc = getConnectionContext( );
            if ( __sJT_cc == null ) RuntimeRefErrors.raise_NULL_CONN_CTX();
            ExecutionContext.OracleContext __sJT_ec =
                (__sJT_cc.getExecutionContext() == null) ?
                 ExecutionContext.raiseNullExecCtx() : __sJT_cc.getExecutionContext().getOracleContext();
            try
            {
              String theSqlTS = "BEGIN\n       :1 .DELETEDATA();\n      END;";
              // create the SQLJ statement and register it
              __sJT_st = (OracleCallableStatement) __sJT_ec.prepareOracleCall( __sJT_cc,"7oracle.mgw.admin.sqlj.MgwiSchedule",theSqlTS);

              /***********
              ** Bind Out parameters
              ***********/
              if ((__sJT_ec.isNew()))
              {
                 // register the out parameters

                 __sJT_st.registerOutParameter(1,OracleTypes.STRUCT, "SYS.MGWI_SCHEDULE");
              }

              /***********
              ** Bind In parameters
              ***********/
              if (__jPt_temp == null) __sJT_st.setNull(1, OracleTypes.STRUCT, "SYS.MGWI_SCHEDULE");
              else __sJT_st.setORAData(1, __jPt_temp);

              // execute and retrieve the returned value of the function/methods
              __sJT_ec.oracleExecuteUpdate();

              /***********
              ** Retrieve Return parameter
              ***********/

              __jPt_temp = (MgwiSchedule) __sJT_st.getORAData(1, MgwiSchedule.getORADataFactory());
            }
            finally
            {
              __sJT_ec.oracleClose();
            }

            return (MgwiSchedule) __jPt_temp;
         }
         catch( SQLException _err2 )
         {
            try
            { getConnectionContext().getExecutionContext().close(); }
            catch (SQLException e) { }
            // A failed retry still surfaces the first exception.
            throw _err;
         }
      }
  }
  /**
   * Calls the static function ENTRY_EXISTS for P_ID and returns its integer result, or null when
   * the function returns NULL.
   */
  public Integer entryExists(String P_ID) throws SQLException
  {
      Integer __jPt_result = null;
      try
      {
        OracleCallableStatement __sJT_st = null;
        // connection context
        DefaultContext __sJT_cc = getConnectionContext( );
        if ( __sJT_cc == null ) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __sJT_ec =
            (__sJT_cc.getExecutionContext() == null) ?
             ExecutionContext.raiseNullExecCtx() : __sJT_cc.getExecutionContext().getOracleContext();
        try
        {
          // The integer result goes to :1 and P_ID is bound as :2; no object is bound.
          String theSqlTS = "BEGIN :1 := SYS.MGWI_SCHEDULE.ENTRY_EXISTS(\n       :2 )  \n; END;";
          // create the SQLJ statement and register it
          __sJT_st = (OracleCallableStatement) __sJT_ec.prepareOracleCall( __sJT_cc,"8oracle.mgw.admin.sqlj.MgwiSchedule",theSqlTS);

          /***********
          ** Bind Out parameters
          ***********/
          if ((__sJT_ec.isNew()))
          {
             // register the out parameters

             __sJT_st.registerOutParameter(1,OracleTypes.INTEGER);
          }

          /***********
          ** Bind In parameters
          ***********/
          __sJT_st.setString(2, P_ID);

          // execute and retrieve the returned value of the function/methods
          __sJT_ec.oracleExecuteUpdate();

          /***********
          ** Retrieve Return parameter
          ***********/

          __jPt_result = new Integer(__sJT_st.getInt(1));
          // getInt yields 0 for a NULL result, so wasNull tells the two apart: a NULL result gives
          // null here, while a real 0 gives Integer 0.
          if (__sJT_st.wasNull()) __jPt_result = null;
        }
        finally
        {
          // Closes the statement state whether or not execution succeeded.
          __sJT_ec.oracleClose();
        }
      }
      catch( SQLException _err )
      {
         try
         {
            getConnectionContext().getExecutionContext().close();
            closeConnection();
            // A retry needs a DataSource; otherwise the caller gets the first error.
            if (__dataSource == null) throw _err;

            OracleCallableStatement __sJT_st = null;
            // connection context
            DefaultContext __sJT_cc = getConnectionContext( );
            if ( __sJT_cc == null ) RuntimeRefErrors.raise_NULL_CONN_CTX();
            ExecutionContext.OracleContext __sJT_ec =
                (__sJT_cc.getExecutionContext() == null) ?
                 ExecutionContext.raiseNullExecCtx() : __sJT_cc.getExecutionContext().getOracleContext();
            try
            {
              String theSqlTS = "BEGIN :1 := SYS.MGWI_SCHEDULE.ENTRY_EXISTS(\n       :2 )  \n; END;";
              // create the SQLJ statement and register it
              __sJT_st = (OracleCallableStatement) __sJT_ec.prepareOracleCall( __sJT_cc,"9oracle.mgw.admin.sqlj.MgwiSchedule",theSqlTS);

              /***********
              ** Bind Out parameters
              ***********/
              if ((__sJT_ec.isNew()))
              {
                 // register the out parameters

                 __sJT_st.registerOutParameter(1,OracleTypes.INTEGER);
              }

              /***********
              ** Bind In parameters
              ***********/
              __sJT_st.setString(2, P_ID);

              // execute and retrieve the returned value of the function/methods
              __sJT_ec.oracleExecuteUpdate();

              /***********
              ** Retrieve Return parameter
              ***********/

              __jPt_result = new Integer(__sJT_st.getInt(1));
              // The retry applies the same NULL check to its own result.
              if (__sJT_st.wasNull()) __jPt_result = null;
            }
            finally
            {
              __sJT_ec.oracleClose();
            }
         }
         catch( SQLException _err2 )
         {
            try
            { getConnectionContext().getExecutionContext().close(); }
            catch (SQLException e) { }
            // The first exception is rethrown when the retry also fails.
            throw _err;
         }
      }

      // Returns the value from whichever attempt succeeded.
      return (Integer) __jPt_result;
  }
  /**
   * Calls the static function ENTRY_GUID for P_ID and returns its raw bytes from :1, which is
   * registered as VARBINARY.
   */
  public byte[] entryGuid(String P_ID) throws SQLException
  {
      byte[] __jPt_result = null;
      try
      {
        OracleCallableStatement __sJT_st = null;
        // connection context
        DefaultContext __sJT_cc = getConnectionContext( );
        if ( __sJT_cc == null ) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __sJT_ec =
            (__sJT_cc.getExecutionContext() == null) ?
             ExecutionContext.raiseNullExecCtx() : __sJT_cc.getExecutionContext().getOracleContext();
        try
        {
          // P_ID is the only IN bind, at :2.
          String theSqlTS = "BEGIN :1 := SYS.MGWI_SCHEDULE.ENTRY_GUID(\n       :2 )  \n; END;";
          // create the SQLJ statement and register it
          __sJT_st = (OracleCallableStatement) __sJT_ec.prepareOracleCall( __sJT_cc,"10oracle.mgw.admin.sqlj.MgwiSchedule",theSqlTS);

          /***********
          ** Bind Out parameters
          ***********/
          if ((__sJT_ec.isNew()))
          {
             // register the out parameters

             __sJT_st.registerOutParameter(1,OracleTypes.VARBINARY);
          }

          /***********
          ** Bind In parameters
          ***********/
          __sJT_st.setString(2, P_ID);

          // execute and retrieve the returned value of the function/methods
          __sJT_ec.oracleExecuteUpdate();

          /***********
          ** Retrieve Return parameter
          ***********/

          __jPt_result = (byte[]) __sJT_st.getBytes(1);
        }
        finally
        {
          // Closes the statement state in every outcome.
          __sJT_ec.oracleClose();
        }
      }
      catch( SQLException _err )
      {
         try
         {
            getConnectionContext().getExecutionContext().close();
            closeConnection();
            // No DataSource means no retry.
            if (__dataSource == null) throw _err;

            OracleCallableStatement __sJT_st = null;
            // connection context
            DefaultContext __sJT_cc = getConnectionContext( );
            if ( __sJT_cc == null ) RuntimeRefErrors.raise_NULL_CONN_CTX();
            ExecutionContext.OracleContext __sJT_ec =
                (__sJT_cc.getExecutionContext() == null) ?
                 ExecutionContext.raiseNullExecCtx() : __sJT_cc.getExecutionContext().getOracleContext();
            try
            {
              String theSqlTS = "BEGIN :1 := SYS.MGWI_SCHEDULE.ENTRY_GUID(\n       :2 )  \n; END;";
              // create the SQLJ statement and register it
              __sJT_st = (OracleCallableStatement) __sJT_ec.prepareOracleCall( __sJT_cc,"11oracle.mgw.admin.sqlj.MgwiSchedule",theSqlTS);

              /***********
              ** Bind Out parameters
              ***********/
              if ((__sJT_ec.isNew()))
              {
                 // register the out parameters

                 __sJT_st.registerOutParameter(1,OracleTypes.VARBINARY);
              }

              /***********
              ** Bind In parameters
              ***********/
              __sJT_st.setString(2, P_ID);

              // execute and retrieve the returned value of the function/methods
              __sJT_ec.oracleExecuteUpdate();

              /***********
              ** Retrieve Return parameter
              ***********/

              __jPt_result = (byte[]) __sJT_st.getBytes(1);
            }
            finally
            {
              // Closes the retry's statement state before it returns or throws.
              __sJT_ec.oracleClose();
            }
         }
         catch( SQLException _err2 )
         {
            try
            { getConnectionContext().getExecutionContext().close(); }
            catch (SQLException e) { }
            // The first exception is rethrown if the retry fails.
            throw _err;
         }
      }

      // A NULL result reaches the caller as null, since getBytes returns null for SQL NULL.
      return (byte[]) __jPt_result;
  }
  /**
   * Runs the member procedure INSERTDATA with this object as the IN OUT struct :1 and returns the
   * object handed back. Set the attributes before calling; only the values in the struct at bind
   * time are sent.
   */
  public MgwiSchedule insertdata() throws SQLException
  {
      try
      {
        // Begins as this object for the IN side and is then replaced by the decoded OUT value.
        MgwiSchedule __jPt_temp = this;
        OracleCallableStatement __sJT_st = null;
        // connection context
        DefaultContext __sJT_cc = getConnectionContext( );
        if ( __sJT_cc == null ) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __sJT_ec =
            (__sJT_cc.getExecutionContext() == null) ?
             ExecutionContext.raiseNullExecCtx() : __sJT_cc.getExecutionContext().getOracleContext();
        try
        {
          // The member procedure runs on :1 alone and takes no further argument.
          String theSqlTS = "BEGIN\n       :1 .INSERTDATA();\n      END;";
          // create the SQLJ statement and register it
          __sJT_st = (OracleCallableStatement) __sJT_ec.prepareOracleCall( __sJT_cc,"12oracle.mgw.admin.sqlj.MgwiSchedule",theSqlTS);

          /***********
          ** Bind Out parameters
          ***********/
          if ((__sJT_ec.isNew()))
          {
             // register the out parameters

             __sJT_st.registerOutParameter(1,OracleTypes.STRUCT, "SYS.MGWI_SCHEDULE");
          }

          /***********
          ** Bind In parameters
          ***********/
          if (__jPt_temp == null) __sJT_st.setNull(1, OracleTypes.STRUCT, "SYS.MGWI_SCHEDULE");
          else __sJT_st.setORAData(1, __jPt_temp);

          // execute and retrieve the returned value of the function/methods
          __sJT_ec.oracleExecuteUpdate();

          /***********
          ** Retrieve Return parameter
          ***********/

          __jPt_temp = (MgwiSchedule) __sJT_st.getORAData(1, MgwiSchedule.getORADataFactory());
        }
        finally
        {
          // Closes the statement state in every outcome.
          __sJT_ec.oracleClose();
        }

        // The returned object reflects whatever INSERTDATA left in the struct; this object is not
        // updated from it.
        return (MgwiSchedule) __jPt_temp;
      }
      catch( SQLException _err )
      {
         try
         {
            getConnectionContext().getExecutionContext().close();
            closeConnection();
            // Without a DataSource the first error is rethrown at once.
            if (__dataSource == null) throw _err;

            // The retry sends this object's values again under a new statement key.
            MgwiSchedule __jPt_temp = this;
            OracleCallableStatement __sJT_st = null;
            // connection context
            DefaultContext __sJT_cc = getConnectionContext( );
            if ( __sJT_cc == null ) RuntimeRefErrors.raise_NULL_CONN_CTX();
            ExecutionContext.OracleContext __sJT_ec =
                (__sJT_cc.getExecutionContext() == null) ?
                 ExecutionContext.raiseNullExecCtx() : __sJT_cc.getExecutionContext().getOracleContext();
            try
            {
              String theSqlTS = "BEGIN\n       :1 .INSERTDATA();\n      END;";
              // create the SQLJ statement and register it
              __sJT_st = (OracleCallableStatement) __sJT_ec.prepareOracleCall( __sJT_cc,"13oracle.mgw.admin.sqlj.MgwiSchedule",theSqlTS);

              /***********
              ** Bind Out parameters
              ***********/
              if ((__sJT_ec.isNew()))
              {
                 // register the out parameters

                 __sJT_st.registerOutParameter(1,OracleTypes.STRUCT, "SYS.MGWI_SCHEDULE");
              }

              /***********
              ** Bind In parameters
              ***********/
              if (__jPt_temp == null) __sJT_st.setNull(1, OracleTypes.STRUCT, "SYS.MGWI_SCHEDULE");
              else __sJT_st.setORAData(1, __jPt_temp);

              // execute and retrieve the returned value of the function/methods
              __sJT_ec.oracleExecuteUpdate();

              /***********
              ** Retrieve Return parameter
              ***********/

              __jPt_temp = (MgwiSchedule) __sJT_st.getORAData(1, MgwiSchedule.getORADataFactory());
            }
            finally
            {
              __sJT_ec.oracleClose();
            }

            return (MgwiSchedule) __jPt_temp;
         }
         catch( SQLException _err2 )
         {
            try
            { getConnectionContext().getExecutionContext().close(); }
            catch (SQLException e) { }
            // A failed retry still reports the first exception.
            throw _err;
         }
      }
  }
  /**
   * Calls the static function LOAD_ENTRY for P_ID and returns the object it yields, or null when
   * it returns NULL; this instance supplies only the connection context.
   */
  public MgwiSchedule loadEntry(String P_ID) throws SQLException
  {
      MgwiSchedule __jPt_result = null;
      try
      {
        OracleCallableStatement __sJT_st = null;
        // connection context
        DefaultContext __sJT_cc = getConnectionContext( );
        if ( __sJT_cc == null ) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __sJT_ec =
            (__sJT_cc.getExecutionContext() == null) ?
             ExecutionContext.raiseNullExecCtx() : __sJT_cc.getExecutionContext().getOracleContext();
        try
        {
          // The loaded object comes back in :1 and P_ID is bound as :2.
          String theSqlTS = "BEGIN :1 := SYS.MGWI_SCHEDULE.LOAD_ENTRY(\n       :2 )  \n; END;";
          // create the SQLJ statement and register it
          __sJT_st = (OracleCallableStatement) __sJT_ec.prepareOracleCall( __sJT_cc,"14oracle.mgw.admin.sqlj.MgwiSchedule",theSqlTS);

          /***********
          ** Bind Out parameters
          ***********/
          if ((__sJT_ec.isNew()))
          {
             // register the out parameters

             __sJT_st.registerOutParameter(1,OracleTypes.STRUCT, "SYS.MGWI_SCHEDULE");
          }

          /***********
          ** Bind In parameters
          ***********/
          __sJT_st.setString(2, P_ID);

          // execute and retrieve the returned value of the function/methods
          __sJT_ec.oracleExecuteUpdate();

          /***********
          ** Retrieve Return parameter
          ***********/

          __jPt_result = (MgwiSchedule) __sJT_st.getORAData(1, MgwiSchedule.getORADataFactory());
        }
        finally
        {
          // Closes the statement state in every outcome.
          __sJT_ec.oracleClose();
        }
      }
      catch( SQLException _err )
      {
         try
         {
            getConnectionContext().getExecutionContext().close();
            closeConnection();
            // No DataSource means no retry.
            if (__dataSource == null) throw _err;

            OracleCallableStatement __sJT_st = null;
            // connection context
            DefaultContext __sJT_cc = getConnectionContext( );
            if ( __sJT_cc == null ) RuntimeRefErrors.raise_NULL_CONN_CTX();
            ExecutionContext.OracleContext __sJT_ec =
                (__sJT_cc.getExecutionContext() == null) ?
                 ExecutionContext.raiseNullExecCtx() : __sJT_cc.getExecutionContext().getOracleContext();
            try
            {
              String theSqlTS = "BEGIN :1 := SYS.MGWI_SCHEDULE.LOAD_ENTRY(\n       :2 )  \n; END;";
              // create the SQLJ statement and register it
              __sJT_st = (OracleCallableStatement) __sJT_ec.prepareOracleCall( __sJT_cc,"15oracle.mgw.admin.sqlj.MgwiSchedule",theSqlTS);

              /***********
              ** Bind Out parameters
              ***********/
              if ((__sJT_ec.isNew()))
              {
                 // register the out parameters

                 __sJT_st.registerOutParameter(1,OracleTypes.STRUCT, "SYS.MGWI_SCHEDULE");
              }

              /***********
              ** Bind In parameters
              ***********/
              __sJT_st.setString(2, P_ID);

              // execute and retrieve the returned value of the function/methods
              __sJT_ec.oracleExecuteUpdate();

              /***********
              ** Retrieve Return parameter
              ***********/

              __jPt_result = (MgwiSchedule) __sJT_st.getORAData(1, MgwiSchedule.getORADataFactory());
            }
            finally
            {
              __sJT_ec.oracleClose();
            }
         }
         catch( SQLException _err2 )
         {
            try
            { getConnectionContext().getExecutionContext().close(); }
            catch (SQLException e) { }
            // The first exception is rethrown if the retry fails.
            throw _err;
         }
      }

      // Returns the loaded object from whichever attempt succeeded.
      return (MgwiSchedule) __jPt_result;
  }
  /**
   * Calls the static function LOAD_GUID with the raw bytes in P_GUID and returns the object it
   * yields, or null for a NULL result.
   */
  public MgwiSchedule loadGuid(byte[] P_GUID) throws SQLException
  {
      MgwiSchedule __jPt_result = null;
      try
      {
        OracleCallableStatement __sJT_st = null;
        // connection context
        DefaultContext __sJT_cc = getConnectionContext( );
        if ( __sJT_cc == null ) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __sJT_ec =
            (__sJT_cc.getExecutionContext() == null) ?
             ExecutionContext.raiseNullExecCtx() : __sJT_cc.getExecutionContext().getOracleContext();
        try
        {
          // The loaded object comes back in :1 and P_GUID is bound as :2.
          String theSqlTS = "BEGIN :1 := SYS.MGWI_SCHEDULE.LOAD_GUID(\n       :2 )  \n; END;";
          // create the SQLJ statement and register it
          __sJT_st = (OracleCallableStatement) __sJT_ec.prepareOracleCall( __sJT_cc,"16oracle.mgw.admin.sqlj.MgwiSchedule",theSqlTS);

          /***********
          ** Bind Out parameters
          ***********/
          if ((__sJT_ec.isNew()))
          {
             // register the out parameters

             __sJT_st.registerOutParameter(1,OracleTypes.STRUCT, "SYS.MGWI_SCHEDULE");
          }

          /***********
          ** Bind In parameters
          ***********/
          __sJT_st.setBytes(2, P_GUID);

          // execute and retrieve the returned value of the function/methods
          __sJT_ec.oracleExecuteUpdate();

          /***********
          ** Retrieve Return parameter
          ***********/

          __jPt_result = (MgwiSchedule) __sJT_st.getORAData(1, MgwiSchedule.getORADataFactory());
        }
        finally
        {
          // Closes the statement state in every outcome.
          __sJT_ec.oracleClose();
        }
      }
      catch( SQLException _err )
      {
         try
         {
            getConnectionContext().getExecutionContext().close();
            closeConnection();
            // No DataSource means no retry.
            if (__dataSource == null) throw _err;

            OracleCallableStatement __sJT_st = null;
            // connection context
            DefaultContext __sJT_cc = getConnectionContext( );
            if ( __sJT_cc == null ) RuntimeRefErrors.raise_NULL_CONN_CTX();
            ExecutionContext.OracleContext __sJT_ec =
                (__sJT_cc.getExecutionContext() == null) ?
                 ExecutionContext.raiseNullExecCtx() : __sJT_cc.getExecutionContext().getOracleContext();
            try
            {
              String theSqlTS = "BEGIN :1 := SYS.MGWI_SCHEDULE.LOAD_GUID(\n       :2 )  \n; END;";
              // create the SQLJ statement and register it
              __sJT_st = (OracleCallableStatement) __sJT_ec.prepareOracleCall( __sJT_cc,"17oracle.mgw.admin.sqlj.MgwiSchedule",theSqlTS);

              /***********
              ** Bind Out parameters
              ***********/
              if ((__sJT_ec.isNew()))
              {
                 // register the out parameters

                 __sJT_st.registerOutParameter(1,OracleTypes.STRUCT, "SYS.MGWI_SCHEDULE");
              }

              /***********
              ** Bind In parameters
              ***********/
              __sJT_st.setBytes(2, P_GUID);

              // execute and retrieve the returned value of the function/methods
              __sJT_ec.oracleExecuteUpdate();

              /***********
              ** Retrieve Return parameter
              ***********/

              __jPt_result = (MgwiSchedule) __sJT_st.getORAData(1, MgwiSchedule.getORADataFactory());
            }
            finally
            {
              __sJT_ec.oracleClose();
            }
         }
         catch( SQLException _err2 )
         {
            try
            { getConnectionContext().getExecutionContext().close(); }
            catch (SQLException e) { }
            // The first exception is rethrown if the retry fails.
            throw _err;
         }
      }

      // Returns the loaded object from whichever attempt succeeded.
      return (MgwiSchedule) __jPt_result;
  }
  /**
   * Runs the member procedure NORMALIZEDATA with this object as the IN OUT struct :1. The changed
   * values come back only in the returned object, not in this instance.
   */
  public MgwiSchedule normalizedata() throws SQLException
  {
      try
      {
        MgwiSchedule __jPt_temp = this;
        OracleCallableStatement __sJT_st = null;
        // connection context
        DefaultContext __sJT_cc = getConnectionContext( );
        if ( __sJT_cc == null ) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __sJT_ec =
            (__sJT_cc.getExecutionContext() == null) ?
             ExecutionContext.raiseNullExecCtx() : __sJT_cc.getExecutionContext().getOracleContext();
        try
        {
          // The member procedure runs on :1 and takes no further argument.
          String theSqlTS = "BEGIN\n       :1 .NORMALIZEDATA();\n      END;";
          // create the SQLJ statement and register it
          __sJT_st = (OracleCallableStatement) __sJT_ec.prepareOracleCall( __sJT_cc,"18oracle.mgw.admin.sqlj.MgwiSchedule",theSqlTS);

          /***********
          ** Bind Out parameters
          ***********/
          if ((__sJT_ec.isNew()))
          {
             // register the out parameters

             __sJT_st.registerOutParameter(1,OracleTypes.STRUCT, "SYS.MGWI_SCHEDULE");
          }

          /***********
          ** Bind In parameters
          ***********/
          if (__jPt_temp == null) __sJT_st.setNull(1, OracleTypes.STRUCT, "SYS.MGWI_SCHEDULE");
          else __sJT_st.setORAData(1, __jPt_temp);

          // execute and retrieve the returned value of the function/methods
          __sJT_ec.oracleExecuteUpdate();

          /***********
          ** Retrieve Return parameter
          ***********/

          __jPt_temp = (MgwiSchedule) __sJT_st.getORAData(1, MgwiSchedule.getORADataFactory());
        }
        finally
        {
          // Closes the statement state in every outcome.
          __sJT_ec.oracleClose();
        }

        return (MgwiSchedule) __jPt_temp;
      }
      catch( SQLException _err )
      {
         try
         {
            getConnectionContext().getExecutionContext().close();
            closeConnection();
            // Without a DataSource the first error is rethrown at once.
            if (__dataSource == null) throw _err;

            // The retry sends this object's unchanged values again.
            MgwiSchedule __jPt_temp = this;
            OracleCallableStatement __sJT_st = null;
            // connection context
            DefaultContext __sJT_cc = getConnectionContext( );
            if ( __sJT_cc == null ) RuntimeRefErrors.raise_NULL_CONN_CTX();
            ExecutionContext.OracleContext __sJT_ec =
                (__sJT_cc.getExecutionContext() == null) ?
                 ExecutionContext.raiseNullExecCtx() : __sJT_cc.getExecutionContext().getOracleContext();
            try
            {
              String theSqlTS = "BEGIN\n       :1 .NORMALIZEDATA();\n      END;";
              // create the SQLJ statement and register it
              __sJT_st = (OracleCallableStatement) __sJT_ec.prepareOracleCall( __sJT_cc,"19oracle.mgw.admin.sqlj.MgwiSchedule",theSqlTS);

              /***********
              ** Bind Out parameters
              ***********/
              if ((__sJT_ec.isNew()))
              {
                 // register the out parameters

                 __sJT_st.registerOutParameter(1,OracleTypes.STRUCT, "SYS.MGWI_SCHEDULE");
              }

              /***********
              ** Bind In parameters
              ***********/
              if (__jPt_temp == null) __sJT_st.setNull(1, OracleTypes.STRUCT, "SYS.MGWI_SCHEDULE");
              else __sJT_st.setORAData(1, __jPt_temp);

              // execute and retrieve the returned value of the function/methods
              __sJT_ec.oracleExecuteUpdate();

              /***********
              ** Retrieve Return parameter
              ***********/

              __jPt_temp = (MgwiSchedule) __sJT_st.getORAData(1, MgwiSchedule.getORADataFactory());
            }
            finally
            {
              __sJT_ec.oracleClose();
            }

            return (MgwiSchedule) __jPt_temp;
         }
         catch( SQLException _err2 )
         {
            try
            { getConnectionContext().getExecutionContext().close(); }
            catch (SQLException e) { }
            // A failed retry still reports the first exception.
            throw _err;
         }
      }
  }
  /**
   * Runs the member procedure UPDATEDATA with this object as the IN OUT struct :1 and returns the
   * object handed back; only the values in this object's struct at bind time are sent.
   */
  public MgwiSchedule updatedata() throws SQLException
  {
      try
      {
        MgwiSchedule __jPt_temp = this;
        OracleCallableStatement __sJT_st = null;
        // connection context
        DefaultContext __sJT_cc = getConnectionContext( );
        if ( __sJT_cc == null ) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __sJT_ec =
            (__sJT_cc.getExecutionContext() == null) ?
             ExecutionContext.raiseNullExecCtx() : __sJT_cc.getExecutionContext().getOracleContext();
        try
        {
          // The member procedure runs on :1 and takes no further argument.
          String theSqlTS = "BEGIN\n       :1 .UPDATEDATA();\n      END;";
          // create the SQLJ statement and register it
          __sJT_st = (OracleCallableStatement) __sJT_ec.prepareOracleCall( __sJT_cc,"20oracle.mgw.admin.sqlj.MgwiSchedule",theSqlTS);

          /***********
          ** Bind Out parameters
          ***********/
          if ((__sJT_ec.isNew()))
          {
             // register the out parameters

             __sJT_st.registerOutParameter(1,OracleTypes.STRUCT, "SYS.MGWI_SCHEDULE");
          }

          /***********
          ** Bind In parameters
          ***********/
          if (__jPt_temp == null) __sJT_st.setNull(1, OracleTypes.STRUCT, "SYS.MGWI_SCHEDULE");
          else __sJT_st.setORAData(1, __jPt_temp);

          // execute and retrieve the returned value of the function/methods
          __sJT_ec.oracleExecuteUpdate();

          /***********
          ** Retrieve Return parameter
          ***********/

          __jPt_temp = (MgwiSchedule) __sJT_st.getORAData(1, MgwiSchedule.getORADataFactory());
        }
        finally
        {
          // Closes the statement state in every outcome.
          __sJT_ec.oracleClose();
        }

        return (MgwiSchedule) __jPt_temp;
      }
      catch( SQLException _err )
      {
         try
         {
            getConnectionContext().getExecutionContext().close();
            closeConnection();
            // Without a DataSource the first error is rethrown at once.
            if (__dataSource == null) throw _err;

            MgwiSchedule __jPt_temp = this;
            OracleCallableStatement __sJT_st = null;
            // connection context
            DefaultContext __sJT_cc = getConnectionContext( );
            if ( __sJT_cc == null ) RuntimeRefErrors.raise_NULL_CONN_CTX();
            ExecutionContext.OracleContext __sJT_ec =
                (__sJT_cc.getExecutionContext() == null) ?
                 ExecutionContext.raiseNullExecCtx() : __sJT_cc.getExecutionContext().getOracleContext();
            try
            {
              String theSqlTS = "BEGIN\n       :1 .UPDATEDATA();\n      END;";
              // create the SQLJ statement and register it
              __sJT_st = (OracleCallableStatement) __sJT_ec.prepareOracleCall( __sJT_cc,"21oracle.mgw.admin.sqlj.MgwiSchedule",theSqlTS);

              /***********
              ** Bind Out parameters
              ***********/
              if ((__sJT_ec.isNew()))
              {
                 // register the out parameters

                 __sJT_st.registerOutParameter(1,OracleTypes.STRUCT, "SYS.MGWI_SCHEDULE");
              }

              /***********
              ** Bind In parameters
              ***********/
              if (__jPt_temp == null) __sJT_st.setNull(1, OracleTypes.STRUCT, "SYS.MGWI_SCHEDULE");
              else __sJT_st.setORAData(1, __jPt_temp);

              // execute and retrieve the returned value of the function/methods
              __sJT_ec.oracleExecuteUpdate();

              /***********
              ** Retrieve Return parameter
              ***********/

              __jPt_temp = (MgwiSchedule) __sJT_st.getORAData(1, MgwiSchedule.getORADataFactory());
            }
            finally
            {
              __sJT_ec.oracleClose();
            }

            return (MgwiSchedule) __jPt_temp;
         }
         catch( SQLException _err2 )
         {
            try
            { getConnectionContext().getExecutionContext().close(); }
            catch (SQLException e) { }
            // A failed retry still reports the first exception.
            throw _err;
         }
      }
  }
  /**
   * Runs the member procedure UPDATESTATE with this object as the IN OUT struct :1 and returns the
   * object handed back, leaving this instance unchanged.
   */
  public MgwiSchedule updatestate() throws SQLException
  {
      try
      {
        MgwiSchedule __jPt_temp = this;
        OracleCallableStatement __sJT_st = null;
        // connection context
        DefaultContext __sJT_cc = getConnectionContext( );
        if ( __sJT_cc == null ) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __sJT_ec =
            (__sJT_cc.getExecutionContext() == null) ?
             ExecutionContext.raiseNullExecCtx() : __sJT_cc.getExecutionContext().getOracleContext();
        try
        {
          // The member procedure runs on :1 and takes no further argument.
          String theSqlTS = "BEGIN\n       :1 .UPDATESTATE();\n      END;";
          // create the SQLJ statement and register it
          __sJT_st = (OracleCallableStatement) __sJT_ec.prepareOracleCall( __sJT_cc,"22oracle.mgw.admin.sqlj.MgwiSchedule",theSqlTS);

          /***********
          ** Bind Out parameters
          ***********/
          if ((__sJT_ec.isNew()))
          {
             // register the out parameters

             __sJT_st.registerOutParameter(1,OracleTypes.STRUCT, "SYS.MGWI_SCHEDULE");
          }

          /***********
          ** Bind In parameters
          ***********/
          if (__jPt_temp == null) __sJT_st.setNull(1, OracleTypes.STRUCT, "SYS.MGWI_SCHEDULE");
          else __sJT_st.setORAData(1, __jPt_temp);

          // execute and retrieve the returned value of the function/methods
          __sJT_ec.oracleExecuteUpdate();

          /***********
          ** Retrieve Return parameter
          ***********/

          __jPt_temp = (MgwiSchedule) __sJT_st.getORAData(1, MgwiSchedule.getORADataFactory());
        }
        finally
        {
          // Closes the statement state in every outcome.
          __sJT_ec.oracleClose();
        }

        return (MgwiSchedule) __jPt_temp;
      }
      catch( SQLException _err )
      {
         try
         {
            getConnectionContext().getExecutionContext().close();
            closeConnection();
            // Without a DataSource the first error is rethrown at once.
            if (__dataSource == null) throw _err;

            MgwiSchedule __jPt_temp = this;
            OracleCallableStatement __sJT_st = null;
            // connection context
            DefaultContext __sJT_cc = getConnectionContext( );
            if ( __sJT_cc == null ) RuntimeRefErrors.raise_NULL_CONN_CTX();
            ExecutionContext.OracleContext __sJT_ec =
                (__sJT_cc.getExecutionContext() == null) ?
                 ExecutionContext.raiseNullExecCtx() : __sJT_cc.getExecutionContext().getOracleContext();
            try
            {
              String theSqlTS = "BEGIN\n       :1 .UPDATESTATE();\n      END;";
              // create the SQLJ statement and register it
              __sJT_st = (OracleCallableStatement) __sJT_ec.prepareOracleCall( __sJT_cc,"23oracle.mgw.admin.sqlj.MgwiSchedule",theSqlTS);

              /***********
              ** Bind Out parameters
              ***********/
              if ((__sJT_ec.isNew()))
              {
                 // register the out parameters

                 __sJT_st.registerOutParameter(1,OracleTypes.STRUCT, "SYS.MGWI_SCHEDULE");
              }

              /***********
              ** Bind In parameters
              ***********/
              if (__jPt_temp == null) __sJT_st.setNull(1, OracleTypes.STRUCT, "SYS.MGWI_SCHEDULE");
              else __sJT_st.setORAData(1, __jPt_temp);

              // execute and retrieve the returned value of the function/methods
              __sJT_ec.oracleExecuteUpdate();

              /***********
              ** Retrieve Return parameter
              ***********/

              __jPt_temp = (MgwiSchedule) __sJT_st.getORAData(1, MgwiSchedule.getORADataFactory());
            }
            finally
            {
              __sJT_ec.oracleClose();
            }

            return (MgwiSchedule) __jPt_temp;
         }
         catch( SQLException _err2 )
         {
            try
            { getConnectionContext().getExecutionContext().close(); }
            catch (SQLException e) { }
            // A failed retry still reports the first exception.
            throw _err;
         }
      }
  }
  /**
   * Runs the member procedure UPDATE_FLAGS with this object as the IN OUT struct :1 and P_FLAGS as
   * :2, and returns the object handed back. The flags value goes in as an argument; this object's
   * own flags attribute is not changed by the call.
   */
  public MgwiSchedule updateFlags(Integer P_FLAGS) throws SQLException
  {
      try
      {
        MgwiSchedule __jPt_temp = this;
        OracleCallableStatement __sJT_st = null;
        // connection context
        DefaultContext __sJT_cc = getConnectionContext( );
        if ( __sJT_cc == null ) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __sJT_ec =
            (__sJT_cc.getExecutionContext() == null) ?
             ExecutionContext.raiseNullExecCtx() : __sJT_cc.getExecutionContext().getOracleContext();
        try
        {
          // The member procedure takes the object at :1 and the flags value at :2.
          String theSqlTS = "BEGIN\n       :1 .UPDATE_FLAGS(\n       :2 );\n      END;";
          // create the SQLJ statement and register it
          __sJT_st = (OracleCallableStatement) __sJT_ec.prepareOracleCall( __sJT_cc,"24oracle.mgw.admin.sqlj.MgwiSchedule",theSqlTS);

          /***********
          ** Bind Out parameters
          ***********/
          if ((__sJT_ec.isNew()))
          {
             // register the out parameters

             __sJT_st.registerOutParameter(1,OracleTypes.STRUCT, "SYS.MGWI_SCHEDULE");
          }

          /***********
          ** Bind In parameters
          ***********/
          if (__jPt_temp == null) __sJT_st.setNull(1, OracleTypes.STRUCT, "SYS.MGWI_SCHEDULE");
          else __sJT_st.setORAData(1, __jPt_temp);
          // A null P_FLAGS is bound as SQL NULL; otherwise its int value goes to :2, after this
          // object has filled :1.
          if (P_FLAGS == null) __sJT_st.setNull(2, OracleTypes.INTEGER);
          else __sJT_st.setInt(2, P_FLAGS.intValue());

          // execute and retrieve the returned value of the function/methods
          __sJT_ec.oracleExecuteUpdate();

          /***********
          ** Retrieve Return parameter
          ***********/

          __jPt_temp = (MgwiSchedule) __sJT_st.getORAData(1, MgwiSchedule.getORADataFactory());
        }
        finally
        {
          // Closes the statement state in every outcome.
          __sJT_ec.oracleClose();
        }

        return (MgwiSchedule) __jPt_temp;
      }
      catch( SQLException _err )
      {
         try
         {
            getConnectionContext().getExecutionContext().close();
            closeConnection();
            // Without a DataSource the first error is rethrown at once.
            if (__dataSource == null) throw _err;

            MgwiSchedule __jPt_temp = this;
            OracleCallableStatement __sJT_st = null;
            // connection context
            DefaultContext __sJT_cc = getConnectionContext( );
            if ( __sJT_cc == null ) RuntimeRefErrors.raise_NULL_CONN_CTX();
            ExecutionContext.OracleContext __sJT_ec =
                (__sJT_cc.getExecutionContext() == null) ?
                 ExecutionContext.raiseNullExecCtx() : __sJT_cc.getExecutionContext().getOracleContext();
            try
            {
              String theSqlTS = "BEGIN\n       :1 .UPDATE_FLAGS(\n       :2 );\n      END;";
              // create the SQLJ statement and register it
              __sJT_st = (OracleCallableStatement) __sJT_ec.prepareOracleCall( __sJT_cc,"25oracle.mgw.admin.sqlj.MgwiSchedule",theSqlTS);

              /***********
              ** Bind Out parameters
              ***********/
              if ((__sJT_ec.isNew()))
              {
                 // register the out parameters

                 __sJT_st.registerOutParameter(1,OracleTypes.STRUCT, "SYS.MGWI_SCHEDULE");
              }

              /***********
              ** Bind In parameters
              ***********/
              if (__jPt_temp == null) __sJT_st.setNull(1, OracleTypes.STRUCT, "SYS.MGWI_SCHEDULE");
              else __sJT_st.setORAData(1, __jPt_temp);
              // The retry binds P_FLAGS with the same null rule as the first attempt.
              if (P_FLAGS == null) __sJT_st.setNull(2, OracleTypes.INTEGER);
              else __sJT_st.setInt(2, P_FLAGS.intValue());

              // execute and retrieve the returned value of the function/methods
              __sJT_ec.oracleExecuteUpdate();

              /***********
              ** Retrieve Return parameter
              ***********/

              __jPt_temp = (MgwiSchedule) __sJT_st.getORAData(1, MgwiSchedule.getORADataFactory());
            }
            finally
            {
              __sJT_ec.oracleClose();
            }

            return (MgwiSchedule) __jPt_temp;
         }
         catch( SQLException _err2 )
         {
            try
            { getConnectionContext().getExecutionContext().close(); }
            catch (SQLException e) { }
            // A failed retry still reports the first exception.
            throw _err;
         }
      }
  }
}

/*
 * Maps the SQL object type SYS.MGWI_SUBSCRIBER to a Java object and runs its PL/SQL functions and
 * member procedures over JDBC through the SQLJ runtime. The eleven attribute values live in one
 * MutableStruct. The accessors read and write it by index. toDatum and the factory create methods
 * convert it to and from database STRUCT values. Each database call gets its connection context
 * from getConnectionContext, which reuses a held DefaultContext or else wraps whatever
 * getConnection yields: an explicit connection first, then the context's connection, then one
 * drawn from a DataSource. Member calls send a copy of this object and return a new instance built
 * from what the database hands back, and any failed call is retried once on a fresh connection
 * when a DataSource is set.
 */
package oracle.mgw.admin.sqlj;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OraclePreparedStatement;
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
 * Acts both as a value holder and, through the single shared _MgwiSubscriberFactory instance, as
 * the factory the driver uses to rebuild values read from the database.
 */
public  class MgwiSubscriber implements ORAData, ORADataFactory  
{
/**
 * Qualified SQL type name used by toDatum and by every object-typed parameter registration or NULL
 * bind in the database methods; it must name the type whose attributes the MutableStruct slots
 * mirror.
 */
public static final String _SQL_NAME = "SYS.MGWI_SUBSCRIBER";
/**
 * Paired with _SQL_NAME whenever an object-typed parameter is registered for output or bound as
 * NULL.
 */
public static final int _SQL_TYPECODE = OracleTypes.STRUCT;    

    /**
     * Connection this object is bound to; set by the Connection constructor, by toDatum, by create
     * from the STRUCT's connection, or lazily from the DataSource in getConnection.
     */
    protected Connection __onn=null;
    /**
     * Pool to draw connections from; its presence also turns on closeConnection and the single
     * retry inside each database method.
     */
    protected DataSource __dataSource=null;

    public void setDataSource(DataSource ds) throws SQLException {
        // release runs first and also nulls __dataSource, so the assignment must come after it or
        // the new pool would be cleared again.
        release();
        __dataSource = ds;
    }

    /**
     * Resolves a DataSource by a JNDI name relative to java:comp/env and installs it through
     * setDataSource; for example loc "jdbc/mgw" is looked up as "java:comp/env/jdbc/mgw".
     */
    public void setDataSourceLocation(String loc) throws SQLException {
	try
	{
     	        // The naming class is loaded by name and its lookup method called reflectively, so
     	        // this class holds no compile-time reference to javax.naming.
     	        Class cls=Class.forName("javax.naming.InitialContext");
		Object ctx = cls.newInstance();
		Method meth = cls.getMethod("lookup", new Class[]{String.class});
		DataSource ds = (DataSource)meth.invoke(ctx, new Object[]{"java:comp/env/"+loc});
        	setDataSource(ds);
	}
	catch(Exception e)
	{
	        // Any failure is rethrown as a SQLException that carries the location and the original
	        // message. This covers a missing naming class, a lookup miss, a result that is not a
	        // DataSource, and a SQLException from setDataSource.
	        throw new SQLException("Error initializing DataSource at "+loc+": "+e.getMessage());
	}
    }

    /**
     * Returns the cached connection when one exists. Otherwise it returns the connection behind
     * the held context, or a new connection from the DataSource. It returns null when none of the
     * three sources is set.
     */
    public Connection getConnection() throws SQLException {
        if (__onn != null)
          return __onn;
	// The context's connection is handed out but not cached in __onn, so it follows whatever
	// context is held at each call.
	if (__tx != null)
	  return __tx.getConnection();
        // Only this branch caches a connection, and it is the one closeConnection later closes.
        if (__dataSource != null)
          __onn = __dataSource.getConnection();
        return __onn;
    }   

    /**
     * Drops all connection state. When both a context and a connection are held, the context is
     * closed with close(false), which leaves its underlying connection open. Afterwards
     * getConnection returns null until a new source is set, and getConnectionContext falls back to
     * the SQLJ default context.
     */
    public void release() throws SQLException {
        if (__tx != null && __onn != null) {
            __tx.close(false); 
        }
        __onn = null;
        __tx = null;
	__dataSource = null;
    }   

    /**
     * Closes the connection and context only when a DataSource is set, since only then were they
     * obtained by this object. Close errors are swallowed so the retry path can continue.
     * __dataSource stays set, so the next getConnection draws a fresh connection.
     */
    public void closeConnection() {
	if (__dataSource != null) {
	  try { if ( __onn != null ) __onn.close(); } catch(SQLException e){}
	  try { if ( __tx != null ) __tx.close(); }  catch(SQLException e) {}
        __onn=null;
        __tx=null;
	}
    }
  
    /**
     * SQLJ connection context for all database calls; the no-argument constructor seeds it with
     * the default context, and getConnectionContext builds it lazily when it is null.
     */
    protected DefaultContext __tx=null;

    public void setConnectionContext(DefaultContext tx) throws SQLException {
        // release clears the old context, connection and DataSource first, so afterwards the
        // supplied context is the only connection source.
        release();
        
        __tx = tx;
    }   
  
    /**
     * When no context is held, it wraps the connection from getConnection, or else uses the SQLJ
     * default context, which may itself be null; every database method checks for null and raises
     * the null-context error. Calling getConnection twice is consistent because a DataSource
     * connection is cached by the first call.
     */
    public DefaultContext getConnectionContext() throws SQLException {
        if ( __tx==null )
          __tx = (getConnection()==null)
                 ? DefaultContext.getDefaultContext()
                 : new DefaultContext(getConnection());

        return __tx;
    }     

/**
 * Holds the eleven attribute values in the slot order the accessors use, 0 through 10.
 */
protected MutableStruct _struct;

/**
 * java.sql.Types codes per slot in index order: VARCHAR (12) for the string attributes, INTEGER
 * (4) for proptype at 1 and configstate and flags at 8 and 9, BINARY (-2) for the guid at 7, and
 * ARRAY (2003) for the options at 10.
 */
protected static int[] _sqlType =  { 12,4,12,12,12,12,12,-2,4,4,2003 }; 
/**
 * Per-slot factories for attributes that are custom types; only slot 10 is filled, the other ten
 * entries stay null.
 */
protected static ORADataFactory[] _factory = new ORADataFactory[11];
/**
 * Static initializers run in textual order, so this block fills slot 10 before
 * _MgwiSubscriberFactory below is constructed with the same array.
 */
static
{     
      _factory[10] = MgwProperties.getORADataFactory(); 
};
/**
 * Shared instance returned by getORADataFactory and passed to getORAData in every method that
 * reads an object back; it holds the default context captured during class initialization.
 */
protected static final MgwiSubscriber _MgwiSubscriberFactory = new MgwiSubscriber();

public static ORADataFactory getORADataFactory()
{ return _MgwiSubscriberFactory; }

/**
 * With init false nothing is allocated and _struct keeps its current value.
 */
protected void _init_struct(boolean init)
{ if (init) _struct = new MutableStruct(new Object[11], _sqlType, _factory); }

/**
 * Binds to the SQLJ default context as it stands at construction time; if none is installed yet,
 * __tx is null and getConnectionContext decides on first use.
 */
public MgwiSubscriber() 
{ _init_struct(true);
  
       __tx = DefaultContext.getDefaultContext(); 
 }
  
/* constructor */
public MgwiSubscriber(DefaultContext c) 
{ _init_struct(true);
  
     // __onn stays null, so getConnection asks this context for its connection.
     __tx = c; 
 }
  
/* constructor */
public MgwiSubscriber(Connection c) 
{ _init_struct(true);
  
       // No context is set here; getConnectionContext wraps this connection in a new
       // DefaultContext on first use.
       __onn = c; 
 }
  
/* constructor */
public MgwiSubscriber(String mId, Integer mProptype, String mSource, String mDestination, String mRule, String mTransformation, String mExceptionqueue, byte[] mGuid, Integer mConfigstate, Integer mFlags, MgwProperties mOptions) throws SQLException
{ _init_struct(true);
  
  // This constructor sets neither __tx nor __onn, so the first database call builds its context
  // from a DataSource if one is set later, or else from the default context. Values are stored
  // through the setters in slot order.
  setMId(mId);
  
  setMProptype(mProptype);
  
  setMSource(mSource);
  
  setMDestination(mDestination);
  
  setMRule(mRule);
  
  setMTransformation(mTransformation);
  
  setMExceptionqueue(mExceptionqueue);
  
  setMGuid(mGuid);
  
  setMConfigstate(mConfigstate);
  
  setMFlags(mFlags);
  
  setMOptions(mOptions);
  
 }

/**
 * Converts the attributes to a SYS.MGWI_SUBSCRIBER STRUCT on connection c and rebinds this object
 * to c. If a context is held and c is not the current connection, release first drops the context,
 * connection and DataSource. Example: a default-constructed object holds a context but no
 * connection, so its first toDatum(c) releases and then keeps c as __onn.
 */
public Datum toDatum(Connection c) throws SQLException
{
  if ( __tx!=null && __onn!=c ) release();
  
  __onn = c;
    return  _struct.toDatum(c,  
                            _SQL_NAME);
}

/**
 * Entry point the driver calls for each value read; passing no target means every call yields a
 * new instance.
 */
public ORAData create(Datum d, int sqlType) throws SQLException 
{
  return create(null, d, sqlType);
}
/**
 * A null datum maps to a null Java value, and if a target o was given, its connection state is
 * released. Otherwise the STRUCT's attributes are wrapped with the shared type codes and
 * factories.
 */
protected ORAData create(MgwiSubscriber o, Datum d, int sqlType) throws SQLException 
{
  if (d == null) 
  { 
    if (o != null) 
    o.release();
    
    return null;
  }
  
  // Built through the no-argument constructor, so the instance also carries the default context;
  // getConnectionContext prefers that context over the STRUCT's connection whenever it is not
  // null.
  if (o == null) o = new MgwiSubscriber();
  o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
  // Binding to the STRUCT's own connection lets later calls on the returned object reach the same
  // session when no default context exists.
  o.__onn = ((STRUCT) d).getJavaSqlConnection();
  return o;
}
/* accessor method */
public String getMId() throws SQLException
{
// Slot 0, typed VARCHAR; the id that ENTRY_EXISTS, ENTRY_GUID and LOAD_ENTRY take as their P_ID
// argument.
int _attr_index = 0;
return (String) _struct.getAttribute(_attr_index);
}
/* accessor method */
public void setMId(String value) throws SQLException
{
int _attr_index = 0;
_struct.setAttribute(_attr_index,value);
}

  
/* accessor method */
public Integer getMProptype() throws SQLException
{
// Slot 1, typed INTEGER; the constructor taking values and this setter both accept null.
int _attr_index = 1;
return (Integer) _struct.getAttribute(_attr_index);
}
/* accessor method */
public void setMProptype(Integer value) throws SQLException
{
int _attr_index = 1;
_struct.setAttribute(_attr_index,value);
}

  
/* accessor method */
public String getMSource() throws SQLException
{
int _attr_index = 2;
return (String) _struct.getAttribute(_attr_index);
}
/* accessor method */
public void setMSource(String value) throws SQLException
{
int _attr_index = 2;
_struct.setAttribute(_attr_index,value);
}

  
/* accessor method */
public String getMDestination() throws SQLException
{
int _attr_index = 3;
return (String) _struct.getAttribute(_attr_index);
}
/* accessor method */
public void setMDestination(String value) throws SQLException
{
int _attr_index = 3;
_struct.setAttribute(_attr_index,value);
}

  
/* accessor method */
public String getMRule() throws SQLException
{
int _attr_index = 4;
return (String) _struct.getAttribute(_attr_index);
}
/* accessor method */
public void setMRule(String value) throws SQLException
{
int _attr_index = 4;
_struct.setAttribute(_attr_index,value);
}

  
/* accessor method */
public String getMTransformation() throws SQLException
{
int _attr_index = 5;
return (String) _struct.getAttribute(_attr_index);
}
/* accessor method */
public void setMTransformation(String value) throws SQLException
{
int _attr_index = 5;
_struct.setAttribute(_attr_index,value);
}

  
/* accessor method */
public String getMExceptionqueue() throws SQLException
{
int _attr_index = 6;
return (String) _struct.getAttribute(_attr_index);
}
/* accessor method */
public void setMExceptionqueue(String value) throws SQLException
{
int _attr_index = 6;
_struct.setAttribute(_attr_index,value);
}

  
/* accessor method */
public byte[] getMGuid() throws SQLException
{
// Slot 7, typed BINARY and exposed as a byte array; the same kind of value DELETE_GUID and
// LOAD_GUID take and ENTRY_GUID returns.
int _attr_index = 7;
return (byte[]) _struct.getAttribute(_attr_index);
}
/* accessor method */
public void setMGuid(byte[] value) throws SQLException
{
int _attr_index = 7;
_struct.setAttribute(_attr_index,value);
}

  
/* accessor method */
public Integer getMConfigstate() throws SQLException
{
int _attr_index = 8;
return (Integer) _struct.getAttribute(_attr_index);
}
/* accessor method */
public void setMConfigstate(Integer value) throws SQLException
{
int _attr_index = 8;
_struct.setAttribute(_attr_index,value);
}

  
/* accessor method */
public Integer getMFlags() throws SQLException
{
int _attr_index = 9;
return (Integer) _struct.getAttribute(_attr_index);
}
/* accessor method */
public void setMFlags(Integer value) throws SQLException
{
int _attr_index = 9;
_struct.setAttribute(_attr_index,value);
}

  
/* accessor method */
public MgwProperties getMOptions() throws SQLException
{
// Slot 10, typed ARRAY and converted through the MgwProperties factory registered in _factory.
int _attr_index = 10;
return (MgwProperties) _struct.getAttribute(_attr_index);
}
/* accessor method */
public void setMOptions(MgwProperties value) throws SQLException
{
int _attr_index = 10;
_struct.setAttribute(_attr_index,value);
}

  
  
/**
 * Copies connection state before the value, since setContextFrom begins with release.
 */
public void setFrom(MgwiSubscriber o) throws SQLException {
  setContextFrom(o);
  setValueFrom(o);
}
  
protected void setContextFrom(MgwiSubscriber o) throws SQLException {
  release();
  // Only o's context and connection are taken; release has just nulled this object's __dataSource
  // and nothing restores it, so closeConnection and the retry stay inactive afterwards.
  this.__tx = o.__tx;
  this.__onn = o.__onn;
}
  
protected void setValueFrom(MgwiSubscriber o) {
  // The MutableStruct is shared, not copied, so a later setter call on either object changes both.
  this._struct = o._struct;
}
  
/**
 * Runs the member procedure ASSIGNGUID on this object's attributes with P_GUID and returns a new
 * instance holding the object as the database leaves it; this instance keeps its old attribute
 * values.
 */
public  MgwiSubscriber assignguid(byte[] P_GUID) throws SQLException  
{
try
{
      // Starts as this and is replaced by the value read back, so the method returns a different
      // object than the receiver.
      MgwiSubscriber __jPt_temp=this  ;
      OracleCallableStatement  __sJT_st=null  ;
      // Fetched on every call, so a context or DataSource installed between calls is used here.
      DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null) { RuntimeRefErrors.raise_NULL_CONN_CTX(); }
     
      // Raises the SQLJ null execution context error when the context has none; otherwise the
      // Oracle execution context prepares, executes and closes the statement.
      ExecutionContext.OracleContext __sJT_ec =  __sJT_cc.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() :   __sJT_cc.getExecutionContext().getOracleContext(); 
      try {    
      String theSqlTS = "BEGIN\n       :1 .ASSIGNGUID(\n       :2 );\n      END;"  ;
      // Each call site in this class passes its own key string along with the SQL text.
      __sJT_st=(OracleCallableStatement ) __sJT_ec.prepareOracleCall(__sJT_cc, "0oracle.mgw.admin.sqlj.MgwiSubscriber", theSqlTS)  ;
        // The out parameter is registered only when the execution context reports a newly prepared
        // statement; JDBC needs it registered before execution.
        if (__sJT_ec.isNew()) __sJT_st.registerOutParameter(1,_SQL_TYPECODE ,  _SQL_NAME   );
       if (__jPt_temp == null) __sJT_st.setNull(1,  _SQL_TYPECODE ,  _SQL_NAME  );
       else __sJT_st.setORAData(1, __jPt_temp );  
      // P_GUID is bound by position 2, matching the single argument in the SQL block.
      __sJT_st.setBytes(2, P_GUID );  
     __sJT_ec.oracleExecuteUpdate() ;  
 // Reading through getORADataFactory routes the returned STRUCT into create, which builds a fresh
 // MgwiSubscriber bound to that STRUCT's connection.
 __jPt_temp = (MgwiSubscriber)__sJT_st.getORAData(1,  MgwiSubscriber.getORADataFactory() )  ; 
      }  finally {  __sJT_ec.oracleClose();  } 
        return __jPt_temp; 
}
catch (SQLException _err)  
{ try {  getConnectionContext().getExecutionContext().close(); closeConnection();  

 // Retry path: the failed execution context is closed and, for a DataSource-backed object, the
 // connection and context are dropped. Without a DataSource the original error is rethrown. With
 // one, the block below repeats the call once, and getConnectionContext now draws a new connection
 // through getConnection.
 if (__dataSource == null) throw _err; 
      MgwiSubscriber __jPt_temp=this  ;
      OracleCallableStatement  __sJT_st=null  ;
      DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null) { RuntimeRefErrors.raise_NULL_CONN_CTX(); }
     
      ExecutionContext.OracleContext __sJT_ec =  __sJT_cc.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() :   __sJT_cc.getExecutionContext().getOracleContext(); 
      try {    
      String theSqlTS = "BEGIN\n       :1 .ASSIGNGUID(\n       :2 );\n      END;"  ;
      // Same statement as the first attempt, sent under a different key string.
      __sJT_st=(OracleCallableStatement ) __sJT_ec.prepareOracleCall(__sJT_cc, "1oracle.mgw.admin.sqlj.MgwiSubscriber", theSqlTS)  ;
        if (__sJT_ec.isNew()) __sJT_st.registerOutParameter(1,_SQL_TYPECODE ,  _SQL_NAME   );
       if (__jPt_temp == null) __sJT_st.setNull(1,  _SQL_TYPECODE ,  _SQL_NAME  );
       else __sJT_st.setORAData(1, __jPt_temp );  
      __sJT_st.setBytes(2, P_GUID );  
     __sJT_ec.oracleExecuteUpdate() ;  
 __jPt_temp = (MgwiSubscriber)__sJT_st.getORAData(1,  MgwiSubscriber.getORADataFactory() )  ; 
      }  finally {  __sJT_ec.oracleClose();  } 
        return __jPt_temp; 
  }
  catch (SQLException _err2)
  { try { getConnectionContext().getExecutionContext().close(); }
       catch(SQLException e) { } 
    // Whether the retry fails, the close fails, or no DataSource exists (the rethrow above lands
    // in this handler too), the caller receives the first exception and the later one is
    // discarded.
    throw _err;
  } } }
  
/**
 * Calls the function SYS.MGWI_SUBSCRIBER.CONSTRUCT with no arguments and returns its result as a
 * new instance; this object contributes only its connection context, not its attributes.
 */
public  MgwiSubscriber construct() throws SQLException  
{
try
{
      // Stays null when create receives a NULL object from the database.
      MgwiSubscriber __jPt_result=null  ;
      OracleCallableStatement  __sJT_st=null  ;
      DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null) { RuntimeRefErrors.raise_NULL_CONN_CTX(); }
     
      ExecutionContext.OracleContext __sJT_ec =  __sJT_cc.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() :   __sJT_cc.getExecutionContext().getOracleContext(); 
      try {    
      String theSqlTS = "BEGIN :1 := SYS.MGWI_SUBSCRIBER.CONSTRUCT()  \n; END;"  ;
      __sJT_st=(OracleCallableStatement ) __sJT_ec.prepareOracleCall(__sJT_cc, "2oracle.mgw.admin.sqlj.MgwiSubscriber", theSqlTS)  ;
        if (__sJT_ec.isNew()) __sJT_st.registerOutParameter(1,_SQL_TYPECODE ,  _SQL_NAME   );
     __sJT_ec.oracleExecuteUpdate() ;  
 __jPt_result = (MgwiSubscriber)__sJT_st.getORAData(1,  MgwiSubscriber.getORADataFactory() )  ; 
      }  finally {  __sJT_ec.oracleClose();  } 
        return __jPt_result; 
}
catch (SQLException _err)  
{ try {  getConnectionContext().getExecutionContext().close(); closeConnection();  

 // Only a DataSource-backed object reaches the repeated call; any other object rethrows the first
 // error through the handler below.
 if (__dataSource == null) throw _err; 
      MgwiSubscriber __jPt_result=null  ;
      OracleCallableStatement  __sJT_st=null  ;
      DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null) { RuntimeRefErrors.raise_NULL_CONN_CTX(); }
     
      ExecutionContext.OracleContext __sJT_ec =  __sJT_cc.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() :   __sJT_cc.getExecutionContext().getOracleContext(); 
      try {    
      String theSqlTS = "BEGIN :1 := SYS.MGWI_SUBSCRIBER.CONSTRUCT()  \n; END;"  ;
      __sJT_st=(OracleCallableStatement ) __sJT_ec.prepareOracleCall(__sJT_cc, "3oracle.mgw.admin.sqlj.MgwiSubscriber", theSqlTS)  ;
        if (__sJT_ec.isNew()) __sJT_st.registerOutParameter(1,_SQL_TYPECODE ,  _SQL_NAME   );
     __sJT_ec.oracleExecuteUpdate() ;  
 __jPt_result = (MgwiSubscriber)__sJT_st.getORAData(1,  MgwiSubscriber.getORADataFactory() )  ; 
      }  finally {  __sJT_ec.oracleClose();  } 
        return __jPt_result; 
  }
  catch (SQLException _err2)
  { try { getConnectionContext().getExecutionContext().close(); }
       catch(SQLException e) { } 
    // As in every method here, the first exception wins over any raised by the retry.
    throw _err;
  } } }
  
/**
 * Passes eight values to CONSTRUCT and returns the resulting object as a new instance; the guid,
 * configstate and flags attributes have no parameter in this call.
 */
public  MgwiSubscriber construct(String P_ID, Integer P_PROPTYPE, String P_SOURCE, String P_DESTINATION, String P_RULE, String P_TRANSFORMATION, String P_EXCEPTIONQUEUE, MgwProperties P_OPTIONS) throws SQLException  
{
try
{
      MgwiSubscriber __jPt_result=null  ;
      OracleCallableStatement  __sJT_st=null  ;
      DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null) { RuntimeRefErrors.raise_NULL_CONN_CTX(); }
     
      ExecutionContext.OracleContext __sJT_ec =  __sJT_cc.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() :   __sJT_cc.getExecutionContext().getOracleContext(); 
      try {    
      String theSqlTS = "BEGIN :1 := SYS.MGWI_SUBSCRIBER.CONSTRUCT(\n       :2 ,\n       :3 ,\n       :4 ,\n       :5 ,\n       :6 ,\n       :7 ,\n       :8 ,\n       :9 )  \n; END;"  ;
      __sJT_st=(OracleCallableStatement ) __sJT_ec.prepareOracleCall(__sJT_cc, "4oracle.mgw.admin.sqlj.MgwiSubscriber", theSqlTS)  ;
        if (__sJT_ec.isNew()) __sJT_st.registerOutParameter(1,_SQL_TYPECODE ,  _SQL_NAME   );
      __sJT_st.setString(2, P_ID );  
       // A null Integer is bound as SQL NULL of type INTEGER, since calling intValue on it would
       // throw NullPointerException.
       if ( P_PROPTYPE == null)  __sJT_st.setNull(3, java.sql.Types.INTEGER );   
       else
      __sJT_st.setInt(3,  P_PROPTYPE.intValue() );  
      __sJT_st.setString(4, P_SOURCE );  
      __sJT_st.setString(5, P_DESTINATION );  
      __sJT_st.setString(6, P_RULE );  
      __sJT_st.setString(7, P_TRANSFORMATION );  
      __sJT_st.setString(8, P_EXCEPTIONQUEUE );  
       // A null options value is bound as a NULL of type ARRAY (2003) named SYS.MGW_PROPERTIES,
       // the same type slot 10 carries.
       if (P_OPTIONS == null) __sJT_st.setNull(9,  2003 ,  "SYS.MGW_PROPERTIES"  );
       else __sJT_st.setORAData(9, P_OPTIONS );  
     __sJT_ec.oracleExecuteUpdate() ;  
 __jPt_result = (MgwiSubscriber)__sJT_st.getORAData(1,  MgwiSubscriber.getORADataFactory() )  ; 
      }  finally {  __sJT_ec.oracleClose();  } 
        return __jPt_result; 
}
catch (SQLException _err)  
{ try {  getConnectionContext().getExecutionContext().close(); closeConnection();  

 // The repeat binds the same eight values again, since the first statement was closed in its
 // finally block.
 if (__dataSource == null) throw _err; 
      MgwiSubscriber __jPt_result=null  ;
      OracleCallableStatement  __sJT_st=null  ;
      DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null) { RuntimeRefErrors.raise_NULL_CONN_CTX(); }
     
      ExecutionContext.OracleContext __sJT_ec =  __sJT_cc.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() :   __sJT_cc.getExecutionContext().getOracleContext(); 
      try {    
      String theSqlTS = "BEGIN :1 := SYS.MGWI_SUBSCRIBER.CONSTRUCT(\n       :2 ,\n       :3 ,\n       :4 ,\n       :5 ,\n       :6 ,\n       :7 ,\n       :8 ,\n       :9 )  \n; END;"  ;
      __sJT_st=(OracleCallableStatement ) __sJT_ec.prepareOracleCall(__sJT_cc, "5oracle.mgw.admin.sqlj.MgwiSubscriber", theSqlTS)  ;
        if (__sJT_ec.isNew()) __sJT_st.registerOutParameter(1,_SQL_TYPECODE ,  _SQL_NAME   );
      __sJT_st.setString(2, P_ID );  
       if ( P_PROPTYPE == null)  __sJT_st.setNull(3, java.sql.Types.INTEGER );   
       else
      __sJT_st.setInt(3,  P_PROPTYPE.intValue() );  
      __sJT_st.setString(4, P_SOURCE );  
      __sJT_st.setString(5, P_DESTINATION );  
      __sJT_st.setString(6, P_RULE );  
      __sJT_st.setString(7, P_TRANSFORMATION );  
      __sJT_st.setString(8, P_EXCEPTIONQUEUE );  
       if (P_OPTIONS == null) __sJT_st.setNull(9,  2003 ,  "SYS.MGW_PROPERTIES"  );
       else __sJT_st.setORAData(9, P_OPTIONS );  
     __sJT_ec.oracleExecuteUpdate() ;  
 __jPt_result = (MgwiSubscriber)__sJT_st.getORAData(1,  MgwiSubscriber.getORADataFactory() )  ; 
      }  finally {  __sJT_ec.oracleClose();  } 
        return __jPt_result; 
  }
  catch (SQLException _err2)
  { try { getConnectionContext().getExecutionContext().close(); }
       catch(SQLException e) { } 
    throw _err;
  } } }
  
/**
 * Runs the member procedure DELETEDATA with this object's attributes as the IN OUT argument and
 * returns the object the database leaves as a new instance.
 */
public  MgwiSubscriber deletedata() throws SQLException  
{
try
{
      MgwiSubscriber __jPt_temp=this  ;
      OracleCallableStatement  __sJT_st=null  ;
      DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null) { RuntimeRefErrors.raise_NULL_CONN_CTX(); }
     
      ExecutionContext.OracleContext __sJT_ec =  __sJT_cc.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() :   __sJT_cc.getExecutionContext().getOracleContext(); 
      try {    
      String theSqlTS = "BEGIN\n       :1 .DELETEDATA();\n      END;"  ;
      __sJT_st=(OracleCallableStatement ) __sJT_ec.prepareOracleCall(__sJT_cc, "6oracle.mgw.admin.sqlj.MgwiSubscriber", theSqlTS)  ;
        if (__sJT_ec.isNew()) __sJT_st.registerOutParameter(1,_SQL_TYPECODE ,  _SQL_NAME   );
       if (__jPt_temp == null) __sJT_st.setNull(1,  _SQL_TYPECODE ,  _SQL_NAME  );
       else __sJT_st.setORAData(1, __jPt_temp );  
     __sJT_ec.oracleExecuteUpdate() ;  
 __jPt_temp = (MgwiSubscriber)__sJT_st.getORAData(1,  MgwiSubscriber.getORADataFactory() )  ; 
      }  finally {  __sJT_ec.oracleClose();  } 
        return __jPt_temp; 
}
catch (SQLException _err)  
{ try {  getConnectionContext().getExecutionContext().close(); closeConnection();  

 // On retry the receiver is bound again from its unchanged MutableStruct.
 if (__dataSource == null) throw _err; 
      MgwiSubscriber __jPt_temp=this  ;
      OracleCallableStatement  __sJT_st=null  ;
      DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null) { RuntimeRefErrors.raise_NULL_CONN_CTX(); }
     
      ExecutionContext.OracleContext __sJT_ec =  __sJT_cc.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() :   __sJT_cc.getExecutionContext().getOracleContext(); 
      try {    
      String theSqlTS = "BEGIN\n       :1 .DELETEDATA();\n      END;"  ;
      __sJT_st=(OracleCallableStatement ) __sJT_ec.prepareOracleCall(__sJT_cc, "7oracle.mgw.admin.sqlj.MgwiSubscriber", theSqlTS)  ;
        if (__sJT_ec.isNew()) __sJT_st.registerOutParameter(1,_SQL_TYPECODE ,  _SQL_NAME   );
       if (__jPt_temp == null) __sJT_st.setNull(1,  _SQL_TYPECODE ,  _SQL_NAME  );
       else __sJT_st.setORAData(1, __jPt_temp );  
     __sJT_ec.oracleExecuteUpdate() ;  
 __jPt_temp = (MgwiSubscriber)__sJT_st.getORAData(1,  MgwiSubscriber.getORADataFactory() )  ; 
      }  finally {  __sJT_ec.oracleClose();  } 
        return __jPt_temp; 
  }
  catch (SQLException _err2)
  { try { getConnectionContext().getExecutionContext().close(); }
       catch(SQLException e) { } 
    throw _err;
  } } }
  
/**
 * Calls the procedure DELETE_GUID with P_GUID alone; with no out parameter it uses a prepared
 * statement instead of a callable one and returns nothing.
 */
public   void deleteGuid(byte[] P_GUID) throws SQLException  
{
try
{
      OraclePreparedStatement  __sJT_st=null  ;
      DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null) { RuntimeRefErrors.raise_NULL_CONN_CTX(); }
     
      ExecutionContext.OracleContext __sJT_ec =  __sJT_cc.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() :   __sJT_cc.getExecutionContext().getOracleContext(); 
      try {    
      String theSqlTS = "BEGIN SYS.MGWI_SUBSCRIBER.DELETE_GUID(\n       :1 ) \n; END;"  ;
      __sJT_st=(OraclePreparedStatement ) __sJT_ec.prepareOracleStatement(__sJT_cc, "8oracle.mgw.admin.sqlj.MgwiSubscriber", theSqlTS)  ;
      // The only bind; no object or out parameter is involved, so no registration step precedes
      // execution.
      __sJT_st.setBytes(1, P_GUID );  
     __sJT_ec.oracleExecuteUpdate() ;  
      }  finally {  __sJT_ec.oracleClose();  } 
        
}
catch (SQLException _err)  
{ try {  getConnectionContext().getExecutionContext().close(); closeConnection();  

 // Without a DataSource the error surfaces unchanged; with one, the delete is attempted once more
 // on a new connection.
 if (__dataSource == null) throw _err; 
      OraclePreparedStatement  __sJT_st=null  ;
      DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null) { RuntimeRefErrors.raise_NULL_CONN_CTX(); }
     
      ExecutionContext.OracleContext __sJT_ec =  __sJT_cc.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() :   __sJT_cc.getExecutionContext().getOracleContext(); 
      try {    
      String theSqlTS = "BEGIN SYS.MGWI_SUBSCRIBER.DELETE_GUID(\n       :1 ) \n; END;"  ;
      __sJT_st=(OraclePreparedStatement ) __sJT_ec.prepareOracleStatement(__sJT_cc, "9oracle.mgw.admin.sqlj.MgwiSubscriber", theSqlTS)  ;
      __sJT_st.setBytes(1, P_GUID );  
     __sJT_ec.oracleExecuteUpdate() ;  
      }  finally {  __sJT_ec.oracleClose();  } 
        
  }
  catch (SQLException _err2)
  { try { getConnectionContext().getExecutionContext().close(); }
       catch(SQLException e) { } 
    throw _err;
  } } }
  
/**
 * Calls ENTRY_EXISTS for P_ID and returns its integer result, or null when the function returns
 * NULL.
 */
public  Integer entryExists(String P_ID) throws SQLException  
{
try
{
      Integer __jPt_result=null  ;
      OracleCallableStatement  __sJT_st=null  ;
      DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null) { RuntimeRefErrors.raise_NULL_CONN_CTX(); }
     
      ExecutionContext.OracleContext __sJT_ec =  __sJT_cc.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() :   __sJT_cc.getExecutionContext().getOracleContext(); 
      try {    
      String theSqlTS = "BEGIN :1 := SYS.MGWI_SUBSCRIBER.ENTRY_EXISTS(\n       :2 )  \n; END;"  ;
      __sJT_st=(OracleCallableStatement ) __sJT_ec.prepareOracleCall(__sJT_cc, "10oracle.mgw.admin.sqlj.MgwiSubscriber", theSqlTS)  ;
        if (__sJT_ec.isNew()) __sJT_st.registerOutParameter(1,java.sql.Types.INTEGER);
      __sJT_st.setString(2, P_ID );  
     __sJT_ec.oracleExecuteUpdate() ;  
// getInt yields 0 for SQL NULL, so wasNull is checked next to tell a real 0 from NULL.
__jPt_result=new Integer(__sJT_st.getInt(1))  ;
if (__sJT_st.wasNull()) __jPt_result=null  ;
      }  finally {  __sJT_ec.oracleClose();  } 
        return __jPt_result; 
}
catch (SQLException _err)  
{ try {  getConnectionContext().getExecutionContext().close(); closeConnection();  

 // The retry rebuilds the whole statement, including the INTEGER out registration when the context
 // reports it as new.
 if (__dataSource == null) throw _err; 
      Integer __jPt_result=null  ;
      OracleCallableStatement  __sJT_st=null  ;
      DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null) { RuntimeRefErrors.raise_NULL_CONN_CTX(); }
     
      ExecutionContext.OracleContext __sJT_ec =  __sJT_cc.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() :   __sJT_cc.getExecutionContext().getOracleContext(); 
      try {    
      String theSqlTS = "BEGIN :1 := SYS.MGWI_SUBSCRIBER.ENTRY_EXISTS(\n       :2 )  \n; END;"  ;
      __sJT_st=(OracleCallableStatement ) __sJT_ec.prepareOracleCall(__sJT_cc, "11oracle.mgw.admin.sqlj.MgwiSubscriber", theSqlTS)  ;
        if (__sJT_ec.isNew()) __sJT_st.registerOutParameter(1,java.sql.Types.INTEGER);
      __sJT_st.setString(2, P_ID );  
     __sJT_ec.oracleExecuteUpdate() ;  
__jPt_result=new Integer(__sJT_st.getInt(1))  ;
if (__sJT_st.wasNull()) __jPt_result=null  ;
      }  finally {  __sJT_ec.oracleClose();  } 
        return __jPt_result; 
  }
  catch (SQLException _err2)
  { try { getConnectionContext().getExecutionContext().close(); }
       catch(SQLException e) { } 
    throw _err;
  } } }
  
/**
 * Calls ENTRY_GUID for P_ID and returns the bytes from an out parameter registered as VARBINARY;
 * JDBC getBytes returns null for a NULL result.
 */
public  byte[] entryGuid(String P_ID) throws SQLException  
{
try
{
      byte[] __jPt_result=null  ;
      OracleCallableStatement  __sJT_st=null  ;
      DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null) { RuntimeRefErrors.raise_NULL_CONN_CTX(); }
     
      ExecutionContext.OracleContext __sJT_ec =  __sJT_cc.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() :   __sJT_cc.getExecutionContext().getOracleContext(); 
      try {    
      String theSqlTS = "BEGIN :1 := SYS.MGWI_SUBSCRIBER.ENTRY_GUID(\n       :2 )  \n; END;"  ;
      __sJT_st=(OracleCallableStatement ) __sJT_ec.prepareOracleCall(__sJT_cc, "12oracle.mgw.admin.sqlj.MgwiSubscriber", theSqlTS)  ;
        if (__sJT_ec.isNew()) __sJT_st.registerOutParameter(1,java.sql.Types.VARBINARY);
      __sJT_st.setString(2, P_ID );  
     __sJT_ec.oracleExecuteUpdate() ;  
__jPt_result=(byte[])__sJT_st.getBytes(1)  ;
      }  finally {  __sJT_ec.oracleClose();  } 
        return __jPt_result; 
}
catch (SQLException _err)  
{ try {  getConnectionContext().getExecutionContext().close(); closeConnection();  

 // A second failure is swallowed in favour of the first exception below.
 if (__dataSource == null) throw _err; 
      byte[] __jPt_result=null  ;
      OracleCallableStatement  __sJT_st=null  ;
      DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null) { RuntimeRefErrors.raise_NULL_CONN_CTX(); }
     
      ExecutionContext.OracleContext __sJT_ec =  __sJT_cc.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() :   __sJT_cc.getExecutionContext().getOracleContext(); 
      try {    
      String theSqlTS = "BEGIN :1 := SYS.MGWI_SUBSCRIBER.ENTRY_GUID(\n       :2 )  \n; END;"  ;
      __sJT_st=(OracleCallableStatement ) __sJT_ec.prepareOracleCall(__sJT_cc, "13oracle.mgw.admin.sqlj.MgwiSubscriber", theSqlTS)  ;
        if (__sJT_ec.isNew()) __sJT_st.registerOutParameter(1,java.sql.Types.VARBINARY);
      __sJT_st.setString(2, P_ID );  
     __sJT_ec.oracleExecuteUpdate() ;  
__jPt_result=(byte[])__sJT_st.getBytes(1)  ;
      }  finally {  __sJT_ec.oracleClose();  } 
        return __jPt_result; 
  }
  catch (SQLException _err2)
  { try { getConnectionContext().getExecutionContext().close(); }
       catch(SQLException e) { } 
    throw _err;
  } } }
  
/**
 * Runs the member procedure INSERTDATA on this object's attributes and returns the object the
 * database leaves as a new instance; this instance is not updated.
 */
public  MgwiSubscriber insertdata() throws SQLException  
{
try
{
      MgwiSubscriber __jPt_temp=this  ;
      OracleCallableStatement  __sJT_st=null  ;
      DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null) { RuntimeRefErrors.raise_NULL_CONN_CTX(); }
     
      ExecutionContext.OracleContext __sJT_ec =  __sJT_cc.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() :   __sJT_cc.getExecutionContext().getOracleContext(); 
      try {    
      String theSqlTS = "BEGIN\n       :1 .INSERTDATA();\n      END;"  ;
      __sJT_st=(OracleCallableStatement ) __sJT_ec.prepareOracleCall(__sJT_cc, "14oracle.mgw.admin.sqlj.MgwiSubscriber", theSqlTS)  ;
        if (__sJT_ec.isNew()) __sJT_st.registerOutParameter(1,_SQL_TYPECODE ,  _SQL_NAME   );
       if (__jPt_temp == null) __sJT_st.setNull(1,  _SQL_TYPECODE ,  _SQL_NAME  );
       else __sJT_st.setORAData(1, __jPt_temp );  
     __sJT_ec.oracleExecuteUpdate() ;  
 __jPt_temp = (MgwiSubscriber)__sJT_st.getORAData(1,  MgwiSubscriber.getORADataFactory() )  ; 
      }  finally {  __sJT_ec.oracleClose();  } 
        return __jPt_temp; 
}
catch (SQLException _err)  
{ try {  getConnectionContext().getExecutionContext().close(); closeConnection();  

 // Reached after the execution context and any DataSource connection were closed; the repeat runs
 // on whatever context getConnectionContext builds next.
 if (__dataSource == null) throw _err; 
      MgwiSubscriber __jPt_temp=this  ;
      OracleCallableStatement  __sJT_st=null  ;
      DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null) { RuntimeRefErrors.raise_NULL_CONN_CTX(); }
     
      ExecutionContext.OracleContext __sJT_ec =  __sJT_cc.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() :   __sJT_cc.getExecutionContext().getOracleContext(); 
      try {    
      String theSqlTS = "BEGIN\n       :1 .INSERTDATA();\n      END;"  ;
      __sJT_st=(OracleCallableStatement ) __sJT_ec.prepareOracleCall(__sJT_cc, "15oracle.mgw.admin.sqlj.MgwiSubscriber", theSqlTS)  ;
        if (__sJT_ec.isNew()) __sJT_st.registerOutParameter(1,_SQL_TYPECODE ,  _SQL_NAME   );
       if (__jPt_temp == null) __sJT_st.setNull(1,  _SQL_TYPECODE ,  _SQL_NAME  );
       else __sJT_st.setORAData(1, __jPt_temp );  
     __sJT_ec.oracleExecuteUpdate() ;  
 __jPt_temp = (MgwiSubscriber)__sJT_st.getORAData(1,  MgwiSubscriber.getORADataFactory() )  ; 
      }  finally {  __sJT_ec.oracleClose();  } 
        return __jPt_temp; 
  }
  catch (SQLException _err2)
  { try { getConnectionContext().getExecutionContext().close(); }
       catch(SQLException e) { } 
    throw _err;
  } } }
  
/**
 * Unlike the other member calls, this object is bound IN only as parameter 2 and the integer
 * result comes back in parameter 1, so nothing replaces the receiver.
 */
public  Integer isoutbound() throws SQLException  
{
try
{
      MgwiSubscriber __jPt_temp=this  ;
      Integer __jPt_result=null  ;
      OracleCallableStatement  __sJT_st=null  ;
      DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null) { RuntimeRefErrors.raise_NULL_CONN_CTX(); }
     
      ExecutionContext.OracleContext __sJT_ec =  __sJT_cc.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() :   __sJT_cc.getExecutionContext().getOracleContext(); 
      try {    
      String theSqlTS = "BEGIN\n       :1  :=  :2 .ISOUTBOUND();\n      END;"  ;
      __sJT_st=(OracleCallableStatement ) __sJT_ec.prepareOracleCall(__sJT_cc, "16oracle.mgw.admin.sqlj.MgwiSubscriber", theSqlTS)  ;
        if (__sJT_ec.isNew()) __sJT_st.registerOutParameter(1,java.sql.Types.INTEGER);
       if (__jPt_temp == null) __sJT_st.setNull(2,  _SQL_TYPECODE ,  _SQL_NAME  );
       else __sJT_st.setORAData(2, __jPt_temp );  
     __sJT_ec.oracleExecuteUpdate() ;  
// Same NULL handling as entryExists: a 0 from getInt becomes null when wasNull reports NULL.
__jPt_result=new Integer(__sJT_st.getInt(1))  ;
if (__sJT_st.wasNull()) __jPt_result=null  ;
      }  finally {  __sJT_ec.oracleClose();  } 
        return __jPt_result; 
}
catch (SQLException _err)  
{ try {  getConnectionContext().getExecutionContext().close(); closeConnection();  

 // The repeated call binds the receiver again as parameter 2.
 if (__dataSource == null) throw _err; 
      MgwiSubscriber __jPt_temp=this  ;
      Integer __jPt_result=null  ;
      OracleCallableStatement  __sJT_st=null  ;
      DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null) { RuntimeRefErrors.raise_NULL_CONN_CTX(); }
     
      ExecutionContext.OracleContext __sJT_ec =  __sJT_cc.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() :   __sJT_cc.getExecutionContext().getOracleContext(); 
      try {    
      String theSqlTS = "BEGIN\n       :1  :=  :2 .ISOUTBOUND();\n      END;"  ;
      __sJT_st=(OracleCallableStatement ) __sJT_ec.prepareOracleCall(__sJT_cc, "17oracle.mgw.admin.sqlj.MgwiSubscriber", theSqlTS)  ;
        if (__sJT_ec.isNew()) __sJT_st.registerOutParameter(1,java.sql.Types.INTEGER);
       if (__jPt_temp == null) __sJT_st.setNull(2,  _SQL_TYPECODE ,  _SQL_NAME  );
       else __sJT_st.setORAData(2, __jPt_temp );  
     __sJT_ec.oracleExecuteUpdate() ;  
__jPt_result=new Integer(__sJT_st.getInt(1))  ;
if (__sJT_st.wasNull()) __jPt_result=null  ;
      }  finally {  __sJT_ec.oracleClose();  } 
        return __jPt_result; 
  }
  catch (SQLException _err2)
  { try { getConnectionContext().getExecutionContext().close(); }
       catch(SQLException e) { } 
    throw _err;
  } } }
  
/**
 * Calls LOAD_ENTRY for P_ID and returns the loaded object as a new instance, or null when the
 * function returns NULL.
 */
public  MgwiSubscriber loadEntry(String P_ID) throws SQLException  
{
try
{
      MgwiSubscriber __jPt_result=null  ;
      OracleCallableStatement  __sJT_st=null  ;
      DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null) { RuntimeRefErrors.raise_NULL_CONN_CTX(); }
     
      ExecutionContext.OracleContext __sJT_ec =  __sJT_cc.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() :   __sJT_cc.getExecutionContext().getOracleContext(); 
      try {    
      String theSqlTS = "BEGIN :1 := SYS.MGWI_SUBSCRIBER.LOAD_ENTRY(\n       :2 )  \n; END;"  ;
      __sJT_st=(OracleCallableStatement ) __sJT_ec.prepareOracleCall(__sJT_cc, "18oracle.mgw.admin.sqlj.MgwiSubscriber", theSqlTS)  ;
        if (__sJT_ec.isNew()) __sJT_st.registerOutParameter(1,_SQL_TYPECODE ,  _SQL_NAME   );
      __sJT_st.setString(2, P_ID );  
     __sJT_ec.oracleExecuteUpdate() ;  
 __jPt_result = (MgwiSubscriber)__sJT_st.getORAData(1,  MgwiSubscriber.getORADataFactory() )  ; 
      }  finally {  __sJT_ec.oracleClose();  } 
        return __jPt_result; 
}
catch (SQLException _err)  
{ try {  getConnectionContext().getExecutionContext().close(); closeConnection();  

 // Only a DataSource-backed object retries the load; others rethrow at once.
 if (__dataSource == null) throw _err; 
      MgwiSubscriber __jPt_result=null  ;
      OracleCallableStatement  __sJT_st=null  ;
      DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null) { RuntimeRefErrors.raise_NULL_CONN_CTX(); }
     
      ExecutionContext.OracleContext __sJT_ec =  __sJT_cc.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() :   __sJT_cc.getExecutionContext().getOracleContext(); 
      try {    
      String theSqlTS = "BEGIN :1 := SYS.MGWI_SUBSCRIBER.LOAD_ENTRY(\n       :2 )  \n; END;"  ;
      __sJT_st=(OracleCallableStatement ) __sJT_ec.prepareOracleCall(__sJT_cc, "19oracle.mgw.admin.sqlj.MgwiSubscriber", theSqlTS)  ;
        if (__sJT_ec.isNew()) __sJT_st.registerOutParameter(1,_SQL_TYPECODE ,  _SQL_NAME   );
      __sJT_st.setString(2, P_ID );  
     __sJT_ec.oracleExecuteUpdate() ;  
 __jPt_result = (MgwiSubscriber)__sJT_st.getORAData(1,  MgwiSubscriber.getORADataFactory() )  ; 
      }  finally {  __sJT_ec.oracleClose();  } 
        return __jPt_result; 
  }
  catch (SQLException _err2)
  { try { getConnectionContext().getExecutionContext().close(); }
       catch(SQLException e) { } 
    throw _err;
  } } }
  
/**
 * Calls LOAD_GUID with P_GUID and returns the matching object as a new instance, or null when the
 * function returns NULL.
 */
public  MgwiSubscriber loadGuid(byte[] P_GUID) throws SQLException  
{
try
{
      MgwiSubscriber __jPt_result=null  ;
      OracleCallableStatement  __sJT_st=null  ;
      DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null) { RuntimeRefErrors.raise_NULL_CONN_CTX(); }
     
      ExecutionContext.OracleContext __sJT_ec =  __sJT_cc.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() :   __sJT_cc.getExecutionContext().getOracleContext(); 
      try {    
      String theSqlTS = "BEGIN :1 := SYS.MGWI_SUBSCRIBER.LOAD_GUID(\n       :2 )  \n; END;"  ;
      __sJT_st=(OracleCallableStatement ) __sJT_ec.prepareOracleCall(__sJT_cc, "20oracle.mgw.admin.sqlj.MgwiSubscriber", theSqlTS)  ;
        if (__sJT_ec.isNew()) __sJT_st.registerOutParameter(1,_SQL_TYPECODE ,  _SQL_NAME   );
      __sJT_st.setBytes(2, P_GUID );  
     __sJT_ec.oracleExecuteUpdate() ;  
 __jPt_result = (MgwiSubscriber)__sJT_st.getORAData(1,  MgwiSubscriber.getORADataFactory() )  ; 
      }  finally {  __sJT_ec.oracleClose();  } 
        return __jPt_result; 
}
catch (SQLException _err)  
{ try {  getConnectionContext().getExecutionContext().close(); closeConnection();  

 // The retry repeats the lookup by the same P_GUID on a new connection.
 if (__dataSource == null) throw _err; 
      MgwiSubscriber __jPt_result=null  ;
      OracleCallableStatement  __sJT_st=null  ;
      DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null) { RuntimeRefErrors.raise_NULL_CONN_CTX(); }
     
      ExecutionContext.OracleContext __sJT_ec =  __sJT_cc.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() :   __sJT_cc.getExecutionContext().getOracleContext(); 
      try {    
      String theSqlTS = "BEGIN :1 := SYS.MGWI_SUBSCRIBER.LOAD_GUID(\n       :2 )  \n; END;"  ;
      __sJT_st=(OracleCallableStatement ) __sJT_ec.prepareOracleCall(__sJT_cc, "21oracle.mgw.admin.sqlj.MgwiSubscriber", theSqlTS)  ;
        if (__sJT_ec.isNew()) __sJT_st.registerOutParameter(1,_SQL_TYPECODE ,  _SQL_NAME   );
      __sJT_st.setBytes(2, P_GUID );  
     __sJT_ec.oracleExecuteUpdate() ;  
 __jPt_result = (MgwiSubscriber)__sJT_st.getORAData(1,  MgwiSubscriber.getORADataFactory() )  ; 
      }  finally {  __sJT_ec.oracleClose();  } 
        return __jPt_result; 
  }
  catch (SQLException _err2)
  { try { getConnectionContext().getExecutionContext().close(); }
       catch(SQLException e) { } 
    throw _err;
  } } }
  
/**
 * Runs the member procedure NORMALIZEDATA on this object's attributes and returns the object the
 * database leaves; callers must keep the result to see any change.
 */
public  MgwiSubscriber normalizedata() throws SQLException  
{
try
{
      MgwiSubscriber __jPt_temp=this  ;
      OracleCallableStatement  __sJT_st=null  ;
      DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null) { RuntimeRefErrors.raise_NULL_CONN_CTX(); }
     
      ExecutionContext.OracleContext __sJT_ec =  __sJT_cc.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() :   __sJT_cc.getExecutionContext().getOracleContext(); 
      try {    
      String theSqlTS = "BEGIN\n       :1 .NORMALIZEDATA();\n      END;"  ;
      __sJT_st=(OracleCallableStatement ) __sJT_ec.prepareOracleCall(__sJT_cc, "22oracle.mgw.admin.sqlj.MgwiSubscriber", theSqlTS)  ;
        if (__sJT_ec.isNew()) __sJT_st.registerOutParameter(1,_SQL_TYPECODE ,  _SQL_NAME   );
       if (__jPt_temp == null) __sJT_st.setNull(1,  _SQL_TYPECODE ,  _SQL_NAME  );
       else __sJT_st.setORAData(1, __jPt_temp );  
     __sJT_ec.oracleExecuteUpdate() ;  
 __jPt_temp = (MgwiSubscriber)__sJT_st.getORAData(1,  MgwiSubscriber.getORADataFactory() )  ; 
      }  finally {  __sJT_ec.oracleClose();  } 
        return __jPt_temp; 
}
catch (SQLException _err)  
{ try {  getConnectionContext().getExecutionContext().close(); closeConnection();  

 // The receiver's MutableStruct is untouched by the failed attempt, so the retry sends the same
 // values.
 if (__dataSource == null) throw _err; 
      MgwiSubscriber __jPt_temp=this  ;
      OracleCallableStatement  __sJT_st=null  ;
      DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null) { RuntimeRefErrors.raise_NULL_CONN_CTX(); }
     
      ExecutionContext.OracleContext __sJT_ec =  __sJT_cc.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() :   __sJT_cc.getExecutionContext().getOracleContext(); 
      try {    
      String theSqlTS = "BEGIN\n       :1 .NORMALIZEDATA();\n      END;"  ;
      __sJT_st=(OracleCallableStatement ) __sJT_ec.prepareOracleCall(__sJT_cc, "23oracle.mgw.admin.sqlj.MgwiSubscriber", theSqlTS)  ;
        if (__sJT_ec.isNew()) __sJT_st.registerOutParameter(1,_SQL_TYPECODE ,  _SQL_NAME   );
       if (__jPt_temp == null) __sJT_st.setNull(1,  _SQL_TYPECODE ,  _SQL_NAME  );
       else __sJT_st.setORAData(1, __jPt_temp );  
     __sJT_ec.oracleExecuteUpdate() ;  
 __jPt_temp = (MgwiSubscriber)__sJT_st.getORAData(1,  MgwiSubscriber.getORADataFactory() )  ; 
      }  finally {  __sJT_ec.oracleClose();  } 
        return __jPt_temp; 
  }
  catch (SQLException _err2)
  { try { getConnectionContext().getExecutionContext().close(); }
       catch(SQLException e) { } 
    throw _err;
  } } }
  
/**
 * Runs the member procedure UPDATEDATA on this object's attributes and returns the object the
 * database leaves as a new instance.
 */
public  MgwiSubscriber updatedata() throws SQLException  
{
try
{
      MgwiSubscriber __jPt_temp=this  ;
      OracleCallableStatement  __sJT_st=null  ;
      DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null) { RuntimeRefErrors.raise_NULL_CONN_CTX(); }
     
      ExecutionContext.OracleContext __sJT_ec =  __sJT_cc.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() :   __sJT_cc.getExecutionContext().getOracleContext(); 
      try {    
      String theSqlTS = "BEGIN\n       :1 .UPDATEDATA();\n      END;"  ;
      __sJT_st=(OracleCallableStatement ) __sJT_ec.prepareOracleCall(__sJT_cc, "24oracle.mgw.admin.sqlj.MgwiSubscriber", theSqlTS)  ;
        if (__sJT_ec.isNew()) __sJT_st.registerOutParameter(1,_SQL_TYPECODE ,  _SQL_NAME   );
       if (__jPt_temp == null) __sJT_st.setNull(1,  _SQL_TYPECODE ,  _SQL_NAME  );
       else __sJT_st.setORAData(1, __jPt_temp );  
     __sJT_ec.oracleExecuteUpdate() ;  
 __jPt_temp = (MgwiSubscriber)__sJT_st.getORAData(1,  MgwiSubscriber.getORADataFactory() )  ; 
      }  finally {  __sJT_ec.oracleClose();  } 
        return __jPt_temp; 
}
catch (SQLException _err)  
{ try {  getConnectionContext().getExecutionContext().close(); closeConnection();  

 // Without a DataSource the first error is rethrown through the handler below.
 if (__dataSource == null) throw _err; 
      MgwiSubscriber __jPt_temp=this  ;
      OracleCallableStatement  __sJT_st=null  ;
      DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null) { RuntimeRefErrors.raise_NULL_CONN_CTX(); }
     
      ExecutionContext.OracleContext __sJT_ec =  __sJT_cc.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() :   __sJT_cc.getExecutionContext().getOracleContext(); 
      try {    
      String theSqlTS = "BEGIN\n       :1 .UPDATEDATA();\n      END;"  ;
      __sJT_st=(OracleCallableStatement ) __sJT_ec.prepareOracleCall(__sJT_cc, "25oracle.mgw.admin.sqlj.MgwiSubscriber", theSqlTS)  ;
        if (__sJT_ec.isNew()) __sJT_st.registerOutParameter(1,_SQL_TYPECODE ,  _SQL_NAME   );
       if (__jPt_temp == null) __sJT_st.setNull(1,  _SQL_TYPECODE ,  _SQL_NAME  );
       else __sJT_st.setORAData(1, __jPt_temp );  
     __sJT_ec.oracleExecuteUpdate() ;  
 __jPt_temp = (MgwiSubscriber)__sJT_st.getORAData(1,  MgwiSubscriber.getORADataFactory() )  ; 
      }  finally {  __sJT_ec.oracleClose();  } 
        return __jPt_temp; 
  }
  catch (SQLException _err2)
  { try { getConnectionContext().getExecutionContext().close(); }
       catch(SQLException e) { } 
    throw _err;
  } } }
  
/**
 * Runs UPDATE_CONFIGSTATE on this object's attributes with P_STATE. The returned instance carries
 * whatever the procedure leaves in the object, while this one keeps its old configstate in slot 8.
 */
public  MgwiSubscriber updateConfigstate(Integer P_STATE) throws SQLException  
{
try
{
      MgwiSubscriber __jPt_temp=this  ;
      OracleCallableStatement  __sJT_st=null  ;
      DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null) { RuntimeRefErrors.raise_NULL_CONN_CTX(); }
     
      ExecutionContext.OracleContext __sJT_ec =  __sJT_cc.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() :   __sJT_cc.getExecutionContext().getOracleContext(); 
      try {    
      String theSqlTS = "BEGIN\n       :1 .UPDATE_CONFIGSTATE(\n       :2 );\n      END;"  ;
      __sJT_st=(OracleCallableStatement ) __sJT_ec.prepareOracleCall(__sJT_cc, "26oracle.mgw.admin.sqlj.MgwiSubscriber", theSqlTS)  ;
        if (__sJT_ec.isNew()) __sJT_st.registerOutParameter(1,_SQL_TYPECODE ,  _SQL_NAME   );
       if (__jPt_temp == null) __sJT_st.setNull(1,  _SQL_TYPECODE ,  _SQL_NAME  );
       else __sJT_st.setORAData(1, __jPt_temp );  
       // A null P_STATE is sent as SQL NULL of type INTEGER rather than unboxed.
       if ( P_STATE == null)  __sJT_st.setNull(2, java.sql.Types.INTEGER );   
       else
      __sJT_st.setInt(2,  P_STATE.intValue() );  
     __sJT_ec.oracleExecuteUpdate() ;  
 __jPt_temp = (MgwiSubscriber)__sJT_st.getORAData(1,  MgwiSubscriber.getORADataFactory() )  ; 
      }  finally {  __sJT_ec.oracleClose();  } 
        return __jPt_temp; 
}
catch (SQLException _err)  
{ try {  getConnectionContext().getExecutionContext().close(); closeConnection();  

 // The retry sends the same receiver and P_STATE once more.
 if (__dataSource == null) throw _err; 
      MgwiSubscriber __jPt_temp=this  ;
      OracleCallableStatement  __sJT_st=null  ;
      DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null) { RuntimeRefErrors.raise_NULL_CONN_CTX(); }
     
      ExecutionContext.OracleContext __sJT_ec =  __sJT_cc.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() :   __sJT_cc.getExecutionContext().getOracleContext(); 
      try {    
      String theSqlTS = "BEGIN\n       :1 .UPDATE_CONFIGSTATE(\n       :2 );\n      END;"  ;
      __sJT_st=(OracleCallableStatement ) __sJT_ec.prepareOracleCall(__sJT_cc, "27oracle.mgw.admin.sqlj.MgwiSubscriber", theSqlTS)  ;
        if (__sJT_ec.isNew()) __sJT_st.registerOutParameter(1,_SQL_TYPECODE ,  _SQL_NAME   );
       if (__jPt_temp == null) __sJT_st.setNull(1,  _SQL_TYPECODE ,  _SQL_NAME  );
       else __sJT_st.setORAData(1, __jPt_temp );  
       if ( P_STATE == null)  __sJT_st.setNull(2, java.sql.Types.INTEGER );   
       else
      __sJT_st.setInt(2,  P_STATE.intValue() );  
     __sJT_ec.oracleExecuteUpdate() ;  
 __jPt_temp = (MgwiSubscriber)__sJT_st.getORAData(1,  MgwiSubscriber.getORADataFactory() )  ; 
      }  finally {  __sJT_ec.oracleClose();  } 
        return __jPt_temp; 
  }
  catch (SQLException _err2)
  { try { getConnectionContext().getExecutionContext().close(); }
       catch(SQLException e) { } 
    throw _err;
  } } }
  
/**
 * Runs UPDATE_FLAGS on this object's attributes with P_FLAGS and returns the resulting object as a
 * new instance; slot 9 of this instance is left as it was.
 */
public  MgwiSubscriber updateFlags(Integer P_FLAGS) throws SQLException  
{
try
{
      MgwiSubscriber __jPt_temp=this  ;
      OracleCallableStatement  __sJT_st=null  ;
      DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null) { RuntimeRefErrors.raise_NULL_CONN_CTX(); }
     
      ExecutionContext.OracleContext __sJT_ec =  __sJT_cc.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() :   __sJT_cc.getExecutionContext().getOracleContext(); 
      try {    
      String theSqlTS = "BEGIN\n       :1 .UPDATE_FLAGS(\n       :2 );\n      END;"  ;
      __sJT_st=(OracleCallableStatement ) __sJT_ec.prepareOracleCall(__sJT_cc, "28oracle.mgw.admin.sqlj.MgwiSubscriber", theSqlTS)  ;
        if (__sJT_ec.isNew()) __sJT_st.registerOutParameter(1,_SQL_TYPECODE ,  _SQL_NAME   );
       if (__jPt_temp == null) __sJT_st.setNull(1,  _SQL_TYPECODE ,  _SQL_NAME  );
       else __sJT_st.setORAData(1, __jPt_temp );  
       // A null P_FLAGS is sent as SQL NULL of type INTEGER rather than unboxed.
       if ( P_FLAGS == null)  __sJT_st.setNull(2, java.sql.Types.INTEGER );   
       else
      __sJT_st.setInt(2,  P_FLAGS.intValue() );  
     __sJT_ec.oracleExecuteUpdate() ;  
 __jPt_temp = (MgwiSubscriber)__sJT_st.getORAData(1,  MgwiSubscriber.getORADataFactory() )  ; 
      }  finally {  __sJT_ec.oracleClose();  } 
        return __jPt_temp; 
}
catch (SQLException _err)  
{ try {  getConnectionContext().getExecutionContext().close(); closeConnection();  

 // The retry rebinds the receiver and P_FLAGS.
 if (__dataSource == null) throw _err; 
      MgwiSubscriber __jPt_temp=this  ;
      OracleCallableStatement  __sJT_st=null  ;
      DefaultContext __sJT_cc = getConnectionContext();
      if (__sJT_cc == null) { RuntimeRefErrors.raise_NULL_CONN_CTX(); }
     
      ExecutionContext.OracleContext __sJT_ec =  __sJT_cc.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() :   __sJT_cc.getExecutionContext().getOracleContext(); 
      try {    
      String theSqlTS = "BEGIN\n       :1 .UPDATE_FLAGS(\n       :2 );\n      END;"  ;
      __sJT_st=(OracleCallableStatement ) __sJT_ec.prepareOracleCall(__sJT_cc, "29oracle.mgw.admin.sqlj.MgwiSubscriber", theSqlTS)  ;
        if (__sJT_ec.isNew()) __sJT_st.registerOutParameter(1,_SQL_TYPECODE ,  _SQL_NAME   );
       if (__jPt_temp == null) __sJT_st.setNull(1,  _SQL_TYPECODE ,  _SQL_NAME  );
       else __sJT_st.setORAData(1, __jPt_temp );  
       if ( P_FLAGS == null)  __sJT_st.setNull(2, java.sql.Types.INTEGER );   
       else
      __sJT_st.setInt(2,  P_FLAGS.intValue() );  
     __sJT_ec.oracleExecuteUpdate() ;  
 __jPt_temp = (MgwiSubscriber)__sJT_st.getORAData(1,  MgwiSubscriber.getORADataFactory() )  ; 
      }  finally {  __sJT_ec.oracleClose();  } 
        return __jPt_temp; 
  }
  catch (SQLException _err2)
  { try { getConnectionContext().getExecutionContext().close(); }
       catch(SQLException e) { } 
    // The caller sees the original exception even when the retry raised a different one.
    throw _err;
  } } }
}

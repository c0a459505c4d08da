// Part of the stand-in for the Oracle database (the real one cannot be had here): the
// OracleCallableStatement of a PL/SQL block or {call} on a stand-in connection. Binds are kept by
// index; execute runs the block (PlSql) on the connection's H2 connection, atomically (under a savepoint;
// in autocommit mode as one transaction); OUT values are read back with the getters.
package standin.db;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Savepoint;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;
import oracle.sql.ARRAY;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

final class CallStmt implements InvocationHandler {
    private final Db.Conn m_conn;
    private final List<PlSql.Stmt> m_block;
    private final Map<Integer, Object> m_in = new HashMap<>();
    private Map<Integer, Object> m_vals = new HashMap<>();
    private boolean m_wasNull;

    private CallStmt(Db.Conn conn, List<PlSql.Stmt> block) {
        m_conn = conn;
        m_block = block;
    }

    static OracleCallableStatement create(Db.Conn conn, String sql) throws SQLException {
        return (OracleCallableStatement) Proxy.newProxyInstance(CallStmt.class.getClassLoader(),
                new Class<?>[] {OracleCallableStatement.class}, new CallStmt(conn, PlSql.parse(sql)));
    }

    @Override
    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
        String n = m.getName();
        boolean indexed = args != null && args.length > 0 && args[0] instanceof Integer;
        if (indexed && n.startsWith("set") && args.length > 1) {
            Object v = n.equals("setNull") ? null : args[1];
            m_in.put((Integer) args[0], v instanceof ORAData ? ((ORAData) v).toDatum(m_conn.m_proxy) : v);
            return null;
        }
        if (indexed && n.equals("registerOutParameter")) {
            return null; // the entry points give OUT values their type
        }
        if (indexed && n.startsWith("get")) {
            Object v = m_vals.get(args[0]);
            m_wasNull = v == null;
            return convert(v instanceof Datum ? ((Datum) v).attach(m_conn.m_proxy) : v, m.getReturnType(), args);
        }
        switch (n) {
            case "execute":
                run();
                return false;
            case "executeUpdate":
                run();
                return 0;
            case "wasNull":
                return m_wasNull;
            // close releases nothing and marks nothing closed, so execute and the getters still
            // work after it, unlike JDBC, where any later call on a closed statement throws
            // SQLException.
            case "close":
                return null;
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return "OracleCallableStatement[" + m_conn.m_db.name + "]";
            // Calls by parameter name, such as setString(String, String) or getInt(String), fail
            // the Integer check above and land here, so they throw, although CallableStatement
            // defines them.
            default:
                throw new SQLFeatureNotSupportedException(n + " is not supported by the stand-in database");
        }
    }

    private void run() throws SQLException {
        Connection h2 = m_conn.m_h2;
        boolean auto = h2.getAutoCommit();
        h2.setAutoCommit(false);
        Savepoint sp = h2.setSavepoint();
        try {
            m_vals = PlSql.run(m_block, m_conn, m_in);
            h2.releaseSavepoint(sp);
        }
        catch (SQLException e) {
            h2.rollback(sp);
            throw e;
        }
        catch (RuntimeException e) {
            h2.rollback(sp);
            throw new SQLException("ORA-00600: internal error in the stand-in database: " + e, "99999", 600, e);
        }
        finally {
            if (auto) {
                h2.setAutoCommit(true);
                m_conn.m_db.committed();
            }
        }
    }

    private static Object convert(Object v, Class<?> type, Object[] args) throws SQLException {
        if (args.length > 1 && args[1] instanceof ORADataFactory) {
            // getORAData(i, factory): the factory makes the project's object
            return v == null ? null : ((ORADataFactory) args[1]).create((Datum) v,
                    v instanceof ARRAY ? OracleTypes.ARRAY : OracleTypes.STRUCT);
        }
        if (type.isPrimitive()) {
            if (type == boolean.class) {
                return v != null && (v instanceof Boolean ? (Boolean) v : ((Number) v).intValue() != 0);
            }
            Number x = v == null ? 0 : (Number) v;
            return type == int.class ? x.intValue() : type == long.class ? x.longValue()
                    : type == short.class ? x.shortValue() : type == byte.class ? x.byteValue()
                    : type == float.class ? x.floatValue() : (Object) x.doubleValue();
        }
        if (v == null || type.isInstance(v)) {
            return v;
        }
        if (type == String.class) {
            return v.toString();
        }
        if (type == BigDecimal.class) {
            return Call.toNumber(v);
        }
        if (type == Timestamp.class) {
            return new Timestamp(((java.util.Date) v).getTime());
        }
        throw new SQLException("cannot read a " + v.getClass().getName() + " as " + type.getName());
    }
}

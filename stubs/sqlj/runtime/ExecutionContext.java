// Stand-in for the SQLJ runtime's sqlj.runtime.ExecutionContext (the real one cannot be had here):
// runs the statements of the generated admin/sqlj classes on their context's connection.
package sqlj.runtime;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OraclePreparedStatement;
import sqlj.runtime.ref.DefaultContext;

public class ExecutionContext {
    private final OracleContext m_oracleContext = new OracleContext();

    public OracleContext getOracleContext() {
        return m_oracleContext;
    }

    public static OracleContext raiseNullExecCtx() throws SQLException {
        throw new SQLException("null execution context");
    }

    public void close() throws SQLException {
        m_oracleContext.oracleClose();
    }

    /** The statement being run: prepared, executed, then closed by oracleClose. */
    public static class OracleContext {
        private PreparedStatement m_stmt;

        public OracleCallableStatement prepareOracleCall(DefaultContext ctx, String key, String sql)
                throws SQLException {
            oracleClose();
            OracleCallableStatement st = (OracleCallableStatement) ctx.getConnection().prepareCall(sql);
            m_stmt = st;
            return st;
        }

        /** The generated classes run PL/SQL blocks through it too. */
        public OraclePreparedStatement prepareOracleStatement(DefaultContext ctx, String key, String sql)
                throws SQLException {
            return prepareOracleCall(ctx, key, sql);
        }

        /** No statement cache: every statement is new and has its OUT parameters registered. */
        public boolean isNew() {
            return true;
        }

        public int oracleExecuteUpdate() throws SQLException {
            return m_stmt.executeUpdate();
        }

        public void oracleClose() throws SQLException {
            if (m_stmt != null) {
                PreparedStatement st = m_stmt;
                m_stmt = null;
                st.close();
            }
        }
    }
}

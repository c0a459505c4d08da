// Stand-in for the SQLJ runtime's sqlj.runtime.ref.DefaultContext (the real one cannot be had here):
// a connection and its execution context.
package sqlj.runtime.ref;

import java.sql.Connection;
import java.sql.SQLException;

import sqlj.runtime.ExecutionContext;

public class DefaultContext {
    private final Connection m_conn;
    private final ExecutionContext m_execCtx = new ExecutionContext();

    public DefaultContext(Connection conn) throws SQLException {
        m_conn = conn;
    }

    /** There is no process-wide default connection here: objects get theirs from their creator. */
    public static DefaultContext getDefaultContext() {
        return null;
    }

    public Connection getConnection() {
        return m_conn;
    }

    public ExecutionContext getExecutionContext() {
        return m_execCtx;
    }

    public void close() throws SQLException {
        close(true);
    }

    public void close(boolean closeConnection) throws SQLException {
        m_execCtx.close();
        if (closeConnection) {
            m_conn.close();
        }
    }
}

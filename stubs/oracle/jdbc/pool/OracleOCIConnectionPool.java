// Stand-in for Oracle's oracle.jdbc.pool.OracleOCIConnectionPool (the real one cannot be had here):
// hands out stand-in connections for its user and URL until closed.
package oracle.jdbc.pool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class OracleOCIConnectionPool extends OracleDataSource {
    private boolean m_closed;

    /**
     * The config argument is ignored here, unlike in Oracle's pool.
     */
    public OracleOCIConnectionPool(String user, String password, String url, Properties config)
            throws SQLException {
        m_user = user;
        m_password = password;
        setURL(url);
    }

    public void setPoolConfig(Properties config) throws SQLException {
        // one connection per request: there are no pool limits to apply
    }

    @Override
    public Connection getConnection(String user, String password) throws SQLException {
        if (m_closed) {
            throw new SQLException("connection pool is closed");
        }
        return super.getConnection(user, password);
    }

    public void close() throws SQLException {
        m_closed = true;
    }
}

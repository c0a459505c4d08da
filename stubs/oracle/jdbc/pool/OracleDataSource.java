// Stand-in for Oracle's oracle.jdbc.pool.OracleDataSource (the real one cannot be had here): opens
// stand-in connections (standin.db.Db) to the database named in its URL.
package oracle.jdbc.pool;

import java.sql.Connection;
import java.sql.SQLException;

import standin.db.Db;

/**
 * Unlike Oracle's class, this is not a javax.sql.DataSource here.
 */
public class OracleDataSource {
    String m_url;
    String m_user;
    String m_password;

    public void setURL(String url) throws SQLException {
        m_url = url;
    }

    public String getURL() throws SQLException {
        return m_url;
    }

    public Connection getConnection() throws SQLException {
        return getConnection(m_user, m_password);
    }

    public Connection getConnection(String user, String password) throws SQLException {
        return Db.connect(m_url, user, password);
    }
}

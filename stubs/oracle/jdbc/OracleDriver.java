// Stand-in for Oracle's oracle.jdbc.OracleDriver (the real one cannot be had here): a JDBC driver for
// jdbc:oracle:thin:@<db> and jdbc:oracle:oci:@<db> URLs, opening stand-in connections (standin.db.Db).
package oracle.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import standin.db.Db;

public class OracleDriver implements Driver {

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        return acceptsURL(url) ? Db.connect(url, info.getProperty("user"), info.getProperty("password")) : null;
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith("jdbc:oracle:");
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        // A fixed value in this stub, while Oracle's driver reports the major version of its own
        // release.
        return 19;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}

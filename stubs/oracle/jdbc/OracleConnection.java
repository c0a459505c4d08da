// Stand-in for Oracle's oracle.jdbc.OracleConnection (the real one cannot be had here): what the
// stand-in database's connections implement (standin.db.Db).
package oracle.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

public interface OracleConnection extends Connection {
    void setImplicitCachingEnabled(boolean enabled) throws SQLException;

    void setStatementCacheSize(int size) throws SQLException;
}

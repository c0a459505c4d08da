// Stand-in for Oracle's oracle.jdbc.OraclePreparedStatement (the real one cannot be had here).
package oracle.jdbc;

import java.sql.PreparedStatement;

public interface OraclePreparedStatement extends PreparedStatement {
}

// Stand-in for Oracle's oracle.sql.ORADataFactory (the real one cannot be had here): makes the Java
// object for a SQL value.
package oracle.sql;

import java.sql.SQLException;

public interface ORADataFactory {
    ORAData create(Datum d, int sqlType) throws SQLException;
}

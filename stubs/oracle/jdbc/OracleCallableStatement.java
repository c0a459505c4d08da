// Stand-in for Oracle's oracle.jdbc.OracleCallableStatement (the real one cannot be had here): a
// PL/SQL block or {call} on a stand-in connection (run by standin.db.CallStmt).
package oracle.jdbc;

import java.sql.CallableStatement;
import java.sql.SQLException;

import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

public interface OracleCallableStatement extends CallableStatement, OraclePreparedStatement {
    ORAData getORAData(int index, ORADataFactory factory) throws SQLException;

    void setORAData(int index, ORAData value) throws SQLException;

    BLOB getBLOB(int index) throws SQLException;

    CLOB getCLOB(int index) throws SQLException;
}

package oracle.mgw.admin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.jdbc.pool.OracleDataSource;
import oracle.mgw.common.DBParams;
import oracle.mgw.common.Trace;
import oracle.mgw.drivers.aq.AQConnectionMgr;

/**
 * Database helpers of the admin components (AdminMgr and the notifiers).
 */
public class AdminUtil {
    // ORA errors of a database that is going down
    private static final int[] DB_SHUTDOWN_ERRORS = { 1033, 1034, 1089, 1090, 1092 };
    // errors after which a new connection is needed
    private static final int[] RESET_ERRORS = { 28, 1012, 2396, 3113, 3114, 3135,
                                                17002, 17008, 17410 };

    /**
     * Wraps an SQLException into a MgwAdminException carrying its class
     * (see classifySQLException) and throws it.
     */
    public static void packageSQLError(Trace tracer, SQLException e, int msgCode, String msg)
            throws MgwAdminException {
        // Always throws, so nothing after a call to it runs.
        int errType = classifySQLException(e);
        if (tracer != null && tracer.isLevel(1))
            tracer.trace("SQL error " + e.getErrorCode() + ", class " + errType + ": " + msg, 1);
        throw new MgwAdminException(msgCode, msg, e, errType);
    }

    /**
     * Runs a trivial statement on the connection, so that a dead connection is
     * found and the session stays in use.
     */
    public static void primeConnection(Connection conn, Trace tracer)
            throws SQLException {
        PreparedStatement stmt = conn.prepareStatement("select 1 from dual");
        try {
            stmt.executeQuery().close();
        }
        finally {
            stmt.close();
        }
        if (tracer != null && tracer.isLevel(3))
            tracer.trace("Connection primed.", 3);
    }

    /**
     * Returns MgwAdminException.ERROR_DB_SHUTDOWN when the database is going
     * down, ERROR_RESET when the connection must be made again, else ERROR_NORMAL.
     */
    public static int classifySQLException(SQLException e) {
        // Walks the whole getNextException chain, and the first exception that matches decides.
        // For each one the shutdown codes are checked before the reset codes and SQLSTATE.
        for (SQLException se = e; se != null; se = se.getNextException()) {
            int code = se.getErrorCode();
            for (int i = 0; i < DB_SHUTDOWN_ERRORS.length; i++)
                if (code == DB_SHUTDOWN_ERRORS[i])
                    return MgwAdminException.ERROR_DB_SHUTDOWN;
            for (int i = 0; i < RESET_ERRORS.length; i++)
                if (code == RESET_ERRORS[i])
                    return MgwAdminException.ERROR_RESET;
            // SQLSTATE class 08: connection exception
            if (se.getSQLState() != null && se.getSQLState().startsWith("08"))
                return MgwAdminException.ERROR_RESET;
        }
        return MgwAdminException.ERROR_NORMAL;
    }

    public static String getConnectionString(DBParams dbParams) {
        // Any type other than thin gives the OCI URL.
        if (dbParams.getConnType() == DBParams.CONN_TYPE_THIN)
            return AQConnectionMgr.THIN_PROTOCOL_URL + dbParams.getDatabase();
        return AQConnectionMgr.OCI_PROTOCOL_URL + dbParams.getDatabase();
    }

    /**
     * Opens a connection to the agent's database, autocommit off.
     */
    public static Connection getJdbcConnection(DBParams dbParams)
            throws SQLException {
        OracleDataSource ods = new OracleDataSource();
        ods.setURL(getConnectionString(dbParams));
        Connection conn = ods.getConnection(dbParams.getUserName(), dbParams.getPassword());
        // Every caller must commit or roll back itself; AdminMgr.close rolls back pending work.
        conn.setAutoCommit(false);
        return conn;
    }
}

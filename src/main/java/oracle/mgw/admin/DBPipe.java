/*
 * Carries notification messages through a named database pipe, using DBMS_PIPE calls and the
 * sys.mgw_notify pipe routines over one JDBC connection that every method shares. The connection
 * is held here but never opened or closed. The constructor can recreate the pipe, and getMessage
 * and sendMessage each prepare, run and close one callable statement per call. purge empties the
 * pipe and commits, and cleanup removes the pipe.
 */
package oracle.mgw.admin;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;
import oracle.mgw.admin.sqlj.MgwNotifMsg;

public class DBPipe implements DBMsgSrc {
    String m_pipeName;
    Connection m_conn;

    /**
     * With createPipe set, one anonymous block first removes any pipe of this name and then
     * creates it as a public pipe, so anything left in an older pipe of that name is discarded;
     * neither function result is checked. With createPipe false nothing runs against the database.
     */
    public DBPipe(Connection conn, String pipeName, boolean createPipe)
            throws SQLException {
        m_pipeName = pipeName;
        m_conn = conn;

        if (createPipe) {
            String sql_stmt
              = "begin ?:= dbms_pipe.remove_pipe(?); " +
                "?:= dbms_pipe.create_pipe(pipename => ?, private => false); end;";

            OracleCallableStatement stmt = (OracleCallableStatement)m_conn.prepareCall(sql_stmt);
            try {
                stmt.registerOutParameter(1, Types.NUMERIC);
                stmt.setString(2, pipeName);
                stmt.registerOutParameter(3, Types.NUMERIC);
                stmt.setString(4, pipeName);
                stmt.execute();
                // ignore return values
                stmt.getInt(1);
            } 
            finally {
                stmt.close();
                stmt = null;
            }
        }
    }

    /**
     * Returns the message only when the function result is 0; any other result gives null. A null
     * timeout is bound as SQL NULL rather than a number.
     */
    @Override
    public MgwNotifMsg getMessage(Integer timeout) 
            throws SQLException, MgwAdminException {
        MgwNotifMsg msg = null;
        String sql_stmt = "begin ?:= sys.mgw_notify.get_pipe_message(?,?,?); end;";
        OracleCallableStatement stmt = (OracleCallableStatement)m_conn.prepareCall(sql_stmt);
        try {
            stmt.registerOutParameter(1, Types.INTEGER);
            stmt.setString(2, m_pipeName);
            if (timeout != null) {
                stmt.setInt(3, timeout.intValue());
            }
            else {
                stmt.setNull(3, Types.INTEGER);
            }
            stmt.registerOutParameter(4, OracleTypes.STRUCT, "SYS.MGW_NOTIF_MSG");
            stmt.execute();
            int returnVal = stmt.getInt(1);
            if (returnVal == 0) {
                msg = (MgwNotifMsg)stmt.getORAData(4, MgwNotifMsg.getORADataFactory());
            }
        }
        finally {
            stmt.close();
            stmt = null;
        }
        return msg;
    }

    /**
     * Sends with a SQL NULL timeout by going through the two-argument form.
     */
    @Override
    public void sendMessage(MgwNotifMsg msg)
            throws MgwAdminException, SQLException {
        sendMessage(msg, null);
    }

    /**
     * The message object is bound directly as the fourth argument; the function result is
     * registered but never read, so a nonzero result raises nothing here.
     */
    @Override
    public void sendMessage(MgwNotifMsg msg, Integer timeout) throws SQLException {
        String sql_stmt = "begin ?:= sys.mgw_notify.send_pipe_message(?,?,?); end;";

        OracleCallableStatement stmt = 
            (OracleCallableStatement)m_conn.prepareCall(sql_stmt);
        try {
            stmt.registerOutParameter(1, Types.INTEGER);
            stmt.setString(2, m_pipeName);
            if (timeout != null) {
                stmt.setInt(3, timeout.intValue());
            }
            else {
                stmt.setNull(3, Types.INTEGER);
            }
            stmt.setObject(4, msg);
            stmt.execute();
        } 
        finally {
            stmt.close();
            stmt = null;
        }
    }

    @Override
    public void purge() throws SQLException {
        String sql_stmt = "begin dbms_pipe.purge(?); end;";
        OracleCallableStatement stmt =
            (OracleCallableStatement)m_conn.prepareCall(sql_stmt);
        try {
            stmt.setString(1, m_pipeName);
            stmt.execute();
            // The commit ends the whole transaction on the shared connection, so any other pending
            // work on it is committed too.
            m_conn.commit();
        } 
        finally {
            stmt.close();
            stmt = null;
        }
    }

    /**
     * Removes the pipe by name; the result code is read and discarded, so a nonzero result is not
     * reported.
     */
    @Override
    public void cleanup() throws SQLException {
        String sql_stmt = "begin ? := dbms_pipe.remove_pipe(?); end;";
        OracleCallableStatement stmt =
            (OracleCallableStatement)m_conn.prepareCall(sql_stmt);
        try {
            stmt.registerOutParameter(1, Types.NUMERIC);
            stmt.setString(2, m_pipeName);
            stmt.execute();
            stmt.getInt(1);
        }
        finally {
            stmt.close();
            stmt = null;
        }
    }
}

/*
 * Carries notification messages through a named database queue by calling the sys.mgw_notify
 * dequeue, enqueue and purge_queue routines on a connection that is held but never opened or
 * closed here. Each call prepares, runs and closes one callable statement. getMessage turns one
 * timeout error code into a null result, sends ignore any timeout, purge commits, and cleanup does
 * nothing.
 */
package oracle.mgw.admin;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;
import oracle.mgw.admin.sqlj.MgwNotifMsg;

public class DBQueue implements DBMsgSrc {

    String m_queueName;
    Connection m_conn;

    public DBQueue(Connection conn, String queueName)
            throws SQLException {
        m_queueName = queueName;
        m_conn = conn;
    }

    /**
     * The message id out parameter must be registered for the call to bind, although its value is
     * discarded. On error 25228 the catch leaves msg null, so the caller sees the same result as
     * no message; every other SQL error propagates after the statement is closed.
     */
    @Override
    public MgwNotifMsg getMessage(Integer timeout)
            throws MgwAdminException, SQLException {
        MgwNotifMsg msg = null;
        String sql_stmt = "begin sys.mgw_notify.dequeue(?,?,?,?); end;";
        OracleCallableStatement stmt = 
            (OracleCallableStatement)m_conn.prepareCall(sql_stmt);
        try {
            stmt.setString(1, m_queueName);

            if (timeout != null) {
                stmt.setInt(2, timeout.intValue());
            }
            else {
                stmt.setNull(2, Types.INTEGER);
            }
            stmt.registerOutParameter(3, OracleTypes.STRUCT, "SYS.MGW_NOTIF_MSG");
            stmt.registerOutParameter(4, OracleTypes.RAW);
            stmt.execute();
            msg = (MgwNotifMsg)stmt.getORAData(3, MgwNotifMsg.getORADataFactory());
            stmt.getBytes(4); // message id is not used
        } 
        catch (SQLException e) {
            int code = e.getErrorCode();
            switch (code) {
                case 25228:
                    // ignore this one. It is normal termination due to timeout
                    break;
                default:
                    // rethrow
                    throw e;
            }
        } 
        finally {
            stmt.close();
            stmt = null;
        }
        return msg;
    }

    /**
     * The timeout is dropped, and the message goes out through the one-argument form exactly as it
     * would without one.
     */
    @Override
    public void sendMessage(MgwNotifMsg msg, Integer timeout)
            throws MgwAdminException, SQLException {
            sendMessage(msg);
    }


    @Override
    public void sendMessage(MgwNotifMsg msg)
            throws MgwAdminException, SQLException {
        String sql_stmt = "begin sys.mgw_notify.enqueue(?,?,?); end;";
        OracleCallableStatement stmt = 
            (OracleCallableStatement)m_conn.prepareCall(sql_stmt);
        try {
            stmt.setString(1, m_queueName);
            stmt.setObject(2, msg);
            stmt.registerOutParameter(3, OracleTypes.RAW);
            stmt.execute();
            stmt.getBytes(3); // message id is not used
        } 
        finally {
            stmt.close();
            stmt = null;
        }
    }


    @Override
    public void purge() throws SQLException {
        purge(m_conn, m_queueName);
    }

    @Override
    public void cleanup() throws SQLException {
    }

    /**
     * Static, so a queue can be purged with only a connection and a name, without building a
     * DBQueue; the commit applies to all pending work on that connection.
     */
    static void purge(Connection conn, String queueName) throws SQLException {
        String sql_stmt = "begin sys.mgw_notify.purge_queue(?); end;";
        OracleCallableStatement stmt = 
            (OracleCallableStatement)conn.prepareCall(sql_stmt);
        try {
            stmt.setString(1, queueName);
            stmt.execute();
            conn.commit();
        } 
        finally {
            stmt.close();
            stmt = null;
        }
    }
}

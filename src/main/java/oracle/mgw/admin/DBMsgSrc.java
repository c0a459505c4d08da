package oracle.mgw.admin;

import java.sql.SQLException;

import oracle.mgw.admin.sqlj.MgwNotifMsg;

/**
 * A source of administrative notification messages: the notification
 * queue (DBQueue) or the command pipe (DBPipe).
 */
public interface DBMsgSrc {

    /** Returns the next message, or null when none came within timeout. */
    MgwNotifMsg getMessage(Integer timeout)
            throws SQLException, MgwAdminException;

    /**
     * Variant of sendMessage(msg) that also passes a timeout to the source.
     */
    void sendMessage(MgwNotifMsg msg)
            throws MgwAdminException, SQLException;

    void sendMessage(MgwNotifMsg msg, Integer timeout)
            throws MgwAdminException, SQLException;

    void purge() throws SQLException;

    void cleanup() throws SQLException;
}

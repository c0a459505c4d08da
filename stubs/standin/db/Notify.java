// Part of the stand-in for the Oracle database (the real one cannot be had here): the gateway's
// notification channel. SYS.MGW_NOTIFY queues are rows of table STANDIN_NOTIFY, so enqueue and dequeue
// are in the caller's transaction; DBMS_PIPE pipes are in-memory and shared by all connections of the
// database, outside transactions, as DBMS_PIPE is. Timeouts are in seconds, NULL waits forever.
package standin.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

final class Notify {
    private Notify() {
    }

    static void install() {
        Db.ddl("CREATE TABLE IF NOT EXISTS STANDIN_NOTIFY(SEQ BIGINT AUTO_INCREMENT PRIMARY KEY,"
                + " QUEUE_NAME VARCHAR NOT NULL, MSGID VARBINARY(16) NOT NULL, MSG VARBINARY NOT NULL)");
        Db.proc("SYS.MGW_NOTIFY.ENQUEUE", Notify::enqueue);
        Db.proc("SYS.MGW_NOTIFY.DEQUEUE", Notify::dequeue);
        Db.proc("SYS.MGW_NOTIFY.PURGE_QUEUE", c -> c.update("DELETE FROM STANDIN_NOTIFY WHERE QUEUE_NAME = ?",
                c.str(0).toUpperCase()));
        Db.proc("SYS.MGW_NOTIFY.SEND_PIPE_MESSAGE", c -> {
            // (pipe, timeout, msg): the pipes have no size limit, so a send never waits
            c.db.pipe(c.str(0)).add(c.struct(2));
            return 0;
        });
        Db.proc("SYS.MGW_NOTIFY.GET_PIPE_MESSAGE", Notify::getPipeMessage);
        // Reads only the pipe name; the size limit and private flag that DBMS_PIPE.CREATE_PIPE
        // takes are ignored here.
        Db.proc("SYS.DBMS_PIPE.CREATE_PIPE", c -> {
            c.db.pipe((String) c.arg("PIPENAME", 0));
            return 0;
        });
        Proc clear = c -> {
            c.db.pipe((String) c.arg("PIPENAME", 0)).clear();
            return 0;
        };
        // REMOVE_PIPE only empties the pipe here, as PURGE does, while DBMS_PIPE removes the pipe.
        Db.proc("SYS.DBMS_PIPE.REMOVE_PIPE", clear);
        Db.proc("SYS.DBMS_PIPE.PURGE", clear);
    }

    /** enqueue(queue IN, msg IN SYS.MGW_NOTIF_MSG, msgid OUT RAW) */
    private static Object enqueue(Call c) throws SQLException {
        byte[] msgid = Db.newGuid();
        c.update("INSERT INTO STANDIN_NOTIFY(QUEUE_NAME, MSGID, MSG) VALUES (?, ?, ?)", c.str(0).toUpperCase(),
                msgid, Db.toBytes(c.struct(1)));
        c.out(2, msgid);
        return null;
    }

    /** dequeue(queue IN, wait IN, msg OUT SYS.MGW_NOTIF_MSG, msgid OUT RAW); none: ORA-25228 */
    private static Object dequeue(Call c) throws SQLException {
        String queue = c.str(0).toUpperCase();
        long deadline = Db.deadline(c.integer(1));
        do {
            try (ResultSet rs = c.query("SELECT SEQ, MSGID, MSG FROM STANDIN_NOTIFY WHERE QUEUE_NAME = ?"
                    + " ORDER BY SEQ FETCH FIRST 1 ROWS ONLY FOR UPDATE SKIP LOCKED", queue)) {
                if (rs.next()) {
                    c.update("DELETE FROM STANDIN_NOTIFY WHERE SEQ = ?", rs.getLong(1));
                    c.out(2, Db.fromBytes(rs.getBytes(3)));
                    c.out(3, rs.getBytes(2));
                    return null;
                }
            }
        } while (c.db.awaitCommit(deadline));
        throw timeout(queue);
    }

    static SQLException timeout(String queue) {
        return Call.error(25228, "timeout or end-of-fetch during message dequeue from " + queue);
    }

    /** get_pipe_message(pipe IN, timeout IN, msg OUT SYS.MGW_NOTIF_MSG) return 0 = received, 1 = timeout */
    private static Object getPipeMessage(Call c) throws SQLException {
        BlockingQueue<Object> pipe = c.db.pipe(c.str(0));
        Integer timeout = c.integer(1);
        try {
            Object msg = timeout == null ? pipe.take() : pipe.poll(Math.max(0, timeout), TimeUnit.SECONDS);
            if (msg == null) {
                return 1;
            }
            c.out(2, msg);
            return 0;
        }
        catch (InterruptedException e) {
            throw Db.cancelled();
        }
    }
}

package oracle.mgw.admin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Timestamp;

import oracle.mgw.admin.sqlj.MgwNotifElement;
import oracle.mgw.admin.sqlj.MgwNotifElementList;
import oracle.mgw.admin.sqlj.MgwNotifMsg;

import org.junit.jupiter.api.Test;

class DBQueueTest {

    /** A message with one element of each value kind, built by the database's constructors. */
    static MgwNotifMsg message(Connection c, int action) throws Exception {
        MgwNotifElement e = new MgwNotifElement(c);
        MgwNotifElement[] elems = {
            e.constructStr("name", "value"),
            e.constructInt("count", 7),
            e.constructNum("ratio", new BigDecimal("2.5")),
            e.constructDate("when", Timestamp.valueOf("2026-01-02 03:04:05")),
            e.constructRaw("bytes", new byte[] {1, 2, 3}),
        };
        return new MgwNotifMsg(action, new byte[16], new MgwNotifElementList(elems));
    }

    static void assertMessage(MgwNotifMsg m, int action) throws Exception {
        assertEquals(action, m.getAction());
        MgwNotifElement[] e = m.getData().getArray();
        assertEquals(5, e.length);
        assertEquals("value", e[0].getStrVal());
        assertEquals(7, e[1].getNumVal().intValue());
        assertEquals(new BigDecimal("2.5"), e[2].getNumVal());
        assertEquals(Timestamp.valueOf("2026-01-02 03:04:05"), e[3].getDateVal());
        assertArrayEquals(new byte[] {1, 2, 3}, e[4].getRawVal());
    }

    @Test
    void messageReachesAnotherConnectionOnlyAfterCommit() throws Exception {
        try (Connection sender = AgentHost.connect("dbq"); Connection receiver = AgentHost.connect("dbq")) {
            DBQueue out = new DBQueue(sender, "mgw_config_q");
            DBQueue in = new DBQueue(receiver, "MGW_CONFIG_Q");

            out.sendMessage(message(sender, 1));
            sender.rollback();
            out.sendMessage(message(sender, 2));
            assertNull(in.getMessage(0));
            sender.commit();
            assertMessage(in.getMessage(2), 2);
            receiver.rollback(); // the dequeue is undone: the message comes again
            assertMessage(in.getMessage(0), 2);
            receiver.commit();
            assertNull(in.getMessage(0));
        }
    }

    @Test
    void waitingDequeueGetsAMessageCommittedMeanwhile() throws Exception {
        try (Connection sender = AgentHost.connect("dbq2"); Connection receiver = AgentHost.connect("dbq2")) {
            new DBQueue(sender, "Q").sendMessage(message(sender, 4));
            Thread committer = new Thread(() -> {
                try {
                    Thread.sleep(300);
                    sender.commit();
                }
                catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            committer.start();
            long start = System.currentTimeMillis();
            assertMessage(new DBQueue(receiver, "Q").getMessage(10), 4);
            assertTrue(System.currentTimeMillis() - start < 5000);
            committer.join();
        }
    }
}

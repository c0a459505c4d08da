/*
 * Checks that the agent reads its configuration at start: a subscriber row marked delete pending
 * is removed during startup, while the valid outbound job is loaded and carries a RAW message from
 * the AQ source to the MQ queue.
 */
package oracle.mgw.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import static oracle.mgw.admin.AgentHost.*;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

class AdminMgrTest {

    static final String COUNT = "SELECT COUNT(*) FROM MGW_SUBSCRIBERS WHERE GUID = ?";

    @Test
    void configurationIsLoadedAtStartAndDeletePendingSubscribersAreRemoved() throws Exception {
        try (Connection c = connect("admstart")) {
            byte[][] g = outboundJob(c, "MGWU.START_SRC", "START");
            byte[] gone = guid();
            sql(c, "INSERT INTO MGW_SUBSCRIBERS(GUID, SUBSCRIBER_ID, PROPAGATION_TYPE, QUEUE_NAME, DESTINATION,"
                    + " CONFIG_STATE, FLAGS) VALUES (?, 'START_GONE', 0, 'MGWU.START_SRC', 'Q@START', ?, 0)",
                    gone, AdminMgr.SUB_DELETE_PENDING);

            Thread agent = startAgent(c, "admstart");
            // startAgent returns only once the status reads RUNNING, and this check does not wait,
            // so the pending row must already be gone by then.
            assertEquals(0L, query(c, COUNT, gone));
            enqueueRaw(c, "MGWU.START_SRC", "hello");
            assertEquals("hello", receiveMq("START.OUT"));
            stopAgent(c, agent);
            // g[2] is the subscriber guid returned by outboundJob; that valid row must survive the
            // stop.
            assertEquals(1L, query(c, COUNT, g[2]));
        }
    }
}

package oracle.mgw.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import static oracle.mgw.admin.AgentHost.*;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

class AdminMgrTest {

    @Test
    void configurationIsLoadedAtStartAndDeletePendingSubscribersAreRemoved() throws Exception {
        try (Connection c = AgentHost.connect("admstart")) {
            byte[][] g = outboundJob(c, AGENT, "MGWU.START_SRC", "START");
            byte[] gone = guid();
            sql(c, "INSERT INTO MGW_SUBSCRIBERS(GUID, SUBSCRIBER_ID, PROPAGATION_TYPE, QUEUE_NAME, DESTINATION,"
                    + " CONFIG_STATE, FLAGS) VALUES (?, 'START_GONE', 0, 'MGWU.START_SRC', 'Q@START', ?, 0)",
                    gone, AdminMgr.SUB_DELETE_PENDING);
            c.commit();

            Thread agent = startAgent(c, "admstart", AGENT);
            assertEquals(0, count(c, "MGW_SUBSCRIBERS", gone));
            enqueueRaw(c, "MGWU.START_SRC", "hello");
            assertEquals("hello", receiveMq("START.OUT"));
            stopAgent(c, AGENT, agent);
            assertEquals(1, count(c, "MGW_SUBSCRIBERS", g[2]));
        }
    }
}

package oracle.mgw.admin;

import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

class DBPipeTest {

    @Test
    void messageReachesAnotherConnectionAndAnEmptyPipeTimesOut() throws Exception {
        try (Connection sender = AgentHost.connect("dbp"); Connection receiver = AgentHost.connect("dbp")) {
            DBPipe in = new DBPipe(receiver, "MGW_CMD_PIPE", true);
            new DBPipe(sender, "MGW_CMD_PIPE", false).sendMessage(DBQueueTest.message(sender, 3));
            DBQueueTest.assertMessage(in.getMessage(1), 3);
            assertNull(in.getMessage(1));
            in.cleanup();
        }
    }
}

/*
 * Checks how the agent treats its command pipe: a log-level command sent before the agent starts
 * must have no effect, while one sent after start must change the level, which the test polls for
 * through waitFor.
 */
package oracle.mgw.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.sql.Connection;

import oracle.mgw.admin.sqlj.MgwNotifElement;
import oracle.mgw.common.MgwLog;

import org.junit.jupiter.api.Test;

class CmdNotifierTest {

    /** The command setting the log level of one component (level in the low nibble). */
    private static void sendLogLevel(DBPipe pipe, int component, int level) throws Exception {
        pipe.sendMessage(NotifConstants.message(NotifConstants.SET_LOG_LEVEL, null, new MgwNotifElement[] {
            NotifConstants.intElement(NotifConstants.EL_LEVEL, component | level)}));
    }

    @Test
    void commandsSentBeforeTheStartAreDroppedLaterOnesObeyed() throws Exception {
        try (Connection c = AgentHost.connect("admcmd")) {
            DBPipe pipe = new DBPipe(c, NotifConstants.cmdPipeName(AgentHost.AGENT), false);
            // Sent while no agent runs; the later assertNotEquals checks that this level 3 never
            // took effect.
            sendLogLevel(pipe, MgwLog.CFNOTIFIER, 3);     // stale
            Thread agent = AgentHost.startAgent(c, "admcmd");

            MgwLog log = MgwLog.getMgwLogger();
            int level = log.getLogLevel(MgwLog.CMNOTIFIER);
            sendLogLevel(pipe, MgwLog.CMNOTIFIER, 2);
            assertEquals(2, AgentHost.waitFor(() -> log.getLogLevel(MgwLog.CMNOTIFIER), l -> l == 2));
            assertNotEquals(3, log.getLogLevel(MgwLog.CFNOTIFIER));
            // Puts back the level read before the command, so later code in this JVM sees the
            // level it started with.
            log.setLogLevel(level, MgwLog.CMNOTIFIER);

            AgentHost.stopAgent(c, agent);
        }
    }
}

/*
 * Drives the configuration queue of a running agent. Rows for a job are inserted after start, and
 * notifications for the link, foreign queue, subscriber and schedule must make the agent carry a
 * message from AQ to MQ. The subscriber is then marked delete pending, and a remove notification
 * must lead the agent to delete its row.
 */
package oracle.mgw.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import static oracle.mgw.admin.AgentHost.*;

import java.sql.Connection;

import oracle.mgw.admin.sqlj.MgwNotifElement;

import org.junit.jupiter.api.Test;

class ConfigNotifierTest {

    @Test
    void configurationChangesReachTheRunningAgent() throws Exception {
        try (Connection c = connect("admcfg")) {
            Thread agent = startAgent(c, "admcfg");
            byte[][] g = outboundJob(c, "MGWU.CFG_SRC", "CFG");
            DBQueue q = new DBQueue(c, NotifConstants.configQueueName(AGENT));
            // an unknown guid is logged and the agent goes on
            q.sendMessage(NotifConstants.message(NotifConstants.ADD_SUBSCRIBER, guid(), null));
            // Kept in the order of the guids outboundJob returns (link, foreign queue, subscriber,
            // schedule), so actions[i] pairs with g[i].
            int[] actions = {NotifConstants.CREATE_LINK, NotifConstants.REGISTER_QUEUE,
                NotifConstants.ADD_SUBSCRIBER, NotifConstants.ADD_SCHEDULE};
            for (int i = 0; i < actions.length; i++) {
                q.sendMessage(NotifConstants.message(actions[i], g[i], null));
            }
            c.commit();
            enqueueRaw(c, "MGWU.CFG_SRC", "changed");
            assertEquals("changed", receiveMq("CFG.OUT"));

            // removal: the subscriber is marked delete pending, the agent removes its job and its row
            sql(c, "UPDATE MGW_SUBSCRIBERS SET CONFIG_STATE = ? WHERE GUID = ?",
                    AdminMgr.SUB_DELETE_PENDING, g[2]);
            q.sendMessage(NotifConstants.message(NotifConstants.REMOVE_SUBSCRIBER, g[2],
                    new MgwNotifElement[] {NotifConstants.intElement(NotifConstants.EL_FORCE, 0)}));
            c.commit();
            // Polled for up to 10 s because the agent deletes the row on its own thread.
            assertEquals(0L, waitFor(c, 0L, "SELECT COUNT(*) FROM MGW_SUBSCRIBERS WHERE GUID = ?", g[2]));
            stopAgent(c, agent);
        }
    }
}

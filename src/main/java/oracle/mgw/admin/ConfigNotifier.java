/*
 * Applies configuration changes announced on the agent's notification queue. The base class builds
 * the queue source through createMsgSrc and passes each message to handleMessage, which switches
 * on the action code. Create and alter actions reload the object by its GUID with AdminMgr's
 * static loaders on the notifier's connection. Remove, reset, enable and disable actions pass only
 * the hex GUID to the NotifHandler. An object that is no longer in the repository is logged rather
 * than applied, and every message ends with a commit that closes the read transaction.
 */
package oracle.mgw.admin;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import oracle.mgw.admin.sqlj.MgwNotifMsg;
import oracle.mgw.common.DBParams;
import oracle.mgw.common.DestParams;
import oracle.mgw.common.EventConstants;
import oracle.mgw.common.FatalException;
import oracle.mgw.common.MGWException;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgLinkParamsNFactory;
import oracle.mgw.common.SchParams;
import oracle.mgw.common.SubParams;
import oracle.mgw.engine.Agent;
import oracle.mgw.engine.NotifHandler;

/**
 * Receives configuration changes on the agent's notification queue, loads the
 * changed object from the repository and passes it to the NotifHandler.
 */
public class ConfigNotifier extends NotificationProcessor {
    private static final String FACILITY = EventConstants.EVH_CFNOTIFIER;
    // seconds to wait for a notification before checking for a stop
    private static final Integer WAIT_TIMEOUT = Integer.valueOf(1);

    private MgwLog m_logger;

    public ConfigNotifier(DBParams db, NotifHandler handler, Agent agent) {
        super(db, handler, agent, WAIT_TIMEOUT, false, FACILITY, MgwLog.CFNOTIFIER);
        m_logger = MgwLog.getMgwLogger();
    }

    @Override
    protected DBMsgSrc createMsgSrc(Connection conn, boolean createPipe) throws SQLException {
        // The queue name comes from the agent name, so each agent sees only its own changes; the
        // createPipe flag is not used for a queue.
        return new DBQueue(conn, NotifConstants.configQueueName(m_agent.getAgentName()));
    }

    @Override
    protected void handleMessage(MgwNotifMsg msg)
            throws SQLException, MgwAdminException, MGWException, FatalException {
        int action = msg.getAction().intValue();
        // The raw GUID is used for repository lookups, and its hex form identifies the object to
        // the NotifHandler.
        byte[] guid = msg.getGuid();
        String guidStr = MgwUtil.bytesToHex(guid);
        // The connection comes from the base class; the loaders read on it and the commit at the
        // end closes their transaction.
        Connection conn = getConnection();
        Hashtable data;

        switch (action) {
            // New connection settings come from the message data, not from the repository.
            case NotifConstants.ALTER_AGENT_CONNECTION:
                data = NotifConstants.getData(msg);
                m_notifHandler.updateAgentConnection((String)data.get(NotifConstants.EL_DATABASE),
                                                     (String)data.get(NotifConstants.EL_USERNAME),
                                                     (String)data.get(NotifConstants.EL_PASSWORD),
                                                     (String)data.get(NotifConstants.EL_CONNTYPE));
                break;
            case NotifConstants.ALTER_AGENT_CONFIG:
                // Reads this agent's MAX_CONNECTIONS; a missing row or NULL value gives 1.
                m_notifHandler.updateAgentConfig(AdminMgr.loadMaxConnections(conn, m_agent.getAgentName()));
                break;
            case NotifConstants.CREATE_LINK:
            case NotifConstants.ALTER_LINK:
                // Uses the same loader as the startup load. It returns null when the link was
                // removed in the meantime, or after loadLink has logged an unsupported type.
                MsgLinkParamsNFactory lp = AdminMgr.loadLink(conn, guid, m_agent.getAgentName());
                if (lp == null)
                    m_logger.logMsg(FACILITY, 423, guidStr);
                else if (action == NotifConstants.CREATE_LINK)
                    m_notifHandler.createMsgLink(lp);
                else
                    m_notifHandler.alterMsgLink(lp);
                break;
            case NotifConstants.REMOVE_LINK:
                m_notifHandler.removeMsgLink(guidStr);
                break;
            case NotifConstants.REGISTER_QUEUE:
                // Unlike loadConfiguration, this does not check that the queue's link belongs to
                // this agent.
                DestParams dp = AdminMgr.loadForeignQueue(conn, guid);
                if (dp == null)
                    m_logger.logMsg(FACILITY, 424, guidStr);
                else
                    m_notifHandler.registerQueue(dp);
                break;
            case NotifConstants.UNREGISTER_QUEUE:
                m_notifHandler.unregisterQueue(guidStr);
                break;
            case NotifConstants.ADD_SUBSCRIBER:
            case NotifConstants.ALTER_SUBSCRIBER:
                // Both actions load the same row; only the action decides between add and alter.
                SubParams sp = AdminMgr.loadSubscriber(conn, guid);
                if (sp == null)
                    m_logger.logMsg(FACILITY, 425, guidStr);
                else if (action == NotifConstants.ADD_SUBSCRIBER)
                    m_notifHandler.addSubscriber(sp);
                else
                    m_notifHandler.alterSubscriber(sp);
                break;
            case NotifConstants.REMOVE_SUBSCRIBER:
                data = NotifConstants.getData(msg);
                // Only an EL_FORCE value that str2int reads as 1 forces the removal; a missing or
                // other value does not.
                m_notifHandler.removeSubscriber(guidStr,
                        MgwUtil.str2int((String)data.get(NotifConstants.EL_FORCE), 0) == 1);
                break;
            case NotifConstants.RESET_SUBSCRIBER:
                m_notifHandler.resetSubscriber(guidStr);
                break;
            case NotifConstants.ADD_SCHEDULE:
            case NotifConstants.ALTER_SCHEDULE:
                // Both actions load the same row; a disabled STATE arrives as the enabled flag set
                // to false, not as a separate call.
                SchParams schp = AdminMgr.loadSchedule(conn, guid);
                if (schp == null)
                    m_logger.logMsg(FACILITY, 426, guidStr);
                else if (action == NotifConstants.ADD_SCHEDULE)
                    m_notifHandler.schedule(schp);
                else
                    m_notifHandler.alterSchedule(schp);
                break;
            case NotifConstants.REMOVE_SCHEDULE:
                m_notifHandler.unschedule(guidStr);
                break;
            case NotifConstants.ENABLE_SCHEDULE:
                m_notifHandler.enableSchedule(guidStr);
                break;
            case NotifConstants.DISABLE_SCHEDULE:
                m_notifHandler.disableSchedule(guidStr);
                break;
            case NotifConstants.CLEAN_LOG_QUEUES:
                m_notifHandler.cleanLogQueues();
                break;
            case NotifConstants.RESET_SUB_MISSING_LOG_REC:
                m_notifHandler.resetSubMissingLogRec(guidStr);
                break;
            case NotifConstants.RESET_SUB_MISSING_MSG:
                m_notifHandler.resetSubMissingMsg(guidStr);
                break;
            default:
                // Unknown actions are only logged, and the commit below still runs.
                m_logger.logMsg(FACILITY, 200, "Unknown notification action " + action);
        }
        // end the transaction of the reads
        conn.commit();
    }
}

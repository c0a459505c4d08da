/*
 * Applies administrative notifications to the running agent by forwarding each one to the manager
 * it concerns: connection and configuration changes, message links, foreign queues, subscribers,
 * schedules and log settings. Every public method is synchronized on the handler, so notifications
 * are applied one at a time and never interleave. Schedule notifications touch two managers:
 * SchMgr keeps the schedule tables, and JobMgr gets the derived job latency and is told to
 * activate or deactivate jobs. notifyMgrs wraps a named event and routes it to the manager whose
 * id matches.
 */
package oracle.mgw.engine;

import java.util.Hashtable;

import oracle.mgw.common.DBParams;
import oracle.mgw.common.DestParams;
import oracle.mgw.common.Event;
import oracle.mgw.common.EventConstants;
import oracle.mgw.common.FatalException;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwConstants;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MsgLinkParamsNFactory;
import oracle.mgw.common.SchParams;
import oracle.mgw.common.SubParams;

/**
 *  Passes notifications on to the agent services
 */
public class NotifHandler {
    
    // managers of the agent services to be notified
    private Agent       m_agent;
    /**
     * These managers are fetched from the agent once, at construction, and later calls use these
     * references; the admin manager and the notifiers are instead fetched from the agent on each
     * call.
     */
    private MsgLinkMgr  m_linkMgr;
    private DestMgr     m_destMgr;
    private JobMgr      m_jobMgr;
    private SchMgr      m_schMgr;
    private MgwLog      m_logger;
    
    /**
     * Facility name passed with every log message written by this handler.
     */
    private static final String FACILITY = "Notif Handler"; 

    public NotifHandler(Agent agent) {
        m_agent   = agent;
        m_linkMgr = agent.getLinkMgr();
        m_destMgr = agent.getDestMgr();
        m_jobMgr  = agent.getJobMgr();
        m_schMgr  = agent.getSchMgr();
        
        m_logger = MgwLog.getMgwLogger();
    }
    
    /**
     * handles changes in agent's database connection parameters    
     */
    public synchronized void updateAgentConnection(String serviceName,
                                                   String username, 
                                                   String passwd, 
                                                   String conntype) {
        // The same DBParams instance is handed to the admin manager, both notifiers and the AQ
        // link manager, so they all receive one set of connection values.
        DBParams dbp = new DBParams(serviceName, 
                                    username, 
                                    passwd,
                                    conntype);
        // alter agent's database connection parameters
        m_agent.getAdminMgr().setConnectionInfo(dbp);
    
        // alter agent's notifiers' connection info
        m_agent.getCmdNotifier().setConnectionInfo(dbp);
        m_agent.getConfigNotifier().setConnectionInfo(dbp);
    
        // alter agent's message links' connection info
        m_linkMgr.getAQLinkMgr().alterLink_dbParams(dbp);
    }
    
    /**
     * handles changes in agent's configurations    
     */
    public synchronized void updateAgentConfig(int nConns) {    
        // alter agent's message links' configurations
        m_linkMgr.getAQLinkMgr().alterLink_maxConns(nConns);        
    }    
  
    /**
     * handles new message link creation
     */
    public synchronized void createMsgLink(MsgLinkParamsNFactory lp) 
            throws FatalException {
        // The new link is sized with the agent's maximum thread count.
        m_linkMgr.addLink(lp, m_agent.getMaxThreads());
    }

    /**
     * handles messaging link's configuration changes
     */
    public synchronized void alterMsgLink(MsgLinkParamsNFactory lp) {
        m_linkMgr.alterLink(lp);
    }
    
    /**
     * handles link removal
     */
    public synchronized void removeMsgLink(String guid) {
        m_linkMgr.delLink(guid);
    }

    /**
     * handles registering a non-Oracle queue    
     */
    public synchronized void registerQueue(DestParams dp)
            throws FatalException {
        // The destination is registered before logging, so if addForeignDest throws, message 7 is
        // not written; the log argument has the form destID@linkName.
        m_destMgr.addForeignDest(m_linkMgr, dp);
        m_logger.logMsg(FACILITY, 7,
                        dp.getDestID()+"@"+dp.getLinkName(), 
                        dp.getNativeName());
    }    

    /**
     * handles unregistering of a non-Oracle queue
     */
    public synchronized void unregisterQueue(String guid)
            throws FatalException {
        // The returned queue name may be null, in which case the guid is logged instead, so
        // message 8 still identifies the destination.
        String qname = m_destMgr.removeForeignDest(guid);
        if ( qname != null )
            m_logger.logMsg(FACILITY, 8, qname);
        else
            m_logger.logMsg(FACILITY, 8, guid);            
    }    
        
    /**
     * handles new subscriber creation
     */
    public synchronized void addSubscriber(SubParams subp)
            throws FatalException {        
        // Default latency, used when no matching schedule gives its own latency.
        long latency = MgwConstants.pollingInterval();
        int  state;
        // A valid subscriber starts as activated and is downgraded to deactivated when no schedule
        // matches its queues and direction, or the matching schedule is disabled; an invalid one
        // is marked deleted and keeps the default latency.
        if ( subp.isValid() ) {
            // try find schedule first
            state = JobData.JOB_ACTIVATED;
            SchData sch = m_schMgr.findScheduleForSub(subp);
            if ( sch == null || !sch.m_enabled )
                state = JobData.JOB_DEACTIVATED;
            // Schedule latency is stored in seconds and converted to milliseconds, for example 30
            // becomes 30000.
            if ( sch != null && sch.getSchLatency() != null )
                latency = sch.getSchLatency().intValue() * 1000;        
        } else {
            state = JobData.JOB_DELETED;
        }
        
        // A job is created even for an invalid subscriber, only in the deleted state.
        m_jobMgr.createJob(subp, state, latency);
        
        // log message
        m_logger.logMsg(FACILITY, 14, 
                        subp.getSubscriberID()+" ("+ 
                        subp.getSrcQueueName()+ " --> "+
                        subp.getDestQueueName()+ ")");
    }
    
    /**
     * handles altering a subscriber
     */
    public synchronized void alterSubscriber(SubParams subp)
            throws FatalException, GatewayException {
        m_jobMgr.updateJob(subp);
        
        // log message
        m_logger.logMsg(FACILITY, 16, subp.getSubscriberID());
    }

    /**
     * handles removing a subscriber
     */
    public synchronized void removeSubscriber(String guid, boolean forced) 
            throws FatalException {
        m_jobMgr.removeJob(guid, forced);
    }
    
    /**
     * handles new schedule creation
     */
    public synchronized void schedule(SchParams schp)
            throws FatalException, GatewayException {
        // addSch throws FatalException when the guid or schedule ID is already present, so a
        // duplicate stops here before any job latency or activation changes.
        SchData sch = new SchData(schp);
        m_schMgr.addSch(sch);
        
        // log message
        m_logger.logMsg(FACILITY, 9,
                        schp.getScheduleID()+" ("+ 
                        schp.getSrcQueueName()+ " --> "+
                        schp.getDestQueueName()+ ")");
        
        // A null schedule latency falls back to the default polling interval; otherwise, for
        // example, 5 seconds becomes 5000 ms.
        long latency = (sch.getSchLatency() == null) 
                         ? (long)MgwConstants.pollingInterval()
                         : sch.getSchLatency().intValue() * 1000;
        
        // set new latency
        m_jobMgr.setJobLatency(sch, latency);

        // enable/disable jobs
        if ( sch.m_enabled )
            m_jobMgr.activateJobs(sch);
        else
            m_jobMgr.deactivateJobs(sch);
    }

    /**
     * handles removing a schedule
     */
    public synchronized void unschedule(String guid) 
            throws FatalException, GatewayException {        
        // delSchByGuid throws GatewayException for an unknown guid, so sch is non-null below.
        SchData sch = m_schMgr.delSchByGuid(guid);
        m_logger.logMsg(FACILITY, 10, sch.m_schID);
        
        // Jobs are deactivated only when the removed schedule was enabled; a disabled schedule had
        // its jobs deactivated when it was added or disabled through this handler.
        if ( sch.m_enabled )
            m_jobMgr.deactivateJobs(sch);
    }
    
    /**
     * handles altering a schedule 
     */
    public synchronized void alterSchedule(SchParams schp)
            throws GatewayException {        
        // Only the latency is replaced; the enabled flag and queue names of the schedule stay as
        // they were. An unknown guid throws GatewayException.
        SchData sch = m_schMgr.getSchByGuid(schp.getGuid());
        sch.setSchLatency(schp.getLatency());

        // Clearing the latency to null sends the jobs back to the default polling interval.
        long latency = (sch.getSchLatency() == null) 
                          ? (long)MgwConstants.pollingInterval()
                          : sch.getSchLatency().intValue() * 1000;
        // change latency
        m_jobMgr.setJobLatency(sch, latency);                
        
        // log message
        m_logger.logMsg(FACILITY, 11, schp.getScheduleID()); 
    }
    
    /**
     * handles enabling a schedule
     */
    public synchronized void enableSchedule(String guid)
            throws FatalException, GatewayException {
        // The enable request is logged even when the schedule is already enabled.
        SchData sch = m_schMgr.getSchByGuid(guid);
        m_logger.logMsg(FACILITY, 12, sch.m_schID);
        
        // Enabling an already enabled schedule changes nothing; the flag is set before
        // activateJobs runs, so the schedule already reads as enabled at that point.
        if ( !sch.m_enabled ) {
            sch.m_enabled = true;
            m_jobMgr.activateJobs(sch);
        }
    }
    
    /**
     * handles disabling a schedule
     */
    public synchronized void disableSchedule(String guid)
            throws FatalException, GatewayException {        
        SchData sch = m_schMgr.getSchByGuid(guid);
        // The disable request is logged even when the schedule is already disabled.
        m_logger.logMsg(FACILITY, 13, sch.m_schID);

        // Disabling an already disabled schedule changes nothing; the flag is cleared before
        // deactivateJobs runs.
        if ( sch.m_enabled ) {
            sch.m_enabled = false;
            m_jobMgr.deactivateJobs(sch);
        }
    }
    
    /**
     * handles the setting of log level   
     */
    public synchronized void setLogLevel(int level) {
        m_logger.setLogCompLevels(level);
        m_logger.logMsg(FACILITY, 21, String.valueOf(level));
    }
    
    /**
     * handles enabling and disabling log events
     */
    public synchronized void setLogEvents(int events, int components) {
        m_logger.setLogCompEvents(events, components);
        // The event and component masks are logged in hexadecimal, for example 255 is written as
        // ff.
        m_logger.logMsg(FACILITY, 24,
                        Integer.toHexString(events),
                        Integer.toHexString(components));        
    }
    
    /**
     * resets the job of the given subscriber
     */
    public synchronized void resetSubscriber(String guid) throws FatalException {
        m_jobMgr.resetJob(guid);
    }
    
    /**
     * TODO: clean up the queues used for logs       
     */
    public synchronized void cleanLogQueues() throws FatalException {
        m_logger.logMsg(FACILITY, 200, 
                "cleaning log queues not implemented.");
    }
    
    /**
     * recover from missing logs for the given subscriber    
     */
    public synchronized void resetSubMissingLogRec(String guid) throws FatalException {
        // The job is reset first, and the message is logged only if that reset does not throw.
        m_jobMgr.resetSubMissingLogs(guid);

        // log message
        m_logger.logMsg(FACILITY, 200, 
                "resetting subscriber: recovering from missing log record");
    }
    
    /**
     * recover from missing messages for the given subscriber   
     */
    public synchronized void resetSubMissingMsg(String guid) throws FatalException {
        m_jobMgr.resetSubMissingMsgs(guid);        
    }    
    
    /**
     * The manager id is matched case-insensitively, so jobmgr reaches JobMgr; an id matching none
     * of the eight names drops the event without an error. AQLinkMgr is reached through the
     * message link manager, and the two notifiers through the agent.
     */
    public synchronized void notifyMgrs(String mgrId, String eventName,
                        Hashtable options) throws FatalException {        
    	// create an event and call the specified manager to handle
        Event event = new Event(EventConstants.EVT_NOTIFY, eventName, options);
        if ( "Agent".equalsIgnoreCase(mgrId) ) 
            m_agent.handleEvent(event);
        else if ( "JobMgr".equalsIgnoreCase(mgrId) )            
            m_jobMgr.handleEvent(event);
        else if ( "SchMgr".equalsIgnoreCase(mgrId) ) 
            m_schMgr.handleEvent(event);
        else if ( "DestMgr".equalsIgnoreCase(mgrId) ) 
            m_destMgr.handleEvent(event);
        else if ( "MsgLinkMgr".equalsIgnoreCase(mgrId) ) 
            m_linkMgr.handleEvent(event);
        else if ( "AQLinkMgr".equalsIgnoreCase(mgrId ) ) 
            m_linkMgr.getAQLinkMgr().handleEvent(event);
        else if ( "ConfigNotifier".equalsIgnoreCase(mgrId) ) 
            m_agent.getConfigNotifier().handleEvent(event);
        else if ( "CmdNotifier".equalsIgnoreCase(mgrId) ) 
            m_agent.getCmdNotifier().handleEvent(event);
        
    }    
}

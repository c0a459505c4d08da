package oracle.mgw.engine;

import java.util.Enumeration;
import java.util.Hashtable;

import oracle.mgw.common.Event;
import oracle.mgw.common.EventHandler;
import oracle.mgw.common.FatalException;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.SubParams;

/**
 * The SchMgr manages the agent's schedules.
 * It consists of a collection of SchData objects and methods of operation  
 * on them. 
 * <p>It does not handle propagation actions.
 */
public class SchMgr implements EventHandler {
    // schedule name to schedule hashtable
    private Hashtable  schs_byname = new Hashtable();
    // guid to schedule name hashtable
    private Hashtable  schs_guidNname = new Hashtable();

    private MgwLog      logger;
    
    /**
     * The two tables must stay in step: every guid in schs_guidNname names a schedule ID keyed in
     * schs_byname. Each Hashtable call is synchronized, but an update spans two calls.
     */
    public SchMgr() {
        logger = MgwLog.getMgwLogger();
    }
    
    /**
     * adds a new schedule differentiated by its guid    
     */
    public void addSch(SchData sch) throws FatalException {
        // map the schedule guid to the schedule name
        String schname = (String) schs_guidNname.put(sch.m_guid, 
                                                     sch.m_schID);
    
        // if we have a dupe schedule, throw an error
        if (schname != null)
            throw MgwUtil.FatalException(null,
                                         413,
                                         sch.m_guid);
    
        // add schedule to the schedule table
        SchData oldSch = (SchData) schs_byname.put(sch.m_schID, sch);
    
        // if we have a dupe schedule, throw an error
        if (oldSch != null)
            throw MgwUtil.FatalException(null,
                                          413,
                                          sch.m_schID);    
    }

    /**
     * deletes a schedule differentiated by its guid of its schedule   
     */
    public SchData delSchByGuid(String guid)
            throws GatewayException {
        // get schedule name from the schedule guid
        String schname = (String) schs_guidNname.remove(guid);
        // Error 426 carries the guid when the guid is unknown. It carries the schedule ID when the
        // guid is known but its schedule is missing; the guid entry is already removed by then.
        if ( schname == null )
            throw MgwUtil.GatewayException(null, 426, guid);

        // look for schedule and throw an error if we can't find it
        SchData sch = (SchData) schs_byname.remove(schname);
        if ( sch == null )
            throw MgwUtil.GatewayException(null, 426, schname);

        return sch;
    }
    
    /**
     * gets a schedule differentiated by its guid of its schedule    
     */
    public SchData getSchByGuid(String guid)
            throws GatewayException {
        // get schedule name from the schedule guid
        String schname = (String) schs_guidNname.get(guid);
        // Same lookup and error rules as delSchByGuid, but nothing is removed.
        if ( schname == null )
            throw MgwUtil.GatewayException(null, 426, guid);

        // look for schedule and throw an error if we can't find it
        SchData sch = (SchData) schs_byname.get(schname);
        if ( sch == null )
            throw MgwUtil.GatewayException(null, 426, schname);

        return sch;
    }    

    /**
     * find the right schedule for a subscriber based on its source and
     * destination queues and the agent's direction   
     */
    public SchData findScheduleForSub(SubParams subp) {

        // Linear scan returning the first match. Hashtable enumeration order is unspecified, so if
        // several schedules share source, destination and direction, which one is returned is not
        // defined.
        for ( Enumeration allSchs = schs_byname.elements(); allSchs.hasMoreElements(); ) {
            SchData sch = (SchData)allSchs.nextElement();
            // Queue names must match exactly, case included, and the direction must be equal.
            if ( sch.m_srcQName.equals(subp.getSrcQueueName()) &&
                 sch.m_destQName.equals(subp.getDestQueueName()) &&
                 sch.m_isInbound == subp.isInbound() ) return sch;
        }
        
        // Null means no schedule; NotifHandler then creates the subscriber's job deactivated.
        return null;
    }

    /**
     * Events routed here through notifyMgrs with "SchMgr" are discarded.
     */
    @Override
    public void handleEvent(Event event) {
        // do nothing for now
    }    
}

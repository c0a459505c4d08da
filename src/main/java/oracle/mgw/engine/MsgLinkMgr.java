/*
 * Registry of message links, stored by name with a second table from link guid to name, plus an
 * optional AQLinkMgr supplied from outside. Links are created from their parameters, and altered
 * or closed through their guid. Events go either to every link or to one named link. All table
 * access happens in synchronized methods of this instance, so the two tables stay in step.
 */
package oracle.mgw.engine;

import java.util.Enumeration;
import java.util.Hashtable;

import oracle.mgw.common.Event;
import oracle.mgw.common.EventConstants;
import oracle.mgw.common.EventHandler;
import oracle.mgw.common.FatalException;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgLink;
import oracle.mgw.common.MsgLinkParamsNFactory;
import oracle.mgw.drivers.aq.AQLinkMgr;

class MsgLinkMgr implements EventHandler
{
    protected MsgLinkMgr()
    {
    }

    protected AQLinkMgr getAQLinkMgr()
    {
        return aqLinkMgr;
    }

    protected void setAQLinkMgr(AQLinkMgr aqlm)
    {
        aqLinkMgr = aqlm;
    }

    protected synchronized MsgLink getLinkByName(String name)
    {
        return (MsgLink)nameLinks.get(name);
    }


    protected synchronized MsgLink getLinkByGuid(String guid)
    {
        MsgLink lk = null;
        String lname = (String)guidNname.get(guid);
        if (lname != null)
            lk = (MsgLink)nameLinks.get(lname);
        return lk;
    }


    /**
     * Rejects the link with FatalException 443 when either its guid or its name is already
     * registered, before anything is created. The link is built with maxThreads only after both
     * checks pass.
     */
    protected synchronized void addLink(MsgLinkParamsNFactory lp, int maxThreads)
    throws FatalException
    {
        if (guidNname.get(lp.getGuid()) == null
            && nameLinks.get(lp.getName()) == null)
        {
            MsgLink lk = lp.createMsgLink(maxThreads);
            guidNname.put(lp.getGuid(), lp.getName());
            nameLinks.put(lp.getName(), lk);            
            logger.logMsg(FACILITY, 4, lp.getName());
        }
        else
            throw MgwUtil.FatalException(null,443, lp.getName(), lp.getGuid());
    }


    /**
     * An unknown guid is only logged as message 423; otherwise the new parameters go to the
     * existing link object in place.
     */
    protected synchronized void alterLink(MsgLinkParamsNFactory lp)
    {
        MsgLink lk;
        String lname = (String)guidNname.get(lp.getGuid());
        if (lname == null)
            logger.logMsg(FACILITY, 423, lp.getGuid());
        else
        {
            lk = (MsgLink)nameLinks.get(lname);
            lk.alterLinkParams(lp);
            logger.logMsg(FACILITY, 6, lname);
        }
    }


    protected synchronized void delLink(String guid)
    {
        MsgLink lk;
        // remove both looks up and drops the guid entry, so a second delLink for the same guid
        // just logs 423.
        String lname = (String)guidNname.remove(guid);
        if (lname == null)
            logger.logMsg(FACILITY, 423, guid);
        else
        {
            lk = (MsgLink)nameLinks.remove(lname);
            lk.close();
            logger.logMsg(FACILITY, 5, lname);
        }
    }
    

    /**
     * A null event is ignored. A LINKNAME entry counts only in EVT_NOTIFY events. Without one, or
     * when it is all in any case, every local link and then the AQLinkMgr, if set, receives the
     * event.
     */
    public synchronized void handleEvent(Event event)
    {
         
        if (null == event)
        {
            return;
        }
        String linkName = null;
        if (event.getEventType() == EventConstants.EVT_NOTIFY)
        {
            Hashtable data = (Hashtable)event.getEventData();
            if (null != data)
            {
                linkName = (String)data.get(EVO_LINK_NAME);
            }
        }
        if (null == linkName || "all".equalsIgnoreCase(linkName))
        {           
            Enumeration allLinks = nameLinks.elements();
            while (allLinks.hasMoreElements())
            {                                                   
                MsgLink l = (MsgLink)allLinks.nextElement();
                l.handleEvent(event);
            }
            
            if (null != aqLinkMgr)
            {
                aqLinkMgr.handleEvent(event);
            }
        }
        else
        {
            // getLinkByName re-enters this object's monitor, which Java allows. A name found in
            // neither registry drops the event silently.
            MsgLink link = getLinkByName(linkName);
            if (null == link && null != aqLinkMgr)
            {
                link = aqLinkMgr.getLinkByName(linkName);
            }
            if (null != link)
            {
                link.handleEvent(event);
            }
        }

    }


    /**
     * Closes every local link, then asks the AQLinkMgr, if set, to close its own links.
     */
    protected synchronized void shutdown()
    {
        Enumeration allLinks = nameLinks.elements();
        while (allLinks.hasMoreElements())
        {
            MsgLink l = (MsgLink)allLinks.nextElement();
            l.close();
        }
        
        if (null != aqLinkMgr)
        {
            aqLinkMgr.closeLinks();
        }
    }
   
    private Hashtable nameLinks = new Hashtable();
    private Hashtable guidNname = new Hashtable();
    private AQLinkMgr aqLinkMgr = null;
    private MgwLog logger = MgwLog.getMgwLogger();

    private static final String FACILITY = "Engine";
    protected static final String EVO_LINK_NAME = "LINKNAME";
}

package oracle.mgw.engine;

import java.util.Hashtable;

import oracle.mgw.common.DestData;
import oracle.mgw.common.DestParams;
import oracle.mgw.common.Event;
import oracle.mgw.common.EventHandler;
import oracle.mgw.common.FatalException;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgLink;

/**
 * The DestMgr keeps the registered non-Oracle queues (by "queue@link" name)
 * and the AQ queues used by jobs, and registers them with their links.
**/
public class DestMgr implements EventHandler
{
  protected DestMgr(MsgLinkMgr linkMgr)
  {
    this.linkMgr = linkMgr;
    logger = MgwLog.getMgwLogger();
  }

  protected synchronized void addForeignDest(MsgLinkMgr lkMgr, DestParams dp)
  throws FatalException
  {
    // the name jobs use for a registered foreign queue
    String name = dp.getDestID() + "@" + dp.getLinkName();
    // A second queue with the same "queue@link" name or the same guid is rejected with error 444.
    if (foreignDests.get(name) != null || guidNname.get(dp.getGuid()) != null)
      throw MgwUtil.FatalException(null, 444, name, dp.getGuid());

    MsgLink link = lkMgr.getLinkByName(dp.getLinkName());
    if (link == null)
      throw MgwUtil.FatalException(null, 423, dp.getLinkName(), name);

    // data stays null here. The queue is registered with its link on the first getForeignDest.
    foreignDests.put(name, new DestEntry(dp, link));
    guidNname.put(dp.getGuid(), name);
  }

  protected synchronized String removeForeignDest(String guid)
  {
    String name = (String)guidNname.remove(guid);
    if (name == null)
      return null;
    DestEntry de = (DestEntry)foreignDests.remove(name);
    // Only a queue that was actually registered is unregistered from its link.
    if (de != null && de.data != null)
      de.link.unregisterDestination(de.data);
    return name;
  }

  protected synchronized MsgLink getForeignDestLink(String name)
  throws FatalException
  {
    DestEntry de = (DestEntry)foreignDests.get(name);
    if (de != null)
      return de.link;

    // not registered (yet): the link is named after the '@'
    int at = (name == null) ? -1 : name.lastIndexOf('@');
    MsgLink link = (at < 0) ? null : linkMgr.getLinkByName(name.substring(at + 1));
    if (link == null)
      throw MgwUtil.FatalException(null, 424, name);
    return link;
  }

  // registers the queue with its link on first use; null if that fails
  protected synchronized DestData getForeignDest(String name)
  {
    DestEntry de = (DestEntry)foreignDests.get(name);
    if (de == null)
    {
      logger.logMsg(FACILITY, 424, name);
      return null;
    }
    if (de.data == null)
    {
      try
      {
        // If this fails, data stays null and the next call tries to register again.
        de.data = de.link.registerDestination(de.params);
      }
      catch (GatewayException ge)
      {
        logger.logMsgEx(FACILITY, 434, name, de.params.getNativeName(), ge);
      }
    }
    return de.data;
  }

  protected MsgLink getAqLink()
  {
    return linkMgr.getAQLinkMgr().getNativeLink();
  }

  protected MsgLink getAqJmsLink()
  {
    return linkMgr.getAQLinkMgr().getJmsLink();
  }

  // AQ queues are registered once per link and counted per user
  protected synchronized DestData getAQDest(String name, boolean isJms)
  {
    Hashtable tab = isJms ? aqJmsDests : aqDests;
    DestEntry de = (DestEntry)tab.get(name);
    if (de == null)
    {
      MsgLink link = isJms ? getAqJmsLink() : getAqLink();
      // the destination id is the queue name: JobData compares and ungets by it
      DestParams dp = new DestParams(null, name,
        link.getLinkParamsNFactory().getName(), name, null, null);
      try
      {
        de = new DestEntry(dp, link);
        // The entry is stored only after registration succeeds, so a failure caches nothing and
        // returns null.
        de.data = link.registerDestination(dp);
      }
      catch (GatewayException ge)
      {
        logger.logMsgEx(FACILITY, 434, name, name, ge);
        return null;
      }
      tab.put(name, de);
    }
    // Each successful getAQDest counts one use and needs one ungetAQDest.
    de.refCount++;
    return de.data;
  }

  protected synchronized void ungetAQDest(String name, boolean isJms)
  {
    Hashtable tab = isJms ? aqJmsDests : aqDests;
    DestEntry de = (DestEntry)tab.get(name);
    if (de == null)
      return;
    // When the last user ungets, the queue is unregistered and dropped. An unknown name is
    // ignored.
    if (--de.refCount <= 0)
    {
      tab.remove(name);
      de.link.unregisterDestination(de.data);
    }
  }

  public void handleEvent(Event event)
  {
    // no DestMgr events are defined
  }

  private static class DestEntry
  {
    DestEntry(DestParams params, MsgLink link)
    {
      this.params = params;
      this.link = link;
    }
    DestParams params;
    MsgLink link;
    DestData data;
    int refCount;
  }

  private static final String FACILITY = "Engine";

  private MsgLinkMgr linkMgr;
  private MgwLog logger;

  /** foreign queues by "queue@link" name */
  private Hashtable foreignDests = new Hashtable();
  /** guid to foreign queue name */
  private Hashtable guidNname = new Hashtable();
  /** AQ queues of the native and the JMS link, by queue name */
  private Hashtable aqDests = new Hashtable();
  private Hashtable aqJmsDests = new Hashtable();
}

package oracle.mgw.drivers.aq;

import java.util.Hashtable;

import oracle.mgw.common.DestData;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.Trace;
import oracle.mgw.drivers.ConsumerParams;

/**
 * Oracle Advanced Queuing specific set of consumer parameters. 
 */
public class AQConsumerParams extends ConsumerParams
{
  /**
   * Must not be null, because alterParamsCheck calls isLevel on it unconditionally.
   */
  private Trace m_tracer;

  /** Indicates whether the underlying AQ link is a local or foreign link. This has effect on which parameter
   * changes are relevant for explicitly invalidating the consumer data cache. */
  private boolean m_isForeign;

  
  /**
   * Base constructor.
   * 
   * @param consId consumer ID
   * @param destination destination from which to receive
   * @param subName durable subscriber name (can be null if non-durable)
   * @param filter - the consumer filter condition
   * @param transformation - the name of the transformation to be applied (if transformed consumer)
   * @param isBrowser - browser mode of the consumer
   * @param isLogConsumer - is this log Queue consumer
   * @param msgParams - map of message param names/values
   * @param isForeign - is the underlying AQ link a foreign link rather than a local link 
   * @param tracer active tracer reference
   */
  public AQConsumerParams(String consId,
                          DestData destination,
                          String subName,
                          String filter,
                          String transformation,
                          boolean isBrowser,
                          boolean isLogConsumer,
                          Hashtable msgParams,
                          boolean isForeign,
                          Trace tracer)
  {
    super(consId, destination, subName, filter, transformation, isBrowser, isLogConsumer, msgParams);

    // need to remember whether we are dealing with a local or foreign link 
    m_isForeign = isForeign;
    m_tracer = tracer;
  }

  /**
   * Copy constructor - used for alter of consumer data cached locally (copy-on-write concept).
   * 
   * @param oldParams current consumer params
   * @param newFilter - (new) consumer filter condition
   * @param newTransform - name of the transformation to be applied to message payloads
   * @param newMsgParams - map of message param names/values
   */
  public AQConsumerParams(AQConsumerParams oldParams,
                          String newFilter,
                          String newTransform,
                          Hashtable newMsgParams)
  {
    // Only filter, transformation and message params change. Id, destination, subscriber, browser
    // mode and log-consumer flag are carried over unchanged.
    super(oldParams.m_id, oldParams.m_destination, oldParams.m_subName,
          newFilter, newTransform, oldParams.m_browser, oldParams.m_isLogConsumer, newMsgParams);

    m_isForeign = oldParams.m_isForeign;
    m_tracer = oldParams.m_tracer;
    // The reference count is copied, so swapping this copy into the cache keeps the number of
    // current users.
    setRefCount(oldParams.getRefCount());
  }

  /**
   * Check whether the new application properties of an alter import consumer action result in changes to the
   * current consumer parameters. This includes AQ transformation name and message filter.
   * 
   * @param filter - new consumer message filter condition
   * @param transformation - new transformation name
   * @param msgParams - new message parameters (original import Consumer properties)
   * @return integer indicating no need to change current consumer parameters (NO_CHANGE), parameters
   *         need to be changed and generated (PARAM_CHANGE), cache entry needs to be invalidated to
   *         generate and replace consumer parameters (CACHE_INVALIDATE)
   */
  public int alterParamsCheck(String filter,
                              String transformation,
                              Hashtable msgParams)
  {
    int result = NO_CHANGE;
    boolean logChange = m_tracer.isLevel(3);
    String logDesc = null;

    // compare transformation: only relevant for local consumers
    if ((!m_isForeign && !MgwUtil.isEqual(transformation, m_transformation, false)))
    {
      result = CACHE_INVALIDATE;
      if (logChange)
        logDesc = MgwUtil.format("transformation change: new={0}, old={1}", transformation, m_transformation);
    }

    // compare filter for change
    else if (!MgwUtil.isEqual(filter, m_filter, true))
    {
      result = PARAM_CHANGE;
      if (logChange)
        logDesc = "filter change";
    }

    // no cache invalidation yet
    // do parent class check for consumer message properties
    if (result < CACHE_INVALIDATE)
    {
      int parentResult = super.alterParamsCheck(msgParams);
      // The stronger of the two results wins, so a message-param invalidation overrides a
      // filter-only change.
      if (parentResult > result)
        result = parentResult;
    }

    if (logChange)
    {
      StringBuffer sb = new StringBuffer(300);
      sb.append("AQConsumerParams.alterParamsCheck: ").append("consId=").append(m_id).append(", result=").append(result);
      if (null != logDesc)
        sb.append("\n ").append(logDesc);

      m_tracer.trace(sb.toString(), 3);
    }

    return result;
  }
}

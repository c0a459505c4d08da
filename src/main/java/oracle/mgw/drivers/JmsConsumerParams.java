package oracle.mgw.drivers;

import java.util.Hashtable;

import oracle.mgw.common.DestData;
import oracle.mgw.common.MgwUtil;

/** <p>Consumer parameters for JMS consumers.</p>
 */

public class JmsConsumerParams extends ConsumerParams
{

  private boolean m_noLocal = false;

  /** Field JMS_PROP_NOLOCAL.
   */
  static final String JMS_PROP_NOLOCAL = "JMS_NOLOCAL";

  /**
   * Constructor
   * @param consId
   * @param dest
   * @param subName
   * @param filter
   * @param transformation
   * @param isBrowser
   * @param isLogConsumer
   * @param options
   */
  public JmsConsumerParams(String consId, DestData dest, String subName,
      String filter, String transformation, boolean isBrowser,
      boolean isLogConsumer, Hashtable options)
  {
    super(consId, dest, subName, filter, transformation,
        isBrowser, isLogConsumer, options);

    // A missing option reads as "false", so no-local is off unless it is set explicitly.
    m_noLocal = MgwUtil.str2boolean(MgwUtil.getString(options, JMS_PROP_NOLOCAL, "false"), false);
  }

  /**
   * Constructor
   * @param oldParams
   * @param filter
   * @param transformation
   * @param options
   */
  public JmsConsumerParams(JmsConsumerParams oldParams, String filter,
      String transformation, Hashtable options)
  {
    this(oldParams.getId(), oldParams.getDestination(), oldParams.getSubName(),
        filter, transformation, oldParams.isBrowser(), oldParams.isLogConsumer(), options);
    // The reference count is carried over so the replacement params keep the count held by the old
    // ones.
    setRefCount(oldParams.getRefCount());
  }


  /**
   * Check should altered parameters be cached for use by the next consumer
   * with the same ID, and whether the consume need to be recreated?
   * Methods should call check in sub-classes after running their own alter params
   * checks but before creating the new params
   * @param filter
   * @param transformation
   * @param options
   * @return int NO_CHANGE | RECREATE (consumer)
   */
  public int alterParamsCheck(String filter, String transformation, Hashtable options)
  {
    int returnVal = NO_CHANGE;
    boolean noLocal = MgwUtil.str2boolean(MgwUtil.getString(options, JMS_PROP_NOLOCAL, "false"), false);
    int cacheAction;

    // a selector cannot change in place: the consumers must be recreated
    if (!MgwUtil.isEqual(filter, m_filter, true))
      returnVal = CACHE_INVALIDATE;

    // the no-local option cannot change in place either
    if (noLocal != m_noLocal)
      returnVal = CACHE_INVALIDATE;

    // The base class judges the remaining options. The larger of the two codes is returned, so a
    // CACHE_INVALIDATE found here is not replaced by a smaller base result.
    cacheAction = super.alterParamsCheck(options);

    // if cache state has changed, consumer should be recreated
    returnVal = returnVal > cacheAction? returnVal: cacheAction;

    return returnVal;
  }

  /**
   * @return boolean
   */
  public boolean getNoLocal()
  {
    return m_noLocal;
  }

}

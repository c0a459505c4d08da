package oracle.mgw.drivers.aq;

import java.util.Hashtable;

import oracle.mgw.common.DestData;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.Trace;
import oracle.mgw.drivers.ProducerParams;

/**
 * Alters ProducerParams behavior for special needs of AQ: for destinations that are not
 * foreign, a change of the requested transformation results in CACHE_INVALIDATE.
 * <p>
 * <i>[for internal use of MGW]</i>
 */
public class AQProducerParams
  extends ProducerParams
{
  // instance variables

  private boolean m_isForeign;
  /**
   * Must be non-null, since alterParamsCheck calls isLevel on it unconditionally.
   */
  private Trace   m_tracer;

  // ---------------------------------------------------------------------------
  // constructors

  public AQProducerParams (String prodId, DestData dest, String transformation,
                           boolean isLogProducer, Hashtable options,
                           boolean isForeign, Trace tracer)
  {
    super(prodId, dest, transformation, isLogProducer, options);
    m_isForeign = isForeign;
    m_tracer = tracer;
  }

  /**
   * Create a copy of an existing AQProducerParams, but using a new transformation and options.
   */
  public AQProducerParams (AQProducerParams oldParams, String transformation,
                           Hashtable options)
  {
    // Keeps the id, destination, log flag and foreign flag. Only the transformation and options
    // change.
    super(oldParams.m_id, oldParams.m_destination, transformation,
          oldParams.m_isLogProducer, options);
    m_isForeign = oldParams.m_isForeign;
    m_tracer = oldParams.m_tracer;
    // The reference count is carried over so the copy can take the old entry's place without
    // resetting how many users it has.
    setRefCount(oldParams.getRefCount());
  }

  // ---------------------------------------------------------------------------
  // public methods

  /**
   * Compare this with the given parameters, and determine what type of
   * alteration action, if any, should be done to this producer in the cache.
   *
   * @param transformation transformation property
   * @param options producer options
   * @return comparison result code, i.e. NO_CHANGE or some alteration type
   */
  public int alterParamsCheck (String transformation, Hashtable options)
  {
    int result = NO_CHANGE;
    boolean logChange = m_tracer.isLevel(3);
    String logDesc = null;

    // For foreign destinations a transformation change alone never invalidates the cached
    // producer.
    if (! m_isForeign)
    {
      // check if transformation changed (case-sensitive compare); if change
      //  detected then the cached producer is invalidated
      if (! MgwUtil.isEqual(transformation, m_transformation, false))
      {
        result = CACHE_INVALIDATE;
        if (logChange)
        {
          logDesc = MgwUtil.format("transformation change: new={0}, old={1}",
                                   transformation, m_transformation);
        }
      }
    }

    // compare any standard properties; if stronger action is needed than
    //  what transformation check resulted in then use it
    if (result < CACHE_INVALIDATE)
    {
      int parentResult = super.alterParamsCheck(options);
      if (parentResult > result)
      {
        result = parentResult;
      }
    }

    if (logChange)
    {
      StringBuffer sb = new StringBuffer(300).
        append("AQProducerParams.alterParamsCheck: ").
        append("prodId=").append(m_id).
        append(", result=").append(result);

      if (null != logDesc)
      {
        sb.append("\n ").append(logDesc);
      }

      m_tracer.trace(sb.toString(), 3);
    }

    return result;
  }

} // AQProducerParams

package oracle.mgw.drivers;

import java.util.Hashtable;

import javax.jms.DeliveryMode;

import oracle.mgw.common.DestData;
import oracle.mgw.common.MgwUtil;

/**
 * Adds the JMS delivery-mode setting, read from the options, to the common producer parameters.
 */
public class JmsProducerParams extends ProducerParams
{
  private Integer m_persistence;
  
  /**
   * Constructor
   * 
   * @param prodId The gateway assigned ID of this producer.
   * @param dest DestData param obj of the associated destination.
   * @param transformation The transformation of messages from this producer. 
   *   Null if no transformation.
   * @param isLogProducer Indicator that this producer handles gateway log messages.
   * @param options
   */
  public JmsProducerParams( String prodId, DestData dest, String transformation, 
                            boolean isLogProducer, Hashtable options )
  {
    super( prodId, dest, transformation, isLogProducer, options );
    m_persistence = calculatePersistence( options );
  }

  
  /**
   * Special copy constructor for altering existing params.
   * @param oldParams The existing params to be copied with updates.
   * @param transformation The new transformation values.
   * @param options The option hashtable with new parameter values.
   */
  public JmsProducerParams( JmsProducerParams oldParams, String transformation, Hashtable options )
  {
    // The ID, destination and log flag come from the old params. The transformation and options
    // are the new ones, and the reference count carries over.
    this( oldParams.getId(), oldParams.getDestination(), transformation, oldParams.isLogProducer(), 
      options );
    // preserve ref count from current producer
    setRefCount( oldParams.getRefCount() );
  }


  /**
   * Compare param object with new values from others to determine how to handle
   * a request to alter that producer.
   * 
   * @param transformation
   * @param options
   * @return int action to take for the alteration
   */
  public int alterParamsCheck( String transformation, Hashtable options )
  {
    // A change in persistence alone gives CACHE_CHANGE. The larger of this and the superclass
    // result is returned, which assumes the action constants increase with severity.
    int returnVal = NO_CHANGE;

    // Calculate the persistence from options and check for change
    Integer persistence = calculatePersistence( options );
    if ( ! isEqual(persistence, m_persistence) )
    {
      returnVal = CACHE_CHANGE;
    }
    
    // Call superclass to check for other possibilities.
    int cacheAction = super.alterParamsCheck( options );
    
    // Return most severe action.
    returnVal = returnVal > cacheAction ? returnVal : cacheAction;
    return returnVal;
  }


  /**
   * Retrieve persistence for producer.
   * @return Persistence or null if 'unspecified'
   */
  public Integer getPersistence()
  {
    return m_persistence;
  }
  

  /**
   * Compare two Integer objects, either or both of which may be null.
   * If both are null, then return true; if the first is null but the 
   * second is not null, return false; etc. 
   * 
   * @param first Integer object to compare or null
   * @param second Integer object to compare or null
   *
   * @return boolean
   */
  private boolean isEqual( Integer first, Integer second )
  {
    // Both null counts as equal, so an unspecified setting that stays unspecified is not reported
    // as a change.
    if ( null == first )
    {
      if ( second != null )
      {
        return false;
      }
      return true;
    }
    else if ( null == second )
    {
      return false;
    }
    
    return first.equals( second );
  }
  
  
  /**
   * Parse the options and calculate the persistence setting for the producer.
   * 
   * @param options
   * @return Integer for persistence or null if 'unspecified'
   */
  private Integer calculatePersistence( Hashtable options )
  {
    Integer persistence;
    // DeliveryMode from the options, defaulting to persistent.
    String persistent = MgwUtil.getString( options,
             "JMS_DELIVERYMODE", "PERSISTENT");
    if (persistent.equalsIgnoreCase("NON_PERSISTENT"))
    {
      persistence = new Integer( DeliveryMode.NON_PERSISTENT );
    }
    else if (persistent.equalsIgnoreCase("PERSISTENT"))
    {
      persistence = new Integer( DeliveryMode.PERSISTENT );
    }
    // Unspecified
    else
    {
      persistence = null;
    }
    return persistence;
  }
}

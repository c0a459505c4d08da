package oracle.mgw.drivers;

import java.util.Hashtable;

import oracle.mgw.common.DestData;
import oracle.mgw.common.MgwUtil;

/**
 * Defines parameters for a consumer or producer while not subject to
 * change.
 */
public abstract class ConsumerProducerParams
{
   // Constants returned by alterParamsCheck to determine whether a parameter 
   // change has been made. 
   public static int NO_CHANGE        = 0;
   /**
    * These are non-final statics. alterParamsCheck in this class returns only NO_CHANGE or
    * CACHE_CHANGE.
    */
   public static int PARAM_CHANGE     = 1;
   public static int CACHE_CHANGE     = 2;
   public static int CACHE_INVALIDATE = 3;
   
   // Default options
   protected static boolean DEF_TEST_BAD_MESSAGES     = false;
   /**
    * Fallback values passed to str2boolean when an option is absent.
    */
   protected static boolean DEF_CHECK_BAD_MESSAGES    = false;
   protected static boolean DEF_PRESERVE_MSGID        = false;

   protected String    m_id;
   protected DestData  m_destination;
   protected String    m_transformation;
   protected int       m_refCount;
   protected boolean   m_testBadMsgs;
   protected boolean   m_checkBadMsgs;
   protected boolean   m_preserveMsgID;
   /**
    * Set only through setExceptionMsgHandler; the options are never read for it, and
    * alterParamsCheck ignores it.
    */
   protected boolean   m_isExceptionMsgHandler; // NOT an option!

   protected ConsumerProducerParams( String id, DestData dest,
                                     String transformation, Hashtable options,
                                     int refCount )
   {
      m_id = id;
      m_destination = dest;
      m_transformation = transformation;
      m_refCount = refCount;
      m_isExceptionMsgHandler = false;

      // Options are read once here. Later changes to the table do not reach these fields unless
      // setCommonOptions is called again.
      setCommonOptions( options );
   }
   
   protected void setCommonOptions( Hashtable options )
   {
      String optval;

      optval = MgwUtil.getString( options, "TEST_BAD_MESSAGES", null );
      m_testBadMsgs = 
         MgwUtil.str2boolean( optval, DEF_TEST_BAD_MESSAGES );

      optval = MgwUtil.getString( options, "CHECK_BAD_MESSAGES", null );
      m_checkBadMsgs = 
         MgwUtil.str2boolean( optval, DEF_CHECK_BAD_MESSAGES );

      optval = MgwUtil.getString( options, "PRESERVEMESSAGEID", null );
      m_preserveMsgID =
         MgwUtil.str2boolean( optval, DEF_PRESERVE_MSGID );
   }
   
   public String getId()
   {
      return( m_id );
   }

   public DestData getDestination()
   {
      return( m_destination );
   }

   public String getTransformation()
   {
      return( m_transformation );
   }

   public String getDestNativeName()
   {
      DestData dest = getDestination();
      return( ( null==dest ? null : dest.getDestParams().getNativeName() ) );
   }

   /**
    * Get current ref count of this object
    * @return The current ref count for this object
    */
   public int getRefCount()
   {
      return( m_refCount );
   }                                                                    

   /**
    * Set current ref count for this object
    * @param count The new ref count for this object
    **/
   public void setRefCount( int count )
   {
      // Not synchronized, unlike incRefCount and decRefCount, so it can overwrite a concurrent
      // increment.
      m_refCount = count;
   }                                                                    

   /**
    * increment ref count of this object
    * @return The new ref count for the object
    */
   public synchronized int incRefCount()
   {
      // Synchronized so concurrent increments and decrements are not lost. getRefCount reads
      // without the lock.
      return( ++m_refCount );
   }                                                                    

   /**
    * decrement ref count of this object
    * @return The new ref count for the object
    */
   public synchronized int decRefCount()
   {
      // The count stops at 0: decrementing from 1 gives 0, and decrementing again still returns 0
      // rather than -1.
      if ( m_refCount > 0 )
      {
         --m_refCount;
      }
      
      return( m_refCount );
   }                                                                    

   /**
    * This method determines if a param change has taken place so that
    * a cache invalidation can take place.  If the values are the same
    * as the current ones, no update is required.
    * @return The result of the alterParam change.
    *  NO_CHANGE indicates no cache change was detected.
    *  CACHE_CHANGE indicates a cache change has taken place.
    */
   public int alterParamsCheck( Hashtable options )
   {
      // Checks in a fixed order and stops at the first difference. A missing key is compared
      // against the default, so omitting TEST_BAD_MESSAGES while it is true reports a change.
      int result = NO_CHANGE;
      
      String optval = MgwUtil.getString( options, "TEST_BAD_MESSAGES", null );
      if( MgwUtil.str2boolean(optval,DEF_TEST_BAD_MESSAGES) != m_testBadMsgs )
      {
         result = CACHE_CHANGE;
      }
      else
      {
         optval = MgwUtil.getString( options, "CHECK_BAD_MESSAGES", null );
         if( MgwUtil.str2boolean(optval,DEF_CHECK_BAD_MESSAGES) != m_checkBadMsgs )
         {
            result = CACHE_CHANGE;
         }
         else
         {
            optval = MgwUtil.getString( options, "PRESERVEMESSAGEID", null );
            if( MgwUtil.str2boolean(optval,DEF_PRESERVE_MSGID) != m_preserveMsgID )
            {
               result = CACHE_CHANGE;
            }
         }
      }
      // Stored values are not updated here; the caller must apply the new options.
      return( result );
   }

  /**
   * Value of the TEST_BAD_MESSAGES option.
   */
   public boolean testBadMsgs()
   {
      return( m_testBadMsgs );
   }

   /**
    * Value of the CHECK_BAD_MESSAGES option.
    */
   public boolean checkBadMsgs()
   {
      return( m_checkBadMsgs );
   }

   public boolean isPreserveMsgID()
   {
      return( m_preserveMsgID );
   }

   public boolean isExceptionMsgHandler()
   {
      return( m_isExceptionMsgHandler );
   }

   public void setExceptionMsgHandler( boolean value )
   {
      m_isExceptionMsgHandler = value;
   }
}

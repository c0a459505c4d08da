package oracle.mgw.drivers;

import java.util.Hashtable;

import oracle.mgw.common.DestData;
import oracle.mgw.common.MgwUtil;

/**
 * Defines parameters for a consumer while not subject to change.
 *
 */
public class ConsumerParams extends ConsumerProducerParams
{
   // Subscriber name
   protected String  m_subName;

   // message selector
   protected String  m_filter;

   // whether reading with locking or nonlocking
   protected boolean m_browser;

   // True if this consumer is for log browsing
   protected boolean m_isLogConsumer;
   
   /**
    * Constructor for ConsumerParams provides values required by this
    * record.
    */
   public ConsumerParams( String consId, DestData dest,
			 String subName, String filter,
			 String transformation, boolean isBrowser,
                         boolean isLogConsumer, Hashtable options )
   {
      // Consumers start with a ref count of 0. The common options are parsed from options in the
      // superclass constructor.
      super( consId, dest, transformation, options, 0 );
      m_subName = subName;
      m_filter = filter;
      m_browser = isBrowser;
      m_isLogConsumer = isLogConsumer;
   }

   // Selector methods
   public String getSubName()
   {
      return( m_subName );
   }

   public String getFilter()
   {
      return( m_filter );
   }

   public boolean isBrowser()
   {
      return( m_browser );
   }

   /**
    * Check this consumer is for reading logged events.
    * @return true if for reading log events, otherwise false.
    */
   public boolean isLogConsumer()
   {
      return( m_isLogConsumer );
   }
   
   /**
    * Compares only the three common options. A change of subscriber, filter or browser flag is not
    * detected here.
    */
   public int alterParamsCheck( Hashtable options )
   {
      return( super.alterParamsCheck( options ) );
   }

   public String toTraceString()
   {
      // Needs a non-null destination with DestParams, or it throws NullPointerException.
      // getDestNativeName instead returns null for a missing destination.
      DestData dest = getDestination();
      StringBuffer sb = new StringBuffer( 500 );
      sb.append( "object: ").append( this ).append( "\n" );
      sb.append(" consumerId  : ").append( getId() ).append( "\n" );
      sb.append(" logConsumer : ").append( isLogConsumer() ).append( "\n" );
      sb.append(" destination : ").append( dest.getDestParams().getNativeName()).append( "\n" );
      sb.append(" isTopic     : ").append( dest.isTopic() ).append( "\n" );
      sb.append(" isTx        : ").append( dest.isTransactional() ).append( "\n" );
      sb.append(" subName     : ").append( MgwUtil.nvl_empty( getSubName()) ).append( "\n" );
      sb.append(" filter      : ").append( MgwUtil.nvl_empty( getFilter()) ).append( "\n" );
      sb.append(" transform   : ").append( MgwUtil.nvl_empty( getTransformation()) ).append( "\n" );
      sb.append(" isBrowser   : ").append( isBrowser() );
      // Optional lines are added only when true, so default output ends at isBrowser with no
      // trailing newline.
      if( isExceptionMsgHandler() )
      {
         sb.append( "\n" );
         sb.append(" excMsgHndlr : ").append( isExceptionMsgHandler() );
      }
      if( testBadMsgs() )
      {
         sb.append( "\n" );
         sb.append(" testBadMsgs : ").append( testBadMsgs() );
      }
      if( checkBadMsgs() )
      {
         sb.append( "\n" );
         sb.append(" checkBadMsgs: ").append( checkBadMsgs() );
      }
      return( sb.toString() );
   }
}

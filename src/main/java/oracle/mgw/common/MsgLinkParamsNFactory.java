package oracle.mgw.common;

/**
 * This abstract class provides information about the link parameters
 * and the factory method used to create the link.
 */
public abstract class MsgLinkParamsNFactory
{
   /**
    * Fields are protected so that subclasses implementing createMsgLink can read them directly.
    */
   protected String link_guid;
   protected String link_name;
   protected String link_user;
   protected String link_passwd;
   protected int    link_nConns;
   protected String link_inboundLogQ;
   protected String link_outboundLogQ;

   /**
    * Stores every value exactly as given, with no checks, so a null name or a zero or negative
    * connection count is kept as is.
    */
   public MsgLinkParamsNFactory( String guid, String name, String user, String pw,
                                 int nConns, String inboundLogQ, String outboundLogQ )
   {
      link_guid       = guid;
      link_name       = name;
      link_user       = user;
      link_passwd     = pw;
      link_nConns     = nConns;
      link_inboundLogQ  = inboundLogQ;
      link_outboundLogQ = outboundLogQ;
   }

   /**
    * Get the guid
    * @return The guid
    */
   public String getGuid()
   {
      return(link_guid);
   }

   /**
    * Get the name
    * @return The name
    */
   public String getName()
   {
      return(link_name);
   }

   /**
    * Get the user name
    * @return The user name
    */
   public String getUser()
   {
      return(link_user);
   }

   /**
    * Get the password
    * @return The password
    */
   public String getPassword()
   {
      return(link_passwd);
   }

   /**
    * Get the number of connections
    * @return The number of connections
    */
   public int getConns()
   {
      return(link_nConns);
   }

   /**
    * Get the inbound log queue
    * @return the inbound log queue
    */
   public String getInboundLogQ()
   {
      return(link_inboundLogQ);
   }

   /**
    * Get the outbound log queue
    * @return the outbound log queue
    */
   public String getOutboundLogQ()
   {
      return(link_outboundLogQ);
   }

   /**
    * Create a new Link with these properties.
    * @param driverFlags An integer representing flags for the
    *                          MsgLink.
    * @return a new MsgLink instance
    */
   public abstract MsgLink createMsgLink( int driverFlags );

   /**
    * Gateway-independent description of this link
    */
   public String msgLinkDescription( boolean isAlterLink )
   {
      // The base class always returns null and ignores isAlterLink; a subclass must override this
      // to give a real description.
      return( null );
   }
}

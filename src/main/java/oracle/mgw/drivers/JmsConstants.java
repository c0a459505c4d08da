package oracle.mgw.drivers;

/** <p>Class for constants that are specific to JMS functionality.</p>
 */

public class JmsConstants
{
  /**
   * Names of JMS message properties. MGW_PROP_MSG_SIZE holds the number of body bytes a log
   * consumer reads.
   */
  public static final String JMS_PROP_ORIGINAL_MSGID   = "OracleMGW_OriginalMessageID";
  public static final String JMS_PROP_JOBID            = "MGW_PROP_JOBID";
  public static final String JMS_PROP_MSG_SIZE         = "MGW_PROP_MSG_SIZE";

  public final static long EXPIRATION_MIN = 1000;      // minimum JMS expiration value supported
                                                       // by MGW: 1000 milliseconds

}

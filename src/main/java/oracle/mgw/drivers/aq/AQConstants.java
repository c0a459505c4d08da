/*
 * Holds the int and String constants of the AQ driver, grouped by use: MNV value type codes, TIBRV
 * field type codes, basic message flag values, payload and queue type codes, queue option and
 * storage codes, enqueue and dequeue options, message states, and defaults that point at one of
 * these codes. The class has no state or methods, and its values are compile-time constants.
 */
package oracle.mgw.drivers.aq;

/**
 * Collection of constants used by AQ classes.
 */
public class AQConstants
{
  // MNV value types
  public static final int MNV_TEXT_VALUE    = 1;
  /**
   * MNV codes run in order from text (1) to date (10) with no gaps, and no code is 0.
   */
  public static final int MNV_RAW_VALUE     = 2;
  public static final int MNV_BOOLEAN_VALUE = 3;
  public static final int MNV_BYTE_VALUE    = 4;
  public static final int MNV_SHORT_VALUE   = 5;
  public static final int MNV_INTEGER_VALUE = 6;
  public static final int MNV_LONG_VALUE    = 7;
  public static final int MNV_FLOAT_VALUE   = 8;
  public static final int MNV_DOUBLE_VALUE  = 9;
  public static final int MNV_DATE_VALUE    = 10;

  // TIBRV field types
  public static final int TIBRV_UNKNOWN     = 0;
  /**
   * TIBRV codes run from 0 (unknown) to 19 with no gaps; the array types (11 to 16) come after all
   * the scalar types.
   */
  public static final int TIBRV_BOOL        = 1;
  public static final int TIBRV_F32         = 2;
  public static final int TIBRV_F64         = 3;
  public static final int TIBRV_I8          = 4;
  public static final int TIBRV_I16         = 5;
  public static final int TIBRV_I32         = 6;
  public static final int TIBRV_I64         = 7;
  public static final int TIBRV_IPADDR32    = 8;
  public static final int TIBRV_IPPORT16    = 9;
  public static final int TIBRV_DATETIME    = 10;
  public static final int TIBRV_F32ARRAY    = 11;
  public static final int TIBRV_F64ARRAY    = 12;
  public static final int TIBRV_I8ARRAY     = 13;
  public static final int TIBRV_I16ARRAY    = 14;
  public static final int TIBRV_I32ARRAY    = 15;
  public static final int TIBRV_I64ARRAY    = 16;
  public static final int TIBRV_OPAQUE      = 17;
  public static final int TIBRV_STRING      = 18;
  public static final int TIBRV_XML         = 19;

  // basic message flags
  public static final int BOOLEAN_FALSE = 0;
  public static final int BOOLEAN_TRUE  = 1;
  /**
   * NULL (0) and NON_NULL (1) are followed by powers of two, so flags can be ORed into one value;
   * for example HEADER plus TEXT_BODY gives 2 | 4 = 6.
   */
  public static final int MGWBASICMSG_NULL      = 0;
  public static final int MGWBASICMSG_NON_NULL  = 1;
  public static final int MGWBASICMSG_HEADER    = 2;
  public static final int MGWBASICMSG_TEXT_BODY = 4;
  public static final int MGWBASICMSG_RAW_BODY  = 8;
  /**
   * The small and large text and raw markers are separate bits (16 to 128), so TEXT_BODY |
   * SMALL_TEXT = 20 records both the body kind and its size class.
   */
  public static final int MGWBASICMSG_SMALL_TEXT= 16;
  public static final int MGWBASICMSG_LARGE_TEXT= 32;
  public static final int MGWBASICMSG_SMALL_RAW = 64;
  public static final int MGWBASICMSG_LARGE_RAW = 128;

  // payload types
  public static final int UNKNOWN_PAYLOAD  = 0;
  public static final int VARIANT_PAYLOAD  = 1;
  public static final int OBJECT_PAYLOAD   = 2;
  public static final int RAW_PAYLOAD      = 3;
  // queue types
  public static final int UNKNOWN_QUEUE         = 0;
  public static final int NORMAL_QUEUE          = 1;
  public static final int EXCEPTION_QUEUE       = 2;
  public static final int NON_PERSISTENT_QUEUE  = 3;
  public static final int AQC_INFINITE          = -1;

  // queue params
  public static final int AQC_DONT_CHANGE        = -2;
  // multiple consumers
  public static final int AQC_TRANSACTIONAL      = 1;
  public static final int AQC_NONE               = 0;
  // storage parameters
  public static final int AQC_PCTFREE            = 6;
  public static final int AQC_PCTUSED            = 7;
  public static final int AQC_INITRANS           = 8;
  public static final int AQC_MAXTRANS           = 9;
  public static final int AQC_TABLESPACE         = 10;
  public static final int AQC_LOB                = 11;

  // enqueue visibility
  public static final int AQC_IMMEDIATE      = 1;
  public static final int AQC_ON_COMMIT      = 2;
  /**
   * The default is defined through AQC_ON_COMMIT, so changing that constant also changes the
   * default visibility.
   */
  public static final int DEFAULT_VISIBILITY = AQC_ON_COMMIT;
  /**
   * AQC_BEFORE has the same value as AQC_ON_COMMIT (2), so the two can only be told apart by the
   * option they are used with.
   */
  public static final int AQC_BEFORE = 2;
  public static final int AQC_TOP = 3;
  // dequeue delmode
  public static final int AQC_BROWSE         = 1;
  public static final int AQC_LOCKED         = 2;
  public static final int AQC_REMOVE         = 3;
  public static final int AQC_REMOVE_NODATA  = 4;
  /**
   * Dequeue mode defaults to AQC_REMOVE (3) by reference.
   */
  public static final int DEFAULT_DEQ_MODE   = AQC_REMOVE;
  // dequeue navigation
  public static final int AQC_FIRST_MESSAGE     = 1;
  public static final int AQC_NEXT_TRANSACTION  = 2;
  public static final int AQC_NEXT_MESSAGE      = 3;
  /**
   * The default is the literal 1, which equals AQC_FIRST_MESSAGE but is not tied to it, so
   * changing that constant leaves this default unchanged.
   */
  public static final int DEFAULT_NAVIGATION    = 1;
  // dequeue wait
  public static final int AQC_FOREVER        = 0xffffffff;
  /**
   * The hex literal 0xffffffff is the int -1, so AQC_FOREVER has the same value as AQC_INFINITE
   * and AQC_NEVER.
   */
  public static final int AQC_NO_WAIT        = 0;
  public static final int DEFAULT_WAIT       = AQC_NO_WAIT;
  // message state
  public static final int AQC_READY      = 0;
  public static final int AQC_WAITING    = 1;
  public static final int AQC_PROCESSED  = 2;
  public static final int AQC_EXPIRED    = 3;
  // enqueue delay
  public static final int AQC_NO_DELAY  = 0;
  public static final int DEFAULT_DELAY = AQC_NO_DELAY;
  // expiration
  public static final int AQC_NEVER           = -1;
  /**
   * Expiration defaults to AQC_NEVER, which is -1.
   */
  public static final int DEFAULT_EXPIRATION  = AQC_NEVER;
  // priority
  public static final int DEFAULT_PRIORITY    = 1;

  public static final int AQC_NO_ATTEMPTS = 0;
  
  public static final String MGW_SUBSCRIBER_PREFIX = "MGW_";
}

/*
 * Static helpers with no state: null defaults, hex conversion of byte arrays, string compare and
 * join, typed reads of system or given properties, MessageFormat shortcuts, and factories that
 * build exceptions whose text the gateway logger looks up by message code. The property readers
 * funnel into str2int and str2boolean, and the format overloads funnel into the array form.
 */
package oracle.mgw.common;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Properties;

public class MgwUtil
{
  public static final String EMPTY                 = "";
  public static final String DEFAULT_AGENT_NAME    = "DEFAULT_AGENT";

  public static final int MSG_SIZE_UNKNOWN  = -1;
  public static final int MSG_COUNT_UNKNOWN = -1;


  private MgwUtil()
  {
  }


  /**
   * True when value and mask share any set bit, not all of them: value 6 with mask 3 gives true,
   * and a mask of 0 always gives false.
   */
  public static boolean isBitSet( int value, int mask )
  {
    return (value & mask) != 0;
  }


  public static Object nvl( Object obj1, Object obj2 )
  {
    return (null == obj1) ? obj2 : obj1;
  }


  /**
   * Null gives the empty string; nvl_null below differs only in giving the text null.
   */
  public static String nvl_empty( Object obj )
  {
    return (null == obj) ? EMPTY : obj.toString();
  }


  public static String nvl_null( Object obj )
  {
    return (null == obj) ? "null" : obj.toString();
  }


  /**
   * Each byte becomes two lowercase hex digits, high nibble first, so 0xA5 gives a5. The & 0xf
   * drops the sign bits that >> copies in for negative bytes. Null gives null, and an empty array
   * gives an empty string.
   */
  public static String bytesToHex( byte[] bytes )
  {
    if( null == bytes ) return null;

    int lenBytes = bytes.length;
    char[] ca = new char[2*lenBytes];
    int cidx = 0;

    for( int bidx = 0; bidx < lenBytes; bidx++ )
    {
      byte by = bytes[bidx];
      ca[cidx++] = toHexChar( (byte) (( by >> 4) & 0xf ));
      ca[cidx++] = toHexChar( (byte) ( by & 0xf ));
    }

    return new String( ca );
  }


  /**
   * Accepts either case. Null or odd-length input gives null, and a non-hex character throws
   * IllegalArgumentException from valueOfHexChar.
   */
  public static byte[] hexToBytes( String str )
  {
    if( null == str ) return null;

    int lenChars = str.length();
    if( lenChars % 2 == 1 ) return null;

    byte[] bytes = new byte[lenChars/2];

    int bidx = 0;
    for( int cidx = 0; cidx < lenChars; )
    {
      // The first char of a pair is the high nibble, so 3f gives 3*16+15 = 63. The byte cast wraps
      // values over 127, so ff gives -1.
      int ival = valueOfHexChar( str.charAt(cidx++) )*16;
      ival += valueOfHexChar( str.charAt(cidx++) );
      bytes[bidx++] = (byte) ival;
    }


    return bytes;
  }


  /**
   * Only 0 to 15 are accepted; 11 gives b.
   */
  public static char toHexChar( int i )
  {
    if( i < 0 || i > 15 ) throw new IllegalArgumentException();

    return (char) (( i < 10 ) ?  '0'+i : 'a'+(i-10));
  }


  public static int valueOfHexChar( char c )
  {
    int val;

    if( c >= '0' && c <= '9' )
      val = c-'0';
    else if( c >= 'a' && c <= 'f' )
      val = c-'a'+10;
    else if( c >= 'A' && c <= 'F' )
      val = c-'A'+10;
    else
      throw new IllegalArgumentException();

    return val;
  }


  /**
   * Two nulls are equal. A null against a non-null is not, because equals and equalsIgnoreCase
   * return false for a null argument.
   */
  public static boolean isEqual( String str1, String str2, boolean caseSensitive  )
  {
    boolean result = false;

    if( null == str1 && null == str2 )
      result = true;
    else if( null != str1 )
    {
      result = (caseSensitive) ? str1.equals( str2 ) : str1.equalsIgnoreCase( str2 );
    }

    return result;
  }


  // Concatenates two strings same as + operator does, but
  // allows a separator string to be included
  //
  public static String concat( String str1, String str2, String sep )
  {
    // A null string is dropped, not joined: (a, null, -) gives a, (null, b, -) gives b, both null
    // give null, and a null sep gives ab.
    if( null != str1 )
    {
      if( null == str2 )
        return str1;

      return (null == sep) ? str1 + str2 : str1 + sep + str2;
    }
    else if( null != str2 )
      return str2;

    return null;
  }


  /**
   * A missing table, key or value gives defValue. A found value is cast to String, so it must be
   * one.
   */
  public static String getString( Hashtable ht, String key, String defValue )
  {
    if( null != ht )
    {
      Object o = ht.get( key );
      if( null != o ) return (String) o;
    }

    return defValue;
  }


  public static int getIntProperty( String key, int defValue )
  {
    return str2int( System.getProperty( key, null ), defValue );
  }


  public static boolean getBoolProperty( String key, boolean defValue )
  {
    return str2boolean( System.getProperty( key, null ), defValue );
  }


  public static int getIntProperty( Properties props, String key, int defValue )
  {
    return str2int( props.getProperty( key, null ), defValue );
  }


  public static boolean getBoolProperty( Properties props, String key, boolean defValue )
  {
    return str2boolean( props.getProperty( key, null ), defValue );
  }


  /**
   * Only null yields defValue. Other text is true only if it equals true ignoring case, so yes or
   * an empty string gives false, not the default.
   */
  public static boolean str2boolean( String str, boolean defValue )
  {
    boolean val = defValue;
    if( null != str )
    {
      val = Boolean.valueOf( str ).booleanValue();
    }

    return val;
  }


  /**
   * Integer.decode also takes 0x or # hex and leading-0 octal, so 0x10 gives 16 and 010 gives 8.
   * Unparsable or out-of-int-range text leaves defValue.
   */
  public static int str2int( String str, int defValue )
  {
    int val = defValue;
    if( null != str )
    {
      try
      {
        val = Integer.decode( str ).intValue();
      }
      catch( NumberFormatException ignore ){}
    }

    return val;
  }


  /**
   * Placeholders are {0}, {1} and so on. A single quote starts quoted text, so a literal
   * apostrophe is written twice.
   */
  public static String format( String pattern, Object[] args )
  {
    return MessageFormat.format( pattern, args );
  }


  public static String format( String pattern, Object arg )
  {
    return format( pattern, new Object[] { arg } );
  }


  public static String format( String pattern, Object arg0, Object arg1 )
  {
    return format( pattern, new Object[] { arg0, arg1 } );
  }


  public static String format( String pattern, Object arg0, Object arg1, Object arg2 )
  {
    return format( pattern, new Object[] { arg0, arg1, arg2 } );
  }


  public static String format( String pattern, Object arg0, Object arg1, Object arg2, Object arg3 )
  {
    return format( pattern, new Object[] { arg0, arg1, arg2, arg3 } );
  }


  public static String format( String pattern, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4 )
  {
    return format( pattern, new Object[] { arg0, arg1, arg2, arg3, arg4 } );
  }


  /**
   * Each factory gets the text for msgCode and its arguments from logger().getMsg, then passes the
   * code, that text and ex to the new exception. It returns the exception rather than throwing it,
   * so callers write throw FatalException(...), as getObjInstance does with GatewayException.
   */
  public static FatalException FatalException( Throwable ex, int msgCode )
  {
    String errm = logger().getMsg( msgCode );
    return new FatalException( msgCode, errm, ex );
  }


  public static FatalException FatalException( Throwable ex, int msgCode, String arg )
  {
    String errm = logger().getMsg( msgCode, arg );
    return new FatalException( msgCode, errm, ex );
  }


  public static FatalException FatalException( Throwable ex, int msgCode, String arg0, String arg1 )
  {
    String errm = logger().getMsg( msgCode, arg0, arg1 );
    return new FatalException( msgCode, errm, ex );
  }


  public static FatalException FatalException( Throwable ex, int msgCode, String arg0, String arg1, String arg2 )
  {
    String errm = logger().getMsg( msgCode, arg0, arg1, arg2 );
    return new FatalException( msgCode, errm, ex );
  }


  public static GatewayException GatewayException( Throwable ex, int msgCode )
  {
    String errm = logger().getMsg( msgCode );
    return new GatewayException( msgCode, errm, ex );
  }


  public static GatewayException GatewayException( Throwable ex, int msgCode, String arg )
  {
    String errm = logger().getMsg( msgCode, arg );
    return new GatewayException( msgCode, errm, ex );
  }


  public static GatewayException GatewayException( Throwable ex, int msgCode, String arg0, String arg1 )
  {
    String errm = logger().getMsg( msgCode, arg0, arg1 );
    return new GatewayException( msgCode, errm, ex );
  }


  public static GatewayException GatewayException( Throwable ex, int msgCode, String arg0, String arg1, String arg2 )
  {
    String errm = logger().getMsg( msgCode, arg0, arg1, arg2 );
    return new GatewayException( msgCode, errm, ex );
  }


  /**
   * Same pattern, except that the MessageException also takes mid as its first argument.
   */
  public static MessageException MessageException( MessageID mid, Throwable ex, int msgCode )
  {
    String errm = logger().getMsg( msgCode );
    return new MessageException( mid, msgCode, errm, ex );
  }


  public static MessageException MessageException( MessageID mid, Throwable ex, int msgCode, String arg )
  {
    String errm = logger().getMsg( msgCode, arg );
    return new MessageException( mid, msgCode, errm, ex );
  }


  public static MessageException MessageException( MessageID mid, Throwable ex, int msgCode, String arg0, String arg1 )
  {
    String errm = logger().getMsg( msgCode, arg0, arg1 );
    return new MessageException( mid, msgCode, errm, ex );
  }


  public static MessageException MessageException( MessageID mid, Throwable ex, int msgCode, String arg0, String arg1, String arg2 )
  {
    String errm = logger().getMsg( msgCode, arg0, arg1, arg2 );
    return new MessageException( mid, msgCode, errm, ex );
  }


  /**
   * Keeps the text after the last dot of toString(), so a default toString such as a.b.Foo@1f
   * gives Foo@1f. Text without a dot comes back whole, and null gives null.
   */
  public static String classNRef( Object obj )
  {
    if( null == obj ) return null;

    String s = obj.toString();

    int i = s.lastIndexOf( '.' );
    if( -1 == i ) return s;

    return s.substring( i+1 );
  }


  public static MgwLog logger()
  {
    return MgwLog.getMgwLogger();
  }


  /**
   * The class needs an accessible no-argument constructor. Only the four caught failures become a
   * GatewayException with CLASS_INST_ERR and the class name; other throwables, including those
   * from the constructor, pass through.
   */
  public static Object getObjInstance( String className )
      throws GatewayException
  {
    Class CL;
    Object obj;

    try
    {
      CL = Class.forName( className );
      obj = CL.newInstance();
    }
    catch( NoClassDefFoundError e )
    {
      // NoClassDefFoundError is an Error, not an Exception, so it needs its own catch; it can
      // arise when the class is found but something it links against is not.
      throw GatewayException( e, MsgCodes.CLASS_INST_ERR, className );
    }
    catch( ClassNotFoundException e )
    {
      throw GatewayException( e, MsgCodes.CLASS_INST_ERR, className );
    }
    catch( InstantiationException e )
    {
      throw GatewayException( e, MsgCodes.CLASS_INST_ERR, className );
    }
    catch( IllegalAccessException e )
    {
      throw GatewayException( e, MsgCodes.CLASS_INST_ERR, className );
    }

    return obj;
  }


  /**
   * Case-sensitive; null gives false.
   */
  public static boolean isDefaultAgentName( String str )
  {
    return DEFAULT_AGENT_NAME.equals( str );
  }

}

/*
 * Maps AQ payload type names to integer codes and back, where a name's code is its index in
 * s_typeNames. Names not found give UNKNOWN (-1), and codes outside the array give "UNKNOWN".
 */
package oracle.mgw.drivers.aq;

/**
 * internal use
 */
public class AQMessageType 
{
  public static final int UNKNOWN = -1;
  public static final int RAW=0;
  public static final int MGW_BASIC_MSG_T=1;
  public static final int MGW_TIBRV_MSG_T=2;
  //
  private static final int FIRST_TYPE = -1;
  private static final int LAST_TYPE = MGW_TIBRV_MSG_T;
  // order of type names must reflect code values above
  private static final String[] s_typeNames = {
    "RAW", "SYS.MGW_BASIC_MSG_T", "SYS.MGW_TIBRV_MSG_T"};
  private static final String UNKNOWN_TYPENAME = "UNKNOWN";
  
  private AQMessageType() {}
  
  public static int getTypeCode(String typeName)
  {
    int typeCode = UNKNOWN;
    for (int idx=0; idx<s_typeNames.length; idx++)
    {
      // The match ignores case, so "sys.mgw_basic_msg_t" returns 1. A null typeName throws
      // NullPointerException.
      if (typeName.equalsIgnoreCase(s_typeNames[idx]))
      {
        typeCode = idx;
        break;
      }
    }
    return typeCode;
  }
  
  public static String getTypeName(int typeCode)
  {
    // UNKNOWN (-1) passes the range check because FIRST_TYPE is -1, so it is excluded here before
    // indexing the array.
    if (isValidTypeCode(typeCode) && typeCode != UNKNOWN)
    {
      return s_typeNames[typeCode];
    }
    else
      return UNKNOWN_TYPENAME;
  }
  
  public static boolean isValidTypeCode(int typeCode)
  {
    return ((typeCode >= FIRST_TYPE) && (typeCode <= LAST_TYPE));
  }
}

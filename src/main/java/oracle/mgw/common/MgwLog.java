/*
 * Extends the generic Log with MGW trace levels, event bits and component bits, and configures
 * them from system properties when it is built. The constructor hands the primary level and the
 * MGW bundle to the base Log. It then reads one level per component, with primary passed as the
 * default, and one event mask per component, with a global mask as the default. That global mask
 * in turn takes secondary as its default. createLogger installs a single process-wide instance,
 * and getMgwLogger returns it. The is* predicates pass a fixed level to the base isLevel or
 * isEventLevel checks.
 */
package oracle.mgw.common;

/*
 * The MGW extension of the generic utility Log
 */
public class MgwLog extends Log
{
  // the MGW logging instance
  private static MgwLog s_logger        = null;
  // the MGW product identifier
  private static final String PRODUCT_NAME = "MGW";
  // the MGW resource bundle
  private static final String MGW_RESOURCE_BUNDLE = "oracle.mgw.common.MgwBundle";
  
  /* the MGW logging levels (integer values in increasing order 0 .. 4) */
  public static final int LOGGING_ONLY          = 0;

  public static final int TRACE_LITE            = 1;

  public static final int TRACE_HIGH            = 2;

  public static final int TRACE_DEBUG           = 3;

  public static final int TRACE_DEBUG_HIGH      = 4;
  
  /* the MGW event masks */
  public static final int LOG_EVENT_API_TRACE               = 0x01;
  /**
   * Event bits live in their own mask, separate from the component bits below, so these can reuse
   * the low values 0x01 to 0x04.
   */
  public static final int LOG_EVENT_API_TRACE_MSGLINK       = 0x02;
  public static final int LOG_EVENT_OPHANDLE                = 0x04;

  
  /* the MGW component bits */
  public static final int ENGINE                = 0x01<<4;
  /**
   * Component bits are shifted left by 4 so they sit above the low nibble, which setLogCompLevels
   * uses for the level; for example ENGINE is 0x10 and AQLINKMGR is 0x2000.
   */
  public static final int ADMIN_MGR             = 0x02<<4;
  public static final int CFNOTIFIER            = 0x04<<4;
  public static final int CMNOTIFIER            = 0x08<<4;
  public static final int AQDRIVER              = 0x10<<4;
  public static final int MQDRIVER              = 0x20<<4;
  public static final int RVDRIVER              = 0x40<<4;
  public static final int MQJMSDRIVER           = 0x80<<4;
  public static final int AQJMSDRIVER           = 0x100<<4;
  public static final int AQLINKMGR             = 0x200<<4;
 
  
  /* 
   * Test-only component bit (0x10000000), kept apart from the regular
   * component bits.
   */
  public static final int TEST = 0x01<<28;
  
  /* note: secondary is the default event mask for all components */
  public MgwLog(String logProperties,
                int primary,
                int secondary,
                ThrowableWrap throwableWrap) throws LogException
  {
    // The base Log must be built before any setLogLevel or setEventMask call below, because those
    // calls act on its state.
    super(MgwLog.PRODUCT_NAME, logProperties, primary,
          MgwLog.MGW_RESOURCE_BUNDLE,
          throwableWrap);
    int engineLevel       = MgwUtil.getIntProperty(MgwConstants.LOG_LEVEL_ENGINE, primary);
    int admMgrLevel       = MgwUtil.getIntProperty(MgwConstants.LOG_LEVEL_ADMIN_MGR, primary);
    int cfnotifierLevel   = MgwUtil.getIntProperty(MgwConstants.LOG_LEVEL_CFNOTIFIER, primary);
    int cmnotifierLevel   = MgwUtil.getIntProperty(MgwConstants.LOG_LEVEL_CMNOTIFIER, primary);
    int aqdriverLevel     = MgwUtil.getIntProperty(MgwConstants.LOG_LEVEL_AQDRIVER, primary);
    int rvdriverLevel     = MgwUtil.getIntProperty(MgwConstants.LOG_LEVEL_RVDRIVER, primary);
    int mqdriverLevel     = MgwUtil.getIntProperty(MgwConstants.LOG_LEVEL_MQDRIVER, primary);
    int mqjmsdriverLevel  =
      MgwUtil.getIntProperty(MgwConstants.LOG_LEVEL_MQJMSDRIVER, primary);
    int aqjmsdriverLevel  = 
      MgwUtil.getIntProperty(MgwConstants.LOG_LEVEL_AQJMSDRIVER, primary);
    int aqlinkmgrLevel    = 
      MgwUtil.getIntProperty(MgwConstants.LOG_LEVEL_AQLINKMGR, primary);

    // Event masks fall back in two steps: a component property missing falls back to the
    // all-components property, and that one falls back to secondary.
    int eventMask         = MgwUtil.getIntProperty(MgwConstants.LOG_EVENTS_ALL, secondary);
    int engineEvents      = MgwUtil.getIntProperty(MgwConstants.LOG_EVENTS_ENGINE, eventMask);
    int admMgrEvents      = MgwUtil.getIntProperty(MgwConstants.LOG_EVENTS_ADMIN_MGR, eventMask);
    int cfnotifierEvents  = MgwUtil.getIntProperty(MgwConstants.LOG_EVENTS_CFNOTIFIER, eventMask);
    int cmnotifierEvents  = MgwUtil.getIntProperty(MgwConstants.LOG_EVENTS_CMNOTIFIER, eventMask);
    int aqdriverEvents    = MgwUtil.getIntProperty(MgwConstants.LOG_EVENTS_AQDRIVER, eventMask);
    int rvdriverEvents    = MgwUtil.getIntProperty(MgwConstants.LOG_EVENTS_RVDRIVER, eventMask);
    int mqdriverEvents    = MgwUtil.getIntProperty(MgwConstants.LOG_EVENTS_MQDRIVER, eventMask);
    int mqjmsdriverEvents =
      MgwUtil.getIntProperty(MgwConstants.LOG_EVENTS_MQJMSDRIVER, eventMask);
    int aqjmsdriverEvents =
      MgwUtil.getIntProperty(MgwConstants.LOG_EVENTS_AQJMSDRIVER, eventMask);
    int aqlinkmgrEvents   = 
      MgwUtil.getIntProperty(MgwConstants.LOG_EVENTS_AQLINKMGR, eventMask);
    
    // set the component log levels
    if( engineLevel >= 0 )
      setLogLevel(engineLevel, ENGINE);
    // Each level is applied only when it is non-negative, so a negative value, whether from the
    // property or from primary, makes no setLogLevel call for that component.
    if( admMgrLevel >= 0 )
      setLogLevel(admMgrLevel, ADMIN_MGR);
    if( cfnotifierLevel >= 0 )
      setLogLevel(cfnotifierLevel, CFNOTIFIER);
    if( cmnotifierLevel >= 0 )
    	setLogLevel(cmnotifierLevel, CMNOTIFIER);
    if( aqdriverLevel >= 0 )
      setLogLevel(aqdriverLevel, AQDRIVER);
    if( rvdriverLevel >= 0 )
      setLogLevel(rvdriverLevel, RVDRIVER);
    if( mqdriverLevel >= 0 )
      setLogLevel(mqdriverLevel, MQDRIVER);
    if( mqjmsdriverLevel >= 0 )
      setLogLevel(mqjmsdriverLevel, MQJMSDRIVER);
    if( aqjmsdriverLevel >= 0 )
      setLogLevel(aqjmsdriverLevel, AQJMSDRIVER);
    if( aqlinkmgrLevel >= 0 )
      setLogLevel(aqlinkmgrLevel, AQLINKMGR);
    
    /* set the component event masks */
    if( eventMask != 0 )
      setAllEventMask(eventMask);
    // The all-components mask is applied first, and the per-component masks after it; a zero mask
    // makes no call.
    if( engineEvents != 0 )
      setEventMask(engineEvents, ENGINE);
    if( admMgrEvents != 0 )
      setEventMask(admMgrEvents, ADMIN_MGR);
    if( cfnotifierEvents != 0 )
      setEventMask(cfnotifierEvents, CFNOTIFIER);
    if( cmnotifierEvents != 0 )
    	setEventMask(cmnotifierEvents, CMNOTIFIER);
    if( aqdriverEvents != 0 )
      setEventMask(aqdriverEvents, AQDRIVER);
    if( rvdriverEvents != 0 )
      setEventMask(rvdriverEvents, RVDRIVER);
    if( mqdriverEvents != 0 )
      setEventMask(mqdriverEvents, MQDRIVER);
    if( mqjmsdriverEvents != 0 )
      setEventMask(mqjmsdriverEvents, MQJMSDRIVER);
    if( aqjmsdriverEvents != 0 )
      setEventMask(aqjmsdriverEvents, AQJMSDRIVER);
    if( aqlinkmgrEvents != 0 )
      setEventMask(aqlinkmgrEvents, AQLINKMGR);

  }
  
  /**
   * Create a logger with the given log level
   */
  public static void createLogger(String logProperties,
                                  int primary,
                                  int secondary,
                                  ThrowableWrap throwableWrap) throws LogException
  {
    // Only the first call builds a logger; later calls change nothing, even if they pass other
    // levels or masks.
    if( null == Log.getLogger() )
      Log.setLogger(new MgwLog(logProperties, primary, secondary, throwableWrap));
  }
  
  /**
   * Return the instance of the MgwLog for the process. Note that
   * the instance will be null if the logger was not set up.
   * 
   */
  public static MgwLog getMgwLogger()
  {
    // The cast throws ClassCastException if the installed logger is a Log that is not an MgwLog.
    return (MgwLog) Log.getLogger();
  }

  /**
   * Allows setting log levels for specified components (defaults to all)
   */
  public void setLogCompLevels(int logCompLevels)
  {
    // The low nibble holds the level and bits 4 to 30 hold components; the sign bit is dropped.
    // For example, 0x13 gives level 3 (TRACE_DEBUG) for ENGINE (0x10), while 0x03 has no component
    // bits and so sets level 3 for all components.
    int level = logCompLevels&0x0F;
    int comps = logCompLevels&0x7FFFFFF0;
    if (comps == 0)
    {
      setAllLogLevel(level);
    }
    else
    {
      setLogLevel(level, comps);
    }
  }

  /**
   * Allows setting log events for specified components (defaults to all)
   */
  public void setLogCompEvents(int events, int components)
  {
    // A components value of zero means every component, through ALL_COMPONENTS_MASK.
    if (components == 0)
    {
      setEventMask(events, Log.ALL_COMPONENTS_MASK);
    }   
    else
    {
      setEventMask(events, components);
    }
  }
  
  public boolean isTRACE_DEBUG(int comp)
  {
    return isLevel(TRACE_DEBUG,comp);
  }

  /**
   * The two-argument forms of these predicates also pass an event bit, so the check goes through
   * isEventLevel instead of isLevel.
   */
  public boolean isTRACE_DEBUG(int comp, int event)
  {
    return isEventLevel(TRACE_DEBUG,comp,event);
  }

  public boolean isTRACE_DEBUG_HIGH(int comp)
  {
    return isLevel(TRACE_DEBUG_HIGH,comp);
  }

  public boolean isTRACE_DEBUG_HIGH(int comp, int event)
  {
    return isEventLevel(TRACE_DEBUG_HIGH,comp,event);
  }

  public boolean isTRACE_HIGH(int comp)
  {
    return isLevel(TRACE_HIGH,comp);
  }

  public boolean isTRACE_HIGH(int comp, int event)
  {
    return isEventLevel(TRACE_HIGH,comp,event);
  }

  public boolean isTRACE_LITE(int comp)
  {
    return isLevel(TRACE_LITE,comp);
  }

  public boolean isTRACE_LITE(int comp, int event)
  {
    return isEventLevel(TRACE_LITE,comp,event);
  }

  public boolean isEventSet(int comp, int event)
  {
    // Passes the lowest level, LOGGING_ONLY, so the level part of the check is at its minimum and
    // the event bit decides the answer.
    return isEventLevel(LOGGING_ONLY, comp, event);
  }

  
  /**
   * Returns -1 when the property is unset and -2 when its text is not a decimal int (for example
   * "abc"); any other text is parsed as it stands and may itself be negative.
   */
  private int getIntProperty(String property)
  {
    String strval = System.getProperty(property);
    int returnVal;
    if (strval == null)
    {
      returnVal = -1;
    }
    else
    {
      try
      {
        returnVal = Integer.parseInt(strval);
      }
      catch (NumberFormatException nfe)
      {
        returnVal = -2;
      }
    }
    return returnVal;
  }

}

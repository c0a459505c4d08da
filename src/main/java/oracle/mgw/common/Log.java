package oracle.mgw.common;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
  * Class for logging and tracing. This class provides the following functionality:
  * 
  *     1. Log MGW error messages using entries from properties files.
  *
  *     2. Discretionary logging of arbitrary messages, errors and exceptions
  *
  *     3. Varying levels of logging and tracing, discretionary tracing by level and component
  *
  * Basic operation...
  *
  *     1. Create a logger instance using the constructor. 
  *  
  *        or
  *
  *     1. Create the singleton logger instance for an application. (See the static 
  *        method "createLogger()".) The static methods of this class may then be used.
  * 
  *     2. Terminate the logger instance once logging and/or tracing is finished. It is
  *        important to do this so that the log file gets closed. To do this...
  *     
  *        (a) Call the 'terminate()' method on a logger instance, or
  *        (b) Call the static method destroyLogger() for the singleton logger.
  *
  *     3. Once a logger instance has been terminated, it no longer writes anything.
  *        A new instance must be created.
  */
public class Log
{
  /*
  ** Logging levels.
  **
  ** "Logging only" is the level used for entries that are written regardless
  ** of the trace settings.
  */
  public final static int LOGGING_ONLY    = 0;

  /**
   * No trace events set within a trace level
   */
  public final static int NO_EVENTS       = 0;

  /**
   * Mask selecting all trace components
   */
  public final static int ALL_COMPONENTS_MASK  = 0x7FFFFFFF;

  /**
   * Maximum number of different trace component that can be used within a trace
   * level
   */
  public final static int MAX_COMPONENT_BITS = 31;

  /*
  ** Logging levels are an ascending order of verboseness; a level is enabled when
  ** it is less than or equal to the configured level. Log levels are set as a single
  ** number, trace levels are set (by component) as a number and a bit mask of events
  ** for each component. The event portion of a mask only applies to tracing; it has
  ** no relationship to logging.
  **
  */

  /*
  ** The singleton instance of the Log class.
  */
  private static Log s_logger = null;

  /**
   * Creates a singleton logger if it is not already existing.
   *
   * @param logFile  Full name of the log file.
   * @throws LogException
   */
  public static void createLogger(String   product,
                                  String   logFile,
                                  int      logLevel,
                                  String   bundleName,
                                  ThrowableWrap wrapper)
  throws LogException
  {
    // Only the first call creates the singleton. Later calls are ignored without error, even if
    // they pass a different file, level or bundle. To reconfigure, call destroyLogger first.
    if (null == s_logger)
    {
      s_logger = new Log( product, logFile, logLevel, bundleName, wrapper );
    }
  } /* createLogger() */

  /**
   * Terminates the singleton logger instance.
   */
  public static void destroyLogger()
  {
    // Calling this again, or before createLogger, does nothing.
    if (null != s_logger)
    {
      // The log file is closed before the reference is dropped, so a later createLogger opens the
      // file afresh.
      s_logger.terminate();
      s_logger = null;
    }
  } /* destroyLogger() */
  
  /**
   * Gets the singleton logger instance.
   * 
   * @return Singleton logger instance (may be null).
   */
  public static Log getLogger()
  {
    // Null before createLogger and after destroyLogger, so static callers must check it.
    return s_logger;
  }
  /**
   * This method sets Singleton logger instance.
   * @param logger Log instance
   */
  public static void setLogger(Log logger)
  {
    // The previous singleton is not terminated here. Its log file stays open until someone calls
    // terminate on it.
    s_logger = logger;
  }

  /**
   * Constructor <br>
   * 
   * Constructor for a new logger instance.
   * 
   * @param product Product name written with each entry.
   * @param logFile Full name of the log file.
   * @param logLevel Logging level.
   * @param bundleName Resource bundle name. 
   * @param wrapper Optional wrapper applied to logged throwables.
   * @throws LogException
   */
  public Log(
	  String   product,
	  String   logFile,
	  int      logLevel,
	  String   bundleName,
	  ThrowableWrap wrapper)
  throws LogException
  {
    // The field initializers have already allocated both component arrays, so every component
    // starts at this level. Event masks start at 0 (NO_EVENTS), so isEventLevel stays false until
    // setEventMask is called.
    setAllLogLevel(logLevel);
    m_product = product;
    m_logFile = logFile;
    m_logWriter = null;
    m_bundle = null;
    m_wrapper = wrapper;

    FileOutputStream fos = null;
    try
    {
      // Append mode keeps any earlier entries in the file. The PrintWriter auto-flushes on
      // println, so each entry reaches the file without waiting for terminate.
      fos = new FileOutputStream(m_logFile, true);
      m_logWriter = new PrintWriter(fos, true);
    }
    catch (FileNotFoundException e)
    {
      String errm = "Unable to open log file: " + m_logFile;
      // A file that cannot be opened fails construction, so no instance exists to log anything.
      throw new LogException(0, errm, e);
    }

    // With a null bundle name, getMsg returns null for every code. The logMsg entries then carry
    // the text "null".
    if (null != bundleName)
    {
      try
      {
        m_bundle = ResourceBundle.getBundle(bundleName);
      }
      catch (MissingResourceException e)
      {
        String errm = "Unable to find resource bundle: " + bundleName;
        throw new LogException(0, errm, e);
      }
    }
    // Timestamps use a 24-hour clock with second precision. SimpleDateFormat keeps mutable state,
    // which is why writeToFile locks on this formatter.
    m_dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
  } /* Log() */

  /**
   * Gets the current logging level of this instance. <br>
   * 
   * Gets the logging level of this logger instance. 
   * 
   * @return Logging level. 
   */
  public int getLogLevel()
  {
    return m_logLevel;
  }

  /**
   * Gets the current logging level for the specified trace component. <br>
   * 
   * Gets the logging level for the specified trace component. 
   *
   * @param component  Trace component (a bit mask).
   * @return Logging level. 
   */
  public int getLogLevel(int component)
  {
    // Only the lowest set bit of component is consulted. For example, component 0x6 (bits 1 and 2)
    // reads the level stored for bit 1. Component 0 yields LOGGING_ONLY, so only level-0 checks
    // pass.
    int idx = getLowestBitSet( component );
    return (-1 == idx) ? LOGGING_ONLY : m_componentLevels[idx];
  }

  /**
   * Sets the default logging level of this instance. <br>
   * 
   * Sets the logging level used when no trace component is given.
   *
   * @param logLevel Logging level.
   */
  public void setLogLevel(int logLevel)
  {
    m_logLevel = logLevel;
  }

  /**
   * Gets the trace event mask for the specified trace component. <br>
   * 
   * Gets the trace event mask for the specified trace component.
   * 
   * @param component  Trace component (a bit mask).
   * @return Trace event mask (a bit mask).
   */
  public int getEventMask(int component)
  {
    int idx = getLowestBitSet( component );
    // The same lowest-bit rule applies as for levels. Component 0 yields NO_EVENTS, which makes
    // every isEventLevel check false.
    return (-1 == idx) ? NO_EVENTS : m_componentEvents[idx];
  }

  /**
   * Sets the trace event mask for the specified trace component. <br>
   * 
   * Sets the trace event mask for the specified trace component.
   * 
   * @param eventMask Trace event mask (a bit mask).
   * @param component Trace component (a bit mask).
   */
  public void setEventMask(int eventMask, int component)
  {
    // Every set bit from 0 to 30 receives the mask. For example, component 0x5 sets slots 0 and 2.
    // Bit 31, the sign bit, has no slot and is ignored.
    for ( int ii = 0; ii < MAX_COMPONENT_BITS; ii++ )
    {
      if ((component & (1 << ii)) != 0) 
        m_componentEvents[ii] = eventMask;
    }
  }

  /**
   * Sets the trace event mask for all trace components. <br>
   * 
   * Sets the trace event mask for all trace components.
   * 
   * @param eventMask Trace event mask (a bit mask).
   */
  public void setAllEventMask(int eventMask)
  {
    setEventMask(eventMask, ALL_COMPONENTS_MASK);
  }

  /**
   * Set the logging level for the specified trace components. <br>
   * 
   * Sets the trace level for the specified trace components.
   * 
   * @param logLevel Logging level.
   * @param component Trace component (a bit mask).
   */
  public void setLogLevel(int logLevel, int component)
  {
    // Every set bit from 0 to 30 receives the level. For example, component 0x3 sets slots 0 and
    // 1. Bit 31 is ignored.
    for ( int ii = 0; ii < MAX_COMPONENT_BITS; ii++ )
    {
      if ((component & (1 << ii)) != 0) 
        m_componentLevels[ii] = logLevel;
    }
  }

  /**
   * Sets the logging level for all trace components. <br>
   * 
   * Sets the logging level for all trace components.
   * 
   * @param logLevel Logging level.
   */
  public void setAllLogLevel(int logLevel)
  {
    // The default level is set first, then all 31 component slots. Any per-component override must
    // come after this call, or it is overwritten.
    setLogLevel(logLevel);
    setLogLevel(logLevel, ALL_COMPONENTS_MASK);
  }

  /**
   * Tests if the specified logging level is set. <br>
   * 
   * Tests if the specified logging level is set.
   *
   * @param logLevel Logging level.
   * @return True if specified logging level is on, Otherwise false.
   */
  public boolean isLevel(int logLevel)
  {
    // Levels ascend in verbosity. With a configured level of 3, levels 0 to 3 pass and 4 fails.
    // LOGGING_ONLY passes whenever the configured level is not negative.
    return (logLevel <= m_logLevel);
  }

  /**
   * Tests if the specified logging level and component is set. <br>
   * 
   * Tests if the specified logging level and trace component is set. 
   *
   * @param logLevel Logging level.
   * @param component  Trace component (a bit mask).
   * @return True if specified logging level for the specified trace component is on,
   * otherwise false.
   */
  public boolean isLevel(int logLevel, int component)
  {
    return (logLevel <= getLogLevel(component));
  }


  /*--------------------------------------------------------------------------
  **  Trace events consist of a trace level and a bit mask.
  **------------------------------------------------------------------------*/

  /**
   * Tests if the specified trace level and component is set. <br>
   * 
   * Tests if the specified trace level and component is set.
   *
   * @param logLevel Logging level.
   * @param component  component Trace component(s); a bit mask.
   * @param event Trace event; a bit mask.
   * @return True if specified logging level for the specified trace component
   * and trace event is on, otherwise false.
   */
  public boolean isEventLevel(int logLevel, int component, int event)
  {
    // Both tests read the slot of the lowest set bit of component. The level must be enabled and
    // the event must share a bit with that slot's mask, so event 0 never passes.
    return ((logLevel <= getLogLevel(component))
            && ((event & getEventMask(component)) != 0));
  }

  /*--------------------------------------------------------------------------
  **  Log a message from the resource bundle and its parameters if any.
  **------------------------------------------------------------------------*/

  /**
   * Log a message. <br>
   * The message text is taken from the resource bundle.
   *
   * @param facility Facility or component that is logging the message.
   * @param msgCode Message code from the properties file.
   */
  public void logMsg(
    String facility,
    int    msgCode)
  {
    // The message code also fills the code column of the entry header. A code missing from the
    // bundle logs the text "null".
    writeToFile(facility, String.valueOf(msgCode), getMsg(msgCode));
  }

  /**
   * Log a message. <br>
   * The message text is taken from the resource bundle and formatted with the arguments.
   *
   * @param facility - Facility or component that is logging the message
   * @param msgCode - Message code from the properties file
   * @param arg0 - Message argument
   */
  public void logMsg(
    String facility,
    int    msgCode,
    String arg0)
  {
    writeToFile(facility, String.valueOf(msgCode), getMsg(msgCode, arg0));
  }

  /**
   * Log a message. <br>
   * The message text is taken from the resource bundle and formatted with the arguments.
   *
   * @param facility - Facility or component that is logging the message
   * @param msgCode - Message code from the properties file
   */
  public void logMsg(
    String facility,
    int    msgCode,
    String arg0,
    String arg1)
  {
    writeToFile(facility, String.valueOf(msgCode), getMsg(msgCode, arg0, arg1));
  }


  /**
   * Log a message. <br>
   * The message text is taken from the resource bundle and formatted with the arguments.
   *
   * @param facility - Facility or component that is logging the message
   * @param msgCode - Message code from the properties file
   */
  public void logMsg(
    String facility,
    int    msgCode,
    String arg0,
    String arg1,
    String arg2)
  {
    writeToFile(facility, String.valueOf(msgCode), getMsg(msgCode, arg0, arg1, arg2));
  }

  /**
   * Log a message. <br>
   * The message text is taken from the resource bundle and formatted with the arguments.
   *
   * @param facility - Facility or component that is logging the message
   * @param msgCode - Message code from the properties file
   */
  public void logMsg(
    String facility,
    int    msgCode,
    String arg0,
    String arg1,
    String arg2,
    String arg3)
  {
    writeToFile(facility, String.valueOf(msgCode), getMsg(msgCode, arg0, arg1, arg2, arg3));
  }

  /**
   * Log a message. <br>
   * The message text is taken from the resource bundle and formatted with the arguments.
   *
   * @param facility - Facility or component that is logging the message
   * @param msgCode - Message code from the properties file
   */
  public void logMsg(
    String facility,
    int    msgCode,
    String arg0,
    String arg1,
    String arg2,
    String arg3,
    String arg4)
  {
    writeToFile(facility, String.valueOf(msgCode), getMsg(msgCode, arg0, arg1, arg2,
                                                          arg3, arg4));
  }

  /**
   * Log a message and throwable. <br>
   * The message text is taken from the resource bundle.
   *
   * @param facility  Facility or component that is logging the message
   * @param msgCode   Message code from the properties file
   * @param throwable Errors or Exceptions 
   */
  public void logMsgEx(
    String facility,
    int    msgCode,
    Throwable  throwable)
  {
    StringBuffer sb = new StringBuffer(500);

    // A null throwable is written as the text "null throwable" rather than failing.
    sb.append(getMsg(msgCode)).append("\n").append(exp2String(throwable));

    writeToFile(facility, String.valueOf(msgCode), sb.toString());
  }

  /**
   * Log a message and throwable. <br>
   * The message text is taken from the resource bundle and formatted with the arguments.
   *
   * @param facility  Facility or component that is logging the message
   * @param msgCode   Message code from the properties file
   * @param throwable Errors or Exceptions 
   */
  public void logMsgEx(
    String facility,
    int    msgCode,
    String arg0,
    Throwable  throwable)
  {
    StringBuffer sb = new StringBuffer(500);

    sb.append(getMsg(msgCode, arg0)).append("\n").append(exp2String(throwable));

    writeToFile(facility, String.valueOf(msgCode), sb.toString());
  }


  /**
   * Log a message and throwable. <br>
   * The message text is taken from the resource bundle and formatted with the arguments.
   *
   * @param facility  Facility or component that is logging the message
   * @param msgCode   Message code from the properties file
   * @param throwable Errors or Exceptions 
   */
  public void logMsgEx(
    String facility,
    int    msgCode,
    String arg0,
    String arg1,
    Throwable  throwable)
  {
    StringBuffer sb = new StringBuffer(500);

    sb.append(getMsg(msgCode, arg0, arg1)).append("\n").append(exp2String(throwable));

    writeToFile(facility, String.valueOf(msgCode), sb.toString());
  }


  /**
   * Log a message and throwable. <br>
   * The message text is taken from the resource bundle and formatted with the arguments.
   *
   * @param facility  Facility or component that is logging the message
   * @param msgCode   Message code from the properties file
   * @param throwable Errors or Exceptions 
   */
  public void logMsgEx(
    String facility,
    int    msgCode,
    String arg0,
    String arg1,
    String arg2,
    Throwable  throwable)
  {
    StringBuffer sb = new StringBuffer(500);

    sb.append(getMsg(msgCode, arg0, arg1, arg2)).append("\n").append(exp2String(throwable));

    writeToFile(facility, String.valueOf(msgCode), sb.toString());
  }


  /**
   * Log a message and throwable. <br>
   * The message text is taken from the resource bundle and formatted with the arguments.
   *
   * @param facility  Facility or component that is logging the message
   * @param msgCode   Message code from the properties file
   * @param throwable Errors or Exceptions 
   */
  public void logMsgEx(
    String facility,
    int    msgCode,
    String arg0,
    String arg1,
    String arg2,
    String arg3,
    Throwable  throwable)
  {
    StringBuffer sb = new StringBuffer(500);

    sb.append(getMsg(msgCode, arg0, arg1, arg2, arg3)).append("\n").append(exp2String(throwable));

    writeToFile(facility, String.valueOf(msgCode), sb.toString());
  }


  /**
   * Log a message and throwable. <br>
   * The message text is taken from the resource bundle and formatted with the arguments.
   *
   * @param facility  Facility or component that is logging the message
   * @param msgCode   Message code from the properties file
   * @param throwable Errors or Exceptions 
   */
  public void logMsgEx(
    String facility,
    int    msgCode,
    String arg0,
    String arg1,
    String arg2,
    String arg3,
    String arg4,
    Throwable  throwable)
  {
    StringBuffer sb = new StringBuffer(500);

    sb.append(getMsg(msgCode, arg0, arg1, arg2, arg3, arg4)).append("\n").append(exp2String(throwable));

    writeToFile(facility, String.valueOf(msgCode), sb.toString());
  }

  /*--------------------------------------------------------------------------
  **  Log a message, etc; regardless of log level, etc. Generally used for
  **  errors and other discretionary logging.
  **------------------------------------------------------------------------*/

  /**
   * Log a message. <br>
   * Provide the pre-formatted message. The assumption is that any
   * formatting has been done.
   * 
   *
   * @param facility Facility or component that is logging the message
   * @param message Pre-formatted message
   */
  public void log(String facility, String message)
  {
    // A null throwable means no stack trace is appended.
    log(facility, message, null);
  }

  /**
   * Log a message and throwable. <br>
   * Provide the pre-formatted message. The assumption is that any
   * formatting has been done. A Throwable is provided as an optional
   * parameter
   *
   * @param facility Facility or component that is logging the message
   * @param message Pre-formatted message
   * @param throwable Throwable (Exception or Error)
   */
  public void log(String facility, String message, Throwable throwable)
  {
    // Unlike logMsgEx, a null throwable appends nothing here.
    if (null != throwable)
    {
      StringBuffer sb = new StringBuffer(500);
      sb.append(message).append("\n").append(exp2String(throwable));
      message = sb.toString();
    }
    // The entry is written with level LOGGING_ONLY and code "LOG", whatever the configured level.
    writeToFile(facility, "LOG", message);
  }

  /**
   * Log an exception. <br>
   * Log a Throwable (Exception or Error) only
   *
   * @param facility Facility or component that is logging the message
   * @param throwable Throwable (Exception or Error)
   */
  public void exception(String facility, Throwable throwable)
  {
    // The entry is written unconditionally, with code "EXCEPTION" and level 0.
    writeToFile( facility, "EXCEPTION", exp2String(throwable), LOGGING_ONLY, true );
  }

  /*--------------------------------------------------------------------------
  ** Discretionary tracing of a message and Exception. The message is written
  ** only if the given trace level is enabled.
  **------------------------------------------------------------------------*/


  /**
   * Trace message providing the trace level. <br>
   * Log a Trace message only. Clients will typically check for the level 
   * before calling this method or they may not call this method at all.
   *
   * @param facility - Facility or component that is logging the message
   * @param message - Any message that needs to be logged
   * @param traceLevel - Trace known and logging level
   */
  public void trace(
    String facility,
    String message,
    int traceLevel)
  {
    // Without a component, only the default level is checked; the component levels are not used.
    if (isLevel(traceLevel))
    {
      doTrace( facility, message, null, traceLevel );
    }
  }

  /**
   * Trace message and throwable providing the trace level. <br>
   * Clients will typically check for the level 
   * before calling this method or they may not call this method at all.
   *
   * @param facility - Facility or component that is logging the message
   * @param message - Any message that needs to be logged
   * @param throwable - Throwable (Exception or Error).
   * @param traceLevel - Trace known and logging level
   */
  public void trace(
    String facility,
    String message,
    Throwable  throwable,
    int traceLevel)
  {
    if (isLevel(traceLevel))
    {
      doTrace( facility, message, throwable, traceLevel );
    }
  }

  /**
   * Trace the specified message providing trace level and trace component. <br>
   * Log a Trace message only. Clients will typically check for the level before
   * calling this method or they may not call this method at all.
   *
   * @param facility Facility or component that is logging the message
   * @param message Any message that needs to be logged
   * @param traceLevel Trace known and logging level
   * @param component Trace component (a bit mask)
   */
  public void trace(String facility,
                    String message,
                    int traceLevel,
                    int component )
  {
    // Only the level of the lowest set bit of component decides. No trace overload checks event
    // masks; that is left to isEventLevel.
    if (isLevel(traceLevel, component ))
    {
      doTrace( facility, message, null, traceLevel );
    }
  }

  /**
   * Trace the specified message providing trace level and trace component. <br>
   * Log a Trace message only. Clients will typically check for the level before
   * calling this method or they may not call this method at all.
   *
   * @param facility Facility or component that is logging the message
   * @param message Any message that needs to be logged
   * @param messagePrefix Optional prefix put in brackets before the message
   * @param traceLevel Trace known and logging level
   * @param component Trace component (a bit mask)
   */
  public void trace(String facility,
                    String message,
                    String messagePrefix,
                    int traceLevel,
                    int component )
  {
    if (isLevel(traceLevel, component ))
    {
      // A null prefix leaves the message unchanged.
      doTrace( facility, appendPrefix( messagePrefix, message ),
               null, traceLevel );
    }
  }

  /**
   * Trace the specified message providing throwable, trace level and trace 
   * component.<br>
   * Clients will typically check for the level
   * before calling this method or they may not call this method at all.
   *
   * @param facility Facility or component that is logging the message
   * @param message Any message that needs to be logged
   * @param throwable Throwable (Exception or Error).
   * @param traceLevel Trace known and logging level
   * @param component Trace component (a bit mask)
   */
  public void trace(String facility,
                    String message,
                    Throwable  throwable,
                    int traceLevel,
                    int component)
  {
    if (isLevel(traceLevel, component ))
    {
      doTrace( facility, message, throwable, traceLevel );
    }
  }


  /**
   * Trace the specified message providing throwable, trace level and trace 
   * component.<br>
   * Clients will typically check for the level
   * before calling this method or they may not call this method at all.
   *
   * @param facility Facility or component that is logging the message
   * @param message Any message that needs to be logged
   * @param messagePrefix Optional prefix put in brackets before the message
   * @param throwable Throwable (Exception or Error).
   * @param traceLevel Trace known and logging level
   * @param component Trace component (a bit mask)
   */
  public void trace(String facility,
                    String message,
                    String messagePrefix,
                    Throwable  throwable,
                    int traceLevel,
                    int component)
  {
    if (isLevel(traceLevel, component ))
    {
      doTrace( facility, appendPrefix( messagePrefix, message ), throwable,
               traceLevel );
    }
  }

  /**
   * No level check is made here; the public trace methods filter before calling. traceLevel is
   * written into the entry header.
   */
  protected void doTrace(
    String facility,
    String message,
    Throwable  throwable,
    int traceLevel)
  {
    if (null != throwable)
    {
      StringBuffer sb = new StringBuffer(500);

      sb.append(message).append("\n").append(exp2String(throwable));
      message = sb.toString();
    }
    writeToFile( facility, "TRACE", message, traceLevel, true );
  }


  /*--------------------------------------------------------------------------
  **  Resource bundle related utilities
  **------------------------------------------------------------------------*/

  /**
   * Get the message, if any, corresponding to the message code.
   * 
   * @param msgCode Message code
   * @return String containing the message, or null if there is none.
   */
  public String getMsg(int msgCode)
  {
    // The result stays null when there is no bundle or the code has no entry.
    String msg = null;
    if (null != m_bundle)
    {
      try
      {
        // Keys are the decimal form of the code; for example, code 1234 looks up key "1234".
        msg = m_bundle.getString(String.valueOf(msgCode));
      } 
      catch(MissingResourceException mre)
      {
        // a missing message leaves the result null
      } 
    }
    return msg;
  }

  /**
   * Get a formatted message, if any, corresponding to the message code.
   * 
   * @param msgCode Message code
   * @param arg0 Argument 0 - The values used to format the message.
   * @return String containing the formatted message.
   */
  public String getMsg(int msgCode, String arg0)
  {
    String msg = getMsg(msgCode);
    if (null != msg)
    {
      // MessageFormat replaces {0} with arg0, and a null argument prints as "null". A single
      // apostrophe in the bundle text starts a quote and must be doubled to appear.
      msg = MessageFormat.format(msg, arg0);
    }
    return msg;
  }

  /**
   * Get a formatted message, if any, corresponding to the message code.
   * 
   * @param msgCode Message code
   * @param arg0 Argument 0 - One of the values used to format the message.
   * @param arg1 Argument 1  - One of the values used to format the message.
   * 
   * @return String containing the formatted message.
   */
  public String getMsg(int msgCode, String arg0, String arg1)
  {
    String msg = getMsg(msgCode);
    if (null != msg)
    {
      msg = MessageFormat.format(msg, arg0, arg1);
    }
    return msg;
  }

  /**
   * Get a formatted message, if any, corresponding to the message code.
   * 
   * @param msgCode Message code
   * @param arg0 Argument 0 - One of the values used to format the message.
   * @param arg1 Argument 1  - One of the values used to format the message.
   * @param arg2 Argument 2  - One of the values used to format the message.
   * 
   * @return String containing the formatted message.
   */
  public String getMsg(int msgCode, String arg0, String arg1, String arg2)
  {
    String msg = getMsg(msgCode);
    if (null != msg)
    {
      msg = MessageFormat.format(msg, arg0, arg1, arg2);
    }
    return msg;
  }
  /**
   * Get a formatted message, if any, corresponding to the message code.
   * 
   * @param msgCode Message code
   * @param arg0 Argument 0 - One of the values used to format the message.
   * @param arg1 Argument 1  - One of the values used to format the message.
   * @param arg2 Argument 2  - One of the values used to format the message.
   * @param arg3 Argument 3  - One of the values used to format the message.
   * 
   * @return String containing the formatted message.
   */
  public String getMsg(int msgCode, String arg0, String arg1, String arg2, String arg3)
  {
    String msg = getMsg(msgCode);
    if (null != msg)
    {
      msg = MessageFormat.format(msg, arg0, arg1, arg2, arg3);
    }
    return msg;
  }

  /**
   * Get a formatted message, if any, corresponding to the message code.
   * 
   * @param msgCode Message code
   * @param arg0 Argument 0 - One of the values used to format the message.
   * @param arg1 Argument 1  - One of the values used to format the message.
   * @param arg2 Argument 2  - One of the values used to format the message.
   * @param arg3 Argument 3  - One of the values used to format the message.
   * @param arg4 Argument 4  - One of the values used to format the message.
   * 
   * @return String containing the formatted message.
   */
  public String getMsg(int msgCode, String arg0, String arg1, String arg2, String arg3, String arg4)
  {
    String msg = getMsg(msgCode);
    if (null != msg)
    {
      msg = MessageFormat.format(msg, arg0, arg1, arg2, arg3, arg4);
    }
    return msg;
  }

  /*--------------------------------------------------------------------------
  **  Utility methods
  **------------------------------------------------------------------------*/

  /**
   * Terminate a trace instance. Close the log file.
   *
   */
  public void terminate()
  {
    // Calling this twice is harmless. Afterwards writeToFile drops every entry.
    if (null != m_logWriter)
    {
      m_logWriter.close();
      m_logWriter = null;
    }
  }

  /**
   * Write the message to the log file including a timestamp, product
   * name, facility (who is logging the message), level, type of the
   * message, thread name and finally the message.
   * 
   *   
   * @param facility Component or facility generating the log entry
   * @param code Error message code from properties file
   * @param info Information to be logged to the file
   */
  protected void writeToFile(
    String facility, 
    String code, 
    String info)
  {
    writeToFile( facility, code, info, LOGGING_ONLY, true );
  }

  /**
   * Write the message to the log file including a timestamp, product
   * name, facility (who is logging the message), level, type of the
   * message, optionally the thread name and finally the message.
   * 
   *   
   * @param facility Component or facility generating the log entry
   * @param code Error message code from properties file
   * @param info Information to be logged to the file
   * @param traceLevel Trace level to be logged.
   * @param printThread Indicate if the thread name needs to be printed.
   * 
   */
  protected void writeToFile(
    String facility, 
    String code, 
    String info,
    int    traceLevel,
    boolean printThread)
  {
    StringBuffer sb = new StringBuffer(500);

    // After terminate, entries are dropped without any error.
    if (null == m_logWriter)
      return;

    String s;
    // The lock covers only the shared formatter. Each entry is written with a single println, so
    // concurrent entries do not interleave within a line.
    synchronized (m_dateFormatter)
    {
      s = m_dateFormatter.format(new Date(System.currentTimeMillis()));
    }

    // Header fields are separated by two spaces. For example, product P, facility F, level 0 and
    // code LOG on thread main give ">><timestamp>  P  F  0  LOG  main".
    sb.append(">>").append(s).append("  ").append(m_product).append("  ")
      .append(facility).append("  ").append(traceLevel).append("  ")
      .append(code);
    if ( printThread )
    {
      sb.append("  ").append( Thread.currentThread().getName() );
    }
    // The message body starts on its own line below the header.
    sb.append("\n").append(info);

    m_logWriter.println(sb.toString());
  }

  /**
   * Returns the stack and a trace of the exception as a string so that the
   * client can log it.
   *
   * @param throwable The throwable object.
   * @return Throwable's stack trace as a string.
   */
  protected String exp2String(Throwable throwable)
  {
    String s = null;
    if (null == throwable)
    s = "null throwable";
    else
    {
      Throwable wrappedThr = throwable;
      // When a wrapper is set, its result is what gets printed. A LinkedException result prints
      // all of its linked stack traces.
      if (null != m_wrapper)
      {
        wrappedThr = m_wrapper.wrapThrowable(throwable);
      }
      if (wrappedThr instanceof LinkedException)
      {
        s = ((LinkedException)wrappedThr).getAllStackTracesString();
      }
      else
      {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        wrappedThr.printStackTrace(pw);
        s = sw.toString();
        pw.close();  //to free up resources
      }
    }
    return s;
  } /* exp2String() */

  /**
   * Returns the number of the lowest bit set in a given value. <br>
   * Returns the number of the lowest bit set in a given logging level value. 
   * 
   * @return Number of the lowest bit set in a given value, or -1 if none is set.
   */
  public static int getLowestBitSet(int value)
  {
    // Zero returns -1 at once. The loop stops at bit 30, so 0x80000000 also returns -1. For
    // example, 0x0C returns 2.
    if (0 != value)
    {
      for (int ii = 0; ii < MAX_COMPONENT_BITS; ++ii)
      {
        if ((value & (1 << ii)) != 0)
          return ii;
      }
    }
    return -1;
  }

 
  /* 
   * Finalize method - calls terminate.  
   */
  protected void finalize()
  {
    // This closes the file if the instance is garbage-collected without terminate. When that
    // happens depends on the collector.
    terminate();
  }

  /**
   * Puts the bracketed prefix in front of the given string.
   */
  protected String appendPrefix( String prefix, String suffix )
  {
    if ( prefix != null )
    {
      // For example, prefix "P1" with message "x" gives "[P1] x". A null message appends "null".
      StringBuffer sb = new StringBuffer(500);
      sb.append("[").append(prefix).append("] ").append(suffix);
      return sb.toString();
    }
    return suffix;
  }

  /*--------------------------------------------------------------------------
  **  Variables.
  **------------------------------------------------------------------------*/

  /**
   * Product name.
   */
  private String m_product;

  /**
   * Full name of the file to which the tracing is done.
   */
  private String m_logFile;

  /**
   * Trace writer for the logger.
   */
  private PrintWriter m_logWriter;

  /**
   * Resource bundle with the error messages.
   */
  private ResourceBundle m_bundle;

  /**
   * Date formatter
   */
  private SimpleDateFormat m_dateFormatter;

  /**
   * Optional. When null, throwables are printed exactly as given.
   */
  private ThrowableWrap m_wrapper;

  /**
   * Current default setting of the trace level.
   */
  private int m_logLevel;

  /**
   * Array of trace levels settings for each component.
   */
  private int[] m_componentLevels = new int[MAX_COMPONENT_BITS];

  /**
   * Array of trace event mask's for each component;
   * The event portion of a mask only applies to tracing; it
   * has no relationship to logging.
   */
  private int[] m_componentEvents = new int[MAX_COMPONENT_BITS];
}

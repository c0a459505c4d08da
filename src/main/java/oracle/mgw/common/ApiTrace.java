package oracle.mgw.common;

/**
 * This class holds method entry and exit tracing information.
 */
public class ApiTrace implements Cloneable
{
  /** default entry level */
  public static final int DEFAULT_ENTRY_LEVEL  = 0;
  /** default entry event */
  public static final int DEFAULT_ENTRY_EVENT  = 1;

  /** default exit level */
  public static final int DEFAULT_EXIT_LEVEL = 1;
  /** default exit event */
  public static final int DEFAULT_EXIT_EVENT = 1;

  //----------------------------------------------------------------------------

  private Trace m_tracer;
  private String m_msgPrefix;

  private int m_entryLevel;
  private int m_entryEvent;

  private int m_exitLevel;
  private int m_exitEvent;

  //---------------------------------------------------------------------
  /**
   * Creates an ApiTrace instance with default entry and exit tracing level,event,
   * and the tracer's message prefix.
   * @param tracer Tracer instance
   */
  public ApiTrace(Trace tracer)
  {
    // The prefix is read from the tracer once, here, so a null tracer fails at construction.
    // Changing it later through setMsgPrefix affects only this instance.
    this(tracer,
         tracer.getMsgPrefix(),
         DEFAULT_ENTRY_LEVEL, DEFAULT_ENTRY_EVENT,
         DEFAULT_EXIT_LEVEL,  DEFAULT_EXIT_EVENT);
  }
  /**
   * Creates an ApiTrace instance with default entry and exit tracing level,event
   * @param tracer Tracer instance
   * @param msgPrefix String to be prepended to tracing methods
   */
  public ApiTrace(Trace tracer, String msgPrefix)
  {
    this(tracer, msgPrefix,
         DEFAULT_ENTRY_LEVEL, DEFAULT_ENTRY_EVENT,
         DEFAULT_EXIT_LEVEL,  DEFAULT_EXIT_EVENT);
  }
  /**
   * Creates an ApiTrace instance with the given entry, exit tracing level,event,
   * and the tracer's message prefix.
   * @param tracer Tracer instance
   * @param entryLevel entry level
   * @param entryEvent entry event
   * @param exitLevel  exit level
   * @param exitEvent  exit event
   */
  public ApiTrace(Trace tracer,
                  int    entryLevel,
                  int    entryEvent,
                  int    exitLevel,
                  int    exitEvent)
  {
    this(tracer, tracer.getMsgPrefix(),
         entryLevel, entryEvent,
         exitLevel,  exitEvent);
  }
  /**
   * Creates an ApiTrace instance with the given entry, exit tracing level,event.
   * @param tracer Tracer instance
   * @param msgPrefix String to be prepended to tracing methods
   * @param entryLevel entry level
   * @param entryEvent entry event
   * @param exitLevel  exit level
   * @param exitEvent  exit event
   */
  public ApiTrace(Trace tracer,
                  String msgPrefix,
                  int    entryLevel,
                  int    entryEvent,
                  int    exitLevel,
                  int    exitEvent)
  {
    // This constructor never touches the tracer, so a null tracer is accepted here and fails only
    // on the first check or trace call.
    m_tracer = tracer;
    m_msgPrefix = msgPrefix;

    m_entryLevel = entryLevel;
    m_entryEvent = entryEvent;

    m_exitLevel = exitLevel;
    m_exitEvent = exitEvent;
  }

  //--------------------------------------------------------------------------
  // GETTERs
  /**
   * Returns the Tracer instance
   */
  public Trace getTracer()
  {
    return m_tracer;
  }
  /**
   * Returns the message prefix String
   */
  public String getMsgPrefix()
  {
    return m_msgPrefix;
  }
  /**
   * Returns the method entry level
   */
  public int getEntryLevel()
  {
    return m_entryLevel;
  }
  /**
   * Returns the method entry event
   */
  public int getEntryEvent()
  {
    return m_entryEvent;
  }
  /**
   * Returns the method exit level
   */
  public int getExitLevel()
  {
    return m_exitLevel;
  }
  /**
   * Returns the method exit event
   */
  public int getExitEvent()
  {
    return m_exitEvent;
  }

  //--------------------------------------------------------------------------
  // SETTERs
  /**
   * Sets the Tracer instance
   */
  public void setTracer(Trace tracer)
  {
    m_tracer = tracer;
  }
  /**
   * Sets the message prefix String
   */
  public void setMsgPrefix(String msgPrefix)
  {
    m_msgPrefix = msgPrefix;
  }
  /**
   * Sets the method entry level
   */
  public void setEntryLevel(int level)
  {
    m_entryLevel = level;
  }
  /**
   * Sets the method entry event
   */
  public void setEntryEvent(int event)
  {
    m_entryEvent = event;
  }
  /**
   * Sets the method exit level
   */
  public void setExitLevel(int level)
  {
    m_exitLevel = level;
  }
  /**
   * Sets the method exit event
   */
  public void setExitEvent(int event)
  {
    m_exitEvent = event;
  }

  //--------------------------------------------------------------------------
  /**
   * Returns whether the tracer is at the method entry level and event.
   * @return whether method entry is traced
   * @see Trace#isEventLevel
   */
  public boolean isTraceEntry()
  {
    // Both the configured level and the configured event must match. The overloads taking a level
    // keep the event and replace only the level.
    return m_tracer.isEventLevel(m_entryLevel, m_entryEvent);
  }
  /**
   * Returns the given level is at the method entry event.
   * @param level level to check
   * @return whether the given level is at the method entry event.
   * @see Trace#isEventLevel
   */
  public boolean isTraceEntry(int level)
  {
    return m_tracer.isEventLevel(level, m_entryEvent);
  }
  /**
   * Returns whether the tracer is at the method exit level and event.
   * @return whether method exit is traced
   * @see Trace#isEventLevel
   */
  public boolean isTraceExit()
  {
    return m_tracer.isEventLevel(m_exitLevel, m_exitEvent);
  }
  /**
   * Returns the level is at the method exit event.
   * @param level level to check
   * @return whether the level is at the method exit event.
   * @see Trace#isEventLevel
   */
  public boolean isTraceExit(int level)
  {
    return m_tracer.isEventLevel(level, m_exitEvent);
  }
  /**
   * Determines whether the Tracer instance is at the given level.
   * @param level level to be checked
   * @see Trace#isLevel
   */
  public boolean isLevel(int level)
  {
    return m_tracer.isLevel(level);
  }
  /**
   * Determines if given level,event is at the Tracer instance.
   * @param level level to be checked
   * @param event event to be checked
   * @see Trace#isEventLevel
   */
  public boolean isEventLevel(int level, int event)
  {
    return m_tracer.isEventLevel(level, event);
  }

  //--------------------------------------------------------------------------
  /**
   * Writes method entry message to trace file using the given method and its
   * entry level and event.
   * @param method method name for message
   */
  public void methodEntry(String method)
  {
    // The check comes first so no message string is built when entry tracing is off. The message
    // is written at the same level that was checked.
    if (isTraceEntry())
      m_tracer.trace(buildEntryMsg(method, null), m_msgPrefix, m_entryLevel);
  }
  /**
   * Writes method entry message to trace file using the given method and
   * additional (to m_msgPrefix) extra info String and its entry level & event.
   * @param method method name
   * @param extra extra message information to be added to m_msgPrefix
   */
  public void methodEntry(String method, String extra)
  {
    if (isTraceEntry())
      m_tracer.trace(buildEntryMsg(method, extra), m_msgPrefix, m_entryLevel);
  }
  /**
   * Writes method entry message to trace file using the given method and
   * additional (to m_msgPrefix) extra info String and given level.
   * This method is used to deviate from its normal entry level but still
   * maintain its event.
   * @param method method name
   * @param extra extra message information to be added to default extra info.
   * @param level level to be checked for entry
   */
  public void methodEntry(String method, String extra, int level)
  {
    // The caller's level is used for both the check and the write, so a single call can trace at
    // another level while still gated by the entry event.
    if (isTraceEntry(level))
      m_tracer.trace(buildEntryMsg(method, extra), m_msgPrefix, level);
  }
  //--------------------------------------------------------------------------
  /**
   * Writes method exit message to trace file using the given method,
   * exit level and event.
   * @param method method name for message
   */
  public void methodExit(String method)
  {
    if (isTraceExit())
      m_tracer.trace(buildExitMsg(method, null), m_msgPrefix, m_exitLevel);
  }
  /**
   * Writes method exit message to trace file using the given method,
   * additional (to m_msgPrefix) extra info String and exit level & event.
   * @param method method name for message
   * @param extra extra message information to be added to m_msgPrefix.
   */
  public void methodExit(String method, String extra)
  {
    if (isTraceExit())
      m_tracer.trace(buildExitMsg(method, extra), m_msgPrefix, m_exitLevel);
  }
  /**
   * Writes method exit message to trace file using the given method and its
   * additional (to m_msgPrefix) extra info String and given level.
   * This method is used to deviate from its normal exit level but still
   * maintain its event.
   * @param method method name for message
   * @param extra extra message information to be added to default extra info.
   * @param level level to be checked for exit
   */
  public void methodExit(String method, String extra, int level)
  {
    // Like the entry form, the caller's level replaces m_exitLevel for both the check and the
    // write; the gate is still m_exitEvent.
    if (isTraceExit(level))
      m_tracer.trace(buildExitMsg(method, extra), m_msgPrefix, level);
  }

  //--------------------------------------------------------------------------
  /**
   * Writes given method and extra message to trace file if the tracer is at
   * the given level. If event matching is required,
   * use the trace(method,extra,level,event) method.
   * @param method method name
   * @param extra extra message information to be added to m_msgPrefix.
   * @param level level to match
   */
  public void trace(String method, String extra, int level)
  {
    // Only the level is checked; no event gates this call. Use the four-argument overload when an
    // event must also match.
    if (m_tracer.isLevel(level))
      m_tracer.trace(buildMsg(method, extra), m_msgPrefix, level);
  }
  //--------------------------------------------------------------------------
  /**
   * Writes given method and extra message to trace file if currently
   * it is running in given level and event.
   * @param method method name
   * @param extra extra message information to be added to m_msgPrefix.
   * @param level level to match
   * @param event event to match
   */
  public void trace(String method, String extra, int level, int event)
  {
    // The event only gates the call; the trace write itself receives just the level.
    if (m_tracer.isEventLevel(level, event))
      m_tracer.trace(buildMsg(method, extra), m_msgPrefix, level);
  }

  //--------------------------------------------------------------------------
  /**
   * Clones ApiTrace instance
   */
  @Override
  public Object clone()
  {
    try
    {
      // Object.clone makes a shallow copy: the clone shares this Trace instance and prefix String,
      // while the level and event ints are copied.
      return super.clone();
    }
    catch(CloneNotSupportedException e)
    {
      // cannot happen, as this class implements Cloneable
      throw new InternalError();
    }
  }

  //--------------------------------------------------------------------------
  /**
   * Builds method Entry message from given method and extra message info.
   * @param method method name for message
   * @param extra extra message information to be added to m_msgPrefix.
   */
  public static String buildEntryMsg(String method, String extra)
  {
    // A null method is appended as the text "null". For example ("open", "q1") gives "[mE] open:
    // q1", and ("open", null) gives "[mE] open". The capacity of 100 is only initial.
    StringBuffer sb = new StringBuffer(100).append("[mE] ").append(method);
    if (null != extra)
      sb.append(": ").append(extra);
    return sb.toString();
  }
  /**
   * Builds method Exit message from given method and extra message info.
   * @param method method name for message
   * @param extra extra message information to be added to m_msgPrefix.
   */
  public static String buildExitMsg(String method, String extra)
  {
    // Same layout as buildEntryMsg with the "[mX] " marker, e.g. ("close", null) gives "[mX]
    // close".
    StringBuffer sb = new StringBuffer(100).append("[mX] ").append(method);
    if (null != extra)
      sb.append(": ").append(extra);
    return sb.toString();
  }
  /**
   * Builds the given method and extra message info.
   * @param method method name for message
   * @param extra extra message information to be added to m_msgPrefix.
   */
  public static String buildMsg(String method, String extra)
  {
    // Unlike the entry and exit builders, null parts are dropped: ("m", null) gives "m", (null,
    // "x") gives "x", and (null, null) gives "". The result is never null.
    if (null != method)
    {
      if (null == extra)
        return method;
      else
        return new StringBuffer(100).append(method).append(": ").append(extra).toString();
    }
    else
    {
      if (null != extra)
        return extra;
      else
        return "";
    }
  }

} // end of class ApiTrace

package oracle.mgw.drivers.aq;

/** Class used for internal timing
 */
public class ITimer
{
  // ---------------------------------------------------------------------------
  // constants

  /** default max events to support */
  public static int DEFAULT_MAX_EVENTS = 15;

  // ---------------------------------------------------------------------------
  // instance variables

  /** start time */
  private long m_startTime;
  /** stop time */
  private long m_stopTime;
  /** time of last mark call */
  private long m_lastMark;
  /** current event count */
  private int  m_eventCount;
  /** max event count */
  private int  m_maxEvents;
  /** event times */
  private long[]   m_eventTime;
  /** event comment */
  private String[] m_eventComment;

  // ---------------------------------------------------------------------------
  // constructors

  /** Constructs an empty Timer. */
  public ITimer ()
  {
    // DEFAULT_MAX_EVENTS is a mutable static, so changing it affects timers created afterwards.
    this(DEFAULT_MAX_EVENTS);
  }

  /**
   * Constructs an empty Timer with defined max events.
   * @param maxEvents the max events to support, a value of 0 means no events are recorded
   */
  public ITimer (int maxEvents)
  {
    initEvents(maxEvents);
  }

  // ---------------------------------------------------------------------------
  // public methods

  /**
   * Call to start interval.
   * @param comment optional associated comment, may be null
   */
  public void start (String comment) {
    m_startTime = System.currentTimeMillis();
    // start, stop and mark each use one event slot. Once maxEvents is reached, further events are
    // dropped, but the start, stop and mark times still update.
    markIt(m_startTime, comment);
  }

  /**
   * Call to stop interval.
   * @param comment optional associated comment, may be null
   */
  public void stop (String comment) {
    m_stopTime = System.currentTimeMillis();
    markIt(m_stopTime, comment);
  }

  /**
   * Call to flag that a time mark occurred.
   * @param comment optional associated comment, may be null
   */
  public void mark (String comment) {
    m_lastMark = System.currentTimeMillis();
    markIt(m_lastMark, comment);
  }

  /** get start time */
  public long getStartTime ()   { return m_startTime; }
  /** get stop time */
  public long getStopTime ()    { return m_stopTime; }
  /** get last mark time, or zero if no mark called */
  public long getLastMarkTime () { return m_lastMark; }
  /** get array of event times */
  public long[] getEventTimes () { return m_eventTime; }

  /** get total time between start and stop */
  public long totalTime ()
  {
    // If stop was never called, the stop time is 0 and the result is negative.
    return m_stopTime - m_startTime;
  }

  /** get time between start and current system time */
  public long sinceStart ()
  {
    return System.currentTimeMillis() - m_startTime;
  }

  /** get time between mark and current system time */
  public long sinceMark ()
  {
    // Before any mark, the last mark is 0, so this returns the full current epoch milliseconds.
    return System.currentTimeMillis() - m_lastMark;
  }

  // ---------------------------------------------------------------------------
  // protected methods

  /**
   * Initialize to given max events.
   * @param maxEvents the max events to support, a value of 0 means no events are recorded
   * @exception IllegalArgumentException if maxEvents < 0
   */
  protected void initEvents (int maxEvents)
  {
    if (maxEvents < 0)
    {
      throw new IllegalArgumentException();
    }

    // With 0 max events the arrays stay null. markIt never indexes them, since 0 < 0 is false.
    m_eventTime = null;
    m_eventComment = null;

    if (maxEvents > 0)
    {
      m_eventTime = new long[maxEvents];
      m_eventComment = new String[maxEvents];
    }

    m_maxEvents = maxEvents;
    m_eventCount = 0;
  }

  /** 'reinitialize' with current max event allocation */
  public void clearEvents ()
  {
    // Allocates fresh arrays and clears only the events; the start, stop and last mark times are
    // kept.
    initEvents(m_maxEvents);
  }

  /** add time mark */
  protected void markIt (long time, String comment)
  {
    if (m_eventCount < m_maxEvents)
    {
      m_eventTime[m_eventCount] = time;
      m_eventComment[m_eventCount] = comment;
      m_eventCount++;
    }
  }

  public String eventsToString ()
  {
    // Returns null for zero capacity, but "" when capacity is positive and no events were
    // recorded.
    if (0 == m_maxEvents) return null;

    long firstTime = 0;
    long prevTime = 0;
    long markTime = 0;
    StringBuffer sb = new StringBuffer(500);

    for (int i=0; i<m_eventCount; i++)
    {
      markTime = m_eventTime[i];
      // Events at 1000, 1030 and 1100 print sinceFirst 0, 30, 100 and sincePrev 0, 30, 70.
      if (0 == i)
      {
        firstTime = markTime;
        prevTime = markTime;
      }

      sb.append(i + ": ");
      sb.append("sinceFirst: " + (markTime - firstTime));
      sb.append(", sincePrev: " + (markTime - prevTime));
      if (null != m_eventComment[i])
      {
        sb.append(" :: " + m_eventComment[i]);
      }
      sb.append("\n");
      prevTime = markTime;
    }
    return sb.toString();
  }

} // ITimer

package oracle.mgw.common;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Exception that allows for chains of exceptions: an exception can be linked
 * to this one, and its message and stack traces are included when printing.
 */

public class LinkedException extends Exception {
    /**
     * Only one link is held. Longer chains come from a linked LinkedException holding its own
     * link, followed recursively when printing, so the links must not form a cycle.
     */
    private Throwable m_linkedException;

    public LinkedException()
    {
    }

    public LinkedException(String reason)
    {
      super(reason);
    }

    public LinkedException(String reason, Throwable linkedException)
    {
      this(reason);
      m_linkedException = linkedException;
    }

    public String toString(boolean getLink)
    {
      String message = toString();
      if (getLink && m_linkedException != null)
      {
        message += "\n" + getLinkedMessage();
      }
      return message;
    }

    public String getLinkString()
    {
      return "[Linked-exception]";
    }

    /**
     * return the Linked Exception Message along with the details of all linked exceptions.
     *
     * @return a String representing the Message for the Linked Exception and the details of all linked exceptions,
     *         or null if there is no linked exception.
     *
     */
    public String getLinkedMessage()
    {
      // The text is built before the null check, but with no link null is returned, not the
      // marker. The result begins with a newline, and toString(boolean) adds another, leaving a
      // blank line before "[Linked-exception]".
      String message = "\n" + getLinkString();
      if (m_linkedException == null)
        return null;
      if (m_linkedException instanceof LinkedException)
      {
        // toString(true) pulls in every deeper link of the chain.
        message += "\n" + ((LinkedException)m_linkedException).toString(true);
      }
      else
      {
        message += "\n" + m_linkedException.toString();
      }
      return message;
    }

    public void printAllStackTraces()
    {
      // Flushing here makes the whole chain appear before any later output on the stream.
      System.err.print(getAllStackTracesString());
      System.err.flush();
    }

    public void printAllStackTraces(PrintStream ps)
    {
      ps.print(getAllStackTracesString());
      ps.flush();
    }

    public void printAllStackTraces(PrintWriter pw)
    {
      pw.print(getAllStackTracesString());
      pw.flush();
    }

    public String getAllStackTracesString()
    {
      StringWriter s = new StringWriter();
      PrintWriter pw = new PrintWriter(s);
      // Subclasses override getAllStackTracesString as a whole, as LinkWrapperException does, to
      // change the first trace.
      printStackTrace(pw);
      if (m_linkedException != null)
      {
        pw.println();
        pw.println(getLinkString());
        pw.print(getLinkedStackTracesString());
      }
      return s.toString();
    }

    public String getLinkedStackTracesString()
    {
      StringWriter s = new StringWriter();
      // Returns null, not an empty string, when there is no link; getAllStackTracesString checks
      // the link first.
      if (m_linkedException == null) return null;
      PrintWriter pw = new PrintWriter(s);
      // A linked LinkedException prints its whole chain through printAllStackTraces, which also
      // flushes pw.
      if (m_linkedException instanceof LinkedException)
      {
        ((LinkedException)m_linkedException).printAllStackTraces(pw);
      }
      else
      {
        m_linkedException.printStackTrace(pw);
      }
      return s.toString();
    }

    /**
     * Returns the exception linked to this one, or null.
     */
    public Throwable getLinkedException() {
        return m_linkedException;
    }

    /**
     * Links the given Throwable to this exception.
     */
    public void setLinkedException(Throwable e) {
        m_linkedException = e;
    }
}

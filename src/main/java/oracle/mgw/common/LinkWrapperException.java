/*
 * Abstract exception that forwards toString, getMessage and printStackTrace to a wrapped
 * Throwable, so the wrapped exception's text and stack appear instead of this one's; the linked
 * exception held by LinkedException is appended only by toString(true) and
 * getAllStackTracesString.
 */
package oracle.mgw.common;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * LinkedException that wraps another exception and delegates its message,
 * string form and stack traces to the wrapped exception.
 */
public abstract class LinkWrapperException extends LinkedException
{
  Throwable m_wrappedException;
  
  /**
   * The wrapped exception must be non-null, because every delegating method calls it directly.
   */
  public LinkWrapperException(Throwable wrappedException)
  {
    m_wrappedException = wrappedException;
  }
  
  @Override
  public String toString()
  {
    return getWrappedException().toString();
  }

  @Override
  public String toString(boolean getLink)
  {
    String message = getWrappedException().toString();
    // getLinkedMessage starts with its own newline, so the result reads: wrapped text, a blank
    // line, "[Linked-exception]", then the linked text.
    if (getLink && getLinkedException() != null)
      message += "\n" + getLinkedMessage();
    return message;
  }

  @Override
  public String getMessage()
  {
    return getWrappedException().getMessage();
  }

  @Override
  public void printStackTrace()
  {
    getWrappedException().printStackTrace();
  }
  
  @Override
  public void printStackTrace(PrintStream ps)
  {
    getWrappedException().printStackTrace(ps);
  }
  
  @Override
  public void printStackTrace(PrintWriter pw)
  {
    getWrappedException().printStackTrace(pw);
  }
  
  @Override
  public String getAllStackTracesString()
  {
    StringWriter s = new StringWriter();
    PrintWriter pw = new PrintWriter(s);
    // The wrapped exception's stack trace replaces this exception's own trace.
    getWrappedException().printStackTrace(pw);
    if (getLinkedException() != null)
    {
      pw.println();
      pw.println(getLinkString());
      pw.print(getLinkedStackTracesString());
    }
    return s.toString();
  }
  
  public Throwable getWrappedException()
  {
    return m_wrappedException;
  }
  
}

/*
 * Exception carrying an integer code and a reason string, on top of the cause chaining inherited
 * from LinkedException.
 */
package oracle.mgw.common;

/**
 * General Exception for all modules.  Returns relevant error and
 * line/stack trace information.
 *  
 */

public class MGWException extends LinkedException 
{

    protected int m_code;
    protected String m_reason;

    public MGWException (int code, String reason) 
    {
      super(reason);
      m_code = code;
      m_reason = reason;          
    }

    public MGWException(
      int code, 
      String reason,
      Throwable exception)
    {
      // The cause goes through ThrowableWrap.wrap before it reaches LinkedException.
      super(reason, ThrowableWrap.wrap(exception) );
      m_code = code;
      m_reason = reason;          
    }
      
    public int getCode()
    {
    	return m_code;
    }
         
    public String getReason()
    {
    	return m_reason;
    }
      
    public String getMessage()
    {
      // Puts the code in brackets and two spaces before the inherited message, so code 5 yields
      // text starting "[5]  ".
      return "["+m_code+"]  "+super.getMessage();
    }
}

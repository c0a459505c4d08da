/*
 * Wraps a SQLException so that its chained next exception is carried as the linked exception, and
 * renders text that adds the vendor error code and SQL state.
 */
package oracle.mgw.common;

import java.sql.SQLException;

/**
 * Wrapper exception class for <code>SQLException</code>'s.
 */
public class SQLWrapException extends LinkWrapperException
{
    public SQLWrapException( SQLException th )
    {
	super( th );

	// save any chained SQLExceptions in the linked exception
	setLinkedException( ThrowableWrap.wrap(th.getNextException()) );
    }

    public String toString( boolean includeLinked )
    {
	String ts;

	// The wrapped exception is typed generally, so the SQL-specific fields are read only after
	// this check; any other type falls back to plain toString().
	if( getWrappedException() instanceof SQLException )
	{
	    SQLException th = (SQLException)getWrappedException();

	    StringBuffer buf = new StringBuffer(500);
	    buf.append( th.toString() );

	    buf.append("\nError code: ");
	    buf.append( th.getErrorCode() );

	    buf.append("\nSQL state: ");
	    buf.append( th.getSQLState() );

	    ts = buf.toString();
	}
	else
	{
	    ts = toString();
	}

	return( ts );
    }
}

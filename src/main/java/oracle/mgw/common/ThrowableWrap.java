package oracle.mgw.common;

/**
 * A singleton to wrap any <code>java.lang.Throwable</code> thrown by a
 * Link.
 */
public class ThrowableWrap
{
    /** The singleton object */
    private static ThrowableWrap s_wrapper = null;

    /**
     * Set the singleton exception wrapper.
     */
    public static void setWrapper( ThrowableWrap wrapperClass )
    {
	// This is a plain static field with no locking. Install the wrapper before links start
	// wrapping exceptions.
	s_wrapper = wrapperClass;
    }

    /**
     * Get the singleton exception wrapper.
     */
    public static ThrowableWrap getWrapper()
    {
	return( s_wrapper );
    }

    /**
     * Wrap an exception using the singleton wrapper, if one is set.
     */
    public static Throwable wrap( Throwable th )
    {
	Throwable iWrapper = th;

	// With no wrapper installed, the throwable is returned unchanged, null included.
	if( null != s_wrapper )
	{
	    iWrapper = s_wrapper.wrapThrowable(th);
	}
	return( iWrapper );
    }

    /**
     * The base implementation returns its argument. Subclasses override this and are installed
     * with setWrapper.
     */
    public Throwable wrapThrowable( Throwable th )
    {
	return( th );
    }
}

/*
 * Reports this build's version strings through getters and a command-line entry point that prints
 * one of them.
 */
package oracle.mgw.common;

public class MgwVersion
{
  private static final String m_version         = "19.0.0.0.0";
  private static final String m_fullVersion     = "19.0.0.0.0_20190113:2129_Production";


  public static String getVersion()
  {
    return m_version;
  }


  public static String getFullVersion()
  {
    return m_fullVersion;
  }


  /**
   * Builds a new one-element array holding only the full version.
   */
  public static String[] getAll()
  {
    return new String[]
    {
      m_fullVersion
    };
  }


  // Only the first argument is examined
  public static void main( String[] argv )
  {
    int i;
    int exitcode = 0;

    i = 0;
    // With no argument, it prints nothing and exits 0. For -version or -fullversion, in any case,
    // it prints that string and exits 0. Anything else prints an error and exits 1.
    if( i < argv.length )
    {
      if( argv[i].equalsIgnoreCase( "-version" ) )
        System.out.println( getVersion() );
      else if( argv[i].equalsIgnoreCase( "-fullversion" ) )
        System.out.println( getFullVersion() );
      else
      {
        System.out.println( "Unknown option: " + argv[i] );
        exitcode = 1;
      }
    }
    System.exit( exitcode );
  }
}

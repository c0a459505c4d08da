package oracle.mgw.common;

/**
 * This exception is thrown in order to skip the current job.
 */
public class SkipJobException
    extends Exception
{
}

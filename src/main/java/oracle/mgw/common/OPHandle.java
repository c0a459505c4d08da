package oracle.mgw.common;

/**
 * This interface is implemented by Driver specific code.
 * The opHandle assists in transactions.  Everything that happens
 * in a given opHandle happens in commit/rollback, or nothing.
 */

public interface OPHandle
{
}

// Stand-in for Oracle's oracle.sql.ArrayDescriptor (the real one cannot be had here): the project's
// collection classes hand it out (getDescriptor) but nothing reads it.
package oracle.sql;

/**
 * This is empty, unlike the real descriptor of a collection type.
 */
public class ArrayDescriptor {
}

// Stand-in for Oracle's oracle.sql.ArrayDescriptor (the real one cannot be had here): names a
// collection type; the project only passes it on.
package oracle.sql;

public class ArrayDescriptor {
    private final String m_name;

    public ArrayDescriptor(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }
}

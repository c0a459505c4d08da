// Stand-in for Oracle's oracle.sql.ARRAY (the real one cannot be had here): a collection value, its
// elements (no reader asks for its type name or connection).
package oracle.sql;

import java.sql.Connection;

public class ARRAY extends Datum {
    private final Object[] m_elems;

    /**
     * Unlike the real ARRAY, this takes no descriptor or connection.
     */
    public ARRAY(Object[] elems) {
        m_elems = elems;
    }

    public Object[] getArray() {
        return m_elems;
    }

    @Override
    public Datum attach(Connection c) {
        return new ARRAY(attachAll(m_elems, c));
    }
}

// Stand-in for Oracle's oracle.sql.ARRAY (the real one cannot be had here): a collection value,
// its type name and elements.
package oracle.sql;

import java.sql.Connection;

public class ARRAY extends Datum {
    private final String m_type;
    private final Object[] m_elems;
    private transient Connection m_conn;

    public ARRAY(String typeName, Object[] elems, Connection conn) {
        m_type = typeName.toUpperCase();
        m_elems = elems;
        m_conn = conn;
    }

    public String getSQLTypeName() {
        return m_type;
    }

    public Object[] getArray() {
        return m_elems;
    }

    public Connection getJavaSqlConnection() {
        return m_conn;
    }

    @Override
    public Datum attach(Connection c) {
        return new ARRAY(m_type, attachAll(m_elems, c), c);
    }

    static Object[] attachAll(Object[] vals, Connection c) {
        Object[] r = vals.clone();
        for (int i = 0; i < r.length; i++) {
            if (r[i] instanceof Datum) {
                r[i] = ((Datum) r[i]).attach(c);
            }
        }
        return r;
    }
}

// Stand-in for Oracle's oracle.sql.STRUCT (the real one cannot be had here): an object-type value,
// its type name and attribute values (String, Integer, BigDecimal, Timestamp, byte[], Datum).
package oracle.sql;

import java.sql.Connection;

public class STRUCT extends Datum {
    private final String m_type;
    private final Object[] m_attrs;
    private transient Connection m_conn;

    public STRUCT(String typeName, Object[] attrs, Connection conn) {
        m_type = typeName.toUpperCase();
        m_attrs = attrs;
        m_conn = conn;
    }

    public String getSQLTypeName() {
        return m_type;
    }

    public Object[] getAttributes() {
        return m_attrs;
    }

    public Connection getJavaSqlConnection() {
        return m_conn;
    }

    @Override
    public Datum attach(Connection c) {
        return new STRUCT(m_type, attachAll(m_attrs, c), c);
    }
}

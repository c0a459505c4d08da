// Stand-in for Oracle's oracle.jpub.runtime.MutableStruct (the real one cannot be had here): the
// attribute holder of the JPub object classes, converting to and from oracle.sql.STRUCT.
package oracle.jpub.runtime;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

import oracle.jdbc.OracleTypes;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

public class MutableStruct {
    private final Object[] m_attrs;

    /**
     * In this stub, sqlTypes and factories are ignored, and attrs is held as passed, not copied.
     */
    public MutableStruct(Object[] attrs, int[] sqlTypes, ORADataFactory[] factories) {
        m_attrs = attrs;
    }

    public MutableStruct(STRUCT s, int[] sqlTypes, ORADataFactory[] factories) throws SQLException {
        Object[] a = s.getAttributes();
        m_attrs = new Object[sqlTypes.length];
        for (int i = 0; i < m_attrs.length && i < a.length; i++) {
            m_attrs[i] = toJava(a[i], sqlTypes[i], factories[i]);
        }
    }

    public Object getAttribute(int i) throws SQLException {
        return m_attrs[i];
    }

    public void setAttribute(int i, Object v) throws SQLException {
        m_attrs[i] = v;
    }

    public Datum getOracleAttribute(int i) throws SQLException {
        return (Datum) m_attrs[i];
    }

    public void setOracleAttribute(int i, Datum v) throws SQLException {
        m_attrs[i] = v;
    }

    public Datum toDatum(Connection c, String sqlName) throws SQLException {
        return new STRUCT(sqlName, toSql(m_attrs, c), c);
    }

    static Object[] toSql(Object[] vals, Connection c) throws SQLException {
        Object[] r = new Object[vals.length];
        for (int i = 0; i < r.length; i++) {
            r[i] = vals[i] instanceof ORAData ? ((ORAData) vals[i]).toDatum(c) : vals[i];
        }
        return r;
    }

    /** A SQL value as the Java type the JPub classes cast it to (by SQL type code). */
    static Object toJava(Object v, int sqlType, ORADataFactory f) throws SQLException {
        if (v == null) {
            return null;
        }
        switch (sqlType) {
            case OracleTypes.INTEGER:
                return ((Number) v).intValue();
            case OracleTypes.NUMERIC:
                return v instanceof BigDecimal ? v : new BigDecimal(v.toString());
            case OracleTypes.VARCHAR:
                return v.toString();
            case OracleTypes.DATE:
                return v instanceof Timestamp ? v : new Timestamp(((java.util.Date) v).getTime());
            case OracleTypes.STRUCT:
            case OracleTypes.ARRAY:
                return f.create((Datum) v, sqlType);
            default:
                return v;
        }
    }
}

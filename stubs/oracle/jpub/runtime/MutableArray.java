// Stand-in for Oracle's oracle.jpub.runtime.MutableArray (the real one cannot be had here): the
// element holder of the JPub collection classes, converting to and from oracle.sql.ARRAY.
// Indexes are 0-based, as the project's callers use them.
package oracle.jpub.runtime;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;

import oracle.jdbc.OracleTypes;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.Datum;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

public class MutableArray {
    private final int m_baseType;
    private Object[] m_elems;

    /**
     * The factory argument is ignored in this stub, and elements are kept as given rather than
     * converted.
     */
    public MutableArray(int baseType, Object[] elems, ORADataFactory factory) {
        m_baseType = baseType;
        m_elems = elems == null ? null : elems.clone();
    }

    public MutableArray(int baseType, ARRAY a, ORADataFactory factory) throws SQLException {
        m_baseType = baseType;
        Object[] src = a.getArray();
        m_elems = newArray(src.length);
        for (int i = 0; i < src.length; i++) {
            m_elems[i] = MutableStruct.toJava(src[i], baseType, factory);
        }
    }

    public int length() throws SQLException {
        return m_elems == null ? 0 : m_elems.length;
    }

    public int getBaseType() throws SQLException {
        return m_baseType;
    }

    public String getBaseTypeName() throws SQLException {
        if (m_baseType == OracleTypes.NUMERIC) {
            return "NUMBER";
        }
        for (int i = 0; i < length(); i++) {
            if (m_elems[i] instanceof STRUCT) {
                return ((STRUCT) m_elems[i]).getSQLTypeName();
            }
        }
        return null;
    }

    public ArrayDescriptor getDescriptor() throws SQLException {
        return new ArrayDescriptor();
    }

    public Object getObjectArray() throws SQLException {
        return getObjectArray(0, length());
    }

    public Object getObjectArray(Object[] a) throws SQLException {
        return getObjectArray(0, a);
    }

    public Object getObjectArray(long index, int count) throws SQLException {
        return getObjectArray(index, newArray(sliceLength(index, count)));
    }

    public Object getObjectArray(long index, Object[] a) throws SQLException {
        System.arraycopy(m_elems == null ? new Object[0] : m_elems, (int) index, a, 0,
                sliceLength(index, a.length));
        return a;
    }

    public int sliceLength(long index, int count) throws SQLException {
        return (int) Math.max(0, Math.min(count, length() - index));
    }

    public Object getObjectElement(long index) throws SQLException {
        return m_elems[(int) index];
    }

    public void setObjectArray(Object[] a) throws SQLException {
        m_elems = a == null ? null : a.clone();
    }

    public void setObjectArray(Object[] a, long index) throws SQLException {
        grow((int) index + a.length);
        System.arraycopy(a, 0, m_elems, (int) index, a.length);
    }

    public void setObjectElement(Object v, long index) throws SQLException {
        grow((int) index + 1);
        m_elems[(int) index] = v;
    }

    /**
     * Unlike the real class, sqlName is not used to look up a collection type, since this stub's
     * ARRAY carries no type name.
     */
    public Datum toDatum(Connection c, String sqlName) throws SQLException {
        return m_elems == null ? null : new ARRAY(MutableStruct.toSql(m_elems, c));
    }

    private void grow(int n) {
        if (m_elems == null) {
            m_elems = newArray(n);
        }
        else if (m_elems.length < n) {
            m_elems = Arrays.copyOf(m_elems, n);
        }
    }

    private Object[] newArray(int n) {
        return m_baseType == OracleTypes.NUMERIC ? new BigDecimal[n] : new Object[n];
    }
}

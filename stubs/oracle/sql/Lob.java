// Part of the stand-in for Oracle's oracle.sql.BLOB and CLOB (the real ones cannot be had here): a LOB
// held by value, T its data (byte[] or String); a freed LOB gives ORA-22275.
package oracle.sql;

import java.sql.SQLException;

abstract class Lob<T> extends Datum {
    public static final int MODE_READONLY = 0;
    public static final int DURATION_SESSION = 10;

    T m_data;
    private final boolean m_temporary;

    Lob(T data, boolean temporary) {
        m_data = data;
        m_temporary = temporary;
    }

    public void open(int mode) throws SQLException {
        // Mode ignored: unlike Oracle, a read-only LOB stays writable.
        check();
    }

    public void close() throws SQLException {
    }

    public boolean isTemporary() throws SQLException {
        return m_temporary;
    }

    public void freeTemporary() throws SQLException {
        m_data = null;
    }

    T check() throws SQLException {
        if (m_data == null) {
            throw new SQLException("ORA-22275: invalid LOB locator specified", "99999", 22275);
        }
        return m_data;
    }
}

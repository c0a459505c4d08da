// Stand-in for Oracle's oracle.sql.BLOB (the real one cannot be had here): a binary LOB held by value.
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;

public class BLOB extends Lob<byte[]> {

    public BLOB(byte[] data, boolean temporary) {
        super(data, temporary);
    }

    /** A new empty temporary BLOB (held by value, so conn, cache and duration play no part). */
    public static BLOB createTemporary(Connection conn, boolean cache, int duration) throws SQLException {
        return new BLOB(new byte[0], true);
    }

    /** Writes data at pos (1-based); returns the number of bytes written. */
    public int setBytes(long pos, byte[] data) throws SQLException {
        byte[] d = check();
        int from = (int) pos - 1;
        byte[] n = Arrays.copyOf(d, Math.max(d.length, from + data.length));
        System.arraycopy(data, 0, n, from, data.length);
        m_data = n;
        return data.length;
    }

    public long length() throws SQLException {
        return check().length;
    }

    /** pos is 1-based, as in SQL. */
    public byte[] getBytes(long pos, int length) throws SQLException {
        byte[] d = check();
        int from = (int) Math.min(pos - 1, d.length);
        return Arrays.copyOfRange(d, from, Math.min(d.length, from + length));
    }
}

// Part of the stand-in for the Oracle database (the real one cannot be had here): what an entry point
// (Proc) gets -- the caller's connection and the argument values -- and gives back (OUT values).
package standin.db;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import oracle.sql.STRUCT;

public final class Call {
    /** The caller's H2 connection: work done here is in the caller's transaction. */
    public final Connection conn;
    public final Db db;
    private final List<String> m_names;
    private final Object[] m_args;
    final Object[] m_outs;
    final boolean[] m_outSet;

    Call(Db.Conn c, List<String> names, Object[] args) {
        conn = c.m_h2;
        db = c.m_db;
        m_names = names;
        m_args = args;
        m_outs = new Object[args.length];
        m_outSet = new boolean[args.length];
    }

    /** Number of arguments given (for a member method SELF is argument 0). */
    public int count() {
        return m_args.length;
    }

    /** Value of argument i (0-based, in the order written), null if SQL NULL or not given. */
    public Object arg(int i) {
        return i < m_args.length ? m_args[i] : null;
    }

    /** Value of the argument given as "name => ..." or else at position pos. */
    public Object arg(String name, int pos) {
        int i = m_names.indexOf(name.toUpperCase());
        return i >= 0 ? m_args[i] : pos < m_args.length && m_names.get(pos) == null ? m_args[pos] : null;
    }

    public String str(int i) {
        Object v = arg(i);
        return v == null ? null : v.toString();
    }

    public Integer integer(int i) {
        Object v = arg(i);
        return v == null ? null : ((Number) v).intValue();
    }

    public BigDecimal number(int i) {
        return toNumber(arg(i));
    }

    public byte[] raw(int i) {
        return (byte[]) arg(i);
    }

    public Timestamp date(int i) {
        return (Timestamp) arg(i);
    }

    public STRUCT struct(int i) {
        return (STRUCT) arg(i);
    }

    /** Sets the OUT value of argument i (an OUT or IN OUT bind; IN OUT binds keep their value otherwise). */
    public void out(int i, Object value) {
        m_outs[i] = value;
        m_outSet[i] = true;
    }

    /** Runs a DML statement on the caller's connection; returns the row count. */
    public int update(String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = prepare(conn, sql, params)) {
            return ps.executeUpdate();
        }
    }

    /** Runs a query on the caller's connection; closing the result set closes the statement. */
    public ResultSet query(String sql, Object... params) throws SQLException {
        PreparedStatement ps = prepare(conn, sql, params);
        ps.closeOnCompletion();
        return ps.executeQuery();
    }

    static PreparedStatement prepare(Connection conn, String sql, Object... params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }

    public static BigDecimal toNumber(Object v) {
        return v == null ? null : v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
    }

    /** An Oracle error: ORA-code with its message, getErrorCode() == code. */
    public static SQLException error(int code, String message) {
        return new SQLException(String.format("ORA-%05d: %s", code, message), "99999", code);
    }
}

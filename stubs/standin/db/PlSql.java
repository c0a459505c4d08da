// Part of the stand-in for the Oracle database (the real one cannot be had here): parses the PL/SQL
// the project issues -- "begin [? :=] pkg.proc(args); ... end;", "{call pkg.proc(args)}", object
// methods ":1 .METHOD(args)" -- and runs each call through the entry point registered in Db.
// Binds are "?" (numbered in text order) or ":n"; arguments are binds, literals or "name => value".
package standin.db;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.sql.STRUCT;

final class PlSql {
    private static final Pattern TOKEN = Pattern.compile(
            "\\s*(:=|=>|:\\d+|\\?|'(?:[^']|'')*'|-?\\d+(?:\\.\\d+)?|[A-Za-z_][\\w$#]*|[(){},.;])");

    /** An argument: a bind (index > 0) or a literal. */
    static final class Ref {
        final int bind;
        final Object literal;

        Ref(int bind, Object literal) {
            this.bind = bind;
            this.literal = literal;
        }
    }

    /** One call: [target :=] name(args), or [target :=] self.name(args). */
    static final class Stmt {
        Ref target;
        Ref self;
        String name;
        final List<String> argNames = new ArrayList<>();
        final List<Ref> args = new ArrayList<>();
    }

    private final List<String> m_tokens = new ArrayList<>();
    private final String m_sql;
    private int m_pos;
    private int m_marks;

    private PlSql(String sql) throws SQLException {
        m_sql = sql;
        Matcher m = TOKEN.matcher(sql);
        int end = 0;
        while (m.find() && m.start() == end) {
            m_tokens.add(m.group(1));
            end = m.end();
        }
        if (!sql.substring(end).isBlank()) {
            throw syntax();
        }
    }

    static boolean isBlock(String sql) {
        String s = sql.trim().toLowerCase();
        return s.startsWith("{") || s.startsWith("begin") && (s.length() == 5 || !Character.isLetterOrDigit(s.charAt(5)));
    }

    static List<Stmt> parse(String sql) throws SQLException {
        PlSql p = new PlSql(sql);
        List<Stmt> stmts = new ArrayList<>();
        if (p.accept("{")) {
            p.expect("call");
            stmts.add(p.stmt());
            p.expect("}");
        }
        else {
            p.expect("begin");
            while (!p.accept("end")) {
                stmts.add(p.stmt());
                p.expect(";");
            }
            // The semicolon after END is optional here, while PL/SQL requires it and reports
            // PLS-00103 at the end of the input when it is missing.
            p.accept(";");
        }
        if (p.m_pos < p.m_tokens.size()) {
            throw p.syntax();
        }
        return stmts;
    }

    private Stmt stmt() throws SQLException {
        Stmt s = new Stmt();
        if (isRef()) {
            Ref r = ref();
            if (accept(":=")) {
                s.target = r;
            }
            else {
                s.self = r;
            }
        }
        if (s.self == null && isRef()) {
            s.self = ref();
        }
        if (s.self != null) {
            // a member method: SELF is the first argument
            s.argNames.add("SELF");
            s.args.add(s.self);
        }
        StringBuilder name = new StringBuilder(s.self == null ? ident() : "");
        while (accept(".")) {
            name.append(name.length() > 0 ? "." : "").append(ident());
        }
        s.name = name.toString().toUpperCase();
        if (accept("(") && !accept(")")) {
            do {
                String argName = null;
                // Named and positional arguments may mix in any order here, while PL/SQL rejects a
                // positional argument after a named one (PLS-00312).
                if (m_pos + 1 < m_tokens.size() && m_tokens.get(m_pos + 1).equals("=>")) {
                    argName = ident().toUpperCase();
                    m_pos++;
                }
                s.argNames.add(argName);
                s.args.add(value());
            } while (accept(","));
            expect(")");
        }
        return s;
    }

    private Ref value() throws SQLException {
        if (isRef()) {
            return ref();
        }
        String t = next();
        if (t.startsWith("'")) {
            return new Ref(0, t.substring(1, t.length() - 1).replace("''", "'"));
        }
        if (t.matches("-?\\d+(\\.\\d+)?")) {
            return new Ref(0, new BigDecimal(t));
        }
        switch (t.toUpperCase()) {
            case "TRUE":
                return new Ref(0, Boolean.TRUE);
            case "FALSE":
                return new Ref(0, Boolean.FALSE);
            case "NULL":
                return new Ref(0, null);
            default:
                throw syntax();
        }
    }

    private boolean isRef() {
        return m_pos < m_tokens.size() && (m_tokens.get(m_pos).equals("?") || m_tokens.get(m_pos).matches(":\\d+"));
    }

    private Ref ref() {
        String t = m_tokens.get(m_pos++);
        return new Ref(t.equals("?") ? ++m_marks : Integer.parseInt(t.substring(1)), null);
    }

    private String ident() throws SQLException {
        String t = next();
        if (!Character.isLetter(t.charAt(0))) {
            throw syntax();
        }
        return t;
    }

    private String next() throws SQLException {
        if (m_pos >= m_tokens.size()) {
            throw syntax();
        }
        return m_tokens.get(m_pos++);
    }

    private boolean accept(String t) {
        if (m_pos < m_tokens.size() && m_tokens.get(m_pos).equalsIgnoreCase(t)) {
            m_pos++;
            return true;
        }
        return false;
    }

    private void expect(String t) throws SQLException {
        if (!accept(t)) {
            throw syntax();
        }
    }

    private SQLException syntax() {
        return Call.error(6550, "PLS-00103: cannot parse near token " + (m_pos + 1) + " of: " + m_sql);
    }

    /**
     * Runs the calls in order on connection c. in holds the values bound by the caller (index to value);
     * the result holds the values of all binds afterwards (OUT values set by the entry points).
     */
    static Map<Integer, Object> run(List<Stmt> stmts, Db.Conn c, Map<Integer, Object> in) throws SQLException {
        Map<Integer, Object> vals = new HashMap<>(in);
        for (Stmt s : stmts) {
            List<Ref> refs = s.args;
            String key = s.name;
            if (s.self != null) {
                // a member method: the type comes from SELF's value
                Object self = vals.get(s.self.bind);
                if (!(self instanceof STRUCT)) {
                    throw Call.error(30625, "method dispatch on NULL SELF argument is disallowed");
                }
                key = ((STRUCT) self).getSQLTypeName() + "." + key;
            }
            // Entry points are found by name alone, with no overload resolution by argument count
            // or type as in PL/SQL, so a wrong argument count reaches the Java entry point instead
            // of failing with PLS-00306.
            Proc p = Db.proc(key);
            if (p == null) {
                throw Call.error(6550, "PLS-00201: identifier '" + key + "' must be declared");
            }
            Object[] args = new Object[refs.size()];
            for (int i = 0; i < args.length; i++) {
                Ref r = refs.get(i);
                args[i] = r.bind > 0 ? vals.get(r.bind) : r.literal;
            }
            Call call = new Call(c, s.argNames, args);
            Object result = p.call(call);
            for (int i = 0; i < args.length; i++) {
                // An OUT value set for an argument given as a literal is dropped silently here,
                // while PL/SQL rejects a literal passed to an OUT parameter when it compiles the
                // block (PLS-00363).
                if (call.m_outSet[i] && refs.get(i).bind > 0) {
                    vals.put(refs.get(i).bind, call.m_outs[i]);
                }
            }
            if (s.target != null) {
                vals.put(s.target.bind, result);
            }
        }
        return vals;
    }
}

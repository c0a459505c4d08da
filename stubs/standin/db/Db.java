// Stand-in for the Oracle database (the real one cannot be had here): one H2 in-memory database per
// database name, kept while the JVM runs, with the PL/SQL entry points registered by the modules below.
// Connections are H2 connections behind oracle.jdbc.OracleConnection: plain SQL goes to H2, PL/SQL
// blocks and {call}s run the registered entry points on the same connection (CallStmt).
package standin.db;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import oracle.jdbc.OracleConnection;

public final class Db {
    private static final Map<String, Proc> PROCS = new HashMap<>();
    private static final List<String> DDL = new ArrayList<>();
    private static final Map<String, Db> DBS = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    static {
        // the modules of the server side: each creates its tables (ddl) and entry points (proc)
        Notify.install();
        Repository.install();
        Aq.install();
    }

    public final String name;
    private final Map<String, BlockingQueue<Object>> m_pipes = new ConcurrentHashMap<>();
    private final Object m_commits = new Object();

    private Db(String name) {
        this.name = name;
    }

    /** Registers a PL/SQL entry point by qualified name, e.g. "SYS.MGW_AQDRIVER.ENQUEUE_RAW_MSG". */
    static void proc(String qualifiedName, Proc p) {
        PROCS.put(qualifiedName.toUpperCase(), p);
    }

    /** Registers DDL run when a database is first opened (use CREATE ... IF NOT EXISTS). */
    static void ddl(String... statements) {
        DDL.addAll(List.of(statements));
    }

    static Proc proc(String qualifiedName) {
        Proc p = PROCS.get(qualifiedName);
        // public synonyms: DBMS_PIPE.X is SYS.DBMS_PIPE.X
        return p != null ? p : PROCS.get("SYS." + qualifiedName);
    }

    /** The database of this name, created with its tables on first use. */
    private static synchronized Db get(String name) throws SQLException {
        Db db = DBS.get(name);
        if (db == null) {
            db = new Db(name);
            try (Connection c = db.h2(); Statement st = c.createStatement()) {
                for (String s : DDL) {
                    st.execute(s);
                }
            }
            DBS.put(name, db);
        }
        return db;
    }

    /** The database name in url (jdbc:oracle:thin:@name, jdbc:oracle:oci:@name or just the name). */
    public static String dbName(String url) {
        String name = url.substring(url.indexOf('@') + 1);
        // Host and port are ignored and only the text after the last '/' or ':' names the
        // database, so "@h:1521/ORCL" and "@h:1521:ORCL" both give "ORCL", where Oracle would
        // reach that host.
        return name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf(':')) + 1);
    }

    /**
     * A connection to the database named in url (jdbc:oracle:thin:@name, jdbc:oracle:oci:@name or just
     * the name). Any user and password are accepted.
     */
    public static OracleConnection connect(String url, String user, String password) throws SQLException {
        if (url == null) {
            throw new SQLException("ORA-12154: TNS:could not resolve the connect identifier specified",
                    "08001", 12154);
        }
        // Oracle refuses a wrong user or password with ORA-01017, but neither is checked here.
        Db db = get(dbName(url));
        Conn h = new Conn(db, db.h2());
        h.m_proxy = (OracleConnection) Proxy.newProxyInstance(Db.class.getClassLoader(),
                new Class<?>[] {OracleConnection.class}, h);
        return h.m_proxy;
    }

    private Connection h2() throws SQLException {
        Connection c = DriverManager.getConnection("jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1", "sa", "");
        try (Statement st = c.createStatement()) {
            st.execute("SET NON_KEYWORDS VALUE"); // a column name of the repository (MGW_OPTIONS.VALUE)
        }
        return c;
    }

    /** A named pipe of this database (dbms_pipe), shared by all its connections. */
    public BlockingQueue<Object> pipe(String pipeName) {
        return m_pipes.computeIfAbsent(pipeName, n -> new LinkedBlockingQueue<>());
    }

    /** Wakes the callers waiting for committed data (see awaitCommit). */
    public void committed() {
        synchronized (m_commits) {
            m_commits.notifyAll();
        }
    }

    /**
     * Waits a little for a commit on this database; false once deadline (System.currentTimeMillis)
     * has passed. Callers re-check their tables after each return.
     */
    public boolean awaitCommit(long deadline) throws SQLException {
        long left = deadline - System.currentTimeMillis();
        if (left <= 0) {
            return false;
        }
        synchronized (m_commits) {
            try {
                m_commits.wait(Math.min(left, 100));
            }
            catch (InterruptedException e) {
                throw cancelled();
            }
        }
        return true;
    }

    /** The deadline of a wait of waitSeconds (NULL or negative: forever), for awaitCommit. */
    static long deadline(Integer waitSeconds) {
        return waitSeconds == null || waitSeconds < 0 ? Long.MAX_VALUE
                : System.currentTimeMillis() + waitSeconds * 1000L;
    }

    /** ORA-01013 for a wait that was interrupted (the thread keeps its interrupt flag). */
    static SQLException cancelled() {
        Thread.currentThread().interrupt();
        return Call.error(1013, "user requested cancel of current operation");
    }

    /** A new guid (message ids, repository entries). */
    static byte[] newGuid() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        return b;
    }

    /** A value (String, Number, byte[], STRUCT, ARRAY, ...) as bytes, to keep in a table. */
    public static byte[] toBytes(Object value) throws SQLException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ObjectOutputStream o = new ObjectOutputStream(b)) {
            o.writeObject(value);
        }
        catch (IOException e) {
            throw new SQLException(e);
        }
        return b.toByteArray();
    }

    public static Object fromBytes(byte[] bytes) throws SQLException {
        try (ObjectInputStream o = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return o.readObject();
        }
        catch (IOException | ClassNotFoundException e) {
            throw new SQLException(e);
        }
    }

    /** A stand-in connection: the H2 connection, with PL/SQL going to CallStmt. */
    static final class Conn implements InvocationHandler {
        final Db m_db;
        final Connection m_h2;
        OracleConnection m_proxy;

        Conn(Db db, Connection h2) {
            m_db = db;
            m_h2 = h2;
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            switch (m.getName()) {
                case "prepareCall":
                case "prepareStatement":
                    if (PlSql.isBlock((String) args[0])) {
                        return CallStmt.create(this, (String) args[0]);
                    }
                    break;
                case "commit":
                    m_h2.commit();
                    m_db.committed();
                    return null;
                case "setImplicitCachingEnabled":
                case "setStatementCacheSize":
                    return null; // no statement cache in the stand-in
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "toString":
                    return "OracleConnection[" + m_db.name + "]";
                default:
                    break;
            }
            try {
                Object r = m.invoke(m_h2, args);
                if (m.getName().equals("setAutoCommit")) {
                    m_db.committed();
                }
                return r;
            }
            catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }
}

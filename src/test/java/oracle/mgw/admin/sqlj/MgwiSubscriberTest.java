package oracle.mgw.admin.sqlj;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;

import oracle.jdbc.pool.OracleDataSource;

import org.junit.jupiter.api.Test;

class MgwiSubscriberTest {

    static Connection connect() throws Exception {
        OracleDataSource ds = new OracleDataSource();
        ds.setURL("jdbc:oracle:oci:@dbsub");
        Connection c = ds.getConnection("mgwadmin", "pw");
        c.setAutoCommit(false);
        return c;
    }

    @Test
    void storedSubscriberIsReadBackByGuidAndByName() throws Exception {
        byte[] guid;
        try (Connection admin = connect()) {
            MgwProperties options = new MgwProperties(new MgwProperty[] {
                new MgwProperty("MsgBatchSize", "10"), new MgwProperty("PreserveMessageID", "TRUE")});
            MgwiSubscriber sub = new MgwiSubscriber(admin)
                    .construct("sub_1", 0, "mgwuser.srcq", "destq@mqlink", null, null, null, options)
                    .normalizedata().insertdata();
            guid = sub.getMGuid();
            admin.commit();
        }
        try (Connection agent = connect()) {
            MgwiSubscriber byGuid = new MgwiSubscriber(agent).loadGuid(guid);
            assertEquals("SUB_1", byGuid.getMId());
            assertEquals("DESTQ@MQLINK", byGuid.getMDestination());
            assertEquals(1, byGuid.isoutbound());
            MgwProperty[] opts = byGuid.getMOptions().getArray();
            assertEquals("PreserveMessageID=TRUE", opts[1].getName() + "=" + opts[1].getValue());

            MgwiSubscriber byName = new MgwiSubscriber(agent).loadEntry("Sub_1");
            assertArrayEquals(guid, byName.getMGuid());
            assertEquals("MGWUSER.SRCQ", byName.getMSource());

            byName.deletedata();
            assertNull(new MgwiSubscriber(agent).loadGuid(guid));
            assertNull(new MgwiSubscriber(agent).loadEntry("SUB_1"));
        }
    }
}

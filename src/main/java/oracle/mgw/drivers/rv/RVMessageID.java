package oracle.mgw.drivers.rv;

import java.util.Arrays;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwUtil;

/**
 * Implementation of the MessageID interface for messages received by the RV driver. Rendezvous
 * messages carry no id, so the driver gives each received message one: 16 bytes, the start time
 * of the driver followed by a sequence number.
 * 
 */
class RVMessageID implements MessageID {

    private static final int ID_LEN = 16;
    /**
     * The start time is read once, when the class is loaded, so all ids from one run share bytes 0
     * to 7.
     */
    private static final long c_start = System.currentTimeMillis();
    private static long c_seq = 0;

    private byte[] m_mid;

    private RVMessageID(byte[] mid) {
        m_mid = mid;
    }

    /**
     * Returns a new id, unique in this process and different from the ids of earlier runs.
     */
    static synchronized RVMessageID nextMessageID() {
        long seq = ++c_seq;
        byte[] mid = new byte[ID_LEN];
        for (int i = 0; i < 8; i++) {
            // Both longs are written big-endian. For example, seq 1 puts 0x01 in byte 15 and zeros
            // in bytes 8 to 14.
            mid[i] = (byte) (c_start >>> (56 - 8 * i));
            mid[8 + i] = (byte) (seq >>> (56 - 8 * i));
        }
        return new RVMessageID(mid);
    }

    /**
     * Rebuilds a message id from its binary value.
     */
    static RVMessageID makeRVMsgID(byte[] mid) throws GatewayException {
        if (mid == null)
            throw MgwUtil.GatewayException(null, 203, "messageId");
        // Any length other than 16 is refused, so every RVMessageID holds exactly 16 bytes.
        if (mid.length != ID_LEN)
            throw MgwUtil.GatewayException(null, 244);
        // The input is cloned, so later changes by the caller do not alter the id.
        return new RVMessageID(mid.clone());
    }

    public byte[] getIDAsBytes() {
        // This returns the internal array itself, so callers must not modify it.
        return m_mid;
    }

    public String getIDAsString() {
        return MgwUtil.bytesToHex(m_mid);
    }

    public boolean equals(Object o) {
        // Ids are compared by content, which matches hashCode.
        return o instanceof RVMessageID && Arrays.equals(m_mid, ((RVMessageID) o).m_mid);
    }

    public int hashCode() {
        return Arrays.hashCode(m_mid);
    }

    public String toString() {
        return getIDAsString();
    }
}

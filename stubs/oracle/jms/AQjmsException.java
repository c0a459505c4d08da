// Stand-in for Oracle's oracle.jms.AQjmsException (the real AQ JMS cannot be had here): a JMSException
// carrying an AQ JMS error number (for database errors: the ORA- code of the linked SQLException).
package oracle.jms;

import javax.jms.JMSException;

public class AQjmsException extends JMSException {
    private static final long serialVersionUID = 1L;
    private final int m_errorNumber;

    public AQjmsException(String reason, int errorNumber) {
        super(reason, String.valueOf(errorNumber));
        m_errorNumber = errorNumber;
    }

    /** The exception of a database call: its error code is the error number. */
    public AQjmsException(java.sql.SQLException sqlE) {
        this(sqlE.getMessage(), sqlE.getErrorCode());
        setLinkedException(sqlE);
    }

    public int getErrorNumber() {
        return m_errorNumber;
    }
}

// Stand-in for IBM MQ's com.ibm.mq.MQException (the real one cannot be had here): the failure of an MQ call
// on the in-memory queue managers, with its completion code (1 warning, 2 failed) and reason code.
package com.ibm.mq;

public class MQException extends Exception
{
   private static final long serialVersionUID = 1L;

   /** Where the real API writes its error output; the stand-in writes none. */
   public static Object log = null;

   public int completionCode;
   public int reasonCode;

   /**
    * Package-private and without a source argument, where the real class has a public constructor
    * taking completion code, reason code and source object.
    */
   MQException(int completionCode, int reasonCode)
   {
      super("MQ call failed: completion code " + completionCode + ", reason " + reasonCode);
      this.completionCode = completionCode;
      this.reasonCode = reasonCode;
   }
}

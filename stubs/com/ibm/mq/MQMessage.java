// Stand-in for IBM MQ's com.ibm.mq.MQMessage (the real one cannot be had here): the message descriptor
// fields and a body buffer with one cursor for reading and writing; strings are coded in characterSet.
package com.ibm.mq;

import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.GregorianCalendar;

/**
 * Reads and writes share one cursor, so reading a message just written needs a fresh copy whose
 * cursor is at zero. A write past the end grows the array to at least double its size. A read that
 * would pass the body's length throws EOFException and leaves the cursor where it was. copyFrom
 * copies the ids and the calendar as new objects.
 */
public class MQMessage
{
   public byte[] messageId = new byte[24];
   public byte[] correlationId = new byte[24];
   public byte[] groupId = new byte[24];
   public byte[] accountingToken = new byte[32];
   public int report = 0;
   public int messageType = 8;
   public int expiry = -1;             // tenths of a second, -1 unlimited
   public int feedback = 0;
   public int encoding = 0;
   public int characterSet = 1208;
   public String format = "        ";
   public int priority = 0;
   public int persistence = 0;
   public int backoutCount = 0;
   public String replyToQueueName = "";
   public String replyToQueueManagerName = "";
   public String userId = "";
   public String applicationIdData = "";
   public int putApplicationType = 0;
   public String putApplicationName = "";
   public GregorianCalendar putDateTime = null;
   public String applicationOriginData = "";
   public int messageSequenceNumber = 1;
   public int offset = 0;
   public int messageFlags = 0;
   public int originalLength = -1;

   private byte[] m_data = new byte[0];
   private int m_len = 0;
   private int m_pos = 0;

   public MQMessage()
   {
   }

   /** Total length of the body. */
   public int getMessageLength() throws IOException
   {
      return m_len;
   }

   /** Bytes left to read from the cursor. */
   public int getDataLength() throws IOException
   {
      return m_len - m_pos;
   }

   public void write(byte[] b) throws IOException
   {
      int end = m_pos + b.length;
      if (end > m_data.length)
         m_data = Arrays.copyOf(m_data, Math.max(end, 2 * m_data.length));
      System.arraycopy(b, 0, m_data, m_pos, b.length);
      m_pos = end;
      m_len = Math.max(m_len, end);
   }

   public void writeString(String s) throws IOException
   {
      write(s.getBytes(charset()));
   }

   public void readFully(byte[] b) throws IOException
   {
      if (b.length > getDataLength())
         throw new EOFException();
      System.arraycopy(m_data, m_pos, b, 0, b.length);
      m_pos += b.length;
   }

   /** Reads numBytes bytes and decodes them as a string. */
   public String readStringOfByteLength(int numBytes) throws IOException
   {
      byte[] b = new byte[numBytes];
      readFully(b);
      return new String(b, charset());
   }

   /** Reads numChars characters. */
   public String readString(int numChars) throws IOException
   {
      CharsetDecoder dec = charset().newDecoder()
         .onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
      ByteBuffer in = ByteBuffer.wrap(m_data, m_pos, m_len - m_pos);
      CharBuffer out = CharBuffer.allocate(numChars);
      CoderResult cr = dec.decode(in, out, true);
      if (cr.isUnderflow() && out.position() < numChars)
         dec.flush(out);
      if (out.position() < numChars)
         throw new EOFException();
      m_pos = in.position();
      out.flip();
      return out.toString();
   }

   private Charset charset() throws UnsupportedEncodingException
   {
      switch (characterSet)
      {
         case 0:
         case 1208: return StandardCharsets.UTF_8;
         case 819:  return StandardCharsets.ISO_8859_1;
         case 1200: return StandardCharsets.UTF_16BE;
         default:
            try
            {
               return Charset.forName("Cp" + characterSet);
            }
            catch (IllegalArgumentException e)
            {
               throw new UnsupportedEncodingException("CCSID " + characterSet);
            }
      }
   }

   /** A copy of the descriptor and the whole body, the cursor at the start (queue storage and gets). */
   void copyFrom(MQMessage m)
   {
      messageId = copy(m.messageId);
      correlationId = copy(m.correlationId);
      groupId = copy(m.groupId);
      accountingToken = copy(m.accountingToken);
      report = m.report;
      messageType = m.messageType;
      expiry = m.expiry;
      feedback = m.feedback;
      encoding = m.encoding;
      characterSet = m.characterSet;
      format = m.format;
      priority = m.priority;
      persistence = m.persistence;
      backoutCount = m.backoutCount;
      replyToQueueName = m.replyToQueueName;
      replyToQueueManagerName = m.replyToQueueManagerName;
      userId = m.userId;
      applicationIdData = m.applicationIdData;
      putApplicationType = m.putApplicationType;
      putApplicationName = m.putApplicationName;
      putDateTime = m.putDateTime == null ? null : (GregorianCalendar) m.putDateTime.clone();
      applicationOriginData = m.applicationOriginData;
      messageSequenceNumber = m.messageSequenceNumber;
      offset = m.offset;
      messageFlags = m.messageFlags;
      originalLength = m.originalLength;
      m_data = Arrays.copyOf(m.m_data, m.m_len);
      m_len = m.m_len;
      m_pos = 0;
   }

   private static byte[] copy(byte[] b)
   {
      return b == null ? null : b.clone();
   }
}

package obtator.jconnection;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.StringUtils;

public class ReceiveBuffer {
   private static final Logger LOG = LogManager.getLogger(ReceiveBuffer.class);
   public static int BUFFER_LIMIT = 1048576;
   private static final char DELIMITER = '\u0001';
   private final String name;
   private byte[] buffer;
   private int length;
   private volatile boolean closed;
   private volatile int lookahead;
   private volatile long seen;
   private volatile long totalShifted;
   private LinkedList<NetworkTimestamp> pending;

   @Deprecated
   public synchronized byte[] getBuffer() {
      return this.buffer;
   }

   @Deprecated
   public synchronized int getLength() {
      return this.length;
   }

   public int getBufferLimit() {
      return BUFFER_LIMIT;
   }

   public int getLookahead() {
      return this.lookahead;
   }

   public boolean isClosed() {
      return this.closed;
   }

   public long getSeen() {
      return this.seen;
   }

   public long getTotalShifted() {
      return this.totalShifted;
   }

   public void setLookahead(int lookahead) {
      this.lookahead = lookahead;
   }

   public void setClosed(boolean closed) {
      this.closed = closed;
   }

   public ReceiveBuffer(String name, int capacity) {
      this.length = 0;
      this.name = name;
      this.buffer = new byte[capacity];
   }

   public ReceiveBuffer(String name, byte[] buffer, int length) {
      this.length = 0;
      this.name = name;
      this.buffer = buffer;
      this.length = length;
   }

   public synchronized String describe() {
      StringBuilder builder = new StringBuilder(50);
      builder.append("seen=");
      builder.append(this.seen);
      builder.append(",totalShifted=");
      builder.append(this.totalShifted);
      builder.append(",moreAvailable=");
      builder.append(this.lookahead);
      return builder.toString();
   }

   public synchronized void drain() {
      this.totalShifted += (long)this.length;
      this.length = 0;
      this.pending = null;
   }

   public synchronized void reset() {
      this.drain();
      this.buffer = new byte[0];
   }

   // returns the position just past the n-th SOH byte, or 0 when there are fewer
   public int indexOfMarker(int fieldCount) {
      int[] check = Endpoint.getGuard();
      int found = 0;

      for(int index = 0; index < this.length; ++index) {
         int value = this.buffer[index];
         if (check == null) {
            return value;
         }

         if (value == 1) {
            ++found;
            if (found == fieldCount) {
               return index + 1;
            }
         }
      }

      return 0;
   }

   private void ensureCapacity(int extra) {
      int required = this.length + extra;
      int grown = this.buffer.length + 2048;
      int larger = Math.max(required, grown);
      grown = (int)((double)this.buffer.length * 1.2D);
      int newSize = Math.max(larger, grown);
      byte[] newBuffer = new byte[newSize];
      System.arraycopy(this.buffer, 0, newBuffer, 0, this.buffer.length);
      this.buffer = newBuffer;
      LOG.info("The {} buffer has grown to {} bytes", this.name, newSize);
   }

   public synchronized void append(byte[] data, int count) {
      this.appendWithRecords(data, count, null);
   }

   public synchronized void appendWithRecords(byte[] data, int count, LinkedList<NetworkTimestamp> records) {
      this.appendRange(data, 0, count, records);
   }

   public synchronized void appendRange(byte[] data, int offset, int count, LinkedList<NetworkTimestamp> records) {
      if (Endpoint.getGuard() != null) {
         if (count + this.length > this.buffer.length) {
            this.ensureCapacity(count);
         }

         System.arraycopy(data, offset, this.buffer, this.length, count);
         this.length += count;
         this.seen += (long)count;
         this.pending = NetworkTimestamp.mergeTimestamps(this.pending, records, this.length, count);
         this.notifyAll();
      }

   }

   public synchronized LinkedList<NetworkTimestamp> getRecords(int count) {
      int[] check = Endpoint.getGuard();
      LinkedList<NetworkTimestamp> records = this.pending;
      if (check != null) {
         if (records == null) {
            return null;
         }

         records = NetworkTimestamp.takeUpTo(this.pending, count);
      }

      return records;
   }

   public synchronized void discardFirst(int count) {
      int[] check = Endpoint.getGuard();
      if (check != null) {
         if (count == 0) {
            return;
         }

         System.arraycopy(this.buffer, count, this.buffer, 0, this.length - count);
         this.length -= count;
         this.totalShifted += (long)count;
      }

      LinkedList<NetworkTimestamp> records = this.pending;
      if (check != null) {
         if (records == null) {
            return;
         }

         records = this.pending;
      }

      boolean empty = records.isEmpty();
      if (check != null) {
         if (empty) {
            return;
         }

         records = this.pending;
         count = records.getLast().getEndsAt();
      }

      // the records no longer match the data once the last one ends past it
      if (count > this.length) {
         records = this.pending;
         records.clear();
      }

   }

   public synchronized void copyTo(ReceiveBuffer target) {
      target.appendWithRecords(this.buffer, this.length, this.pending);
   }

   public boolean awaitData() {
      try {
         this.wait();
         return true;
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
         return false;
      }
   }

   @Override
   public String toString() {
      return StringUtils.bufferToString(this.getBuffer(), this.getLength());
   }

   public synchronized void prepend(byte[] data, int count) {
      if (Endpoint.getGuard() != null) {
         if (count + this.length > this.buffer.length) {
            this.ensureCapacity(count);
         }

         System.arraycopy(this.buffer, 0, this.buffer, count, this.length);
         System.arraycopy(data, 0, this.buffer, 0, count);
         this.length += count;
         this.seen += (long)count;
         this.pending = null;
      }

   }
}

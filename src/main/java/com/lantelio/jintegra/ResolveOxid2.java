/*
 * Asks about an already known oxid and keeps the binding set and ipid from the reply. Unlike
 * ResolveOxid, the request writes no bind header and readBody does not begin with readResponse.
 * The body is just the oxid plus the same trailing short 1, unsigned 1, short 7.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class ResolveOxid2 extends Rpc {
   long oxid;
   private Uuid remUnknownIpid;
   private BindingSet bindings;

   String getRpcName() {
      return decode("");
   }

   Uuid getRemUnknownIpid() {
      return this.remUnknownIpid;
   }

   BindingSet getBindings() {
      return this.bindings;
   }

   ResolveOxid2(long oxid) {
      this.oxid = oxid;
   }

   void writeBody(PduOutputStream marshaller) throws IOException {
      marshaller.beginTrace(decode(""));
      marshaller.writeLongHeaded(this.oxid, decode(""), decode(""));
      marshaller.writeShort(1, decode(""), decode(""));
      marshaller.writeUnsignedInt(1L, decode(""), decode(""));
      marshaller.writeShort(7, decode(""), decode(""));
      marshaller.endTrace();
   }

   void readBody(PduInputStream reader) throws IOException {
      reader.beginTrace(decode(""));
      // A zero first value means no binding set came back, which is treated as fatal. So bindings
      // and remUnknownIpid are set only on a successful read.
      if (reader.readUnsignedInt(decode(""), decode("")) == 0L) {
         throw new RuntimeException(ErrorMessages.IOXID_RESOLVER_NO_DUAL_STRING_ARRAY);
      } else {
         reader.readUnsignedInt(decode(""), decode(""));
         this.bindings = new BindingSet(reader);
         this.remUnknownIpid = reader.readUuid(decode(""), decode(""));
         reader.readUnsignedInt(decode(""), decode(""));
         // The two unsigned shorts in this trace are read and discarded.
         reader.beginTrace(decode(""));
         reader.readUnsignedShort(decode(""), decode(""));
         reader.readUnsignedShort(decode(""), decode(""));
         reader.endTrace();
         // Final value, read only to advance the stream before the trace closes.
         reader.readUnsignedInt(decode(""), decode(""));
         reader.endTrace();
      }
   }

   int getOpnum() {
      return 4;
   }

   // Decodes an XOR-obfuscated string literal.
   private static String decode(String text) {
      char[] chars = text.toCharArray();
      int length = chars.length;

      for(int i = 0; i < length; ++i) {
         char ch = chars[i];
         int key;
         switch(i % 5) {
         case 0:
            key = 122;
            break;
         case 1:
            key = 26;
            break;
         case 2:
            key = 48;
            break;
         case 3:
            key = 63;
            break;
         default:
            key = 40;
         }

         // Position modulo 5 selects one of five keys, and XOR makes the routine reversible by a
         // second pass.
         chars[i] = (char)(ch ^ key);
      }

      return new String(chars);
   }
}

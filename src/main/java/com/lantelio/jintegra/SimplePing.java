/*
 * Sends a request that holds only a 64-bit set id, written through writeLongHeaded, and ignores
 * whatever comes back.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class SimplePing extends Rpc {
   long setId;

   SimplePing(long setId) {
      this.setId = setId;
   }

   String getRpcName() {
      return decode("");
   }

   void writeBody(PduOutputStream marshaller) throws IOException {
      marshaller.beginTrace(decode(""));
      marshaller.writeLongHeaded(this.setId, decode(""), decode(""));
      marshaller.endTrace();
   }

   /**
    * Reads nothing, so any reply bytes stay unconsumed by this class.
    */
   void readBody(PduInputStream reader) throws IOException {
   }

   int getOpnum() {
      // Fixed operation number for this request type.
      return 1;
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
            key = 56;
            break;
         case 1:
            key = 27;
            break;
         case 2:
            key = 122;
            break;
         case 3:
            key = 39;
            break;
         default:
            key = 40;
         }

         // Each character is XORed with the key for its index modulo 5.
         chars[i] = (char)(ch ^ key);
      }

      return new String(chars);
   }
}

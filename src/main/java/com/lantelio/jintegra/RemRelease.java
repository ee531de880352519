/*
 * Marshals a release request that lists, for each ipid, how many references it covers. Callers
 * pass either a whole table of ipid to RefCounter entries or a single ipid with a count, which the
 * second constructor wraps in a one-entry table. writeBody writes the table size twice and then
 * one record per entry. readBody only consumes the common reply header.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

class RemRelease extends Rpc {
   /**
    * Keys are Uuid ipids and values are RefCounter. The first constructor stores the caller's
    * table itself, so entries added before writeBody runs are sent too.
    */
   Hashtable refs;

   RemRelease(Hashtable refs) {
      this.refs = refs;
   }

   RemRelease(Uuid ipid, int count) {
      this.refs = new Hashtable();
      this.refs.put(ipid, new RefCounter(count));
   }

   String getRpcName() {
      return decode("");
   }

   void writeBody(PduOutputStream marshaller) throws IOException {
      boolean flowFlag = Dispatch.flowFlag;
      marshaller.beginTrace(decode(""));
      this.writeBind(marshaller);
      int size = this.refs.size();
      // The entry count goes out once as a short and once as an unsigned int, both from the same
      // size value read before the loop.
      marshaller.writeShort(size, decode(""), decode(""));
      marshaller.writeUnsignedInt((long)size, decode(""), decode(""));
      marshaller.beginTrace(decode(""));
      Log.log(Log.LEVEL_DEBUG, decode("") + size + decode(""));
      Enumeration keys = this.refs.keys();
      boolean checkNext = !flowFlag;

      // With flowFlag false, each pass checks hasMoreElements, takes the next key and writes its
      // record. When the enumeration is exhausted, the loop closes the inner and then the outer
      // trace and returns. Hashtable enumeration order is unspecified, so records can appear in
      // any order.
      while(true) {
         Object element;
         if (checkNext) {
            if (keys.hasMoreElements()) {
               checkNext = false;
               continue;
            }

            marshaller.endTrace();
            element = marshaller;
            if (!flowFlag) {
               ((NDRStream)element).endTrace();
               return;
            }
         } else {
            element = keys.nextElement();
         }

         Uuid ipid = (Uuid)element;
         int count = ((RefCounter)this.refs.get(ipid)).count;
         Log.log(Log.LEVEL_DEBUG, decode("") + count + decode("") + ipid);
         marshaller.writeUuid(ipid, decode(""));
         marshaller.writeUnsignedInt((long)count, decode(""), decode(""));
         // Each record is the ipid, its count, then a fixed zero.
         marshaller.writeUnsignedInt(0L, decode(""), decode(""));
         checkNext = true;
      }
   }

   void readBody(PduInputStream reader) throws IOException {
      reader.beginTrace(decode(""));
      this.readResponse(reader);
      reader.endTrace();
   }

   int getOpnum() {
      return 5;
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
            key = 126;
            break;
         case 1:
            key = 50;
            break;
         case 2:
            key = 58;
            break;
         case 3:
            key = 41;
            break;
         default:
            key = 21;
         }

         // The key cycles through five fixed values by position modulo 5, and XOR makes the
         // routine its own inverse.
         chars[i] = (char)(ch ^ key);
      }

      return new String(chars);
   }
}

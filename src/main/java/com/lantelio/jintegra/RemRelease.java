package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

class RemRelease extends Rpc {
   Hashtable refs;

   RemRelease(Hashtable refs) {
      this.refs = refs;
   }

   RemRelease(Uuid ipid, int count) {
      this.refs = new Hashtable();
      this.refs.put(ipid, new RefCount(count));
   }

   String getRpcName() {
      return decode("");
   }

   void writeBody(Marshaller marshaller) throws IOException {
      boolean flowFlag = Dispatch.flowFlag;
      marshaller.beginStruct(decode(""));
      this.writeBind(marshaller);
      int size = this.refs.size();
      marshaller.writeUShort(size, decode(""), decode(""));
      marshaller.writeUInt32((long)size, decode(""), decode(""));
      marshaller.beginStruct(decode(""));
      Log.log(3, decode("") + size + decode(""));
      Enumeration keys = this.refs.keys();
      boolean checkNext = !flowFlag;

      while(true) {
         Object element;
         if (checkNext) {
            if (keys.hasMoreElements()) {
               checkNext = false;
               continue;
            }

            marshaller.endStruct();
            element = marshaller;
            if (!flowFlag) {
               ((NDRStream)element).endStruct();
               return;
            }
         } else {
            element = keys.nextElement();
         }

         Uuid ipid = (Uuid)element;
         int count = ((RefCount)this.refs.get(ipid)).count;
         Log.log(3, decode("") + count + decode("") + ipid);
         marshaller.writeUuid(ipid, decode(""));
         marshaller.writeUInt32((long)count, decode(""), decode(""));
         marshaller.writeUInt32(0L, decode(""), decode(""));
         checkNext = true;
      }
   }

   void readBody(InputReader reader) throws IOException {
      reader.beginStruct(decode(""));
      this.readResponse(reader);
      reader.endStruct();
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

         chars[i] = (char)(ch ^ key);
      }

      return new String(chars);
   }
}

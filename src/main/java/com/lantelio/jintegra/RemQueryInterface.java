/*
 * Builds one remote request that asks the object behind an ipid for the interface iid, and parses
 * its reply. The constructor fixes both identifiers. writeBody marshals them after the bind
 * header. readBody fills objRef from the reply, and getObjRef then returns it. objRef stays null
 * until a reply carrying a result has been read, and every trace and field label is produced by
 * decode.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class RemQueryInterface extends Rpc {
   Uuid ipid;
   Uuid iid;
   /**
    * Null until readBody parses a result, and left null when the reply carries a nonzero code or
    * an entry value other than 1.
    */
   StdObjRef objRef;

   StdObjRef getObjRef() {
      return this.objRef;
   }

   RemQueryInterface(Uuid ipid, Uuid iid) {
      this.ipid = ipid;
      this.iid = iid;
   }

   String getRpcName() {
      return decode("");
   }

   void writeBody(PduOutputStream marshaller) throws IOException {
      marshaller.beginTrace(decode(""));
      this.writeBind(marshaller);
      marshaller.writeUuid(this.ipid, decode(""));
      // Fixed values sit between the ipid and the interface array: an unsigned 30 and a short 1.
      // The inner trace then writes a count of 1 followed by the single iid.
      marshaller.writeUnsignedInt(30L, decode(""), decode(""));
      marshaller.writeShort(1, decode(""), decode(""));
      marshaller.beginTrace(decode(""));
      marshaller.writeUnsignedInt(1L, decode(""), decode(""));
      marshaller.writeUuid(this.iid, decode(""));
      marshaller.endTrace();
      marshaller.endTrace();
   }

   void readBody(PduInputStream reader) throws IOException {
      reader.beginTrace(decode(""));
      this.readResponse(reader);
      reader.beginTrace(decode(""));
      // A zero first value means the reply holds no results. Any other value leads into the
      // per-result fields below.
      if (reader.readUnsignedInt(decode(""), decode("")) == 0L) {
         // No results: dump the remaining data as hex and fail.
         StringBuffer buffer = new StringBuffer();
         int count = reader.bytesAvailable();
         int i = 0;
         boolean checkBound = !Dispatch.flowFlag;

         // The loop exits only through the throw below or an exception from readInt. Each pass
         // appends one value read as hex. Once i reaches count, the collected text is logged and
         // the call fails.
         while(true) {
            if (checkBound) {
               if (i >= count) {
                  Log.logError(ErrorMessages.translate(ErrorMessages.NO_QI_RESULT, buffer));
                  throw new RuntimeException(ErrorMessages.NO_QI_RESULTS_IN_RESPONSE);
               }

               checkBound = false;
               continue;
            }

            int value = reader.readInt(null, null);
            buffer.append(Integer.toHexString(value) + " ");
            ++i;
            checkBound = true;
         }
      } else {
         // Only a value of 1 leads to the code and the object reference. Any other value skips
         // straight to closing the traces, so objRef stays null.
         if (reader.readUnsignedInt(decode(""), decode("")) == 1L) {
            long hresult;
            if ((hresult = reader.readUnsignedInt(decode(""), decode(""))) != 0L) {
               Log.logError(decode("") + hresult);
               return;
            }

            // The reference is parsed from an 8-byte boundary, so alignment must happen before
            // StdObjRef consumes the stream.
            reader.alignTo(8);
            this.objRef = new StdObjRef(reader);
            Log.log(Log.LEVEL_DEBUG, decode("") + this.objRef);
         }

         reader.endTrace();
         // Trailing value, read only to advance the stream.
         reader.readUnsignedInt(decode(""), decode(""));
         reader.endTrace();
      }
   }

   int getOpnum() {
      return 3;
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
            key = 40;
            break;
         case 1:
            key = 54;
            break;
         case 2:
            key = 110;
            break;
         case 3:
            key = 108;
            break;
         default:
            key = 76;
         }

         // Each character is XORed with the key for its position modulo 5, so positions 0, 5 and
         // 10 share a key. Running the result through again restores the input.
         chars[i] = (char)(ch ^ key);
      }

      return new String(chars);
   }
}

/*
 * Sends a request carrying a class id and an interface id. From the reply it collects an oxid,
 * optional bindings, an ipid, a version pair and an object reference. writeBody picks one of two
 * request layouts by a flag read once when the class loads, and both layouts end with short 1,
 * unsigned 1, short 7. readBody reads fields strictly in wire order, so moving or dropping any
 * read shifts every field after it. The getters return null or zero until readBody has run.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class ResolveOxid extends Rpc {
   /**
    * Read once at class initialization, so later changes to the flag source do not switch the
    * layout.
    */
   private static boolean alternateFormat = FeatureFlags.isAlternateResolveOxidFormat();
   private Uuid clsid;
   private Uuid iid;
   private long oxid;
   private StdObjRef objRef;
   private BindingSet bindings;
   private Uuid remUnknownIpid;
   /**
    * Set from the reply by readBody, otherwise zero.
    */
   int versionMajor;
   int versionMinor;

   long getOxid() {
      return this.oxid;
   }

   Uuid getRemUnknownIpid() {
      return this.remUnknownIpid;
   }

   StdObjRef getObjRef() {
      return this.objRef;
   }

   BindingSet getBindings() {
      return this.bindings;
   }

   ResolveOxid(Uuid clsid, Uuid iid) {
      this.clsid = clsid;
      this.iid = iid;
   }

   String getRpcName() {
      return decode("");
   }

   /**
    * Alternate layout: the clsid, then two pairs of zero values each in its own trace, then the
    * authentication level. A fixed -1 and 1 follow, then the iid and the trailing triple. With no
    * current AuthMethod, the level written is 1.
    */
   void writeAlternateBody(PduOutputStream marshaller) throws IOException {
      marshaller.beginTrace(decode(""));
      this.writeBind(marshaller);
      marshaller.writeUuid(this.clsid, decode(""));
      marshaller.beginTrace(decode(""));
      marshaller.writeUnsignedInt(0L, decode(""), decode(""));
      marshaller.writeUnsignedInt(0L, decode(""), decode(""));
      marshaller.endTrace();
      marshaller.beginTrace(decode(""));
      marshaller.writeUnsignedInt(0L, decode(""), decode(""));
      marshaller.writeUnsignedInt(0L, decode(""), decode(""));
      marshaller.endTrace();
      AuthMethod auth = AuthMethod.getCurrent();
      marshaller.writeUnsignedInt((long)(auth == null ? 1 : auth.getLevel()), decode(""), decode(""));
      marshaller.writeUnsignedInt(-1L, decode(""), decode(""));
      marshaller.writeUnsignedInt(1L, decode(""), decode(""));
      marshaller.writeUuid(this.iid, decode(""));
      marshaller.writeShort(1, decode(""), decode(""));
      marshaller.beginTrace(decode(""));
      marshaller.writeUnsignedInt(1L, decode(""), decode(""));
      marshaller.writeShort(7, decode(""), decode(""));
      marshaller.endTrace();
   }

   void writeBody(PduOutputStream marshaller) throws IOException {
      if (alternateFormat) {
         Log.log(Log.LEVEL_DEBUG, decode(""));
         this.writeAlternateBody(marshaller);
      } else {
         marshaller.beginTrace(decode(""));
         this.writeBind(marshaller);
         marshaller.writeUuid(this.clsid, decode(""));
         marshaller.writeUnsignedInt(0L, decode(""), decode(""));
         marshaller.writeUnsignedInt(0L, decode(""), decode(""));
         AuthMethod auth = AuthMethod.getCurrent();
         // A NullAuth current method is sent as level 1, and any other method supplies its own
         // level.
         marshaller.writeUnsignedInt((long)(auth instanceof NullAuth ? 1 : auth.getLevel()), decode(""), decode(""));
         marshaller.writeUnsignedInt(0L, decode(""), decode(""));
         marshaller.writeUnsignedInt(1L, decode(""), decode(""));
         // This value comes from marshaller.nextSequence() at write time, not from any field of
         // this object.
         marshaller.writeUnsignedInt(marshaller.nextSequence(), decode(""), decode(""));
         marshaller.writeUnsignedInt(1L, decode(""), decode(""));
         marshaller.writeUuid(this.iid, decode(""));
         marshaller.writeShort(1, decode(""), decode(""));
         marshaller.writeUnsignedInt(1L, decode(""), decode(""));
         marshaller.writeShort(7, decode(""), decode(""));
         marshaller.endTrace();
      }
   }

   void readBody(PduInputStream reader) throws IOException, AutomationException {
      reader.beginTrace(decode(""));
      this.readResponse(reader);
      // The oxid is read as an aligned 64-bit value right after the common header.
      this.oxid = reader.readAlignedInt64(decode(""), decode(""));
      // A nonzero value announces a binding set. When it is zero, no binding bytes follow and
      // bindings stays null.
      if (reader.readUnsignedInt(decode(""), decode("")) != 0L) {
         reader.readUnsignedInt(decode(""), decode(""));
         this.bindings = new BindingSet(reader);
      }

      this.remUnknownIpid = reader.readUuid(decode(""), decode(""));
      reader.readUnsignedInt(decode(""), decode(""));
      reader.beginTrace(decode(""));
      this.versionMajor = reader.readUnsignedShort(decode(""), decode(""));
      this.versionMinor = reader.readUnsignedShort(decode(""), decode(""));
      Log.log(Log.LEVEL_DEBUG, decode("") + this.versionMajor + "" + this.versionMinor);
      reader.endTrace();
      long hresult;
      // A nonzero status aborts with an AutomationException carrying that value and leaves objRef
      // unset. By then oxid, remUnknownIpid and the versions are already stored.
      if ((hresult = reader.readUnsignedInt(decode(""), decode(""))) != 0L) {
         throw new AutomationException(hresult);
      } else {
         reader.readUnsignedInt(decode(""), decode(""));
         reader.readUnsignedInt(decode(""), decode(""));
         // Parsed with the false flag, unlike the reader-only constructor RemQueryInterface uses.
         // The two values on each side are read only to advance the stream.
         this.objRef = new StdObjRef(false, reader);
         reader.readUnsignedInt(decode(""), decode(""));
         reader.readUnsignedInt(decode(""), decode(""));
         reader.endTrace();
      }
   }

   int getOpnum() {
      return 0;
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
            key = 55;
            break;
         case 1:
            key = 78;
            break;
         case 2:
            key = 65;
            break;
         case 3:
            key = 116;
            break;
         default:
            key = 125;
         }

         // XOR with the key picked by position modulo 5; applying it twice gives back the input.
         chars[i] = (char)(ch ^ key);
      }

      return new String(chars);
   }
}

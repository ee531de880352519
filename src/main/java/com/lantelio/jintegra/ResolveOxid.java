package com.lantelio.jintegra;

import java.io.IOException;

class ResolveOxid extends Rpc {
   private static boolean alternateFormat = FeatureFlags.isFlagE();
   private Uuid clsid;
   private Uuid iid;
   private long oxid;
   private StdObjRef objRef;
   private BindingSet bindings;
   private Uuid remUnknownIpid;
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

   void writeBody2(Marshaller marshaller) throws IOException {
      marshaller.beginStruct(decode(""));
      this.writeBind(marshaller);
      marshaller.writeUuid(this.clsid, decode(""));
      marshaller.beginStruct(decode(""));
      marshaller.writeUInt32(0L, decode(""), decode(""));
      marshaller.writeUInt32(0L, decode(""), decode(""));
      marshaller.endStruct();
      marshaller.beginStruct(decode(""));
      marshaller.writeUInt32(0L, decode(""), decode(""));
      marshaller.writeUInt32(0L, decode(""), decode(""));
      marshaller.endStruct();
      AuthMethod auth = AuthMethod.getCurrent();
      marshaller.writeUInt32((long)(auth == null ? 1 : auth.getLevel()), decode(""), decode(""));
      marshaller.writeUInt32(-1L, decode(""), decode(""));
      marshaller.writeUInt32(1L, decode(""), decode(""));
      marshaller.writeUuid(this.iid, decode(""));
      marshaller.writeUShort(1, decode(""), decode(""));
      marshaller.beginStruct(decode(""));
      marshaller.writeUInt32(1L, decode(""), decode(""));
      marshaller.writeUShort(7, decode(""), decode(""));
      marshaller.endStruct();
   }

   void writeBody(Marshaller marshaller) throws IOException {
      if (alternateFormat) {
         Log.log(3, decode(""));
         this.writeBody2(marshaller);
      } else {
         marshaller.beginStruct(decode(""));
         this.writeBind(marshaller);
         marshaller.writeUuid(this.clsid, decode(""));
         marshaller.writeUInt32(0L, decode(""), decode(""));
         marshaller.writeUInt32(0L, decode(""), decode(""));
         AuthMethod auth = AuthMethod.getCurrent();
         marshaller.writeUInt32((long)(auth instanceof NullAuth ? 1 : auth.getLevel()), decode(""), decode(""));
         marshaller.writeUInt32(0L, decode(""), decode(""));
         marshaller.writeUInt32(1L, decode(""), decode(""));
         marshaller.writeUInt32(marshaller.nextRefId(), decode(""), decode(""));
         marshaller.writeUInt32(1L, decode(""), decode(""));
         marshaller.writeUuid(this.iid, decode(""));
         marshaller.writeUShort(1, decode(""), decode(""));
         marshaller.writeUInt32(1L, decode(""), decode(""));
         marshaller.writeUInt32(7L, decode(""), decode(""));
         marshaller.endStruct();
      }
   }

   void readBody(InputReader reader) throws IOException, AutomationException {
      reader.beginStruct(decode(""));
      this.readResponse(reader);
      this.oxid = reader.readHyper(decode(""), decode(""));
      if (reader.readUInt32(decode(""), decode("")) != 0L) {
         reader.readUInt32(decode(""), decode(""));
         this.bindings = new BindingSet(reader);
      }

      this.remUnknownIpid = reader.readUuid(decode(""), decode(""));
      reader.readUInt32(decode(""), decode(""));
      reader.beginStruct(decode(""));
      this.versionMajor = reader.readUShort(decode(""), decode(""));
      this.versionMinor = reader.readUShort(decode(""), decode(""));
      Log.log(3, decode("") + this.versionMajor + "" + this.versionMinor);
      reader.endStruct();
      long hresult;
      if ((hresult = reader.readUInt32(decode(""), decode(""))) != 0L) {
         throw new AutomationException(hresult);
      } else {
         reader.readUInt32(decode(""), decode(""));
         reader.readUInt32(decode(""), decode(""));
         this.objRef = new StdObjRef(false, reader);
         reader.readUInt32(decode(""), decode(""));
         reader.readUInt32(decode(""), decode(""));
         reader.endStruct();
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

         chars[i] = (char)(ch ^ key);
      }

      return new String(chars);
   }
}

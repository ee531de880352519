package com.lantelio.jintegra;

import java.io.IOException;

class EnumNextRequest extends Rpc {
    int count;

    EnumNextRequest(int count) throws IOException {
        this.count=count;
    }

    String getRpcName() {
        return decode("");
    }
    void writeBody(Marshaller mi) throws IOException {
        mi.begin(decode(""));
        writeBind(mi);
        mi.writeUnsignedLong((long) this.count,decode(""),decode(""));
        mi.end();
    }
    
    void readBody(InputReader ri) throws IOException {
        ri.begin(decode(""));
        readResponse(ri);
        ri.readUnsignedLong(decode(""),decode(""));
        ri.readUnsignedLong(decode(""),decode(""));
        long entryCount=ri.readUnsignedLong(decode(""),decode(""));
        if (entryCount < 0L || entryCount > (long) this.count) {
            throw new IOException("Entry count " + entryCount + " exceeds requested count " + this.count);
        }
        long[] values=new long[(int) entryCount];
        StdObjRef[] refs=new StdObjRef[(int) entryCount];
        for (int i=0; i < entryCount; i++) {
            ri.readUnsignedLong(decode(""),decode(""));
            values[i]=ri.readUnsignedLong(decode(""),decode(""));
        }
        for (int i=0; i < entryCount; i++) {
            refs[i]=new StdObjRef(false,false,ri);
        }
        ri.readUnsignedLong(decode(""),decode(""));
        ri.readUnsignedLong(decode(""),decode(""));
        ri.end();
    }
    
    int getOpnum() {
        return 3;
    }

    private static String decode(String string) {
        char[] cs=string.toCharArray();
        int length=cs.length;
        for (int i=0; i < length; i++)
            cs[i]
                = (char) (cs[i]
                         ^ "CpUvg".charAt(i % 5));
        return new String(cs);
    }
}

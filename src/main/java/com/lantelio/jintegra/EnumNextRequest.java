/*
 * Asks the server for up to count entries and parses the reply into two parallel arrays: each
 * entry has a cookie and an object reference. writeBody sends the bind data and then the count,
 * and readBody checks the returned entry count before it allocates the arrays. The cookies and
 * refs arrays are null until readBody returns.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class EnumNextRequest extends Rpc {
    int count;
    long[] cookies;
    StdObjRef[] refs;

    EnumNextRequest(int count) throws IOException {
        this.count=count;
    }

    String getRpcName() {
        return decode("");
    }
    void writeBody(PduOutputStream mi) throws IOException {
        mi.beginTrace(decode(""));
        writeBind(mi);
        mi.writeUnsignedInt((long) this.count,decode(""),decode(""));
        mi.endTrace();
    }
    
    void readBody(PduInputStream ri) throws IOException {
        ri.beginTrace(decode(""));
        readResponse(ri);
        ri.readUnsignedInt(decode(""),decode(""));
        ri.readUnsignedInt(decode(""),decode(""));
        long entryCount=ri.readUnsignedInt(decode(""),decode(""));
        // A reply with more entries than were asked for is rejected before any allocation, so with
        // count 5 a reply of 7 throws and a reply of 3 fills arrays of length 3.
        if (entryCount < 0L || entryCount > (long) this.count) {
            throw new IOException("Entry count " + entryCount + " exceeds requested count " + this.count);
        }
        cookies=new long[(int) entryCount];
        refs=new StdObjRef[(int) entryCount];
        // All cookies come before all references, each cookie after a skipped unsigned int, so
        // cookies[i] and refs[i] describe the same entry.
        for (int i=0; i < entryCount; i++) {
            ri.readUnsignedInt(decode(""),decode(""));
            cookies[i]=ri.readUnsignedInt(decode(""),decode(""));
        }
        for (int i=0; i < entryCount; i++) {
            refs[i]=new StdObjRef(false,false,ri);
        }
        ri.readUnsignedInt(decode(""),decode(""));
        ri.readUnsignedInt(decode(""),decode(""));
        ri.endTrace();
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

/*
 * Asks the server to add refCount references to the interface with the given ipid (opnum 4).
 * writeBody sends a one-entry array that holds the ipid, the count and a trailing zero, and
 * readBody checks the single status word that comes back.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class RemAddRefRequest extends Rpc {
    Uuid ipid;
    int refCount;

    RemAddRefRequest(Uuid ipid,int refCount) {
        this.ipid=ipid;
        this.refCount=refCount;
    }

    String getRpcName() {
        return decode("");
    }
    void writeBody(PduOutputStream mi) throws IOException {
        mi.beginTrace(decode(""));
        writeBind(mi);
        // The entry count goes out twice, first as a short and then as an unsigned int, both 1,
        // ahead of the one entry.
        mi.writeShort(1,decode(""),decode(""));
        mi.writeUnsignedInt(1L,decode(""),decode(""));
        mi.beginTrace(decode(""));
        Log.log(Log.LEVEL_DEBUG,new StringBuffer().append(decode("")).append(this.refCount).append(decode("")).append(this.ipid).toString());
        mi.writeUuid(this.ipid,decode(""));
        mi.writeUnsignedInt((long) this.refCount,decode(""),decode(""));
        mi.writeUnsignedInt(0L,decode(""),decode(""));
        mi.endTrace();
        mi.endTrace();
    }
    
    void readBody(PduInputStream ri) throws IOException {
        ri.beginTrace(decode(""));
        readResponse(ri);
        ri.readUnsignedInt(decode(""),decode(""));
        ri.beginTrace(decode(""));
        long hresult=ri.readUnsignedInt(decode(""),decode(""));
        // Any nonzero status is logged and thrown as an AutomationException carrying that value,
        // so a normal return means the server accepted the added references.
        if (hresult != 0L) {
            Log.logError(ErrorMessages.translate(ErrorMessages.ERROR_ATTEMPTING_TO_REM_ADD_REF,Long.toString(hresult)));
            throw new AutomationException(hresult);
        }
        ri.endTrace();
        ri.endTrace();
    }
    
    int getOpnum() {
        return 4;
    }

    private static String decode(String string) {
        char[] cs=string.toCharArray();
        int length=cs.length;
        for (int i=0; i < length; i++)
            cs[i]
                =(char) (cs[i]
                         ^ "9\u0010QE7".charAt(i % 5));
        return new String(cs);
    }
}

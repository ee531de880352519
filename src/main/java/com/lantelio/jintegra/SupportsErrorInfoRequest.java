/*
 * Asks the server whether the interface iid supports error info (opnum 3), and stores the answer
 * for isSupported.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class SupportsErrorInfoRequest extends Rpc {
    Uuid iid;
    boolean supported;

    /**
     * Stays false until readBody has run.
     */
    boolean isSupported() {
        return this.supported;
    }
    
    SupportsErrorInfoRequest(Uuid iid) {
        this.iid=iid;
    }

    String getRpcName() {
        return decode("");
    }
    void writeBody(PduOutputStream mi) throws IOException {
        mi.beginTrace(decode(""));
        writeBind(mi);
        mi.writeUuid(this.iid,decode(""));
        mi.endTrace();
    }
    
    void readBody(PduInputStream ri) throws IOException {
        ri.beginTrace(decode(""));
        readResponse(ri);
        // True only when the status word is exactly 0, and any other value, even a positive one,
        // counts as not supported.
        this.supported=ri.readUnsignedInt(decode(""),decode(""))==0L;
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
                =(char) (cs[i]
                         ^ "<~sh:".charAt(i % 5));
        return new String(cs);
    }
}

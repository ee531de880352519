package com.lantelio.jintegra;

import java.io.IOException;

class EnumConnectionPointsRequest extends Rpc {
    StdObjRef getObjRef() {
        return this.objRef;
    }
    
    StdObjRef objRef;

    String getRpcName() {
        return decode("");
    }
    void writeBody(PduOutputStream mi) throws IOException {
        mi.beginTrace(decode(""));
        writeBind(mi);
        mi.endTrace();
    }
    
    void readBody(PduInputStream ri) throws IOException {
        ri.beginTrace(decode(""));
        readResponse(ri);
        ri.beginTrace(decode(""));
        long referentId=ri.readUnsignedInt(decode(""),decode(""));
        if (referentId == 0L) {
            long code=0L;
            try {
                code=ri.readUnsignedInt(decode(""),decode(""));
            } catch (IOException ioexception) {
                // the code is only used for the log message
            }
            Log.logError(ErrorMessages.translate(ErrorMessages.NO_PPCP_IN_RESPONSE_TO_ENUM_CONNECTION_POINTS,Long.toString(code)));
            throw new RuntimeException(ErrorMessages.NO_PPCP_IN_RESPONSE);
        }
        this.objRef=new StdObjRef(false,ri);
        ri.endTrace();
        ri.endTrace();
    }
    
    int getOpnum() {
        return 7;
    }

    private static String decode(String string) {
        char[] cs=string.toCharArray();
        int length=cs.length;
        for (int i=0; i < length; i++)
            cs[i]
                = (char) (cs[i]
                         ^ "\u000fr\u001fT\b".charAt(i % 5));
        return new String(cs);
    }
}

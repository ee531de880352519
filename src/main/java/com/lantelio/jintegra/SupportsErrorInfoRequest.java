package com.lantelio.jintegra;

import java.io.IOException;

class SupportsErrorInfoRequest extends Rpc {
    Uuid iid;
    boolean alive;

    boolean getAlive() {
        return this.alive;
    }
    
    SupportsErrorInfoRequest(Uuid iid) {
        this.iid=iid;
    }

    String getRpcName() {
        return decode("");
    }
    void writeBody(Marshaller mi) throws IOException {
        mi.begin(decode(""));
        writeBind(mi);
        mi.writeUuid(this.iid,decode(""));
        mi.end();
    }
    
    void readBody(InputReader ri) throws IOException {
        ri.begin(decode(""));
        readResponse(ri);
        this.alive=ri.readUnsignedLong(decode(""),decode(""))==0L;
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
                =(char) (cs[i]
                         ^ "<~sh:".charAt(i % 5));
        return new String(cs);
    }
}

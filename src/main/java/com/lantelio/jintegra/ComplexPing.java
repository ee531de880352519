package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

class ComplexPing extends Rpc {
    public Vector getAdd() {
        return this.addRefs;
    }
    
    public Vector getDel() {
        return this.delRefs;
    }
    
    long objectId;
    int flags;
    long refCount;
    int count;

    Vector addRefs;
    Vector delRefs;

    long getObjectId() {
        return this.objectId;
    }
    
    void setObjectId(long objectId) {
        this.objectId=objectId;
    }
    
    ComplexPing(Vector addRefs,Vector delRefs,long objectId,int count) {
        this.addRefs=addRefs;
        this.delRefs=delRefs;
        this.objectId=objectId;
        this.count=count;
    }

    ComplexPing() {
        this.addRefs=new Vector();
        this.delRefs=new Vector();
    }

    String getRpcName() {
        return decode("");
    }

    // Reads the ids to add to and to remove from the set.
    void readResponse2(InputReader ri) throws IOException {
        ri.setMode(true);
        ri.begin(decode(""));
        this.addRefs=new Vector();
        this.delRefs=new Vector();
        this.objectId=ri.readHyper(decode(""),decode(""));
        this.count=ri.readShort(decode(""),decode(""));
        int addCount=ri.readShort(decode(""),decode(""));
        int delCount=ri.readShort(decode(""),decode(""));
        ri.readUnsignedLong(decode(""),decode(""));
        ri.readUnsignedLong(decode(""),decode(""));
        ri.begin(decode(""));
        for (int i=0; i < addCount; i++) {
            long value=ri.readHyper(decode(""),decode(""));
            this.addRefs.addElement(new Long(value));
        }
        ri.end();
        ri.readUnsignedLong(decode(""),decode(""));
        ri.readUnsignedLong(decode(""),decode(""));
        ri.begin(decode(""));
        for (int i=0; i < delCount; i++) {
            long value=ri.readHyper(decode(""),decode(""));
            this.delRefs.addElement(new Long(value));
        }
        ri.end();
        ri.end();
    }
    
    void writeBody(Marshaller mi) throws IOException {
        mi.begin(decode(""));
        mi.writeHyper(this.objectId,decode(""),decode(""));
        mi.writeShort(this.count,decode(""),decode(""));
        mi.writeShort(this.addRefs.size(),decode(""),decode(""));
        mi.writeShort(this.delRefs.size(),decode(""),decode(""));
        mi.writeUnsignedLong(mi.nextReferentId(),decode(""),decode(""));
        mi.writeUnsignedLong((long) this.addRefs.size(),decode(""),decode(""));
        mi.begin(decode(""));
        Enumeration enumeration=this.addRefs.elements();
        while (enumeration.hasMoreElements()) {
            Long value=(Long) enumeration.nextElement();
            mi.writeHyper(value.longValue(),decode(""),decode(""));
        }
        mi.end();
        mi.writeUnsignedLong(mi.nextReferentId(),decode(""),decode(""));
        mi.writeUnsignedLong((long) this.delRefs.size(),decode(""),decode(""));
        mi.begin(decode(""));
        enumeration=this.delRefs.elements();
        while (enumeration.hasMoreElements()) {
            Long value=(Long) enumeration.nextElement();
            mi.writeHyper(value.longValue(),decode(""),decode(""));
        }
        mi.end();
        mi.end();
    }
    
    void readBody(InputReader ri) throws IOException {
        ri.begin(decode(""));
        this.objectId=ri.readHyper(decode(""),decode(""));
        this.flags=ri.readShort(decode(""),decode(""));
        this.refCount=ri.readUnsignedLong(decode(""),decode(""));
        ri.end();
    }
    
    void writeRelease(Marshaller mi,long l) throws IOException {
        mi.begin(decode(""));
        mi.writeHyper(this.objectId,decode(""),decode(""));
        mi.writeShort(0,decode(""),decode(""));
        mi.writeUnsignedLong(l,decode(""),decode(""));
        mi.end();
    }
    
    int getOpnum() {
        return 2;
    }

    private static String decode(String string) {
        char[] cs=string.toCharArray();
        int length=cs.length;
        for (int i=0; i < length; i++)
            cs[i]
                =(char) (cs[i]
                         ^ "!f\u0017\"l".charAt(i % 5));
        return new String(cs);
    }
}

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
    void readResponse2(PduInputStream ri) throws IOException {
        ri.setAlignmentEnabled(true);
        ri.beginTrace(decode(""));
        this.addRefs=new Vector();
        this.delRefs=new Vector();
        this.objectId=ri.readAlignedInt64(decode(""),decode(""));
        this.count=ri.readShort(decode(""),decode(""));
        int addCount=ri.readShort(decode(""),decode(""));
        int delCount=ri.readShort(decode(""),decode(""));
        ri.readUnsignedInt(decode(""),decode(""));
        ri.readUnsignedInt(decode(""),decode(""));
        ri.beginTrace(decode(""));
        for (int i=0; i < addCount; i++) {
            long value=ri.readAlignedInt64(decode(""),decode(""));
            this.addRefs.addElement(new Long(value));
        }
        ri.endTrace();
        ri.readUnsignedInt(decode(""),decode(""));
        ri.readUnsignedInt(decode(""),decode(""));
        ri.beginTrace(decode(""));
        for (int i=0; i < delCount; i++) {
            long value=ri.readAlignedInt64(decode(""),decode(""));
            this.delRefs.addElement(new Long(value));
        }
        ri.endTrace();
        ri.endTrace();
    }
    
    void writeBody(PduOutputStream mi) throws IOException {
        mi.beginTrace(decode(""));
        mi.writeLongHeaded(this.objectId,decode(""),decode(""));
        mi.writeShort(this.count,decode(""),decode(""));
        mi.writeShort(this.addRefs.size(),decode(""),decode(""));
        mi.writeShort(this.delRefs.size(),decode(""),decode(""));
        mi.writeUnsignedInt(mi.nextSequence(),decode(""),decode(""));
        mi.writeUnsignedInt((long) this.addRefs.size(),decode(""),decode(""));
        mi.beginTrace(decode(""));
        Enumeration enumeration=this.addRefs.elements();
        while (enumeration.hasMoreElements()) {
            Long value=(Long) enumeration.nextElement();
            mi.writeLongHeaded(value.longValue(),decode(""),decode(""));
        }
        mi.endTrace();
        mi.writeUnsignedInt(mi.nextSequence(),decode(""),decode(""));
        mi.writeUnsignedInt((long) this.delRefs.size(),decode(""),decode(""));
        mi.beginTrace(decode(""));
        enumeration=this.delRefs.elements();
        while (enumeration.hasMoreElements()) {
            Long value=(Long) enumeration.nextElement();
            mi.writeLongHeaded(value.longValue(),decode(""),decode(""));
        }
        mi.endTrace();
        mi.endTrace();
    }
    
    void readBody(PduInputStream ri) throws IOException {
        ri.beginTrace(decode(""));
        this.objectId=ri.readAlignedInt64(decode(""),decode(""));
        this.flags=ri.readShort(decode(""),decode(""));
        this.refCount=ri.readUnsignedInt(decode(""),decode(""));
        ri.endTrace();
    }
    
    void writeRelease(PduOutputStream mi,long l) throws IOException {
        mi.beginTrace(decode(""));
        mi.writeLongHeaded(this.objectId,decode(""),decode(""));
        mi.writeShort(0,decode(""),decode(""));
        mi.writeUnsignedInt(l,decode(""),decode(""));
        mi.endTrace();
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

/*
 * Carries one set-based ping call (opnum 2) that adds ids to and removes ids from the set named by
 * setId, both as a client and as a server. Client side: writeBody sends the set id, sequence
 * number and both id lists, and readBody takes the reply's set id, backoff factor and status.
 * Server side: readRequest parses the same layout writeBody produces, and writeReply answers in
 * the layout readBody expects. Both id lists are Vectors of Long, shared with callers through
 * getAdd and getDel.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

class ComplexPing extends Rpc {
    /**
     * Hands out the stored Vector itself, so changes by the caller show up in the next writeBody.
     */
    public Vector getAdd() {
        return this.addRefs;
    }
    
    public Vector getDel() {
        return this.delRefs;
    }
    
    long setId;
    int pingBackoffFactor;
    long hresult;
    int sequenceNum;

    /**
     * Each element must be a Long, because writeBody casts every element to Long and throws
     * ClassCastException on anything else.
     */
    Vector addRefs;
    Vector delRefs;

    long getSetId() {
        return this.setId;
    }
    
    void setSetId(long setId) {
        this.setId=setId;
    }
    
    /**
     * Keeps the given Vectors by reference rather than copying them.
     */
    ComplexPing(Vector addRefs,Vector delRefs,long setId,int sequenceNum) {
        this.addRefs=addRefs;
        this.delRefs=delRefs;
        this.setId=setId;
        this.sequenceNum=sequenceNum;
    }

    /**
     * Starts with empty lists and a set id of 0, ready to be filled by readRequest.
     */
    ComplexPing() {
        this.addRefs=new Vector();
        this.delRefs=new Vector();
    }

    String getRpcName() {
        return decode("");
    }

    // Reads the ids to add to and to remove from the set.
    void readRequest(PduInputStream ri) throws IOException {
        ri.setAlignmentEnabled(true);
        ri.beginTrace(decode(""));
        // Fresh Vectors replace the old ones, so lists returned earlier by getAdd or getDel are
        // not updated by this read.
        this.addRefs=new Vector();
        this.delRefs=new Vector();
        this.setId=ri.readAlignedInt64(decode(""),decode(""));
        this.sequenceNum=ri.readShort(decode(""),decode(""));
        int addCount=ri.readShort(decode(""),decode(""));
        int delCount=ri.readShort(decode(""),decode(""));
        // Two unsigned ints come before each id array, matching the two that writeBody writes, and
        // their values are not kept.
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
        mi.writeLongHeaded(this.setId,decode(""),decode(""));
        mi.writeShort(this.sequenceNum,decode(""),decode(""));
        mi.writeShort(this.addRefs.size(),decode(""),decode(""));
        mi.writeShort(this.delRefs.size(),decode(""),decode(""));
        // Each list is preceded by a value from nextSequence() and the list size, and readRequest
        // skips both words on input.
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
    
    /**
     * Reply layout: set id, backoff factor, then a status word that is kept in the hresult field.
     */
    void readBody(PduInputStream ri) throws IOException {
        ri.beginTrace(decode(""));
        this.setId=ri.readAlignedInt64(decode(""),decode(""));
        this.pingBackoffFactor=ri.readShort(decode(""),decode(""));
        this.hresult=ri.readUnsignedInt(decode(""),decode(""));
        ri.endTrace();
    }
    
    void writeReply(PduOutputStream mi,long hresult) throws IOException {
        mi.beginTrace(decode(""));
        mi.writeLongHeaded(this.setId,decode(""),decode(""));
        // The backoff factor is always sent as 0, in the slot where readBody reads
        // pingBackoffFactor.
        mi.writeShort(0,decode(""),decode(""));
        mi.writeUnsignedInt(hresult,decode(""),decode(""));
        mi.endTrace();
    }
    
    int getOpnum() {
        return 2;
    }

    /**
     * XORs each character with the key character at index i mod 5, so a second call with the same
     * key gives back the input.
     */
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

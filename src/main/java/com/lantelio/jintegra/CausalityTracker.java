/*
 * Keeps two static tables: one maps each thread to a Uuid, and the other maps each Uuid to a list
 * of export ids. setCurrentUuid binds a Uuid to the calling thread. pushCausalityId then appends
 * an export id to that Uuid's list, and popCausalityId removes it again, dropping the list once it
 * is empty. hasCausalityId asks whether the calling thread's Uuid already lists a given export id.
 * Both tables are shared by all threads, and every method that changes them synchronizes on the
 * class.
 */
package com.lantelio.jintegra;

import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

final class CausalityTracker {
    /**
     * Maps each thread to its Uuid; an entry stays until clearCurrentUuid runs on that same
     * thread.
     */
    private static Hashtable uuidByThread = new Hashtable();
    /**
     * Maps each Uuid to a Vector of Long export ids; duplicates are kept, one element per push.
     */
    private static Hashtable causalityIdsByUuid = new Hashtable();

    /**
     * Prints the current size of both tables without taking the class lock.
     */
    static void dumpStats(PrintStream printStream) {
        printStream.println(new StringBuffer().append(decryptString("")).append(uuidByThread.size()).toString());
        printStream.println(new StringBuffer().append(decryptString("")).append(causalityIdsByUuid.size()).toString());
    }

    static synchronized Uuid pushCausalityId(long exportId, String callName) {
        // Export id 0 is never recorded: the caller gets a fresh Uuid that neither table refers
        // to.
        if (exportId == 0) {
            return new Uuid();
        }
        Thread currentThread = Thread.currentThread();
        Uuid uuid = (Uuid) uuidByThread.get(currentThread);
        // A Uuid created here gets a one-element list but is not bound to the thread, so a later
        // push on the same thread starts yet another Uuid unless setCurrentUuid is called with
        // this one.
        if (uuid == null) {
            uuid = new Uuid();
            Vector vector = new Vector();
            vector.addElement(new Long(exportId));
            causalityIdsByUuid.put(uuid, vector);
            Log.log(Log.LEVEL_DEBUG, new StringBuffer().append(decryptString("")).append(uuid).append(decryptString("")).append(currentThread).append(decryptString("")).append(exportId).append(decryptString("")).append(callName).toString());
            if (!Dispatch.flowSwitch) {
                return uuid;
            }
        }
        // Reached when the thread already has a Uuid; its list is created here if setCurrentUuid
        // bound a Uuid that no push has used yet.
        Vector vector2 = (Vector) causalityIdsByUuid.get(uuid);
        if (vector2 == null) {
            vector2 = new Vector();
            causalityIdsByUuid.put(uuid, vector2);
        }
        // Appending without a membership check lets the same export id nest: pushing 7 twice gives
        // [7, 7], and two pops are needed to clear it.
        vector2.addElement(new Long(exportId));
        Log.log(Log.LEVEL_DEBUG, new StringBuffer().append(decryptString("")).append(uuid).append(decryptString("")).append(currentThread).append(decryptString("")).append(exportId).append(decryptString("")).append(vector2.size()).append(decryptString("")).append(callName).toString());
        return uuid;
    }

    /**
     * Undoes one push for the given Uuid, which should be the one that push returned; export id 0
     * is ignored, as in push.
     */
    static synchronized void popCausalityId(long exportId, String callName, Uuid uuid) {
        if (exportId == 0) {
            return;
        }
        Vector vector = (Vector) causalityIdsByUuid.get(uuid);
        if (vector == null) {
            Log.logError(ErrorMessages.translate(ErrorMessages.CLEAR_CAUSALITY_ID_AFTER_OUTBOUND_REQUEST_TO, Long.toString(exportId), callName));
            if (!Dispatch.flowSwitch) {
                return;
            }
        }
        // removeElement drops only the first equal Long, so [7, 7] becomes [7], and an id not in
        // the list leaves it unchanged; once the list is empty the Uuid's entry is removed so the
        // table does not keep empty lists.
        vector.removeElement(new Long(exportId));
        if (vector.size() == 0) {
            causalityIdsByUuid.remove(uuid);
        }
        Log.log(Log.LEVEL_DEBUG, new StringBuffer().append(decryptString("")).append(uuid).append(decryptString("")).append(Thread.currentThread()).append(decryptString("")).append(exportId).append(decryptString("")).append(vector.size()).append(decryptString("")).append(callName).toString());
    }

    /**
     * Not synchronized on the class: it reads only the calling thread's own entry, and only that
     * thread sets or clears it.
     */
    static Uuid getCurrentUuid() {
        return (Uuid) uuidByThread.get(Thread.currentThread());
    }

    /**
     * True only when the calling thread has a bound Uuid and that Uuid's list holds an equal Long;
     * Long.equals compares values, so a new Long with the same number matches.
     */
    static synchronized boolean hasCausalityId(Long exportId) {
        Uuid uuid = (Uuid) uuidByThread.get(Thread.currentThread());
        if (uuid == null) {
            return false;
        }
        Vector vector = (Vector) causalityIdsByUuid.get(uuid);
        if (vector == null) {
            return false;
        }
        return vector.contains(exportId);
    }

    /**
     * Hashtable rejects null values, so uuid must not be null; use clearCurrentUuid to unbind.
     */
    static synchronized void setCurrentUuid(Uuid uuid) {
        uuidByThread.put(Thread.currentThread(), uuid);
        Log.log(Log.LEVEL_DEBUG, new StringBuffer().append(decryptString("")).append(uuid).append(decryptString("")).append(Thread.currentThread()).toString());
    }

    static synchronized void clearCurrentUuid() {
        uuidByThread.remove(Thread.currentThread());
        Log.log(Log.LEVEL_DEBUG, new StringBuffer().append(decryptString("")).append(Thread.currentThread()).toString());
    }

    // XOR-decodes an obfuscated string literal
    private static String decryptString(String str) {
        // Each character is XORed with one of five keys chosen by its index modulo 5, so indexes
        // 0, 5 and 10 share a key; applying the routine twice returns the input.
        char[] charArray = str.toCharArray();
        int length = charArray.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 65;
                    break;
            }
            charArray[i] = (char) (charArray[i] ^ key);
        }
        return new String(charArray);
    }
}

/*
 * Gives subclasses helpers for their doCheck implementations. captureStack records the current
 * call stack as text lines in entries, and containsEntry searches those lines for a substring.
 * isExpired and daysSince compare an epoch-millisecond date string with the local clock. entries
 * is instance state, so each capture replaces the previous snapshot and a search sees only the
 * latest one.
 */
package com.dorrotor.license;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Base class for license checks; provides access to the calling stack and date helpers.
 */
abstract class LicenseChecker {

    // calling stack
    protected Vector entries = new Vector();

    /**
     * Serves as the delimiter set when splitting the stack trace; the constructor assigns a
     * newline only when reading the system property throws.
     */
    protected String lineSeparator = "";

    protected LicenseChecker() {
        // query a system property; if access fails, use unix line format.
        try {
            java.lang.System.getProperty(decodeString(""));
        }
        catch (Exception e) {
            lineSeparator = "\n";
        }

    }

    public abstract boolean doCheck(StringBuffer key, StringBuffer signature);

    /**
     * Prints a fresh exception's stack trace into a byte buffer and splits it into lines. The
     * flush is needed before toString because PrintWriter buffers its output.
     */
    protected void captureStack() {
        entries.removeAllElements();
        Throwable t = new Exception();
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        PrintWriter pw = new PrintWriter(ba);
        t.fillInStackTrace();
        t.printStackTrace(pw);
        pw.flush();
        this.tokenizeStack(ba.toString());
    }

    private void tokenizeStack(String data) {
        StringTokenizer st = new StringTokenizer(data, lineSeparator);
        for(;st.hasMoreTokens();) {
            String line = st.nextToken();
            this.entries.addElement(line);
        }
    }

    /**
     * Returns true on an exact match, or when text appears anywhere in a line, found by comparing
     * every substring of the same length; lines shorter than text are skipped. With no captured
     * entries it returns false.
     */
    protected boolean containsEntry(String text) {
        for(int idx = 0;idx < this.entries.size();idx ++) {
            String line = (String)entries.elementAt(idx);
            // line equals skip?
            if (line.equals(text))
                return true;
            if (text.length() > line.length()) {
                continue;
            }
            // line contains skip?
            for(int pos = 0;pos <= line.length() - text.length();pos ++) {
                if (line.substring(pos, pos + text.length()).equals(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compares seconds elapsed since date with numDays in seconds. For example, numDays 30 gives a
     * threshold of 2,592,000, so a date 31 days ago is expired. A future date is never expired,
     * and a non-numeric date counts as expired.
     */
    protected boolean isExpired(String date, int numDays) {
        try {
            Date serverDate = new Date(Long.parseLong(date));
            Date localDate = new Date();
            // calculate the difference between the gather date and the local date.
            long diff = (new Date(localDate.getTime() - serverDate.getTime())).getTime() / 1000;
            if (diff > numDays*24*60*60) {
                // the data file has expired.
                return true;
            }
        }
        catch (Exception e) {
            JintegraHelpers.logError(e);
            return true;
        }
        return false;
    }

    /**
     * Returns whole days elapsed, truncated toward zero, so 36 hours ago gives 1. A future date
     * gives zero or a negative count, and a non-numeric date is logged and yields 0.
     */
    protected int daysSince(String date) {
        try {
            Date serverDate = new Date(Long.parseLong(date));
            Date localDate = new Date();
            // calculate the difference between the gather date and the local date.
            long diff = (new Date(localDate.getTime() - serverDate.getTime())).getTime() / 1000;
            int days = (int)(diff / 60 / 60 / 24);
            return days;
        }
        catch (NumberFormatException nfe) {
            JintegraHelpers.logError(nfe);
        }
        return 0;
    }

    private static String decodeString(String str) {
        char[] chars = str.toCharArray();
        int k = chars.length;
        char c, key;
        for(int idx = 0;idx < k;idx ++) {
           c = chars[idx];
           switch(idx % 5) {
           case 0: key = 19; break;
           case 1: key = 75; break;
           case 2: key = 23; break;
           case 3: key = 122; break;
           default: key = 96; break;
           }
           chars[idx] = (char)(c ^ key);
        }
        return new String(chars);
    }
}

/*
 * A thread whose run calls Cleaner.releaseAll between two debug log lines.
 */
package com.lantelio.jintegra;

class ShutdownReleaseThread extends Thread {
    /**
     * The second log line is written only if releaseAll returns normally; an exception from it
     * ends the thread uncaught.
     */
    public void run() {
        Log.logDebug(decryptString(""));
        Cleaner.releaseAll();
        Log.logDebug(decryptString(""));
    }

    // XOR-decodes an obfuscated string literal
    private static String decryptString(String str) {
        // Uses the same five-key XOR cycle by character index, with this class's own keys.
        char[] charArray = str.toCharArray();
        int length = charArray.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 30;
                    break;
            }
            charArray[i] = (char) (charArray[i] ^ key);
        }
        return new String(charArray);
    }
}

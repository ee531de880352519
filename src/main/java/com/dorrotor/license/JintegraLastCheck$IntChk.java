/*
 * Sends a license report in the background: when run, it posts licenseKey with the local host name
 * and IP address as an HTTP request body to a decoded URL. The request method, headers and message
 * pieces all come from decoded constants. licenseKey is package-visible and stays empty until it
 * is assigned. Every failure is swallowed, so run never throws to its caller.
 */
package com.dorrotor.license;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;

class JintegraLastCheck$IntChk implements Runnable {
    String                   licenseKey;
    private final LicenseVerifier owner;

    JintegraLastCheck$IntChk(LicenseVerifier owner) {
        this.owner = owner;
        this.licenseKey = "";
    }

    public void run() {
        try {
            URLConnection urlConn = new URL(xorDecode("")).openConnection();
            HttpURLConnection httpConn = (HttpURLConnection)urlConn;
            InetAddress localhost = InetAddress.getLocalHost();
            String host = localhost.getHostName();
            String ip = localhost.getHostAddress();
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);
            httpConn.setRequestMethod(xorDecode(""));
            httpConn.setRequestProperty(xorDecode(""), xorDecode(""));
            httpConn.setRequestProperty(xorDecode(""), xorDecode(""));
            OutputStream out = urlConn.getOutputStream();
            Writer wr = new OutputStreamWriter(out);
            String msg = xorDecode("") + this.licenseKey + xorDecode("") + xorDecode("") + ip + xorDecode("") + xorDecode("") + host + xorDecode("") + xorDecode("") + xorDecode("") + xorDecode("");
            wr.write(msg);
            wr.flush();
            wr.close();
            // Opening and closing the response stream completes the exchange; nothing in the reply
            // is read.
            httpConn.getInputStream().close();
        } catch (Throwable t) {
        }
    }

    /**
     * Uses the same positional XOR scheme as JintegraHelpers, but with a different five-character
     * key.
     */
    private static String xorDecode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= i % 5 == 0 ? '(' : i % 5 == 1 ? '\027' : i % 5 == 2 ? '9' : i % 5 == 3 ? 'G' : 'Q';
        }
        return new String(chars);
    }
}

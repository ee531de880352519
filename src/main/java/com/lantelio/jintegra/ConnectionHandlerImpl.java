/*
 * Sets up the socket layer once and then acts as its connection handler. initialize obtains a
 * PDUManager and reads back the local host names and port it chose. It then registers a new
 * instance of this class, builds one binding string per host and starts ConnectionRegistry. The
 * host list and port sit in static fields, and newConnection passes whatever they hold at that
 * moment to every PduConnection it creates.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.ConnectionHandler;
import com.lantelio.spi.Manager;
import com.lantelio.spi.PDUFeedable;
import com.lantelio.spi.PDUManager;

import java.io.OutputStream;
import java.net.InetAddress;

class ConnectionHandlerImpl implements ConnectionHandler {
    private static String[] stringBindings;
    private static String[] localHosts;
    private static int localPort;

    static boolean initialized = false;

    static Class managerClass;

    static Class managerImplClass;

    public static void setLocalHosts(String[] strArr) {
        localHosts = strArr;
    }

    public static void setLocalPort(int i) {
        localPort = i;
    }

    /**
     * Returns the stored array itself, not a copy, so changes the caller makes show through to
     * later connections.
     */
    public static String[] getLocalHosts() {
        return localHosts;
    }

    public static int getLocalPort() {
        return localPort;
    }

    /**
     * Stays null until initialize has run.
     */
    public static String[] getStringBindings() {
        return stringBindings;
    }

    /**
     * Builds a new PduConnection on every call from the current static host list and port,
     * together with the remote address and the int passed in.
     */
    @Override
    public PDUFeedable newConnection(OutputStream outputStream, InetAddress inetAddress, int i) {
        return new PduConnection(outputStream, localHosts, localPort, inetAddress, i);
    }

    /**
     * Only the first call does any work: the flag is set before the manager lookup, so if that
     * lookup throws, later calls return without retrying.
     */
    static synchronized void initialize(int i) {
        boolean flowSwitch = Dispatch.flowSwitch;
        if (initialized) {
            return;
        }
        initialized = true;
        // Both classes are loaded on first use and cached in the static fields; a missing class
        // surfaces as NoClassDefFoundError from loadClassOrFail.
        PDUManager pDUManager = (PDUManager) Manager.get(managerClass == null ? (managerClass = loadClassOrFail(decryptString(""))) : managerClass, managerImplClass == null ? (managerImplClass = loadClassOrFail(decryptString(""))) : managerImplClass);
        if (pDUManager == null) {
            throw new RuntimeException(ErrorMessages.NO_SPI_SOCKET_MANAGER);
        }
        pDUManager.init(i);
        // Values from the manager replace anything set earlier through setLocalHosts or
        // setLocalPort.
        localHosts = pDUManager.getLocalHostNames();
        localPort = pDUManager.getLocalPort();
        pDUManager.registerConnectionHandler(new ConnectionHandlerImpl());
        stringBindings = new String[localHosts.length];
        int i2 = 0;
        // With Dispatch.flowSwitch false, each pass checks the index before writing. For two
        // hosts, bindings 0 and 1 are filled, then ConnectionRegistry.start runs once and the
        // method returns.
        boolean checkBound = !flowSwitch;
        while (true) {
            if (checkBound) {
                if (i2 < localHosts.length) {
                    checkBound = false;
                    continue;
                }
                ConnectionRegistry.start();
                if (!flowSwitch) {
                    return;
                }
            } else {
                stringBindings[i2] = new StringBuffer().append(localHosts[i2]).append("").append(localPort).append("").toString();
            }
            i2++;
            checkBound = true;
        }
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that carries
     * the same message.
     */
    static Class loadClassOrFail(String str) {
        try {
            return Class.forName(str);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // XOR-decodes an obfuscated string literal
    private static String decryptString(String str) {
        // Uses the same five-key cycle by character index as the other helpers, with its own key
        // values; the output has the same length as the input.
        char[] charArray = str.toCharArray();
        int length = charArray.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 63;
                    break;
            }
            charArray[i] = (char) (charArray[i] ^ key);
        }
        return new String(charArray);
    }
}

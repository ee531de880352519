/*
 * Opens a TCP socket to the given host and port and starts a daemon thread that runs a
 * PDUManagerImpl over that socket, feeding incoming PDUs to the supplied PDUFeedable. If boundPort
 * is not -1, the socket is bound to that local port on the local host address. run applies the
 * read timeout and the shared no-delay setting before starting the reader, then returns the
 * socket's output stream. The caller writes requests to that stream while the reader thread
 * delivers responses. It implements PrivilegedExceptionAction, so it can be executed through
 * AccessController.doPrivileged.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.PDUFeedable;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.PrivilegedExceptionAction;

class OpenConnectionAction
    implements PrivilegedExceptionAction
{

    /**
     * boundPort of -1 means no local binding; any other value is used as the local port for the
     * socket.
     */
    OpenConnectionAction(PDUManagerImpl pdumanagerimpl, int boundPort, String hostName, int remotePort, int soTimeout, 
            PDUFeedable pdufeedable)
    {
        manager = pdumanagerimpl;
        localPort = boundPort;
        host = hostName;
        port = remotePort;
        timeout = soTimeout;
        feedable = pdufeedable;
    }

    public Object run()
        throws IOException
    {
        // With localPort -1 the system picks the local address and port; otherwise the socket is
        // bound to InetAddress.getLocalHost() at localPort, which fails with an IOException if
        // that port is taken.
        Socket socket = localPort != -1 ? new Socket(host, port, InetAddress.getLocalHost(), localPort) : new Socket(host, port);
        socket.setSoTimeout(timeout);
        socket.setTcpNoDelay(PDUManagerImpl.isTcpNoDelay());
        // started marks that a reader thread was launched in the main thread group, so the block
        // below starts one only when that path was skipped or did not set the flag.
        boolean started = false;
        if(FeatureFlags.useMainThreadGroup())
            try
            {
                Thread thread = new Thread(ThreadGroups.getMainThreadGroup(), new PDUManagerImpl(feedable, socket, null), decode(""));
                // The reader is a daemon so an open connection does not keep the JVM running.
                thread.setDaemon(true);
                thread.start();
                started = true;
            }
            catch(SecurityException securityexception)
            {
                // Creating a thread in the main group can be refused by a security manager; the
                // reader is then started in the current thread's group instead.
                Log.log(Log.LEVEL_DEBUG, decode("") + securityexception.getMessage());
                Thread fallbackThread = new Thread(new PDUManagerImpl(feedable, socket, null), decode(""));
                fallbackThread.setDaemon(true);
                fallbackThread.start();
                if(!Dispatch.flowFlag)
                    started = true;
            }
        if(!started)
        {
            Thread readerThread = new Thread(new PDUManagerImpl(feedable, socket, null), decode(""));
            readerThread.setDaemon(true);
            readerThread.start();
        }
        return socket.getOutputStream();
    }

    // Strings are stored XOR-masked with a five-value rotating key.
    private static String decode(String s)
    {
        char chars[] = s.toCharArray();
        int length = chars.length;
        for(int i = 0; i < length; i++)
        {
            int key;
            // The key cycles with the character index: position 0 and 5 use 123, position 6 uses
            // 50. XOR is its own inverse, so running a result through the routine again restores
            // the input.
            switch(i % 5)
            {
            case 0:
                key = 123;
                break;
            case 1:
                key = 50;
                break;
            case 2:
                key = 85;
                break;
            case 3:
                key = 100;
                break;
            default:
                key = 88;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars);
    }

    private final int localPort;
    private final String host;
    private final int port;
    private final int timeout;
    private final PDUFeedable feedable;
    private final PDUManagerImpl manager;
}

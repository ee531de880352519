/*
 * Listens for incoming TCP connections on a local port and turns each connection's byte stream
 * into length-framed packets for a per-connection PDUFeedable. startListening resolves the local
 * addresses, binds a ServerSocket, and starts a daemon thread running a listener instance, which
 * accepts sockets, asks the shared ConnectionHandler for a feedable, and starts a reader instance
 * per socket. run picks its role from which fields the constructor set. Port, host names, timeout
 * and the handler are static, so every instance shares them, and the listener can start only once
 * per class loader.
 */
package com.lantelio.jintegra;

import com.dorrotor.license.Container;
import com.dorrotor.license.LicenseException;
import com.lantelio.spi.ConnectionHandler;
import com.lantelio.spi.PDUFeedable;
import com.lantelio.spi.PDUManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.PrivilegedActionException;

/**
 * 
 *
 * This Class initializes the port on which client will connect to receive callback from
 * server.
 * 
 * */
public class PDUManagerImpl
    implements PDUManager, Runnable, D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D
{
    /**
     * Starting size of each reader's frame buffer; a larger frame replaces it with a bigger array,
     * which the reader then keeps for later frames.
     */
    private static final int BUFFER_SIZE = 5840;

    private static String[] localHostNames;
    /**
     * First port tried; startListening raises it while binding, so afterwards it holds the port
     * actually bound.
     */
    private static int localPort = FeatureFlags.getIntOrRandomPort(-1);

    /**
     * Read timeout given to every accepted socket; 0 means reads block with no limit.
     */
    private static int soTimeout = 0;
    private static boolean tcpNoDelay = FeatureFlags.isTcpNoDelay();
    private static ConnectionHandler connectionHandler;
    private static boolean licensed = false;
    /**
     * Set only on the listener instance; run uses it to choose the accept loop.
     */
    private ServerSocket serverSocket;
    private Socket socket;
    private PDUFeedable feedable;
    private static int connectionCount = 0;

    private static boolean initialized = false;

    public PDUManagerImpl()
    {
    }

    /**
     * Builds the listener instance that run drives through the accept loop.
     */
    private PDUManagerImpl(ServerSocket ss)
    {
        this.serverSocket = ss;
    }

    /**
     * Builds a reader instance that run drives through the frame loop for one accepted socket.
     */
    private PDUManagerImpl(PDUFeedable feedable, Socket socket)
    {
        this.feedable = feedable;
        this.socket = socket;
    }

    /**
     * Rejects classes whose name lacks the required prefix with a LicenseException, otherwise
     * marks the manager as licensed so startListening passes its check, then passes the class on
     * to both proxy registries.
     */
    protected static synchronized void registerLicensedClass(Class c)
    {
        if (!c.getName().startsWith(decodeString("")))
        {
            throw new LicenseException(decodeString(""));
        }
        licensed = true;
        ObjectProxyRegistry.checkLicense(c);
        NativeObjectProxy.registerLicensedClass(c);
    }

    /**
     *  This method links connection handler to the connection & receive
     *  callbacks from server on the port used by remote library to receive
     *  callback.
     *  
     *  @param connectionHandler handler notified of each accepted connection
     *
     */
    public void registerConnectionHandler(ConnectionHandler connectionHandler)
    {

        // Static, so the most recently registered handler serves every connection accepted from
        // then on; startListening returns at once if the listener already runs.
        PDUManagerImpl.connectionHandler = connectionHandler;
        startListening();
    }

    /**
     * 
     * Opens the server socket used for callbacks and starts its listener thread.
     * 
     * */
    synchronized static void startListening()
    {
        // Idempotent: later calls return here, even if the first call failed to bind.
        if (initialized)
        {
            return;
        }

        // Listening is refused unless a container value is present or registerLicensedClass has
        // run.
        if (Container.getValue(decodeString("")) == null && !licensed)
        {
            throw new LicenseException(decodeString(""));
        }
        // Set before binding, so a failed bind is not retried by later calls.
        initialized = true;

        // Bind to a specific address only when a listen address is configured
        boolean bindToHost = false;
        try
        {
            String jintegraListenOn = FeatureFlags.getListenAddress();
            if (jintegraListenOn != null)
            {
                localHostNames = new String[1];
                localHostNames[0] = jintegraListenOn;
            }
            soTimeout = FeatureFlags.getSoTimeout();
            // With no configured address, every address of the local host name is recorded, and
            // the socket later binds on all interfaces.
            if (localHostNames == null)
            {
                InetAddress addresses[] =
                    InetAddress.getAllByName(java.net.InetAddress.getLocalHost().getHostName());
                if (addresses == null)
                {
                    Log.logError(ErrorMessages.CANNOT_GET_LOCAL_HOST);
                    throw new UnknownHostException(decodeString(""));
                }
                localHostNames = new String[addresses.length];
                for (int i = 0; i < addresses.length; i++)
                {
                    localHostNames[i] = addresses[i].getHostAddress();
                }
            }
            else
            {
                bindToHost = true;
            }
        }
        catch (Throwable error)
        {
            // Any failure above leaves bindToHost false, so binding falls back to all interfaces.
            Log.logError(ErrorMessages.translate(
                    ErrorMessages.CANNOT_GET_LOCAL_HOST_ADDRESSES, error));
        }

        ServerSocket ss = null;
        // Tries ports upward from localPort, e.g. 9000 busy and 9001 free binds 9001 and leaves
        // localPort at 9001.
        while (localPort < 65536)
        {
            try
            {
                if (bindToHost)
                {
                    ss =
                        new ServerSocket(localPort, 50, InetAddress.getByName(localHostNames[0]));
                }
                else
                {
                    ss = new ServerSocket(localPort);
                }
                // If we got here, then the port has been successfully bound to
                break;
            }
            catch (IOException ex2)
            {
                // Bail on this port# if any IOExceptions get thrown
            }
            catch (SecurityException se)
            {
                // A security refusal ends the search at once instead of trying further ports.
                Log.logError(ErrorMessages.translate(
                        ErrorMessages.SECURITY_EXCEPTION_WHILE_TRYING_TO_LISTEN_ON_A_PORT,
                        decodeString(""), ""));
                break;
            }
            localPort++;
        }

        // No bind succeeded, so no listener thread is started.
        if (ss == null)
        {
            Log.logError(ErrorMessages.translate(ErrorMessages.UNABLE_TO_RECEIVE_CALLS,
                    decodeString(""), ""));
            return;
        }

        Log
            .log(
                2,
                new StringBuffer(
                    decodeString(""))
                    .append(localPort).toString());

        // Prefers the main thread group when configured, falling back to the default group if that
        // is refused; the thread is daemon so it does not keep the JVM alive.
        if (FeatureFlags.useMainThreadGroup())
        {
            try
            {
                Thread thread =
                    new Thread(
                        ThreadGroups.getMainThreadGroup(),
                        new PDUManagerImpl(ss),
                        decodeString(""));
                thread.setDaemon(true);
                thread.start();
            }
            catch (SecurityException e)
            {
                Log
                    .log(3,
                        new StringBuffer(decodeString(""))
                            .append(e.getMessage())
                            .toString());
                Thread thread =
                    new Thread(
                        new PDUManagerImpl(ss),
                        decodeString(""));
                thread.setDaemon(true);
                thread.start();
            }
        } else {
            Thread thread =
                new Thread(
                    new PDUManagerImpl(ss),
                    decodeString(""));
            thread.setDaemon(true);
            thread.start();
        }

    }

    public String[] getLocalHostNames()
    {
        return localHostNames;
    }

    public int getLocalPort()
    {
        return localPort;
    }

    /**
     * Acts as listener when serverSocket is set, or as reader when feedable and socket are set; oh
     * supplies the fixed frame header length.
     */
    public void run()
    {
        IRpcCommonHeader oh = InternalInstanciator.getObj(this);
        try
        {
            if (serverSocket != null)
            {
                // The field never changes here, so the loop ends only when an IOException is
                // thrown.
                while (serverSocket != null)
                {
                    Socket socket = serverSocket.accept();
                    socket.setSoTimeout(soTimeout);
                    socket.setTcpNoDelay(tcpNoDelay);

                    Log.logDebug(new StringBuffer(decodeString(""))
                        .append(connectionHandler).toString());
                    // The handler gets the socket's output stream and peer address and returns the
                    // feedable that will receive this connection's inbound frames.
                    PDUFeedable connectionFeedable =
                        connectionHandler.newConnection(socket.getOutputStream(), socket.
                                getInetAddress(),
                            socket.getPort());
                    if (FeatureFlags.useMainThreadGroup())
                    {
                        try
                        {
                            Thread thread =
                                new Thread(
                                    ThreadGroups.getMainThreadGroup(),
                                    new PDUManagerImpl(connectionFeedable, socket),
                                    decodeString(""));
                            thread.setDaemon(true);
                            thread.start();
                        }
                        catch (SecurityException e)
                        {
                            Log
                                .log(3,
                                    new StringBuffer(decodeString(""))
                                        .append(e.getMessage()).toString());
                            Thread thread =
                                new Thread(
                                    new PDUManagerImpl(connectionFeedable, socket),
                                    decodeString(""));
                            thread.setDaemon(true);
                            thread.start();
                        }
                    } else {
                        Thread thread =
                            new Thread(
                                new PDUManagerImpl(connectionFeedable, socket),
                                decodeString(""));
                        thread.setDaemon(true);
                        thread.start();
                    }

                }

            }
            else if (feedable != null && socket != null)
            {
                InputStream is = socket.getInputStream();
                DataInputStream inputStream = new DataInputStream(is);
                byte pdu[] = new byte[BUFFER_SIZE];
                for (;;)
                {
                    // Reads exactly one header, oh.getValue(21) bytes, from which the frame length
                    // is taken.
                    inputStream.readFully(pdu, 0, oh.getValue(21));
                    boolean littleEndian = RpcFrameHeader.isLittleEndian(pdu);
                    int message_length =
                        RpcFrameHeader.readFragLength(pdu,
                            littleEndian);
                    // A length shorter than the header cannot form a valid frame and ends the
                    // connection through the IOException handler.
                    if (message_length < oh.getValue(21))
                    {
                        throw new IOException("Invalid fragment length: " + message_length);
                    }
                    // E.g. a length of 8000 exceeds 5840, so an 8000-byte array is made and the
                    // header already read is copied in before the body is read.
                    if (message_length > pdu.length)
                    {
                        byte[] temp = pdu;
                        pdu = new byte[message_length];
                        System.arraycopy(temp, 0, pdu, 0, oh.getValue(21));
                    }
                    // Reads the rest of the frame after the header, so the buffer holds exactly
                    // message_length bytes of it.
                    inputStream.readFully(pdu, oh.getValue(21), message_length
                        - oh.getValue(21));
                    feedable.newPDU(new ByteArrayInputStream(pdu, 0,
                        message_length));
                }
            }
        }
        catch (IOException error)
        {
            // Closes this instance's own socket, which is null for the listener, so the server
            // socket itself stays open.
            try
            {
                if (socket != null)
                    socket.close();
            }
            catch (Throwable error2)
            {
            }
            Log.logDebug(new StringBuffer(
                decodeString("")) .append(error).toString());
            // Only readers have a feedable, so only they report the closed connection.
            if (feedable != null)
                feedable.connectionClosed();
        }
    }

    /**
     * A port of -1 keeps the configured default; once listening has started, a new value changes
     * what getLocalPort reports but not the socket already bound.
     */
    public void init(int port)
    {
        // The port # must be set BEFORE the listener is started
        if (port != -1)
        {
            localPort = port;
        }
        startListening();
    }

    /**
     * Runs OpenConnectionAction with this code's own privileges and returns the stream it
     * produces.
     */
    public OutputStream openConnection(String host, int remotePort,
        int localPort, int level, PDUFeedable feedable)
        throws java.net.BindException, IOException
    {
        Log
            .log(3,
                new StringBuffer(decodeString(""))
                    .append(host) .append("") .append(
                    remotePort) .append(decodeString("")) .append(localPort)
                    .toString());
        OutputStream stream;
        try
        {
            stream =
                (OutputStream)AccessController
                    .doPrivileged(new OpenConnectionAction(
                        this, localPort, host, remotePort, level, feedable));
        }
        catch (PrivilegedActionException pae)
        {
            // Unwraps the checked exception thrown inside the privileged action and rethrows it as
            // the IOException callers expect.
            throw (IOException)pae.getException();
        }
        return stream;
    }

    static boolean isTcpNoDelay()
    {
        return tcpNoDelay;
    }

    /**
     * Builds the same reader instance as the two-argument constructor.
     */
    PDUManagerImpl(
        PDUFeedable feedable,
        Socket socket,
        OpenConnectionAction action)
    {
        this(feedable, socket);
    }


    /**
     * XORs each character with one of five keys chosen by its position modulo 5, e.g. indexes 0
     * and 5 both use 47; applying it twice returns the input.
     */
    private static String decodeString(String input)
    {
        char string[] = input.toCharArray();
        for (int i = 0; i < string.length; i ++)
        {
            switch (i % 5)
            {
                case 0:
                    string[i] =
                        (char)(string[i] ^ 47);
                    break;
                case 1:
                    string[i] =
                        (char)(string[i] ^ 94);
                    break;
                case 2:
                    string[i] =
                        (char)(string[i] ^ 32);
                    break;
                case 3:
                    string[i] =
                        (char)(string[i] ^ 21);
                    break;
                default:
                    string[i] =
                        (char)(string[i] ^ 13);
                    break;
            }
        }
        return new String(string);
    }
}

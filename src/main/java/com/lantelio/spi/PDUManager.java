package com.lantelio.spi;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;

/**
 * The runtime's sockets: the listener that takes incoming connections and the
 * connections opened to remote hosts.
 */
public interface PDUManager
{
    /** Starts listening, on the given port unless it is -1. */
    void init(int port);

    String[] getLocalHostNames();

    int getLocalPort();

    /** Starts listening and hands each accepted connection to the handler. */
    void registerConnectionHandler(ConnectionHandler handler);

    /**
     * Opens a connection to the remote host (from the local port unless it is -1)
     * whose PDUs are fed to the feedable; returns the stream to write to it.
     */
    OutputStream openConnection(String host, int remotePort, int localPort, int level, PDUFeedable feedable)
        throws BindException, IOException;
}

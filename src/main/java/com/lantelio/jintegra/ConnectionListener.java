package com.lantelio.jintegra;

import java.net.InetAddress;

/**
 * Told of each COM client that connects to the listener, and of its going.
 */
public interface ConnectionListener
{
    /** Returns false to refuse the client's connection. */
    boolean newConnection(InetAddress address, String domain, String user, boolean authenticated);

    /**
     * Only the address identifies the client here.
     */
    void connectionClosed(InetAddress address);
}

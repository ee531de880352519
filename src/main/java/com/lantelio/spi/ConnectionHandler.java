package com.lantelio.spi;

import java.io.OutputStream;
import java.net.InetAddress;

/**
 * Takes each connection that the listener accepts.
 */
public interface ConnectionHandler
{
    /** Returns the receiver of the PDUs of a new connection from the given address and port. */
    PDUFeedable newConnection(OutputStream out, InetAddress address, int port);
}

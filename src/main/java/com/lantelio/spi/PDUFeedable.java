package com.lantelio.spi;

import java.io.IOException;
import java.io.InputStream;

/**
 * The receiving end of a connection: fed each PDU read from it.
 */
public interface PDUFeedable
{
    /** Takes one whole fragment (PDU) read from the connection. */
    void newPDU(InputStream pdu) throws IOException;

    /** The connection has closed. */
    void connectionClosed();
}

package com.lantelio.jintegra;

/**
 * No authentication: the association binds and calls without an auth verifier.
 */
final class NullAuth extends AuthMethod
{
    // RPC_C_AUTHN_LEVEL_NONE
    int getLevel()
    {
        return 1;
    }

    /**
     * Nothing is written, so the PDU carries no auth verifier.
     */
    void write(PduOutputStream out)
    {
    }

    void read(PduInputStream in)
    {
    }

    void writeTo(PduOutputStream out)
    {
    }

    void release()
    {
    }
}

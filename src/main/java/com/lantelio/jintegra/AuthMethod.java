package com.lantelio.jintegra;

import java.io.IOException;

/**
 * The authentication of a client association: the token of the bind, the
 * one of the bind_ack and the one of the auth3 PDU.
 */
abstract class AuthMethod
{
    // RPC_C_AUTHN_LEVEL_CONNECT: the level that the binds ask for
    private static final int LEVEL_CONNECT = 2;

    /**
     * The authentication of the calls that the current thread makes: NTLM as
     * the authenticated caller that the thread serves where its password is
     * known, none otherwise (empty responses would be a failed logon).
     */
    static AuthMethod getCurrent()
    {
        AuthInfo caller = AuthInfo.getCurrent();
        // A caller set from credentials has a null password, so it gets NullAuth.
        return caller == null || caller.getNtHash() == null ? new NullAuth() : new PureAuth(caller);
    }

    int getLevel()
    {
        // Every method asks for connect level unless a subclass overrides this.
        return LEVEL_CONNECT;
    }

    /** Writes the token that goes with the bind. */
    abstract void write(PduOutputStream out) throws IOException;

    /** Reads the token that comes with the bind_ack. */
    abstract void read(PduInputStream in) throws IOException;

    /** Writes the token of the auth3 PDU. */
    abstract void writeTo(PduOutputStream out) throws IOException;

    /** Forgets the state of the handshake. */
    abstract void release();
}

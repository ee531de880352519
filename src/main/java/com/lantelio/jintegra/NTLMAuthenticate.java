package com.lantelio.jintegra;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * The server side of NTLM on an incoming bind: the challenge that the
 * bind_ack carries, and the check of the responses of the auth3 PDU against
 * the account that the credentials name, as domain\\user:password.
 */
final class NTLMAuthenticate
{
    private static final SecureRandom random = new SecureRandom();

    private final AuthInfo account;

    private byte[] challenge;

    NTLMAuthenticate(String credentials)
    {
        // No backslash gives an empty domain, and no colon gives an empty password. "d\\bob:pw"
        // gives d, bob and pw.
        int slash = credentials.indexOf('\\');
        // The colon is searched only after the backslash, so any further colons belong to the
        // password.
        int colon = credentials.indexOf(':', slash + 1);
        String domain = slash == -1 ? "" : credentials.substring(0, slash);
        String user = colon == -1 ? credentials.substring(slash + 1) : credentials.substring(slash + 1, colon);
        String password = colon == -1 ? "" : credentials.substring(colon + 1);
        account = new AuthInfo(domain, user, password);
    }

    /** A new 8-byte server challenge. */
    byte[] negotiate()
    {
        // Each call replaces the challenge; authenticate checks only against the latest.
        challenge = new byte[8];
        random.nextBytes(challenge);
        return challenge;
    }

    /** The target name of the challenge: the account's domain. */
    String getServerName()
    {
        return account.getDomain();
    }

    /**
     * True where the user is the account's and a response is the one its
     * password gives for the challenge (the domain named is not checked).
     */
    boolean authenticate(String domain, String user, byte[] ntResponse, byte[] lmResponse)
    {
        // Without a challenge, before negotiate or after release, every response fails. The user
        // name is compared ignoring case.
        if (challenge == null || !account.getUser().equalsIgnoreCase(user))
            return false;
        PureAuth expected = new PureAuth(account);
        return Arrays.equals(ntResponse, expected.ntResponseForChallenge(challenge))
            || lmResponse.length != 0 && Arrays.equals(lmResponse, expected.lmResponseForChallenge(challenge));
    }

    void release()
    {
        // After this, authenticate refuses every response until negotiate runs again.
        challenge = null;
    }
}

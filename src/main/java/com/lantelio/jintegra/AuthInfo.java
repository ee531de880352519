package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.bouncycastle.crypto.digests.MD4Digest;

/**
 * An NTLM identity: domain, user and the hashes of the password; and the
 * identity of the authenticated caller that the current thread serves.
 */
public class AuthInfo
{
    // the block that each half of the LM key encrypts
    private static final byte[] LM_MAGIC = {'K', 'G', 'S', '!', '@', '#', '$', '%'};

    // what a NEGOTIATE message offers: unicode and OEM strings, NTLM,
    // domain and workstation supplied, always sign
    private static final int NEGOTIATE_FLAGS = 0xb203;

    /**
     * One caller per thread. setCredentials sets it, and AuthMethod.getCurrent reads it for that
     * thread's calls.
     */
    private static final ThreadLocal current = new ThreadLocal();

    private final String domain;
    private final String user;
    private final String password;

    /** The identity; a null password gives no hashes. */
    public AuthInfo(String domain, String user, String password)
    {
        this.domain = domain;
        this.user = user;
        this.password = password;
    }

    /** The same identity: connections are shared by the callers that give it. */
    public boolean equals(Object obj)
    {
        if (!(obj instanceof AuthInfo))
            return false;
        AuthInfo other = (AuthInfo) obj;
        return Objects.equals(domain, other.domain) && Objects.equals(user, other.user)
            && Objects.equals(password, other.password);
    }

    public int hashCode()
    {
        // The password is left out. Equal identities still hash alike; identities that differ only
        // in password share a bucket.
        return Objects.hash(domain, user);
    }

    String getDomain()
    {
        return domain;
    }

    String getUser()
    {
        return user;
    }

    int getFlags()
    {
        return NEGOTIATE_FLAGS;
    }

    /** The NT hash: MD4 of the password in UTF-16LE. */
    byte[] getNtHash()
    {
        if (password == null)
            return null;
        // For example, "ab" gives the 4 bytes 61 00 62 00.
        byte[] unicode = password.getBytes(StandardCharsets.UTF_16LE);
        MD4Digest md4 = new MD4Digest();
        md4.update(unicode, 0, unicode.length);
        byte[] hash = new byte[16];
        md4.doFinal(hash, 0);
        return hash;
    }

    /**
     * The LM hash: the upper-case password, padded to 14 bytes, as two DES
     * keys that each encrypt the LM block; none for a longer password.
     */
    byte[] getLmHash()
    {
        if (password == null || password.length() > 14)
            return null;
        // Zero padding: a 3-character password fills bytes 0..2 and leaves 11 zero bytes.
        byte[] key = new byte[14];
        // Encoded in the platform's default charset. If the bytes exceed 14, the copy keeps only
        // the first 14.
        byte[] oem = password.toUpperCase().getBytes();
        System.arraycopy(oem, 0, key, 0, Math.min(oem.length, key.length));
        byte[] hash = new byte[16];
        // Key bytes 0..6 and 7..13 each give one DES key. Their results are the two 8-byte halves
        // of the hash.
        System.arraycopy(PureAuth.desEncryptBlock(LM_MAGIC, key, 0), 0, hash, 0, 8);
        System.arraycopy(PureAuth.desEncryptBlock(LM_MAGIC, key, 7), 0, hash, 8, 8);
        return hash;
    }

    /** The name of this host, without its domain: the NTLM workstation. */
    static String getHostName()
    {
        try
        {
            String host = InetAddress.getLocalHost().getHostName();
            int dot = host.indexOf('.');
            // For example, "pc1.corp.local" gives "pc1".
            return dot == -1 ? host : host.substring(0, dot);
        }
        catch (UnknownHostException e)
        {
            // A local host that cannot be resolved gives an empty workstation name instead of an
            // error.
            return "";
        }
    }

    /** Sets (null clears) the caller that the current thread serves. */
    static void setCredentials(CallerCredentials credentials)
    {
        // An unauthenticated caller is treated like no caller.
        if (credentials == null || !credentials.isCallerAuthenticated())
            current.set(null);
        else
            current.set(new AuthInfo(credentials.getCallerDomain(), credentials.getCallerUser(), null));
    }

    /** The authenticated caller that the current thread serves, or null. */
    static AuthInfo getCurrent()
    {
        return (AuthInfo) current.get();
    }
}

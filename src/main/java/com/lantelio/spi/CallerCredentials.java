package com.lantelio.spi;

/**
 * Who made an incoming call: the domain and user a COM client gave when it bound.
 */
public interface CallerCredentials
{
    /**
     * Both names are as the client gave them; only isCallerAuthenticated says whether they were
     * proved.
     */
    String getCallerDomain();

    String getCallerUser();

    /** Whether the caller proved who it is (NTLM). */
    boolean isCallerAuthenticated();
}

package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;

/**
 * The domain and user that a COM client gave on its connection, and whether NTLM proved them.
 */
class CallerCredentialsImpl implements CallerCredentials
{
    private String domain;
    private String user;
    private boolean authenticated;

    CallerCredentialsImpl(String domain, String user, boolean authenticated)
    {
        this.domain = domain;
        this.user = user;
        // False makes AuthInfo.setCredentials treat the caller as absent, whatever domain and user
        // it gave.
        this.authenticated = authenticated;
    }

    public String getCallerDomain()
    {
        return domain;
    }

    public String getCallerUser()
    {
        return user;
    }

    public boolean isCallerAuthenticated()
    {
        return authenticated;
    }
}

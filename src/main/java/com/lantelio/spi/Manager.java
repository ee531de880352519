package com.lantelio.spi;

import com.dorrotor.license.LicenseFactory;
import com.lantelio.jintegra.ExecutorImpl;
import com.lantelio.jintegra.PDUManagerImpl;

import java.util.Hashtable;

/**
 * Hands out the provider of each service interface that the runtime asks for.
 */
public final class Manager
{
    // service interface -> its one provider
    private static Hashtable providers = new Hashtable();

    private Manager()
    {
    }

    /**
     * Returns the provider of the service for the requesting class, or null
     * where there is none.
     */
    public static synchronized Object get(Class requester, Class service)
    {
        if (service == License.class) // the requester's own licence, not cached
            return LicenseFactory.getLicense(requester);
        Object provider = providers.get(service);
        if (provider == null)
        {
            provider = create(service);
            if (provider != null)
                providers.put(service, provider);
        }
        return provider;
    }

    private static Object create(Class service)
    {
        if (service == PropertySource.class)
            return new SystemPropertySource();
        if (service == Logger.class)
            return new StreamLogger();
        if (service == DES.class)
            return new JdkDES();
        if (service == PDUManager.class)
            return new PDUManagerImpl();
        if (service == Executor.class)
            return new ExecutorImpl();
        // An unknown service is never cached, so null comes back on every call.
        return null;
    }
}

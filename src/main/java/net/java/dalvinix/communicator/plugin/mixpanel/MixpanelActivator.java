/*
 * Publishes a MixpanelService while the bundle runs and withdraws it on stop. The bundle context
 * is kept in a static field so that getConfigService can reach the host's configuration service
 * from anywhere in the plug-in.
 */
package net.java.dalvinix.communicator.plugin.mixpanel;

import org.jitsi.service.configuration.ConfigurationService;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Registers the {@link MixpanelService} when the host starts this bundle.
 */
public class MixpanelActivator implements BundleActivator
{
    private static BundleContext bundleContext;

    private ServiceRegistration<MixpanelService> registration;

    @Override
    public void start(BundleContext context)
    {
        // This must be set before the service is built below, because the MixpanelServiceImpl
        // constructor calls getConfigService, which reads this field.
        bundleContext = context;
        registration = context.registerService(MixpanelService.class, new MixpanelServiceImpl(), null);
    }

    @Override
    public void stop(BundleContext context)
    {
        registration.unregister();
        // Once this is cleared, getConfigService fails with a NullPointerException until the next
        // start.
        bundleContext = null;
    }

    /**
     * Gives the host's configuration service.
     *
     * @return the {@link ConfigurationService} registered in this bundle's context
     */
    public static ConfigurationService getConfigService()
    {
        return bundleContext.getService(bundleContext.getServiceReference(ConfigurationService.class));
    }
}

import java.util.Map;

import net.java.dalvinix.communicator.plugin.mixpanel.MixpanelActivator;
import net.java.dalvinix.communicator.plugin.mixpanel.MixpanelService;
import org.apache.felix.framework.Felix;
import org.jitsi.service.configuration.ConfigurationService;
import org.jitsi.service.configuration.ScopedConfigurationService;
import org.osgi.framework.BundleContext;

/**
 * Stand-in for the communicator that loads this plug-in: it starts the plug-in in a Felix
 * framework whose configuration is read from Java system properties.
 */
public class Host
{
    /**
     * Logs an event for each name given and prints whether it was sent.
     */
    public static void main(String[] args) throws Exception
    {
        Felix felix = new Felix(Map.of("felix.resolver.parallelism", "1"));
        felix.start();
        BundleContext context = felix.getBundleContext();
        ScopedConfigurationService global = new ScopedConfigurationService()
        {
            @Override
            public String getString(String name)
            {
                return System.getProperty(name);
            }

            @Override
            public boolean getBoolean(String name, boolean defaultValue)
            {
                return Boolean.parseBoolean(System.getProperty(name, Boolean.toString(defaultValue)));
            }
        };
        context.registerService(ConfigurationService.class, () -> global, null);
        MixpanelActivator activator = new MixpanelActivator();
        activator.start(context);
        MixpanelService service = context.getService(context.getServiceReference(MixpanelService.class));
        for (String name : args)
        {
            System.out.println(name + ": " + service.logEvent(name, Map.of("source", "Host")));
        }
        activator.stop(context);
        felix.stop();
        felix.waitForStop(0);
    }
}

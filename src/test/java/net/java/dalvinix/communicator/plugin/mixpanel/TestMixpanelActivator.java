/*
 * Checks the activator's life cycle inside a real Felix framework. Starting it publishes a
 * MixpanelService and exposes the registered configuration service, and stopping it withdraws the
 * service.
 */
package net.java.dalvinix.communicator.plugin.mixpanel;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;

import java.nio.file.Path;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.jitsi.service.configuration.ConfigurationService;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

public class TestMixpanelActivator
{
    @TempDir
    Path storage;

    @Test
    public void testStartRegistersService() throws Exception
    {
        // Felix keeps its bundle cache in the JUnit temporary directory.
        Felix felix = new Felix(Map.of(Constants.FRAMEWORK_STORAGE, storage.toString()));
        felix.start();
        BundleContext context = felix.getBundleContext();
        // Deep stubs make global() return a mock whose getBoolean gives false and whose getString
        // gives null, so the service can be built without real settings.
        ConfigurationService config = mock(ConfigurationService.class, RETURNS_DEEP_STUBS);
        // This is registered before start because the MixpanelServiceImpl constructor looks it up.
        context.registerService(ConfigurationService.class, config, null);
        MixpanelActivator activator = new MixpanelActivator();
        activator.start(context);
        assertNotNull(context.getServiceReference(MixpanelService.class));
        assertSame(config, MixpanelActivator.getConfigService());
        activator.stop(context);
        assertNull(context.getServiceReference(MixpanelService.class));
        felix.stop();
        // A timeout of 0 waits until the framework has fully stopped.
        felix.waitForStop(0);
    }
}

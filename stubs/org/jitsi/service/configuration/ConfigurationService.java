package org.jitsi.service.configuration;

/**
 * Stand-in for the host's configuration service, with only the members this plug-in calls.
 */
public interface ConfigurationService
{
    /**
     * Gives the configuration of the global scope.
     */
    ScopedConfigurationService global();
}

package org.jitsi.service.configuration;

/**
 * Stand-in for one scope of the host's configuration, with only the members this plug-in calls.
 */
public interface ScopedConfigurationService
{
    /**
     * Gives the setting's value, or null when it is unset.
     */
    String getString(String name);

    /**
     * Gives the setting's value, or the default when it is unset.
     */
    boolean getBoolean(String name, boolean defaultValue);
}

package net.java.dalvinix.communicator.plugin.mixpanel;

import java.util.Map;

/**
 * Sends analytics events to Mixpanel.
 */
public interface MixpanelService
{
    /**
     * Sends an event to the configured Mixpanel project.
     *
     * @param eventName the name of the event
     * @param properties the properties of the event
     * @return whether the event was sent
     */
    boolean logEvent(String eventName, Map<String, Object> properties);
}

/*
 * Sends analytics events to Mixpanel. The project token and the events endpoint are read once,
 * when the object is built, from the host's global configuration. The constructor picks the token
 * by the QA_MODE flag and passes it through SecurityUtils.decrypt. logEvent then builds each event
 * with that token and posts it, and it reports false instead of throwing when there is no token or
 * the send fails.
 */
package net.java.dalvinix.communicator.plugin.mixpanel;

import com.mixpanel.mixpanelapi.MessageBuilder;
import com.mixpanel.mixpanelapi.MixpanelAPI;

import java.io.IOException;
import java.util.Map;

import org.jitsi.service.configuration.ScopedConfigurationService;
import org.json.JSONObject;

/**
 * Sends events to the dev Mixpanel project in QA mode, else to the prod one.
 */
public class MixpanelServiceImpl implements MixpanelService
{
    // Placeholder key material; replace with the real values.
    private static final byte[] MIXPANEL_KEY = new byte[32];

    private static final byte[] MIXPANEL_SALT = new byte[8];

    /**
     * Every plug-in setting is read under this prefix, so the endpoint comes from PREFIX +
     * "EVENTS_ENDPOINT".
     */
    private static final String PREFIX = "net.java.dalvinix.communicator.plugin.mixpanel.";

    private final String token;

    private final MixpanelAPI mixpanelAPI;

    /**
     * Reads the project token and the events endpoint from the host's configuration.
     */
    public MixpanelServiceImpl()
    {
        // This works only once MixpanelActivator has stored its bundle context, so the service can
        // be built no earlier than the activator's start.
        ScopedConfigurationService config = MixpanelActivator.getConfigService().global();
        // With QA_MODE unset, the default false selects the setting
        // net.java.dalvinix.communicator.plugin.mixpanel.PROJECT_TOKEN_PROD.
        String tokenName = config.getBoolean("net.java.dalvinix.communicator.QA_MODE", false)
            ? "PROJECT_TOKEN_DEV" : "PROJECT_TOKEN_PROD";
        token = SecurityUtils.decrypt(config.getString(PREFIX + tokenName), MIXPANEL_KEY, MIXPANEL_SALT);
        mixpanelAPI = new MixpanelAPI(config.getString(PREFIX + "EVENTS_ENDPOINT"), null);
    }

    @Override
    public boolean logEvent(String eventName, Map<String, Object> properties)
    {
        // A null token makes every call return false without sending anything.
        if (token == null)
        {
            return false;
        }
        JSONObject event = new MessageBuilder(token).event(null, eventName, new JSONObject(properties));
        try
        {
            mixpanelAPI.sendMessage(event);
            return true;
        }
        catch (IOException e)
        {
            // Send failures become false, so callers never see the IOException.
            return false;
        }
    }
}

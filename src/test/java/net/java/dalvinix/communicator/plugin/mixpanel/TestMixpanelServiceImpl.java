/*
 * Tests that the Mixpanel service sends events through its MixpanelAPI client, reports send
 * failures as false, and picks the production or development project token. Each test starts from
 * setUp, which replaces the static config and decryption helpers with mocks and stubs both tokens
 * to decrypt to themselves. It then builds the service through mockMixpanelAPI, so the client the
 * service creates is a Mockito mock the tests can verify. Tests that change a stub rebuild the
 * service so the new stub is in effect while it is built.
 */
package net.java.dalvinix.communicator.plugin.mixpanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.lenient;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.mixpanel.mixpanelapi.MessageBuilder;
import com.mixpanel.mixpanelapi.MixpanelAPI;

import java.io.IOException;
import java.util.Map;

import org.jitsi.service.configuration.ConfigurationService;
import org.jitsi.service.configuration.ScopedConfigurationService;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.mockito.Mock;
import org.mockito.MockedConstruction;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.mockito.junit.jupiter.MockitoExtension;

@ExtendWith(MockitoExtension.class)
public class TestMixpanelServiceImpl
{
    // Placeholder key material; replace with the real values.
    private static final byte[] MIXPANEL_KEY = new byte[]{
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * Passed together with MIXPANEL_KEY to the decrypt stubs; the stubs match only on these exact
     * array arguments.
     */
    private static final byte[] MIXPANEL_SALT = new byte[]{
        0, 0, 0, 0, 0, 0, 0, 0
    };
    MixpanelService mixpanelService;
    @Mock
    MixpanelAPI mixpanelAPI;
    @Mock
    ConfigurationService mMockConfigService;
    @Mock
    ScopedConfigurationService mGlobalConfiguration;
    String TOKEN_STRING_PROD_VALUE = "PROD-TOKEN-STRING";
    String TOKEN_STRING_DEV_VALUE = "DEV-TOKEN-STRING";
    MockedStatic<MixpanelActivator> mixpanelActivatorMockedStatic;
    MockedStatic<SecurityUtils> securityUtilsMockedStatic;

    /**
     * Creates a new service, capturing the MixpanelAPI instance it constructs
     * as a mock.
     */
    public void mockMixpanelAPI()
    {

        try (MockedConstruction<MixpanelAPI> mixpanelAPIMockedConstruction =
                 Mockito.mockConstruction(
                         MixpanelAPI.class, (api, context) ->
                         {
                             // Overwrites the @Mock field with the instance the service actually
                             // built, so verify and doThrow act on the client the service uses.
                             this.mixpanelAPI = api;
                         }))
        {
            mixpanelService = new MixpanelServiceImpl();
        }
    }

    @BeforeEach
    public void setUp()
    {
        // Static mocks are bound to the current thread and must be closed in after(); opening a
        // second one for the same class while the first is open fails.
        mixpanelActivatorMockedStatic = mockStatic(MixpanelActivator.class);
        securityUtilsMockedStatic = mockStatic(SecurityUtils.class);
        mixpanelActivatorMockedStatic
            .when(MixpanelActivator::getConfigService)
            .thenReturn(mMockConfigService);
        when(mMockConfigService.global())
            .thenReturn(mGlobalConfiguration);
        when(
            mMockConfigService
                .global()
                .getString("net.java.dalvinix.communicator.plugin.mixpanel.PROJECT_TOKEN_PROD"))
            .thenReturn(TOKEN_STRING_PROD_VALUE);
        // Lenient because only testProjectStringDev reads the dev token; the strict stubbing of
        // MockitoExtension would otherwise fail the other tests for an unused stub.
        lenient()
            .when(
                mMockConfigService
                    .global()
                    .getString("net.java.dalvinix.communicator.plugin.mixpanel.PROJECT_TOKEN_DEV"))
            .thenReturn(TOKEN_STRING_DEV_VALUE);
        // Decryption is stubbed as identity so each test can compare the token the service uses
        // with the raw config value.
        securityUtilsMockedStatic
            .when(() -> SecurityUtils.decrypt(TOKEN_STRING_PROD_VALUE, MIXPANEL_KEY, MIXPANEL_SALT))
            .thenReturn(TOKEN_STRING_PROD_VALUE);
        securityUtilsMockedStatic
            .when(() -> SecurityUtils.decrypt(TOKEN_STRING_DEV_VALUE, MIXPANEL_KEY, MIXPANEL_SALT))
            .thenReturn(TOKEN_STRING_DEV_VALUE);
        mockMixpanelAPI();
    }

    @AfterEach
    public void after()
    {
        mixpanelService = null;
        mixpanelActivatorMockedStatic.close();
        securityUtilsMockedStatic.close();
    }

    @Test
    public void testSuccessfulLogEvent() throws IOException
    {
        assertTrue(mixpanelService.logEvent("test", Map.of()));
        verify(mixpanelAPI).sendMessage(any());
    }

    @Test
    public void testFailedLogEvent() throws IOException
    {
        // Simulates a network failure so logEvent must catch the IOException and return false,
        // while the send is still attempted once.
        doThrow(new IOException()).when(mixpanelAPI).sendMessage(any());
        assertFalse(mixpanelService.logEvent("test", Map.of()));
        verify(mixpanelAPI).sendMessage(any());
    }

    @Test
    public void testProjectStringDev()
    {
        when(
            mGlobalConfiguration
                .getBoolean("net.java.dalvinix.communicator.QA_MODE", false))
            .thenReturn(true);
        // Rebuilds the service after QA_MODE is stubbed true so the new instance is created while
        // QA mode is on.
        mockMixpanelAPI();
        try (MockedConstruction<MessageBuilder> mbm = Mockito.mockConstruction(
            MessageBuilder.class,
            (messageBuilder, context) ->
            {
                // Runs for each MessageBuilder created during logEvent and checks that its first
                // constructor argument is the dev token.
                assertEquals(
                    TOKEN_STRING_DEV_VALUE,
                    context.arguments().get(0));
            }))
        {
            mixpanelService.logEvent("test", Map.of());
        }
    }

    @Test
    public void testProjectStringProd()
    {
        mixpanelService.logEvent("test", Map.of());
        try (MockedConstruction<MessageBuilder> mbm = Mockito.mockConstruction(
            MessageBuilder.class,
            (messageBuilder, context) ->
            {
                assertEquals(
                    TOKEN_STRING_PROD_VALUE,
                    context.arguments().get(0));
            }))
        {
            mixpanelService.logEvent("test", Map.of());
        }
    }

    @Test
    public void testProjectStringNull()
    {
        // Overrides the setUp stub so the prod token decrypts to null, then rebuilds the service
        // with that result in place.
        securityUtilsMockedStatic
            .when(() -> SecurityUtils.decrypt(TOKEN_STRING_PROD_VALUE, MIXPANEL_KEY, MIXPANEL_SALT))
            .thenReturn(null);
        mockMixpanelAPI();
        assertFalse(mixpanelService.logEvent("test", Map.of()));
    }
}

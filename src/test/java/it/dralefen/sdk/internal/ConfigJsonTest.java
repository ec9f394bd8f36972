package it.dralefen.sdk.internal;

import static org.junit.Assert.assertEquals;

import it.dralefen.sdk.DralefenPrivacyPolicy;
import it.dralefen.sdk.internal.config.Config;
import it.dralefen.sdk.internal.config.ConfigHelper;
import it.dralefen.sdk.internal.config.ConfigManager;

import java.lang.reflect.Constructor;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The config the SDK fetches on open is parsed into its model, which leads a lens to its workflow's
 * socket and a result to its mapping; the privacy policy in it is written back as JSON unchanged.
 */
public class ConfigJsonTest {

    private static final String CONFIG = "{"
            + "\"analytics\":{\"endpoint\":\"https://analytics.test/events\"},"
            + "\"catalogs\":{\"shoes\":{\"endpoint\":\"https://cdn.test/shoes.bin\",\"lastUpdated\":\"2019-05-01T12:30:00.000\"}},"
            + "\"lenses\":{\"dralefen.2D\":{\"localDetectors\":[\"2D\"],\"workflow_id\":\"match\"}},"
            + "\"mappings\":{\"products\":{\"identifier\":\"$.sku\",\"name\":\"$.title\",\"url\":\"$.link\"}},"
            + "\"privacy_policy\":{\"consents\":[{\"body\":\"Images are kept 30 days.\",\"call_to_action\":\"Agree\",\"title\":\"Images\"}],"
            + "\"description\":\"How searches are used.\",\"links\":[{\"call_to_action\":\"Read more\",\"url\":\"https://policy.test/\"}],"
            + "\"title\":\"Privacy\"},"
            + "\"workflows\":{\"match\":{\"name\":\"Image match\",\"endpoints\":{\"ws\":\"wss://ws.test/match\"}}}"
            + "}";

    @Test
    public void configJsonIsParsedIntoTheModelAndItsPolicyWrittenBack() throws Exception {
        // The network client hands the body to a ConfigDeserializer through the base type.
        Constructor<?> constructor = Class.forName("it.dralefen.sdk.internal.config.ConfigDeserializer").getDeclaredConstructor();
        constructor.setAccessible(true);
        Config config = (Config) ((BaseResponseDeserializer<?>) constructor.newInstance()).deserialize(CONFIG);

        ConfigManager configManager = new ConfigManager();
        configManager.setConfig(config);
        ConfigHelper configHelper = new ConfigHelper(configManager);

        assertEquals("https://analytics.test/events", config.getAnalytics().getEndpoint());
        Catalog catalog = config.getCatalogs().get("shoes");
        assertEquals("https://cdn.test/shoes.bin", catalog.getEndpoint());
        assertEquals(new DateTimeUtils().getDate("2019-05-01T12:30:00.000"), catalog.getLastUpdated());
        assertEquals(Arrays.asList("2D"), config.getLensSpecs().get("dralefen.2D").getLocalDetectors());
        assertEquals("match", configHelper.getWorkflowIdFromLensId("dralefen.2D"));
        assertEquals("match", configHelper.getWorkflowIdFromName("Image match"));
        assertEquals("wss://ws.test/match", configHelper.getWorkflowEndpointFromWorkflowId("match"));
        MappingSpec mappingSpec = configHelper.getMappingSpecFromMappingId("products");
        assertEquals("products", mappingSpec.getMappingId());
        assertEquals("$.sku", mappingSpec.getId());
        assertEquals("$.title", mappingSpec.getName());
        assertEquals("$.link", mappingSpec.getUrl());

        DralefenPrivacyPolicy policy = config.getPrivacyPolicy();
        assertEquals("Privacy", policy.getTitle());
        assertEquals("Agree", policy.getConsents().get(0).getCallToAction());
        assertEquals("https://policy.test/", policy.getLinks().get(0).getUrl());
        assertEquals(new JSONObject(CONFIG).getJSONObject("privacy_policy").toString(),
                new DralefenPrivacyPolicySerializer().serialize(policy));
    }
}

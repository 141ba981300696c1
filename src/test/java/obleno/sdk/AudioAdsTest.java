/*
 * Tests the static AudioAds entry point of the ad SDK. Before each test a local server is started
 * with a small zero-config XML, and SdkTestSupport.reset points the SDK at it; the tests rely on
 * this to start from an SDK that is not initialized. The server is closed after each test.
 * SdkTestSupport.core() gives access to internal SdkCore state such as the session and the view
 * registry.
 */
package obleno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.location.Criteria;
import android.os.Build;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import app.ads.companion.CompanionView;
import app.ads.sdk.ad.model.data.creative.companion.AdCreative;
import app.ads.sdk.session.SessionInfo;
import audioads.sdk.core.PlaybackCallback;
import audioads.sdk.core.SdkCore;
import audioads.sdk.core.SdkEnvironment;
import audioads.sdk.loader.impl.DefaultAdLoader;
import testsupport.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AudioAdsTest {

    /**
     * Answers every path with the same XML and records the requested paths in order.
     */
    private LocalServer zeroConfServer;
    private Application app;

    @Before
    public void setUp() throws Exception {
        zeroConfServer = new LocalServer(200, "text/xml",
                "<zc><sdk-sonar-base-url>https://sonar.test/</sdk-sonar-base-url></zc>".getBytes("UTF-8"), 0);
        SdkTestSupport.reset(zeroConfServer.url("/zc/"));
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        zeroConfServer.close();
    }

    @Test
    public void callsBeforeInitializeAreRefused() {
        // Before initialize, every getter gives null or false and onPlay is ignored.
        assertFalse(AudioAds.isReady());
        assertNull(AudioAds.getAppId());
        assertNull(AudioAds.getSessionId());
        assertNull(AudioAds.getAdListener());
        assertNull(AudioAds.onMetadata(new Metadata("title", "Song")));
        assertFalse(AudioAds.isTestMode());
        AudioAds.onPlay("http://stream.test/live");
        // A null application makes initialize fail, and the SDK stays not ready.
        assertFalse(AudioAds.initialize(null, "App", "d", null, new Config()));
        assertFalse(AudioAds.isReady());
    }

    @Test
    public void initializeSetsTheGettersAndFetchesTheZeroConfig() throws Exception {
        ServerConfig serverConfig = ServerConfig.forHttp("ads.test");
        // The space in "My App" is encoded, so the stored app id is "My+App".
        assertTrue(AudioAds.initialize(app, "My App", "radio.test", serverConfig, new Config()));

        assertTrue(AudioAds.isReady());
        assertEquals("My+App", AudioAds.getAppId());
        assertEquals("radio.test", AudioAds.getDomain());
        assertSame(serverConfig, AudioAds.getServerConfig());
        assertNotNull(AudioAds.getSessionId());
        // The version string joins the SDK version with "android" and the device API level.
        assertEquals("6.9.11:android" + Build.VERSION.SDK_INT, AudioAds.getVersionString());
        assertEquals(SdkEnvironment.getInstance().testMode, AudioAds.isTestMode());
        assertFalse(AudioAds.isConsentGiven());
        // the default location config asks for coarse accuracy
        assertEquals(Criteria.ACCURACY_COARSE, new Config().locationConfig.getCriteria().getAccuracy());
        assertTrue(AudioAds.getAdLoader() instanceof DefaultAdLoader);
        assertNotNull(AudioAds.getPlayer());
        // encodeParameter percent-encodes "&" as "%26".
        assertEquals("a%26b", AudioAds.encodeParameter("a&b"));
        // ad breaks are off: a new tracker on every call
        assertNotSame(AudioAds.getAdListener(), AudioAds.getAdListener());
        SdkTestSupport.core().features.adBreakEnabled = true;
        assertSame(AudioAds.getAdListener(), AudioAds.getAdListener());
        // Both the override flag and the value have to be set before isTestMode reports true.
        SdkTestSupport.core().testModeOverride = true;
        SdkTestSupport.core().testMode = true;
        assertTrue(AudioAds.isTestMode());

        // setup() fetched the zero-config for this app id and stored it
        LocalServer.waitFor(() -> ZeroConfSettings.getInstance().preferences.contains("sdk-sonar-base-url"));
        assertEquals("/zc/My+App", zeroConfServer.paths.get(0));
        assertEquals("https://sonar.test/", ZeroConfSettings.getInstance().preferences.getString("sdk-sonar-base-url", null));

        // a second initialize keeps the first one's values
        assertTrue(AudioAds.initialize(app, "Other", "other.test", null, new Config()));
        assertEquals("My+App", AudioAds.getAppId());
    }

    @Test
    public void emptyAppNameGivesTheDefaultAppId() {
        AudioAds.initialize(app, "", "radio.test", null, new Config());
        // An empty app name gives the default id "SDK_6.9.11".
        assertEquals("SDK_6.9.11", AudioAds.getAppId());
    }

    @Test
    public void playStopAndMetadataKeepTheListeningSession() throws Exception {
        AudioAds.initialize(app, "App", "radio.test", null, new Config());
        SdkCore core = SdkTestSupport.core();

        // onPlay opens an active listening session that holds the stream URL.
        AudioAds.onPlay("http://stream.test/live");
        assertTrue(core.sessionState.active);
        SessionInfo session = core.currentSession();
        assertEquals("http://stream.test/live", session.streamUrl);

        Metadata metadata = new Metadata("title", "Song");
        // onMetadata returns the same object it was given and attaches it to the current session.
        assertSame(metadata, AudioAds.onMetadata(metadata));
        assertSame(metadata, session.metadata);

        // onStop ends the session, and afterwards there is no current session.
        AudioAds.onStop();
        assertFalse(core.sessionState.active);
        assertNull(core.currentSession());

        PlaybackCallback first = new PlaybackCallback() {};
        AudioAds.setPlaybackCallback(first);
        AudioAds.setPlaybackCallback(new PlaybackCallback() {});
        // The second setPlaybackCallback call does not replace the first callback.
        assertSame(first, core.playbackCallback);
    }

    @Test
    public void viewsRegisterUnregisterAndBindToTheActiveSession() throws Exception {
        AudioAds.initialize(app, "App", "radio.test", null, new Config());
        SdkCore core = SdkTestSupport.core();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Creating a CompanionView registers it by itself, and the registry holds it through a
        // reference that get() resolves.
        CompanionView idle = new CompanionView(activity, null, 0);
        assertEquals(1, core.viewRegistry.views.size());
        assertSame(idle, core.viewRegistry.views.get(0).get());
        // Registering it again returns false; unregistering returns true once and false the second
        // time.
        assertFalse(AudioAds.registerView(idle));
        assertTrue(AudioAds.unregisterView(idle));
        assertFalse(AudioAds.unregisterView(idle));
        assertEquals(0, core.viewRegistry.views.size());
        // Without an active session nothing is bound, so the view has no children.
        assertEquals(0, idle.getChildCount());

        AudioAds.onPlay("http://stream.test/live");
        // After a creative is set on the active session, a newly created view binds in the
        // background and receives a WebView child that loads the ad HTML.
        core.currentSession().creative = new AdCreative(AdCreative.ResourceType.HTML_RESOURCE, "<b>Ad</b>", null);
        CompanionView bound = new CompanionView(activity, null, 0);
        LocalServer.waitFor(() -> bound.getChildCount() > 0);

        ShadowWebView webView = org.robolectric.Shadows.shadowOf((android.webkit.WebView) bound.getChildAt(0));
        assertTrue(webView.getLastLoadData().data.contains("<b>Ad</b>"));
        // The bound view is at index 0 because the first view was unregistered.
        assertSame(bound, core.viewRegistry.views.get(0).get());
    }

    @Test
    public void serverConfigNeedsAServerAndGivesItsScheme() {
        // A missing or empty server gives no config at all.
        assertNull(ServerConfig.create(ServerConfig.Protocol.HTTPS, null));
        assertNull(ServerConfig.forHttp(""));
        assertEquals("http", ServerConfig.forHttp("ads.test").getScheme());
        assertEquals("https", ServerConfig.create(ServerConfig.Protocol.HTTPS, "ads.test").getScheme());
        // An UNKNOWN protocol gives a config whose scheme is null.
        assertNull(ServerConfig.create(ServerConfig.Protocol.UNKNOWN, "ads.test").getScheme());
        // a scheme in the server string is only logged
        assertEquals("http://ads.test", ServerConfig.forHttp("http://ads.test").server);
    }
}

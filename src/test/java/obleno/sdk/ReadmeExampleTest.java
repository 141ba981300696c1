/*
 * Runs the README's integration snippet under Robolectric, as written, and checks its end result.
 * The snippet initializes the SDK, places a CompanionView in an activity, and reports playback and
 * metadata. It then loads an HTML companion creative. The test checks that the creative's HTML
 * reached the WebView the companion holds as its first child. The SDK singleton is reset first,
 * with the zero-conf base URL on a loopback address.
 */
package obleno.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ads.companion.CompanionView;
import app.ads.sdk.ad.model.data.creative.companion.AdCreative;
import app.ads.sdk.session.SessionInfo;

/**
 * The SDK example of the README, run as it stands there.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExampleTest {

    @Test
    public void example() throws Exception {
        // Robolectric keeps statics between tests, so the SDK is reset here to make initialize
        // below run on an uninitialized SDK.
        SdkTestSupport.reset("http://127.0.0.1:9/");
        Application application = RuntimeEnvironment.getApplication();

        // README example begins
        // in Application.onCreate, before any activity starts:
        AudioAds.initialize(application, "My Radio", "radio.example", ServerConfig.forHttp("ads.example"), new Config());

        // in an activity:

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout layout = new FrameLayout(activity);
        activity.setContentView(layout);
        CompanionView companion = new CompanionView(activity, null, 0); // registers itself with the SDK
        layout.addView(companion);

        AudioAds.onPlay("https://stream.example/live.mp3");
        AudioAds.onMetadata(new Metadata("title", "Morning Show"));

        SessionInfo session = new SessionInfo("https://stream.example/live.mp3");
        session.creative = new AdCreative(AdCreative.ResourceType.HTML_RESOURCE, "<p>Our sponsor</p>", "https://sponsor.example/");
        // The creative's HTML and the fallback URL are both handed over, and the assertion below
        // expects the creative's markup, not the fallback, in the WebView.
        companion.loadAd(session, "https://radio.example/fallback.html");

        AudioAds.onStop();
        // README example ends

        shadowOf(Looper.getMainLooper()).idle();
        // The main looper is idled first so that work posted to it has run. The check reads the
        // last loadData call of the companion's first child, which must be a WebView or the cast
        // fails.
        assertTrue(shadowOf((WebView) companion.getChildAt(0)).getLastLoadData().data.contains("Our sponsor"));
    }
}

/*
 * Robolectric tests driving a CompanionView through HTML and image creatives, failed and slow
 * image requests, page timeouts and refused loads. Every listener callback and every ad event name
 * is appended to heard, so one toString comparison checks both content and order. setUp
 * initialises AudioAds, builds an activity and attaches the listener, and takeUrls decides whether
 * the listener claims a URL. Images come from a LocalServer that answers with a given status,
 * content type, body and delay. Because the request timeout is a static field that one test
 * lowers, tearDown puts it back before the next test runs.
 */
package app.ads.companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.ads.sdk.ad.model.data.creative.companion.AdCreative;
import app.ads.sdk.session.SessionConfig;
import app.ads.sdk.session.SessionInfo;
import obleno.sdk.AudioAds;
import obleno.sdk.Config;
import obleno.sdk.SdkTestSupport;
import testsupport.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class CompanionViewTest {

    /**
     * Callback names, "error" plus the trimmed message, "url" plus the URL, and ad event names, in
     * the order they arrived.
     */
    private final List<String> heard = new ArrayList<>();
    private ActivityController<Activity> controller;
    private CompanionView view;
    /**
     * Returned from shouldOverrideUrl; false unless a test sets it, so by default the view handles
     * a link itself, for example by starting an ACTION_VIEW activity.
     */
    private boolean takeUrls;

    @Before
    public void setUp() throws Exception {
        // Each test starts from an SDK reset pointed at a local address, so no state carries over
        // from an earlier test.
        SdkTestSupport.reset("http://127.0.0.1:9/");
        Application app = RuntimeEnvironment.getApplication();
        AudioAds.initialize(app, "App", "radio.test", null, new Config());
        controller = Robolectric.buildActivity(Activity.class).setup();
        view = new CompanionView(controller.get(), null, 0);
        view.setCompanionListener(new CompanionListener() {
            @Override public void onDisplayed(CompanionView v) { heard.add("displayed"); }
            // Trimmed so expected strings such as "error General Error" do not depend on
            // surrounding whitespace in the message.
            @Override public void onError(CompanionView v, String error, String url) { heard.add("error " + error.trim()); }
            @Override public void onOutOfContext(CompanionView v) { heard.add("outOfContext"); }
            @Override public boolean shouldOverrideUrl(CompanionView v, String url) { heard.add("url " + url); return takeUrls; }
        });
    }

    @After
    public void tearDown() {
        // Restores the 5000 ms that aPageTimesOutOnlyOnItsOwnCheck expects in its message;
        // failingAndSlowRequestsFallBack sets 200 and the field would otherwise stay lowered.
        SessionConfig.Request.timeoutMs = 5000;
    }

    /**
     * Wraps a creative in a session for a fixed stream URL and forwards its ad events into heard,
     * so "AdImpression" lands after the listener's "displayed".
     */
    private SessionInfo session(AdCreative creative) {
        SessionInfo session = new SessionInfo("http://stream.test/live");
        session.creative = creative;
        session.getAdInfo().eventDispatcher.register(event -> heard.add(event.name));
        return session;
    }

    @Test
    public void htmlCreativeShowsWhenLoadedAndClicksOpenTheClickThrough() throws Exception {
        SessionInfo session = session(new AdCreative(AdCreative.ResourceType.HTML_RESOURCE, "<p>Ad</p>", null));
        view.loadAd(session, null);
        // The load is posted to the main looper; idling runs it so pendingView exists.
        shadowOf(Looper.getMainLooper()).idle();
        WebView pending = (WebView) view.pendingView;
        // The HTML creative is not loaded as given: the loaded data gains a viewport meta tag.
        assertTrue(shadowOf(pending).getLastLoadData().data.contains("<meta name=\"viewport\""));

        // Progress reaching 100 is what promotes the pending WebView to current, fires onDisplayed
        // and then the impression event.
        pending.getWebChromeClient().onProgressChanged(pending, 100);
        assertSame(pending, view.currentView);
        assertEquals("[displayed, AdImpression]", heard.toString());
        assertEquals(CompanionView.ViewState.LOADED, view.state);

        // a link in the creative opens outside the view
        assertTrue(shadowOf(pending).getWebViewClient().shouldOverrideUrlLoading(pending, "https://link.test/"));
        // Returning true from shouldOverrideUrlLoading with takeUrls false means the view opened
        // the link itself as an ACTION_VIEW intent.
        Intent opened = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://link.test/", opened.getDataString());

        // refresh does nothing while loaded; clear goes out of context
        view.refresh();
        // refresh leaves a loaded view alone; clear then removes the child, sets CLEARED, reports
        // outOfContext and drops the resource URL.
        view.clear();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, view.getChildCount());
        assertEquals(CompanionView.ViewState.CLEARED, view.state);
        assertTrue(heard.contains("outOfContext"));
        assertNull(view.getCompanionResourceURL());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageCreativeIsFetchedShownCountedAndClickable() throws Exception {
        // A real 4 by 4 PNG, which needs the NATIVE graphics mode so that decoding it succeeds.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        try (LocalServer server = new LocalServer(200, "image/png", png.toByteArray(), 0)) {
            String url = server.url("/ad.png");
            // held here, as a player holds its session: the view keeps it only weakly
            SessionInfo session = session(new AdCreative(AdCreative.ResourceType.STATIC_RESOURCE, url, "https://click.test/"));
            view.loadAd(session, null);
            // The image is fetched off the main thread; waitFor polls until the decoded image has
            // been shown.
            LocalServer.waitFor(() -> view.currentView != null);
            assertEquals("/ad.png", server.paths.get(0));
            // getAdData still returning the session relies on the local variable holding it.
            assertSame(session, view.getAdData());
        }
        assertTrue(view.currentView instanceof ImageView);
        assertEquals("[displayed, AdImpression]", heard.toString());

        // the listener may take the click-through URL
        takeUrls = true;
        // With takeUrls true the listener takes the click-through URL, so no activity is started.
        view.performClick();
        assertEquals("url https://click.test/", heard.get(2));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // a body that does not decode as an image is not shown or counted: the fallback loads
        heard.clear();
        try (LocalServer server = new LocalServer(200, "image/png", "not an image".getBytes(), 0)) {
            // The second argument is the fallback URL loaded when the creative fails.
            view.loadAd(session(new AdCreative(AdCreative.ResourceType.STATIC_RESOURCE, server.url("/broken.png"), null)), "https://fallback.test/");
            LocalServer.waitFor(() -> !heard.isEmpty());
        }
        // A body that fails to decode is reported as "General Error" before the fallback page is
        // loaded into a WebView.
        assertEquals("[error General Error]", heard.toString());
        assertEquals("https://fallback.test/", shadowOf((WebView) view.pendingView).getLastLoadedUrl());

        // an image still being fetched when the view is cleared is neither shown nor counted
        heard.clear();
        // The server waits before answering, and clear runs first; the sleep lets the fetch
        // complete and idle runs any posted result, which must be discarded.
        try (LocalServer server = new LocalServer(200, "image/png", png.toByteArray(), 300)) {
            SessionInfo late = session(new AdCreative(AdCreative.ResourceType.STATIC_RESOURCE, server.url("/late.png"), null));
            view.loadAd(late, null);
            view.clear();
            Thread.sleep(800);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only outOfContext: the late image produced neither displayed nor AdImpression.
        assertEquals("[outOfContext]", heard.toString());
        assertNull(view.currentView);
    }

    @Test
    public void aPageTimesOutOnlyOnItsOwnCheck() {
        // Unlike the other tests, the view is placed in the activity's content here before it
        // loads.
        controller.get().setContentView(view);
        view.loadAd(session(new AdCreative(AdCreative.ResourceType.HTML_RESOURCE, "<p>Ad</p>", null)), null);
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = (WebView) view.pendingView;
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageStarted(page, "https://page.test/1", null);
        client.onPageFinished(page, "https://page.test/1");
        // Trace: page 1 starts and finishes at 0 s, so its check must not fire at 5 s; page 2
        // starts at 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        client.onPageStarted(page, "https://page.test/2", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // At 6 s nothing is reported: page 1 finished and page 2 has run only 3 s.
        assertEquals("[]", heard.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // By 9 s page 2 has run 6 s, past the 5000 ms limit, and only its own check reports.
        assertEquals("[error The request timed out! timeout= 5000 ms.]", heard.toString());
    }

    @Test
    public void failingAndSlowRequestsFallBack() throws Exception {
        // A 404 ends the same way as an undecodable body: General Error, then the fallback page.
        try (LocalServer server = new LocalServer(404, "image/png", new byte[0], 0)) {
            view.loadAd(session(new AdCreative(AdCreative.ResourceType.STATIC_RESOURCE, server.url("/gone.png"), null)), "https://fallback.test/");
            LocalServer.waitFor(() -> !heard.isEmpty());
        }
        assertEquals("[error General Error]", heard.toString());
        assertEquals("https://fallback.test/", shadowOf((WebView) view.pendingView).getLastLoadedUrl());
        // After the failure the view holds only the fallback URL.
        assertTrue(view.hasOnlyFallbackUrl());

        heard.clear();
        // The server answers only after a delay of 1000 while the limit is 200 ms, so the request
        // times out and the message names the lowered limit.
        SessionConfig.Request.timeoutMs = 200;
        try (LocalServer server = new LocalServer(200, "image/png", new byte[1], 1000)) {
            view.loadAd(session(new AdCreative(AdCreative.ResourceType.STATIC_RESOURCE, server.url("/slow.png"), null)), "https://fallback.test/");
            LocalServer.waitFor(() -> !heard.isEmpty());
        }
        assertEquals("[error The request timed out! timeout= 200 ms.]", heard.toString());
    }

    @Test
    public void requestsAreRefusedWhenInactiveOrInTheBackground() throws Exception {
        SessionInfo session = session(new AdCreative(AdCreative.ResourceType.HTML_RESOURCE, "<p>Ad</p>", null));
        // An inactive view refuses the load: no child is added and the state is CLEARED.
        view.setInactive(true);
        view.loadAd(session, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, view.getChildCount());
        assertEquals(CompanionView.ViewState.CLEARED, view.state);

        view.setInactive(false);
        // A paused and stopped activity also refuses loads even once the view is active again.
        controller.pause().stop();
        view.loadAd(session, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, view.getChildCount());

        controller.start();
        // After the activity starts again, refresh reissues the refused session's request and a
        // pending WebView appears.
        view.refresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.pendingView instanceof WebView);
    }
}

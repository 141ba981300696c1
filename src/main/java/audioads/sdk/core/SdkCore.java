/*
 * Holds the SDK's shared state: settings, registered views, feature flags, the player and the
 * current listening session. handlePlay, handleStop and handleMetadata replace or update the
 * session through two volatile fields, which currentSession reads. setup must follow the setting
 * of settings.appId, because it reads that id when it queues the zero-config fetch on
 * AudioAds.maxPriorityExecutor.
 */
package audioads.sdk.core;

import android.app.Application;
import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import app.ads.sdk.session.SessionInfo;
import audioads.sdk.adbreak.AdBreakTracker;
import audioads.sdk.loader.AdLoader;
import audioads.sdk.log.Log2;
import audioads.sdk.log.LogCategory;
import audioads.sdk.player.AdPlayer;
import audioads.sdk.views.ViewTracking.ViewRegistry;
import obleno.sdk.AudioAds;
import obleno.sdk.Config;
import obleno.sdk.Metadata;
import obleno.sdk.ServerConfig;
import obleno.sdk.ZeroConfFetcher;
import obleno.sdk.ZeroConfSettings;

/**
 * The SDK's state behind AudioAds: settings, registered views and the listening session.
 */
public class SdkCore {

    public static final class Settings {
        public String appId;
        public String domain;
        /**
         * A random UUID is made when Settings is built; the AtomicReference lets a replacement id
         * be swapped in and seen by every thread.
         */
        public final AtomicReference<String> sessionId = new AtomicReference<>(UUID.randomUUID().toString());
        public boolean consentGiven;
    }

    /**
     * Both fields are volatile, so threads other than the one handling play and stop see the
     * change; current is package-private and read elsewhere through currentSession.
     */
    public static final class SessionState {
        public volatile boolean active;
        volatile SessionInfo current;
    }

    public static final class Features {
        public boolean adBreakEnabled;
    }

    protected final Application context;
    public final Settings settings = new Settings();
    public final ViewRegistry viewRegistry = new ViewRegistry();
    public final SessionState sessionState = new SessionState();
    public final Features features = new Features();
    /**
     * The interface declares no methods, so this empty anonymous instance is enough.
     */
    public final AdBreakTracker adBreakTracker = new AdBreakTracker() {};
    private final AdPlayer player = new AdPlayer();
    public PlaybackCallback playbackCallback;
    public boolean testModeOverride;
    public boolean testMode;
    public ServerConfig serverConfig;
    public AdLoader adLoader;

    /**
     * The config is not kept; only the application context is stored.
     */
    protected SdkCore(Application context, Config config) {
        this.context = context;
    }

    /**
     * Whether one of the app's activities is started.
     */
    public static boolean isInForeground() {
        SdkEnvironment environment = SdkEnvironment.getInstance();
        // Before SdkEnvironment.init has run there is no instance, and the answer is false.
        return environment != null && environment.isInForeground();
    }

    public SessionInfo currentSession() {
        // Null before the first play and after a stop.
        return sessionState.current;
    }

    public AdPlayer player() {
        return player;
    }

    public String encode(String value) {
        try {
            // Form-encodes the value, so "a b&c" becomes "a+b%26c"; UTF-8 is always supported, so
            // the fallback of returning the input unchanged is not expected to run.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * A play starts a new listening session.
     */
    protected void handlePlay(String url) {
        // A play without a stop simply replaces the previous session, dropping its metadata and
        // creative; current is written before active, so a thread that sees active true also sees
        // the new session.
        sessionState.current = new SessionInfo(url);
        sessionState.active = true;
    }

    protected void handleStop() {
        // Clears active before current, in the reverse order of handlePlay.
        sessionState.active = false;
        sessionState.current = null;
    }

    protected void handleMetadata(Metadata metadata) {
        // The volatile field is read once into a local, so a concurrent stop cannot null it
        // between the check and the write; metadata that arrives with no session is dropped.
        SessionInfo session = sessionState.current;
        if (session != null) {
            session.metadata = metadata;
        }
    }

    /**
     * Gives the zero-config settings their preferences and fetches them for this app id.
     */
    protected void setup() {
        final ZeroConfSettings zeroConf = ZeroConfSettings.getInstance();
        // The preferences are assigned before the fetcher is queued, so they are in place when it
        // runs on the executor.
        zeroConf.preferences = context.getSharedPreferences("audioads_zeroconf", Context.MODE_PRIVATE);
        // The outcome is only logged; nothing else is told whether the zero-config loaded.
        AudioAds.maxPriorityExecutor.execute(new ZeroConfFetcher(zeroConf, settings.appId, new ZeroConfSettings.ZeroConfCallback() {
            @Override
            public void onSuccess() {
                Log2.log(LogCategory.INFORMATIONAL, "AudioAds", "zero-config loaded");
            }

            @Override
            public void onFailure() {
                Log2.log(LogCategory.ERRORS, "AudioAds", "zero-config could not be loaded");
            }
        }));
    }
}

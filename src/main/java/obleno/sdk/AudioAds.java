package obleno.sdk;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Build;

import audioads.sdk.adbreak.AdBreakTracker;
import app.ads.companion.CompanionView;
import audioads.sdk.core.PlaybackCallback;
import audioads.sdk.core.SdkCore;
import audioads.sdk.core.SdkEnvironment;
import audioads.sdk.loader.AdLoader;
import audioads.sdk.loader.impl.DefaultAdLoader;
import audioads.sdk.log.Log2;
import audioads.sdk.log.LogCategory;
import audioads.sdk.player.AdPlayer;
import audioads.sdk.tracking.SdkTracker;
import app.ads.sdk.session.SessionInfo;
import audioads.sdk.views.ViewTracking.ViewRegistry;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Main class of the SDK. Use it to initialize and interact with the SDK.
 *
 */
public final class AudioAds extends SdkCore {

	private static final Executor maxPriorityPool,
								  sonarPool;
	public  static final Executor maxPriorityExecutor,
								  sonarExecutor;
	
    static {
        // With 5 core threads, 11 at most and a queue of 16, new tasks first fill the core threads
        // and then the queue. Only then are extra threads added, so at most 11 running plus 16
        // waiting, 27 tasks in all. The 28th is rejected, and threads above the core 5 end after
        // 10 s idle.
        maxPriorityPool = new ThreadPoolExecutor(5,
                11, 10000, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(16),
                new NamedThreadFactory(Thread.MAX_PRIORITY, "MaxPriority"));
    	// Same shape with a queue of 64, so up to 11 + 64 = 75 tasks before rejection. Extra
    	// threads end after 50 s idle.
    	sonarPool = new ThreadPoolExecutor(5,
                11, 50000, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(64),
                new NamedThreadFactory(Thread.NORM_PRIORITY, "Sonar"));
        // Wrapped so that a rejected or failing submission is logged instead of thrown back into
        // the caller.
        maxPriorityExecutor = new SafeExecutor(maxPriorityPool); 
        sonarExecutor = new SafeExecutor(sonarPool);
    }

    private SdkTracker sdkTracker;
    
    /* used to add or remove views */
    protected static boolean registerView(AdLayout layout) {
    	boolean added = true;
    	if (!isInitialized(true))
    		return false;
    	
    	ViewRegistry registry = instance.viewRegistry;
    	// Every AdLayout passed here must also be a CompanionView, or this cast throws
    	// ClassCastException.
    	CompanionView view = (CompanionView) layout;
    	registry.cleanUp();
    	int index = 0;
    	// Linear scan by reference identity. Reaching the end appends the view; finding it leaves
    	// the list unchanged and reports false.
    	while (true) {
    		if (index >= registry.views.size()) {
    			// A weak reference, so the registry alone does not keep the view from being
    			// garbage collected.
    			registry.views.add(new WeakReference<>(view));
    			break;
    		}
    		if (registry.views.get(index).get() == view) {
    			added = false;
    			break;
    		}
    		index++;
    	}
    	
    	// a newly registered view is bound to the current session right away
    	if (added) {
    		SdkCore core = instance;
    		// Without an active session and a current SessionInfo, the view is only recorded, not
    		// bound.
    		if (core.sessionState.active) {
    			SessionInfo session = core.currentSession();
    			if (session != null) {
    				instance.viewRegistry.bind(session, view);
    			}
    		}
    	}
    	return added;
    }
    
    protected static boolean unregisterView(AdLayout layout) {
    	if (!isInitialized(true))
    		return false;
    	
    	ViewRegistry registry = instance.viewRegistry;
    	CompanionView view = (CompanionView) layout;
    	registry.cleanUp();
    	// Duplicates are refused at registration, so removing the first match is enough. Returning
    	// at once also avoids the index shift after removal.
    	for (int index = 0; index < registry.views.size(); index++) {
    		if (registry.views.get(index).get() == view) {
    			registry.views.remove(index);
    			return true;
    		}
    	}
    	return false;
    }
    
    public static String encodeParameter(String parameter) {
		if (!isInitialized(true))
			return null;
		else
			return instance.encode(parameter);
    }
    
    public static AdLoader getAdLoader() {
    	if (!isInitialized(true)) {
    		return null;
		}
		return instance.adLoader;
    }
    
    public static ServerConfig getServerConfig() {
    	if (!isInitialized(true)) {
    		return null;
		}
		return instance.serverConfig;
    }
    
    /**
     * Get app id used by the sdk.
     */
    public static String getAppId() {
    	if (!isInitialized(true)) {
			return null;
		}

		return instance.settings.appId;
    }
    
    /**
     * Get Ad Break Tracker for dealing with ad breaks. 
     * @see AdBreakTracker
     */
    public static AdBreakTracker getAdListener() {
    	// Ad breaks disabled returns a new anonymous tracker on every call, so callers get a
    	// non-null object after initialization. Two calls never return the same instance.
    	if (!isInitialized(true))
    		return null;
    	
    	if (instance.features.adBreakEnabled) {
    		return instance.adBreakTracker;
    	} else {
    		return new AdBreakTracker() {};
    	}
    }
    
    /**
     * Get version string of the SDK.
     */
    public static String getVersionString() {
    	// For example, on API level 33 this gives "6.9.11:android33".
    	return "6.9.11:android" + Build.VERSION.SDK_INT;
    }
    
    /**
     * Get current session id.
     */
    public static String getSessionId() {
    	if (!isInitialized(true))
    		return null;
    	else
    		return instance.settings.sessionId.get();
    }

    /**
     * Get current player reference.
     */
    public static AdPlayer getPlayer() {
    	if (!isInitialized(true))
    		return null;
    	else
    		return instance.player();    	
    }
    
    /**
     * Get domain string used by the sdk.
     */
    public static String getDomain() {
		if (!isInitialized(true)) {
			return null;
		} else {
			return instance.settings.domain;
		}
    }

    /**
     * Check if the sdk ready for use, e.g. it's initialized. 
     * @return true if the SDK is ready for use.
     */
    public static boolean isReady() {
        // Passes false so that probing readiness before initialization does not log a developer
        // error.
        return isInitialized(false);
    }

    /**
     * Report metadata from audio stream.
     * @return same metadata object given as parameter
     */
    public static Metadata onMetadata(final Metadata metadata) {
    	// Metadata must not be null once initialized, because its key and value are read for the
    	// log.
    	if (!isInitialized(true)) {
			return null;
		}

		Log2.logWithData(LogCategory.INFORMATIONAL, "AudioAds", "onMetadata", Log2.Topic.AUDIO_STREAM_ACCESS, metadata.key + "=" + metadata.value);
		instance.handleMetadata(metadata);

    	return metadata;
    }
    
    /**
     * Report start of playback on audio stream. 
     */
    public static void onPlay(final String url) {
    	if (!isInitialized(true)) {
			return;
		}
    	
		instance.handlePlay(url);
    	Log2.logWithMap(LogCategory.INFORMATIONAL, "AudioAds", "onPlay", Log2.Topic.AUDIO_STREAM_ACCESS, new HashMap<String, Object>() {{
    		put("url", url);
    	}});
    }
    
    /**
     * Report end of playback on audio stream. 
     */
    public static void onStop() {
    	if (!isInitialized(true)) {
			return;
		}
    	
    	instance.handleStop();
    	Log2.logEvent(LogCategory.INFORMATIONAL, "AudioAds", "onStop", Log2.Topic.AUDIO_STREAM_ACCESS);
    }
    
    /**
     * Set playback callback; only the first callback set is kept.
     */
    public final static void setPlaybackCallback(PlaybackCallback playbackCallback) {
    	if (!isInitialized(true))
    		return;
    	
    	// Only the first non-null callback sticks; later calls can neither replace nor clear it.
    	if (instance.playbackCallback == null) {
    		instance.playbackCallback = playbackCallback;
    	}
    }

    /**
     * Initialize sdk. Only a single instance is created; later calls return true without
     * initializing again.
     * 
     * @param context Android application context.
     * @param appName application name string, URL-encoded and used as app id
     * @param domain domain string
     * @param serverConfig server config
     * @param config sdk initial config object
     * 
     * @see Config
     */
    public static synchronized boolean initialize(Application context, String appName, String domain, ServerConfig serverConfig, Config config) {
    	
    	// Synchronized so that concurrent calls create only one instance.
    	if (context == null) {
			Log2.log(LogCategory.DEVELOPER_ERRORS, "AudioAds", "null context, initialization failed");
    		return false;
		} 
    	
    	// A repeated call returns true and ignores all of its new arguments.
    	if (instance != null) {
			Log2.log(LogCategory.DEVELOPER_ERRORS, "AudioAds", "Already initialized.");
    		return true;
		}

    	// Default app id when appName is null or empty. A non-empty name is URL-encoded, so "My
    	// App" becomes "My+App".
    	String encodedAppName = "SDK_6.9.11";
    	if (appName != null && appName.length() > 0) {
    		try {
				encodedAppName = URLEncoder.encode(appName, "UTF-8");
			} catch (final UnsupportedEncodingException e) {}
    	}
    	
    	SdkEnvironment.init(context);
    	instance 			 = new AudioAds(context, config);
    	// Settings and server config are assigned before setup(), so setup runs with them in
    	// place.
    	instance.settings.appId  = encodedAppName;
    	instance.settings.domain = domain;
    	instance.serverConfig    = serverConfig;
    	instance.setup();
		// The application context is passed on, not the Application object itself.
		instance.adLoader   = new DefaultAdLoader(context.getApplicationContext(), instance);
		instance.sdkTracker = new SdkTracker(context.getApplicationContext(), instance.viewRegistry, instance);
    	
		return true;
    }
    
    /**
     * Whether test mode is on. An explicit override takes precedence over the environment setting.
     */
    public static boolean isTestMode() {
		// Once testModeOverride is set, the environment value is no longer consulted.
		if (!isInitialized(true))
			return false;
    	else
    		if (instance.testModeOverride)
    			return instance.testMode;
    		else
    			return SdkEnvironment.getInstance().testMode;
	}
    
	public static boolean isConsentGiven() {
		if (!isInitialized(true))
			return false;
    	else
    		return instance.settings.consentGiven;
	}

    /**
     * The log flag lets public entry points report misuse while isReady stays silent.
     */
    private static boolean isInitialized(boolean log) {
    	if (instance == null) {
			if (log) {
				Log2.log(LogCategory.DEVELOPER_ERRORS, "AudioAds", "AudioAds not initialized, call AudioAds.init() first.");
			}

    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * Private constructor for singleton instance, called from initialize method.
     * @param context android application context
     * @param config sdk initial config
     */
    private AudioAds(Application context, Config config) {
    	super(context, config);
    }

    /**
     * The static field holds an Application, which lives as long as the process.
     */
    @SuppressLint("StaticFieldLeak")
    private static AudioAds instance;
    
    /**
     * Sets the minimum log level for logging.
     * @param logLevel
     */
    public static void setLogLevel(LogCategory logLevel) {
		Log2.setLevel(logLevel);
	}

	 
    /**
     * 
     * Executor pools
     *
     */
    
    final static class NamedThreadFactory implements ThreadFactory {
        /**
         * Shared by all factories, so each pool gets its own number. The first factory's threads
         * are "audioadsMaxPriorityPool-1-thread-1", the second's "audioadsSonarPool-2-thread-1".
         */
        private static final AtomicInteger threadCounter = new AtomicInteger(1);
        private final ThreadGroup threadGroup;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;
        private int priority;
        
        NamedThreadFactory(int priority, String tag) {
            SecurityManager s = System.getSecurityManager();
            // The security manager's thread group is used when one is installed, otherwise the
            // creating thread's group.
            threadGroup = (s != null)? s.getThreadGroup(): Thread.currentThread().getThreadGroup();
            namePrefix = "audioads" + tag + "Pool-" + threadCounter.getAndIncrement() + "-thread-";
            this.priority = priority; 
        }

        @Override
		public final Thread newThread(Runnable r) {
            // A stack size of 0 leaves the choice to the virtual machine.
            Thread t = new Thread(threadGroup, r,
                                  namePrefix + threadNumber.getAndIncrement(),
                                  0);
            // New threads inherit daemon status and priority from their creator, so both are reset
            // to the factory's settings.
            if (t.isDaemon())
                t.setDaemon(false);

            if (t.getPriority() != this.priority)
                t.setPriority(this.priority);
            
            return t;
        }
    }
    
    final static class SafeExecutor implements Executor {
    	
    	private Executor delegate; 
    	
    	public SafeExecutor(Executor delegate) {
    		this.delegate = delegate;
    	}

    	@Override
    	public final void execute(Runnable command) {
	    	try {
				delegate.execute(command);
			} catch (Throwable throwable) {
				Log2.log(LogCategory.ERRORS, "AudioAds", "Could not execute on executor with exception= " + throwable.toString());
	    	}
    	}
	}
}

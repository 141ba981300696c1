/*
 * Sets up the process-wide singletons in onCreate: the static instance, a DataManager over the
 * "db" database seeded with the tabconfig resource, and the ResourceHelper built by reflection
 * from the class named in the manifest meta-data. The static getters return null until onCreate
 * has run. The class also listens to every stream start on the Player to remember the last
 * StreamDataObject. It keeps partial wake locks by tag, with at most one lock per tag.
 */
package com.pelrivo.android.saw.library;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.PowerManager;

import com.pelrivo.android.library.data.DataManager;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.mediaplayer.data.StreamDataObject;
import com.pelrivo.android.saw.library.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's Application. The app side hands in its ResourceHelper by naming its class in the
 * manifest's "resourceHelper" meta-data.
 */
public class Application extends android.app.Application {
    private static Application instance;
    private static DataManager dataManager;
    private static ResourceHelper resourceHelper;
    private final Map<String, PowerManager.WakeLock> wakeLocks = new HashMap<>();
    private StreamDataObject currentStreamDataObject;

    public static Application getInstance() {
        return instance;
    }

    public static DataManager getDataManager() {
        return dataManager;
    }

    public static ResourceHelper getResourceHelper() {
        return resourceHelper;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        dataManager = new DataManager(this, "db", R.raw.tabconfig);
        try {
            String helperClass = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("resourceHelper");
            // newInstance needs a public no-argument constructor; a missing meta-data key leaves
            // helperClass null, Class.forName then throws, and the IllegalStateException below
            // stops startup.
            resourceHelper = (ResourceHelper) Class.forName(helperClass).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("the manifest names no ResourceHelper", e);
        }
        // Registered with null so it hears every start; playables that are not streams are
        // ignored, so the field keeps the last stream even after playback stops.
        Player.getInstance().registerForStreamStart(playable -> {
            if (playable instanceof StreamDataObject) {
                currentStreamDataObject = (StreamDataObject) playable;
            }
        }, null);
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    /**
     * The stream the player plays or last played.
     */
    public StreamDataObject getCurrentStreamDataObject() {
        return currentStreamDataObject;
    }

    /**
     * Keeps the CPU awake under this tag until it is released, ten minutes at most.
     */
    public synchronized void acquireWakelock(String tag) {
        // Releasing any lock under the same tag first keeps a repeated acquire from dropping the
        // earlier lock while it is still held until its own timeout.
        releaseWakelock(tag);
        PowerManager.WakeLock lock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
        // 10 * 60 * 1000 is 600000 ms, after which the system lets the lock go even if
        // releaseWakelock is never called.
        lock.acquire(10 * 60 * 1000L);
        wakeLocks.put(tag, lock);
    }

    public synchronized void releaseWakelock(String tag) {
        PowerManager.WakeLock lock = wakeLocks.remove(tag);
        // A lock whose ten-minute timeout already ran out is no longer held, and releasing it
        // would throw, so it is only removed from the map.
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
    }
}

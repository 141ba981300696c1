package audioads.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

/**
 * What the SDK knows of the app it runs in: whether it is debuggable (test mode) and whether one
 * of its activities is started.
 */
public final class SdkEnvironment implements Application.ActivityLifecycleCallbacks {

    private static SdkEnvironment instance;

    public final boolean testMode;
    private int startedActivities = 0;

    private SdkEnvironment(Application application) {
        testMode = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        application.registerActivityLifecycleCallbacks(this);
    }

    public static synchronized void init(Application application) {
        instance = new SdkEnvironment(application);
    }

    public static SdkEnvironment getInstance() {
        return instance;
    }

    /**
     * True while at least one activity started since init has not stopped.
     */
    public boolean isInForeground() {
        return startedActivities > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities = Math.max(0, startedActivities - 1);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

package audioads.sdk.tracking;

import android.content.Context;

import audioads.sdk.core.SdkCore;
import audioads.sdk.views.ViewTracking.ViewRegistry;

/**
 * The SDK's tracker that AudioAds.initialize creates.
 */
public class SdkTracker {

    public SdkTracker(Context context, ViewRegistry registry, SdkCore core) {
    }
}

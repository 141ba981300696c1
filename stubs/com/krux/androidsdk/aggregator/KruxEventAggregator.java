/*
 * Stand-in for the Krux event aggregator, an analytics service that no package registry here
 * serves. It only logs what it is given.
 */
package com.krux.androidsdk.aggregator;

import android.os.Bundle;
import android.util.Log;

public final class KruxEventAggregator {
    private static final String TAG = "KruxEventAggregator";

    public static void trackPageView(String pageName, Bundle pageAttributes, Bundle userAttributes) {
        Log.i(TAG, "page view " + pageName + " page=" + pageAttributes + " user=" + userAttributes);
    }
}

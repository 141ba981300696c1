/*
 * Sends analytics for screens, content events and stream starts: screen names and events go to
 * Firebase Analytics when the TRACKING_ENABLED setting is on, while page views and stream starts
 * go to the Krux aggregator with CPD attributes for three channels. A lazily created singleton
 * registers with the Player in its constructor, so each stream start the Player reports after the
 * first getInstance call is forwarded to trackStreamStart.
 */
package com.pelrivo.android.saw.library.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelrivo.android.library.util.SettingsHelper;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.activity.MainActivity;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.mediaplayer.data.PlayableDataObject;
import com.pelrivo.android.saw.library.mediaplayer.listener.interfaces.OnStreamStart;
import com.pelrivo.android.saw.library.util.tracking.CPDHelper;
import com.pelrivo.android.saw.library.util.tracking.CPDParameterType;
import com.krux.androidsdk.aggregator.KruxEventAggregator;

import org.apache.commons.lang3.StringUtils;

public class TrackingHelper
{
    /**
     * Created on the first getInstance call; later calls ignore their context argument.
     */
    private static TrackingHelper mInstance;
    private static final String TAG = TrackingHelper.class.getSimpleName();
    public static final String TRACKING_DETAIL = "::detail::";
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Bound to this instance; forwarded stream starts use the application context, not the
     * caller's.
     */
    private OnStreamStart onStreamStart = object -> TrackingHelper.this.trackPlayableStreamStart(object);

    public static TrackingHelper getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new TrackingHelper(context);
        }
        return mInstance;
    }

    private TrackingHelper(Context context)
    {
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Player.getInstance().registerForStreamStart(onStreamStart, null);
    }

    private void trackPlayableStreamStart(PlayableDataObject object)
    {
        // Skips when there is no app context, no object or an empty name.
        if (Application.getInstance().getAppContext() != null && object != null && StringUtils.isNotEmpty(object.getName()))
        {
            trackStreamStart(Application.getInstance().getAppContext(), object.getName());
        }
    }

    private void setScreenName(Context context, String screenName)
    {
        // Requires a MainActivity; trackScreen checks this before posting the call.
        mFirebaseAnalytics.setCurrentScreen(((MainActivity) context), screenName, null);
    }

    public void trackEvent(Context context, String category, String action, String label)
    {
        if (mFirebaseAnalytics != null && SettingsHelper.getBoolean(context, "TRACKING_ENABLED"))
        {
            Bundle bundle = new Bundle();
            bundle.putString("category", category);
            bundle.putString("action", action);
            bundle.putString("label", label);
            // Every event uses the SELECT_CONTENT name, with category, action and label as string
            // parameters.
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
    }

    public void trackScreen(Context context, String screenName)
    {
        if (SettingsHelper.getBoolean(context, "TRACKING_ENABLED"))
        {
            Log.i(TAG, "Setting screen name: " + screenName);
            // Posted to the UI thread because setCurrentScreen is made from the activity's main
            // thread.
            if (mFirebaseAnalytics != null && context instanceof MainActivity)
            {
                ((MainActivity) context).runOnUiThread(() ->
                        setScreenName(context, screenName));
            }
            // The Krux page view is sent for these channels whether or not the Firebase call was
            // made, but only while tracking is enabled.
            if (ChannelHelper.isSAW(context) || ChannelHelper.isMusikWelt(context) || ChannelHelper.isRockland(context))
            {
                Log.v(TAG, "PageView Log for " + screenName);

                KruxEventAggregator.trackPageView(screenName, CPDHelper.getPageAttributesForPageViewWithType(context, false, CPDParameterType.PAGE), CPDHelper.getPageAttributesForPageViewWithType(context, false, CPDParameterType.USER));
            }
        }
    }

    public void trackStreamStart(Context context, String streamName)
    {
        // Unlike trackScreen, no TRACKING_ENABLED check applies here.
        if (ChannelHelper.isSAW(context) || ChannelHelper.isMusikWelt(context) || ChannelHelper.isRockland(context))
        {
            Log.v(TAG, "Stream Log for " + streamName);

            KruxEventAggregator.trackPageView(streamName, CPDHelper.getPageAttributesForStreamPlayWithType(context, false, CPDParameterType.PAGE), CPDHelper.getPageAttributesForStreamPlayWithType(context, false, CPDParameterType.USER));
        }
    }
}

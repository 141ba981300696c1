/*
 * Checks that tracking stays silent until the tracking switch on the settings screen is clicked.
 * After that, events and screens are written under two log tags, which are read back through
 * Robolectric's log shadow. The last step plays a stream through StreamDataObject and looks for a
 * page view named after the stream.
 */
package com.pelrivo.android.saw.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Switch;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.activity.MainActivity;
import com.pelrivo.android.saw.library.mediaplayer.data.StreamDataObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TrackingHelperTest {

    /**
     * Collects, in logged order, the messages written under one log tag.
     */
    private static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void screensAndEventsNeedTheSettingAndStreamStartsAreTracked() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TrackingHelper tracking = TrackingHelper.getInstance(activity);
        tracking.trackEvent(activity, "c", "a", "l");
        tracking.trackScreen(activity, "Off");
        // Before the switch is clicked, neither the event nor the screen logs anything under
        // either tag.
        assertEquals(0, logged("FirebaseAnalytics").size());
        assertEquals(0, logged("KruxEventAggregator").size());

        // the settings screen switches tracking on
        com.pelrivo.android.saw.library.fragment.SettingsFragment settings = new com.pelrivo.android.saw.library.fragment.SettingsFragment();
        // commitNow attaches the settings fragment at once, so its view and switch exist on the
        // next line.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, settings).commitNow();
        ((Switch) settings.getView().findViewById(R.id.settings_tracking)).performClick();

        tracking.trackEvent(activity, "c", "a", "l");
        tracking.trackScreen(activity, "Wecker");
        // Idling the main looper runs logging work that was posted, before the logs are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The event is logged first and the screen second; the page view message carries the
        // screen name and its parameter bundle.
        assertTrue(logged("FirebaseAnalytics").get(0).startsWith("event select_content"));
        assertEquals("screen Wecker", logged("FirebaseAnalytics").get(1));
        assertTrue(logged("KruxEventAggregator").get(0).startsWith("page view Wecker page=Bundle[{"));

        // a stream started through the player reaches trackStreamStart
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Map<String, String> values = new HashMap<>();
        values.put("name", "Live");
        values.put("url", "http://stream.test/live");
        new StreamDataObject(new BaseDataObject("live", null, null, values)).play(activity);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> pageViews = logged("KruxEventAggregator");
        // Only the newest page view is checked, because earlier entries under the same tag come
        // from the screen tracked above.
        assertTrue(pageViews.get(pageViews.size() - 1).startsWith("page view Live"));
    }
}

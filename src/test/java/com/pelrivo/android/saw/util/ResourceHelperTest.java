/*
 * Checks that the app's resource helper maps names and themes to colours and drawables, and that
 * the fallback images switch to tablet variants once the screen qualifiers are set to xlarge.
 */
package com.pelrivo.android.saw.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Color;

import com.pelrivo.android.saw.R;
import com.pelrivo.android.saw.library.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceHelperTest {

    @Test
    public void answersForPhoneAndTablet() {
        Context context = RuntimeEnvironment.getApplication();
        ResourceHelper helper = (ResourceHelper) Application.getResourceHelper();
        // assertSame on the class requires exactly this ResourceHelper, not a subclass of it.
        assertSame(ResourceHelper.class, helper.getClass());

        assertEquals(Color.parseColor("#D32F2F"), helper.getForegroundColor(context, "dark"));
        assertEquals(R.drawable.tabicon_alarm_selected, helper.getTabSelectedIcon("alarm"));
        assertEquals(R.drawable.tabicon_alarm_unselected, helper.getTabUnselectedIcon("alarm"));
        // A tab name the helper does not know gives 0, meaning no resource.
        assertEquals(0, helper.getTabSelectedIcon("unknown"));
        assertEquals(R.drawable.share, helper.getShareIcon());
        assertEquals(R.drawable.date_time, helper.getDateTimeIcon());
        assertEquals(R.drawable.ic_notification, helper.getNotificationSmallIcon());
        // The "dark" theme has no special popup player control drawable, so null is returned.
        assertNull(helper.getPopupPlayerMainControlDrawable(context, "dark"));

        assertEquals(R.drawable.fallback_profile_pic, helper.getFallbackProfilePic(context));
        assertEquals(R.drawable.fallback_stream_cover, helper.getFallbackStreamCover(context));
        // Changing the qualifiers changes the configuration, so the context is fetched again
        // before the tablet lookups.
        RuntimeEnvironment.setQualifiers("xlarge");
        context = RuntimeEnvironment.getApplication();
        assertEquals(R.drawable.fallback_profile_pic_tablet, helper.getFallbackProfilePic(context));
        assertEquals(R.drawable.fallback_podcast_cover_tablet, helper.getFallbackPodcastCover(context));
        assertEquals(R.drawable.fallback_post_pic_tablet, helper.getFallbackPostPic(context));
        assertEquals(R.drawable.fallback_stream_tablet_cover, helper.getFallbackStreamCover(context));
        assertEquals(R.drawable.icon_stream_tablet_default, helper.getFallbackStreamIcon(context));
    }
}

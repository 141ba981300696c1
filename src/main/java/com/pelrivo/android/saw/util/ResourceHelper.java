/*
 * Supplies this app's colours, drawables and icon ids to the library through its ResourceHelper
 * interface. Most answers are fixed resource ids. The fallback images pick a tablet or phone
 * variant through LayoutHelper.isTablet, the tab icons are looked up by a name built from the
 * theme, and several methods return 0 or null without reading the theme.
 */
package com.pelrivo.android.saw.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.pelrivo.android.library.util.LayoutHelper;
import com.pelrivo.android.saw.R;
import com.pelrivo.android.saw.library.Application;

public class ResourceHelper implements com.pelrivo.android.saw.library.util.ResourceHelper {

    @Override
    public int getForegroundColor(Context context, String theme) {
        // The theme argument is ignored; both foreground colours resolve to color_1 through the
        // given context.
        return ContextCompat.getColor(context, R.color.color_1);
    }

    @Override
    public int getPlayerForegroundColor(Context context, String theme) {
        return ContextCompat.getColor(context, R.color.color_1);
    }

    @Override
    public Drawable getPopupPlayerMainControlDrawable(Context context, String theme) {
        // No drawable is given for either player control; both methods return null for every
        // theme.
        return null;
    }

    @Override
    public Drawable getMiniPlayerMainControlDrawable(Context context, String theme) {
        return null;
    }

    @Override
    public int getBackground(String theme) {
        // All four background getters return 0 for every theme, so no background resource is named
        // here.
        return 0;
    }

    @Override
    public int getHeaderBackground(String theme) {
        return 0;
    }

    @Override
    public int getPlayerHeaderBackground(String theme) {
        return 0;
    }

    @Override
    public int getPlayerBackground(String theme) {
        return 0;
    }

    @Override
    public int getFallbackProfilePic(Context context) {
        // Tablet and phone get separate drawables, and each fallback method below makes the same
        // two-way choice.
        if (LayoutHelper.isTablet(context)) {
            return R.drawable.fallback_profile_pic_tablet;
        }
        return R.drawable.fallback_profile_pic;
    }

    @Override
    public int getFallbackPodcastCover(Context context) {
        if (LayoutHelper.isTablet(context)) {
            return R.drawable.fallback_podcast_cover_tablet;
        }
        return R.drawable.fallback_podcast_cover;
    }

    @Override
    public int getFallbackPostPic(Context context) {
        if (LayoutHelper.isTablet(context)) {
            return R.drawable.fallback_post_pic_tablet;
        }
        return R.drawable.fallback_post_pic;
    }

    @Override
    public int getFallbackStreamCover(Context context) {
        if (LayoutHelper.isTablet(context)) {
            return R.drawable.fallback_stream_tablet_cover;
        }
        return R.drawable.fallback_stream_cover;
    }

    @Override
    public int getFallbackStreamIcon(Context context) {
        if (LayoutHelper.isTablet(context)) {
            return R.drawable.icon_stream_tablet_default;
        }
        return R.drawable.icon_stream_default;

    }

    @Override
    public int getTabSelectedIcon(String theme) {
        // Resolved by name at runtime through the Application singleton instead of a passed
        // context. For example, theme "dark" looks up drawable tabicon_dark_selected, and
        // getIdentifier returns 0 when no such drawable exists in the app package.
        return Application.getInstance().getResources().getIdentifier("tabicon_" + theme + "_selected", "drawable", Application.getInstance().getPackageName());
    }

    @Override
    public int getTabUnselectedIcon(String theme) {
        return Application.getInstance().getResources().getIdentifier("tabicon_" + theme + "_unselected", "drawable", Application.getInstance().getPackageName());
    }

    @Override
    public int getNotificationSmallIcon() {
        return R.drawable.ic_notification;
    }

    @Override
    public int getNotificationLargeIcon() {
        return R.drawable.ic_notification_large;
    }

    @Override
    public int getHelpCloseImage() {
        // Both help images return 0, so no resource is given for them.
        return 0;
    }

    @Override
    public int getHelpSkipImage() {
        return 0;
    }

    @Override
    public int getShareIcon() {
        return R.drawable.share;
    }

    @Override
    public int getDateTimeIcon() {
        return R.drawable.date_time;
    }
}

/*
 * Lets each app supply the colours, drawables and int values the library draws with. Getters that
 * take a theme string can answer differently per theme, and the player and mini-player variants
 * are separate from the general ones. The fallback images take only a context. The notification,
 * help, share and date-time getters take no arguments, so their answers cannot depend on theme or
 * context.
 */
package com.pelrivo.android.saw.library.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The colours and pictures each app gives the library.
 */
public interface ResourceHelper {
    int getForegroundColor(Context context, String theme);

    int getPlayerForegroundColor(Context context, String theme);

    Drawable getPopupPlayerMainControlDrawable(Context context, String theme);

    Drawable getMiniPlayerMainControlDrawable(Context context, String theme);

    int getBackground(String theme);

    int getHeaderBackground(String theme);

    int getPlayerHeaderBackground(String theme);

    int getPlayerBackground(String theme);

    int getFallbackProfilePic(Context context);

    int getFallbackPodcastCover(Context context);

    int getFallbackPostPic(Context context);

    int getFallbackStreamCover(Context context);

    int getFallbackStreamIcon(Context context);

    int getTabSelectedIcon(String theme);

    int getTabUnselectedIcon(String theme);

    int getNotificationSmallIcon();

    int getNotificationLargeIcon();

    int getHelpCloseImage();

    int getHelpSkipImage();

    int getShareIcon();

    int getDateTimeIcon();
}

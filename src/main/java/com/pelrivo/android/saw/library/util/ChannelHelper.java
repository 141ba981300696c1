package com.pelrivo.android.saw.library.util;

import android.content.Context;

/**
 * Which of the maker's radio apps runs this library, told by its package name.
 */
public final class ChannelHelper {

    private ChannelHelper() {
    }

    public static boolean isSAW(Context context) {
        return context.getPackageName().equals("com.pelrivo.android.saw");
    }

    public static boolean isMusikWelt(Context context) {
        return context.getPackageName().equals("com.pelrivo.android.musikwelt");
    }

    public static boolean isRockland(Context context) {
        return context.getPackageName().equals("com.pelrivo.android.rockland");
    }
}

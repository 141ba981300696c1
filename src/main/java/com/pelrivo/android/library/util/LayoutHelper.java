/*
 * Answers screen questions from the context's resources: whether the configuration's size class is
 * large or above, and how many pixels a dp length covers on this display.
 */
package com.pelrivo.android.library.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;

public final class LayoutHelper {

    private LayoutHelper() {
    }

    /**
     * Large and extra large screens count as tablets.
     */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getPixelsFromDp(Context context, float dp) {
        // The result is rounded to the nearest pixel, so at density 1.5, 10 dp gives 15 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}

/*
 * Passes debug and verbose messages unchanged to android.util.Log under the caller's tag, adding
 * nothing of its own.
 */
package com.pelrivo.android.library.util;

/**
 * The app's log, written through android.util.Log.
 */
public final class Log {

    private Log() {
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void v(String tag, String message) {
        android.util.Log.v(tag, message);
    }
}

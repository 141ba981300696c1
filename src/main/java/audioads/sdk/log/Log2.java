/*
 * Writes the SDK's log lines. log drops a message whose category comes after the current level,
 * then sends INFORMATIONAL to Log.i and every other category to Log.e. The other methods build a
 * "topic event" message and pass it to log.
 */
package audioads.sdk.log;

import android.util.Log;

import java.util.Map;

/**
 * The SDK's logger. It writes through android.util.Log, prefixing each line with its topic and
 * event where it has them.
 */
public final class Log2 {

    /**
     * What a logged event is about.
     */
    public enum Topic {
        APP_LIFE_CYCLE,
        AUDIO_STREAM_ACCESS,
        CB_ADS,
        ZC_ACCESS
    }

    /**
     * Volatile, so setLevel takes effect on every thread; the default ERRORS writes
     * DEVELOPER_ERRORS and ERRORS and drops INFORMATIONAL.
     */
    private static volatile LogCategory level = LogCategory.ERRORS;

    private Log2() {
    }

    public static void setLevel(LogCategory logLevel) {
        level = logLevel;
    }

    public static void log(LogCategory category, String tag, String message) {
        // With level ERRORS (ordinal 1), an INFORMATIONAL message (ordinal 2) is dropped and an
        // ERRORS message (1) is written.
        if (category.ordinal() > level.ordinal()) {
            return;
        }
        if (category == LogCategory.INFORMATIONAL) {
            Log.i(tag, message);
        } else {
            Log.e(tag, message);
        }
    }

    public static void logEvent(LogCategory category, String tag, String event, Topic topic) {
        // Topic CB_ADS and event "loaded" give "CB_ADS loaded"; the enum prints as its name.
        log(category, tag, topic + " " + event);
    }

    public static void logEvent(LogCategory category, String tag, String event, Topic topic, String message) {
        log(category, tag, topic + " " + event + ": " + message);
    }

    public static void logWithData(LogCategory category, String tag, String event, Topic topic, String data) {
        log(category, tag, topic + " " + event + " " + data);
    }

    public static void logWithMap(LogCategory category, String tag, String event, Topic topic, Map<String, Object> data) {
        // The map is printed with its own toString, such as {key=value}.
        log(category, tag, topic + " " + event + " " + data);
    }

    public static void logEventWithData(LogCategory category, String tag, String event, Topic topic, String message, Map<String, Object> data) {
        log(category, tag, topic + " " + event + ": " + message + " " + data);
    }
}

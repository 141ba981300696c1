package media.sdk.core.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

/**
 * Small helpers for bounding and cleaning values read from the server.
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    public static int clampInt(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static long clampLong(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Sensitivity is a share between 0 and 1.
     */
    public static float adjustSensitivity(float sensitivity) {
        return Math.max(0f, Math.min(1f, sensitivity));
    }

    /**
     * Trims the value; null and blank values give null.
     */
    public static String cleanValue(String value) {
        if (value == null) {
            return null;
        }
        value = value.trim();
        return value.isEmpty() ? null : value;
    }

    /**
     * Reads the whole stream as text; a socket read that times out gives a TimeoutException.
     */
    public static String readStream(InputStream stream, String charset) throws IOException, TimeoutException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        try {
            while ((read = stream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (SocketTimeoutException e) {
            throw new TimeoutException(e.getMessage());
        }
        return out.toString(charset);
    }
}

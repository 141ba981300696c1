/*
 * Fetches one URL in the background and hands back the status, MIME type, charset and body. load
 * builds a Loader and queues it on AudioAds.maxPriorityExecutor. run sends the GET with the
 * SessionConfig timeout and an optional Referer, then picks the form of the body from the
 * response's MIME type. It always disconnects in finally, and it calls the callback afterwards
 * unless cancel has set the volatile flag by then.
 */
package app.ads.sdk.loader;

import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

import app.ads.sdk.session.SessionConfig;
import audioads.sdk.log.Log2;
import audioads.sdk.log.LogCategory;
import media.sdk.core.util.CommonUtils;
import obleno.sdk.AudioAds;

/**
 * Fetches one resource with an HTTP GET on the SDK's executor and reports it to its callback: an
 * image body as a Bitmap, any other body as text. Status -2 means the request timed out, -1 that
 * it failed or that an image body did not decode.
 */
public final class Loader implements Runnable {

    /**
     * statusCode is the HTTP status, or -1 or -2; mimeType is the Content-Type without its
     * parameters; encoding is the charset, or UTF-8 if none is given; on -1 and -2 the other three
     * fields are null.
     */
    public static final class LoadResult {
        public final int statusCode;
        public final String mimeType;
        public final Object content;
        public final String encoding;

        public LoadResult(int statusCode, String mimeType, Object content, String encoding) {
            this.statusCode = statusCode;
            this.mimeType = mimeType;
            this.content = content;
            this.encoding = encoding;
        }
    }

    private final String url;
    private final LoadCallback callback;
    private final String referer;
    /**
     * Volatile, so a cancel made on another thread is seen by the executor thread when it checks
     * the flag.
     */
    private volatile boolean cancelled;

    private Loader(String url, LoadCallback callback, String referer) {
        this.url = url;
        this.callback = callback;
        this.referer = referer;
    }

    /**
     * Returns at once with the request already queued, so a later cancel can land before, during
     * or after run.
     */
    public static Loader load(String url, LoadCallback callback, String referer) {
        Loader loader = new Loader(url, callback, referer);
        AudioAds.maxPriorityExecutor.execute(loader);
        return loader;
    }

    /**
     * The callback is not called once the loader is cancelled.
     */
    public void cancel() {
        // The request is not interrupted; run still completes and only the callback is skipped, if
        // the flag is set before the check after disconnect.
        cancelled = true;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        LoadResult result;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The same limit bounds both connecting and each read; either timeout lands in the -2
            // branch.
            connection.setConnectTimeout(SessionConfig.Request.timeoutMs);
            connection.setReadTimeout(SessionConfig.Request.timeoutMs);
            if (referer != null) {
                connection.setRequestProperty("Referer", referer);
            }
            int status = connection.getResponseCode();
            String contentType = connection.getContentType();
            // For example "text/html; charset=ISO-8859-1" gives "text/html".
            String mimeType = contentType == null ? null : contentType.split(";")[0].trim();
            String encoding = charsetOf(contentType);
            // A status of 400 or more reads the error stream, so an error body still reaches the
            // callback with its status; that stream may be null, which leaves content null.
            InputStream stream = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            Object content = null;
            if (stream != null) {
                // Any MIME type containing "image" in any case, such as "image/png", is decoded to
                // a Bitmap; every other type is read as text in the parsed charset.
                content = mimeType != null && mimeType.toLowerCase(Locale.ROOT).contains("image")
                        ? BitmapFactory.decodeStream(stream)
                        : CommonUtils.readStream(stream, encoding);
                stream.close();
                // BitmapFactory.decodeStream returns null for data it cannot decode; throwing here
                // turns that into a -1 result via the general catch.
                if (content == null) {
                    throw new IOException("the image does not decode");
                }
            }
            result = new LoadResult(status, mimeType, content, encoding);
        } catch (SocketTimeoutException | TimeoutException e) {
            result = new LoadResult(-2, null, null, null);
        } catch (Exception e) {
            // Any other failure, such as a malformed URL or an I/O error, is logged at ERRORS with
            // the URL.
            Log2.log(LogCategory.ERRORS, "Loader", "Could not load " + url + ": " + e);
            result = new LoadResult(-1, null, null, null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // The callback is called outside the try, so an exception it throws goes to the executor
        // rather than becoming a -1 result.
        if (!cancelled) {
            callback.onResult(result);
        }
    }

    /**
     * For `text/plain; Charset="utf-16"`, the second part trimmed matches "charset=" ignoring
     * case, and the text after its eight characters with quotes removed gives utf-16. A null type,
     * or one without a charset, gives "UTF-8".
     */
    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase(Locale.ROOT).startsWith("charset=")) {
                    return part.substring("charset=".length()).replace("\"", "");
                }
            }
        }
        return "UTF-8";
    }
}

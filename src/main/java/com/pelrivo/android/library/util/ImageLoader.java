/*
 * Downloads the image whose URL is imageName into a file under the app's files directory, then
 * calls the listener on whatever thread runs it. run checks for an existing file first and, unless
 * overwrite is set, reports it loaded without any network call. Otherwise the bytes go to a
 * ".part" file beside the target. That file is renamed into place only after the whole body was
 * read, so a failed download never leaves a partial image under the final name. getFile is static
 * so callers can find the stored file without making a loader.
 */
package com.pelrivo.android.library.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the image at a URL into the app's image folder (run it off the main thread) and
 * reports loaded or error to its listener.
 */
public class ImageLoader implements Runnable {

    public interface OnImageLoadedListener {
        void onImageLoadError(String imageName);

        void onImageLoaded(String imageName);
    }

    private final Context context;
    private final String imageName;
    private final boolean overwrite;
    private final OnImageLoadedListener listener;

    public ImageLoader(Context context, String imageName, boolean overwrite, OnImageLoadedListener listener) {
        this.context = context;
        this.imageName = imageName;
        this.overwrite = overwrite;
        this.listener = listener;
    }

    /**
     * The file that holds the image of this URL.
     */
    public static File getFile(Context context, String imageName) {
        return new File(new File(context.getFilesDir(), "images"), imageName.replaceAll("[^A-Za-z0-9._-]", "_"));
    }

    @Override
    public void run() {
        File file = getFile(context, imageName);
        // An existing file counts as loaded without checking its content, and the listener is
        // still called so callers need no separate path.
        if (file.exists() && !overwrite) {
            listener.onImageLoaded(imageName);
            return;
        }
        File partial = new File(file.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            // The result of mkdirs is ignored; a folder that cannot be made shows up when the
            // .part file is opened and lands in the catch.
            file.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(imageName).openConnection();
            // Any status other than 200, such as 404 or 304, is treated as a failure and goes to
            // the catch below.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("status " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            // renameTo reports failure by returning false rather than throwing, so it is turned
            // into an exception to reach the same error path.
            if (!partial.renameTo(file)) {
                throw new java.io.IOException("cannot write " + file);
            }
            listener.onImageLoaded(imageName);
        } catch (Exception e) {
            android.util.Log.w("ImageLoader", "could not load " + imageName, e);
            // Deletes the leftover .part file so the next run starts fresh; this covers every
            // exception, a malformed URL included.
            partial.delete();
            listener.onImageLoadError(imageName);
        } finally {
            // connection stays null when opening failed, so disconnect runs only for a connection
            // that exists, on success and failure alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

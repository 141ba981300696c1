/*
 * Receives the result of one Loader request on the executor thread that ran it.
 */
package app.ads.sdk.loader;

public interface LoadCallback {
    void onResult(Loader.LoadResult result);
}

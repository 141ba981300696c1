package audioads.sdk.core;

/**
 * Set by the app through AudioAds.setPlaybackCallback.
 */
public interface PlaybackCallback {
}

package audioads.sdk.adbreak;

/**
 * Follows the ad breaks of the stream.
 */
public interface AdBreakTracker {
}

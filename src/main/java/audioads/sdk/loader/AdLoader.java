package audioads.sdk.loader;

/**
 * Loads the ads of the SDK.
 */
public interface AdLoader {
}

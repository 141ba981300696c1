package app.ads.sdk.session;

/**
 * Request settings shared by the SDK's loaders.
 */
public final class SessionConfig {

    public static final class Request {
        /**
         * After this many milliseconds a resource request gives up with status -2.
         */
        public static int timeoutMs = 5000;
    }
}

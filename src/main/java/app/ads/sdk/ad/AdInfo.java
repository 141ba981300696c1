package app.ads.sdk.ad;

import app.ads.sdk.ad.events.EventDispatcher;

/**
 * What the SDK knows of one ad; its events go out through the dispatcher.
 */
public class AdInfo {
    public final EventDispatcher eventDispatcher = new EventDispatcher();
}

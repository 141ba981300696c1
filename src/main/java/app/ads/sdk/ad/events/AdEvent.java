package app.ads.sdk.ad.events;

/**
 * A named ad event, such as "AdImpression".
 */
public class AdEvent {
    public final String name;

    public AdEvent(String name) {
        this.name = name;
    }
}

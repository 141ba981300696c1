package app.ads.sdk.session;

import app.ads.sdk.ad.AdInfo;
import app.ads.sdk.ad.model.data.creative.companion.AdCreative;
import obleno.sdk.Metadata;

/**
 * One listening session: the stream being played, its latest metadata, and the companion creative
 * of the ad that runs in it, if any.
 */
public class SessionInfo {
    public final String streamUrl;
    public Metadata metadata;
    public AdCreative creative;
    public final AdInfo adInfo = new AdInfo();

    public SessionInfo(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public AdCreative getCreative() {
        return creative;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }
}

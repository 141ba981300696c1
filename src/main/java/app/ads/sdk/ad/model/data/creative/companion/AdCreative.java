package app.ads.sdk.ad.model.data.creative.companion;

/**
 * A companion creative. For an HTML resource, resource is the markup; for the other kinds, the
 * resource info's value is the URL to fetch.
 */
public class AdCreative {

    public enum ResourceType {
        HTML_RESOURCE,
        STATIC_RESOURCE,
        IFRAME_RESOURCE
    }

    public static class ResourceInfo {
        public final String value;

        public ResourceInfo(String value) {
            this.value = value;
        }
    }

    public final String resource;
    private final ResourceType resourceType;
    private final ResourceInfo resourceInfo;
    private final String clickThroughUrl;

    public AdCreative(ResourceType resourceType, String resource, String clickThroughUrl) {
        this.resourceType = resourceType;
        this.resource = resource;
        this.resourceInfo = new ResourceInfo(resource);
        this.clickThroughUrl = clickThroughUrl;
    }

    public ResourceType getResourceType() {
        return resourceType;
    }

    public ResourceInfo getResourceInfo() {
        return resourceInfo;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }
}

/*
 * Plain holder for a URL, HTML markup, a flag and a timestamp; both strings default to empty.
 */
package app.ads.companion;

public class CompanionData {
    public String url = "";
    public String html = "";
    public boolean hasHtml = false;
    public long timestamp;
}

package app.ads.companion;

/**
 * Callback base class whose methods do nothing, so a subclass overrides only what it needs.
 */
public class CompanionListener {
    public void onOutOfContext(CompanionView companionView) {
    }

    public void onLoadStarted(CompanionView companionView) {
    }

    public void onError(CompanionView companionView, String error, String failingUrl) {
    }

    /**
     * False lets CompanionView.openUrl open the URL itself; a subclass returns true to handle it
     * instead.
     */
    public boolean shouldOverrideUrl(CompanionView companionView, String url) {
        return false;
    }

    public void onDisplayed(CompanionView companionView) {
    }
}

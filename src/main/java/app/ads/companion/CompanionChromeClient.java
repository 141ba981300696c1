/*
 * Reveals a companion WebView once its page reports progress 100. It swaps that view in for the
 * one shown, then reports the display and fires an impression through CompanionView.
 */
package app.ads.companion;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class CompanionChromeClient extends WebChromeClient {
    final CompanionView companion;

    CompanionChromeClient(CompanionView companionView) {
        super();
        this.companion = companionView;
    }

    @Override
    public final void onProgressChanged(WebView webView, int newProgress) {
        // Progress below 100 returns early. So does a repeat 100 from the view already shown, so
        // one page is not counted twice.
        if (newProgress != 100 || this.companion.currentView == webView) {
            return;
        }
        CompanionView.removeChildView(this.companion, this.companion.currentView);
        this.companion.currentView = webView;
        CompanionView.showView(this.companion.currentView);
        this.companion.pendingView = null;
        CompanionView.notifyDisplayed(this.companion);
        CompanionView.trackImpression(this.companion);
    }
}

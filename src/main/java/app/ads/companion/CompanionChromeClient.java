package app.ads.companion;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import audioads.sdk.log.LogCategory;
import audioads.sdk.log.Log2;

final class CompanionChromeClient extends WebChromeClient {
    final CompanionView companion;

    CompanionChromeClient(CompanionView companionView) {
        super();
        this.companion = companionView;
    }

    @Override
    public final void onProgressChanged(WebView webView, int newProgress) {
        // Acts only when a page reaches 100% progress, and not for a WebView that is already the
        // current view.
        if (newProgress != 100 || this.companion.currentView == webView) {
            return;
        }
        if (this.companion.currentView != null) {
            View view = this.companion.currentView;
            try {
                if (view instanceof WebView) {
                    ((WebView) view).stopLoading();
                }
                this.companion.removeView(view);
                if (view instanceof WebView) {
                    ((WebView) view).destroy();
                }
            } catch (Throwable th) {
                Log2.log(LogCategory.ERRORS, this.companion.tag, th.getClass().getSimpleName() + ": " + th.getMessage());
            }
        }
        // The finished pending WebView replaces the old view, and only then are display and
        // impression reported.
        this.companion.currentView = webView;
        if (this.companion.currentView != null) {
            this.companion.currentView.setVisibility(View.VISIBLE);
            this.companion.currentView.bringToFront();
        }
        this.companion.pendingView = null;
        CompanionView.notifyDisplayed(this.companion);
        CompanionView.trackImpression(this.companion);
    }
}

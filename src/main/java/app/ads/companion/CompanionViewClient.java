/*
 * Page client for each companion WebView. It arms a 5-second timeout at each page start, reports
 * load errors and retries the fallback, answers favicon requests locally, and hands link
 * navigation to CompanionView.openUrl. pageLoading and pageStarts are shared between the page
 * callbacks and the delayed check, which is queued on the companion view.
 */
package app.ads.companion;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

import audioads.sdk.log.LogCategory;
import audioads.sdk.log.Log2;

final class CompanionViewClient extends WebViewClient {
    final CompanionView companion;
    /**
     * True from a page start until onPageFinished.
     */
    private boolean pageLoading = true;
    /**
     * Counts page starts, so a delayed check acts only for the page that armed it.
     */
    private int pageStarts = 0;

    CompanionViewClient(CompanionView companionView) {
        super();
        this.companion = companionView;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        this.pageLoading = false;
    }

    @Override
    public final void onPageStarted(final WebView view, final String url, Bitmap favicon) {
        // Each page start re-arms the flag; onPageFinished clears it, so the delayed check below
        // then does nothing, and so does the check of a page that a later page start replaced.
        this.pageLoading = true;
        // Example: a first start sets the count to 1 and a redirect sets it to 2 before 5 s pass.
        // The first check then compares 1 with 2 and does nothing.
        final int pageStart = ++this.pageStarts;
        // Stop the page and fall back if it has not finished within 5 seconds
        if (!this.companion.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (CompanionViewClient.this.pageLoading && pageStart == CompanionViewClient.this.pageStarts) {
                    // Stops the page, reports the timeout with this page's URL, then retries with
                    // the fallback URL.
                    view.stopLoading();
                    CompanionViewClient.this.companion.onReceivedError("The request timed out! timeout= 5000 ms. ", url);
                    CompanionView.retryWithFallback(CompanionViewClient.this.companion);
                }
            }
        }, 5000L)) {
            Log2.log(LogCategory.ERRORS, this.companion.tag, "Error creating the timeout!!!");
        }
    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        this.companion.onReceivedError(description, failingUrl);
        CompanionView.retryWithFallback(this.companion);
    }

    @Override
    @SuppressLint("NewApi")
    public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        // Only sub-resource requests whose path is /favicon.ico, in any letter case, are answered
        // here. Returning a non-null response, one with no body, keeps WebView from fetching them.
        if (!webResourceRequest.isForMainFrame() && webResourceRequest.getUrl().getPath().equalsIgnoreCase("/favicon.ico")) {
            try {
                return new WebResourceResponse("image/png", null, null);
            } catch (Exception e) {
                Log2.log(LogCategory.ERRORS, this.companion.tag, e.getClass().getSimpleName() + ": " + e.getMessage());
            }
        }
        return null;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        // This older overload matches "/favicon.ico" anywhere in the lowercased URL, main-frame
        // requests included.
        if (url.toLowerCase(Locale.ROOT).contains("/favicon.ico")) {
            try {
                return new WebResourceResponse("image/png", null, null);
            } catch (Exception e) {
                Log2.log(LogCategory.ERRORS, this.companion.tag, e.getClass().getSimpleName() + ": " + e.getMessage());
            }
        }
        return null;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // javascript: URLs stay inside the WebView. Any other link goes to openUrl, and returning
        // true keeps the WebView from navigating.
        if (url.startsWith("javascript:")) {
            return false;
        }
        CompanionView.openUrl(this.companion, url);
        return true;
    }
}

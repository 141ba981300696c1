/*
 * Shows one companion creative at a time inside a frame, either as HTML in a WebView or as a
 * fetched image, and swaps a new child in only once it is ready. Every load first passes
 * prepareRequest, which stores the resource and fallback URLs and refuses work while inactive or
 * in the background; child views are then changed on the main looper. Two children are tracked:
 * pendingView while a load runs and currentView once shown, while state moves through IDLE,
 * LOADING, LOADED and CLEARED. Errors and timeouts retry with the stored fallback URL, and the
 * listener hears about load start, display, errors and clearing.
 */
package app.ads.companion;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.Locale;

import obleno.sdk.AdLayout;
import obleno.sdk.AudioAds;
import app.ads.sdk.ad.events.AdEvent;
import app.ads.sdk.ad.events.EventDispatcher;
import app.ads.sdk.ad.model.data.creative.companion.AdCreative;
import app.ads.sdk.session.SessionConfig;
import app.ads.sdk.session.SessionInfo;
import audioads.sdk.log.LogCategory;
import audioads.sdk.log.Log2;
import app.ads.sdk.loader.Loader;
import app.ads.sdk.loader.LoadCallback;

public class CompanionView extends AdLayout {
    /**
     * Child on display; it is replaced only after a new child is ready, so the old creative stays
     * visible during a load.
     */
    View currentView;
    /**
     * Child still loading; the chrome client or the image branch promotes it to currentView, and
     * each new load removes and destroys the old one first.
     */
    View pendingView;
    CompanionListener listener;
    private String fallbackUrl;
    private String resourceUrl;
    /**
     * Weak, so the session can be collected while the view lives; getAdData then returns null and
     * refresh falls back to the stored URLs.
     */
    private WeakReference<SessionInfo> adRef;
    /**
     * Handle of a running non-HTML fetch; the next prepareRequest or clearState cancels it, and
     * the callback drops it when its result arrives.
     */
    private Loader pendingAd;
    /**
     * A subclass logs under its own simple class name.
     */
    String tag = getClass().getSimpleName();
    /**
     * When true, HTML resources are wrapped and given a viewport tag before they load.
     */
    private boolean preprocess = true;
    /**
     * Cleared by setInactive(true); while false, prepareRequest refuses every request and resets
     * the view.
     */
    private volatile boolean active = true;
    /**
     * Starts IDLE; notifyLoadStarted sets LOADING, notifyDisplayed sets LOADED and reset sets
     * CLEARED.
     */
    volatile int state = ViewState.IDLE;
    /**
     * Receives the result of non-HTML fetches started in loadResource. The result is handled on
     * the main looper because it adds, removes and shows child views.
     */
    LoadCallback callback = new LoadCallback() {
        @Override
        public final void onResult(final Loader.LoadResult result) {
            // The handle is dropped first, so a later cancel in prepareRequest or clearState no
            // longer targets this finished fetch.
            CompanionView.clearPendingAd(CompanionView.this);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public final void run() {
                    // Any status other than 200 reports an error and retries the fallback; the
                    // early return leaves the click listener cleared by handleLoadError.
                    if (result.statusCode != HttpURLConnection.HTTP_OK) {
                        CompanionView.handleLoadError(CompanionView.this, result.statusCode);
                        return;
                    } else if (result.mimeType == null || !result.mimeType.toLowerCase(Locale.ROOT).contains("image")) {
                        CompanionView.removeChildView(CompanionView.this, CompanionView.this.pendingView);
                        CompanionView.this.pendingView = CompanionView.createWebView(CompanionView.this);
                        ((WebView) CompanionView.this.pendingView).loadDataWithBaseURL(CompanionView.this.resourceUrl, (String) result.content, result.mimeType, result.encoding, null);
                    } else {
                        try {
                            CompanionView.removeChildView(CompanionView.this, CompanionView.this.pendingView);
                            // Nulled before creation so that, if createImageView throws,
                            // pendingView stays null and the check below reports an error instead
                            // of showing an old child.
                            CompanionView.this.pendingView = null;
                            CompanionView.this.pendingView = CompanionView.createImageView(CompanionView.this, (Bitmap) result.content);
                        } catch (Exception e) {
                            Log2.log(LogCategory.ERRORS, CompanionView.this.tag, "Could not display image with reason: " + e.getClass().getSimpleName() + ": " + e.getMessage());
                        }
                        if (CompanionView.this.pendingView != null) {
                            // An image is ready at once, so it is swapped in here rather than by
                            // the chrome client. It is shown before the old child is removed, so
                            // the frame is not left empty.
                            CompanionView.showView(CompanionView.this.pendingView);
                            CompanionView.removeChildView(CompanionView.this, CompanionView.this.currentView);
                            CompanionView.this.currentView = CompanionView.this.pendingView;
                            CompanionView.this.pendingView = null;
                            CompanionView.notifyDisplayed(CompanionView.this);
                            CompanionView.trackImpression(CompanionView.this);
                        } else {
                            CompanionView.handleLoadError(CompanionView.this, result.statusCode);
                        }
                    }
                    // Runs on both success paths, including a WebView that is still loading, so
                    // clicks follow whatever ad data is set now.
                    CompanionView.updateClickListener(CompanionView.this);
                }
            });
        }
    };

    static final class ViewState {
        public static final int IDLE = 1;
        public static final int LOADED = 2;
        public static final int LOADING = 3;
        public static final int CLEARED = 4;

        protected ViewState() {
        }
    }

    /**
     * Registers at once, except in the layout editor (see register).
     */
    public CompanionView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        register();
    }

    /**
     * Lets the WebView clients, which are separate classes, reach the private reloadFallback.
     */
    static void retryWithFallback(CompanionView view) {
        view.reloadFallback();
    }

    /**
     * html here is markup, not a URL. loadData is called without an encoding, and the view appears
     * only when the chrome client reports full progress.
     */
    private void loadHtml(final String html, String fallbackUrl) {
        // The markup takes the first slot of the URL check, so only null markup together with a
        // null fallback clears the view; empty markup still loads.
        if (handleEmptyUrls(html, fallbackUrl)) {
            return;
        }
        // Posted because WebViews are built and used on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                CompanionView.removeChildView(CompanionView.this, CompanionView.this.pendingView);
                CompanionView.this.pendingView = CompanionView.createWebView(CompanionView.this);
                ((WebView) CompanionView.this.pendingView).loadData(html, "text/html", null);
            }
        });
    }

    /**
     * Goes through loadFallback, which drops the ad reference, so a fallback that displays fires
     * no impression. Without a fallback URL nothing loads and the view keeps its children.
     */
    private void reloadFallback() {
        String message;
        if (this.fallbackUrl != null) {
            loadFallback(null, this.fallbackUrl);
            message = "reloading Companion View with the fallback URL";
        } else {
            message = "reload Companion View failed. No fallback URL";
        }
        Log2.log(LogCategory.INFORMATIONAL, this.tag, message);
    }

    /**
     * Logs and informs the listener but does not retry; callers decide whether to retry the
     * fallback.
     */
    final void onReceivedError(String error, String failingUrl) {
        Log2.log(LogCategory.INFORMATIONAL, this.tag, "onReceivedError error =" + error + "failingUrl = " + failingUrl);
        if (this.listener != null) {
            this.listener.onError(this, error, failingUrl);
        }
    }

    /**
     * state changes at once, so state checks made before the posted removal runs already see
     * CLEARED.
     */
    private void reset() {
        this.state = ViewState.CLEARED;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                CompanionView.this.setOnClickListener(null);
                CompanionView.removeChildView(CompanionView.this, CompanionView.this.currentView);
                CompanionView.this.currentView = null;
                CompanionView.removeChildView(CompanionView.this, CompanionView.this.pendingView);
                CompanionView.this.pendingView = null;
            }
        });
    }

    /**
     * Only a LOADING or LOADED view is reset and reported; an IDLE or CLEARED one is left alone,
     * so repeated clears notify the listener once.
     */
    private void handleOutOfContext() {
        if (isInState(ViewState.IDLE, ViewState.CLEARED)) {
            return;
        }
        reset();
        // Posted after reset's own runnable on the same looper, so the listener runs after both
        // children are gone.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                if (CompanionView.this.listener != null) {
                    CompanionView.this.listener.onOutOfContext(CompanionView.this);
                }
            }
        });
        Log2.log(LogCategory.INFORMATIONAL, this.tag, "outOfContext view = " + toString());
    }

    /**
     * Builds a hidden WebView wired to this view's chrome and page clients and adds it as a child.
     * The caller loads into it, and the chrome client reveals it at full progress.
     */
    static WebView createWebView(CompanionView view) {
        WebView webView = new WebView(view.getContext());
        webView.setInitialScale(1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        Drawable background = view.getBackground();
        // Copies the frame's colour when its background is a plain ColorDrawable; any other
        // background gives 0, a transparent WebView.
        webView.setBackgroundColor(background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0);
        webView.setWebChromeClient(new CompanionChromeClient(view));
        webView.setWebViewClient(new CompanionViewClient(view));
        // Wrapped in both directions and centred, and hidden until it is displayed.
        webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        webView.setVisibility(View.GONE);
        view.addView(webView);
        return webView;
    }

    /**
     * Always returns null; the callback uses it just to drop the finished fetch's handle.
     */
    static Loader clearPendingAd(CompanionView view) {
        view.pendingAd = null;
        return null;
    }

    /**
     * When ad data is present, clicks open its creative's click-through URL; with no ad data the
     * click listener is removed.
     */
    static void updateClickListener(CompanionView view) {
        SessionInfo adData = view.getAdData();
        if (adData != null) {
            AdCreative creative = adData.getCreative();
            if (creative != null) {
                view.setOnClickListener(new CompanionClickListener(view, creative));
            }
            return;
        }
        view.setOnClickListener(null);
    }

    static ImageView createImageView(CompanionView view, Bitmap bitmap) {
        ImageView imageView = new ImageView(view.getContext());
        // The view fills the parent, and CENTER_CROP scales the image to cover it. The view stays
        // hidden until showView runs.
        imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setVisibility(View.GONE);
        imageView.setImageBitmap(bitmap);
        view.addView(imageView);
        return imageView;
    }

    static void showView(View view) {
        if (view != null) {
            // bringToFront puts the view above the one being replaced.
            view.setVisibility(View.VISIBLE);
            view.bringToFront();
        }
    }

    /**
     * Clears clicks, reports the failure with resourceUrl as the failing URL, then retries the
     * fallback.
     */
    static void handleLoadError(CompanionView view, int status) {
        view.setOnClickListener(null);
        // A status of -2 gets the timeout text with the configured request timeout; every other
        // status reads General Error.
        view.onReceivedError(status == -2 ? "The request timed out! timeout= " + SessionConfig.Request.timeoutMs + " ms. " : "General Error", view.resourceUrl);
        view.reloadFallback();
    }

    /**
     * Loading is stopped before removal, and a removed WebView is destroyed. Failures are logged
     * and never propagate to callers.
     */
    static void removeChildView(CompanionView view, View child) {
        if (child != null) {
            try {
                if (child instanceof WebView) {
                    ((WebView) child).stopLoading();
                }
                view.removeView(child);
                if (child instanceof WebView) {
                    ((WebView) child).destroy();
                }
            } catch (Throwable th) {
                Log2.log(LogCategory.ERRORS, view.tag, th.getClass().getSimpleName() + ": " + th.getMessage());
            }
        }
    }

    /**
     * The listener is asked first, and a true answer ends the call. Otherwise a non-empty URL is
     * opened with an ACTION_VIEW intent, and a null or empty one is only logged.
     */
    static void openUrl(CompanionView view, String url) {
        CompanionListener companionListener = view.listener;
        if (companionListener == null || !companionListener.shouldOverrideUrl(view, url)) {
            if (url != null && !url.isEmpty()) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Required when the context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    view.getContext().startActivity(intent);
                    return;
                } catch (ActivityNotFoundException e) {
                    Log2.log(LogCategory.ERRORS, view.tag, "ActivityNotFoundException! Could not start native intent with url = " + url);
                    return;
                } catch (Exception e) {
                    Log2.log(LogCategory.ERRORS, view.tag, "Could not start native intent with url = " + url + " with exception: " + e.toString());
                    return;
                }
            }
            Log2.log(LogCategory.ERRORS, view.tag, "Could not start native intent. Invalid URL!!!");
        }
    }

    /**
     * Marks LOADED, which makes refresh do nothing until another load or a reset changes the
     * state.
     */
    static void notifyDisplayed(CompanionView view) {
        view.state = ViewState.LOADED;
        String resourceURL = view.getCompanionResourceURL();
        Log2.log(LogCategory.INFORMATIONAL, view.tag, "onPageFinished with url = " + resourceURL);
        if (view.listener != null) {
            Log2.log(LogCategory.INFORMATIONAL, view.tag, "acmeCompanionViewDidDisplayAd with url = " + resourceURL);
            view.listener.onDisplayed(view);
        }
    }

    /**
     * Marks LOADING when a load is started, so handleOutOfContext acts on a view that has not
     * displayed yet.
     */
    static void notifyLoadStarted(CompanionView view, String url) {
        view.state = ViewState.LOADING;
        Log2.log(LogCategory.INFORMATIONAL, view.tag, "onPageStarted with url = " + url);
        if (view.listener != null) {
            view.listener.onLoadStarted(view);
        }
    }

    /**
     * Needs both the session and its creative; the event goes to the session's own dispatcher.
     */
    static void trackImpression(CompanionView view) {
        SessionInfo adData = view.getAdData();
        if (adData != null) {
            AdCreative creative = adData.getCreative();
            EventDispatcher eventDispatcher = adData.getAdInfo().eventDispatcher;
            if (creative != null) {
                eventDispatcher.dispatch(new AdEvent("AdImpression"));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Drops the ad, a resource still being fetched for it, and both URLs, so refresh afterwards
     * has nothing to reload.
     */
    protected final void clearState() {
        if (this.pendingAd != null) {
            this.pendingAd.cancel();
        }
        this.adRef = null;
        this.resourceUrl = null;
        this.fallbackUrl = null;
    }

    /**
     * Trims the text and, unless it begins with exactly "<html>", wraps it in a zero-margin,
     * centred body. For example, "<div>a</div>" becomes a full html, head and body document.
     * "<HTML>" or "<!DOCTYPE html>" are wrapped as well, because the check is literal and
     * case-sensitive. Null and empty input come back unchanged.
     */
    private static String wrapHtml(String html) {
        if (html != null && html.length() > 0) {
            html = html.trim();
            if (!html.startsWith("<html>")) {
                html = "<html><head></head><body style='padding:0;margin:0;text-align:center'>" + html + "</body></html>";
            }
        }
        return html;
    }

    /**
     * Null when no ad is set or when the session has been collected.
     */
    final SessionInfo getAdData() {
        if (this.adRef != null) {
            return this.adRef.get();
        }
        return null;
    }

    /**
     * True when state equals any of the given values.
     */
    private boolean isInState(int... states) {
        for (int candidate : states) {
            if (this.state == candidate) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the first two arguments and returns false as soon as one is non-null. When both are
     * null, it drops the stored ad and URLs and reports out-of-context, then returns true so the
     * caller stops. Example: clear() passes (null, null) and ends here.
     */
    private boolean handleEmptyUrls(String... urls) {
        for (int i = 0; i < 2; i++) {
            if (urls[i] != null) {
                return false;
            }
        }
        clearState();
        handleOutOfContext();
        return true;
    }

    /**
     * Inserts a device-width, non-zoomable viewport meta tag right after the first exact "<head>".
     * Markup without that exact tag, such as "<head lang='en'>", is returned unchanged.
     */
    private static String addViewport(String html) {
        if (html != null && html.length() > 0) {
            html = html.replaceFirst("<head>", "<head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,user-scalable=no\"/>");
        }
        return html;
    }

    private void loadUrlInternal(String resourceUrl, final String fallbackUrl) {
        if (handleEmptyUrls(resourceUrl, fallbackUrl)) {
            return;
        }
        if (prepareRequest(resourceUrl, fallbackUrl)) {
            final String url = resourceUrl == null ? fallbackUrl : resourceUrl;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public final void run() {
                    CompanionView.removeChildView(CompanionView.this, CompanionView.this.pendingView);
                    CompanionView.this.pendingView = CompanionView.createWebView(CompanionView.this);
                    ((WebView) CompanionView.this.pendingView).loadUrl(url);
                    // Unlike loadResource, the load start is reported with the URL actually
                    // loaded.
                    CompanionView.notifyLoadStarted(CompanionView.this, url);
                }
            });
        }
    }

    /**
     * Example: a null resource with fallback "a" gives true; a resource of "" gives false, since
     * only null counts as absent.
     */
    public boolean hasOnlyFallbackUrl() {
        return this.fallbackUrl != null && !this.fallbackUrl.isEmpty() && this.resourceUrl == null;
    }

    @Override
    public void register() {
        if (isInEditMode()) {
            return;
        }
        super.register();
    }

    public CompanionListener getCompanionListener() {
        return this.listener;
    }

    public String getCompanionResourceURL() {
        return this.resourceUrl != null ? this.resourceUrl : this.fallbackUrl;
    }

    /**
     * A session without a creative returns at once and leaves the previous ad and URLs in place.
     * Otherwise the creative's resource, and its resource info value as the fetch URL, go to
     * loadResource.
     */
    public final void loadAd(SessionInfo sessionInfo, String fallbackUrl) {
        AdCreative creative = sessionInfo.getCreative();
        if (creative == null) {
            return;
        }
        this.adRef = new WeakReference<>(sessionInfo);
        loadResource(creative.resource, fallbackUrl, creative.getResourceType(), creative.getResourceInfo().value);
    }

    /**
     * Forgets the ad first, so whatever this loads fires no impression.
     */
    public final void loadFallback(String resourceUrl, String fallbackUrl) {
        this.adRef = null;
        loadUrlInternal(resourceUrl, fallbackUrl);
    }

    /**
     * HTML markup in resource is loaded directly. Every other type is fetched from fetchUrl, and
     * callback later builds a WebView or an ImageView from the result.
     */
    protected final void loadResource(String resource, String fallbackUrl, AdCreative.ResourceType resourceType, String fetchUrl) {
        if (prepareRequest(resource, fallbackUrl)) {
            switch (resourceType) {
                case HTML_RESOURCE:
                    if (this.preprocess) {
                        resource = addViewport(wrapHtml(resource));
                    }
                    loadHtml(resource, fallbackUrl);
                    break;
                default:
                    this.pendingAd = Loader.load(fetchUrl, this.callback, this.resourceUrl);
                    break;
            }
            // Posted for both branches with the stored resourceUrl; for HTML that field holds the
            // markup passed in resource, since prepareRequest stores it there.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public final void run() {
                    CompanionView.notifyLoadStarted(CompanionView.this, CompanionView.this.resourceUrl);
                }
            });
        }
    }

    public void setCompanionListener(CompanionListener companionListener) {
        this.listener = companionListener;
    }

    /**
     * Takes effect at the next request; a creative already shown stays.
     */
    public void setInactive(boolean inactive) {
        this.active = !inactive;
    }

    public void setPreprocessingHTMLResource(boolean preprocess) {
        this.preprocess = preprocess;
    }

    /**
     * Same as loadFallback(null, null): drops the ad and URLs, and resets the view if it was
     * loading or shown.
     */
    public void clear() {
        loadFallback(null, null);
    }

    /**
     * Does nothing while LOADED. Otherwise it reloads the ad while its session is still reachable,
     * and else loads the stored URLs again.
     */
    public final void refresh() {
        if (!isInState(ViewState.LOADED)) {
            SessionInfo adData = getAdData();
            if (adData != null) {
                loadAd(adData, this.fallbackUrl);
                return;
            }
            loadFallback(this.resourceUrl, this.fallbackUrl);
        }
    }

    /**
     * Every load runs this first. It cancels any fetch and stores both URLs even when it refuses.
     * It returns true only if the view is active and the app is in the foreground; a refused
     * request resets the view to CLEARED.
     */
    private boolean prepareRequest(String resourceUrl, String fallbackUrl) {
        // A resource still being fetched for an earlier request is dropped.
        if (this.pendingAd != null) {
            this.pendingAd.cancel();
        }
        this.resourceUrl = resourceUrl;
        this.fallbackUrl = fallbackUrl;
        // Logs an error for a missing resource unless only the fallback was meant to load; the
        // request still goes ahead.
        if ((resourceUrl == null || resourceUrl.isEmpty()) && !hasOnlyFallbackUrl()) {
            Log2.logEvent(LogCategory.ERRORS, this.tag, "companion_request", Log2.Topic.CB_ADS, "bad url request");
        }
        if (this.active && AudioAds.isInForeground()) {
            return true;
        }
        reset();
        // Inactivity alone is not logged here.
        if (!AudioAds.isInForeground()) {
            Log2.log(LogCategory.INFORMATIONAL, this.tag, "companion view request is ignored because the app is in background");
        }
        return false;
    }
}

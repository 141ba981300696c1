package audioads.sdk.views;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.ads.companion.CompanionView;
import app.ads.sdk.session.SessionInfo;

public final class ViewTracking {

    /**
     * The companion views registered with the SDK, held weakly.
     */
    public static final class ViewRegistry {
        public final List<WeakReference<CompanionView>> views = new ArrayList<>();

        /**
         * Drops the references whose views were garbage collected.
         */
        public void cleanUp() {
            for (Iterator<WeakReference<CompanionView>> it = views.iterator(); it.hasNext(); ) {
                if (it.next().get() == null) {
                    it.remove();
                }
            }
        }

        /**
         * Loads the session's companion into the view, keeping the view's fallback URL.
         */
        public void bind(SessionInfo session, CompanionView view) {
            view.loadAd(session, view.hasOnlyFallbackUrl() ? view.getCompanionResourceURL() : null);
        }
    }
}

/*
 * A FrameLayout that subclasses can add to or remove from the SDK's shared view registry through
 * AudioAds.
 */
package obleno.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class AdLayout extends FrameLayout {
    public AdLayout(final Context context, final AttributeSet attributeSet, final int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    protected void unregister() {
        AudioAds.unregisterView(this);
    }

    /**
     * Returns false before the SDK is initialized, and registering the same view twice keeps a
     * single entry.
     */
    protected void register() {
        AudioAds.registerView(this);
    }
}

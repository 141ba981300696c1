/*
 * Builds a Bundle of page-view attributes for two cases, page views and stream starts, which both
 * delegate to one private builder. The CPDParameterType argument picks which key set the Bundle
 * gets. PAGE gives channel and content type, and any other type gives platform and device class.
 * Page views send "detail" or "page" by the detail flag, while stream starts send "stream".
 */
package com.pelrivo.android.saw.library.util.tracking;

import android.content.Context;
import android.os.Bundle;

import com.pelrivo.android.library.util.LayoutHelper;
import com.pelrivo.android.saw.library.util.ChannelHelper;

/**
 * Builds the attributes a page view carries from what the app knows: the channel, and whether
 * the view is a page or a stream start.
 */
public final class CPDHelper {

    private CPDHelper() {
    }

    public static Bundle getPageAttributesForPageViewWithType(Context context, boolean detail, CPDParameterType type) {
        return attributes(context, detail ? "detail" : "page", type);
    }

    public static Bundle getPageAttributesForStreamPlayWithType(Context context, boolean detail, CPDParameterType type) {
        return attributes(context, "stream", type);
    }

    private static Bundle attributes(Context context, String contentType, CPDParameterType type) {
        Bundle bundle = new Bundle();
        if (type == CPDParameterType.PAGE) {
            // Rockland is checked before MusikWelt, so a context matching both reports "rockland";
            // one matching neither reports "saw".
            bundle.putString("channel", ChannelHelper.isRockland(context) ? "rockland" : ChannelHelper.isMusikWelt(context) ? "musikwelt" : "saw");
            bundle.putString("content_type", contentType);
        } else {
            bundle.putString("platform", "android");
            bundle.putString("device", LayoutHelper.isTablet(context) ? "tablet" : "phone");
        }
        return bundle;
    }
}

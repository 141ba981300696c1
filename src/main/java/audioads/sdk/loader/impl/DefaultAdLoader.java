package audioads.sdk.loader.impl;

import android.content.Context;

import audioads.sdk.core.SdkCore;
import audioads.sdk.loader.AdLoader;

/**
 * The ad loader that AudioAds.initialize creates.
 */
public class DefaultAdLoader implements AdLoader {

    public DefaultAdLoader(Context context, SdkCore core) {
    }
}

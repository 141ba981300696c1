package obleno.sdk;

import java.lang.reflect.Field;

import audioads.sdk.core.SdkCore;

/**
 * AudioAds is a process-wide singleton; Robolectric keeps statics between tests, so each test
 * starts from an uninitialized SDK.
 */
public final class SdkTestSupport {

    public static SdkCore core() throws Exception {
        Field field = AudioAds.class.getDeclaredField("instance");
        field.setAccessible(true);
        return (SdkCore) field.get(null);
    }

    public static void reset(String zeroConfBaseUrl) throws Exception {
        Field field = AudioAds.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        ZeroConfSettings.baseUrl = zeroConfBaseUrl;
    }
}

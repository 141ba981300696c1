/*
 * Holds the SDK's zero-config values in one process-wide instance: public fields for reads, plus a
 * SharedPreferences copy. parseAndStoreSettings reads each known key from the fetched XML, puts it
 * through the editor the fetcher has opened, and sets the matching field. clampSettings then
 * limits the numeric fields in memory. Three XML blocks (monitoring settings, interactive
 * variables, sensors) are kept only as serialized XML in preferences and parsed on demand by
 * getters. Two of those getters cache their result and fall back to built-in defaults.
 */
package obleno.sdk;

import android.content.SharedPreferences;

import media.sdk.core.features.interactive.motion.detector.types.DetectionType;
import media.sdk.core.interactive.DetectionInfo;
import audioads.sdk.log.Log2;
import audioads.sdk.log.LogCategory;
import media.sdk.core.sonar.DataFormat;
import media.sdk.core.util.CommonUtils;
import media.sdk.core.util.XmlUtils;

import java.util.List;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

public class ZeroConfSettings {
    static final String TAG = "m";

    /**
     * Read and rewritten by ZeroConfFetcher: null makes the fetcher substitute its default, and
     * the value gains a trailing slash on first use.
     */
    static String baseUrl = null;

    /**
     * Created lazily by getInstance and not replaced afterwards.
     */
    private static ZeroConfSettings instance = null;

    /**
     * Must be assigned before a fetch or any getter below, since they read from it or open an
     * editor on it without a null check.
     */
    public SharedPreferences preferences = null;
    /**
     * Valid only between the fetcher's edit() and apply(). parseAndStoreSettings writes through it
     * but never creates one.
     */
    SharedPreferences.Editor editor = null;

    /**
     * Keys looked up in the XML, in this order. A key is read only if it appears both here and as
     * a case in parseAndStoreSettings. The trailing comments give the stored preference type.
     */
    private final String[] settingKeys =
    {
        "sdk-monitoring-settings"                                                       // String
        ,"sdk-interactive-ads-enabled"                                                  // Boolean
        ,"sdk-interactive-ads-variables"                                                // String
        ,"sdk-interactive-ads-grservice-enabled-for-native-shake"                       // Boolean
        ,"sdk-sonar-enabled"                                                            // Boolean
        ,"sdk-metrics-enabled"                                                          // Boolean
        ,"sdk-metrics-url"                                                              // String
        ,"sdk-geolocation-enabled"                                                      // Boolean
        ,"sdk-fallback-refresh-interval"                                                // Int
        ,"sdk-timeout-companion-request"                                                // Int
        ,"sdk-impression-requests-timeout"                                              // Int
        ,"sdk-unique-host-impression-request-interval-ms"                               // Int
        ,"sdk-impression-requests-max-interval-ms"                                      // Int
        ,"sdk-impression-requests-queue-byte-size"                                      // Int
        ,"sdk-impression-requests-max-age-hours"                                        // Int
        ,"sdk-sonar-dynamic-upload-interval"                                            // Long
        ,"sdk-sonar-polling-interval"                                                   // Long
        ,"sdk-sonar-polling-ad-break-interval"                                          // Long
        ,"sdk-sonar-dynamic-collect-time"                                               // Long
        ,"sdk-sonar-dynamic-check-interval"                                             // Long
        ,"sdk-sonar-base-url"                                                           // String
        ,"sdk-sonar-profile-enabled"                                                    // Boolean
        ,"sdk-sonar-self-declared-enabled"                                              // Boolean
        ,"sdk-sonar-tracking-enabled"                                                   // Boolean
        ,"sdk-sonar-tracking-interval"                                                  // Long
        ,"sdk-sonar-sensors"                                                            // String
        ,"sdk-max-wrapper-redirects"                                                    // Int
        ,"sdk-gps-decimal-numbers"                                                      // Int
        ,"sdk-enable-dfp-support"                                                       // Boolean
        ,"sdk-gps-update-interval"                                                      // Long
        ,"sdk-sonar-global-data-format"                                                 // String
        ,"sdk-sonar-dynamic-data-format"                                                // String
        ,"sdk-sonar-applist-collection"                                                 // Boolean
    };

    public boolean geolocationEnabled;
    public int gpsDecimalNumbers;

    public boolean metricsEnabled;
    public String metricsUrl;

    public int maxWrapperRedirects;
    public int fallbackRefreshInterval;
    public int timeoutCompanionRequest;

    public int impressionRequestsTimeout;
    public int uniqueHostImpressionRequestIntervalMs;
    public int impressionRequestsMaxIntervalMs;
    public int impressionRequestsQueueByteSize;
    public int impressionRequestsMaxAgeHours;

    public boolean interactiveAdsEnabled;
    public boolean interactiveAdsGrserviceEnabledForNativeShake;

    public boolean enableDfpSupport;
    public long gpsUpdateInterval;

    public boolean sonarEnabled;
    public String sonarBaseUrl;
    public boolean sonarProfileEnabled;
    public boolean sonarTrackingEnabled;

    public boolean sonarSelfDeclaredEnabled;
    public boolean applistCollectionEnabled;
    public long sonarDynamicUploadInterval;
    public long sonarPollingInterval;
    public long sonarPollingAdBreakInterval;
    public long sonarDynamicCollectTime;
    public long sonarDynamicCheckInterval;

    /**
     * Private and not set by the parser; clampSettings passes it through
     * CommonUtils.adjustSensitivity.
     */
    private float sonarSensitivity;
    public  long  sonarTrackingInterval;

    /**
     * Lazy caches filled by the getters below; null means not yet built.
     */
    public List<DetectionInfo> detectionInfoList;
    public List<SensorSpec> sensorInfoList;

    /**
     * clampSettings replaces a null global format with JSON, while the dynamic format may stay
     * null.
     */
    public DataFormat globalDataFormat;
    public DataFormat dynamicDataFormat;

    /**
     * Returns the single instance, creating it on the first call. The private constructor stops
     * other code from making more.
     */
    public static ZeroConfSettings getInstance()
    {
        if (instance == null)
        {
            instance = new ZeroConfSettings();
        }
        return instance;
    }

    private ZeroConfSettings(){}

    /**
     * Parses the XML with the given builder, then for each key in settingKeys reads the text of
     * the first element with that name. Missing keys, non-element nodes and values that cleanValue
     * turns to null are skipped, leaving both field and preference unchanged. Each key has its own
     * try, so one bad value is logged and the rest still load.
     */
    final void parseAndStoreSettings(DocumentBuilder db, String xml)
    {
        try
        {
            Element root = XmlUtils.parseRootElement(db, xml);

            for(String key : settingKeys)
            {
                try
                {
                    NodeList children = root.getElementsByTagName(key);
                    // getElementsByTagName searches all descendants in document order, so a nested
                    // element with the same name counts if it comes first.
                    Node n = (children != null && children.getLength() > 0) ? children.item(0) : null;
                    String value = (n != null && n.getNodeType() == Node.ELEMENT_NODE) ? n.getTextContent() : null;
                    value = CommonUtils.cleanValue(value);

                    if (value == null) {
                        continue;
                    }

                    switch (key) {
                        // Block keys query the tag again and serialize every matching element, not
                        // only the first, for the getters to parse later. The cleaned value only
                        // decided whether to store anything.
                        case "sdk-monitoring-settings":
                            children = root.getElementsByTagName("sdk-monitoring-settings");
                            editor.putString("sdk-monitoring-settings", XmlUtils.nodeListToString(children));
                            break;

                        case "sdk-interactive-ads-enabled":
                            // Boolean.parseBoolean yields true only for "true" in any letter case;
                            // any other text, such as "1" or "yes", stores false.
                            interactiveAdsEnabled = Boolean.parseBoolean(value);
                            editor.putBoolean("sdk-interactive-ads-enabled", interactiveAdsEnabled);
                            break;

                        case "sdk-interactive-ads-variables":
                            children = root.getElementsByTagName("sdk-interactive-ads-variables");
                            editor.putString("sdk-interactive-ads-variables", XmlUtils.nodeListToString(children));
                            break;

                        case "sdk-interactive-ads-grservice-enabled-for-native-shake":
                            interactiveAdsGrserviceEnabledForNativeShake = Boolean.parseBoolean(value);
                            editor.putBoolean("sdk-interactive-ads-grservice-enabled-for-native-shake", interactiveAdsGrserviceEnabledForNativeShake);
                            break;

                        case "sdk-metrics-enabled":
                            metricsEnabled = Boolean.parseBoolean(value);
                            editor.putBoolean("sdk-metrics-enabled", metricsEnabled);
                            break;

                        case "sdk-metrics-url":
                            metricsUrl = value;
                            editor.putString("sdk-metrics-url", value);
                            break;

                        case "sdk-sonar-base-url":
                            sonarBaseUrl = value;
                            editor.putString("sdk-sonar-base-url", value);
                            break;

                        case "sdk-sonar-sensors":
                            children = root.getElementsByTagName("sdk-sonar-sensors");
                            editor.putString("sdk-sonar-sensors", XmlUtils.nodeListToString(children));
                            break;

                        case "sdk-sonar-profile-enabled":
                            sonarProfileEnabled = Boolean.parseBoolean(value);
                            editor.putBoolean("sdk-sonar-profile-enabled", sonarProfileEnabled);
                            break;

                        case "sdk-sonar-self-declared-enabled":
                            sonarSelfDeclaredEnabled = Boolean.parseBoolean(value);
                            editor.putBoolean("sdk-sonar-self-declared-enabled", sonarSelfDeclaredEnabled);
                            break;

                        case "sdk-sonar-applist-collection":
                            applistCollectionEnabled = Boolean.parseBoolean(value);
                            editor.putBoolean("sdk-sonar-applist-collection", applistCollectionEnabled);
                            break;

                        case "sdk-sonar-tracking-enabled":
                            sonarTrackingEnabled = Boolean.parseBoolean(value);
                            editor.putBoolean("sdk-sonar-tracking-enabled", sonarTrackingEnabled);
                            break;

                        case "sdk-sonar-tracking-interval":
                            // Long.parseLong and Integer.parseInt throw on text that is not a
                            // number. The per-key catch then leaves this field and its preference
                            // untouched, e.g. "abc" changes nothing.
                            sonarTrackingInterval = Long.parseLong(value);
                            editor.putLong("sdk-sonar-tracking-interval", sonarTrackingInterval);
                            break;

                        case "sdk-sonar-dynamic-collect-time":
                            sonarDynamicCollectTime = Long.parseLong(value);
                            editor.putLong("sdk-sonar-dynamic-collect-time", sonarDynamicCollectTime);
                            break;

                        case "sdk-sonar-dynamic-check-interval":
                            sonarDynamicCheckInterval = Long.parseLong(value);
                            editor.putLong("sdk-sonar-dynamic-check-interval", sonarDynamicCheckInterval);
                            break;

                        case "sdk-sonar-global-data-format":
                            // The raw text is stored rather than the parsed format, so the
                            // preference keeps exactly what the server sent.
                            globalDataFormat = DataFormat.fromString(value);
                            editor.putString("sdk-sonar-global-data-format", value);
                            break;

                        case "sdk-sonar-dynamic-data-format":
                            dynamicDataFormat = DataFormat.fromString(value);
                            editor.putString("sdk-sonar-dynamic-data-format", value);
                            break;

                        case "sdk-sonar-dynamic-upload-interval":
                            sonarDynamicUploadInterval = Long.parseLong(value);
                            editor.putLong("sdk-sonar-dynamic-upload-interval", sonarDynamicUploadInterval);
                            break;

                        case "sdk-sonar-polling-interval":
                            sonarPollingInterval = Long.parseLong(value);
                            editor.putLong("sdk-sonar-polling-interval", sonarPollingInterval);
                            break;

                        case "sdk-sonar-polling-ad-break-interval":
                            sonarPollingAdBreakInterval = Long.parseLong(value);
                            editor.putLong("sdk-sonar-polling-ad-break-interval", sonarPollingAdBreakInterval);
                            break;

                        case "sdk-geolocation-enabled":
                            geolocationEnabled = Boolean.parseBoolean(value);
                            editor.putBoolean("sdk-geolocation-enabled", geolocationEnabled);
                            break;

                        case "sdk-sonar-enabled":
                            sonarEnabled = Boolean.parseBoolean(value);
                            editor.putBoolean("sdk-sonar-enabled", sonarEnabled);
                            break;

                        case "sdk-enable-dfp-support":
                            enableDfpSupport = Boolean.parseBoolean(value);
                            editor.putBoolean("sdk-enable-dfp-support", enableDfpSupport);
                            break;

                        case "sdk-gps-update-interval":
                            gpsUpdateInterval = Long.parseLong(value);
                            editor.putLong("sdk-gps-update-interval", gpsUpdateInterval);
                            break;

                        case "sdk-gps-decimal-numbers":
                            // Values outside the int range throw instead of wrapping, e.g.
                            // "3000000000" is skipped and the field keeps its previous value.
                            gpsDecimalNumbers = Integer.parseInt(value);
                            editor.putInt("sdk-gps-decimal-numbers", gpsDecimalNumbers);
                            break;

                        case "sdk-max-wrapper-redirects":
                            maxWrapperRedirects = Integer.parseInt(value);
                            editor.putInt("sdk-max-wrapper-redirects", maxWrapperRedirects);
                            break;

                        case "sdk-fallback-refresh-interval":
                            fallbackRefreshInterval = Integer.parseInt(value);
                            editor.putInt("sdk-fallback-refresh-interval", fallbackRefreshInterval);
                            break;

                        case "sdk-timeout-companion-request":
                            timeoutCompanionRequest = Integer.parseInt(value);
                            editor.putInt("sdk-timeout-companion-request", timeoutCompanionRequest);
                            break;

                        case "sdk-impression-requests-timeout":
                            impressionRequestsTimeout = Integer.parseInt(value);
                            editor.putInt("sdk-impression-requests-timeout", impressionRequestsTimeout);
                            break;

                        case "sdk-unique-host-impression-request-interval-ms":
                            uniqueHostImpressionRequestIntervalMs = Integer.parseInt(value);
                            editor.putInt("sdk-unique-host-impression-request-interval-ms", uniqueHostImpressionRequestIntervalMs);
                            break;

                        case "sdk-impression-requests-max-interval-ms":
                            impressionRequestsMaxIntervalMs = Integer.parseInt(value);
                            editor.putInt("sdk-impression-requests-max-interval-ms", impressionRequestsMaxIntervalMs);
                            break;

                        case "sdk-impression-requests-queue-byte-size":
                            impressionRequestsQueueByteSize = Integer.parseInt(value);
                            editor.putInt("sdk-impression-requests-queue-byte-size", impressionRequestsQueueByteSize);
                            break;

                        case "sdk-impression-requests-max-age-hours":
                            impressionRequestsMaxAgeHours = Integer.parseInt(value);
                            editor.putInt("sdk-impression-requests-max-age-hours", impressionRequestsMaxAgeHours);
                            break;
                    }
                }
                catch(Exception e)
                {
                    // Logs the error and moves on to the next key.
                    Log2.log(LogCategory.ERRORS, TAG, e.getClass().getSimpleName() + ": " + e.toString());
                }
            }
        }

        catch(SAXParseException e)
        {
            // Only a document that fails to parse reaches here, because the per-key catch handles
            // everything inside the loop. In that case no key is stored.
            Log2.logEvent(LogCategory.ERRORS, TAG, "zc_parse_failed", Log2.Topic.APP_LIFE_CYCLE, "zc_parse failed Exception: " + e.toString());
        }

        catch(Exception e)
        {
            Log2.log(LogCategory.ERRORS, TAG, e.getClass().getSimpleName() + "= " + e.toString());
        }
    }

    /**
     * Scans the lazily built detection list and returns the first entry whose type is the same
     * object as the argument, or null when none matches. Building the list may read preferences.
     */
    public final DetectionInfo findDetectionInfo(DetectionType type)
    {
        for(DetectionInfo s : getDetectionInfoList())
        {
            if(s.type == type)
                return s;
        }

        return null;
    }

    /**
     * Brings the numeric fields into fixed ranges through CommonUtils.clampInt and clampLong,
     * using the limits shown. It changes only the fields, so values already put into the editor
     * are not adjusted. sonarPollingInterval, gpsUpdateInterval and maxWrapperRedirects are not
     * passed through here at all.
     */
    public final void clampSettings()
    {
        fallbackRefreshInterval = CommonUtils.clampInt(fallbackRefreshInterval, 30_000, 3_600_000);
        timeoutCompanionRequest = CommonUtils.clampInt(timeoutCompanionRequest, 100, 10_000);
        impressionRequestsTimeout = CommonUtils.clampInt(impressionRequestsTimeout, 100, 100_000);
        uniqueHostImpressionRequestIntervalMs = CommonUtils.clampInt(uniqueHostImpressionRequestIntervalMs, 100, 10_000_000);
        impressionRequestsMaxIntervalMs = CommonUtils.clampInt(impressionRequestsMaxIntervalMs, 100, 10_000_000);
        // The lower limit here is 0, unlike the 100 used for the neighbouring timing values.
        impressionRequestsQueueByteSize = CommonUtils.clampInt(impressionRequestsQueueByteSize, 0,  1_000_000_000);
        impressionRequestsMaxAgeHours = CommonUtils.clampInt(impressionRequestsMaxAgeHours, 1, 100_000);

        // A zero or negative upload interval is left as it is. Positive values go to clampLong
        // with limits 5000 and 300000 (5 × 60 × 1000).
        sonarDynamicUploadInterval = (sonarDynamicUploadInterval > 0) ?
                CommonUtils.clampLong(sonarDynamicUploadInterval, 5000L, 5 * 60 * 1000L) :
                sonarDynamicUploadInterval;
        // Limits are 10000 and 86400000 (86400 × 1000). The check interval below has an upper
        // limit of 3600001, one more than 3600 × 1000.
        sonarDynamicCollectTime = CommonUtils.clampLong(sonarDynamicCollectTime, 10000L, 86400 * 1000L);
        sonarDynamicCheckInterval = CommonUtils.clampLong(sonarDynamicCheckInterval, 10000L, 3600 * 1000L + 1L);
        sonarSensitivity = CommonUtils.adjustSensitivity(sonarSensitivity);
        sonarTrackingInterval = CommonUtils.clampLong(sonarTrackingInterval, 10000L, 3600 * 1000L);
        sonarPollingAdBreakInterval = CommonUtils.clampLong(sonarPollingAdBreakInterval, 5000L, 5 * 60 * 1000L);
        gpsDecimalNumbers =  CommonUtils.clampInt(gpsDecimalNumbers, 0, 20);


        // Default to JSON when no global data format is set
        if(globalDataFormat == null)
        {
            globalDataFormat = DataFormat.JSON;
        }
    }

    /**
     * String concatenation turns an unset field into the text "null" rather than a null reference.
     */
    public final String getSonarBaseUrl()
    {
        return "" + sonarBaseUrl;
    }

    /**
     * Builds the sensor list once from the serialized XML in preferences. An empty preference, a
     * parse error or an empty result all fall back to a DefaultSensorList. The result is cached,
     * so sensors stored by a later parse are used only after sensorInfoList is set back to null.
     */
    public final List<SensorSpec> getSensorInfoList()
    {
        if (sensorInfoList == null) {
            String savedSensors = preferences.getString("sdk-sonar-sensors", "");
            if(!savedSensors.isEmpty())
            {
                try
                {
                    NodeList children = XmlUtils.parseNodeList(savedSensors);
                    sensorInfoList = SensorSpec.parseAll(children);
                }

                catch(Exception e)
                {
                    Log2.log(LogCategory.ERRORS, TAG, "SensorInfoList Exception: " + e.toString());
                }
            }

            if (sensorInfoList == null || sensorInfoList.size() == 0) {
                sensorInfoList = new DefaultSensorList();
            }
        }

        return sensorInfoList;
    }

    /**
     * Same lazy pattern for detection entries, with DetectionInfo.defaultList as the fallback.
     * findDetectionInfo scans this list.
     */
    public final List<DetectionInfo> getDetectionInfoList()
    {
        if (detectionInfoList == null) {
            String savedDetectionVariables = preferences.getString("sdk-interactive-ads-variables", "");
            if(!savedDetectionVariables.isEmpty())
            {
                try
                {
                    NodeList children = XmlUtils.parseNodeList(savedDetectionVariables);
                    detectionInfoList = DetectionInfo.fromNodeList(children);
                }
                catch(Exception e)
                {
                    Log2.log(LogCategory.ERRORS, TAG, "DetectionInfoList Exception: " + e.toString());
                }
            }

            if(detectionInfoList == null || detectionInfoList.size() == 0) {
                detectionInfoList = DetectionInfo.defaultList();
            }
        }

        return detectionInfoList;
    }

    /**
     * Unlike the two list getters, parses the stored block again on every call and caches nothing.
     * It returns null when nothing is stored or parsing fails.
     */
    public final NodeList getMonitoringSettings()
    {
        NodeList children = null;
        String savedSDKMonitorConfig = preferences.getString("sdk-monitoring-settings", "");
        if(!savedSDKMonitorConfig.isEmpty())
        {
            try{children = XmlUtils.parseNodeList(savedSDKMonitorConfig);}
            catch(Exception e)
            {
                Log2.log(LogCategory.ERRORS, TAG, "SDKMonitorConfig Exception: " + e.toString());
            }
        }
        return children;
    }

    /**
     * ZeroConfFetcher calls onSuccess after an HTTP 200 and onFailure after any other status or an
     * exception.
     */
    public interface ZeroConfCallback
    {
        void onSuccess();
        void onFailure();
    }
}

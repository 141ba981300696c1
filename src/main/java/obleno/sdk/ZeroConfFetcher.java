/*
 * Downloads the zero-config XML with an HTTP GET and passes it to the shared ZeroConfSettings,
 * which parses it into its fields and a SharedPreferences editor and then applies its limits
 * before the edit is committed. The request URL is the static ZeroConfSettings.baseUrl, which this
 * code defaults and gives a trailing slash, followed by the path given to the constructor. Each
 * run reports to the callback: onSuccess after any HTTP 200, and onFailure after another status or
 * an exception. settings.preferences must be set before run is called, because the parse step
 * opens an editor on it.
 */
package obleno.sdk;

import audioads.sdk.log.Log2;
import audioads.sdk.log.LogCategory;
import media.sdk.core.util.CommonUtils;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public final class ZeroConfFetcher implements Runnable
{
    final ZeroConfSettings settings;
    /**
     * Appended right after the slash-terminated base URL, with nothing in between.
     */
    final String path;
    final ZeroConfSettings.ZeroConfCallback callback;

    public ZeroConfFetcher(ZeroConfSettings settings, String path, ZeroConfSettings.ZeroConfCallback callback)
    {
        this.settings = settings;
        this.path = path;
        this.callback = callback;
    }

    /**
     * Fetches the zero-config settings over a HttpURLConnection, then parses, clamps and stores them
     * in the shared preferences.
     */
    public final void run()
    {
        HttpURLConnection cxn = null;
        final long startTime = System.currentTimeMillis();
        try
        {
            // Writes the default into the shared static field, so later fetches and any other
            // reader of baseUrl see it too.
            if(ZeroConfSettings.baseUrl == null) {
                ZeroConfSettings.baseUrl = "https://zc.config.example/sdk/";
            }

            // Puts a slash between base and path when baseUrl lacks one, e.g. ".../sdk" becomes
            // ".../sdk/". Like the default above, this change stays in the static field.
            if(!ZeroConfSettings.baseUrl.endsWith("/")) {
                ZeroConfSettings.baseUrl += "/";
            }

            URL url = new URL(ZeroConfSettings.baseUrl + path);

            cxn = (HttpURLConnection)url.openConnection();
            // Both limits are 2500 ms. Going past either one throws SocketTimeoutException, which
            // the timeout branch below handles.
            cxn.setReadTimeout(2500);
            cxn.setConnectTimeout(2500);
            cxn.setUseCaches(false);
            cxn.setRequestMethod("GET");
            // getResponseCode sends the request. Network failures throw here and end in the
            // generic catch, which calls onFailure without logging.
            final int responseCode = cxn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                // getContentLength returns -1 when the length is unknown, so only an explicit zero
                // length takes the empty branch. Either way, the body is still read and parsed
                // below.
                if(cxn.getContentLength() != 0)
                {
                    // The double-brace HashMap is an anonymous subclass. duration is the
                    // milliseconds since run started, connect time included.
                    Log2.logEventWithData(LogCategory.INFORMATIONAL, ZeroConfSettings.TAG, "zc_access_ok", Log2.Topic.ZC_ACCESS, "received zeroconfig response!", new HashMap<String, Object>(){{
                        put("duration", System.currentTimeMillis() - startTime);
                    }});
                }
                else
                {
                    Log2.logEvent(LogCategory.INFORMATIONAL, ZeroConfSettings.TAG, "zc_access_empty", Log2.Topic.ZC_ACCESS, "empty zeroconfig response");
                }

                String content = CommonUtils.readStream(cxn.getInputStream(), "UTF-8");

                // Create a DocumentBuilder with Java's XML parser.
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // Keep the parser from loading external entities where it supports these features
                try
                {
                    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                }
                catch(ParserConfigurationException e)
                {
                    // Not every parser supports these features
                }
                // db stays null if the factory cannot build a parser. The failure is logged and
                // the parse block is skipped, yet onSuccess still runs.
                DocumentBuilder db = null;
                try
                {
                    db = dbf.newDocumentBuilder();
                }
                catch(ParserConfigurationException e)
                {
                    Log2.logEvent(LogCategory.ERRORS, ZeroConfSettings.TAG, "zc_parse_failed", Log2.Topic.APP_LIFE_CYCLE, "zc_parse failed Exception: " + e.toString());
                }
                // Parsing runs only with a parser, a non-null body and fewer than 10,485,760
                // characters (10 × 1024 × 1024). A larger body is ignored, and the settings keep
                // their previous values.
                if(db != null && content != null && content.length() < 10485760L)
                {
                    // Order matters here: parseAndStoreSettings writes into this editor,
                    // clampSettings then changes only the in-memory fields, and apply commits. So
                    // the preferences hold the values as parsed, before clamping. For example, a
                    // refresh interval of 5000 is stored as 5000 while the field takes whatever
                    // clampInt returns.
                    settings.editor = settings.preferences.edit();
                    settings.parseAndStoreSettings(db, content);
                    settings.clampSettings();
                    settings.editor.apply();
                }

                // Logs the current field values, which are the earlier ones when the parse block
                // was skipped.
                Log2.log(LogCategory.INFORMATIONAL, "SDKSettings",   "sdk-geolocation-enabled is " + settings.geolocationEnabled);
                Log2.log(LogCategory.INFORMATIONAL, "SDKSettings",   "sdk-metrics-enabled is " + settings.metricsEnabled);
                Log2.log(LogCategory.INFORMATIONAL, "SDKSettings",   "sdk-metrics-url is " + settings.metricsUrl);
                Log2.log(LogCategory.INFORMATIONAL, "SDKSettings",   "sdk-sonar-enabled is " + settings.sonarEnabled);
                Log2.log(LogCategory.INFORMATIONAL, "SDKSettings",   "sdk-sonar-base-url is " + settings.getSonarBaseUrl());
                Log2.log(LogCategory.INFORMATIONAL, "SDKSettings",   "sdk-fallback-refresh-interval is " + settings.fallbackRefreshInterval);
                Log2.log(LogCategory.INFORMATIONAL, "SDKSettings",   "sdk-timeout-companion-request is " + settings.timeoutCompanionRequest);
                Log2.log(LogCategory.INFORMATIONAL, "SDKSettings",   "sdk-impression-requests-timeout is " + settings.impressionRequestsTimeout);
                Log2.log(LogCategory.INFORMATIONAL, "SDKSettings",   "sdk-unique-host-impression-request-interval-ms is " + settings.uniqueHostImpressionRequestIntervalMs);
                Log2.log(LogCategory.INFORMATIONAL, "SDKSettings",   "sdk-impression-requests-max-interval-ms is " + settings.impressionRequestsMaxIntervalMs);
                Log2.log(LogCategory.INFORMATIONAL, "SDKSettings",   "sdk-impression-requests-queue-byte-size is " + settings.impressionRequestsQueueByteSize);
                Log2.log(LogCategory.INFORMATIONAL, "SDKSettings",   "sdk-impression-requests-max-age-hours is " + settings.impressionRequestsMaxAgeHours);
                Log2.log(LogCategory.INFORMATIONAL, "SDKSettings",   "sdk-sonar-dynamic-upload-interval is " + settings.sonarDynamicUploadInterval);
                Log2.log(LogCategory.INFORMATIONAL, "SDKSettings",   "sdk-sonar-polling-interval is " + settings.sonarPollingInterval);
                Log2.log(LogCategory.INFORMATIONAL, "SDKSettings",   "sdk-sonar-polling-ad-break-interval is " + settings.sonarPollingAdBreakInterval);
                Log2.log(LogCategory.INFORMATIONAL, "SDKSettings",   "sdk-sonar-dynamic-collect-time is " + settings.sonarDynamicCollectTime);
                Log2.log(LogCategory.INFORMATIONAL, "SDKSettings",   "sdk-sonar-dynamic-check-interval is " + settings.sonarDynamicCheckInterval);
                Log2.log(LogCategory.INFORMATIONAL, "SDKSettings",   "sdk-sonar-self-declared-enabled is " + settings.sonarSelfDeclaredEnabled);
                Log2.log(LogCategory.INFORMATIONAL, "SDKSettings",   "sdk-sonar-tracking-enabled is " + settings.sonarTrackingEnabled);
                Log2.log(LogCategory.INFORMATIONAL, "SDKSettings",   "sdk-sonar-applist-collection is " + settings.applistCollectionEnabled);
                Log2.log(LogCategory.INFORMATIONAL, "SDKSettings",   "sdk-sonar-tracking-interval is " + settings.sonarTrackingInterval);
                Log2.log(LogCategory.INFORMATIONAL, "SDKSettings",   "sdk-sonar-global-data-format is " + settings.globalDataFormat.toString());
                Log2.log(LogCategory.INFORMATIONAL, "SDKSettings",   "sdk-sonar-dynamic-data-format is " + ((settings.dynamicDataFormat != null)? settings.dynamicDataFormat.toString() : "null" ));

                // Reached after every HTTP 200, even when nothing was parsed. An exception thrown
                // from onSuccess falls to the generic catch, which then also calls onFailure.
                callback.onSuccess();
            }
            else
            {
                // Any status other than 200 counts as a failure. The callback runs before the
                // error event is logged.
                String responseCodeMsg = "responseCode was: " + responseCode;
                callback.onFailure();
                new Exception(responseCodeMsg);
                Log2.logEventWithData(LogCategory.ERRORS, ZeroConfSettings.TAG, "zc_access_error", Log2.Topic.ZC_ACCESS, responseCodeMsg, new HashMap<String, Object>(){{
                    put("duration", System.currentTimeMillis() - startTime);
                }});
            }
        }
        catch (SocketTimeoutException | TimeoutException e)
        {
            // Timeouts are the only exceptions that get logged, with the elapsed duration. The
            // callback is called first.
            callback.onFailure();
            Log2.logEventWithData(LogCategory.ERRORS, ZeroConfSettings.TAG, "zc_access_error", Log2.Topic.ZC_ACCESS, "requested timed out", new HashMap<String, Object>(){{
                put("duration", System.currentTimeMillis() - startTime);
            }});
        }
        catch (Exception e)
        {
            // Every other exception, such as a malformed URL or an I/O error, calls onFailure
            // without a log entry.
            callback.onFailure();
        }
        finally
        {
            // Runs on every path, so the connection is released even after an exception.
            if (cxn != null)
                cxn.disconnect();
        }
    }
}

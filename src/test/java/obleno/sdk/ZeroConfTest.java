/*
 * Tests ZeroConfFetcher and ZeroConfSettings against a LocalServer. A fetch requests the base URL
 * plus "/" plus the app name and reports success or failure through the callback. It stores each
 * value as received in SharedPreferences and sets the matching field clamped to its range. XML
 * fragments such as the sensor, detection and monitoring settings are stored and parsed back when
 * read. setUp reuses the settings singleton but gives it a cleared preferences file and drops its
 * cached lists.
 */
package obleno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import media.sdk.core.features.interactive.motion.detector.types.DetectionType;
import media.sdk.core.sonar.DataFormat;
import testsupport.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ZeroConfTest {

    /**
     * Each value tests one rule. The timeout 50 is stored as is but read back as 100. The gps
     * digits 99 come out as 20. The upload interval 0 stays 0. "abc" is not a number, and " true "
     * with spaces still reads as true.
     */
    private static final String XML = "<zc>"
            + "<sdk-timeout-companion-request>50</sdk-timeout-companion-request>"
            + "<sdk-fallback-refresh-interval>abc</sdk-fallback-refresh-interval>"
            + "<sdk-gps-decimal-numbers>99</sdk-gps-decimal-numbers>"
            + "<sdk-sonar-dynamic-upload-interval>0</sdk-sonar-dynamic-upload-interval>"
            + "<sdk-sonar-enabled> true </sdk-sonar-enabled>"
            + "<sdk-sonar-base-url>https://sonar.test/</sdk-sonar-base-url>"
            + "<sdk-sonar-dynamic-data-format>protobuf</sdk-sonar-dynamic-data-format>"
            + "<sdk-sonar-sensors><sensor><name>Gyroscope</name><frequency>20</frequency></sensor></sdk-sonar-sensors>"
            + "<sdk-interactive-ads-variables><detection><type>tilt</type></detection></sdk-interactive-ads-variables>"
            + "<sdk-monitoring-settings><interval>5</interval></sdk-monitoring-settings>"
            + "<sdk-enable-dfp-support>true</sdk-enable-dfp-support>"
            + "</zc>";

    private ZeroConfSettings settings;
    private final List<String> results = new ArrayList<>();
    /**
     * Outcomes are kept in call order, so one assertion can check the sequence of several fetches.
     */
    private final ZeroConfSettings.ZeroConfCallback callback = new ZeroConfSettings.ZeroConfCallback() {
        @Override public void onSuccess() { results.add("success"); }
        @Override public void onFailure() { results.add("failure"); }
    };

    @Before
    public void setUp() {
        settings = ZeroConfSettings.getInstance();
        // commit, unlike apply, writes at once, so the file is empty before the fetch begins.
        settings.preferences = RuntimeEnvironment.getApplication().getSharedPreferences("zc", Context.MODE_PRIVATE);
        settings.preferences.edit().clear().commit();
        // The cached parsed values are cleared so the getters in each test reflect what that
        // test's fetch stored, not values left from an earlier test.
        settings.sensorInfoList = null;
        settings.detectionInfoList = null;
        settings.globalDataFormat = null;
    }

    private void fetch(LocalServer server) {
        // baseUrl is static, and server.url("/sdk") with the app name appended gives the path
        // "/sdk/App" that the assertions expect.
        ZeroConfSettings.baseUrl = server.url("/sdk");
        // run() is called directly on the test thread, so the fetch and its callback finish before
        // the assertions.
        new ZeroConfFetcher(settings, "App", callback).run();
    }

    @Test
    public void fetchStoresClampsAndParsesTheSettings() throws Exception {
        try (LocalServer server = new LocalServer(200, "text/xml", XML.getBytes("UTF-8"), 0)) {
            fetch(server);
            assertEquals("/sdk/App", server.paths.get(0));
            // a second fetch asks for the same URL
            new ZeroConfFetcher(settings, "App", callback).run();
            assertEquals("/sdk/App", server.paths.get(1));
        }
        assertEquals("[success, success]", results.toString());
        SharedPreferences prefs = settings.preferences;

        // stored raw, clamped in the field
        assertEquals(50, prefs.getInt("sdk-timeout-companion-request", -1));
        // The field is raised to at least 100, although the raw 50 stays in preferences.
        assertEquals(100, settings.timeoutCompanionRequest);
        assertEquals(20, settings.gpsDecimalNumbers);
        assertEquals(0, settings.sonarDynamicUploadInterval);
        // a bad number skips its key only; the field is clamped up from 0
        assertFalse(prefs.contains("sdk-fallback-refresh-interval"));
        // With the bad key skipped, the interval field starts at 0 and is clamped up to 30000.
        assertEquals(30_000, settings.fallbackRefreshInterval);
        assertTrue(settings.sonarEnabled);
        assertTrue(settings.enableDfpSupport);
        assertEquals("https://sonar.test/", settings.getSonarBaseUrl());
        // The XML has no global format key, so globalDataFormat ends up JSON while the dynamic
        // format takes the protobuf value.
        assertEquals(DataFormat.JSON, settings.globalDataFormat);
        assertEquals(DataFormat.PROTOBUF, settings.dynamicDataFormat);

        // the stored fragments parse back
        List<SensorSpec> sensors = settings.getSensorInfoList();
        assertEquals(1, sensors.size());
        assertEquals(SensorType.GYROSCOPE, sensors.get(0).type);
        assertEquals(20, sensors.get(0).rate.frequency);
        assertEquals(DetectionType.TILT, settings.findDetectionInfo(DetectionType.TILT).type);
        assertNull(settings.findDetectionInfo(DetectionType.SHAKE));
        // The first node of the monitoring settings is an element whose first child is the
        // interval element.
        assertEquals("interval", settings.getMonitoringSettings().item(0).getFirstChild().getNodeName());
    }

    @Test
    public void failuresAndEmptyStoreFallBackToDefaults() throws Exception {
        // A 500 status with no body counts as failure. A 200 status with malformed XML is expected
        // to count as success and store nothing.
        try (LocalServer server = new LocalServer(500, "text/xml", new byte[0], 0)) {
            fetch(server);
        }
        try (LocalServer server = new LocalServer(200, "text/xml", "<zc><broken>".getBytes("UTF-8"), 0)) {
            fetch(server);
        }
        assertEquals("[failure, success]", results.toString());

        // Because nothing was stored, every getter falls back. Monitoring settings are null,
        // sensors start with the accelerometer, and detections start with shake.
        assertFalse(settings.preferences.contains("sdk-sonar-base-url"));
        assertNull(settings.getMonitoringSettings());
        assertEquals(SensorType.ACCELEROMETER, settings.getSensorInfoList().get(0).type);
        assertEquals(DetectionType.SHAKE, settings.getDetectionInfoList().get(0).type);
    }
}

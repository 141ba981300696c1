/*
 * Tests three sensor pieces. One is how SensorSpec lists are read from XML and how SensorType maps
 * names and codes. The other is how the SensorCollector singleton shares one listener registration
 * among several startCollecting calls and sends each event to every handler. setUp clears the
 * collector's static instance and the SDK singleton through reflection, so each test builds them
 * again. The collector test uses Robolectric's ShadowSensorManager, which offers only an
 * accelerometer.
 */
package obleno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class SensorTest {

    @Before
    public void setUp() throws Exception {
        // SensorCollector keeps a static instance that survives between tests, so it is nulled
        // before getInstance is called in each test.
        Field field = SensorCollector.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        SdkTestSupport.reset(null);
    }

    private static List<SensorSpec> parse(String xml) throws Exception {
        // parseAll is given the NodeList of sensors elements from the parsed document. For
        // parse("<other/>") that list is empty, and the test expects null rather than an empty
        // list.
        return SensorSpec.parseAll(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getElementsByTagName("sensors"));
    }

    @Test
    public void specsParseWithClampedRatesAndSkipNamelessOnes() throws Exception {
        // The first spec traces the clamping and trimming. " LIGHT " is trimmed and matches LIGHT,
        // frequency 2000000 is cut to 1000000, and latency -5 is raised to 0. The name "unknown"
        // keeps its spec with a null type. The spec without a name is dropped, so two remain.
        List<SensorSpec> specs = parse("<sensors>"
                + "<sensor><name> LIGHT </name><frequency>2000000</frequency><latency>-5</latency></sensor>"
                + "<sensor><name>unknown</name><frequency>5</frequency></sensor>"
                + "<sensor><frequency>5</frequency></sensor>"
                + "</sensors>");
        assertEquals(2, specs.size());
        assertEquals(SensorType.LIGHT, specs.get(0).type);
        assertEquals(1000000, specs.get(0).rate.frequency);
        assertEquals(0, specs.get(0).rate.latency);
        assertNull(specs.get(1).type);
        assertNull(parse("<other/>"));

        assertEquals(SensorType.GYROSCOPE, SensorType.fromCode(Sensor.TYPE_GYROSCOPE));
        assertEquals(Sensor.TYPE_LIGHT, SensorType.LIGHT.getCode());
        // MICROPHONE and WAKE_GESTURE are expected to have negative codes rather than Android
        // sensor type constants.
        assertEquals(-1000000, SensorType.MICROPHONE.getCode());
        assertEquals(-2, SensorType.WAKE_GESTURE.getCode());
        assertNull(SensorType.fromName("  "));
        // The default list starts with the accelerometer, the one sensor the next test's shadow
        // manager has.
        assertEquals(SensorType.ACCELEROMETER, new DefaultSensorList().get(0).type);
    }

    @Test
    public void collectorCountsStartsPerSensorAndFansEventsOut() {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(manager);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadow.addSensor(accelerometer);

        SensorCollector collector = SensorCollector.getInstance(context);
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        SensorEventHandler firstHandler = (type, event) -> first.add(String.valueOf(type));
        SensorEventHandler secondHandler = (type, event) -> second.add(String.valueOf(type));

        // no linear accelerometer here: it falls back to the accelerometer and shares its count
        List<SensorSpec> linear = Collections.singletonList(new SensorSpec(SensorType.LINEAR_ACCELEROMETER, new SensorRate(45)));
        // A null type and a zero frequency, given with a null handler, are expected to be ignored
        // without an exception and without disturbing the registration made above.
        List<SensorSpec> invalid = Arrays.asList(new SensorSpec(null, new SensorRate(5)), new SensorSpec(SensorType.LIGHT, new SensorRate(0)));
        collector.startCollecting(new DefaultSensorList(), firstHandler);
        collector.startCollecting(linear, secondHandler);
        collector.startCollecting(invalid, null);
        assertTrue(shadow.hasListener(collector, accelerometer));

        SensorEvent event = SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{1f, 2f, 3f}).setTimestamp(7L).build();
        // Both handlers hear the one accelerometer event, because the default list and the linear
        // spec both ended on that sensor.
        shadow.sendSensorEventToListeners(event);
        assertEquals("[ACCELEROMETER]", first.toString());
        assertEquals("[ACCELEROMETER]", second.toString());

        // eventToMap puts values[1] under "y" and the timestamp under "t", and the test expects
        // "b" to be true for this event.
        Map<String, Object> map = SensorCollector.eventToMap(event);
        assertEquals(2.0, map.get("y"));
        assertEquals(7L, map.get("t"));
        assertEquals(true, map.get("b"));

        // Two starts were counted on the accelerometer, so the first stop leaves the listener
        // registered. Stopping the default list removes the last count and unregisters it.
        collector.stopCollecting(linear);
        assertTrue(shadow.hasListener(collector, accelerometer));
        collector.stopCollecting(new DefaultSensorList());
        assertFalse(shadow.hasListener(collector, accelerometer));
    }
}

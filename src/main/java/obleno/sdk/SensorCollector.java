/*
 * Shares one SensorManager registration per sensor among callers and passes each reading to every
 * registered handler. Callers pass spec lists to startCollecting and the same lists to
 * stopCollecting. A per-key counter registers the listener on the first request and unregisters it
 * when the count reaches zero. Start and stop are synchronized around the two maps, while handlers
 * sit in a copy-on-write list that sensor callbacks iterate without locking.
 */
package obleno.sdk;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import audioads.sdk.log.Log2;
import audioads.sdk.log.LogCategory;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SensorCollector implements SensorEventListener {

    static final String[] AXIS_NAMES = new String[]{"x","y","z"};
    /**
     * Volatile so the unlocked null check in getInstance sees a fully built collector.
     */
    private static volatile SensorCollector instance;

    private SensorManager sensorManager;

    /**
     * Holds the exact Sensor registered under each key, so stop unregisters the same object,
     * including an accelerometer standing in for linear acceleration.
     */
    private HashMap<String, Sensor> registeredSensors;
    /**
     * Outstanding start requests per key; a key is present only while its sensor is registered.
     */
    private HashMap<String, Integer> activeCounts;

    private CopyOnWriteArrayList<SensorEventHandler> listeners;

    private SensorCollector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        registeredSensors = new HashMap<>();
        activeCounts = new HashMap<>();

        listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Double-checked lazy singleton: the first caller's Context fixes the SensorManager, and later
     * Contexts are ignored.
     */
    public static SensorCollector getInstance(Context context){
        if (instance != null) return instance;

        synchronized (SensorCollector.class){
            if (instance == null) instance = new SensorCollector(context);
        }

        return instance;
    }

    /**
     * Values are keyed x/y/z when there are three or fewer, otherwise by index, so five values
     * give "0" to "4". Accuracy, timestamp and the negated test-mode flag go under a, t and b,
     * hence the capacity of length plus three.
     */
    public static HashMap<String,Object> eventToMap(SensorEvent e){

        HashMap<String,Object> output = new HashMap<>(e.values.length + 3);

        for(int a=0; a<e.values.length; a++){
            String key = AXIS_NAMES.length >= e.values.length ? AXIS_NAMES[a] : String.valueOf(a);
            output.put(key, (double) e.values[a]);
        }



        output.put("a", e.accuracy);
        output.put("t", e.timestamp);
        output.put("b", !AudioAds.isTestMode());

        return output;
    }

    public final  void removeListener(SensorEventHandler listener){
        listeners.remove(listener);
    }

    /**
     * A null list does nothing. A handler passed repeatedly is stored once.
     */
    public final synchronized void startCollecting(List<SensorSpec> specs, SensorEventHandler listener){
        if (specs == null)
            return;
        // If listener is added with provided specs, then we should add them to listeners list as well to be able to deliver events
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }

        String key;
        for(SensorSpec spec : specs) {
            if(spec.type == null || spec.type.wireName == null || spec.type.wireName.isEmpty()){
                Log2.log(LogCategory.ERRORS, "InteractiveAds", "Sensor type is invalid, could not start collecting");
                continue;
            }
            if(spec.rate == null || spec.rate.frequency <= 0){
                Log2.log(LogCategory.ERRORS, "InteractiveAds", "Sensor rate is invalid, could not start collecting");
                continue;
            }
            key = spec.type.wireName;
            // With no linear acceleration sensor, the accelerometer is used and counted under its
            // key, so a linear request and an accelerometer request then share one registration
            // with count 2.
            Sensor sensor = sensorManager.getDefaultSensor(spec.type.getCode());
            if(sensor == null && spec.type == SensorType.LINEAR_ACCELEROMETER){
                key = SensorType.ACCELEROMETER.wireName;
                sensor = sensorManager.getDefaultSensor(SensorType.ACCELEROMETER.getCode());
            }


            // Only the first request for a key registers, so later requests only raise the count
            // and their rates are ignored.
            if(activeCounts.containsKey(key)) {
                Integer count = activeCounts.get(key);
                activeCounts.put(key, count+1);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Period in microseconds is one million divided by frequency, with integer
                    // division: 45 gives 22222. From KitKat on, latency is passed as the maximum
                    // batching delay.
                    sensorManager.registerListener(this, sensor, 1000000 / spec.rate.frequency, spec.rate.latency);
                } else {
                    sensorManager.registerListener(this, sensor, 1000000 / spec.rate.frequency);
                }
                registeredSensors.put(key, sensor);
                activeCounts.put(key, 1);
            }
        }
    }

    /**
     * Expects specs matching an earlier start, since each valid spec lowers its key's count by
     * one.
     */
    public final synchronized void stopCollecting(List<SensorSpec> specs){
        Log2.log(LogCategory.INFORMATIONAL, "AudioSensorSdk", "stopCollecting()");
        String key;
        for(SensorSpec spec : specs) {
            // Uses the same checks as start, so a spec skipped there is skipped here and the
            // counts stay balanced.
            if(spec.type == null || spec.type.wireName == null || spec.type.wireName.isEmpty()){
                Log2.log(LogCategory.ERRORS, "InteractiveAds", "Sensor type is invalid, could not stop collecting");
                continue;
            }
            if(spec.rate == null || spec.rate.frequency <= 0){
                Log2.log(LogCategory.ERRORS, "InteractiveAds", "Sensor rate is invalid, could not stop collecting");
                continue;
            }
            key = spec.type.wireName;
            // Repeats the start-time fallback check, so linear acceleration maps to the key it was
            // counted under.
            if(sensorManager.getDefaultSensor(spec.type.getCode()) == null && spec.type == SensorType.LINEAR_ACCELEROMETER){
                key = SensorType.ACCELEROMETER.wireName;
            }
            // Keys that were never started are ignored. At zero, the stored sensor is unregistered
            // and both maps drop the key.
            if(activeCounts.containsKey(key)) {
                Integer count = activeCounts.get(key);
                count--;
                if(count <= 0){
                    sensorManager.unregisterListener(this, registeredSensors.get(key));
                    registeredSensors.remove(key);
                    activeCounts.remove(key);
                } else {
                    activeCounts.put(key, count);
                }
            }

        }
    }
    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {

        for(SensorEventHandler l : listeners) {
            SensorType.fromCode(sensor.getType());
        }
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {

        // Each handler, in list order, gets the raw event and its type looked up by Android code;
        // codes missing from SensorType's table give a null type.
        for(SensorEventHandler l : listeners) {
            l.onSensorEvent(SensorType.fromCode(event.sensor.getType()), event);
        }

    }
}

/*
 * Maps each sensor kind between its tag name and its Android type code. A static table, built once
 * after the constants, records codes for the kinds available on the running Android version.
 * fromCode reads that table directly, getCode searches it by value and caches the hit, and
 * fromName matches tag names. Kinds with no table entry get null from fromCode and -2 from
 * getCode.
 */
package obleno.sdk;

import android.hardware.Sensor;
import android.os.Build;

import media.sdk.core.util.CommonUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Sensor types understood by the SDK, mapped to Android sensor type codes where available.
 */
public enum SensorType {
    //All available sensors
    ACCELEROMETER("accelerometer"),
    /**
     * SensorCollector substitutes the plain accelerometer for this kind when the device has no
     * such sensor.
     */
    LINEAR_ACCELEROMETER("linear_accelerometer"),
    ACCELEROMETER_UNCALIBRATED("accelerometer_uncalibrated"),
    MAGNETIC_FIELD("magnetic_field"),
    ORIENTATION("orientation"),
    GYROSCOPE("gyroscope"),
    LIGHT("light"),
    PRESSURE("pressure"),
    TEMPERATURE("temperature"),
    INTERNAL_TEMPERATURE("internal_temperature"),
    PROXIMITY("proximity"),
    GRAVITY("gravity"),
    ROTATION_VECTOR("rotation_vector"),
    RELATIVE_HUMIDITY("relative_humidity"),
    AMBIENT_TEMPERATURE("ambient_temperature"),
    MAGNETIC_FIELD_UNCALIBRATED("magnetic_field_uncalibrated"),
    GAME_ROTATION_VECTOR("game_rotation_vector"),
    GYROSCOPE_UNCALIBRATED("gyroscope_uncalibrated"),
    SIGNIFICANT_MOTION("significant_motion"),
    STEP_DETECTOR("step_detector"),
    STEP_COUNTER("step_counter"),
    GEOMAGNETIC_ROTATION_VECTOR("geomagnetic_rotation_vector"),
    HEART_RATE("heart_rate"),
    TILT_DETECTOR("tilt_detector"),
    WAKE_GESTURE("wake_gesture"),
    GLANCE_GESTURE("glance_gesture"),
    SENSOR_SYNC("sensor_sync"),
    PICK_UP_GESTURE("pick_up_gesture"),
    DOUBLE_TAP("double_tap"),
    DOUBLE_TWIST("double_twist"),
    HEART_BEAT("heart_beat"),
    /**
     * The tag name differs from the constant name, and fromName matches only tag names, so XML
     * must say "low_latency_offbody".
     */
    LOW_LATENCY_OFFBODY_DETECT("low_latency_offbody"),
    DEVICE_ORIENTATION("device_orientation"),
    /**
     * Likewise, this kind is matched by "motion" alone.
     */
    MOTION_DETECT("motion"),
    POSE_6DOF("pose_6dof"),
    STATIONARY_DETECT("stationary_detect"),


    // Custom "codes" for accessing synthetic sensors
    MICROPHONE("microphone");


    // Code of native Android sensors
    private static final Map<Integer, SensorType> TYPE_BY_CODE;

    static {

        // Entries outside the version checks are added on every device. The gated ones below are
        // added only on releases that define those constants, so older releases give those kinds
        // no code.
        Map<Integer, SensorType> map = new HashMap<>();

        map.put(Sensor.TYPE_ACCELEROMETER, ACCELEROMETER);
        map.put(Sensor.TYPE_LINEAR_ACCELERATION, LINEAR_ACCELEROMETER);
        map.put(Sensor.TYPE_MAGNETIC_FIELD, MAGNETIC_FIELD);
        map.put(Sensor.TYPE_ORIENTATION, ORIENTATION);
        map.put(Sensor.TYPE_GYROSCOPE, GYROSCOPE);
        map.put(Sensor.TYPE_LIGHT, LIGHT);
        map.put(Sensor.TYPE_PRESSURE, PRESSURE);
        map.put(Sensor.TYPE_TEMPERATURE, TEMPERATURE);
        map.put(Sensor.TYPE_PROXIMITY, PROXIMITY);
        map.put(Sensor.TYPE_GRAVITY, GRAVITY);
        map.put(Sensor.TYPE_ROTATION_VECTOR, ROTATION_VECTOR);
        map.put(Sensor.TYPE_RELATIVE_HUMIDITY, RELATIVE_HUMIDITY);
        map.put(Sensor.TYPE_AMBIENT_TEMPERATURE, AMBIENT_TEMPERATURE);
        // These four kinds take offsets from Android's private-base type value instead of public
        // constants.
        map.put(Sensor.TYPE_DEVICE_PRIVATE_BASE, INTERNAL_TEMPERATURE);
        map.put(22, TILT_DETECTOR);
        map.put(Sensor.TYPE_DEVICE_PRIVATE_BASE + 1, SENSOR_SYNC);
        map.put(25, PICK_UP_GESTURE);
        map.put(Sensor.TYPE_DEVICE_PRIVATE_BASE + 3, DOUBLE_TAP);
        map.put(27, DEVICE_ORIENTATION);
        map.put(Sensor.TYPE_DEVICE_PRIVATE_BASE + 2, DOUBLE_TWIST);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            map.put(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED, MAGNETIC_FIELD_UNCALIBRATED);
            map.put(Sensor.TYPE_GAME_ROTATION_VECTOR, GAME_ROTATION_VECTOR);
            map.put(Sensor.TYPE_GYROSCOPE_UNCALIBRATED, GYROSCOPE_UNCALIBRATED);
            map.put(Sensor.TYPE_SIGNIFICANT_MOTION, SIGNIFICANT_MOTION);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            map.put(Sensor.TYPE_STEP_DETECTOR, STEP_DETECTOR);
            map.put(Sensor.TYPE_STEP_COUNTER, STEP_COUNTER);
            map.put(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR, GEOMAGNETIC_ROTATION_VECTOR);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            map.put(Sensor.TYPE_HEART_RATE, HEART_RATE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            map.put(Sensor.TYPE_HEART_BEAT, HEART_BEAT);
            map.put(Sensor.TYPE_MOTION_DETECT, MOTION_DETECT);
            map.put(Sensor.TYPE_STATIONARY_DETECT, STATIONARY_DETECT);
            map.put(Sensor.TYPE_POSE_6DOF, POSE_6DOF);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            map.put(Sensor.TYPE_LOW_LATENCY_OFFBODY_DETECT, LOW_LATENCY_OFFBODY_DETECT);
            map.put(Sensor.TYPE_ACCELEROMETER_UNCALIBRATED, ACCELEROMETER_UNCALIBRATED);
        }

        // Negative code, so getCode never caches it and rescans the table on every call for
        // MICROPHONE.
        map.put(-1000000, MICROPHONE);


        // Read-only from here on; any later put throws UnsupportedOperationException.
        TYPE_BY_CODE = Collections.unmodifiableMap(map);
    }

    // Name of the sensor as used in the ad tag XML
    public String wireName;

    /**
     * -1 means not yet looked up; only non-negative codes are stored.
     */
    private int cachedCode = -1;


    SensorType(String wireName) {
        this.wireName = wireName;
    }


    /**
     * Direct table lookup that returns null for codes not in the table, including kinds gated off
     * on this Android version.
     */
    public static SensorType fromCode(int code) {
        return TYPE_BY_CODE.get(code);
    }

    /**
     * Passes the input through CommonUtils.cleanValue, returns null if that gives null or empty,
     * then compares case-insensitively with each tag name in declaration order: if cleaning leaves
     * "Gyroscope" unchanged, it yields GYROSCOPE.
     */
    public static SensorType fromName(String name) {
        name = CommonUtils.cleanValue(name);
        if (name == null || name.isEmpty()) return null;

        SensorType[] sensorTypes = SensorType.values();
        for (SensorType sensorType : sensorTypes) {
            if (name.equalsIgnoreCase(sensorType.wireName)) {
                return sensorType;
            }
        }

        return null;
    }

    /**
     * The table is keyed by code, so this scans its entries for this constant and caches the first
     * match. WAKE_GESTURE and GLANCE_GESTURE have no entry and always return -2.
     */
    public final int getCode() {
        if(this.cachedCode >= 0) return this.cachedCode;

        for(Map.Entry<Integer, SensorType> entry : TYPE_BY_CODE.entrySet()){
            if(this == entry.getValue()){
                this.cachedCode = entry.getKey();
                return this.cachedCode;
            }
        }

        return -2; // no code known for this type
    }
}

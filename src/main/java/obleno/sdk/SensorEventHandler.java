/*
 * Callback through which SensorCollector hands each reading and its type to consumers.
 */
package obleno.sdk;

import android.hardware.SensorEvent;

public interface SensorEventHandler {
    void onSensorEvent(SensorType type, SensorEvent event);
}

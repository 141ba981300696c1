/*
 * Starts as a one-entry spec list: the accelerometer at rate 45 with zero latency.
 */
package obleno.sdk;

import java.util.ArrayList;

public final class DefaultSensorList extends ArrayList<SensorSpec> {
    public DefaultSensorList() {
        // initial default values
        add(new SensorSpec(SensorType.ACCELEROMETER, new SensorRate(45)));
    }
}

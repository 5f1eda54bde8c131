package screen.capture.easy.screenshot.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

public class Utils {

    /**
     * True when the device has an accelerometer, which the shake trigger needs.
     */
    public static boolean checkShakeSensor(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
    }
}

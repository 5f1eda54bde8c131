package safety.com.br.android_shake_detector.core1;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Calls ShakeCallback.onShake when the accelerometer reads more than SHAKE_THRESHOLD times
 * gravity, at most once every MIN_GAP_MS.
 */
public class ShakeDetector implements SensorEventListener {
    private static final float SHAKE_THRESHOLD = 2.7f;
    private static final long MIN_GAP_MS = 500;

    private final ShakeCallback callback;
    private SensorManager sensorManager;
    private long lastShakeTime;

    public ShakeDetector(ShakeCallback callback) {
        this.callback = callback;
    }

    public void start(SensorManager sensorManager) {
        this.sensorManager = sensorManager;
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        if (gForce <= SHAKE_THRESHOLD) return;
        long now = SystemClock.elapsedRealtime();
        if (lastShakeTime != 0 && now - lastShakeTime < MIN_GAP_MS) return;
        lastShakeTime = now;
        callback.onShake();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

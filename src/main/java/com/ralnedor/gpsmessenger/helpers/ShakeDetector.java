/*
 * Turns accelerometer readings into numbered shake events for one listener. Shakes that come close
 * together are counted up, and the count restarts after a quiet gap.
 */
package com.ralnedor.gpsmessenger.helpers;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {
    private long lastShakeTime;
    private OnShakeListener listener;
    private int shakeCount;

    public ShakeDetector() {

    }

    public void setListener(OnShakeListener listener) {
        this.listener = listener;
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void onSensorChanged(SensorEvent event) {

        if (listener != null) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            float gX = x / SensorManager.GRAVITY_EARTH;
            float gY = y / SensorManager.GRAVITY_EARTH;
            float gZ = z / SensorManager.GRAVITY_EARTH;

            // gForce will be close to 1 when there is no movement.
            float gForce = (float)Math.sqrt(gX * gX + gY * gY + gZ * gZ);
            // Readings are first divided by gravity, so a shake needs a combined force above 2.7
            // g.
            if (gForce > 2.7f) {
                final long now = System.currentTimeMillis();
                // Peaks within 500 ms of the last counted shake are ignored, and a gap of more
                // than 3000 ms restarts the count. Shakes at 0, 400, 1000 and 5000 ms report
                // counts 1, nothing, 2 and 1.
                if (lastShakeTime + 500 > now) {
                    return;
                }
                if (lastShakeTime + 3000 < now) {
                    shakeCount = 0;
                }
                lastShakeTime = now;
                shakeCount++;
                listener.onShake(shakeCount);
            }
        }
    }

    public interface OnShakeListener {
        void onShake(int count);
    }

}

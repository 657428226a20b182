/*
 * Robolectric test of the magnetometer bar. The marker's top follows the field magnitude on a
 * 0..200 µT scale and stops at the bar's top.
 */
package ru.cylenex.sensortest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.hardware.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MagnetometerSensorActivityTest {

    @Test
    public void theMarkerHeightFollowsTheMagnitude() {
        Sensor magnetometer = Sensors.add(Sensor.TYPE_MAGNETIC_FIELD);
        MagnetometerSensorActivity activity = Robolectric.buildActivity(MagnetometerSensorActivity.class).setup().get();
        MagnetometerSensorActivity.MagnetometerView view = Sensors.content(activity);
        MagnetometerSensorActivity.MagnetometerView.DrawThread thread = view.new DrawThread(view.getHolder());
        int barHeight = Resources.getSystem().getDisplayMetrics().heightPixels / 2;
        // The bar is half the screen high, and its centre sits 320 below the top (800 / 5 * 2).
        int barBottom = 800 / 5 * 2 + barHeight / 2;

        // the marker is the last bar drawn, on a 0..200 scale
        Sensors.send(activity, magnetometer, 30, 40, 0);
        Canvas canvas = Sensors.draw(thread, 0);
        // (30, 40, 0) has a magnitude of 50, a quarter of 200, so the marker's top sits a quarter
        // of the bar above its bottom.
        assertEquals(barBottom - barHeight * 50 / 200, shadowOf(canvas).getLastDrawnRect().top, 0);
        assertTrue(Sensors.texts(canvas).contains("50.0 µT"));

        Sensors.send(activity, magnetometer, 0, 0, -300);
        // A magnitude of 300 is above 200, and the marker stops at the bar's top instead of going
        // past it.
        assertEquals(barBottom - barHeight, shadowOf(Sensors.draw(thread, 1)).getLastDrawnRect().top, 0);
    }
}

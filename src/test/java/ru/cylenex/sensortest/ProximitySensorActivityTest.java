/*
 * Checks that a proximity reading sent through the SensorManager shadow changes what one manually
 * drawn frame paints, counted from the canvas shadow's circle history and recorded text.
 */
package ru.cylenex.sensortest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.hardware.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProximitySensorActivityTest {

    @Test
    public void theCircleLightsAboveOneTenthAndTheValueIsNormalized() {
        Sensor proximity = Sensors.add(Sensor.TYPE_PROXIMITY);
        ProximitySensorActivity activity = Robolectric.buildActivity(ProximitySensorActivity.class).setup().get();
        ProximitySensorActivity.ProximityView view = Sensors.content(activity);
        ProximitySensorActivity.ProximityView.ProximityRenderThread thread =
                view.new ProximityRenderThread(view.getHolder());

        // the ring and the help badge
        Sensors.send(activity, proximity, 0);
        Canvas canvas = Sensors.draw(thread, 0);
        // A reading of 0 is under the threshold, so only the ring and the badge are recorded.
        assertEquals(2, shadowOf(canvas).getCirclePaintHistoryCount());
        assertTrue(Sensors.texts(canvas).contains("0.0 cm"));

        // the ring, the white disc and the glow over it, the badge; 12 is shown as 1.2
        Sensors.send(activity, proximity, 12);
        // A fresh canvas for each draw keeps the circle count limited to this one frame.
        canvas = Sensors.draw(thread, 1);
        assertEquals(4, shadowOf(canvas).getCirclePaintHistoryCount());
        assertTrue(Sensors.texts(canvas).contains("1.2 cm"));
    }
}

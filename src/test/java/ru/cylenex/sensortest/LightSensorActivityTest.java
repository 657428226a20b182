/*
 * Robolectric tests of the light screen. They check what its render thread draws for no data, a
 * dim reading and a bright reading, and how the lamp image is loaded and sized once the surface is
 * created.
 */
package ru.cylenex.sensortest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.cylenex.sensortest.game.BitmapCache;

@RunWith(RobolectricTestRunner.class)
public class LightSensorActivityTest {

    @Test
    public void theCircleLightsAboveOneTenthOfALux() {
        Sensor light = Sensors.add(Sensor.TYPE_LIGHT);
        LightSensorActivity activity = Robolectric.buildActivity(LightSensorActivity.class).setup().get();
        LightSensorActivity.LightView view = Sensors.content(activity);
        // The render thread is made directly and never started, so each Sensors.draw call gives
        // one frame.
        LightSensorActivity.LightView.LightRenderThread thread = view.new LightRenderThread(view.getHolder());

        // the ring and the help badge
        Canvas canvas = Sensors.draw(thread, 0);
        // Before any reading, only the ring and the badge are drawn, together with the "No input
        // data" text.
        assertEquals(2, shadowOf(canvas).getCirclePaintHistoryCount());
        assertTrue(Sensors.texts(canvas).contains("No input data"));

        Sensors.send(activity, light, 0.05f);
        // 0.05 lx is below one tenth of a lux, so the disc is still not drawn.
        assertEquals(2, shadowOf(Sensors.draw(thread, 1)).getCirclePaintHistoryCount());

        // the ring, the disc and the glow over it, the badge; an opaque white disc would hide
        // the glow's strength
        Sensors.send(activity, light, 500);
        canvas = Sensors.draw(thread, 2);
        assertEquals(4, shadowOf(canvas).getCirclePaintHistoryCount());
        // The disc's paint must not be opaque white, so the glow drawn over it stays visible.
        assertNotEquals(Color.WHITE, shadowOf(canvas).getDrawnCircle(1).paint.getColor());
        assertTrue(Sensors.texts(canvas).contains("500.0 lx"));
    }

    @Test
    public void theSurfaceLoadsTheLampAndItsThreadEndsWithIt() throws Exception {
        Sensors.add(Sensor.TYPE_LIGHT);
        LightSensorActivity activity = Robolectric.buildActivity(LightSensorActivity.class).setup().get();
        LightSensorActivity.LightView view = Sensors.content(activity);
        BitmapCache.getInstance().clear();

        // Creating the surface starts the lamp load, and idleUntil waits until the bitmap is in
        // the cache before the surface is destroyed.
        view.surfaceCreated(view.getHolder());
        Sensors.idleUntil(() -> BitmapCache.getInstance().getBitmap(R.drawable.lamp) != null);
        view.surfaceDestroyed(view.getHolder());

        Bitmap lamp = BitmapCache.getInstance().getBitmap(R.drawable.lamp);
        int width = Resources.getSystem().getDisplayMetrics().widthPixels / 3;
        assertEquals(width, lamp.getWidth());
        // The lamp is a third of the screen wide and keeps a 300:460 shape, multiplying before
        // dividing: a width of 320 gives a height of 320 * 460 / 300 = 490.
        assertEquals(width * 460 / 300, lamp.getHeight());
    }
}

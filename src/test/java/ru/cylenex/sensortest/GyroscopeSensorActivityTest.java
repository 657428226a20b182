/*
 * Robolectric test of the gyroscope graph screen. It checks the value texts, the order of the
 * three graph lines, and that a tap on the help badge opens the help.
 */
package ru.cylenex.sensortest;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.hardware.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPath;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GyroscopeSensorActivityTest {

    /** Height of the last point of the i-th graph line drawn. */
    static float lastY(Canvas canvas, int i) {
        // Reads the recorded points of a drawn path through its Path shadow; the last point is the
        // newest sample.
        List<ShadowPath.Point> points = shadowOf(shadowOf(canvas).getDrawnPath(i)).getPoints();
        return points.get(points.size() - 1).getY();
    }

    @Test
    public void theGraphAndValueBoxesFollowXYZAndTheBadgeOpensHelp() {
        Sensor gyroscope = Sensors.add(Sensor.TYPE_GYROSCOPE);
        GyroscopeSensorActivity activity = Robolectric.buildActivity(GyroscopeSensorActivity.class).setup().get();
        CommonSensorActivity.GraphView view = Sensors.content(activity);
        CommonSensorActivity.GraphView.DrawThread thread = view.new DrawThread(view.getHolder());

        Sensors.send(activity, gyroscope, 1, 2, 3);
        Canvas canvas = Sensors.draw(thread, 0);
        List<String> texts = Sensors.texts(canvas);
        // Values are shown with two decimals.
        assertTrue(texts.contains("x: 1.00"));
        assertTrue(texts.contains("y: 2.00"));
        assertTrue(texts.contains("z: 3.00"));
        // x, y and z lines: the higher the value, the higher the line
        assertTrue(lastY(canvas, 0) > lastY(canvas, 1));
        assertTrue(lastY(canvas, 1) > lastY(canvas, 2));

        String help = Sensors.firstLine(R.string.help_gyroscope);
        assertFalse(texts.contains(help));
        // A tap near the top right opens the help, which shows on the next frame drawn.
        Sensors.tap(view, 450, 10);
        assertTrue(Sensors.texts(Sensors.draw(thread, 1)).contains(help));
    }
}

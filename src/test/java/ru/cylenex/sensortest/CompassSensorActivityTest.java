/*
 * Robolectric tests of the compass heading. The heading comes from the orientation sensor, or from
 * accelerometer and magnetometer readings when the "use_new_compass_method" preference is set.
 */
package ru.cylenex.sensortest;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CompassSensorActivityTest {

    static CompassSensorActivity start(boolean newMethod) {
        // commit writes synchronously, so the preference is already stored when onCreate reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("use_new_compass_method", newMethod).commit();
        return Robolectric.buildActivity(CompassSensorActivity.class).setup().get();
    }

    /** The heading text and, last, the nearest direction's label. */
    static List<String> drawHeading(CompassSensorActivity activity) {
        CompassSensorActivity.CompassView view = Sensors.content(activity);
        List<String> texts = Sensors.texts(Sensors.draw(view.new DrawThread(view.getHolder()), 0));
        // The heading text and the direction label are the last two texts drawn in a frame.
        return texts.subList(texts.size() - 2, texts.size());
    }

    @Test
    public void headsByTheOrientationSensor() {
        Sensor orientation = Sensors.add(Sensor.TYPE_ORIENTATION);
        CompassSensorActivity activity = start(false);
        // Before any reading, the heading shows as "-" and the label as N.
        assertEquals(List.of("-", "N"), drawHeading(activity));

        Sensors.send(activity, orientation, 225, 0, 0);
        assertEquals(List.of("225°", "SW"), drawHeading(activity));
    }

    @Test
    public void headsByAccelerometerAndMagnetometerWhenSet() {
        Sensor accelerometer = Sensors.add(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = Sensors.add(Sensor.TYPE_MAGNETIC_FIELD);
        CompassSensorActivity activity = start(true);

        // lying flat, with magnetic north to the device's right: it faces west, 270 rather than -90
        Sensors.send(activity, accelerometer, 0, 0, 9.8f);
        Sensors.send(activity, magnetometer, 30, 0, -40);
        // A raw heading of -90 has to come out as 270, inside the 0..360 range.
        assertEquals(List.of("270°", "W"), drawHeading(activity));

        // turned to the south, the heading moves 40% of the way there
        Sensors.send(activity, magnetometer, 0, -30, -40);
        // The turn is smoothed: the target of 180 is 90 below 270, and 40% of 90 is 36, so the
        // heading becomes 270 - 36 = 234.
        assertEquals(List.of("234°", "SW"), drawHeading(activity));
    }

    @Test
    public void theNearestDirectionWrapsToNorth() {
        CompassSensorActivity activity = start(false);
        // The expected indexes match rounding the heading in 45 degree steps: 67/45 ≈ 1.49 gives
        // 1, 68/45 ≈ 1.51 gives 2, and 338/45 ≈ 7.51 gives 8, a ninth index for north again, while
        // -10 gives 0.
        assertEquals(0, activity.nearestDirectionIndex(-10));
        assertEquals(1, activity.nearestDirectionIndex(67));
        assertEquals(2, activity.nearestDirectionIndex(68));
        assertEquals(8, activity.nearestDirectionIndex(338));
    }
}

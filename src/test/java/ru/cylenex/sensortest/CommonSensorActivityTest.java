/*
 * Robolectric tests of the generic graph screen. The intent's "type" extra picks the sensor, and
 * the grid labels show how the value range reacts to incoming readings.
 */
package ru.cylenex.sensortest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonSensorActivityTest {

    /**
     * Each call builds a fresh activity, so range growth can only be seen within one activity.
     */
    static CommonSensorActivity start(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonSensorActivity.class)
                .putExtra("type", type);
        return Robolectric.buildActivity(CommonSensorActivity.class, intent).setup().get();
    }

    /** The grid's labels: its top, 0 and, on a symmetric grid, its bottom. */
    static List<String> drawGridLabels(CommonSensorActivity activity) {
        CommonSensorActivity.GraphView view = Sensors.content(activity);
        // Draws one frame with a DrawThread that is made directly and never started, then keeps
        // the first three texts.
        return Sensors.texts(Sensors.draw(view.new DrawThread(view.getHolder()), 0)).subList(0, 3);
    }

    @Test
    public void theRangeGrowsRoundedWithAnyAxisOrOnlyTheFirstValueOfAScalar() {
        Sensor accelerometer = Sensors.add(Sensor.TYPE_ACCELEROMETER);
        CommonSensorActivity activity = start(Sensor.TYPE_ACCELEROMETER);
        assertEquals(List.of("10", "0", "-10"), drawGridLabels(activity));
        Sensors.send(activity, accelerometer, 1, -12.4f, 3);
        // A y reading of -12.4 widens the range to 12 after rounding, on both sides of zero.
        assertEquals(List.of("12", "0", "-12"), drawGridLabels(activity));

        Sensor light = Sensors.add(Sensor.TYPE_LIGHT);
        activity = start(Sensor.TYPE_LIGHT);
        // Light is scalar, so only the first value, 10, is used; it is below the starting top of
        // 300, and the 900s in the other slots change nothing.
        Sensors.send(activity, light, 10, 900, 900);
        assertEquals("300", drawGridLabels(activity).get(0));
        Sensors.send(activity, light, 450.6f);
        // 450.6 goes past 300 and rounds up to 451.
        assertEquals("451", drawGridLabels(activity).get(0));
    }

    @Test
    public void scalarTypesAreOneValueAndMostOfThemStartAtZero() {
        // Temperature is scalar and symmetric, pressure is scalar and starts at zero, and gravity
        // has three axes and is symmetric.
        CommonSensorActivity temperature = start(Sensor.TYPE_TEMPERATURE);
        assertTrue(temperature.isScalarType());
        assertTrue(temperature.isSymmetricType());
        CommonSensorActivity pressure = start(Sensor.TYPE_PRESSURE);
        assertTrue(pressure.isScalarType());
        assertFalse(pressure.isSymmetricType());
        CommonSensorActivity gravity = start(Sensor.TYPE_GRAVITY);
        assertFalse(gravity.isScalarType());
        assertTrue(gravity.isSymmetricType());
    }
}

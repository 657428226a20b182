/*
 * Robolectric tests of the main screen's sensor list. They check which rows turn red for absent
 * sensors, the count of distinct sensor types, and when the no-sensor help appears.
 */
package ru.cylenex.sensortest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.hardware.Sensor;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void forgetCount() {
        // The count is static, so without this reset it would carry over from an earlier test.
        SensorUtils.sensorTypeCount = 0;
    }

    static MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView count = activity.findViewById(R.id.allSensorsCountButton);
        // The count text is filled in asynchronously, so the test waits until it is non-empty
        // before asserting anything.
        Sensors.idleUntil(() -> count.getText().length() > 0);
        return activity;
    }

    static int color(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void marksMissingSensorsRedAndCountsEachTypeOnce() throws Exception {
        Sensors.add(Sensor.TYPE_ACCELEROMETER);
        Sensors.add(Sensor.TYPE_LIGHT);
        Sensors.add(Sensor.TYPE_LIGHT);
        Sensors.add(Sensor.TYPE_ORIENTATION);
        MainActivity activity = start();

        // 0xFFFF0000 is opaque red, the colour expected for sensors that are not present.
        assertNotEquals(0xFFFF0000, color(activity, R.id.accelerometerTextViewLed));
        assertNotEquals(0xFFFF0000, color(activity, R.id.lightTextViewLed));
        for (int id : new int[]{R.id.proximityTextViewLed, R.id.gyroscopeTextViewLed,
                R.id.magnetometerTextViewLed, R.id.magnetometer2TextViewLed, R.id.pressureTextViewLed}) {
            assertEquals(0xFFFF0000, color(activity, id));
        }
        // Four sensors of three types (there are two light sensors) give " 3", with a leading
        // space.
        assertEquals(" 3", ((TextView) activity.findViewById(R.id.allSensorsCountButton)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.noSensorHelp).getVisibility());
    }

    @Test
    public void showsTheNoSensorHelpWhenNoneOfTheSixIsPresent() throws Exception {
        // Orientation is not one of the six rows, so the help shows even though orientation still
        // counts as one type.
        Sensors.add(Sensor.TYPE_ORIENTATION);
        MainActivity activity = start();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.noSensorHelp).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noSensorHelp2).getVisibility());
        assertEquals(" 1", ((TextView) activity.findViewById(R.id.allSensorsCountButton)).getText().toString());
    }
}

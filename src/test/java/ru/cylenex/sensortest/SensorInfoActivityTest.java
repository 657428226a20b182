/*
 * Checks the sensor info screen as it is reached from the main screen. openInfo clicks a row's
 * info button, takes the intent the main activity recorded through its shadow, and builds the info
 * activity from that intent. The first test fills in a registered light sensor's properties and
 * reads each text view back. The second test opens a type with no sensor registered.
 */
package ru.cylenex.sensortest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SensorInfoActivityTest {

    /** Opens the info screen by the info button of the main screen's row of the given mark. */
    static SensorInfoActivity openInfo(int markId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(markId).getParent()).getChildAt(2).performClick();
        // Robolectric records started activities instead of launching them, so the recorded intent
        // is handed to a newly built info activity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SensorInfoActivity.class, intent).setup().get();
    }

    static String text(SensorInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsThePropertiesOfTheDefaultSensorOfTheType() {
        Sensor light = Sensors.add(Sensor.TYPE_LIGHT);
        shadowOf(light).setName("Light Sensor");
        shadowOf(light).setMaximumRange(10000);
        // Vendor, version, resolution and power are written straight into the Sensor's private
        // fields by reflection.
        ReflectionHelpers.setField(light, "mVendor", "Acme");
        ReflectionHelpers.setField(light, "mVersion", 2);
        ReflectionHelpers.setField(light, "mResolution", 0.5f);
        ReflectionHelpers.setField(light, "mPower", 0.25f);
        SensorInfoActivity activity = openInfo(R.id.lightTextViewLed);

        assertEquals("Light Sensor", text(activity, R.id.nameTextView));
        assertEquals("Acme", text(activity, R.id.vendorTextView));
        assertEquals("2", text(activity, R.id.versionTextView));
        assertEquals("10000.0", text(activity, R.id.rangeTextView));
        assertEquals("0.5", text(activity, R.id.resolutionTextView));
        assertEquals("0.25", text(activity, R.id.powerTextView));
        assertEquals("lx", text(activity, R.id.unitTextView));
        assertEquals("LIGHT", text(activity, R.id.typeTextView));
        // 5 is the SDK value of Sensor.TYPE_LIGHT.
        assertEquals("5", text(activity, R.id.idTextView));
    }

    @Test
    public void showsUnsupportedForATypeWithoutASensor() {
        // No pressure sensor is added in this test, so looking up the default sensor of the type
        // finds none.
        SensorInfoActivity activity = openInfo(R.id.pressureTextViewLed);

        assertEquals("Unsupported", text(activity, R.id.nameTextView));
        assertEquals("-", text(activity, R.id.vendorTextView));
        assertEquals("-", text(activity, R.id.powerTextView));
        assertEquals("hPa", text(activity, R.id.unitTextView));
        // With no sensor, the type field shows the bare number 6 (Sensor.TYPE_PRESSURE) instead of
        // a name, while the unit is still taken from the type.
        assertEquals("6", text(activity, R.id.typeTextView));
    }
}

/*
 * Plain JUnit checks of the type-name helpers, with no Robolectric runner, because only Sensor's
 * int constants are used.
 */
package ru.cylenex.sensortest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.hardware.Sensor;

import org.junit.Test;

public class SensorUtilsTest {

    @Test
    public void namesKnownTypesAndOtherForTheRest() {
        assertEquals("MAGNETIC_FIELD_UNCALIBRATED", SensorUtils.sensorTypeName(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED));
        assertEquals("HEART_RATE", SensorUtils.sensorTypeName(Sensor.TYPE_HEART_RATE));
        // The hinge angle is a real SDK type that the name table does not cover, so it falls
        // through to OTHER.
        assertEquals("OTHER", SensorUtils.sensorTypeName(Sensor.TYPE_HINGE_ANGLE));
    }

    @Test
    public void normalizesStringTypesToTheirUpperCaseName() {
        assertEquals("STEP_COUNTER", SensorUtils.normalizeSensorName("android.sensor.step_counter"));
        // A string without the android.sensor. prefix is upper-cased whole with its dots kept, and
        // null passes through as null.
        assertEquals("COM.ACME.TILT", SensorUtils.normalizeSensorName("com.acme.tilt"));
        assertNull(SensorUtils.normalizeSensorName(null));
    }
}

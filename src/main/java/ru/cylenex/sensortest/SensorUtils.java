/*
 * Static helpers for the sensor screens: the sampling delay used when registering listeners, a
 * count of the distinct sensor types on the device that is cached after the first call, and the
 * mapping of type constants or sensor type strings to upper-case names.
 */
package ru.cylenex.sensortest;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

public class SensorUtils {
    public static int getSensorDelay() {
        // Fixed at the normal rate; callers read it here instead of naming the constant
        // themselves.
        return SensorManager.SENSOR_DELAY_NORMAL;
    }

    /**
     * 0 means "not counted yet", so a device that reports no sensors is recounted on every call.
     * The cache has no synchronization.
     */
    static int sensorTypeCount = 0;
    public static int countSensorTypes(Context context) {
        // Example: an accelerometer, two gyroscopes and a light sensor give a count of 3.
        if (sensorTypeCount == 0) {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            List<Sensor> deviceSensors = sensorManager.getSensorList(Sensor.TYPE_ALL);

            List<Integer> sensorTypes = new ArrayList<Integer>();
            for (Sensor sensor : deviceSensors) {
                int sensorType = sensor.getType();
                // Several sensors sharing one type are counted once; contains compares the boxed
                // Integers by value.
                if (!sensorTypes.contains(sensorType)) {
                    sensorTypes.add(sensorType);
                }
            }
            sensorTypeCount = sensorTypes.size();
        }
        return sensorTypeCount;
    }

    public static String sensorTypeName(int sensorType) {
        String name;
        // Labels are the constant names without the TYPE_ prefix; any other value, including
        // vendor-specific types, returns "OTHER".
        switch (sensorType) {
            case Sensor.TYPE_ACCELEROMETER:
                name = "ACCELEROMETER";
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                name = "MAGNETIC_FIELD";
                break;
            case Sensor.TYPE_ORIENTATION:
                name = "ORIENTATION";
                break;
            case Sensor.TYPE_GYROSCOPE:
                name = "GYROSCOPE";
                break;
            case Sensor.TYPE_LIGHT:
                name = "LIGHT";
                break;
            case Sensor.TYPE_PRESSURE:
                name = "PRESSURE";
                break;
            case Sensor.TYPE_TEMPERATURE:
                name = "TEMPERATURE";
                break;
            case Sensor.TYPE_PROXIMITY:
                name = "PROXIMITY";
                break;
            case Sensor.TYPE_GRAVITY:
                name = "GRAVITY";
                break;
            case Sensor.TYPE_LINEAR_ACCELERATION:
                name = "LINEAR_ACCELERATION";
                break;
            case Sensor.TYPE_ROTATION_VECTOR:
                name = "ROTATION_VECTOR";
                break;
            case Sensor.TYPE_RELATIVE_HUMIDITY:
                name = "RELATIVE_HUMIDITY";
                break;
            case Sensor.TYPE_AMBIENT_TEMPERATURE:
                name = "AMBIENT_TEMPERATURE";
                break;
            case Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED:
                name = "MAGNETIC_FIELD_UNCALIBRATED";
                break;
            case Sensor.TYPE_GAME_ROTATION_VECTOR:
                name = "GAME_ROTATION_VECTOR";
                break;
            case Sensor.TYPE_GYROSCOPE_UNCALIBRATED:
                name = "GYROSCOPE_UNCALIBRATED";
                break;
            case Sensor.TYPE_SIGNIFICANT_MOTION:
                name = "SIGNIFICANT_MOTION";
                break;
            case Sensor.TYPE_STEP_DETECTOR:
                name = "STEP_DETECTOR";
                break;
            case Sensor.TYPE_STEP_COUNTER:
                name = "STEP_COUNTER";
                break;
            case Sensor.TYPE_HEART_RATE:
                name = "HEART_RATE";
                break;
            default:
                name = "OTHER";
                break;
        }
        return name;
    }

    // strips the "android.sensor." prefix and upper-cases the rest
    public static String normalizeSensorName(String sensorName) {
        // Example: "android.sensor.light" becomes "LIGHT". replace removes every occurrence, not
        // only a leading one, toUpperCase uses the default locale, and a null name comes back as
        // null.
        if (sensorName != null) {
            sensorName = sensorName.replace("android.sensor.", "").toUpperCase();
        }
        return sensorName;
    }
}

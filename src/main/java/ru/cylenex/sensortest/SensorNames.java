/*
 * Turns sensor information into short uppercase labels. typeName maps a numeric type constant from
 * android.hardware.Sensor to a fixed name. stripPrefix shortens a sensor type string by dropping
 * its platform prefix. Both methods are static and keep no state.
 */
package ru.cylenex.sensortest;

import android.hardware.Sensor;

public class SensorNames {

    /**
     * Maps twenty known type constants to labels equal to the constant's name without its TYPE_
     * prefix. Any other value falls to the default branch.
     */
    public static String typeName(int type) {
        String name;

        switch (type) {
            case Sensor.TYPE_ACCELEROMETER:
                name = "ACCELEROMETER";
                break;
            case Sensor.TYPE_AMBIENT_TEMPERATURE:
                name = "AMBIENT_TEMPERATURE";
                break;
            case Sensor.TYPE_GAME_ROTATION_VECTOR:
                name = "GAME_ROTATION_VECTOR";
                break;
            case Sensor.TYPE_GRAVITY:
                name = "GRAVITY";
                break;
            case Sensor.TYPE_GYROSCOPE:
                name = "GYROSCOPE";
                break;
            case Sensor.TYPE_GYROSCOPE_UNCALIBRATED:
                name = "GYROSCOPE_UNCALIBRATED";
                break;
            case Sensor.TYPE_HEART_RATE:
                name = "HEART_RATE";
                break;
            case Sensor.TYPE_LIGHT:
                name = "LIGHT";
                break;
            case Sensor.TYPE_LINEAR_ACCELERATION:
                name = "LINEAR_ACCELERATION";
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                name = "MAGNETIC_FIELD";
                break;
            case Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED:
                name = "MAGNETIC_FIELD_UNCALIBRATED";
                break;
            case Sensor.TYPE_ORIENTATION:
                name = "ORIENTATION";
                break;
            case Sensor.TYPE_PRESSURE:
                name = "PRESSURE";
                break;
            case Sensor.TYPE_PROXIMITY:
                name = "PROXIMITY";
                break;
            case Sensor.TYPE_RELATIVE_HUMIDITY:
                name = "RELATIVE_HUMIDITY";
                break;
            case Sensor.TYPE_ROTATION_VECTOR:
                name = "ROTATION_VECTOR";
                break;
            case Sensor.TYPE_SIGNIFICANT_MOTION:
                name = "SIGNIFICANT_MOTION";
                break;
            case Sensor.TYPE_STEP_COUNTER:
                name = "STEP_COUNTER";
                break;
            case Sensor.TYPE_STEP_DETECTOR:
                name = "STEP_DETECTOR";
                break;
            case Sensor.TYPE_TEMPERATURE:
                name = "TEMPERATURE";
                break;
            // Because of this fallback, name is assigned on every path, so the method never
            // returns null.
            default:
                name = "OTHER";
        }
        return name;
    }

    /**
     * Removes every occurrence of android.sensor. and uppercases the rest, so
     * android.sensor.step_counter becomes STEP_COUNTER. A null name is returned as null instead of
     * throwing.
     */
    public static String stripPrefix(final String sensorName) {
        if(sensorName == null) {
            return sensorName;
        }

        // String.replace matches its argument literally, so the dots are not treated as regex
        // wildcards.
        return sensorName.replace("android.sensor.", "").toUpperCase();
    }
}

/*
 * An empty public class that declares no fields or methods.
 */
package ru.cylenex.sensortest;

public class SensorHelper {
    
}

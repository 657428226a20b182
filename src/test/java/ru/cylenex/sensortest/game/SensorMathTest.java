/*
 * Plain JUnit checks of the tilt helpers, which use no Android classes.
 */
package ru.cylenex.sensortest.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SensorMathTest {

    @Test
    public void pitchAndRollAreTheTiltInDegreesWithTheSignFlipped() {
        assertEquals(-90, SensorMath.pitch(0, 1, 0), 1e-9);
        // With x and z of equal size the roll is 45 degrees, positive for a negative x.
        assertEquals(45, SensorMath.roll(-1, 0, 1), 1e-9);
        assertEquals(0, SensorMath.pitch(0, 0, 9.8f), 1e-9);
        // no reading at all gives no angle
        assertTrue(Double.isNaN(SensorMath.roll(0, 0, 0)));
    }
}

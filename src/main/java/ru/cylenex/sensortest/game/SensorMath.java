/*
 * Converts a three-axis reading to pitch and roll in degrees and to its length; x=0, y=1, z=1
 * gives pitch -45.
 */
package ru.cylenex.sensortest.game;

public class SensorMath {
	
	public static double  pitch(float x, float y, float z) {
		return -(Math.atan(y / Math.sqrt(x * x + z * z)) * 180 / Math.PI);
	}
	
	public static double  roll(float x, float y, float z) {
		return -(Math.atan(x / Math.sqrt(y * y + z * z)) * 180 / Math.PI);
	}
	
	public static double  magnitude(float x, float y, float z) {
		return Math.sqrt(x * x + y * y + z * z);
	}
	
}

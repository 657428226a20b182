package ru.cylenex.sensortest.common;

public class CalcHelper {
	
	/**
	 * Result is in degrees with its sign flipped. x=0, y=1, z=0 gives -90.
	 */
	public static double  calcPitch(float x, float y, float z) {
		return -(Math.atan(y / Math.sqrt(x * x + z * z)) * 180 / Math.PI);
	}
	
	public static double  calcRoll(float x, float y, float z) {
		return -(Math.atan(x / Math.sqrt(y * y + z * z)) * 180 / Math.PI);
	}
	
	/**
	 * Vector length: (3, 4, 0) gives 5.
	 */
	public static double  calcMagneticField(float x, float y, float z) {
		return Math.sqrt(x * x + y * y + z * z);
	}
	
}

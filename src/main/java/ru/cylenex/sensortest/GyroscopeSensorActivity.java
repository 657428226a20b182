/*
 * Sets the gyroscope type and mode before super.onCreate, so the shared sensor screen's setup
 * reads them.
 */
package ru.cylenex.sensortest;

import android.hardware.Sensor;
import android.os.Bundle;

public class GyroscopeSensorActivity extends CommonSensorActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		sensorType = Sensor.TYPE_GYROSCOPE;
		gyroscopeMode = true;
		super.onCreate(savedInstanceState);
	}
}

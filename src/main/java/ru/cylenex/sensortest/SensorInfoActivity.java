/*
 * Shows the properties of the device's default sensor for the type given in the launching intent's
 * "type" extra: name, vendor, version, range, resolution, power, unit and type. When the extra is
 * missing or not positive, or the device has no such sensor, the fields show "-" and the
 * unsupported text, while the unit is still derived from the type.
 */
package ru.cylenex.sensortest;

import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SensorInfoActivity extends AppCompatActivity {
    TextView nameText;
    TextView vendorText;
    TextView versionText;
    TextView rangeText;
    TextView resolutionText;
    TextView powerText;
    TextView unitText;
    TextView typeText;
    TextView idText;
    private SensorManager sensorManager;
    private static final String TAG = SensorInfoActivity.class.getSimpleName();
    private Sensor sensor = null;

	/**
	 * Maps a sensor type to the unit shown; a type without a case gets "-". Orientation returns a
	 * literal degree sign instead of a resource.
	 */
	String unitForType(int type) { 
		int resId = -1; 
		switch (type) {
			case Sensor.TYPE_ACCELEROMETER:
			case Sensor.TYPE_GRAVITY:
			case Sensor.TYPE_LINEAR_ACCELERATION: 
				resId = R.string.unit_accelerometer;
				break; 
			case Sensor.TYPE_MAGNETIC_FIELD: 
			case Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED:
				resId = R.string.unit_magnetometer;
				break; 
			case Sensor.TYPE_ORIENTATION: 
				return "\u00B0";
			case Sensor.TYPE_GYROSCOPE: 
				resId = R.string.unit_gyroscope;
				break; 
			case Sensor.TYPE_LIGHT: 
				resId = R.string.unit_light;
				break; 
			case Sensor.TYPE_PRESSURE: 
				resId = R.string.unit_pressure;
				break; 
			case Sensor.TYPE_PROXIMITY: 
				resId = R.string.unit_proximity;
				break;
			case Sensor.TYPE_RELATIVE_HUMIDITY:
				resId = R.string.unit_percent;
				break;
			case Sensor.TYPE_TEMPERATURE:
				resId = R.string.unit_temp;
				break;
		} 
		// resId stays -1 when no case matched; generated resource ids are positive, so > 0
		// separates found from not found.
		if (resId > 0)
			return getResources().getString(resId);
		else 
			return "-"; 
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	// The theme has to be set before setContentView, or the layout is inflated with the
    	// default theme.
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	if (prefs != null) {
        	boolean themeSetting = prefs.getBoolean("use_dark_theme", false);
        	if (themeSetting) {
        		setTheme(R.style.AppTheme_Dark);
        	}
    	}
        setContentView(R.layout.activity_sensor_info);
        
        nameText = findViewById(R.id.nameTextView);
        vendorText = findViewById(R.id.vendorTextView);
        versionText = findViewById(R.id.versionTextView);
        rangeText = findViewById(R.id.rangeTextView);
        resolutionText = findViewById(R.id.resolutionTextView);
        powerText = findViewById(R.id.powerTextView);
        unitText = findViewById(R.id.unitTextView);
        typeText = findViewById(R.id.typeTextView);
        idText = findViewById(R.id.idTextView);
 
        Bundle extras = getIntent().getExtras();
        int sensorType = 0;
        if (extras != null) {
        	// getInt returns 0 when the key is absent, which the > 0 check below treats as no
        	// sensor.
        	sensorType = extras.getInt("type");
        }

        
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // getDefaultSensor returns null when the device has no sensor of this type, which leads to
        // the unsupported branch.
        if (sensorType > 0) {
        	sensor = sensorManager.getDefaultSensor(sensorType);
        }

        String typeName;
        if (sensor == null) {
        	Log.i(TAG, "sensor not found");
        	nameText.setText(getString(R.string.unsupported));
        	vendorText.setText("-");
        	versionText.setText("-");
        	rangeText.setText("-");
        	resolutionText.setText("-");
        	powerText.setText("-");
        	unitText.setText(unitForType(sensorType));
        	
        	// Here the number goes into typeText and idText keeps whatever the layout gives it,
        	// while the found branch puts the name into typeText and the number into idText.
        	typeText.setText("" + sensorType);
        }
        else {
        	nameText.setText(sensor.getName());
        	vendorText.setText(sensor.getVendor());
        	versionText.setText(String.valueOf(sensor.getVersion()));
        	rangeText.setText(String.valueOf(sensor.getMaximumRange()));
        	resolutionText.setText(String.valueOf(sensor.getResolution()));
        	powerText.setText(String.valueOf(sensor.getPower()));
        	// Types that SensorUtils does not list are shown as "OTHER".
        	typeName = SensorUtils.sensorTypeName(sensorType);
        	
        	unitText.setText(unitForType(sensorType));
        	typeText.setText(typeName);
        	idText.setText("" + sensorType);
        }
    }
}

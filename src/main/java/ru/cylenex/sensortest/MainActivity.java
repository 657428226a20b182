/*
 * Shows the main screen: it marks which of six sensor types are missing, counts all sensor types
 * in the background, and opens each sensor's test or info screen from button handlers. Theme and
 * language are read from the default shared preferences in onCreate, before the layout is set. The
 * activity listens for changes to those two keys and recreates itself so they take effect. The
 * menu opens settings, the about screen, or a store page for this app, with the link form chosen
 * by ServicesChecker. onDestroy unregisters the listener and clears a shared bitmap cache if one
 * exists.
 */
package ru.cylenex.sensortest;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import ru.cylenex.deviceinfohw.ShowInfoListActivity;
import ru.cylenex.sensortest.locale.LocaleSetter;
import ru.cylenex.sensortest.game.BitmapCache;
import d.util.HuaweiDetector;
import d.util.services.ServicesChecker;

public class MainActivity extends androidx.appcompat.app.AppCompatActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Holds the device language captured on the first applyLanguage call; it is kept for the
     * process and used when the preference names no language.
     */
    private static String language = "";

    SharedPreferences prefs;

    /**
     * Passes the sensor type as the "type" extra; any failure to launch is logged instead of
     * crashing the screen.
     */
    public void startSensorInfo(View view, int type) {
        try {
            Intent intent = new Intent(this, SensorInfoActivity.class);
            intent.putExtra("type", type);
            startActivity(intent);
        } catch (Exception e) {
            System.err.println("Can't run activity");
            e.printStackTrace();
        }
    }

    public void openActivity(View view, Class activityClass) {
        try {
            startActivity(new Intent(this, activityClass));
        } catch (Exception e) {
            System.err.println("Can't run activity");
            e.printStackTrace();
        }
    }

    void openMarket(String pkg) {
        try {
            String link;
            // When isHwidMissing() is true the appmarket scheme is used, otherwise the store link
            // prefix from resources; if no app handles the link, the exception is only logged.
            if (ServicesChecker.isHwidMissing()) {
                link = "appmarket://details?id=" + pkg;
            } else {
                link = getString(R.string.google_play_link) + pkg;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }

    void applyLanguage() {
        // The language is captured before any locale is set here, so the fallback stays the
        // language seen on the first call.
        if (language.isEmpty()) {
            language = Locale.getDefault().getLanguage();
        }
        // Preference values "0", "1" and "2" map to en, ru and de; the default "-1" or any other
        // value gives an empty string, which falls back to the captured language.
        String languageList = prefs.getString("language_list", "-1");
        Log.i(TAG, String.valueOf(languageList));

        String newLang;
        switch (languageList) {
            case "0":
                newLang = "en";
                break;
            case "1":
                newLang = "ru";
                break;
            case "2":
                newLang = "de";
                break;
            default:
                newLang = "";
                break;
        }

        Log.i(TAG, newLang);

        LocaleSetter.setLocale(this, (newLang.isEmpty()) ? language : newLang);

    }

    /**
     * Always true here, so only the use_dark_theme preference decides the theme.
     */
    boolean isDarkThemeAllowed() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);

        // Theme and locale are set before setContentView so the inflated layout uses them;
        // updateSensorStatus runs after it because it needs the layout's views.
        if (prefs.getBoolean("use_dark_theme", false) && isDarkThemeAllowed()) {
            setTheme(R.style.AppTheme_Dark);
        }

        applyLanguage();
        setContentView(R.layout.activity_main);

        // Paired with the unregister call in onDestroy.
        prefs.registerOnSharedPreferenceChangeListener(this);

        updateSensorStatus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        // peekInstance may return null, in which case there is nothing to clear.
        BitmapCache cache = BitmapCache.peekInstance();
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.action_about:
                startActivity(new Intent(this, AboutActivity.class));
                return true;
            case R.id.action_rate_app:
                openMarket(getPackageName());
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Theme and language are applied only in onCreate, so a change to either key recreates the
        // activity; other keys are ignored.
        if (key.equals("language_list")) {
            try {
                recreate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (key.equals("use_dark_theme")) {
            try {
                recreate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void updateSensorStatus() {
        int sensorCount = 0;
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // A missing sensor turns its indicator red. A present one adds to the count.
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            ((TextView) findViewById(R.id.accelerometerTextViewLed)).setTextColor(Color.RED);
        } else {
            sensorCount++;
        }
        if (sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) == null) {
            ((TextView) findViewById(R.id.lightTextViewLed)).setTextColor(Color.RED);
        } else {
            sensorCount++;
        }
        if (sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) == null) {
            ((TextView) findViewById(R.id.proximityTextViewLed)).setTextColor(Color.RED);
        } else {
            sensorCount++;
        }
        if (sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) == null) {
            ((TextView) findViewById(R.id.gyroscopeTextViewLed)).setTextColor(Color.RED);
        } else {
            sensorCount++;
        }
        // The magnetic field sensor has two indicators, and both turn red when it is missing.
        if (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) == null) {
            ((TextView) findViewById(R.id.magnetometerTextViewLed)).setTextColor(Color.RED);
            ((TextView) findViewById(R.id.magnetometer2TextViewLed)).setTextColor(Color.RED);
        } else {
            sensorCount++;
        }
        if (sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE) == null) {
            ((TextView) findViewById(R.id.pressureTextViewLed)).setTextColor(Color.RED);
        } else {
            sensorCount++;
        }
        // The full count runs on a separate thread, and the result is posted through runOnUiThread
        // because views may only be changed on the UI thread; the detection and package check then
        // run on that same thread after the count.
        Context context = getBaseContext();
        new Thread() {
            @Override
            public void run() {
                final int sensorCountFinal = SensorUtils.countSensorTypes(context);
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((TextView) findViewById(R.id.allSensorsCountButton)).setText(" " + sensorCountFinal);
                    }
                });

                HuaweiDetector.detect();
                ServicesChecker.checkPackages(context);
            }
        }.start();

        // The help text appears only when none of the six checked sensors exists; the background
        // count does not affect this.
        if (sensorCount <= 0) {
            TextView noSensorTextView = findViewById(R.id.noSensorHelp);
            TextView noSensorTextView2 = findViewById(R.id.noSensorHelp2);
            noSensorTextView.setVisibility(View.VISIBLE);
            noSensorTextView2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Button handlers: the plain versions open test screens, and the Info versions pass the
     * matching Sensor type to startSensorInfo.
     */
    public void startAccelerometerActivity(View view) {
        openActivity(view, AccelerometerSensorActivity.class);
    }

    public void startAccelerometerInfoActivity(View view) {
        startSensorInfo(view, Sensor.TYPE_ACCELEROMETER);
    }

    /**
     * Opens the full list screen with the "type" extra set to 16 instead of a single sensor type,
     * using the same error handling as startSensorInfo.
     */
    public void startAllSensorsInfoActivity(View view) {
        try {
            Intent intent = new Intent(this, ShowInfoListActivity.class);
            intent.putExtra("type", 16);
            startActivity(intent);
        } catch (Exception e) {
            System.err.println("Can't run activity");
            e.printStackTrace();
        }
    }

    public void startCompassActivity(View view) {
        openActivity(view, CompassSensorActivity.class);
    }

    public void startGyroscopeActivity(View view) {
        openActivity(view, GyroscopeSensorActivity.class);
    }

    public void startGyroscopeInfoActivity(View view) {
        startSensorInfo(view, Sensor.TYPE_GYROSCOPE);
    }

    public void startLightActivity(View view) {
        openActivity(view, LightSensorActivity.class);
    }

    public void startLightInfoActivity(View view) {
        startSensorInfo(view, Sensor.TYPE_LIGHT);
    }

    public void startMagnetometerActivity(View view) {
        openActivity(view, MagnetometerSensorActivity.class);
    }

    public void startMagnetometerInfoActivity(View view) {
        startSensorInfo(view, Sensor.TYPE_MAGNETIC_FIELD);
    }

    public void startPressureActivity(View view) {
        openActivity(view, PressureSensorActivity.class);
    }

    public void startPressureInfoActivity(View view) {
        startSensorInfo(view, Sensor.TYPE_PRESSURE);
    }

    public void startProximityActivity(View view) {
        openActivity(view, ProximitySensorActivity.class);
    }

    public void startProximityInfoActivity(View view) {
        startSensorInfo(view, Sensor.TYPE_PROXIMITY);
    }
}

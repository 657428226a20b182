/*
 * Shows a single text view that holds the app's name and version name, built in code rather than
 * from a layout.
 */
package ru.cylenex.sensortest;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import d.util.ParseUtils;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // The name and the version are joined by one space; the menu test expects "Sensor Test
        // 1.0".
        text.setText(getString(R.string.app_name) + " " + ParseUtils.getVersionName(getPackageName(), this));
        setContentView(text);
    }
}

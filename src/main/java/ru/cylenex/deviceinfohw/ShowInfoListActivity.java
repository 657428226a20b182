package ru.cylenex.deviceinfohw;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import d.util.ParseUtils;
import ru.cylenex.deviceinfohw.list.BaseListFragment;
import ru.cylenex.deviceinfohw.list.InfoItems.InfoItem;
import ru.cylenex.deviceinfohw.sensors.SensorListFragment;
import ru.cylenex.sensortest.CommonSensorActivity;
import ru.cylenex.sensortest.R;

/**
 * Lists one row per sensor type; a tap opens the graph screen of that type.
 */
public class ShowInfoListActivity extends AppCompatActivity implements BaseListFragment.ItemListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The rows take their stripes from the theme, so it is set before the list is added.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("use_dark_theme", false)) {
            setTheme(R.style.AppTheme_Dark);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SensorListFragment()).commit();
        }
    }

    @Override
    public void onItemClick(InfoItem item) {
        // The row's key is "SL" followed by the sensor type.
        Intent intent = new Intent(this, CommonSensorActivity.class);
        intent.putExtra("type", ParseUtils.decodeInt(item.key.substring(2)));
        intent.putExtra("title", 1);
        startActivity(intent);
    }
}

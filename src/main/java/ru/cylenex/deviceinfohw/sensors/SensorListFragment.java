/*
 * Lists the device's sensors, one row per sensor type, without icons and without auto-refresh.
 * provideItems builds the rows into a static cache shared by all instances. It collects the
 * distinct types from the full sensor list and sorts them ascending. For each type it takes the
 * default sensor and labels it with a normalized string type on Lollipop and later, or with a
 * type-name lookup before that.
 */
package ru.cylenex.deviceinfohw.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import d.util.logging.DebugLog;
import ru.cylenex.deviceinfohw.list.BaseListFragment;
import ru.cylenex.deviceinfohw.list.InfoItems;
import ru.cylenex.deviceinfohw.list.InfoItems.InfoItem;
import ru.cylenex.sensortest.R;
import ru.cylenex.sensortest.SensorUtils;

public class SensorListFragment extends BaseListFragment {
    private static final String TAG = SensorListFragment.class.getSimpleName();
    /**
     * Static, so once filled the list outlives this fragment and is shared by every instance.
     */
    private static List<InfoItem> itemCache = new ArrayList<>();

    @Override
    public void onResume() {
        // Turned off before super.onResume(), so the base never starts the timer.
        setAutoRefresh(false);
        super.onResume();
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.icon_fragment_item_list, container, false);
        // Called before setupList because the adapter copies the icon flag when it is built.
        hideIcons();
        setupList(view);
        return view;
    }

    @Override
    public List<InfoItem> provideItems() {
        DebugLog.debug(TAG, "provideDataItemList");

        // Once filled, the cache is returned without querying the sensor manager again.
        if (!itemCache.isEmpty()) return itemCache;

        Context context = getActivity();
        // Without an activity the empty cache is returned, so a later call can still fill it.
        if (context == null) return itemCache;

        // one entry per sensor type, using the default sensor of each type
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);

        List<Integer> types = new ArrayList<>(); // use List to sort.
        for (Sensor sensor : sensors) {
            int type = sensor.getType();
            // contains keeps each type once: types [1, 4, 1] give [1, 4].
            if (!types.contains(type)) {
                types.add(type);
            }
        }

        // Rows follow numeric type order, so [4, 1] becomes [1, 4].
        Collections.sort(types);

        for(int type: types) {
            Sensor sensorDefault = sensorManager.getDefaultSensor(type);
            // A type can appear in the list yet have no default sensor; such a type gets no row.
            if (sensorDefault != null) {

                String name = sensorDefault.getName();
                String vendor = sensorDefault.getVendor();

                // getStringType is only called on Lollipop and later; older versions map the int
                // type through SensorUtils.
                String label = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? SensorUtils.normalizeSensorName(sensorDefault.getStringType()) : SensorUtils.sensorTypeName(type);

                // The key is SL followed by the type number, for example SL1 for type 1.
                String key = "SL" + type;

                InfoItems.addItem(itemCache, key, label, name, vendor, null);
            }
        }

        return itemCache;
    }

}

/*
 * Tests the list of all sensor types that the main screen's count button opens, and the graph and
 * info screens reached from a row. The helpers are also used by SettingsActivityTest. add names a
 * registered sensor, and next checks the started intent's class and builds that activity. rows
 * lays the RecyclerView out at 480x800 so that its children exist, and color reads a row's solid
 * background.
 */
package ru.cylenex.sensortest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import ru.cylenex.deviceinfohw.ShowInfoListActivity;
import ru.cylenex.deviceinfohw.sensors.SensorListFragment;

@RunWith(RobolectricTestRunner.class)
public class ShowInfoListActivityTest {

    static Sensor add(int type, String name, String vendor) {
        Sensor sensor = Sensors.add(type);
        shadowOf(sensor).setName(name);
        // The vendor has no shadow setter call here and is written into the private field by
        // reflection.
        ReflectionHelpers.setField(sensor, "mVendor", vendor);
        return sensor;
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The component class is asserted first, so a wrong navigation fails right here, naming
        // both classes, instead of building the wrong screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The list's rows, laid out on a phone-sized screen. */
    static RecyclerView rows(ShowInfoListActivity list) {
        RecyclerView rows = Sensors.content(list);
        // measure(0, 0) passes an unspecified spec of size 0. The RecyclerView only creates child
        // rows once layout has run, which getChildAt needs.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        return rows;
    }

    static int color(View row) {
        // This assumes every row's background is a ColorDrawable.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    @Test
    public void listsOneStripedRowPerTypeAndOpensItsGraphAndInfo() {
        // the list is built once per process
        ReflectionHelpers.setStaticField(SensorListFragment.class, "itemCache", new ArrayList<>());
        Sensor light = add(Sensor.TYPE_LIGHT, "Light A", "Acme");
        add(Sensor.TYPE_GYROSCOPE, "Gyro", "Acme");
        // Two gyroscopes share one row, since there is one row per type, so these four sensors
        // give three rows.
        add(Sensor.TYPE_GYROSCOPE, "Gyro 2", "Acme");
        add(Sensor.TYPE_ACCELEROMETER, "Accel", "Bosch");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.allSensorsCountButton).performClick();
        ShowInfoListActivity list = next(main, ShowInfoListActivity.class);
        RecyclerView rows = rows(list);

        // The rows do not follow the order in which the sensors were added.
        assertEquals(3, rows.getChildCount());
        assertEquals("ACCELEROMETER", text(rows.getChildAt(0), R.id.id));
        assertEquals("GYROSCOPE", text(rows.getChildAt(1), R.id.id));
        assertEquals("LIGHT", text(rows.getChildAt(2), R.id.id));
        // A row's content is the sensor's name and its vendor on two lines.
        assertEquals("Light A\nAcme", text(rows.getChildAt(2), R.id.content));
        int even = list.getColor(R.color.colorBackground1);
        int odd = list.getColor(R.color.colorBackground2);
        // Even row indexes get colorBackground1 and odd ones get colorBackground2.
        assertEquals(even, color(rows.getChildAt(0)));
        assertEquals(odd, color(rows.getChildAt(1)));
        assertEquals(even, color(rows.getChildAt(2)));

        // the light row opens its graph, titled by the type, whose value follows a reading
        rows.getChildAt(2).performClick();
        CommonSensorActivity graph = next(list, CommonSensorActivity.class);
        assertEquals("LIGHT", graph.getTitle().toString());
        // The graph activity has already been set up by next, so its listener is registered before
        // this reading is sent.
        Sensors.send(graph, light, 250);
        CommonSensorActivity.GraphView view = Sensors.content(graph);
        CommonSensorActivity.GraphView.DrawThread thread = view.new DrawThread(view.getHolder());
        Canvas canvas = Sensors.draw(thread, 0);
        assertTrue(Sensors.texts(canvas).contains("250.0"));
        // The single value sent produces exactly one drawn path.
        assertEquals(1, shadowOf(canvas).getPathPaintHistoryCount());

        // its "i" circle, in the bottom right corner, opens the info of the type
        Sensors.tap(view, 470, 790);
        // The tap at (470, 790), 10 px in from the bottom right of the 480x800 frame, launches the
        // info screen for the light sensor added here.
        SensorInfoActivity info = next(graph, SensorInfoActivity.class);
        assertEquals("Light A", ((TextView) info.findViewById(R.id.nameTextView)).getText().toString());
    }
}

package ru.cylenex.sensortest;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app (see README): MainActivity in Robolectric, its host here, with the sensor types
 * that -Dsensors lists (accelerometer and light when not given) standing in for the device's, and
 * prints what the main screen shows, a line per row; a red status mark prints as "[red]".
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        for (String type : System.getProperty("sensors", "1,5").split(",")) {
            if (!type.trim().isEmpty()) Sensors.add(Integer.parseInt(type.trim()));
        }
        MainActivity activity = MainActivityTest.start();
        System.out.println();
        print(activity.getWindow().getDecorView());
    }

    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE || !(view instanceof ViewGroup)) return;
        ViewGroup group = (ViewGroup) view;
        StringBuilder row = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            print(child);
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                TextView text = (TextView) child;
                row.append(text.getText());
                if (text.getCurrentTextColor() == 0xFFFF0000) row.append(" [red]");
                row.append("   ");
            }
        }
        if (row.length() > 0) System.out.println(row.toString().trim());
    }
}

/*
 * Checks the pressure screen under Robolectric. Each test stores the unit preference, registers a
 * shadow pressure sensor, builds the activity and feeds it a reading through the SensorManager
 * shadow. It then draws one frame with a render thread that is never started onto an off-screen
 * canvas, and inspects the text and rectangles that canvas recorded. start writes the preference
 * before the activity is set up, so the preference is already in place when the screen is created.
 */
package ru.cylenex.sensortest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PressureSensorActivityTest {

    Sensor pressure;
    PressureSensorActivity activity;
    PressureSensorActivity.PressureView view;
    PressureSensorActivity.PressureView.PressureRenderThread thread;

    /**
     * The render thread is made as an inner instance of the content view and is never started, so
     * the tests pass each frame themselves through Sensors.draw.
     */
    void start(boolean mmHg) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("use_pressure_mm_hg", mmHg).commit();
        pressure = Sensors.add(Sensor.TYPE_PRESSURE);
        activity = Robolectric.buildActivity(PressureSensorActivity.class).setup().get();
        view = Sensors.content(activity);
        thread = view.new PressureRenderThread(view.getHolder());
    }

    @Test
    public void showsHectopascalsAndTheMarkerOnA900To1100Bar() {
        start(false);
        Sensors.send(activity, pressure, 1000);
        Canvas canvas = Sensors.draw(thread, 0);
        assertTrue(Sensors.texts(canvas).contains("1000.0 hPa"));
        // the marker, the last bar drawn, is halfway up the bar
        int barHeight = Resources.getSystem().getDisplayMetrics().heightPixels / 2;
        // 800 is the canvas height used by Sensors.draw, and 800 / 5 * 2 is 320 in integer
        // arithmetic, so the expected bar bottom is 320 plus half the bar height.
        int barBottom = 800 / 5 * 2 + barHeight / 2;
        // 1000 hPa is the midpoint of 900 to 1100, so the marker's top sits half a bar height
        // above the bottom, and a delta of 0 demands an exact pixel match.
        assertEquals(barBottom - Math.round(barHeight / 2f), shadowOf(canvas).getLastDrawnRect().top, 0);
    }

    @Test
    public void showsMillimetresOfMercuryWhenSet() {
        start(true);
        // 1013.25 hPa is one standard atmosphere, which equals 760 mmHg, so the conversion is
        // checked at a point with a known exact answer.
        Sensors.send(activity, pressure, 1013.25f);
        assertTrue(Sensors.texts(Sensors.draw(thread, 0)).contains("760.0 mmHg"));
    }

    @Test
    public void aTapOnTheBadgeOpensTheHelpAndAnotherClosesIt() {
        start(false);
        Sensors.send(activity, pressure, 1000);
        // Matching the help's first line is enough to tell whether the help is drawn at all.
        String help = Sensors.firstLine(R.string.help_pressure);
        assertFalse(Sensors.texts(Sensors.draw(thread, 0)).contains(help));

        // the badge sits in the top right corner: 1% in, a twentieth of the height wide
        Sensors.tap(view, 450, 10);
        assertTrue(Sensors.texts(Sensors.draw(thread, 1)).contains(help));
        // A second tap at the same point toggles the help off again, and each draw gets a new
        // frame number.
        Sensors.tap(view, 450, 10);
        assertFalse(Sensors.texts(Sensors.draw(thread, 2)).contains(help));
    }
}

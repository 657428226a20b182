/*
 * Shared Robolectric helpers for the screen tests. add registers a sensor with the application's
 * SensorManager shadow and should run before an activity is built. send then delivers a reading to
 * the listeners registered by that point. draw runs a single frame of a render thread onto a fresh
 * 480x800 bitmap, and texts reads back everything that canvas recorded as drawn text.
 */
package ru.cylenex.sensortest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ru.cylenex.sensortest.game.RenderThread;

/** Test helper: sensors and readings for Robolectric's SensorManager shadow, frames and taps. */
class Sensors {

    static Sensor add(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        // The sensor has to be registered before the activity is set up, so that the activity's
        // sensor lookups find it.
        shadowOf(manager).addSensor(sensor);
        return sensor;
    }

    static void send(Activity activity, Sensor sensor, float... values) {
        SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // The timestamp is fixed at 1, and only listeners registered for this sensor receive the
        // event.
        shadowOf(manager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(1).build(), sensor);
    }

    /** The screen's own view, which setContentView was given. */
    @SuppressWarnings("unchecked")
    static <T extends View> T content(Activity activity) {
        // The cast is unchecked, so a wrong T only fails with a ClassCastException where the
        // caller assigns the result.
        return (T) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static Canvas draw(RenderThread thread, int frame) {
        // 480x800 is the size that the tests' tap coordinates and bar positions are worked out
        // against.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        thread.onDraw(canvas, frame);
        return canvas;
    }

    static List<String> texts(Canvas canvas) {
        List<String> texts = new ArrayList<>();
        // The text history belongs to this canvas alone, so with a fresh canvas per draw it holds
        // a single frame's text.
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
        }
        return texts;
    }

    static String firstLine(int resId) {
        // A string without a newline comes back whole.
        return RuntimeEnvironment.getApplication().getString(resId).split("\n")[0];
    }

    static void tap(View view, float x, float y) {
        // Only an ACTION_UP event is sent, with no DOWN before it, and both its down time and
        // event time are 0.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Runs the main looper's work until done, as background threads post to it. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The loop runs at most 500 rounds of 10 ms, about five seconds, and then returns silently
        // even if done is still false.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

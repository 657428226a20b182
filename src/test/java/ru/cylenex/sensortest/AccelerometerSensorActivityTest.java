/*
 * Robolectric tests of the accelerometer ball game. Each test builds the activity, then drives its
 * GameLoop one frame at a time on a test canvas and reads back the circles and texts that were
 * drawn. The ball's position lives in static fields and its image in the shared BitmapCache, so
 * start() resets both before every activity it builds.
 */
package ru.cylenex.sensortest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import ru.cylenex.sensortest.game.BitmapCache;

@RunWith(RobolectricTestRunner.class)
public class AccelerometerSensorActivityTest {

    AccelerometerSensorActivity activity;
    AccelerometerSensorActivity.GameView view;
    AccelerometerSensorActivity.GameView.GameLoop loop;

    /**
     * Call it only after the test has registered the sensors it wants, because the activity is
     * built here; the loop is made directly and never started as a thread, so frames are drawn
     * only when the test asks for them.
     */
    void start() {
        // the ball starts at the field's centre, drawn as a circle until its image has loaded
        ReflectionHelpers.setStaticField(AccelerometerSensorActivity.class, "ballX", -1f);
        ReflectionHelpers.setStaticField(AccelerometerSensorActivity.class, "ballY", -1f);
        // With no ball image in the cache the ball is drawn as a circle, and ballX depends on
        // that.
        BitmapCache.getInstance().clear();
        activity = Robolectric.buildActivity(AccelerometerSensorActivity.class).setup().get();
        view = Sensors.content(activity);
        loop = view.new GameLoop(view.getHolder());
    }

    /** The field's centre circle comes first, then the ball. */
    static float ballX(Canvas canvas) {
        // Index 1 is the second circle drawn in the frame.
        return shadowOf(canvas).getDrawnCircle(1).centerX;
    }

    @Test
    public void theBallRollsByTheTiltAndScoresAGoal() {
        Sensor accelerometer = Sensors.add(Sensor.TYPE_ACCELEROMETER);
        start();
        float centre = ballX(Sensors.draw(loop, 0));
        // The ball starts at 240, half of the 480 width that the later bound also uses.
        assertEquals(240, centre, 0.01);

        // tilted to the right (negative x) the ball rolls right, and stays on the field
        Sensors.send(activity, accelerometer, -5, 0, 8.5f);
        Canvas canvas = Sensors.draw(loop, 2);
        assertTrue(ballX(canvas) > centre);
        assertTrue(Sensors.texts(canvas).contains("X: -5.0"));
        // These are enough frames for the ball to reach the right side; it stops at 480 - 480 /
        // 34, which is 480 - 14 = 466 with integer division.
        for (int frame = 3; frame < 2000; frame++) canvas = Sensors.draw(loop, frame);
        assertEquals(480 - 480 / 34, ballX(canvas), 0.01);

        // just below the top goal, tilted towards it: the ball goes in between the posts
        ReflectionHelpers.setStaticField(AccelerometerSensorActivity.class, "ballX", 240f);
        // The ball starts just below the top goal, and a y tilt of -9 carries it in within one
        // frame.
        ReflectionHelpers.setStaticField(AccelerometerSensorActivity.class, "ballY", 51f);
        Sensors.send(activity, accelerometer, 0, -9, 1);
        // The score is the first text drawn in a frame.
        assertEquals("score: 1", Sensors.texts(Sensors.draw(loop, 2000)).get(0));
    }

    @Test
    public void noDataHelpOpensAfter2200msUnlessDismissed() {
        Sensors.add(Sensor.TYPE_ACCELEROMETER);
        String help = Sensors.firstLine(R.string.help_sensor_no_data);

        start();
        // Frame 110 still lacks the help and frame 111 shows it, so the delay runs out between
        // those two frames.
        assertFalse(Sensors.texts(Sensors.draw(loop, 110)).contains(help));
        assertTrue(Sensors.texts(Sensors.draw(loop, 111)).contains(help));

        start();
        // A fresh activity that is tapped before the delay runs out never shows the help, even by
        // frame 200.
        Sensors.tap(view, 0, 400);
        assertFalse(Sensors.texts(Sensors.draw(loop, 200)).contains(help));
    }

    @Test
    public void inLandscapeATapOnTheDrawnBadgeOpensTheHelp() {
        Sensors.add(Sensor.TYPE_ACCELEROMETER);
        start();
        // An 800 by 480 canvas is wider than it is tall, which is the landscape case.
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
        loop.onDraw(canvas, 0);
        // the field is shifted right, the badge (the last circle) is not: it is at the view's top right
        ShadowCanvas.CirclePaintHistoryEvent badge =
                shadowOf(canvas).getDrawnCircle(shadowOf(canvas).getCirclePaintHistoryCount() - 1);
        // The badge's centre is 20 px in from the right edge of the 800 px canvas; tapping at that
        // drawn position opens the help on the next frame.
        assertEquals(780, badge.centerX, 0.01);
        Sensors.tap(view, badge.centerX, badge.centerY);
        assertTrue(Sensors.texts(Sensors.draw(loop, 1)).contains(Sensors.firstLine(R.string.help_sensor_no_data)));
    }

    @Test
    public void aBallImageOfItsDecodedSizeIsKeptDrawable() throws Exception {
        BitmapCache cache = BitmapCache.getInstance();
        cache.clear();
        // Loads the ball image through the same task the game uses, then waits until onPostExecute
        // has put it in the cache.
        cache.loadBitmapAsync(RuntimeEnvironment.getApplication().getResources(), R.drawable.football, 64, 64);
        Sensors.idleUntil(() -> cache.getBitmap(R.drawable.football) != null);
        // When createScaledBitmap returns the decoded bitmap itself, the loader must not recycle
        // it, or the cache would hold a bitmap that can no longer be drawn.
        assertFalse(cache.getBitmap(R.drawable.football).isRecycled());
    }

    @Test
    public void withoutASensorTheNotInstalledHelpShowsAtOnce() {
        start();
        List<String> texts = Sensors.texts(Sensors.draw(loop, 0));
        // With no accelerometer registered, the not-installed help shows on the very first frame,
        // with no no-data delay.
        assertTrue(texts.contains(Sensors.firstLine(R.string.help_sensor_not_installed)));
    }
}

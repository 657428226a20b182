/*
 * Exercises RenderThread's loop with real threads. A dynamic-proxy SurfaceHolder counts lockCanvas
 * calls and returns the given canvas or null. An anonymous subclass records every frame number
 * that onDraw receives. The assertions depend on sleeps and wide bounds, so they depend on timing.
 */
package ru.cylenex.sensortest.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RenderThreadTest {

    /**
     * Written by the render thread and read by the test thread, hence an atomic counter and a
     * copy-on-write list.
     */
    final AtomicInteger locks = new AtomicInteger();
    final List<Integer> frames = new CopyOnWriteArrayList<>();

    RenderThread start(Canvas canvas) {
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SurfaceHolder.class}, (proxy, method, args) -> {
                    if (method.getName().equals("lockCanvas")) locks.incrementAndGet();
                    // Every other holder method, unlockCanvasAndPost included, does nothing and
                    // returns null.
                    return method.getName().equals("lockCanvas") ? canvas : null;
                });
        RenderThread thread = new RenderThread(holder) {
            @Override
            public void onDraw(Canvas c, int frame) {
                frames.add(frame);
            }
        };
        // The 50 ms interval sets the frame rate that is expected below, and setRunning(true) is
        // called before start.
        thread.setInterval(50);
        thread.setRunning(true);
        thread.start();
        return thread;
    }

    static void stop(RenderThread thread) throws InterruptedException {
        thread.setRunning(false);
        // join waits at most one second, and the thread must have left its loop by then.
        thread.join(1000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void drawsAFrameEveryIntervalAndNoneWhilePaused() throws Exception {
        RenderThread thread = start(new Canvas());
        Thread.sleep(1000);
        // about 1000 / 50 frames, counted from 0
        int drawn = frames.size();
        // 1000 / 50 gives 20 frames in theory, and the range 12 to 22 allows for scheduling
        // delays.
        assertTrue("frames: " + drawn, drawn >= 12 && drawn <= 22);
        // Frame numbers run consecutively from 0, so the last one equals the count minus one.
        assertEquals(drawn - 1, (int) frames.get(drawn - 1));

        thread.setPaused(true);
        // The 100 ms wait lets any frame already in progress finish before the count is taken.
        Thread.sleep(100);
        drawn = frames.size();
        Thread.sleep(300);
        assertEquals(drawn, frames.size());
        assertTrue(thread.isAlive());

        thread.setPaused(false);
        Thread.sleep(300);
        assertTrue(frames.size() > drawn);
        stop(thread);
    }

    @Test
    public void withoutACanvasItSkipsFramesWithoutSpinning() throws Exception {
        RenderThread thread = start(null);
        Thread.sleep(500);
        stop(thread);
        assertTrue(frames.isEmpty());
        // 500 ms at a 50 ms interval is about 10 tries, so a limit of 15 shows that a null canvas
        // still waits out the interval instead of retrying at once.
        assertTrue("tries: " + locks.get(), locks.get() <= 15);
    }
}

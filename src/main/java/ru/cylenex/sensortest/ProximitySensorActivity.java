/*
 * Shows the proximity reading as a lamp picture over a circle that is filled with a glowing
 * gradient when the value is above 0.1, plus a numeric label, redrawn by a render thread on a
 * SurfaceView. onSensorChanged writes the static proximityValue and the hasData flag, and the
 * render thread and the touch handler read them; no locking guards these fields. A help overlay is
 * driven by helpShown, helpState and messageLines, which the back key, taps on the "?" badge and
 * the render thread all change. The sensor listener is registered in onResume and removed in
 * onPause, while the render thread starts and stops with the surface and is paused with the
 * activity.
 */
package ru.cylenex.sensortest;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import d.util.ParseUtils;
import ru.cylenex.sensortest.game.BitmapCache;

public class ProximitySensorActivity extends AppCompatActivity implements SensorEventListener {
    private static final String TAG = ProximitySensorActivity.class.getSimpleName();
    /**
     * Static, so it outlives an activity instance; onCreate resets it to 0 so a new screen does
     * not start with the previous reading.
     */
    private static float proximityValue = 0;

    /**
     * True while the help or message overlay covers the screen in place of the "?" badge.
     */
    private boolean helpShown = false;
    /**
     * 0 means no automatic message has been shown, 1 means the render thread opened the no-data
     * message itself, and -1 means the user dismissed the overlay, which stops the render thread
     * from reopening it; any data resets it to 0.
     */
    private int helpState = 0;
    /**
     * Set by the first proximity event and never cleared; selects the value label over noDataText,
     * and helpLines over messageLines in the overlay.
     */
    boolean hasData = false;
    String[] helpLines = null;
    /**
     * Null until a missing sensor, a badge tap without data or the render thread's timeout fills
     * it; once non-null it also blocks the automatic no-data message.
     */
    String[] messageLines = null;
    private String unitLabel, noDataText;

    private SensorManager sensorManager;
    private Sensor proximitySensor;
    /**
     * Overwritten in onCreate by SensorUtils.getSensorDelay before any registration happens.
     */
    private int sensorDelay = SensorManager.SENSOR_DELAY_NORMAL;
    private ProximityView view;
    private BitmapCache bitmapCache;
    /**
     * Target size for the lamp bitmap: a third of the display width, with the height kept at a
     * 460:300 ratio.
     */
    private int lampWidth, lampHeight;

    private void registerSensor(Sensor sensor) {
        // Without a proximity sensor, nothing is registered; initSensor has already set up the
        // not-installed message for that case.
        if (sensor != null) sensorManager.registerListener(this, sensor, sensorDelay);
    }

    private void initSensor() {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // Without a sensor, the overlay opens at once with the not-installed text, so the user
        // sees why nothing changes.
        if (proximitySensor == null) {
            Log.i(TAG, "PROXIMITY sensor not found");
            messageLines = getString(R.string.help_sensor_not_installed).split("\n");
            helpShown = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open overlay and marks it dismissed (helpState -1), so the render
        // thread will not reopen it; only a second press leaves the activity.
        if (helpShown) {
            helpShown = false;
            helpState = -1;
        }
        else {
			super.onBackPressed();
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_activity_proximity_sensor);
        sensorDelay = SensorUtils.getSensorDelay();
        unitLabel = getResources().getString(R.string.unit_proximity);
        noDataText = getResources().getString(R.string.no_input_data);
        helpLines = getString(R.string.help_proximity).split("\n");
        proximityValue = 0;
        // Example: a display 1080 pixels wide gives lampWidth 360 and lampHeight 360 * 460 / 300 =
        // 552. The system display metrics are used, not the view's size.
        lampWidth = Resources.getSystem().getDisplayMetrics().widthPixels / 3;
        lampHeight = lampWidth * 460 / 300;
        bitmapCache = BitmapCache.getInstance();
        // Runs before the view is built; sensorManager must exist before onResume and onPause use
        // it.
        initSensor();
        view = new ProximityView(this);
        setContentView(view);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops sensor events while paused; onResume registers the listener again.
        sensorManager.unregisterListener(this);
        if (view != null) {
            view.pauseRendering();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerSensor(proximitySensor);
        if (view != null) {
            view.resumeRendering();
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        // do nothing
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_PROXIMITY:
                // Only the first value of the event is used as the reading.
                proximityValue = event.values[0];
                if (!hasData) hasData = true;
                break;
        }
    }

    /**
     * Draw the view in the SurfaceView
     */
    class ProximityView extends SurfaceView implements SurfaceHolder.Callback {
        final int backgroundColor = Color.rgb(128, 140, 150);
        private boolean helpEnabled = true;
        /**
         * The badge's touch box, which the render thread sets each frame while the badge is drawn;
         * all zero until then.
         */
        private int buttonX = 0, buttonY = 0, buttonRadius = 0;
        private Rect textBounds = new Rect();
        private ProximityRenderThread renderThread;

        Paint fillPaint, textPaint, strokePaint, buttonPaint, helpPaint;
        boolean labelVisible;
        String statusText;


        public ProximityView(Context context) {
            super(context);
            // adding the callback (this) to the surface holder to intercept events
            getHolder().addCallback(this);

            // create the Paint and set its color
            fillPaint = new Paint();

            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);

            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(Color.WHITE);

            buttonPaint = new Paint();
            buttonPaint.setStyle(Paint.Style.FILL);
            buttonPaint.setColor(Color.rgb(60, 60, 60));

            helpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            helpPaint.setStyle(Paint.Style.FILL);
            helpPaint.setColor(Color.WHITE);
            helpPaint.setTextAlign(Paint.Align.LEFT);

            labelVisible = true;

            // Fills statusText before the first frame; onDraw refreshes it on every frame anyway.
            updateStatusText();
        }

        public void pauseRendering() {
            // Force the render thread to be paused
            if (renderThread != null) {
                renderThread.setPaused(true);
            }
        }

        public void resumeRendering() {
            // Let the render thread continue
            if (renderThread != null) {
                renderThread.setPaused(false);
            }
        }

        void updateStatusText() {
            // The reading goes through ParseUtils.normalize and is then formatted to one decimal
            // in the default locale, so a normalized 5 shows as "5.0" (or "5,0") followed by the
            // unit.
            this.statusText = String.format("%.01f", ParseUtils.normalize(proximityValue))
                                        + " " + unitLabel;
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            int action = e.getAction();

            // Down, move, cancel and outside events are consumed without any action, so the
            // gesture stays with this view and only the up event acts.
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    return true;
                case MotionEvent.ACTION_UP:
                    float x = e.getX(),
                          y = e.getY();

                    // The hit test is a box, not a circle: x spans buttonX to buttonX + radius,
                    // and y spans buttonY ± radius. On a 1080x1920 canvas with a radius of 96, x
                    // runs from 974 to 1070 and y from -77 to 115.
                    boolean inRadius = x >= buttonX && x <= buttonX + buttonRadius;
                    if (inRadius) inRadius = y >= buttonY - buttonRadius && y <= buttonY + buttonRadius;

                    // A tap on the badge while the overlay is closed opens it; any up event that
                    // misses the badge, or any up event while the overlay is open, closes it and
                    // marks it dismissed.
                    if (inRadius && !helpShown) {
                        helpShown = true;
                        // Without data the overlay shows messageLines, so they are refilled here
                        // with the reason: no data yet, or no sensor at all.
                        if (!hasData) {
                            if (proximitySensor != null) {
                                String str = getString(R.string.help_sensor_no_data);
                                messageLines = str.split("\n");
                            } else {
                                String str = getString(R.string.help_sensor_not_installed);
                                messageLines = str.split("\n");
                            }
                        }
                    } else {
                        helpState = -1;
                        helpShown = false;
                    }
                    return true;
            }
            return super.onTouchEvent(e);
        }

        /**
         * called when the surface changes
         **/
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        }

        /**
         * called when the surface is created
         **/
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // A new thread is made for each surface, since a Java Thread that has finished cannot
            // be started again.
            renderThread = new ProximityRenderThread(getHolder());

            // The lamp is loaded in the background only if the shared cache lacks it; until it
            // arrives, onDraw lays out with lampWidth and lampHeight and skips the bitmap.
            if (bitmapCache.getBitmap(R.drawable.lamp) == null) {
                bitmapCache.loadBitmapAsync(getResources(), R.drawable.lamp, lampWidth, lampHeight);
            }

            renderThread.setRunning(true);
            renderThread.start();
        }

        /**
         * called when the surface is destroyed
         **/
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            boolean retry = true;
            // Asks the thread to stop, then joins, retrying after each interruption; join returns
            // only once the thread has ended, so surfaceDestroyed does not return while the thread
            // still runs.
            renderThread.setRunning(false);
            while (retry) {
                try {
                    renderThread.join();
                    retry = false;
                } catch (InterruptedException e) {
                    // we will try it again and again...
                }
            }
        }

        class ProximityRenderThread extends ru.cylenex.sensortest.game.RenderThread {
            public ProximityRenderThread(SurfaceHolder surfaceHolder) {
                super(surfaceHolder);
                // The frame interval handed to the base thread; onDraw multiplies it by the frame
                // count to time the automatic no-data message.
                setInterval(300);
            }

            @Override
            public void onDraw(Canvas c, int frame) {
                // Layout is scaled from the canvas. Example for 1080x1920: lineSpacing 96,
                // centerPart 216, circle radius 432, stroke 8.
                int w = c.getWidth(),
                    h = c.getHeight(),
                    lineSpacing = h / 20,
                    centerPart  = w / 5;
                int h2 = h / 2,
                    w2 = w / 2;

                c.drawColor(backgroundColor);

                Bitmap lampBitmap = bitmapCache.getBitmap(R.drawable.lamp);
                int lampBitmapWidth = lampWidth,
                    lampBitmapHeight = lampHeight,
                    lampTop = h2 / 2;

                if (lampBitmap != null) {
                    lampBitmapWidth = lampBitmap.getWidth();
                    lampBitmapHeight = lampBitmap.getHeight();
                }

                if (w <= h) {
                    // Tall portrait when h / 1.7 >= w. For 1080x1920, 1920 / 1.7 ≈ 1129 >= 1080,
                    // so with a 552-pixel lamp lampTop goes from 480 to 664, and the circle centre
                    // sits at 848.
                    if (!(h / 1.7 < w)) { // tall portrait screen
                        lampTop += lampBitmapHeight / 3;
                    }
                }

                int circleCenterX = w2,
                    circleCenterY = lampTop + lampBitmapHeight / 3;

                int circleRadius = 2 * centerPart;
                int circleThickness = circleRadius / 50;

                strokePaint.setStrokeWidth(circleThickness);
                c.drawCircle(circleCenterX, circleCenterY, circleRadius, strokePaint);

                // A reading above 0.1 fills the circle, first in solid white and then with a
                // half-transparent white-to-yellow radial gradient over it; otherwise only the
                // outline shows.
                if (proximityValue > 0.1) {
                    // Clears the shader and dither from the previous frame, which would otherwise
                    // tint the solid fill with the old gradient.
                    fillPaint.reset(); //remove dither + shader
                    fillPaint.setColor(Color.WHITE);
                    fillPaint.setAntiAlias(true);
                    c.drawCircle(circleCenterX, circleCenterY, circleRadius, fillPaint);

                    int colorStart = Color.argb(128, 0xff, 0xff, 0xff);
                    int colorEnd   = Color.argb(128, 0xff, 0xff, 0x64);

                    Shader radial = new RadialGradient(circleCenterX, circleCenterY, circleRadius, colorStart, colorEnd, Shader.TileMode.CLAMP);
                    fillPaint.setDither(true);
                    fillPaint.setShader(radial);

                    c.drawCircle(circleCenterX, circleCenterY, circleRadius, fillPaint);
                }

                if (lampBitmap != null) c.drawBitmap(lampBitmap, w2 - lampBitmapWidth / 2, lampTop, fillPaint);

                if (labelVisible) {
                    updateStatusText(); //force update
                    // The label sits one lamp height below the circle centre, with its baseline
                    // one text size lower; the no-data text uses two thirds of the size.
                    int labelY = circleCenterY + lampBitmapHeight;
                    textPaint.setTextSize(hasData ? lineSpacing : 2 * lineSpacing / 3);
                    c.drawText(hasData ? statusText : noDataText, w2, labelY + textPaint.getTextSize(), textPaint);
                }

                // With an interval of 300 the product first passes 2200 at frame 8 (2400). The
                // message then opens only if no data has arrived, no overlay is open, it has not
                // been dismissed and no message is already set.
                if (!helpShown && getInterval() * frame > 2200 && !hasData && helpState == 0 && messageLines == null) {
                    String str = getString(R.string.help_sensor_no_data);
                    messageLines = str.split("\n");
                    helpShown = true;
                    helpState = 1;
                }
                // Once readings arrive, an earlier dismissal no longer counts.
                if (hasData) helpState = 0;

                if (helpEnabled && helpLines != null) {
                    helpPaint.setTextSize(lineSpacing / 2);
                    if (!helpShown) {
                        // The badge geometry is recomputed each frame from the canvas, so the
                        // touch box follows what drawBadge draws; buttonX is moved left by the
                        // radius to the box's left edge.
                        buttonX = TextDrawer.getRightInset(w);
                        buttonY = TextDrawer.getTopInset(h);
                        buttonRadius = TextDrawer.getBadgeRadius(lineSpacing);
                        buttonX -= buttonRadius;
                        TextDrawer.drawBadge(c, lineSpacing, buttonPaint, helpPaint, textBounds);
                    } else {
                        // With data the overlay shows the general help; without data it shows the
                        // stored reason.
                        TextDrawer.drawMessage(c, buttonPaint, helpPaint, hasData ? helpLines : messageLines);
                    }
                }
            }
        }
    }
}

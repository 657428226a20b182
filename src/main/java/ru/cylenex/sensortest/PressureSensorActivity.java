/*
 * Reads the device's pressure sensor and shows the value on a SurfaceView as a three-band vertical
 * bar with a white marker, a numeric reading below it, and a help badge or help message.
 * onSensorChanged stores the newest value in a static field. A render thread, started when the
 * surface is created, redraws the whole frame each cycle from that field and from the activity's
 * help flags. The fields helpVisible, helpState and activeHelpLines are shared between the UI
 * thread (touch and back handling) and the render thread. onResume registers the listener and
 * resumes drawing, and onPause undoes both.
 */
package ru.cylenex.sensortest;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import ru.cylenex.sensortest.game.RenderThread;

public class PressureSensorActivity
        extends androidx.appcompat.app.AppCompatActivity
        implements SensorEventListener {

    private static final String TAG = PressureSensorActivity.class.getSimpleName();

    /**
     * When true, the render thread draws a help message instead of the help badge; touch, back and
     * the render thread all change it.
     */
    private boolean helpVisible = false;
    /**
     * 0 lets the render thread open the automatic no-data message, 1 marks that it did, and -1
     * marks a user dismissal; arriving data resets it to 0.
     */
    private int helpState = 0;
    boolean hasSensorData = false;
    /**
     * Shown once data has arrived; activeHelpLines is shown before that, and once it is non-null
     * the automatic message is not opened again.
     */
    String[] pressureHelpLines = null;
    String[] activeHelpLines = null;
    /**
     * Set once in onCreate from the screen height: for a 1920 px screen the bar is 960 px tall and
     * 480 px wide.
     */
    private int barWidth;
    private int barHeight;

    private int sensorDelay = SensorManager.SENSOR_DELAY_NORMAL;
    private SensorManager sensorManager;
    private Sensor pressureSensor;
    private String unitLabel;
    private String noDataText;
    boolean useMmHg;
    private PressureView pressureView;

    /**
     * Written by the sensor callback and read by the render thread every frame; before any event
     * it is 0, which the clamp in onDraw turns into 900.
     */
    private static float lastPressure;

    /**
     * pressureSensor is null on devices without the sensor, and onResume passes it here unchanged.
     */
    private void registerSensor(Sensor sensor) {
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, sensorDelay);
        }
    }

    private void initSensor() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        // With no sensor, help opens at once with the not-installed text, and the non-null
        // activeHelpLines blocks the later automatic no-data message.
        if (pressureSensor == null) {
            Log.i(TAG, "PRESSURE sensor not found");
            String msg = getString(R.string.help_sensor_not_installed);
            activeHelpLines = msg.split("\n");
            helpVisible = true;
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onBackPressed() {
        // Back closes help first; helpState -1 keeps the render thread from reopening the
        // automatic message.
        if (helpVisible) {
            helpVisible = false;
            helpState = -1;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.title_activity_pressure_sensor);

        sensorDelay = SensorUtils.getSensorDelay();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        useMmHg = prefs.getBoolean("use_pressure_mm_hg", false);
        // The unit and the mmHg flag are read only here, so a changed preference takes effect only
        // when onCreate runs again.
        unitLabel = !useMmHg
                ? getResources().getString(R.string.unit_pressure)
                : getResources().getString(R.string.unit_pressure_mm);
        noDataText = getResources().getString(R.string.no_input_data);

        pressureHelpLines = getString(R.string.help_pressure).split("\n");

        // Uses the full display height rather than the view's, so the bar size is fixed before any
        // surface exists.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int screenHeight = metrics.heightPixels;
        barHeight = screenHeight / 2;
        barWidth = barHeight / 2;

        // Runs before the view is created so the help state is already set when the first frame is
        // drawn.
        initSensor();

        pressureView = new PressureView(this);
        setContentView(pressureView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // sensorManager is assigned in every onCreate, so it is non-null here even when the sensor
        // is missing.
        sensorManager.unregisterListener(this);
        if (pressureView != null) {
            pressureView.pauseDrawing();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerSensor(pressureSensor);
        if (pressureView != null) {
            pressureView.resumeDrawing();
        }
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType() != Sensor.TYPE_PRESSURE) {
            return;
        }

        // For TYPE_PRESSURE, values[0] is the pressure in hPa.
        lastPressure = event.values[0];

        if (!hasSensorData) {
            hasSensorData = true;
        }
    }

    class PressureView extends SurfaceView implements SurfaceHolder.Callback {
        final int backgroundColor = Color.rgb(128, 140, 150);
        final int blueColor = Color.rgb(50, 50, 250);
        final int greenColor = Color.rgb(50, 250, 50);
        final int redColor = Color.rgb(250, 50, 50);

        private boolean helpEnabled = true;
        /**
         * Button geometry is written by the render thread whenever it draws the badge and read by
         * onTouchEvent; all three stay 0 until the first badge frame.
         */
        private int buttonLeft = 0;
        private int buttonCenterY = 0;
        private int buttonRadius = 0;
        private Rect textBounds = new Rect();

        Paint barPaint;
        Paint textPaint;
        Paint labelPaint;
        String pressureText;

        Paint framePaint;
        boolean showReading;

        private PressureRenderThread drawThread;

        public PressureView(Context context) {
            super(context);
            getHolder().addCallback(this);

            this.barPaint = new Paint();

            this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.textPaint.setStyle(Paint.Style.FILL);
            this.textPaint.setColor(Color.WHITE);
            this.textPaint.setTextAlign(Paint.Align.CENTER);

            this.framePaint = new Paint();
            this.framePaint.setStyle(Paint.Style.FILL);
            this.framePaint.setColor(Color.rgb(60,60,60));

            this.labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.labelPaint.setStyle(Paint.Style.FILL);
            this.labelPaint.setColor(Color.WHITE);
            this.labelPaint.setTextAlign(Paint.Align.LEFT);

            this.showReading = true;
            // Gives a starting "0.0" text before the first reading.
            updateReading(0.0);
        }

        public void pauseDrawing() {
            if (this.drawThread != null) {
                this.drawThread.setPaused(true);
            }
        }

        /**
         * hPa times 100 gives pascals, and dividing by 133.322 Pa per mmHg converts them: 1013.25
         * hPa becomes 101325 / 133.322 ≈ 760.0.
         */
        void updateReading(double lastPressure) {
            this.pressureText = ( !useMmHg
                    ? String.format("%.01f", lastPressure)
                    : String.format("%.01f", lastPressure * 100 / 133.322)
            ) + " " + unitLabel;
        }

        public void resumeDrawing() {
            if (this.drawThread != null) {
                this.drawThread.setPaused(false);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The other gestures are consumed so that the view keeps receiving the final
            // ACTION_UP.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    return true;

                case MotionEvent.ACTION_UP:
                    boolean isButtonTouched = false;
                    float x = event.getX();
                    float y = event.getY();

                    // The hit box spans one radius horizontally from buttonLeft and the full
                    // diameter vertically around buttonCenterY.
                    isButtonTouched = x >= buttonLeft
                            && x <= (buttonLeft + buttonRadius)
                            && y >= (buttonCenterY - buttonRadius)
                            && y <= (buttonCenterY + buttonRadius);
                    // Any other release closes help and sets helpState to -1, including a tap away
                    // from the button while help is hidden.
                    if (isButtonTouched && !helpVisible) {
                        helpVisible = true;
                        // When data exists, the render thread shows pressureHelpLines, so
                        // activeHelpLines is only refreshed while there is none.
                        if (!hasSensorData) {
                            if (pressureSensor != null) {
                                String msg = getString(R.string.help_sensor_no_data);
                                activeHelpLines = msg.split("\n");

                            } else {
                                String msg = getString(R.string.help_sensor_not_installed);
                                activeHelpLines = msg.split("\n");
                            }
                        }
                    } else {
                        helpState = -1;
                        helpVisible = false;
                    }
                    return true;

                default:
                    return super.onTouchEvent(event);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // A new thread is built for each surface because a finished Java thread cannot be
            // started again.
            drawThread = new PressureRenderThread(getHolder());
            drawThread.setRunning(true);
            drawThread.start();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            boolean retry = true;
            drawThread.setRunning(false);

            // Joining until it succeeds ensures that no frame is drawn after this callback returns
            // and the surface goes away.
            while (retry) {
                try {
                    drawThread.join();
                    retry = false;
                } catch (InterruptedException e) {
                }
            }
        }


        class PressureRenderThread extends RenderThread {

            public PressureRenderThread(SurfaceHolder surfaceHolder) {
                super(surfaceHolder);
                setInterval(300);
            }

            @Override
            public void onDraw(Canvas c, int cyclesCount) {
                int w = c.getWidth();
                int h = c.getHeight();
                // pxSize is the base text unit: a 1800 px canvas gives 90, and the label uses half
                // of it.
                int pxSize = h / 20;
                int strokeWidth = w / 100;
                int center = w / 2;
                // Integer division happens first: h = 1800 gives 360 * 2 = 720.
                int y0 = h/5 * 2;

                c.drawColor(backgroundColor);

                int barLeft = center - barWidth / 2;
                // barBottom is the bar's bottom edge, which puts the bar's vertical centre at y0,
                // two fifths down the canvas.
                int barBottom = y0 + barHeight / 2;
                int pressureVal = 0;

                barPaint.setStyle(Paint.Style.STROKE);
                barPaint.setStrokeWidth(strokeWidth);
                barPaint.setColor(Color.WHITE);

                // The frame is widened by half a stroke on every side so the stroke sits around
                // the coloured bands rather than over them.
                c.drawRect(barLeft - strokeWidth / 2, barBottom + strokeWidth / 2,
                        barLeft + barWidth + strokeWidth / 2, barBottom  - barHeight - strokeWidth / 2, barPaint);

                // Integer steps: for barHeight 400 each band is 133 px, so the three bands cover
                // 399 px.
                int barStep = barHeight / 3;
                barPaint.setStyle(Paint.Style.FILL);
                barPaint.setColor(blueColor);
                c.drawRect(barLeft, barBottom, barLeft + barWidth, barBottom - barStep, barPaint);
                barPaint.setColor(greenColor);
                c.drawRect(barLeft, barBottom - barStep, barLeft + barWidth, barBottom - (2 * barStep), barPaint);
                barPaint.setColor(redColor);
                c.drawRect(barLeft, barBottom - (2 * barStep), barLeft + barWidth, barBottom - (3 * barStep), barPaint);

                // Clamping to 900–1100 hPa keeps the marker inside the bar; the initial 0 lands on
                // the bottom edge.
                pressureVal = Math.round(lastPressure);
                if (pressureVal > 1100) {
                    pressureVal = 1100;
                } else if (pressureVal < 900) {
                    pressureVal = 900;
                }
                // Maps the clamped value linearly onto the bar height. With barHeight 400 and 1000
                // hPa, this gives 400 * 100 / 200 = 200 px above barBottom.
                float markerHeight = 1.0f*barHeight * (pressureVal - 900) / (1100 - 900);
                // This equals barBottom minus markerHeight, so higher pressure moves the marker
                // upward.
                int y = y0 + barHeight/2 - Math.round(markerHeight);
                barPaint.setColor(Color.WHITE);
                c.drawRect(barLeft, y, barLeft + barWidth, y + strokeWidth, barPaint);


                if (showReading) {
                    // slow down the change
                    if (cyclesCount % 2 == 0) {
                        updateReading(lastPressure);
                    }
                    // The no-data text is drawn at two thirds of the size, for example 60 instead
                    // of 90.
                    float textSize = hasSensorData ? pxSize : pxSize * 2 / 3;
                    textPaint.setTextSize(textSize);
                    String text = hasSensorData ? pressureText : noDataText;

                    // The baseline sits one and a half text sizes below the bar's bottom edge.
                    c.drawText(text, center, y0 + barHeight / 2 + textPaint.getTextSize() * 3f / 2, textPaint);
                }


                // any message ?
                if (!helpVisible && getInterval() * cyclesCount > 2200 && !hasSensorData && helpState == 0 && activeHelpLines == null) {
                    String msg = getString(R.string.help_sensor_no_data);
                    activeHelpLines = msg.split("\n");
                    helpVisible = true;
                    helpState = 1;
                }
                // Data arriving re-arms the automatic message in case the data stops later.
                if (hasSensorData) {
                    helpState = 0;
                }

                if (helpEnabled && pressureHelpLines != null) {
                    labelPaint.setTextSize(pxSize / 2);
                    if (!helpVisible) {
                        // The badge position is stored on each badge frame for the touch hit test,
                        // with buttonLeft moved left by one radius.
                        buttonLeft = TextDrawer.getRightInset(w);
                        buttonCenterY = TextDrawer.getTopInset(h);
                        buttonRadius = TextDrawer.getBadgeRadius(pxSize);
                        buttonLeft -= buttonRadius;
                        TextDrawer.drawBadge(c, pxSize,
                                framePaint, labelPaint, textBounds);
                    } else {
                        // The pressure help is used once data exists; before that, the
                        // sensor-status text is used.
                        String[] lines = hasSensorData ? pressureHelpLines : activeHelpLines;
                        TextDrawer.drawMessage(c,
                                framePaint, labelPaint, lines);
                    }
                }
            }
        }
    }
}

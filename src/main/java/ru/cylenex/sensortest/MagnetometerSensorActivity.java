/*
 * Shows live magnetic field strength from the device's default magnetometer as a vertical
 * four-colour bar with a white marker and a numeric readout. The sensor listener writes the latest
 * x, y and z readings into static fields and sets hasData. A DrawThread, started when the surface
 * is created, reads those fields on each frame, computes the magnitude and redraws the whole
 * scene. The help display depends on shared flags (showingHelp, helpState, messageLines) that the
 * touch handler, the back key and the draw loop all read and change. The listener is registered in
 * onResume and removed in onPause, which also pauses the draw thread.
 */
package ru.cylenex.sensortest;

import android.content.Context;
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
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import ru.cylenex.sensortest.game.RenderThread;
import ru.cylenex.sensortest.game.SensorMath;

public class MagnetometerSensorActivity extends androidx.appcompat.app.AppCompatActivity
        implements SensorEventListener {
    private static final String TAG = MagnetometerSensorActivity.class.getSimpleName();
    private SensorManager sensorManager;
    private MagnetometerView view;
    /**
     * The bar height is half the screen height in pixels, taken from the system display metrics
     * rather than the canvas, and barWidth is half of that; for example, 1920 px gives a bar 960
     * px tall and 480 px wide.
     */
    private int barHeight;
    private int barWidth;

    private Sensor magnetometer;

    private String unitText;
    private String noInputText;
    private boolean showingHelp = false;
    /**
     * helpState becomes -1 after the user dismisses help, which stops the automatic no-data
     * message; onDraw resets it to 0 whenever data is present.
     */
    private int helpState = 0; // 1: no data help shown
    boolean hasData = false;
    /**
     * helpLines is drawn once data arrives; messageLines holds the sensor-missing or no-data text
     * and is drawn while hasData is false.
     */
    String[] helpLines = null;
    String[] messageLines = null;

    private int sensorDelay = SensorManager.SENSOR_DELAY_NORMAL;

    /**
     * These are static, so readings outlive the activity instance; a new instance draws the last
     * values until its own first event, while hasData starts false so the readout shows the
     * no-input text.
     */
    private static float mX = 0, mY = 0, mZ = 0;

    /**
     * A null sensor is skipped, so missing hardware leaves the view in its no-data state.
     */
    private void registerSensor(Sensor sensor) {
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, sensorDelay);
        }
    }

    private void initSensor() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // Without a magnetometer the not-installed message shows at once; because messageLines is
        // then non-null, the timed no-data help in onDraw never replaces it.
        if (magnetometer == null) {
            Log.i(TAG, "MAGNETOMETER sensor not found");
            String message = getString(R.string.help_sensor_not_installed);
            messageLines = message.split("\n");
            showingHelp = true;
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open help panel and marks help as dismissed; only a second press
        // leaves the activity.
        if (showingHelp) {
            showingHelp = false;
            helpState = -1; // help shown last. Do not show more
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_activity_magnetometer_sensor);

        sensorDelay = SensorUtils.getSensorDelay();

        unitText = getResources().getString(R.string.unit_magnetometer);
        noInputText = getResources().getString(R.string.no_input_data);

        helpLines = getString(R.string.help_magnetometer).split("\n");
        barHeight = Resources.getSystem().getDisplayMetrics().heightPixels / 2;
        barWidth = barHeight / 2;

        initSensor();
        view = new MagnetometerView(this);
        setContentView(view);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Updates stop while the activity is in the background; the draw thread is only paused
        // here and is ended by surfaceDestroyed.
        sensorManager.unregisterListener(this);
        if (view != null) {
            view.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerSensor(magnetometer);

        // drawThread is null until surfaceCreated, so resume or pause before then does nothing.
        if (view != null) {
            view.resume();
        }
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // The type check guards against events from any other sensor; values 0 to 2 are the field
        // along the device's x, y and z axes.
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            mX = event.values[0];
            mY = event.values[1];
            mZ = event.values[2];

            if (!hasData) {
                hasData = true;
            }
        }
    }

    class MagnetometerView extends SurfaceView implements SurfaceHolder.Callback {
        private Rect bounds = new Rect();
        private boolean helpEnabled = true;
        final int redColor = Color.rgb(250, 50, 50);
        final int orangeColor = Color.rgb(250, 150, 50);
        final int greenColor = Color.rgb(50, 250, 50);
        final int blueColor = Color.rgb(50, 50, 250);
        final int backgroundColor = Color.rgb(128, 140, 150);
        /**
         * These hold the help badge's hit area and are recomputed by onDraw while help is hidden;
         * until the first such frame all three are 0, so only the point (0,0) counts as inside.
         */
        private int originX = 0;
        private int originY = 0;
        private int touchRadius = 0;
        Paint barPaint;
        Paint textPaint;
        Paint panelPaint;
        Paint helpPaint;
        boolean showValue;

        private DrawThread drawThread;
        String valueText;

        public MagnetometerView(Context context) {
            super(context);
            getHolder().addCallback(this);

            barPaint = new Paint();

            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);

            panelPaint = new Paint();
            panelPaint.setStyle(Paint.Style.FILL);
            panelPaint.setColor(Color.rgb(60, 60, 60));

            helpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            helpPaint.setStyle(Paint.Style.FILL);
            helpPaint.setColor(Color.WHITE);
            helpPaint.setTextAlign(Paint.Align.LEFT);

            showValue = true;
            // Sets valueText so it is never null before the first frame draws it.
            updateValue(0);
        }

        public void pause() {
            if (drawThread != null) {
                drawThread.setPaused(true);
            }
        }

        void updateValue(double value) {
            // Formats one decimal in the default locale, e.g. 47.26 becomes "47.3" followed by a
            // space and the unit text.
            valueText = String.format("%.01f", value) + " " + unitText;
        }

        public void resume() {
            if (drawThread != null) {
                drawThread.setPaused(false);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getAction();
            boolean consumed = false;

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    consumed = true;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    consumed = true;
                    break;
                case MotionEvent.ACTION_UP:
                    float x = event.getX();
                    float y = event.getY();
                    // The hit area spans originX to originX + touchRadius horizontally and
                    // touchRadius above and below originY; onDraw sets originX to the right inset
                    // minus the radius.
                    boolean inTouchRect = (x >= originX && x <= originX + touchRadius &&
                            y >= originY - touchRadius && y <= originY + touchRadius);

                    // Any tap while help is open, or any tap away from the badge, closes help and
                    // sets helpState to -1 so the automatic no-data message does not return.
                    if (!inTouchRect || showingHelp) {
                        helpState = -1; // help shown last. Do not show more.
                        showingHelp = false;
                    } else {
                        showingHelp = true;

                        // When data is already arriving, onDraw shows helpLines; otherwise the
                        // message chosen here depends on whether the sensor exists.
                        if (!hasData) {
                            if (magnetometer != null) {
                                String message = getString(R.string.help_sensor_no_data);
                                messageLines = message.split("\n");
                            } else {
                                String message = getString(R.string.help_sensor_not_installed);
                                messageLines = message.split("\n");
                            }
                        }
                    }
                    consumed = true;
                    break;

                case MotionEvent.ACTION_MOVE:
                    consumed = true;
                    break;

                case MotionEvent.ACTION_OUTSIDE:
                    consumed = true;
                    break;

            }
            // Every listed action returns true, so the view keeps receiving the whole gesture
            // through ACTION_UP.
            return (consumed) ? true : super.onTouchEvent(event);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Each surface gets a fresh thread; surfaceDestroyed joins the previous one, so only
            // one thread draws per surface lifetime.
            drawThread = new DrawThread(getHolder());
            drawThread.setRunning(true);
            drawThread.start();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            boolean retry = true;
            // Stop is requested before the join, and the join is retried after any interruption
            // until the thread has ended, so no frame is drawn onto a released surface.
            drawThread.setRunning(false);
            while (retry) {
                try {
                    drawThread.join();
                    retry = false;
                } catch (InterruptedException e) {
                }
            }
        }

        class DrawThread extends RenderThread {

            public DrawThread(SurfaceHolder surfaceHolder) {
                super(surfaceHolder);
                // The frame interval is 300; onDraw multiplies it by the frame number for its
                // no-data delay.
                setInterval(300);
            }

            @Override
            public void onDraw(Canvas canvas, int frame) {
                int w = canvas.getWidth();
                int h = canvas.getHeight();
                // Sizes scale with the canvas: the text size is a twentieth of the height and the
                // stroke width a hundredth of the width; the scale runs from 0 to 200.
                int textSize = h / 20;
                int strokeWidth = w / 100;
                int minimum = 0;
                int maximum = 200;

                int centerX = w / 2;
                // globalY is two fifths of the height (integer division first) and is the bar's
                // vertical centre; barBottom lies half a bar below it.
                int globalY = h / 5 * 2;

                canvas.drawColor(backgroundColor);
                int barLeft = (centerX - barWidth / 2);
                int barBottom = globalY + barHeight / 2;

                barPaint.setStyle(Paint.Style.STROKE);
                barPaint.setStrokeWidth(strokeWidth);
                barPaint.setColor(Color.WHITE);

                // The outline is enlarged by half a stroke on every side so the stroke sits
                // outside the coloured fill.
                canvas.drawRect(barLeft - strokeWidth / 2, barBottom + strokeWidth / 2,
                        barLeft + barWidth + strokeWidth / 2, barBottom - barHeight - strokeWidth / 2, barPaint);
                // Four equal bands from the bottom (blue, green, orange, red), each a quarter of
                // the bar, i.e. 50 units of the 0 to 200 scale.
                int section = barHeight / 4;

                barPaint.setStyle(Paint.Style.FILL);
                barPaint.setColor(blueColor);
                canvas.drawRect(barLeft, barBottom, barLeft + barWidth, barBottom - section, barPaint);

                barPaint.setColor(greenColor);
                canvas.drawRect(barLeft, barBottom - section, barLeft + barWidth, barBottom - 2 * section, barPaint);

                barPaint.setColor(orangeColor);
                canvas.drawRect(barLeft, barBottom - 2 * section, barLeft + barWidth, barBottom - 3 * section, barPaint);

                barPaint.setColor(redColor);
                canvas.drawRect(barLeft, barBottom - 3 * section, barLeft + barWidth, barBottom - 4 * section, barPaint);

                double mValue = SensorMath.magnitude(mX, mY, mZ);
                int progressPos = (int) Math.round(mValue);
                // Clamping at the maximum pins strong fields to the top of the bar instead of
                // drawing the marker above it.
                progressPos = (progressPos > maximum) ? maximum : progressPos;

                // The marker sits at barBottom minus barHeight * value / 200; for example,
                // barHeight 960 and magnitude 50 give 240, a quarter of the way up, on the
                // blue/green border.
                int y = barHeight / 2 + globalY - barHeight * progressPos / (maximum - minimum);
                barPaint.setColor(Color.WHITE);
                canvas.drawRect(barLeft, y, barLeft + barWidth, y + strokeWidth, barPaint);

                if (showValue) {
                    // valueText refreshes only on even frames, while the marker moves every frame.
                    if (frame % 2 == 0) {
                        updateValue(mValue);
                    }

                    // The no-data text is drawn at two thirds size, and the text baseline sits 1.5
                    // text sizes below the bar bottom.
                    textPaint.setTextSize(hasData ? textSize : textSize * 2 / 3);
                    canvas.drawText(hasData ? valueText : noInputText,
                            centerX, globalY + barHeight / 2 + textPaint.getTextSize() * 3.f / 2.f,
                            textPaint);
                }

                // If no event has arrived once interval × frame exceeds 2200 (frame 8 with
                // interval 300), the no-data help is shown once; the null messageLines and
                // helpState 0 checks keep it from repeating or overriding a dismissal.
                if (!showingHelp && (getInterval() * frame) > 2200 && !hasData) {
                    if (helpState == 0) {
                        if (messageLines == null) {
                            String message = getString(R.string.help_sensor_no_data);
                            messageLines = message.split("\n");
                            showingHelp = true;
                            helpState = 1; // no data help shown, don't show more
                        }
                    }
                }

                if (hasData) {
                    // Once data flows, helpState returns to 0, but messageLines stays set, so the
                    // automatic message will not appear again in this activity.
                    helpState = 0; // reset help state
                }

                if (helpEnabled && helpLines != null) {
                    int size = textSize / 2;
                    helpPaint.setTextSize(size);

                    // While help is hidden, this draws the badge and updates the touch area from
                    // the current canvas; while help is shown, it draws the panel with helpLines
                    // when data exists, otherwise messageLines.
                    if (!showingHelp) {
                        originX = TextDrawer.getRightInset(w);
                        originY = TextDrawer.getTopInset(h);
                        touchRadius = TextDrawer.getBadgeRadius(textSize);
                        originX -= touchRadius;
                        TextDrawer.drawBadge(canvas, textSize, panelPaint, helpPaint, bounds);
                    } else {
                        TextDrawer.drawMessage(canvas, panelPaint, helpPaint, hasData ? helpLines : messageLines);
                    }
                }
            }
        }
    }
}

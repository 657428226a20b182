/*
 * Shows live readings of one Android sensor, chosen by the "type" extra, as a scrolling line graph
 * with numeric readouts on a SurfaceView. onCreate reads the extras and calls initSensor, which
 * picks the default sensor and a starting value range. onResume and onPause register and
 * unregister the listener and resume or pause the drawing thread. onSensorChanged writes the
 * latest values into activity fields and widens maxRange, and GraphView's DrawThread reads those
 * same fields on every frame to extend 50-sample histories and draw the grid, curves and value
 * boxes. The frame also draws either an info button that opens SensorInfoActivity or, when
 * gyroscopeMode is true, a help badge and help message.
 */
package ru.cylenex.sensortest;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.LinkedList;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import d.util.logging.DebugLog;
import ru.cylenex.sensortest.game.RenderThread;
import ru.cylenex.sensortest.game.SensorMath;

public class CommonSensorActivity extends AppCompatActivity
        implements SensorEventListener {

    private static final String TAG = CommonSensorActivity.class.getSimpleName();
    /**
     * Static, so it is shared by every instance in the process: the activity-recognition request
     * is made at most once per process, even when the activity is recreated.
     */
    static boolean permissionAsked = false;
    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * Read in onCreate and initSensor, so it must already hold its final value when onCreate runs.
     */
    protected boolean gyroscopeMode = false;
    private boolean showingHelp = false;
    /**
     * 0 lets onDraw open the no-data help automatically, 1 marks that it was opened that way, and
     * -1 marks that the user closed help; onDraw sets it back to 0 once data exists.
     */
    private int helpState = 0;
    private String sensorName;

    /**
     * Latest readings; a component missing from an event keeps its previous value.
     */
    private float sensorX;
    private float sensorY;
    private float sensorZ;
    private String noDataText;
    private int graphWidth;
    private int graphHeight;
    private GraphView graphView;
    private float magnitude;
    private String shortSensorName = null;
    /**
     * Upper bound of the value axis and the divisor of every grid and curve scale; it starts at 5
     * or a per-type default of at least 2 and is only ever raised, so it is never zero.
     */
    private int maxRange = 5;
    /**
     * A Sensor.TYPE_* constant taken from the "type" extra; stays 0 when there are no extras.
     */
    protected int sensorType = 0;

    protected int titleMode = 0;
    /**
     * Top-left corner of the info-button touch area, written by the render thread each frame; the
     * -1 start makes touches before the first frame fail the menuX > 0 test.
     */
    private float menuX = -1;
    private float menuY = -1;

    boolean hasData = false;
    String[] gyroscopeHelp = null;
    String[] helpLines = null;
    private int samplingDelay = SensorManager.SENSOR_DELAY_NORMAL;

    /**
     * The null check lets onResume call this even when the device has no sensor of the requested
     * type.
     */
    private void registerSensor(Sensor sensor) {
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, samplingDelay);
        }
    }

    /**
     * Depends on sensorType, titleMode and gyroscopeMode, which is why onCreate calls it only
     * after reading the extras.
     */
    private void initSensor() {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(sensorType);
        if (sensor == null) {
            Log.i(TAG, "COMMON sensor not found: " + sensorType);
            // Showing the not-installed text right away also makes helpLines non-null, which
            // blocks the automatic no-data help in onDraw.
            if (gyroscopeMode) {
                String helpInfo = getString(R.string.help_sensor_not_installed);
                helpLines = helpInfo.split("\n");
                showingHelp = true;
            }
        } else {
            String sensorTypeName;
            // getStringType is used from Lollipop on; older releases map the integer type through
            // SensorUtils instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                sensorTypeName = SensorUtils.normalizeSensorName(sensor.getStringType());
            } else {
                sensorTypeName = SensorUtils.sensorTypeName(sensorType);
            }
            if (titleMode > 0) {
                setTitle(sensorTypeName);
            }
            sensorName = sensor.getName();
            // Per-type starting ranges; for example the accelerometer starts at 10, so gravity at
            // about 9.8 fits without widening. Other types keep 5 until readings raise it.
            int newMaxRange = maxRange;
            switch (sensorType) {
                case Sensor.TYPE_RELATIVE_HUMIDITY:
                    newMaxRange = 100;
                    break;
                case Sensor.TYPE_ACCELEROMETER:
                    newMaxRange = 10;
                    break;
                case Sensor.TYPE_ORIENTATION:
                    newMaxRange = 360;
                    break;
                case Sensor.TYPE_PROXIMITY:
                    newMaxRange = 2;
                    break;
                case Sensor.TYPE_LIGHT:
                    newMaxRange = 300;
                    break;
            }
            maxRange = newMaxRange;
        }
    }

    /**
     * Passes the type as the "type" extra; any failure to start the activity is printed to stderr
     * rather than thrown.
     */
    public void openSensorInfo(int type) {
        try {
            Intent childActivity = new Intent(this, SensorInfoActivity.class);
            childActivity.putExtra("type", type);
            startActivity(childActivity);
        } catch (Exception e) {
            System.err.println("Can't run activity");
            e.printStackTrace();
        }
    }

    public boolean isGyroscopeType() {
        return sensorType == Sensor.TYPE_GYROSCOPE || sensorType == Sensor.TYPE_GYROSCOPE_UNCALIBRATED;
    }

    // Types drawn on a grid centered at zero
    public boolean isSymmetricType() {
        // Returns false for the five listed types, which get a one-sided grid with 0 at the bottom
        // and a square graph area (see onCreate).
        return !(sensorType == Sensor.TYPE_LIGHT
                || sensorType == Sensor.TYPE_PROXIMITY
                || sensorType == Sensor.TYPE_STEP_COUNTER
                || sensorType == Sensor.TYPE_RELATIVE_HUMIDITY
                || sensorType == Sensor.TYPE_PRESSURE
        );
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open help message; helpState -1 keeps the automatic help from
        // reopening while there is still no data.
        if (showingHelp) {
            showingHelp = false;
            helpState = -1;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before onResume registers the listener with it.
        samplingDelay = SensorUtils.getSensorDelay();
        setTitle(gyroscopeMode ? R.string.title_activity_gyroscope_sensor : R.string.app_name);
        noDataText = getResources().getString(R.string.no_input_data);
        if (gyroscopeMode) {
            String helpInfo = getString(R.string.help_gyroscope);
            gyroscopeHelp = helpInfo.split("\n");
        }
        // Sizes come from the whole screen, not the view: a 1080 px wide screen gives 1080 / 3 * 2
        // = 720 px wide and 360 px tall, or 720 px tall for non-symmetric types.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        graphWidth = screenWidth / 3 * 2;
        graphHeight = graphWidth / 2;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            sensorType = extras.getInt("type");
            titleMode = extras.getInt("title");
        }
        initSensor();
        // isSymmetricType depends only on sensorType, so the extras must be read before this
        // check.
        if (!isSymmetricType()) {
            graphHeight = graphWidth;
        }
        graphView = new GraphView(this);
        setContentView(graphView);

        // Step counter and step detector need the ACTIVITY_RECOGNITION runtime permission from
        // Android 10 (Q) on; permissionAsked limits the request to once per process.
        boolean activityRecognition = sensorType == Sensor.TYPE_STEP_COUNTER || sensorType == Sensor.TYPE_STEP_DETECTOR;

        if (activityRecognition && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.ACTIVITY_RECOGNITION") !=
                    PackageManager.PERMISSION_GRANTED && !permissionAsked) {
                requestPermission();
                permissionAsked = true;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering with only the listener removes it from every sensor; the render thread is
        // only paused here and is stopped in surfaceDestroyed.
        sensorManager.unregisterListener(this);
        if (graphView != null) {
            graphView.pauseDrawing();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerSensor(sensor);
        if (graphView != null) {
            graphView.resumeDrawing();
        }
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // Events from any other sensor type are ignored.
        if (event.sensor.getType() == sensorType) {
            if (event.values.length > 0) {
                sensorX = event.values[0];
            }
            if (event.values.length > 1) {
                sensorY = event.values[1];
            }
            if (event.values.length > 2) {
                sensorZ = event.values[2];
            }
            if (!hasData) {
                hasData = true;
            }
            // Widens the axis to the rounded size of any reading past it: with maxRange 10, a
            // reading of -12.6 gives round(12.6) = 13. Scalar types check only x; magnetic types
            // also check the magnitude.
            if ((Math.abs(sensorX) > maxRange)) {
                maxRange = Math.round(Math.abs(sensorX));
            }
            if (!isScalarType()) {
                if ((Math.abs(sensorY) > maxRange)) {
                    maxRange = Math.round(Math.abs(sensorY));
                }
                if ((Math.abs(sensorZ) > maxRange)) {
                    maxRange = Math.round(Math.abs(sensorZ));
                }
                if (isMagneticType()) {
                    // magnitude is updated only for magnetic types; for every other type it stays
                    // 0.
                    magnitude = (float) SensorMath.magnitude(sensorX, sensorY, sensorZ);
                    if ((Math.abs(magnitude) > maxRange)) {
                        maxRange = Math.round(Math.abs(magnitude));
                    }
                }
            }
        }
    }

    public boolean isMagneticType() {
        return sensorType == Sensor.TYPE_MAGNETIC_FIELD || sensorType == Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED;
    }

    public boolean isScalarType() {
        return sensorType == Sensor.TYPE_LIGHT
                || sensorType == Sensor.TYPE_PROXIMITY
                || sensorType == Sensor.TYPE_PRESSURE
                || sensorType == Sensor.TYPE_STEP_COUNTER
                || sensorType == Sensor.TYPE_TEMPERATURE
                || sensorType == Sensor.TYPE_RELATIVE_HUMIDITY;
    }

    public void requestPermission() {
        // 100 is the request code for this permission request.
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACTIVITY_RECOGNITION"}, 100);
    }

    /**
     * SurfaceView drawn by its own DrawThread, which exists only between surfaceCreated and
     * surfaceDestroyed. As an inner class it reads the activity's sensor fields directly.
     */
    class GraphView
            extends SurfaceView implements SurfaceHolder.Callback {

        private DrawThread drawThread;
        final int backgroundColor;
        final int accentColor;
        final int compassColor;
        final int bezelColor;
        Paint paint;
        ValueHolder scale;
        private Rect textBounds = new Rect();
        Paint textPaint;
        Paint circleFillPaint;
        Paint circleStrokePaint;
        /**
         * FIFO queues of at most 50 values; one value is appended per frame, not per sensor event,
         * so the graph shows the last 50 frames.
         */
        LinkedList<Float> xHistory = new LinkedList<Float>();
        LinkedList<Float> yHistory = new LinkedList<Float>();
        LinkedList<Float> zHistory = new LinkedList<Float>();
        LinkedList<Float> magnitudeHistory = new LinkedList<Float>();
        boolean showValue;
        String valueText;
        Path path;
        Rect scratchBounds = new Rect();
        private boolean helpEnabled = true;
        Paint helpPaint;
        Paint helpTextPaint;
        /**
         * Help-badge hit area, written by the render thread in onDraw and read by onTouchEvent.
         */
        private int buttonX = 0;
        private int buttonY = 0;
        private int buttonRadius = 0;
        private Rect buttonBounds = new Rect();


        public GraphView(Context context) {
            super(context);
            getHolder().addCallback(this);
            backgroundColor = Color.rgb(0x80, 0x8C, 0x96);
            accentColor = Color.rgb(255, 127, 80);
            compassColor = Color.rgb(0x32, 0x32, 0x96);
            bezelColor = Color.rgb(0x80, 0x8C, 0x96);
            paint = new Paint();
            path = new Path();
            // first is used as the number of vertical grid sections and second as the span they
            // divide: 10 sections of 50 / 10 = 5 units, where 50 matches the history length.
            scale = new ValueHolder();
            scale.setFirst(10);
            scale.setSecond(50);
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);

            circleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            circleFillPaint.setStyle(Paint.Style.FILL);
            circleFillPaint.setColor(bezelColor);

            circleStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            circleStrokePaint.setStyle(Paint.Style.STROKE);
            circleStrokePaint.setColor(Color.WHITE);

            helpPaint = new Paint();
            helpPaint.setStyle(Paint.Style.FILL);
            helpPaint.setColor(Color.rgb(0x3c, 0x3c, 0x3c));

            helpTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            helpTextPaint.setStyle(Paint.Style.FILL);
            helpTextPaint.setColor(Color.WHITE);
            helpTextPaint.setTextAlign(Paint.Align.LEFT);

            showValue = true;
            // Called once here so valueText is set before the first frame.
            updateValueText();
        }

        public void pauseDrawing() {
            if (drawThread != null) {
                drawThread.setPaused(true);
            }
        }

        public void resumeDrawing() {
            if (drawThread != null) {
                drawThread.setPaused(false);
            }
        }

        /**
         * Scalar types show x with one decimal, so 23.456 becomes "23.5", with the default
         * locale's decimal separator; vector types show their components in the value boxes
         * instead.
         */
        void updateValueText() {
            if (isScalarType()) {
                valueText = String.format("%.01f", sensorX);
            } else {
                valueText = "";
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getAction();
            // In gyroscopeMode a tap on the badge opens help, and any tap while help is open
            // closes it. The hit box runs from buttonX to buttonX + radius horizontally (onDraw
            // has already moved buttonX left by the radius) and ±radius around buttonY vertically.
            if (action == MotionEvent.ACTION_UP && gyroscopeMode) {
                float x = event.getX();
                float y = event.getY();
                boolean helpClicked = (x >= buttonX && x <= buttonX + buttonRadius) && ((y >= buttonY - buttonRadius && y <= buttonY + buttonRadius));
                if (helpClicked && !showingHelp) {
                    showingHelp = true;
                    // With no data yet, the message explains either the missing data or the
                    // missing sensor; once data exists, onDraw shows gyroscopeHelp instead.
                    if (!hasData) {
                        if (sensor != null) {
                            String helpInfo = getString(R.string.help_sensor_no_data);
                            helpLines = helpInfo.split("\n");
                        } else {
                            String helpInfo = getString(R.string.help_sensor_not_installed);
                            helpLines = helpInfo.split("\n");
                        }
                    }
                    return true;
                } else if (showingHelp) {
                    showingHelp = false;
                    helpState = -1;
                    return true;
                }
            } else if (action == MotionEvent.ACTION_UP && !gyroscopeMode) {
                float x = event.getX();
                float y = event.getY();
                DebugLog.info(TAG, "x=" + x + " y=" + y);
                DebugLog.info(TAG, "menuStartX=" + menuX +"menuStartY=" + menuY);
                // Any release at or right of menuX and at or below menuY opens the info screen;
                // drawing is paused first and onResume resumes it on return.
                if (menuX > 0 && x >= menuX && y >= menuY) {
                    pauseDrawing();
                    openSensorInfo(sensorType);
                    return true;
                }
            }
            // Consuming DOWN and the other gesture actions keeps this view receiving the gesture
            // through to ACTION_UP.
            switch (action) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    return true;
            }
            return super.onTouchEvent(event);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // A new thread is built for every surface, because surfaceDestroyed ends the old one
            // and a Java thread cannot be started twice.
            drawThread = new DrawThread(getHolder());
            drawThread.setRunning(true);
            drawThread.start();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Join is retried until it succeeds, so the render thread has finished before the
            // surface goes away; interrupts are ignored.
            boolean retry = true;
            drawThread.setRunning(false);
            while (retry) {
                try {
                    drawThread.join();
                    retry = false;
                } catch (InterruptedException ie) {
                }
            }
        }

        class DrawThread extends RenderThread {

            public DrawThread(SurfaceHolder surfaceHolder) {
                super(surfaceHolder);
                // This interval sets how often histories grow and when the automatic help in
                // onDraw opens.
                this.setInterval(300);
            }

            @Override
            public void onDraw(Canvas c, int frame) {
                int viewWidth = c.getWidth();
                int viewHeight = c.getHeight();
                // All sizes scale with the canvas height: a 1920 px canvas gives textHeight 87,
                // scaleTextHeight 80 and strokeWidth 4. With graphHeight 360, viewCenterY is 960 -
                // 360 * 10 / 15 = 720.
                int textHeight = viewHeight / 22;
                int scaleTextHeight = viewHeight / 24;
                int viewCenterX = viewWidth / 2;
                int viewCenterY = viewHeight / 2 - graphHeight * 10 / 15;
                int strokeWidth = viewHeight / 400;
                int valueSize = textHeight;

                // background
                c.drawColor(backgroundColor);

                if (sensorName != null && !gyroscopeMode) {
                    drawTitle(c, viewCenterX, viewWidth, textHeight);
                }

                // axis
                boolean symmetric = isSymmetricType();
                boolean hasMagnetic = isMagneticType();
                int dy = 0;
                // drawGrid treats centerY as the zero line at the bottom, so it is moved down half
                // a graph height. Both grid kinds then end at viewCenterY + graphHeight / 2, where
                // valueTop starts.
                if (!symmetric) {
                    dy += graphHeight / 2;
                    drawGrid(c, graphWidth, graphHeight, strokeWidth, textHeight / 2, viewCenterX, viewCenterY + dy);
                } else {
                    drawSymmetricGrid(c, graphWidth, graphHeight, strokeWidth, textHeight / 2, viewCenterX, viewCenterY);
                }

                // history
                if (hasData) {
                    // Trimming before each append keeps every list at 50 or fewer entries; frames
                    // without new events repeat the last value and draw a flat line.
                    if (xHistory.size() >= 50) {
                        xHistory.poll();
                    }
                    if (yHistory.size() >= 50) {
                        yHistory.poll();
                    }
                    if (zHistory.size() >= 50) {
                        zHistory.poll();
                    }

                    xHistory.add(Math.min(sensorX, maxRange));
                    yHistory.add(Math.min(sensorY, maxRange));
                    zHistory.add(Math.min(sensorZ, maxRange));
                    if (hasMagnetic) {
                        if (magnitudeHistory.size() >= 50) {
                            magnitudeHistory.poll();
                        }
                        magnitudeHistory.add(Math.min(magnitude, maxRange));
                    }
                    // Curves use the same dy as the grid, so the value 0 lands on the grid's zero
                    // line.
                    int graphCenterX = viewCenterX + strokeWidth * 2;
                    // shift along Y to center
                    int graphCenterY = viewCenterY + dy;
                    paint.setStrokeWidth(strokeWidth * 3 / 2);
                    // Scalar types draw only x, in a per-type colour; other types draw x red, y
                    // green and z blue to match the value boxes and the arrow legend.
                    if (sensorType == Sensor.TYPE_LIGHT || sensorType == Sensor.TYPE_TEMPERATURE) {
                        drawHistory(c, xHistory, graphCenterX, graphCenterY, accentColor);
                    } else if (sensorType == Sensor.TYPE_PROXIMITY || sensorType == Sensor.TYPE_STEP_COUNTER) {
                        drawHistory(c, xHistory, graphCenterX, graphCenterY, Color.GREEN);
                    } else if (sensorType == Sensor.TYPE_RELATIVE_HUMIDITY) {
                        drawHistory(c, xHistory, graphCenterX, graphCenterY, Color.BLUE);
                    } else if (sensorType == Sensor.TYPE_PRESSURE) {
                        drawHistory(c, xHistory, graphCenterX, graphCenterY, Color.RED);
                    } else {
                        drawHistory(c, xHistory, graphCenterX, graphCenterY, Color.RED);
                        drawHistory(c, yHistory, graphCenterX, graphCenterY, Color.GREEN);
                        drawHistory(c, zHistory, graphCenterX, graphCenterY, Color.BLUE);
                        if (hasMagnetic) {
                            drawHistory(c, magnitudeHistory, graphCenterX, graphCenterY, compassColor);
                        }
                    }
                }
                // Text starts below the grid and is moved down by 1.5 times the text size, so the
                // baseline clears the grid's bottom edge.
                int valueTop = viewCenterY + graphHeight / 2;
                if (showValue) {
                    updateValueText();
                    // value
                    if (hasData) {
                        textPaint.setTextSize(textHeight);
                    } else {
                        // The no-data message is drawn at two thirds of the normal size.
                        textPaint.setTextSize(textHeight * 2 / 3);
                    }
                    valueTop += textPaint.getTextSize() * 3 / 2;

                    c.drawText(hasData ? valueText : noDataText, viewCenterX, valueTop, textPaint);

                }


                float valueCenterY;
                int valueCenterX = viewCenterX;
                int stepX = viewWidth / 7;
                // Value boxes sit two sevenths of the view width left of centre.
                int valueLeftX = valueCenterX - stepX * 2;

                textPaint.setTextSize(scaleTextHeight);

                String xValueText = null;
                String yValueText = null;
                String zValueText = null;
                String mValueText = null;
                if (sensorType == Sensor.TYPE_ORIENTATION) {
                    xValueText = String.format("x: %.01f / azimuth", sensorX);
                    yValueText = String.format("y: %.01f / pitch", sensorY);
                    zValueText = String.format("z: %.01f / roll", sensorZ);
                } else {
                    xValueText = String.format("x: %.02f", sensorX);
                    yValueText = String.format("y: %.02f", sensorY);
                    zValueText = String.format("z: %.02f", sensorZ);
                    if (hasMagnetic) {
                        mValueText = String.format("m: %.02f", magnitude);
                    }
                }
                // Boxes are stacked one valueSize apart below the main value line; scalar types
                // skip them.
                if (!isScalarType()) {
                    valueCenterY = valueTop + valueSize;
                    drawValueBox(c, xValueText, valueLeftX, (int) (valueCenterY), valueSize, strokeWidth, Color.RED);
                    valueCenterY += valueSize;
                    drawValueBox(c, yValueText, valueLeftX, (int) (valueCenterY), valueSize, strokeWidth, Color.GREEN);
                    valueCenterY += valueSize;
                    drawValueBox(c, zValueText, valueLeftX, (int) (valueCenterY), valueSize, strokeWidth, Color.BLUE);
                    valueCenterY += valueSize;
                    if (hasMagnetic) {
                        drawValueBox(c, mValueText, valueLeftX, (int) (valueCenterY), valueSize, strokeWidth, compassColor);
                    }
                }

                // Axis legend drawn for gyroscope and accelerometer types, to the right of the
                // value boxes.
                if (isGyroscopeType() || sensorType == Sensor.TYPE_ACCELEROMETER) {
                    int arrowLength = stepX;
                    int arrowCenterX = viewCenterX + arrowLength;
                    int arrowCenterY = valueTop + valueSize;
                    drawArrow(c, arrowCenterX, arrowCenterY, arrowLength);
                }

                if (!gyroscopeMode) {
                    // The info circle's centre is two text heights in from the right and bottom
                    // edges; its touch origin is stored again every frame, so it follows size
                    // changes.
                    int circleX = viewWidth - textHeight * 2;
                    int circleY = viewHeight - textHeight * 2;
                    c.drawCircle(circleX, circleY, textHeight, circleFillPaint);
                    circleStrokePaint.setStrokeWidth(strokeWidth);
                    c.drawCircle(circleX, circleY, textHeight, circleStrokePaint);
                    textPaint.getTextBounds("i", 0, 1, scratchBounds);
                    float textCenterY = circleY + scratchBounds.height() / 2;
                    c.drawText("i", circleX, textCenterY, textPaint);
                    menuX = circleX - textHeight;
                    menuY = textCenterY - textHeight;
                }

                // Opens the no-data help once the interval times the frame count passes 2200; with
                // interval 300 that is frame 8 (8 * 300 = 2400, while 7 * 300 = 2100). Because it
                // requires helpLines to be null and then sets it, this happens at most once per
                // activity instance.
                if (gyroscopeMode && !showingHelp && this.getInterval() * frame > 2200) {
                    if (!hasData) {
                        if (helpState == 0) {
                            if (helpLines == null) {
                                String helpInfo = getString(R.string.help_sensor_no_data);
                                helpLines = helpInfo.split("\n");
                                showingHelp = true;
                                helpState = 1;
                            }
                        }
                    }
                }
                if (hasData) {
                    helpState = 0;
                }

                if (helpEnabled) {
                    // The badge needs gyroscopeHelp, which onCreate loads only in gyroscopeMode.
                    // Its position is recomputed every frame and stored for onTouchEvent.
                    if (gyroscopeHelp != null && gyroscopeMode) {
                        helpTextPaint.setTextSize(textHeight / 2);
                        if (!showingHelp) {
                            buttonX = TextDrawer.getRightInset(viewWidth);
                            buttonY = TextDrawer.getTopInset(viewHeight);
                            buttonRadius = TextDrawer.getBadgeRadius(textHeight);
                            buttonX -= buttonRadius;
                            TextDrawer.drawBadge(c, textHeight, helpPaint, helpTextPaint, buttonBounds);
                        } else {
                            // Once data exists the general gyroscope help is shown; before that,
                            // helpLines holds the no-data or not-installed text.
                            TextDrawer.drawMessage(c, helpPaint, helpTextPaint, hasData ? gyroscopeHelp : helpLines);
                        }
                    }
                }

            }

            /**
             * With length 154 the green line runs from the centre down 154 px, the red line runs
             * right 154 px from its end, and the blue line runs down-left to (centerX - 77,
             * arrowTop + 77).
             */
            public void drawArrow(Canvas c, int centerX, int centerY, int arrowHeight) {
                int arrowTop = centerY + arrowHeight;
                int arrowHalfWidth = arrowHeight / 2;
                paint.setColor(Color.GREEN);
                c.drawLine(centerX, centerY, centerX, arrowTop, paint);
                paint.setColor(Color.RED);
                c.drawLine(centerX, arrowTop, centerX + arrowHeight, arrowTop, paint);
                paint.setColor(Color.BLUE);
                c.drawLine(centerX, arrowTop, centerX - arrowHalfWidth, arrowTop + arrowHalfWidth, paint);
            }

            /**
             * One-sided grid with centerY as the zero line. Its 7 horizontal lines sit graphHeight
             * / 12 apart, which is maxRange / 6 in value under drawHistory's scale. Its 11
             * vertical lines are spaced 5 * graphWidth / 50 px apart, 72 px for width 720,
             * matching every fifth history sample.
             */
            public void drawGrid(Canvas c, int graphWidth, int graphHeight, int strokeWidth, int textHeight, int centerX, int centerY) {
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(strokeWidth);
                paint.setStyle(Paint.Style.STROKE);
                textPaint.setTextSize(textHeight);
                float valueStep = maxRange * 1.0f / 12;
                float yAddition;
                int halfWidth = graphWidth / 2;
                float startX = centerX - halfWidth;
                float endX = centerX + halfWidth;
                for (int i = 0; i <= 6; i++) {
                    yAddition = i * graphHeight * valueStep / maxRange;
                    float startY = centerY - yAddition;
                    c.drawLine(startX, startY, endX, startY, paint);
                }
                int sectionCount = scale.getFirst();
                int range = scale.getSecond();
                int sectionWidth = range / sectionCount;
                float startY = centerY - graphHeight / 2;
                float endY = centerY;
                for (int i = 0; i <= sectionCount; i++) {
                    float startSectionX = startX + i * sectionWidth * graphWidth / range;
                    c.drawLine(startSectionX, startY, startSectionX, endY, paint);
                }
                drawLabel(c, "" + maxRange, startX, startY - strokeWidth / 2);
                drawLabel(c, "0", startX, centerY - strokeWidth);
            }

            /**
             * With the paint centre-aligned, the text is centred 0.9 of its width left of x, so it
             * ends left of the grid edge. Adding half the text size to y puts the label roughly on
             * the line.
             */
            public void drawLabel(Canvas c, String text, float centerX, float centerY) {
                textPaint.getTextBounds(text, 0, text.length(), textBounds);
                float x = centerX - textBounds.width() * 0.9f;
                float y = centerY + textPaint.getTextSize() / 2f;
                c.drawText(text, x, y, textPaint);
            }

            /**
             * Draws a filled square of side boxWidth / 2 ending at centerX and outlines it in
             * white. The label starts half a width to its right, with its baseline on the square's
             * bottom; alignment goes back to CENTER because the other text in onDraw relies on it.
             */
            public void drawValueBox(Canvas c, String text, int centerX, int centerY, int boxWidth, int strokeWidth, int color) {
                paint.setColor(color);
                paint.setStyle(Paint.Style.FILL);
                int halfWidth = boxWidth / 2;
                int startX = centerX - halfWidth;
                int endX = startX + halfWidth;
                int endY = centerY + halfWidth;
                c.drawRect(startX, centerY, endX, endY, paint);
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth);
                c.drawRect(startX, centerY, endX, endY, paint);
                textPaint.setTextAlign(Paint.Align.LEFT);
                c.drawText(text, endX + halfWidth, endY, textPaint);
                textPaint.setTextAlign(Paint.Align.CENTER);
            }

            /**
             * Sample i sits at i * graphWidth / 50 from the graph's left edge, and ±maxRange maps
             * to ±graphHeight / 2 from centerY. For example graphHeight 360, maxRange 10 and value
             * 5 give 180 * 5 / 10 = 90 px above centre. An empty list draws nothing. The paint is
             * still in STROKE style from the grid, with the width onDraw set just before.
             */
            public void drawHistory(Canvas c, LinkedList<Float> history, int centerX, int centerY, int color) {
                paint.setColor(color);
                path.reset();
                for (int i = 0; i < history.size(); i++) {
                    Float val = history.get(i);
                    int x = centerX - graphWidth / 2 + i * graphWidth / 50;
                    int y = centerY - Math.round(graphHeight / 2 * val / maxRange);
                    if (i == 0) {
                        path.moveTo(x, y);
                    }
                    path.lineTo(x, y);
                }
                c.drawPath(path, paint);
            }

            /**
             * A name of at least 90% of the view width is cut two characters per pass until a
             * measured width fits viewWidth - 2 * textSize, then "..." is appended. Each pass
             * measures before cutting, so the kept text is two characters shorter than the first
             * fitting one. The result is cached in shortSensorName.
             */
            public void drawTitle(Canvas c, int centerX, int viewWidth, int textSize) {
                textPaint.setTextSize(textSize * 7 / 10);
                textPaint.getTextBounds(sensorName, 0, sensorName.length(), scratchBounds);
                String titleText;
                if (scratchBounds.width() < viewWidth * 0.9) {
                    titleText = sensorName;
                } else {
                    if (shortSensorName == null) {
                        int maxWidth = viewWidth - textSize * 2;
                        int width;
                        titleText = sensorName;
                        do {
                            textPaint.getTextBounds(titleText, 0, titleText.length(), scratchBounds);
                            width = scratchBounds.width();
                            titleText = titleText.substring(0, titleText.length() - 2);
                        } while (width > maxWidth);
                        shortSensorName = titleText + "...";
                    }
                    titleText = shortSensorName;
                }
                c.drawText(titleText, centerX, textSize * 3 / 2, textPaint);
            }

            /**
             * Grid centred on centerY: horizontal lines at 0, ±graphHeight / 6, ±graphHeight / 3
             * and ±graphHeight / 2, which are 0, ±maxRange / 3, ±2 * maxRange / 3 and ±maxRange in
             * value. Vertical lines span the full height and are labelled max, 0 and -max down the
             * left edge.
             */
            public void drawSymmetricGrid(Canvas c, int graphWidth, int graphHeight, int strokeWidth, int textHeight, int centerX, int centerY) {
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(strokeWidth);
                paint.setStyle(Paint.Style.STROKE);
                textPaint.setTextSize(textHeight);
                float valueStep = maxRange * 1.0f / 6;
                float yAddition;
                int halfWidth = graphWidth / 2;
                float startX = centerX - halfWidth;
                float endX = centerX + halfWidth;
                for (int i = 0; i <= 3; i++) {
                    yAddition = i * graphHeight * valueStep / maxRange;
                    float startY = centerY + yAddition;
                    c.drawLine(startX, startY, endX, startY, paint);
                    float negStartY = centerY - yAddition;
                    c.drawLine(startX, negStartY, endX, negStartY, paint);
                }
                int sectionCount = scale.getFirst();
                int range = scale.getSecond();
                int sectionWidth = range / sectionCount;
                int halfHeight = graphHeight / 2;
                float startY = centerY - halfHeight;
                float endY = centerY + halfHeight;
                for (int i = 0; i <= sectionCount; i++) {
                    float startSectionX = startX + i * sectionWidth * graphWidth / range;
                    c.drawLine(startSectionX, startY, startSectionX, endY, paint);
                }
                drawLabel(c, "" + maxRange, startX, startY - strokeWidth / 2);
                drawLabel(c, "0", startX, centerY - strokeWidth);
                drawLabel(c, "-" + maxRange, startX, endY - strokeWidth * 2);
            }
        }
    }

}

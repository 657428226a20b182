/*
 * Shows the ambient light sensor's reading as a lamp picture over a ring whose glow brightens with
 * the lux value, with the number below and a tappable help overlay. The activity listens to the
 * default light sensor and stores each reading in a static field, setting hasData on the first
 * one. An inner SurfaceView starts a render thread when its surface exists, and the thread's
 * onDraw paints every frame from that shared state. Help state (helpShown, helpState,
 * messageLines) is changed by sensor setup, taps, the back key and onDraw itself. Sensor
 * registration and thread pausing follow onResume and onPause.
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
import ru.cylenex.sensortest.game.BitmapCache;

public class LightSensorActivity extends AppCompatActivity implements SensorEventListener {

    private static final String TAG = LightSensorActivity.class.getSimpleName();

    /**
     * Owns the render thread and its paints; the hit box fields below are written by the render
     * thread and read by onTouchEvent on the UI thread.
     */
    class LightView extends SurfaceView implements SurfaceHolder.Callback {

        private LightRenderThread renderThread;

        // Main background color
        final int backgroundColor = Color.rgb(128, 140, 150);
        private boolean helpEnabled = true;

        // Help screen management
        private int hitLeft = 0;
        /**
         * With hitLeft these form the help badge's tap box, refreshed by onDraw only while help is
         * hidden: x runs from hitLeft to hitLeft + hitRadius, y from hitCenterY - hitRadius to
         * hitCenterY + hitRadius. All start at zero, so before the first frame the box is the
         * single point at the origin.
         */
        private int hitCenterY = 0;
        private int hitRadius = 0;

        /**
         * Scratch rectangle handed to TextDrawer.drawBadge on each frame.
         */
        private Rect textBounds = new Rect();

        Paint glowPaint;
        Paint textPaint;
        Paint ringPaint;
        Paint backgroundPaint;
        Paint helpPaint;

        boolean showText;
        String lightText;

        public LightView(Context context) {
            super(context);
            // Registering the callback is what makes surfaceCreated and surfaceDestroyed start and
            // stop the render thread.
            getHolder().addCallback(this);

            glowPaint = new Paint();
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);

            ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setColor(Color.WHITE);

            backgroundPaint = new Paint();
            backgroundPaint.setStyle(Paint.Style.FILL);
            backgroundPaint.setColor(Color.rgb(60, 60, 60));

            helpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            helpPaint.setStyle(Paint.Style.FILL);
            helpPaint.setColor(Color.WHITE);
            helpPaint.setTextAlign(Paint.Align.LEFT);

            showText = true;
            // Fills lightText before the first frame; onDraw rebuilds it each time anyway.
            updateText();
        }

        public void pause() {
            // renderThread stays null until the surface is first created, so pause or resume
            // before that does nothing.
            if (renderThread != null) {
                renderThread.setPaused(true);
            }
        }

        public void resume() {
            if (renderThread != null) {
                renderThread.setPaused(false);
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {

            // A fresh thread is built on every surface creation because a Java thread that has
            // finished cannot be started again.
            renderThread = new LightRenderThread(getHolder());
            // Load image first
            if (bitmapCache.getBitmap(R.drawable.lamp) == null) {
                // Loads the lamp only when the shared cache lacks it; until it arrives onDraw
                // skips the picture and lays out with lampWidth and lampHeight instead.
                bitmapCache.loadBitmapAsync(getResources(), R.drawable.lamp, lampWidth, lampHeight);
            }

            renderThread.setRunning(true);
            renderThread.start();
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // Finish thread
            boolean retry = true;
            // The flag is cleared before joining so the loop can end; the join is retried on
            // interruption so the thread has stopped drawing before this method returns.
            renderThread.setRunning(false);

            // Join thread
            while (retry) {
                try {
                    renderThread.join();

                    retry = false;
                } catch (InterruptedException e) {
                    // we will try it again and again...
                }
            }
        }

        void updateText() {
            // One decimal place in the default locale, so 123.45 lux becomes "123.5" followed by
            // the unit label.
            lightText = String.format("%.01f", lightLevel) + " " + unitLabel;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only these plain actions are consumed; anything else, including pointer actions
            // whose code carries an index, goes to the superclass.
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                break;
            default:
                return super.onTouchEvent(event);
            }

            // Hit detection on action up
            if (event.getAction() == MotionEvent.ACTION_UP) {
                boolean hit;
                hit = event.getX() >= hitLeft && event.getX() <= hitLeft + hitRadius && event.getY() >= hitCenterY - hitRadius
                        && event.getY() <= hitCenterY + hitRadius;
                // A tap inside the badge while help is hidden opens it; without data the message
                // says whether the sensor is missing or silent, while with data onDraw shows
                // helpLines. Any other release closes help and sets helpState to -1, which keeps
                // the automatic no-data help from opening until a reading resets helpState to 0.
                if (hit && !helpShown) {
                    helpShown = true;
                    if (!hasData) {
                        if (lightSensor != null) {
                            String no_data = getString(R.string.help_sensor_no_data);
                            messageLines = no_data.split("\n");
                        } else {
                            String not_installed = getString(R.string.help_sensor_not_installed);
                            messageLines = not_installed.split("\n");
                        }
                    }

                } else {
                    helpState = -1;
                    helpShown = false;
                }
            }
            return true;
        }

        /**
         * This thread does real rendering.
         */
        class LightRenderThread extends ru.cylenex.sensortest.game.RenderThread {
            public LightRenderThread(SurfaceHolder surfaceHolder) {
                super(surfaceHolder);
                // With a 300 interval the automatic help test below first passes on frame 8, since
                // 8 × 300 = 2400 exceeds 2200 while 7 × 300 = 2100 does not.
                setInterval(300);
            }

            @Override
            public void onDraw(Canvas canvas, int frames) {
                int width = canvas.getWidth();
                int height = canvas.getHeight();
                // Sizes scale with the canvas: on 1080×1920 the text is 96, the diameter 216, the
                // ring radius 432 and its stroke 432 / 50 = 8.
                int textSize = height / 20;
                int diameter = width / 5;
                int x = width / 2;
                int y = height / 2;

                canvas.drawColor(backgroundColor);

                // Draw lamp
                Bitmap image = bitmapCache.getBitmap(R.drawable.lamp);
                int pictureTop = y / 2;
                int pictureWidth = lampWidth;
                int pictureHeight = lampHeight;
                if (image != null) {
                    pictureWidth = image.getWidth();
                    pictureHeight = image.getHeight();
                }

                // Landscape screens and those shorter than 1.7 times their width keep the lamp top
                // at a quarter of the height; taller ones move it down by a third of the picture
                // height. On 1080×1920, 1920 / 1.7 ≈ 1129 is not below 1080, so the top is 480 +
                // pictureHeight / 3, and the ring centre cy sits another third of the picture
                // height lower.
                if (width > height || height / 1.7 < width) {
                    pictureTop = y / 2;
                } else {
                    pictureTop += pictureHeight / 3;
                }
                // Top and bottom of circle
                int cy = pictureTop + pictureHeight / 3;

                // Draw a simple circle
                int circleRadius = diameter * 2;
                ringPaint.setStrokeWidth(circleRadius / 50);
                canvas.drawCircle(x, cy, circleRadius, ringPaint);
                // At or below 0.1 lux only the ring outline is drawn.
                if (lightLevel > 0.1) {
                    glowPaint.reset();
                    // The disc under the glow has the background colour, so the glow's alpha
                    // shows against it.
                    glowPaint.setColor(backgroundColor);
                    glowPaint.setAntiAlias(true);
                    canvas.drawCircle(x, cy, circleRadius, glowPaint);

                    // Define max light value
                    final int maxValue = 205;

                    int lightValue;
                    int weakBase = 50;
                    int mediumBase = 100;
                    int strongBase = 150;

                    // Lux is mapped to the glow's alpha in bands. For example, 50 lux gives 50 +
                    // 25 = 75, 500 lux gives 100 + 25 = 125, 5000 lux gives 150 + 50 = 200, and
                    // 10000 or more gives 205.
                    if (lightLevel < 100) {
                        lightValue = weakBase + Math.round(50 * lightLevel / 100);
                    } else if (lightLevel < 1000) {
                        lightValue = mediumBase + Math.round(50 * lightLevel / 1000);
                    } else if (lightLevel < 10000) {
                        lightValue = strongBase + Math.round(100 * lightLevel / 10000);
                    } else if (lightLevel >= 10000) {
                        lightValue = maxValue;
                    } else {
                        // Reached only when the reading is NaN, because every comparison above is
                        // false for NaN.
                        lightValue = weakBase;
                    }

                    int startColor = Color.argb(lightValue, 255, 255, 255);
                    int centerColor = Color.argb(lightValue, 255, 255, 100);
                    // Both colours share the computed alpha; the gradient runs from white at the
                    // centre to pale yellow at the rim, and CLAMP keeps the rim colour beyond the
                    // radius.
                    Shader shader = new RadialGradient(x, cy, circleRadius, startColor, centerColor, Shader.TileMode.CLAMP);

                    glowPaint.setDither(true);
                    glowPaint.setShader(shader);
                    canvas.drawCircle(x, cy, circleRadius, glowPaint);

                }
                // Draw lamp picture
                if (image != null) {
                    // Centred horizontally on x; the top stays at pictureTop so the picture
                    // overlaps the upper part of the ring.
                    canvas.drawBitmap(image, x - pictureWidth / 2, pictureTop, glowPaint);
                }

                // Draw text
                if (showText) {
                    updateText();
                    // Without data the shorter placeholder text is drawn at two thirds of the
                    // normal size.
                    textPaint.setTextSize(hasData ? textSize : textSize * 2 / 3);
                    // The baseline sits one text height below cy + pictureHeight, under the lamp.
                    canvas.drawText(hasData ? lightText : noDataText, x, cy + pictureHeight + textPaint.getTextSize(), textPaint);
                }

                // Show initial help in 2 seconds if no update have been received
                if (!helpShown && getInterval() * frames > 2200) {
                    // Opens the no-data help only once: helpState must still be 0 and no message
                    // may already be set, as it is when the sensor is missing.
                    if (!hasData && helpState == 0 && messageLines == null) {
                        String help = getString(R.string.help_sensor_no_data);
                        messageLines = help.split("\n");
                        helpShown = true;
                        helpState = 1;
                    }
                }
                if (hasData) {
                    // Any reading returns helpState to 0, clearing both the automatic-help marker
                    // and the user's dismissal.
                    helpState = 0;

                }

                // Create hit box to detect help open requests
                if (helpEnabled && helpLines != null) {
                    helpPaint.setTextSize(textSize / 2);
                    if (!helpShown) {
                        hitLeft = TextDrawer.getRightInset(width);
                        hitCenterY = TextDrawer.getTopInset(height);
                        hitRadius = TextDrawer.getBadgeRadius(textSize);
                        // The box is shifted left by one radius from the right inset, so its right
                        // edge is the inset.
                        hitLeft -= hitRadius;

                        // draw help badge
                        TextDrawer.drawBadge(canvas, textSize, backgroundPaint, helpPaint, textBounds);
                    } else {
                        // With data the general help text is shown; without it, the sensor-missing
                        // or no-data message.
                        TextDrawer.drawMessage(canvas, backgroundPaint, helpPaint, hasData ? helpLines : messageLines);
                    }

                }
            }
        }
    }

    private SensorManager sensorManager;
    private Sensor lightSensor;

    private LightView lightView;
    /**
     * Replaced in onCreate by the value from SensorUtils.
     */
    private int sensorDelay = SensorManager.SENSOR_DELAY_NORMAL;
    private BitmapCache bitmapCache;
    private String unitLabel;
    private String noDataText;

    private int lampWidth;
    private int lampHeight;

    private boolean helpShown = false;
    /**
     * 0 lets the automatic no-data help open, 1 marks that it did, and -1 marks that the user
     * closed help.
     */
    private int helpState = 0;
    boolean hasData = false;

    String[] helpLines = null;
    String[] messageLines = null;

    /**
     * Static, so it outlives the activity; onCreate resets it to zero on each creation.
     */
    private static float lightLevel;

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open help overlay and, like a tap outside the badge, marks it
        // dismissed; only when no help is shown does it leave the activity.
        if (helpShown) {
            helpShown = false;
            helpState = -1;
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_activity_light_sensor);
        sensorDelay = SensorUtils.getSensorDelay();
        unitLabel = getResources().getString(R.string.unit_light);
        noDataText = getResources().getString(R.string.no_input_data);
        helpLines = getString(R.string.help_light).split("\n");

        lightLevel = 0.0f;
        // The lamp is a third of the screen width with a 300:460 aspect, so a 1080-pixel-wide
        // screen gives 360 × 552.
        lampWidth = Resources.getSystem().getDisplayMetrics().widthPixels / 3;
        lampHeight = lampWidth * 460 / 300;

        bitmapCache = BitmapCache.getInstance();

        // Init sensors
        initSensor();

        lightView = new LightView(this);
        setContentView(lightView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops sensor delivery while paused; onResume registers again.
        sensorManager.unregisterListener(this);
        if (lightView != null) {
            lightView.pause();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        registerSensor(lightSensor);

        if (lightView != null) {
            lightView.resume();
        }
    }

    private void registerSensor(Sensor sensor) {

        if (sensor != null) {
            sensorManager.registerListener(this, sensor, sensorDelay);
        }
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {

        // Readings from any other sensor type are ignored.
        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {

            // The first value of a light event is the illuminance in lux.
            lightLevel = event.values[0];
            if (!hasData) {
                hasData = true;
            }
        }

    }

    private void initSensor() {
        // get the sensor manager.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // see if we have a light sensor
        this.lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

        // With no light sensor the not-installed message is shown from the first frame, since
        // hasData stays false and help is already marked shown.
        if (this.lightSensor == null) {
            Log.i(TAG, "LIGHT sensor not found");
            String help = getString(R.string.help_sensor_not_installed);
            messageLines = help.split("\n");
            helpShown = true;
        }
    }
}

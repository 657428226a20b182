/*
 * Shows a compass heading on a SurfaceView that a background render thread redraws. A stored
 * preference picks one of two sensor modes: the orientation sensor's first value is used as is, or
 * accelerometer and magnetometer readings are fused into a rotation matrix and smoothed toward the
 * new heading no more than once per 150 ms. Sensor callbacks write the azimuth and initialized
 * fields, and the draw thread reads them each frame. Each frame it rotates a dial bitmap against
 * the rounded heading and prints the degrees and the nearest cardinal label. onResume registers
 * the mode's sensors and resumes drawing; onPause unregisters them and pauses drawing.
 */
package ru.cylenex.sensortest;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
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

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import ru.cylenex.sensortest.game.RenderThread;

public class CompassSensorActivity extends AppCompatActivity implements SensorEventListener {
	private static final String logTag = CompassSensorActivity.class.getSimpleName();

	private float azimuth;
	private boolean initialized;
	private SensorManager sensorManager;

	private CompassView compassView;
	private Sensor orientationSensor;
	private int sensorDelay = SensorManager.SENSOR_DELAY_NORMAL;

	/**
	 * Static and set in onCreate before CompassView is built, because the view's constructor sizes
	 * its dial bitmap from them.
	 */
	private static int dialSize, bitmapSize;
	/**
	 * 360 repeats north so that headings near the top of the range, such as 350, match index 8
	 * instead of 315; each index lines up with cardinalLabels.
	 */
	private final static int[] cardinalAngles =
			{ 0, 45, 90, 135, 180, 225, 270, 315, 360 };
	private final static int[] cardinalLabels =
			{ R.string.n, R.string.ne, R.string.e, R.string.se,
					R.string.s, R.string.sw, R.string.w, R.string.nw, R.string.n };

	/**
	 * Read once in onCreate, before initSensors, which fetches only the sensors for the chosen
	 * mode.
	 */
	private boolean useNewMethod = false;
	private Sensor accelerometer;
	private Sensor magnetometer;
	/**
	 * Latest raw readings that updateOrientation fuses; the has*Data flags stay false until each
	 * sensor has reported once.
	 */
	private final float[] accelValues = new float[3];
	private final float[] magValues   = new float[3];
	private final float[] rotationMatrix    = new float[9];
	private final float[] orientationAngles = new float[3];
	private long lastUpdateTime = 0;
	private boolean hasMagData = false;
	private boolean hasAccelData = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_activity_compass_sensor);

		// The stored rate setting is used by every registerListener call in this activity.
		sensorDelay = SensorUtils.getSensorDelay();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		useNewMethod = prefs.getBoolean("use_new_compass_method", false);

		azimuth = 0.0f;

		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		int dispWidth  = dm.widthPixels;
		int dispHeight = dm.heightPixels;
		// Integer division comes before multiplying, so the size is rounded down to a multiple of
		// 8; a 1080x2340 display gives 1080 / 10 * 8 = 864.
		dialSize   = Math.min(dispWidth, dispHeight) / 10 * 8;
		bitmapSize = dialSize;

		// Must follow the preference read, since the mode decides which sensors are fetched, and
		// must come before onResume registers them.
		initSensors();
		compassView = new CompassView(this);
		setContentView(compassView);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registers the same set of sensors that initSensors fetched for this mode.
		if (useNewMethod) {
			registerSensor(accelerometer);
			registerSensor(magnetometer);
		} else {
			registerSensor(orientationSensor);
		}

		if (compassView != null)
			compassView.resumeDrawing();
	}

	private void registerSensor(Sensor sensor) {
		sensorManager.registerListener(this, sensor, sensorDelay);
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (useNewMethod) {
			sensorManager.unregisterListener(this, accelerometer);
			sensorManager.unregisterListener(this, magnetometer);
		} else {
			// The no-sensor overload removes every registration this listener holds.
			sensorManager.unregisterListener(this);
		}

		if (compassView != null)
			compassView.pauseDrawing();
	}

	private void initSensors() {
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// Only the current mode's sensors are looked up; the other mode's fields stay null.
		if (useNewMethod) {
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (accelerometer == null) {
				Log.i(logTag, "ACCELEROMETER sensor not found");
			}

			magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			if (magnetometer == null) {
				Log.i(logTag, "TYPE_MAGNETIC_FIELD sensor not found");
			}
       } else {
       		orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	       if (orientationSensor == null) {
		       Log.i(logTag, "ORIENTATION sensor not found");
	       }
	    }
	}

	/**
	 * This is an internal helper function
	 * to normalize angles (in degrees) to the range [-180,180)
	 * @param angle an angle in degrees
	 * @return the angle in degrees, normalized to [-180,180)
	 */
	private float normalizeAngle(float angle) {
		while (angle >= 180.0f) angle -= 360.0f;
		while (angle < -180.0f) angle += 360.0f;
		return angle;
	}

	/**
	 * This is an internal helper function
	 * to smooth a rotation angle so that the period of the function is [-180,180).
	 * @param targetValue the angle value we want to reach
	 * @param currentValue the current value of the angle
	 * @return the smoothed value of the angle
	 */
	private float smoothAngle(float targetValue, float currentValue) {
		// Normalizing the difference makes the step take the short way across ±180; target 170 and
		// current -170 give a delta of -20 rather than 340.
		float deltaValue = normalizeAngle(targetValue - currentValue);

		float smoothingFactor = 0.4f;
		// Each call covers 40% of the remaining gap, so with the previous example the result is
		// -170 + 0.4 * -20 = -178.
		return normalizeAngle(currentValue + smoothingFactor * deltaValue);
	}

	/**
	 * Linear scan that keeps the first smallest absolute difference; for 350 the differences to
	 * 315 and 360 are 35 and 10, so it returns 8, which is north.
	 */
	public int nearestDirectionIndex(int degree) {
		int index = 0;
		int mindiff = 360;

		for (int i = 0; i < cardinalAngles.length; i++) {
			int diff = Math.abs(degree - cardinalAngles[i]);
			if (diff < mindiff) {
				mindiff = diff;
				index = i;
			}
		}
		return index;
	}

	/**
	 * Rebuilds orientation from the latest fused readings, converts the azimuth from radians to
	 * degrees, and moves the stored azimuth part way toward it; the result lies in [-180,180).
	 */
	public float getAzimuth() {
		updateOrientation();
		return smoothAngle((float) Math.toDegrees(orientationAngles[0]), azimuth);
	}

	public void updateOrientation() {
		// No inclination matrix is requested; getOrientation then fills azimuth, pitch and roll in
		// radians, and only index 0 is used here.
		SensorManager.getRotationMatrix(rotationMatrix, null, accelValues, magValues);
		SensorManager.getOrientation(rotationMatrix, orientationAngles);
	}

	/**
	 * Registering itself as the holder callback lets surfaceCreated and surfaceDestroyed start and
	 * stop the draw thread; the dial is painted into an offscreen bitmap and then copied onto the
	 * surface.
	 */
	class CompassView extends SurfaceView implements SurfaceHolder.Callback {
		final int backgroundColor = Color.rgb(128, 140, 150);
		final int dialColor       = Color.rgb(100, 105, 110);

		Paint tickPaint;
		Paint labelPaint;
		Paint textPaint;
		Paint needlePaint;
		Paint bitmapPaint;
		Paint dialPaint;

		private DrawThread renderThread;
		private Bitmap dialBitmap;
		private Canvas dialCanvas;
		boolean showText;

		public CompassView(Context context) {
			super (context);
			getHolder().addCallback(this);

			// A square opaque bitmap whose side is the static dialSize.
			dialBitmap = Bitmap.createBitmap( dialSize, bitmapSize, Bitmap.Config.RGB_565 );
			dialCanvas = new Canvas( dialBitmap );

			textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setColor(Color.WHITE);
			textPaint.setTextAlign(Paint.Align.CENTER);

			labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			labelPaint.setStyle(Paint.Style.FILL);
			labelPaint.setColor(Color.WHITE);
			labelPaint.setTextAlign(Paint.Align.CENTER);

			tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			tickPaint.setStyle(Paint.Style.STROKE);
			tickPaint.setColor(Color.WHITE);

			needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			needlePaint.setStyle(Paint.Style.STROKE);
			needlePaint.setColor(Color.RED);

			bitmapPaint = new Paint();
			bitmapPaint.setAntiAlias(true);
			bitmapPaint.setFilterBitmap(true);
			bitmapPaint.setDither(true);

			dialPaint = new Paint();
			dialPaint.setAntiAlias(true);
			dialPaint.setDither(true);
			dialPaint.setColor(dialColor);

			showText = true;
		}

		class DrawThread extends RenderThread {
			public DrawThread(SurfaceHolder holder) {
				super(holder);
				setInterval(100);
			}

			@Override
			public void onDraw(Canvas canvas, int counter) {

				int w = canvas.getWidth();
				int h = canvas.getHeight();

				int fontSize = h / 20;
				int offset   = w / 2;
				int imageHeight = h / 2;
				int compassTopMargin  = imageHeight / 3;

				String text;
				Rect bounds = new Rect();
				int degree;

				if (useNewMethod) {
					// In this mode azimuth lies in [-180,180) and is shifted into [0,360); -90.4
					// becomes 269.6 and rounds to 270, while 359.6 rounds to 360 and is wrapped to
					// 0.
					float rawDegree = (azimuth + 360) % 360;
					degree = Math.round(rawDegree);
					if (degree == 360) degree=0;
				} else {
					degree = Math.round(azimuth);
				}

				canvas.drawColor(backgroundColor);

				if ( dialBitmap == null )
					return;

				int cw = dialSize / 2;
				int ch = dialSize / 2;

				int margin = cw / 12;
				labelPaint.setTextSize(margin);
				int r = cw - margin;

				// Moves the origin to the dial's top-left corner: centred horizontally and placed
				// a third of half the height down, so w=1080, h=2000, cw=432 puts it at (108,
				// 333).
				canvas.translate(offset - cw, compassTopMargin);
				dialCanvas.drawColor(backgroundColor);
				dialCanvas.drawCircle(cw, ch, cw, dialPaint);

				// the dial is drawn rotated against the heading
				dialCanvas.rotate(-degree, ch, ch);
				// The tick ring is drawn at 95% of the radius inside the margin.
				r = r * 95 / 100;
				drawDial(dialCanvas, degree, r);
				// Undoes the rotation so that dialCanvas does not build up rotation across frames.
				dialCanvas.rotate(degree, ch, ch);

				canvas.drawBitmap(dialBitmap, 0, 0, bitmapPaint);

				if (showText) {
					if (initialized) {
						// Until the first sensor fix sets initialized, a dash is shown in place of
						// degrees.
						text = String.format(Locale.US, "%d\u00B0", degree);
					} else {
						text = "-";
					}

					// In the translated coordinates (cw, cw) is the dial's centre, and the text is
					// moved down by half its measured height.
					int x = cw;
					int y = cw;

					textPaint.getTextBounds(text, 0, text.length(), bounds);
					int textHeight = bounds.height();

					y += textHeight / 2;

					textPaint.setTextSize(fontSize);
					canvas.drawText(text, x, y, textPaint);
				}
				// The nearest cardinal name is drawn above the dial, one font height above its top
				// edge.
				int directionIndex = nearestDirectionIndex(degree);

				text = getString(cardinalLabels[directionIndex]) ;
				canvas.drawText(text, cw, -fontSize, textPaint);

				canvas.translate(0, 0);
			}

			/**
			 * Draws only at 0, 90, 180 and 270; any other angle returns without drawing. Positions
			 * are relative to the dial centre that drawDial set as the origin.
			 */
			private void drawCardinalLabel(Canvas canvas, int r, int degree) {
				final int vertical   = -r;
				final int horizontal = r;

				String text;
				switch (degree) {
					case 0:
						text = getString(cardinalLabels[0]);
						break;
					case 90:
						text = getString(cardinalLabels[2]);
						break;
					case 180:
						text = getString(cardinalLabels[4]);
						break;
					case 270:
						text = getString(cardinalLabels[6]);
						break;
					default:
						return;
				}

				int x = 0;
				int y = 0;
				Rect bounds = new Rect();
				textPaint.getTextBounds(text, 0, text.length(), bounds);
				int textHeight = bounds.height();

				Rect tBounds = new Rect();
				textPaint.getTextBounds("A", 0, text.length(), tBounds);
				int vOffset = 0;
				// The width of "A" serves as padding between the east and west labels and the
				// ring.
				int hOffset = tBounds.width();
				int textWidth = bounds.width();

				switch (degree) {
					case 0:
						x = 0;
						y = vertical + textHeight;
						vOffset +=  textHeight;
						hOffset = 0;
						break;
					case 90:
						x = horizontal;
						y = textHeight / 2;
						hOffset = -textWidth - hOffset;
						break;
					case 180:
						x = 0;
						y = horizontal;
						vOffset -= textHeight;
						hOffset = 0;
						break;
					case 270:
						x = vertical;
						y = textHeight / 2;
						hOffset = textWidth + hOffset;
						break;
				}

				canvas.drawText(text, x + hOffset, y + vOffset, textPaint);
			}

			/**
			 * Moves the origin to the bitmap centre and draws the ring, ticks, spokes, numbers,
			 * heading arc and cardinal letters, then moves it back.
			 */
			public void drawDial(Canvas canvas, int degree, int r) {

				int w = canvas.getWidth() / 2;
				int h = w;

				canvas.translate(w, h);

				int ticks = 24;
				// The radius is doubled so that r / 100 gives the stroke widths and r / 2 gives
				// the original ring radius; r=380 becomes 760, with stroke 7, rsmall 359 and rmid
				// 345.
				r *= 2;
				tickPaint.setStrokeWidth(r / 100);
				canvas.drawCircle(0f, 0f, r / 2, tickPaint);

				int rsmall = r / 2 - (r  / 100 * 3);
				int rmid   = r / 2 - (r  / 100 * 5);

				// Makes 24 ticks 15° apart, and multiples of 90 get a longer tick. x and y are
				// swapped, so j=0 points straight down and is labelled 180, while j=90 points
				// right and is labelled 90.
				for (int j = 0; j < 360; j += 360 / ticks) {
					double angle = j * Math.PI / 180.0;
					final float cos = (float) Math.cos(angle);
					final float sin = (float) Math.sin(angle);

					int r2   = r / 2;
					int rtmp = rsmall;
					if ((j % 90) == 0 ) rtmp = rmid ;

					float Rx = r2   * cos;
					float Ry = r2   * sin;
					float Sx = rtmp * cos;
					float Sy = rtmp * sin;

					tickPaint.setStrokeWidth(r / 100);
					canvas.drawLine(Ry, Rx, Sy, Sx, tickPaint);
					tickPaint.setStrokeWidth(1);
					canvas.drawLine(0, 0, Ry, Rx, tickPaint);

					int line = (360 - j + 180) % 360;
					String txt = String.valueOf(line);

					// save and restore keep each label's rotation from affecting the next tick.
					canvas.save();
					canvas.rotate(line, Ry , Rx);
					canvas.drawText(txt, Ry , Rx -labelPaint.getTextSize()/2, labelPaint);
					canvas.restore();
				}

				RectF oval = new RectF();
				oval.set(-r / 2, -r / 2, r / 2, r / 2);
				int start, sweep;
				needlePaint.setStrokeWidth(r / 100);
				// Draws the shorter arc between north and the heading. Android arc angles run
				// clockwise from +x, so 270 is the top. A heading of 300 gives sweep 60, start
				// 210, and an arc ending at the top; a heading of 90 gives start 270 and sweep 90.
				sweep = 360 - degree;
				if (sweep < degree) {
					start = 270 - sweep;
					canvas.drawArc(oval, start, sweep, false, needlePaint);
				} else {
					start = 270;
					sweep = degree;
					canvas.drawArc(oval, start, sweep, false, needlePaint);
				}

				drawCardinalLabel(canvas, r / 2, 0);
				drawCardinalLabel(canvas, r / 2, 90);
				drawCardinalLabel(canvas, r / 2, 180);
				drawCardinalLabel(canvas, r / 2, 270);

				canvas.translate(-w, -h);

			}
		}

		/**
		 * Both methods do nothing until surfaceCreated has made a thread.
		 */
		public void resumeDrawing() {
			if (renderThread != null)
				renderThread.setPaused(false);
		}

		public void pauseDrawing() {
			if (renderThread != null)
				renderThread.setPaused(true);
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// A new thread is built each time the surface is created, since a finished Java thread
			// cannot be started again.
			renderThread = new DrawThread(getHolder());
			renderThread.setRunning(true);
			renderThread.start();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Stops the loop and keeps retrying join through interrupts, so no drawing continues
			// on a destroyed surface.
			boolean retry = true;
			renderThread.setRunning(false);
			while (retry) {
				try {
					renderThread.join();
					retry = false;
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * Accuracy changes are ignored.
	 */
	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		Sensor sensor = event.sensor;
		float newValue;
		int sensorType = sensor.getType();

		if (useNewMethod) {
			if (sensorType == Sensor.TYPE_ACCELEROMETER) {
				System.arraycopy(event.values, 0, accelValues, 0, accelValues.length);
				hasAccelData = true;
			} else if (sensorType == Sensor.TYPE_MAGNETIC_FIELD) {
				System.arraycopy(event.values, 0, magValues, 0, magValues.length);
				hasMagData = true;
			} else return;  // we dont need other sensors
			
			// The first heading needs one reading from each sensor and is taken without smoothing.
			if (!initialized) {
			    if (!hasMagData || !hasAccelData) return;

			    initialized = true;
			    updateOrientation();
			    azimuth = (float) Math.toDegrees(orientationAngles[0]);
			} else {
			    long now = System.currentTimeMillis();

			    // Readings that arrive within 150 ms of the last update still refresh the raw
			    // arrays but leave azimuth unchanged.
			    if (now > lastUpdateTime + 150) {
				lastUpdateTime = now;
				azimuth = getAzimuth();
			    } else {
			        return;
			    }
			}
		} else {
			if (sensorType != Sensor.TYPE_ORIENTATION) return;
	
			// In this mode values[0] becomes the azimuth directly, with no smoothing.
			newValue = event.values[0];
	
			if (!initialized) {
			    azimuth = newValue;
			    initialized = true;
			} else {
			    azimuth = newValue;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent m) {
		// These actions are consumed here, so the base activity never receives them.
		switch(m.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				return true;
		}

		return super.onTouchEvent(m);
	}
}

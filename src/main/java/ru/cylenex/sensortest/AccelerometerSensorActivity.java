/*
 * Runs a tilt-controlled football screen: the activity collects accelerometer readings into
 * accelX, accelY and accelZ on the sensor callback, and the render thread of the inner GameView
 * reads those fields every frame to move a ball across a striped pitch. The ball position, the
 * score, the help flags and the hasData latch are shared between the sensor callback, the touch
 * and back handlers and the render thread. onCreate must set cellSize, imageCache and the sensors
 * before GameView is built, because the view sizes its text from cellSize and its surface callback
 * uses imageCache.
 */
package ru.cylenex.sensortest;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import androidx.appcompat.app.AppCompatActivity;
import ru.cylenex.sensortest.game.BitmapCache;
import ru.cylenex.sensortest.game.RenderThread;
import ru.cylenex.sensortest.game.SensorMath;

public class AccelerometerSensorActivity extends
		AppCompatActivity implements
		SensorEventListener
{
	/**
	 * Set in onCreate to one eighteenth of the longer screen side, for example 1920/18 = 106 on a
	 * 1920x1080 display; it sizes both the score text and the loaded ball bitmap.
	 */
	private static int                cellSize   = 0;
	
	private static final String      logTag     = AccelerometerSensorActivity.class.getSimpleName();
	private GameView                  gameView;

	private SensorManager             sensorManager;

	private Sensor                    accelerometer;
	
	/**
	 * Static, so the ball keeps its place when the activity is recreated; a negative value means
	 * it is not yet placed, and the first frame centres it.
	 */
	private static float   ballX = -1;
	private static float   ballY = -1;
	
	/**
	 * Written by onSensorChanged and read by the render thread each frame to tilt the ball and
	 * fill the axis text.
	 */
	private float                     accelX, accelY, accelZ;
	
	private String                    noInputText;
	
	private boolean helpVisible = false;
	private int helpState = 0; // -1 after the help was dismissed, 1 after it was shown automatically
	/**
	 * Turns true on the first accelerometer event and never goes back to false; until then the
	 * no-data text and the automatic help are shown.
	 */
	boolean			hasData  = false;
	String [] accelerometerHelp = null;
	String [] currentHelp = null;
	
	BitmapCache imageCache;

	private int                       sensorDelay = SensorManager.SENSOR_DELAY_NORMAL;
	
	/**
	 * The null check lets onResume call this even when the device has no accelerometer.
	 */
	private void registerSensor( Sensor sensor )
	{
		if( sensor != null )
		{
			sensorManager.registerListener( this, sensor, sensorDelay );
		}
	}
	
	/**
	 * When no accelerometer exists, the not-installed help is opened at once, so the automatic
	 * no-data help in onDraw never replaces it, because currentHelp is already set.
	 */
	private void initSensors()
	{
		sensorManager = (SensorManager)getSystemService( Context.SENSOR_SERVICE );
		
		accelerometer = sensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER );
		
		if( accelerometer == null )
		{
			Log.i( logTag, "ACCELEROMETER sensor not found" );
			
			currentHelp = getString(R.string.help_sensor_not_installed ).split( "\n" );
			helpVisible = true;
		}
	}
	
	class GameView extends SurfaceView implements SurfaceHolder.Callback
	{
		Paint	paint;
		RectF	arcRect;
		Path	path;

		Paint	shadowPaint;

		Paint			hudPaint;
		Paint	textPaint;
		/**
		 * Evaluated when the view is built, so cellSize must already be set; with cellSize 106 the
		 * text is 35 pixels.
		 */
		int		textSize  = cellSize / 3;
		String	scoreText, xText, yText, zText;
		int				score;
		boolean			showScore;
		
		/**
		 * Redraws the whole pitch and steps the ball once per tick.
		 */
		class GameLoop extends RenderThread
		{

			public GameLoop( SurfaceHolder holder )
			{
				super(holder);
				// Asks for a 20 ms tick; the movement per frame below is a fixed step, so the ball
				// speed depends on this interval.
				setInterval( 20 );
			}

			@Override
			public void onDraw( Canvas canvas, int elapsedTime )
			{
				int canvasWidth = canvas.getWidth();
				int canvasHeight = canvas.getHeight();
				
				// When the canvas is wider than two thirds of its height, a portrait field of
				// width height/1.5 is centred and the sides are filled. For a 1920x1080 canvas the
				// field is 720 wide and is shifted right by (1920-720)/2 = 600. The shift is undone
				// before the help is drawn, so the badge and its hit test use view coordinates.
				canvas.save();
				if (canvasHeight < 0 || canvasHeight/1.5 < canvasWidth)
				{
					float x = (canvasWidth -(int)(canvasHeight/1.5))/2;
					canvasWidth = (int) (canvasHeight/1.5);
					canvas.drawColor(lightColor);
					canvas.translate(x, 0);
				}

				// Every pitch measure derives from the field width, so a 720-wide field gives a
				// 7-pixel line, a 144 circle radius, a 360-wide box and a 72-deep goal.
				int lineWidth    = canvasWidth / 100;
				int circleRadius = canvasWidth / 5;
				int goalWidth    = canvasWidth / 2;
				int goalHeight   = goalWidth / 5;
				int radiusMin = canvasWidth / 6;

				int fieldHeight = canvasHeight;
				int stripeHeight = fieldHeight/9;

				Bitmap bitmap = imageCache.getBitmap(R.drawable.football);
				// Until the asynchronous load finishes, a circle of width/34 stands in for the
				// ball and is used for clamping too.
				int footballRadius = (bitmap!=null)?bitmap.getHeight()/2: canvasWidth/34;

				// background
				paint.setStyle( Style.FILL );

				// Nine equal stripes alternate the two greens, starting dark at the top.
				for( int y = 0; y < 9; y++ )
				{
					paint.setColor(y%2==0 ? darkColor : lightColor);
					canvas.drawRect(0, y*stripeHeight, canvasWidth, (y+1)*stripeHeight, paint);
				}

				// global border
				paint.setColor( Color.WHITE );
				paint.setStrokeWidth( lineWidth );
				paint.setStyle( Style.STROKE );
				canvas.drawRect( 0, 0, canvasWidth, canvasHeight, paint );

				// horizontal center line
				canvas.drawLine( 0, fieldHeight/2 - lineWidth / 2, canvasWidth, fieldHeight/2 - lineWidth / 2, paint );

				// center circle
				canvas.drawCircle( canvasWidth / 2, fieldHeight/2, circleRadius, paint );

				// top gate
				{
					path.reset();
					path.moveTo( canvasWidth/2 - goalWidth / 2, 0 );
					path.lineTo( canvasWidth/2 - goalWidth / 2, circleRadius );
					path.lineTo( canvasWidth/2 + goalWidth / 2, circleRadius );
					path.lineTo( canvasWidth/2 + goalWidth / 2, 0 );
					canvas.drawPath( path, paint );
					
					path.moveTo( canvasWidth/2 - goalWidth / 4, 0 );
					path.lineTo( canvasWidth/2 - goalWidth / 4, goalHeight );
					path.lineTo( canvasWidth/2 + goalWidth / 4, goalHeight );
					path.lineTo( canvasWidth/2 + goalWidth / 4, 0 );
					canvas.drawPath( path, paint );
					
					// Lifts the penalty arc so its 150-degree span meets the box edge; with
					// radiusMin 120, da = 120 - 100 = 20 and adj = (int)(20*π/2) = 31.
					int da = radiusMin - 150 * radiusMin / 180;
					int adj = (int)( da * Math.PI / 2 );
					
					arcRect.set(
							canvasWidth/2 - radiusMin, 
							circleRadius - radiusMin - adj,
							canvasWidth/2 + radiusMin,
							circleRadius + radiusMin - adj );
					
					// Sweeps from 15 to 165 degrees, the lower part of the oval, so the arc bulges
					// below the top box; the bottom gate uses 195 to 345 to bulge upward.
					canvas.drawArc( arcRect, 15, 150, false, paint );
				}
				
				// bottom gate
				{
					path.moveTo( canvasWidth/2 - goalWidth / 2, canvasHeight );
					path.lineTo( canvasWidth/2 - goalWidth / 2, canvasHeight - circleRadius );
					path.lineTo( canvasWidth/2 + goalWidth / 2, canvasHeight - circleRadius );
					path.lineTo( canvasWidth/2 + goalWidth / 2, canvasHeight );
					
					path.moveTo( canvasWidth/2 - goalWidth / 4, canvasHeight );
					path.lineTo( canvasWidth/2 - goalWidth / 4, canvasHeight - goalHeight );
					path.lineTo( canvasWidth/2 + goalWidth / 4, canvasHeight - goalHeight );
					path.lineTo( canvasWidth/2 + goalWidth / 4, canvasHeight );
					canvas.drawPath( path, paint );
					
					int da = radiusMin - 150 * radiusMin / 180;
					int adj = (int)( da * Math.PI / 2 );
					
					arcRect.set(
							canvasWidth/2 - radiusMin, 
							canvasHeight - circleRadius - radiusMin ,
							canvasWidth/2 + radiusMin,
							canvasHeight - circleRadius + radiusMin );
					// Offsetting down by adj mirrors the upward shift used for the top arc.
					arcRect.offset( 0, adj );
					
					canvas.drawArc( arcRect, 195, 150, false, paint );
					
				}
				
				if( ballX < 0 )ballX = canvasWidth/2;
				if( ballY < 0 )ballY = fieldHeight/2;

				double roll = SensorMath.roll( accelX, accelY, accelZ );
				double pitch = SensorMath.pitch( accelX, accelY, accelZ );
				
				// Roll moves the ball sideways and pitch moves it vertically with the sign
				// flipped; with fieldHeight 1080 a roll of 10 moves it 10*0.1*1080/850 ≈ 1.27
				// pixels this frame.
				double finalX = ballX + roll * 0.1 * fieldHeight /850;
				double finalY = ballY - pitch * 0.1 * fieldHeight /850;
				
				// A NaN from SensorMath would stick in ballX forever, so the ball stays put
				// instead.
				if( Double.isNaN(finalX ) )
					finalX = ballX;
				
				if( Double.isNaN(finalY ) )
					finalY = ballY;
				
				// Keeps the whole ball inside the field, one radius from every edge.
				if( finalX < footballRadius ) finalX = footballRadius;
				if( finalX > canvasWidth-footballRadius ) finalX = canvasWidth-footballRadius;
				if( finalY < footballRadius ) finalY = footballRadius;
				if( finalY > fieldHeight - footballRadius ) finalY = fieldHeight - footballRadius;

				// The test uses the previous position: once the ball is already inside a goal-deep
				// band, crossing either post line is stopped one radius short, on whichever side
				// it came from.
				if( ballY < goalHeight || ballY > fieldHeight-goalHeight )
				{
					// inside a goal area the posts stop the ball
					if( finalX > canvasWidth/2 -goalWidth / 4 - footballRadius &&
							ballX < canvasWidth/2 -goalWidth / 4 )
						finalX = canvasWidth/2 -goalWidth / 4 - footballRadius;
					else if( finalX < canvasWidth/2 -goalWidth / 4 + footballRadius &&
							ballX > canvasWidth/2 -goalWidth / 4 )
						finalX = canvasWidth/2 -goalWidth / 4 + footballRadius;
					else if( finalX > canvasWidth/2 +goalWidth / 4 - footballRadius &&
							ballX < canvasWidth/2 +goalWidth / 4 )
						finalX = canvasWidth/2 +goalWidth / 4 - footballRadius;
					else if( finalX < canvasWidth/2 +goalWidth / 4 + footballRadius &&
							ballX > canvasWidth/2 +goalWidth / 4 )
						finalX = canvasWidth/2 +goalWidth / 4 + footballRadius;
				}
				else
				{
					// ball enters a goal between the posts
					if( ( finalY < goalHeight || finalY > fieldHeight - goalHeight ) &&
							finalX > canvasWidth/2 -goalWidth / 4 &&
							finalX < canvasWidth/2 +goalWidth / 4 )
					{
						// Reached only on the frame the ball first enters the band between the
						// posts; on the next frame ballY lies in the band, so the first branch
						// runs and the goal is not counted again.
						score ++;
						updateScoreText();
					}
				}
				
				ballX = (float)finalX;
				ballY = (float)finalY;

				if( bitmap != null )
				{
					canvas.drawBitmap( bitmap, ballX-footballRadius, ballY-footballRadius, paint );
				}
				else
				{
					paint.setStyle( Style.FILL );
					canvas.drawCircle( ballX, ballY, footballRadius, paint );
				}

				canvas.drawText( scoreText, lineWidth, textPaint.getTextSize(), textPaint );
				
				if( showScore )
				{
					// Refreshing the axis text only on even ticks halves the string formatting
					// work.
					if( (elapsedTime%2) == 0 )
						updateAxisText();
					
					if( hasData )
					{
						if( xText != null )
							canvas.drawText( xText, lineWidth, textPaint.getTextSize() * 2, textPaint );
						
						if( yText != null )
							canvas.drawText( yText, lineWidth, textPaint.getTextSize() * 3, textPaint );
							
						if( zText != null )
							canvas.drawText( zText, lineWidth, textPaint.getTextSize() * 4, textPaint );
					}
					else
					{
						canvas.drawText( noInputText, lineWidth, textPaint.getTextSize() * 2, textPaint );
					}
				}
				
				// With the 20 ms interval, no sensor data after elapsedTime passes 110 opens the
				// no-data help once; helpState 0 stops it from reopening after the user dismissed
				// it.
				if( !helpVisible&&
					elapsedTime * getInterval() > 2200 &&
					!hasData && helpState == 0 )
				{
					if( currentHelp == null )
					{
						currentHelp = getString(R.string.help_sensor_no_data ).split( "\n" );
						helpVisible = true;
						helpState = 1;
					}
				}
				
				// Re-arms the automatic help, so it can fire again if data stops being received.
				if( hasData ) helpState = 0;
				
				canvas.restore();
				// Drawn after restore, so the badge uses full view coordinates, matching the touch
				// test in onTouchEvent.
				if( helpEnabled )
				{
					if( accelerometerHelp != null )
					{
						int s = fieldHeight/20;
	
						hudPaint.setTextSize( s/2 );
	
						if( !helpVisible )
						{
							// buttonX ends one radius left of the right inset, and onTouchEvent
							// hit-tests the span from buttonX to buttonX plus that radius.
							buttonX = TextDrawer.getRightInset( canvas.getWidth() );
							buttonY = TextDrawer.getTopInset( fieldHeight );
							buttonRadius = TextDrawer.getBadgeRadius( s );
							buttonX -= buttonRadius;
	
							TextDrawer.drawBadge( canvas, s, 
									shadowPaint, hudPaint, textBounds );
						}
						else
						{
							// Once sensor data has arrived, the general accelerometer help
							// replaces the sensor problem text.
							TextDrawer.drawMessage( canvas, 
									shadowPaint, hudPaint, hasData?accelerometerHelp:currentHelp );
						}
					}
				}
			}
		}

		private GameLoop     renderThread;
		
		private boolean						helpEnabled	= true;
		private int							buttonX = 0;
		private int							buttonY = 0;
		private int							buttonRadius = 0;
		private Rect						textBounds	= new Rect();
		
		int darkColor;
		int lightColor;

		public GameView( Context context )
		{
			super( context );
			getHolder().addCallback( this );

			paint =new Paint( Paint.ANTI_ALIAS_FLAG );
			textBounds = new Rect();

			path = new Path();
			arcRect = new RectF();
			
			darkColor = Color.rgb(0,80,0);
			lightColor = Color.rgb(0,100,0);
			
			textPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
			textPaint.setTextSize( textSize );
			textPaint.setStyle( Style.FILL );
			textPaint.setColor( Color.WHITE );

			shadowPaint = new Paint();
			shadowPaint.setStyle( Style.FILL );
			shadowPaint.setColor( Color.rgb( 60, 60, 60 ) );

			hudPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
			hudPaint.setStyle( Style.FILL );
			hudPaint.setColor( Color.WHITE );
			hudPaint.setTextAlign( Align.LEFT );
			
			score = 0;
			showScore = true;
			updateScoreText();
		}

		/**
		 * Pausing keeps the thread alive and only stops drawing, so onResume can restart frames
		 * without a new surface.
		 */
		public void pauseThread()
		{
			if( renderThread != null ) renderThread.setPaused( true );
		}

		public void resumeThread()
		{
			if( renderThread != null ) renderThread.setPaused( false );
		}

		void updateAxisText()
		{
			xText = String.format( "X: %.01f", accelX );
			yText = String.format( "Y: %.01f", accelY );
			zText = String.format( "Z: %.01f", accelZ );
		}
		
		void updateScoreText()
		{
			scoreText = "score: " + String.format( "%d", score );
		}

		@Override
		public void surfaceChanged( SurfaceHolder holder, int format, int width, int height )
		{

		}

		@Override
		public void surfaceCreated( SurfaceHolder holder )
		{
			// A new thread is made per surface, because a finished Java thread cannot be started
			// again.
			renderThread = new GameLoop( getHolder() );
			
			// The cache is shared, so the bitmap is requested only once and later surfaces reuse
			// it.
			if( imageCache.getBitmap( R.drawable.football ) == null )
			{
				imageCache.loadBitmapAsync( getResources(), R.drawable.football, cellSize, cellSize );
			}
			
			renderThread.setRunning( true );
			renderThread.start();
		}

		@Override
		public void surfaceDestroyed( SurfaceHolder holder )
		{
			// Stops the loop and then waits until the thread has ended, retrying after interrupts,
			// so it never draws on a surface that is already gone.
			renderThread.setRunning( false );
			boolean retry = true;
			while( retry )
			{
				try
				{
					renderThread.join();
					retry = false;
				}
				catch( InterruptedException e )
				{
					// do nothing
				}
			}
		}
		
		@Override
		public boolean onTouchEvent( MotionEvent e )
		{
			// Only the lift is acted on; every listed action returns true so the view keeps
			// receiving the gesture.
			switch( e.getAction() )
			{
				case MotionEvent.ACTION_UP:
				{
					boolean inside = false;
	
					float x = e.getX(), y = e.getY();
	
					if( x >= buttonX && x <= buttonX + buttonRadius &&
							y >= buttonY - buttonRadius &&
							y <= buttonY + buttonRadius )
					{
						inside = true;
					}
	
					// A tap outside the badge, or any tap while help is open, closes the help and
					// marks it as dismissed so it does not reopen by itself.
					if( !inside || helpVisible )
					{
						helpState = -1;
						helpVisible = false;
					}
					else if( !helpVisible )
					{
						helpVisible = true;
						
						// Without data, the help text is chosen by whether a sensor exists: the
						// no-data text or the not-installed text.
						if( !hasData )
						{
							if( accelerometer != null )
							{
								String help =  getString( R.string.help_sensor_no_data );
								currentHelp = help.split( "\n" );
							}
							else
							{
								String help =  getString( R.string.help_sensor_not_installed );
								currentHelp = help.split( "\n" );
							}
						}
					}
				}
				// ACTION_UP falls through to here and also returns true.
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					return true;
	
				default:
					break;
			}
			return super.onTouchEvent( e );
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back closes an open help first; only a second press leaves the activity.
		if( helpVisible )
		{
			helpVisible = false;
			helpState = -1; 
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setTitle( R.string.title_activity_accelerometer_sensor );

		// Must run before onResume registers the listener, which passes this delay to the sensor
		// manager.
		sensorDelay = SensorUtils.getSensorDelay();
		noInputText = getResources().getString( R.string.no_input_data );
		accelerometerHelp = getString( R.string.help_accelerometer  ).split( "\n" );

		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		// Uses the system display metrics, so the size follows the physical screen rather than the
		// window.
		cellSize =  Math.max( dm.heightPixels, dm.widthPixels )/18;

		imageCache = BitmapCache.getInstance();
		
		initSensors();

		gameView = new GameView( this );
		setContentView( gameView );
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Unregistering stops readings while paused; onResume registers again.
		sensorManager.unregisterListener( this );
		if( gameView != null ) gameView.pauseThread();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		registerSensor( accelerometer );

		if( gameView != null ) gameView.resumeThread();
	}

	@Override
	public final void onAccuracyChanged( Sensor sensor, int accuracy )
	{
		// do nothing
	}

	@Override
	public final void onSensorChanged( SensorEvent event )
	{
		switch( event.sensor.getType() )
		{
			case Sensor.TYPE_ACCELEROMETER:
				accelX = event.values[0];
				accelY = event.values[1];
				accelZ = event.values[2];
				// The latch is set once; later events only update the three axis values.
				if( !hasData )
				{
					hasData = true;
				}
				break;
		}
	}
}

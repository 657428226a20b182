package ru.cylenex.sensortest.common;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class BaseDrawThread extends Thread {
	
	private boolean running;
	private boolean paused;

	final int TICKS_PER_SECOND = 60;
	/**
	 * Integer division gives 16 ms per tick, so about 62.5 ticks per second.
	 */
	final int SKIP_TICKS = 1000/TICKS_PER_SECOND;
	final int MAX_FRAMESKIP = 5;
	private SurfaceHolder surfaceHolder;
	
	public BaseDrawThread(SurfaceHolder holder) {
		running = false;
		paused = false;
		surfaceHolder = holder;
	}

	public void setRunning(boolean r) {
		running = r;
	}
	
	public void setPause(boolean isPause) {
		paused  = isPause;
	}
	
	@Override
	public void run() {
		double next_game_tick = System.currentTimeMillis();
		int frame = 0;
		while (running) {
			// While paused, checks the flag once a second without drawing. Interrupts are
			// swallowed.
			if (paused) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {}
				continue;
			}
			
			// advance the tick schedule, skipping at most MAX_FRAMESKIP ticks
			int loops = 0;
			while ((System.currentTimeMillis() > next_game_tick) && (loops < MAX_FRAMESKIP)) {
				next_game_tick += SKIP_TICKS;
				loops++;
			}

			Canvas canvas = null;
			try {
				canvas = surfaceHolder.lockCanvas(null);
				// The canvas can be null while the surface isn't ready. The frame is skipped, and
				// finally has nothing to unlock.
				if (canvas == null)
					continue;
				drawOnCanvas(canvas, frame);
				frame++;
			} finally {
				if (canvas != null) {
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
			
		}
	}

	/**
	 * Override to draw. The frame number counts only frames actually drawn.
	 */
	public void drawOnCanvas(Canvas canvas, int frame) {
		
	}
	
}

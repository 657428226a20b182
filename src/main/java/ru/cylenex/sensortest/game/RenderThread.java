package ru.cylenex.sensortest.game;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class RenderThread extends Thread {
	
	private volatile boolean running;
	private volatile boolean paused;

	final int TICKS_PER_SECOND = 60;
	/**
	 * Integer division gives 16 ms per tick, so about 62.5 ticks per second.
	 */
	final int SKIP_TICKS = 1000/TICKS_PER_SECOND;
	/**
	 * Milliseconds between two frames, SKIP_TICKS unless set.
	 */
	private int interval = SKIP_TICKS;
	final int MAX_FRAMESKIP = 5;
	private SurfaceHolder surfaceHolder;
	
	public RenderThread(SurfaceHolder holder) {
		running = false;
		paused = false;
		surfaceHolder = holder;
	}

	public void setRunning(boolean r) {
		running = r;
	}
	
	public void setPaused(boolean isPause) {
		paused  = isPause;
	}

	public void setInterval(int ms) {
		interval = ms;
	}

	public int getInterval() {
		return interval;
	}
	
	@Override
	public void run() {
		double next_game_tick = System.currentTimeMillis();
		int frame = 0;
		while (running) {
			// While paused, checks the flag once an interval without drawing. Interrupts are
			// swallowed.
			if (paused) {
				try {
					Thread.sleep(interval);
				} catch (Exception e) {}
				continue;
			}

			// waits for the next tick, so a frame is drawn every interval
			long wait = (long) next_game_tick - System.currentTimeMillis();
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (Exception e) {}
			}

			// advance the tick schedule, skipping at most MAX_FRAMESKIP ticks
			int loops = 0;
			while ((System.currentTimeMillis() >= next_game_tick) && (loops < MAX_FRAMESKIP)) {
				next_game_tick += interval;
				loops++;
			}

			Canvas canvas = null;
			try {
				canvas = surfaceHolder.lockCanvas(null);
				// The canvas can be null while the surface isn't ready. The frame is skipped, and
				// finally has nothing to unlock.
				if (canvas == null)
					continue;
				onDraw(canvas, frame);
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
	public void onDraw(Canvas canvas, int frame) {
		
	}
	
}

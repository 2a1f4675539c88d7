package kpop.musicradio.download;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs its tick every half second on the main thread between start() and stop(), to blink a view.
 */
public class BlinkController {

	static final long INTERVAL_MILLIS = 500L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable tick;
	private boolean running;

	public BlinkController(final Runnable onTick) {
		tick = new Runnable() {
			@Override
			public void run() {
				onTick.run();
				handler.postDelayed(this, INTERVAL_MILLIS);
			}
		};
	}

	public void start() {
		if (!running) {
			running = true;
			handler.post(tick);
		}
	}

	public void stop() {
		running = false;
		handler.removeCallbacks(tick);
	}
}

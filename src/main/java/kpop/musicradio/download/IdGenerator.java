package kpop.musicradio.download;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out request codes that differ from each other, so PendingIntents made with them are never merged.
 */
public class IdGenerator {

	private static final AtomicInteger last = new AtomicInteger((int) (System.currentTimeMillis() & 0xffff) << 8);

	public static int next() {
		return last.incrementAndGet();
	}
}

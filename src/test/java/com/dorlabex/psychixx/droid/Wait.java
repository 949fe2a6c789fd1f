package com.dorlabex.psychixx.droid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Waits, up to two minutes, for what the app's threads and timers do, running the main looper meanwhile. */
public final class Wait {
	public static void until(Callable<Boolean> condition) throws Exception {
		// 2400 rounds of 50 ms give the two-minute limit; each round idles the main looper so
		// posts from other threads run.
		for (int i = 0; i < 2400 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more so a timeout fails here.
		assertTrue(condition.call());
	}
}

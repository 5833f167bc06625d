package com.belneren.host;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Host part: SystemClock.sleep on a background thread takes real time, as on a device, where the
 * app's waiting tasks poll with it while other tasks download; the main thread's clock only moves on.
 */
@Implements(SystemClock.class)
public class ShadowRealSleepSystemClock extends ShadowPausedSystemClock {

	@Implementation
	protected static void sleep(long millis) {
		// On the main thread, sleep keeps the paused clock: time moves on without real waiting.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				// Sets the interrupt flag again, so the sleeping task can still see the interrupt.
				Thread.currentThread().interrupt();
			}
			return;
		}
		ShadowPausedSystemClock.sleep(millis);
	}
}

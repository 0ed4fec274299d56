// Stand-in for a device's own passing of time while the app waits on work it cannot join (app threads, network):
// runs the paused Robolectric main looper, letting the device's clock pass 50 ms per step so that delayed
// messages and timers fire, until a condition holds, with a real-time deadline.
package com.mitenia.standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

public final class LooperWait {
	private LooperWait() {
	}

	/** loop { idleFor(50 ms); if (done) return; if (past deadline) throw; sleep 10 ms } */
	public static void idleUntil(BooleanSupplier done, long timeoutMs) {
		long deadline = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// The device clock advances 50 ms per step, however long the step really takes.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("condition not met within " + timeoutMs + " ms");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new AssertionError("interrupted while waiting", e);
			}
		}
	}
}

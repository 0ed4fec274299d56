// Stand-in for tapping the app's icon on a device: `mvn -q test-compile exec:exec@start` runs this main, which runs
// AppRun (stand-in server + proxy, launcher activity under Robolectric, visible texts, screenshot) through JUnit.
package com.mitenia.standin;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public final class StartApp {
	private StartApp() {
	}

	public static void main(String[] args) {
		Result result = new JUnitCore().run(AppRun.class);
		for (Failure f : result.getFailures()) {
			System.out.println("[start] FAILED: " + f.getTestHeader());
			System.out.println(f.getTrace());
		}
		boolean ok = result.wasSuccessful() && result.getRunCount() > 0;
		System.out.println("[start] " + (ok ? "ok" : "failed") + " (" + result.getRunTime() + " ms)");
		System.exit(ok ? 0 : 1);
	}
}

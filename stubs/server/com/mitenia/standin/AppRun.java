// Stand-in for a user starting the app on a device: starts the stand-in server inside the Robolectric sandbox,
// points the JVM proxy at it, grants the permissions a user would grant, mounts external storage, launches the
// launcher activity, prints the visible texts and the proxied requests, and saves target/start-screen.png.
// Named AppRun so surefire's default includes (*Test, Test*, *Tests, *TestCase) leave it out of `mvn test`.
package com.mitenia.standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowDeviceServices.class)
public class AppRun {
	@Test
	public void start() throws Exception {
		try (StandInServer server = StandInServer.start().useAsProxy()) {              // inside the sandbox (pitfall 8)
			Application app = RuntimeEnvironment.getApplication();
			shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			if (launch == null) {
				throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
			}
			System.out.println("[start] launching " + launch.getComponent().getClassName());
			ActivityController<? extends Activity> c = Robolectric.buildActivity(
					Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
			final Activity a = c.get();
			LooperWait.idleUntil(() -> Screen.isDisplayed(a), 10_000);                  // decor view shown, size > 0
			Screen.settle(a, 2000, 15_000);
			for (String t : Screen.visibleTexts(a)) {
				System.out.println("[start]   text: " + t);
			}
			File png = new File("target/start-screen.png");                            // cwd = project root (exec and surefire)
			Screen.screenshot(a, png);
			System.out.println("[start] screenshot: " + png.getAbsolutePath());
			synchronized (server.proxy.requestLines) {
				for (String l : server.proxy.requestLines) {
					System.out.println("[start] proxy saw: " + l);
				}
			}
			c.pause().stop().destroy();
		} finally {
			StandInServer.clearProxyProperties();
		}
	}
}

package com.mitenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import brideno.ImageLoading;
import com.mitenia.standin.LooperWait;
import com.mitenia.standin.StandInServer;
import com.prisano.mitenia.activity.BaseActivity;
import com.prisano.mitenia.jishi.activity.JishiIndextActivity;
import com.quateria.service.TrigVibrate;

import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The user's hands and the device for the job tests: starts the stand-in server, grants what a user grants,
 * starts the app from its launcher and follows the screens it opens.
 */
public class Phone implements AutoCloseable {

	/** The device's sd card: one folder for the whole run, as the app keeps its paths in static fields. */
	private static final File SDCARD = new File(System.getProperty("java.io.tmpdir"), "mitenia-sdcard-" + ProcessHandle.current().pid());

	public final StandInServer server;
	public final Application app;
	/** The threads that ran before the app started: the test runner's and the stand-in server's. */
	private final Set<Thread> before;

	public Phone() throws Exception {
		// A new process: no screen or service binding of the last lifetime is left, and none of its image loads (its
		// downloads failed once its server was gone) or vibration (its stop timer never ticked) is still under way.
		BaseActivity.maincontent = null;
		JishiIndextActivity.bindservice = null;
		JishiIndextActivity.bindservice2 = null;
		ImageLoading.isloading = false;
		ImageLoading.istimerstart = false;
		ImageLoading.allQueue.clear();
		ImageLoading.firstStack.clear();
		ImageLoading.secondStack.clear();
		ImageLoading.mMemoryCache.evictAll();
		ImageLoading.MCache.evictAll();
		ImageLoading.mGifCache.evictAll();
		TrigVibrate.Vibratoring = false;
		server = StandInServer.start().useAsProxy();
		before = new HashSet<>(Thread.getAllStackTraces().keySet());
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		wipe(SDCARD);
		SDCARD.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
		// The device's media player plays any sound file (Robolectric's refuses sources it was not told about).
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
	}

	private static void wipe(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				wipe(c);
			}
		}
		f.delete();
	}

	@Override
	public void close() {
		endApp();
		StandInServer.clearProxyProperties();
		server.close();
	}

	/**
	 * The app's lifetime ends as its process would. Robolectric runs the next test's app in the same process and main
	 * looper and drops only the messages queued by then: a request thread of this app that answers later, or a timer
	 * that ticks later, would otherwise lay out this app's screens inside the next test's start, before it has an
	 * application (a NullPointerException in ShadowActivityThread.currentApplication). So the work still in flight
	 * (the app's threads that are running) is finished and handed to its screens, then all its windows close.
	 */
	private void endApp() {
		long deadline = System.currentTimeMillis() + 5000;
		while (appRunning() && System.currentTimeMillis() < deadline) {
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		idle();
		WindowManagerGlobal.getInstance().closeAll(null, null, null);
		idle();
	}

	/** Whether a thread the app started in this lifetime is at work (not waiting, parked or ended). */
	private boolean appRunning() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			Thread.State s = t.getState();
			if (!before.contains(t) && !t.isDaemon() && (s == Thread.State.RUNNABLE || s == Thread.State.BLOCKED)) {
				return true;
			}
		}
		return false;
	}

	/** Starts the app as the launcher does. */
	public Activity launch() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(launch);
	}

	/** Creates and shows the activity an intent names, as the system does. */
	public Activity start(Intent intent) throws Exception {
		ActivityController<? extends Activity> c = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		return c.get();
	}

	/** The next activity that a screen started, created and shown. */
	public Activity follow(Activity from) throws Exception {
		Intent next = nextStarted(from);
		assertNotNull("no activity started by " + from.getClass().getSimpleName(), next);
		return start(next);
	}

	/** Taps a view and returns the activity that the tap started, created and shown. */
	public Activity open(Activity from, int id) throws Exception {
		tap(from, id);
		return follow(from);
	}

	/** The next activity intent a screen started (permission requests skipped), or null. */
	public Intent nextStarted(Activity from) {
		Intent next;
		do {
			next = shadowOf(from).getNextStartedActivity();
		} while (next != null && next.getComponent() == null);
		return next;
	}

	/** The next screen a screen starts, once it has started one (after its own requests). */
	public Intent started(Activity from) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted(from)) != null);
		return next[0];
	}

	public static void waitFor(BooleanSupplier done) {
		LooperWait.idleUntil(done, 15000);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits until a toast with that text was shown. */
	public static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Taps a view; toasts shown before the tap are forgotten, so waitForToast sees only what the tap caused. */
	public static void tap(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		ShadowToast.reset();
		v.performClick();
		idle();
	}

	public static boolean shown(Activity a, int id) {
		View v = a.findViewById(id);
		return v != null && v.isShown();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The view of a list's row shown at that index, or of a row below the screen as the list would draw it. */
	public static View row(ListView list, int i) {
		idle();
		View v = list.getChildAt(i);
		return v != null ? v : list.getAdapter().getView(i, null, list);
	}

	/** Taps a row of a list as a user does. */
	public static void tapRow(Activity a, int listId, int pos) {
		ListView list = (ListView) a.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		idle();
	}

	/** Starts the app and waits for its login form. */
	public Activity loginForm() throws Exception {
		Activity login = launch();
		waitFor(() -> shown(login, R.id.showlogin));
		return login;
	}

	/** Logs in through the form and returns the home screen it opens. */
	public Activity logIn(String phone, String password) throws Exception {
		Activity login = loginForm();
		type(login, R.id.et_myphoneNumber, phone);
		type(login, R.id.ed_password, password);
		tap(login, R.id.btn_login);
		waitFor(login::isFinishing);
		Intent home = nextStarted(login);
		assertEquals(JishiIndextActivity.class.getName(), home.getComponent().getClassName());
		return start(home);
	}

	/** Logs in and waits for the home screen to show itself (it does once the chat service is bound). */
	public Activity home(String phone, String password) throws Exception {
		Activity home = logIn(phone, password);
		waitFor(() -> shown(home, R.id.showmain));
		return home;
	}

	/** What the device's web engine shows for the address a WebView was last told to load: the page fetched through
	 *  the proxy with the cookies the app set for it, trusting the app's certificate. */
	public String webPage(WebView web) throws Exception {
		return fetch(shadowOf(web).getLastLoadedUrl());
	}

	/** A GET as the device's web engine makes it (cookies of the app's CookieManager for that address). */
	public String fetch(String url) throws Exception {
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		ks.load(null, null);
		ks.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(app.getAssets().open("mitenia.crt")));
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, tmf.getTrustManagers(), null);
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (c instanceof HttpsURLConnection) {
			((HttpsURLConnection) c).setSSLSocketFactory(ssl.getSocketFactory());
		}
		String cookie = CookieManager.getInstance().getCookie(url);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The user taps a link in a WebView: the app's WebViewClient may take it; if not, the web engine opens it. */
	public static void tapLink(WebView web, String url) {
		WebViewClient client = shadowOf(web).getWebViewClient();
		if (client == null || !client.shouldOverrideUrlLoading(web, url)) {
			web.loadUrl(url);
		}
		idle();
	}

	/** The first link address in a page whose address contains that text, or null. */
	public static String link(String html, String part) {
		Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
		while (m.find()) {
			if (m.group(1).contains(part)) {
				return m.group(1);
			}
		}
		return null;
	}
}

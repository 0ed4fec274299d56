/*
 * Drives the signed-in home screen under Robolectric against the server object held by Phone.
 * Setup registers two users, makes them friends and reaches home as the first, so every test
 * starts with exactly one friend on the server. The first test checks the ads web page, the friend
 * list written to the user's data directory, two running services and a connectivity receiver. The
 * second taps each bottom-bar control and matches the next started intent against the screen it
 * should open.
 */
package com.mitenia.jobs;

import static com.mitenia.Phone.shown;
import static com.mitenia.Phone.tap;
import static com.mitenia.Phone.type;
import static com.mitenia.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.mitenia.Phone;
import com.mitenia.R;
import com.mitenia.quateRia.QuateRiaConfig;
import com.mitenia.quateRia.quateRia;
import com.mitenia.service.cemungserv;
import com.mitenia.standin.ShadowDeviceServices;
import com.prisano.mitenia.activity.Jishi_InfoActivity;
import com.prisano.mitenia.activity.NetReceiver;
import com.prisano.mitenia.deft.Mitenia_Url;
import com.prisano.mitenia.jishi.activity.ExchangeCenterActivity;
import com.prisano.mitenia.jishi.activity.JishiCentreActivity;
import com.prisano.mitenia.jishi.activity.NotifyList;
import com.prisano.mitenia.jishi.activity.UploadPicDataActivity;
import com.prisano.mitenia.jishi.activity.UploadVideoDataActivity;
import com.prisano.mitenia.jishi.activity.Video_Data_ShowActivity;
import com.quateria.service.QuateRiaService;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

/** The home screen with its ads page, friend-list sync, receivers, services and bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private Phone phone;
	private Activity home;

	@Before
	public void up() throws Exception {
		phone = new Phone();
		// The friend's name is the text the sync check later searches for in the stored book list,
		// so renaming it means changing that search too.
		String me = phone.server.addUser("13600000001", "secret1", "老周");
		String friend = phone.server.addUser("13600000002", "secret2", "小吴");
		// This friendship is what gives the first user a friend for the home screen to sync.
		phone.server.addFriendship(me, friend);
		home = phone.home("13600000001", "secret1");
	}

	@After
	public void down() {
		phone.close();
	}

	@Test
	public void homeShowsTheAdsPageSyncsFriendsAndRunsItsServices() throws Exception {
		assertFalse(shown(home, R.id.beforshow));
		WebView web = (WebView) home.findViewById(R.id.webView);
		assertEquals(Mitenia_Url.adviertisement, shadowOf(web).getLastLoadedUrl());
		// The last loaded URL is fetched for real through page, and the body must carry at least
		// one link, so an empty or link-free ads page fails here.
		assertTrue(page(shadowOf(web).getLastLoadedUrl()).contains("href="));
		// Operations are logged as "script action" strings, and this entry proves home asked the
		// server for the friend list.
		assertTrue(phone.server.operations.contains("search_friends.php SEARCH_GET_MYFRIEND"));
		String uid = phone.server.user("13600000001").get("uid");
		// The file is written in the background, so the check is retried until it holds; a missing
		// or unreadable file counts as not yet written instead of failing the test.
		waitFor(() -> {
			try {
				return new String(Files.readAllBytes(Paths.get(QuateRiaConfig.QuateRiaDataDir, uid, "DataUserBookLists")),
						StandardCharsets.UTF_8).contains("小吴");
			} catch (Exception e) {
				return false;
			}
		});
		assertNotNull(ShadowDeviceServices.running(QuateRiaService.class));
		assertNotNull(ShadowDeviceServices.running(cemungserv.class));
		// A receiver counts only if its filter carries the connectivity action, so the shadow
		// application's whole receiver list is scanned.
		boolean netReceiver = false;
		for (ShadowApplication.Wrapper w : shadowOf(phone.app).getRegisteredReceivers()) {
			BroadcastReceiver r = w.getBroadcastReceiver();
			// Using |= keeps the flag set once any receiver matches, so later receivers cannot
			// clear it.
			netReceiver |= r instanceof NetReceiver && w.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION);
		}
		assertTrue(netReceiver);
	}

	/** What the device's web engine fetches for a URL: through the proxy, trusting the app's certificate. */
	private String page(String url) throws Exception {
		// Builds a key store holding only the certificate from the app's assets, so the trust
		// manager made from it accepts servers signed by that certificate and not the default
		// trust list.
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		// Loading with null creates an empty store, which must happen before any entry can be set.
		ks.load(null, null);
		ks.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(phone.app.getAssets().open("mitenia.crt")));
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		SSLContext ssl = SSLContext.getInstance("TLS");
		// No key managers are given because the client only verifies the server and presents no
		// certificate of its own.
		ssl.init(null, tmf.getTrustManagers(), null);
		HttpsURLConnection c = (HttpsURLConnection) new URL(url).openConnection();
		// The factory is set on this one connection, so the JVM-wide default stays as it was for
		// other code.
		c.setSSLSocketFactory(ssl.getSocketFactory());
		// try-with-resources closes the stream, also when reading throws.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Taps a control on home and asserts the next started intent names the given activity class;
	 * the simple name labels the failure when nothing was started.
	 */
	private void opens(int id, Class<?> screen) {
		tap(home, id);
		Intent next = phone.nextStarted(home);
		assertNotNull(screen.getSimpleName(), next);
		assertEquals(screen.getName(), next.getComponent().getClassName());
	}

	@Test
	public void bottomBarControlsStartTheScreensTheyName() throws Exception {
		opens(R.id.layout_contact, ExchangeCenterActivity.class);
		opens(R.id.notifytext, NotifyList.class);
		opens(R.id.QuateRiaMsgChat, quateRia.class);
		opens(R.id.img_myinfo, Jishi_InfoActivity.class);
		Thread.sleep(2100); // the avatar and 我的 share one 2 s double-tap guard
		opens(R.id.layout_aboutmes, JishiCentreActivity.class);
		opens(R.id.layout_data_search, Video_Data_ShowActivity.class);
		type(home, R.id.checktext, "刹车");
		opens(R.id.dofind, Video_Data_ShowActivity.class);
		// Each pass opens the upload chooser, picks one option and checks that the popup closes;
		// the started intents are read only after the loop.
		for (int[] choice : new int[][] { { R.id.layout_upload_pic }, { R.id.layout_upload_video } }) {
			tap(home, R.id.layout_data_upload);
			PopupWindow pop = shadowOf(phone.app).getLatestPopupWindow();
			assertTrue(pop.isShowing());
			pop.getContentView().findViewById(choice[0]).performClick();
			assertFalse(pop.isShowing());
		}
		// The expected order is video, then picture, the reverse of the picks, so nextStarted
		// yields the latest start first.
		assertEquals(UploadVideoDataActivity.class.getName(), phone.nextStarted(home).getComponent().getClassName());
		assertEquals(UploadPicDataActivity.class.getName(), phone.nextStarted(home).getComponent().getClassName());
	}
}

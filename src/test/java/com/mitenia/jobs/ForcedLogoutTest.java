/*
 * Robolectric test that logs one account in on the emulated device, then logs the same account in
 * again by posting the login form straight to the server over HTTP, as a second device would. The
 * device is expected to show a dialog and stop its chat service. When the user confirms, it must
 * clear its stored login and return to the login screen. otherDeviceLogsIn builds the
 * RSA-encrypted login and sends it with post, which talks to the server Phone runs locally.
 */
package com.mitenia.jobs;

import static com.mitenia.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.mitenia.Phone;
import com.mitenia.standin.ShadowDeviceServices;
import com.prisano.mitenia.activity.LoginActivity;
import com.prisano.mitenia.deft.UserSharePerference;
import com.quateria.service.QuateRiaService;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Forced logout: the same account logs in on another device, and this one is told and shows the login form. */
@RunWith(RobolectricTestRunner.class)
public class ForcedLogoutTest {

	private Phone phone;

	@Before
	public void up() throws Exception {
		phone = new Phone();
		phone.server.addUser(ChatTest.PHONE_A, "secret1", "老周");
	}

	@After
	public void down() {
		phone.close();
	}

	@Test
	public void aLoginOnAnotherDeviceLogsThisOneOut() throws Exception {
		Activity home = phone.home(ChatTest.PHONE_A, "secret1");
		Thread.sleep(1100);                                     // login times count in seconds
		// The server must accept the second login, answering login_state 1, before the device can
		// be told it was replaced.
		assertEquals(1, otherDeviceLogsIn(ChatTest.PHONE_A, "secret1"));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("其他设备登录"));
		// The chat service is already stopped while the dialog is still showing, before the user
		// confirms.
		assertNull(ShadowDeviceServices.running(QuateRiaService.class));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idle();
		// Confirming clears the stored login_encrypt value, finishes the home screen and starts
		// the login screen.
		assertNull(new UserSharePerference(home).getStringInfo("login_encrypt"));
		assertTrue(home.isFinishing());
		Intent next = phone.nextStarted(home);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	/** The other device's login form: a temporary key, then phone;md5(password) under it. Returns login_state. */
	private int otherDeviceLogsIn(String number, String password) throws Exception {
		// The first response names a temporary id and, under that same id used as a key, a Base64
		// X.509 RSA public key.
		JSONObject key = post("initialization_api.php", "OPERATION=get_temporary_id");
		String id = key.getString("TEMPORARY_ID");
		PublicKey pub = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(key.getString(id))));
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.ENCRYPT_MODE, pub);
		StringBuilder md5 = new StringBuilder();
		// Each digest byte is masked to 0..255 and printed as two lowercase hex digits, giving the
		// 32-character MD5 hex of the password.
		for (byte x : MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8))) {
			md5.append(String.format("%02x", x & 0xff));
		}
		// The cipher text is Base64-encoded and then URL-encoded, since Base64's +, / and = would
		// otherwise be altered in a form body.
		String info = Base64.getEncoder().encodeToString(rsa.doFinal((number + ";" + md5).getBytes(StandardCharsets.UTF_8)));
		return post("register_api.php", "OPERATION=mitenia_login_submit&TEMPORARY_RSAID=" + id + "&LoginInfos="
				+ URLEncoder.encode(info, "UTF-8")).getInt("login_state");
	}

	/**
	 * Posts a form to the local server's /app/api endpoint and parses the whole body as JSON.
	 * setDoOutput makes the request a POST, and getInputStream throws on an error status, failing
	 * the test.
	 */
	private JSONObject post(String php, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + phone.server.httpPort() + "/app/api/" + php).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}

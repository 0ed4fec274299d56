/*
 * Tests the version check that runs when the app launches, and the update it offers. up() gives
 * the installed package the signature from the mitenia.crt asset and deletes any cached package
 * file. updateDialog waits for a new alert dialog and checks its title. The tests cover four
 * cases: accepting downloads the package and starts the installer; cancelling an optional update
 * leads on to the login form; a mandatory update cannot be dismissed and finishes the launch
 * activity; and a failed check still reaches login.
 */
package com.mitenia.jobs;

import static com.mitenia.Phone.idle;
import static com.mitenia.Phone.waitFor;
import static com.mitenia.Phone.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.mitenia.Phone;
import com.mitenia.quateRia.QuateRiaConfig;
import com.mitenia.standin.StandInServer;

import java.io.File;
import java.io.InputStream;
import java.security.cert.CertificateFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The version check at start and the update it offers. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAtStartTest {

	private Phone phone;

	@Before
	public void up() throws Exception {
		phone = new Phone();
		// The installed app carries the release signature, which signs the update package too.
		try (InputStream crt = phone.app.getAssets().open("mitenia.crt")) {
			// Edits the package manager's own record of this package, so the app's signature
			// lookups see the new value.
			PackageInfo own = shadowOf(phone.app.getPackageManager()).getInternalMutablePackageInfo(phone.app.getPackageName());
			// Parses the X.509 certificate and wraps its encoded bytes as the package's single
			// signature.
			own.signatures = new Signature[] { new Signature(CertificateFactory.getInstance("X.509").generateCertificate(crt).getEncoded()) };
		}
		// Each test starts without a package file at the path the download writes to.
		new File(QuateRiaConfig.CacheDir + "mitenia.apk").delete();
	}

	@After
	public void down() {
		phone.close();
	}

	private AlertDialog updateDialog(AlertDialog previous) {
		// Waits until the latest dialog differs from previous, so a dialog left over from an
		// earlier launch is not picked up again.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("更新提示", shadowOf(d).getTitle().toString());
		return d;
	}

	@Test
	public void updateDownloadsThePackageAndHandsItToTheInstaller() throws Exception {
		// A server version of "9.9" is newer than the app's; "0" marks the update as optional, and
		// "1" below marks it as mandatory.
		phone.server.setVersion("9.9", "0");
		Activity login = phone.launch();
		updateDialog(null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("下载完成");
		// The installer intent is ACTION_VIEW with the package MIME type, on a file URI at
		// CacheDir + "mitenia.apk".
		Intent install = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file://" + QuateRiaConfig.CacheDir + "mitenia.apk", install.getDataString());
		assertTrue(phone.server.operations.contains("update.apk"));
	}

	@Test
	public void cancellingAnUpdateGoesOnToLoginUnlessItIsMandatory() throws Exception {
		phone.server.setVersion("9.9", "0");
		Activity login = phone.launch();
		AlertDialog first = updateDialog(null);
		first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> Phone.shown(login, com.mitenia.R.id.showlogin));

		phone.server.setVersion("9.9", "1");
		Activity again = phone.launch();
		// Passing the first dialog makes the wait skip it and return the dialog from this launch.
		AlertDialog d = updateDialog(first);
		// A mandatory update's dialog cannot be dismissed by cancelling.
		assertFalse(shadowOf(d).isCancelable());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		waitForToast("必须更新才能使用");
		// Refusing a mandatory update finishes the launch activity.
		assertTrue(again.isFinishing());
	}

	@Test
	public void aFailedVersionCheckStillLeadsToTheLoginForm() throws Exception {
		// Routes the version request to a reply of state 500; the login form must still be shown.
		phone.server.route("search_friends.php", "CHECK_MITENIA_VERSION", r -> StandInServer.Reply.json(StandInServer.obj("state", 500)));
		Activity login = phone.launch();
		waitFor(() -> Phone.shown(login, com.mitenia.R.id.showlogin));
	}
}

/*
 * Follows the app from a cold launch through login against the server object held by Phone and the
 * values stored in UserSharePerference. The tests check the order of the first two server
 * operations and the session values kept after login. They also cover the refusal toasts for bad
 * input and for a banned account, and the password eye and clear buttons. The last test covers the
 * stored-token login and a rejected token bringing the form back.
 */
package com.mitenia.jobs;

import static com.mitenia.Phone.shown;
import static com.mitenia.Phone.tap;
import static com.mitenia.Phone.type;
import static com.mitenia.Phone.waitFor;
import static com.mitenia.Phone.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.mitenia.Phone;
import com.mitenia.R;
import com.prisano.mitenia.activity.LoginActivity;
import com.prisano.mitenia.deft.UserSharePerference;
import com.prisano.mitenia.jishi.activity.JishiIndextActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start, login form, log in with phone and password, automatic login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private Phone phone;

	@Before
	public void up() throws Exception {
		phone = new Phone();
	}

	@After
	public void down() {
		phone.close();
	}

	@Test
	public void startShowsTheLoginFormAfterTheVersionCheckAndATemporaryKey() throws Exception {
		// The form is hidden right after launch and appears only once startup has talked to the
		// server, so the check before the wait pins that delay.
		Activity login = phone.launch();
		assertTrue(login instanceof LoginActivity);
		assertFalse(shown(login, R.id.showlogin));
		waitFor(() -> shown(login, R.id.showlogin));
		// Indexes 0 and 1 fix the order: the version check comes first, then the temporary key
		// request.
		assertEquals("search_friends.php CHECK_MITENIA_VERSION", phone.server.operations.get(0));
		assertEquals("initialization_api.php get_temporary_id", phone.server.operations.get(1));
		UserSharePerference prefs = new UserSharePerference(login);
		assertNotNull(prefs.getStringInfo("publicKey"));
		// The server's key table is the failure message, to show what was issued when no rsaid got
		// stored.
		assertNotNull(phone.server.keys.toString(), prefs.getStringInfo("rsaid"));
		for (int id : new int[] { R.id.et_myphoneNumber, R.id.ed_password, R.id.btn_login, R.id.btn_rigister, R.id.btn_forgetpw }) {
			assertTrue(shown(login, id));
		}
	}

	@Test
	public void logInOpensHomeAndStoresTheSession() throws Exception {
		String uid = phone.server.addUser("13800000001", "secret1", "老王");
		Activity home = phone.logIn("13800000001", "secret1");
		assertTrue(home instanceof JishiIndextActivity);
		UserSharePerference prefs = new UserSharePerference(home);
		assertEquals(uid, prefs.getStringInfo("uid"));
		assertEquals("老王", prefs.getStringInfo("Name"));
		// The stored login_encrypt must equal the server's copy for this user, because the last
		// test shows a later launch logging in with it.
		assertEquals(phone.server.user("13800000001").get("login_encrypt"), prefs.getStringInfo("login_encrypt"));
		assertNotNull(prefs.getStringInfo("CEMUNGSESSION"));
	}

	@Test
	public void wrongPasswordAndEmptyPhoneAreRefused() throws Exception {
		phone.server.addUser("13800000002", "secret2", "小李");
		Activity login = phone.loginForm();
		type(login, R.id.et_myphoneNumber, "13800000002");
		type(login, R.id.ed_password, "wrong22");
		tap(login, R.id.btn_login);
		// The number exists, but the password is wrong, so the refusal comes from the credentials
		// check.
		waitForToast("账户或密码不对");
		// An empty number with the right password gets a different toast, and the login screen
		// must stay open after both refusals.
		type(login, R.id.et_myphoneNumber, "");
		type(login, R.id.ed_password, "secret2");
		tap(login, R.id.btn_login);
		waitForToast("数据有误");
		assertFalse(login.isFinishing());
	}

	@Test
	public void bannedAccountIsRefused() throws Exception {
		phone.server.addUser("13800000003", "secret3", "老赵");
		phone.server.setBanned("13800000003", true);
		Activity login = phone.loginForm();
		type(login, R.id.et_myphoneNumber, "13800000003");
		type(login, R.id.ed_password, "secret3");
		tap(login, R.id.btn_login);
		waitForToast("已封号");
	}

	@Test
	public void eyeShowsAndHidesThePassword() throws Exception {
		Activity login = phone.loginForm();
		EditText pw = (EditText) login.findViewById(R.id.ed_password);
		tap(login, R.id.img_show_pw);
		assertEquals(144, pw.getInputType());
		tap(login, R.id.img_show_pw);
		assertEquals(129, pw.getInputType());
		type(login, R.id.et_myphoneNumber, "138");
		// The clear button empties the phone field and must leave the form visible.
		tap(login, R.id.imgV_delete);
		assertEquals("", ((EditText) login.findViewById(R.id.et_myphoneNumber)).getText().toString());
		assertEquals(View.VISIBLE, login.findViewById(R.id.showlogin).getVisibility());
	}

	@Test
	public void nextStartLogsInWithTheStoredTokenAndARejectedTokenBringsTheFormBack() throws Exception {
		phone.server.addUser("13800000004", "secret4", "老孙");
		Activity home = phone.logIn("13800000004", "secret4");
		// The session is kept so that the automatic login can be shown to replace it with a new
		// one.
		String session = new UserSharePerference(home).getStringInfo("CEMUNGSESSION");
		Activity login = phone.launch();
		// With a stored token, the login screen finishes by itself and starts home after calling
		// the cookie login operation.
		waitFor(login::isFinishing);
		assertEquals(JishiIndextActivity.class.getName(), phone.nextStarted(login).getComponent().getClassName());
		assertTrue(phone.server.operations.contains("register_api.php mitenia_login_cookie"));
		UserSharePerference prefs = new UserSharePerference(login);
		assertFalse(session.equals(prefs.getStringInfo("CEMUNGSESSION")));

		// A bad token makes the next automatic login fail; the app must then show the error, bring
		// the form back, stay open and drop the stored uid.
		prefs.setUserInfo("login_encrypt", "0000");
		Activity again = phone.launch();
		waitForToast("登陆失败");
		waitFor(() -> shown(again, R.id.showlogin));
		assertFalse(again.isFinishing());
		assertEquals(null, prefs.getStringInfo("uid"));
	}
}

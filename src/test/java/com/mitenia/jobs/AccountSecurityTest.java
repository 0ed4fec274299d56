/*
 * Robolectric tests that drive the password reset, password change and phone-binding screens
 * through the Phone helper, against a server that each test seeds with one account in up() and
 * releases in down(). The success tests read SMS codes straight from the server and end by logging
 * in, to prove which credentials the server now accepts. Each form-check test ends by asserting
 * that the server's operation log lacks that form's operation, so its refusals happened on the
 * phone. forgotPassword() and settingsItem() hold the navigation the tests share, reaching the
 * reset form from the login screen and the other two forms from settings.
 */
package com.mitenia.jobs;

import static com.mitenia.Phone.shown;
import static com.mitenia.Phone.tap;
import static com.mitenia.Phone.text;
import static com.mitenia.Phone.type;
import static com.mitenia.Phone.waitFor;
import static com.mitenia.Phone.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mitenia.Phone;
import com.mitenia.R;
import com.mitenia.service.cemungserv;
import com.mitenia.standin.ShadowDeviceServices;
import com.prisano.mitenia.activity.LoginActivity;
import com.prisano.mitenia.deft.UserSharePerference;
import com.prisano.mitenia.jishi.activity.FindPwActivity;
import com.prisano.mitenia.jishi.activity.JishiCentreActivity;
import com.prisano.mitenia.jishi.activity.JishiCentre_SetActivtiy;
import com.prisano.mitenia.jishi.activity.Jishi_Update_Pw;
import com.prisano.mitenia.jishi.activity.PhoneNumber_Bind_Show;
import com.quateria.service.QuateRiaService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reset a forgotten password, change the password, bind a new phone number. */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {

	/**
	 * PHONE and PW form the seeded account; NEW_PHONE has no account until the binding test moves
	 * PHONE's account onto it, and NEW_PW replaces PW in the two password tests.
	 */
	private static final String PHONE = "13800000011", PW = "secret1", NEW_PW = "secret2", NEW_PHONE = "13900000022";

	private Phone phone;

	@Before
	public void up() throws Exception {
		// A new Phone per test gives each test its own app and server state, so accounts and
		// operation logs never carry over between tests.
		phone = new Phone();
		phone.server.addUser(PHONE, PW, "老王");
	}

	@After
	public void down() {
		// Paired with up(): every Phone made there is closed here, whether the test passed or
		// failed.
		phone.close();
	}

	@Test
	public void forgottenPasswordIsResetBySms() throws Exception {
		Activity find = forgotPassword();
		type(find, R.id.et_find_phone, PHONE);
		tap(find, R.id.btn_find_vertifi);
		// The code has to be requested before submitting; forgottenPasswordFormChecksItsInput
		// shows that a submission without one is refused.
		waitForToast("成功发送");
		// The server hands out the code it generated for PHONE, which a user would read from the
		// SMS.
		type(find, R.id.et_find_vertificat, phone.server.smsCode(PHONE));
		// "abc" typed in both fields matches its confirmation yet is refused, so the form checks
		// the password itself and not only the match.
		type(find, R.id.et_find_newPw, "abc");
		type(find, R.id.et_find_secondPW, "abc");
		tap(find, R.id.btnt_find_sub);
		waitForToast("密码输入有误");
		type(find, R.id.et_find_newPw, NEW_PW);
		type(find, R.id.et_find_secondPW, NEW_PW);
		tap(find, R.id.btnt_find_sub);
		waitForToast("修改成功");
		// After the reset the form starts the login screen; masking the flags with CLEAR_TOP
		// checks that this flag is set whatever other flags come with it.
		Intent next = phone.nextStarted(find);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Activity login = phone.start(next);
		waitFor(() -> shown(login, R.id.showlogin));
		type(login, R.id.et_myphoneNumber, PHONE);
		type(login, R.id.ed_password, PW);
		tap(login, R.id.btn_login);
		// The old password no longer works, and the next line proves the new one does.
		waitForToast("账户或密码不对");
		phone.logIn(PHONE, NEW_PW);
	}

	@Test
	public void forgottenPasswordFormChecksItsInput() throws Exception {
		Activity find = forgotPassword();
		// "123" is too short to be a phone number, so the code request is refused before reaching
		// the server.
		type(find, R.id.et_find_phone, "123");
		tap(find, R.id.btn_find_vertifi);
		waitForToast("手机号码输入有误");
		type(find, R.id.et_find_phone, PHONE);
		// The phone is valid now, but no code was ever requested, so submitting is refused.
		tap(find, R.id.btnt_find_sub);
		waitForToast("请发送验证码");
		// The operation log holds no retrieve_password call, so neither refusal reached the
		// server.
		assertFalse(phone.server.operations.toString().contains("retrieve_password"));
	}

	@Test
	public void passwordChangeLogsOut() throws Exception {
		Activity update = settingsItem(R.id.layout_updatepw, Jishi_Update_Pw.class);
		type(update, R.id.et_update_oldpw, PW);
		type(update, R.id.et_update_newpw, NEW_PW);
		type(update, R.id.et_update_newpw_confirm, NEW_PW);
		tap(update, R.id.btn_update_sub);
		waitForToast("修改成功");
		// A successful change logs the user out: the uid preference is gone.
		assertNull(new UserSharePerference(update).getStringInfo("uid"));
		assertNull(ShadowDeviceServices.running(cemungserv.class));
		// QuateRiaService is stopped too, but the settings screen still holds its own binding: on a device
		// finishAffinity closes that screen and the system drops the binding; here the screen stays open.
		List<String> stopped = new ArrayList<>();
		// Drains Robolectric's queue of stopped services; getNextStoppedService returns null once
		// the queue is empty.
		for (Intent i; (i = shadowOf(phone.app).getNextStoppedService()) != null;) {
			stopped.add(i.getComponent().getClassName());
		}
		// The list itself is the failure message, so a failing run shows which services were
		// stopped.
		assertTrue(stopped.toString(), stopped.contains(QuateRiaService.class.getName()));
		// The screen then starts the login screen, where only the new password works.
		assertEquals(LoginActivity.class.getName(), phone.nextStarted(update).getComponent().getClassName());
		phone.logIn(PHONE, NEW_PW);
	}

	@Test
	public void passwordChangeFormChecksItsInput() throws Exception {
		Activity update = settingsItem(R.id.layout_updatepw, Jishi_Update_Pw.class);
		type(update, R.id.et_update_oldpw, PW);
		type(update, R.id.et_update_newpw, NEW_PW);
		// The confirmation differs from the new password, so the first submission fails the match
		// check.
		type(update, R.id.et_update_newpw_confirm, "secret3");
		tap(update, R.id.btn_update_sub);
		waitForToast("两次输入的密码不正确，请重新输入！");
		// Only the old password is blanked; both new-password fields now hold NEW_PW, so the empty
		// field is the only thing left to refuse.
		type(update, R.id.et_update_oldpw, "");
		type(update, R.id.et_update_newpw_confirm, NEW_PW);
		tap(update, R.id.btn_update_sub);
		waitForToast("密码不能为空！");
		// Neither refusal reached the server: no update_password call was logged.
		assertFalse(phone.server.operations.toString().contains("update_password"));
	}

	@Test
	public void newPhoneNumberIsBoundBySms() throws Exception {
		Activity bind = settingsItem(R.id.layout_myphoneNumber, PhoneNumber_Bind_Show.class);
		// The number is shown masked, keeping the first three and last four digits: 13800000011
		// becomes 138****0011.
		assertEquals("138****0011", text(bind, R.id.tv_change_bind_phonenumber));
		// The change panel stays hidden until its row is tapped.
		assertFalse(shown(bind, R.id.showBindingPhoneC));
		tap(bind, R.id.layout_change_bind_phoneNumber);
		assertTrue(shown(bind, R.id.showBindingPhoneC));
		type(bind, R.id.et_update_phone, NEW_PHONE);
		tap(bind, R.id.btn_newphone_vertifi_send);
		waitForToast("验证码发送成功，请注意接收");
		// The code is read from the server for NEW_PHONE, the number it was sent to, not for the
		// old one.
		type(bind, R.id.et_new_phone_vertifi, phone.server.smsCode(NEW_PHONE));
		// The current password has to accompany the code.
		type(bind, R.id.et_user_pwd, PW);
		tap(bind, R.id.btn_newphone_submit);
		waitForToast("成功绑定新手机");
		// Both the phone's preferences and the server's account now carry the new number; the
		// server finds the account under NEW_PHONE.
		assertEquals(NEW_PHONE, new UserSharePerference(bind).getStringInfo("PhoneNo"));
		assertEquals(NEW_PHONE, phone.server.user(NEW_PHONE).get("LoginName"));
		// After binding, the flow returns to settings, which shows the new number masked the same
		// way.
		Activity settings = phone.follow(bind);
		assertTrue(settings instanceof JishiCentre_SetActivtiy);
		assertEquals("139****0022", text(settings, R.id.tv_center_set_myphone));
		// The exit button only works once its listener is set, so the test waits for it before
		// logging out.
		waitFor(() -> settings.findViewById(R.id.btn_jishi_exit).hasOnClickListeners());
		tap(settings, R.id.btn_jishi_exit);
		// The same password now logs in with the new number.
		phone.logIn(NEW_PHONE, PW);
	}

	@Test
	public void phoneBindingFormChecksItsInput() throws Exception {
		Activity bind = settingsItem(R.id.layout_myphoneNumber, PhoneNumber_Bind_Show.class);
		tap(bind, R.id.layout_change_bind_phoneNumber);
		// An invalid new number is refused before a code is requested.
		type(bind, R.id.et_update_phone, "123");
		tap(bind, R.id.btn_newphone_vertifi_send);
		waitForToast("手机号码输入有误");
		type(bind, R.id.et_update_phone, NEW_PHONE);
		// A valid number and password are entered, but no code, so the submission is refused.
		type(bind, R.id.et_user_pwd, PW);
		tap(bind, R.id.btn_newphone_submit);
		waitForToast("验证码有误");
		// No mobilenum call reached the server.
		assertFalse(phone.server.operations.toString().contains("mobilenum"));
	}

	/** Login form → 忘记密码. */
	private Activity forgotPassword() throws Exception {
		Activity login = phone.loginForm();
		tap(login, R.id.btn_forgetpw);
		// The tap on the forgotten-password button must open FindPwActivity; any other screen
		// fails the test here.
		Activity find = phone.follow(login);
		assertTrue(find instanceof FindPwActivity);
		return find;
	}

	/** Log in → home → 我的 → settings (once its service is bound) → the item with that id. */
	private Activity settingsItem(int item, Class<? extends Activity> screen) throws Exception {
		Activity home = phone.logIn(PHONE, PW);
		// The home screen has to show its 我的 entry before it can be tapped.
		waitFor(() -> shown(home, R.id.layout_aboutmes));
		tap(home, R.id.layout_aboutmes);
		Activity centre = phone.follow(home);
		assertTrue(centre instanceof JishiCentreActivity);
		tap(centre, R.id.img_jishicentre_set);
		Activity settings = phone.follow(centre);
		// Tapping an item before its listener is set would do nothing, so the test waits for the
		// listener.
		waitFor(() -> settings.findViewById(item).hasOnClickListeners());
		tap(settings, item);
		Activity next = phone.follow(settings);
		// isInstance checks the opened screen against the class the caller expects.
		assertTrue(screen.isInstance(next));
		return next;
	}
}

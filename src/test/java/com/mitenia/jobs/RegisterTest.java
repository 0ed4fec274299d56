/*
 * Tests account registration on a simulated phone under Robolectric. Each test gets a fresh Phone
 * in up() and closes it in down(). The helpers open the register form from the login form, request
 * an SMS code and then fill the form, reading the code back from phone.server. The first test
 * registers two accounts one after the other and checks the started intent, the stored uid, the
 * server records, the broker queue and the profile screen. The second test walks the form's checks
 * in a fixed order, one toast per step, and ends with a phone number that is already taken.
 */
package com.mitenia.jobs;

import static com.mitenia.Phone.tap;
import static com.mitenia.Phone.text;
import static com.mitenia.Phone.type;
import static com.mitenia.Phone.waitFor;
import static com.mitenia.Phone.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.mitenia.Phone;
import com.mitenia.R;
import com.prisano.mitenia.activity.Jishi_InfoActivity;
import com.prisano.mitenia.activity.Rigister_DetailInfoActivity;
import com.prisano.mitenia.deft.UserSharePerference;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Register a new account by SMS code. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	private Phone phone;

	@Before
	public void up() throws Exception {
		phone = new Phone();
	}

	@After
	public void down() {
		phone.close();
	}

	/**
	 * Taps the register button on the login form and follows the activity it starts. The
	 * instanceof assert fails the test here if the button leads to any other screen.
	 */
	private Activity registerForm() throws Exception {
		Activity login = phone.loginForm();
		tap(login, R.id.btn_rigister);
		Activity form = phone.follow(login);
		assertTrue(form instanceof Rigister_DetailInfoActivity);
		return form;
	}

	/**
	 * Waits for the success toast so that the server holds a code for this number before smsCode
	 * reads it.
	 */
	private void requestCode(Activity form, String number) {
		type(form, R.id.et_myphoneNumber, number);
		tap(form, R.id.btn_phone_vertification);
		waitForToast("发送成功");
	}

	/**
	 * Types into all four fields each time, so a later call overwrites what an earlier call typed
	 * on the same form.
	 */
	private void fill(Activity form, String name, String pw, String confirm, String code) {
		type(form, R.id.et_username, name);
		type(form, R.id.et_password, pw);
		type(form, R.id.et_password_confirm, confirm);
		type(form, R.id.et_phone_vertificationCode, code);
	}

	/** Two accounts registered one after the other on one device: each profile screen shows that account's own data. */
	@Test
	public void twoAccountsRegisterAndEachOpensItsOwnProfile() throws Exception {
		// Each row is a phone number followed by the display name that is typed as the user name.
		String[][] accounts = { { "13698760001", "赵修车" }, { "13698760002", "钱钣金" } };
		for (String[] a : accounts) {
			Activity form = registerForm();
			requestCode(form, a[0]);
			fill(form, a[1], "abc123", "abc123", phone.server.smsCode(a[0]));
			((CheckBox) form.findViewById(R.id.ck_aggre)).setChecked(true);
			// Submits only after the agreement box is ticked; the second test shows the toast that
			// appears without it.
			tap(form, R.id.btn_rigister_submit);
			// A one-slot array lets the lambda store the intent it polls for, because a lambda may
			// only capture effectively final locals.
			Intent[] next = new Intent[1];
			waitFor(() -> (next[0] = phone.nextStarted(form)) != null);
			assertEquals(Jishi_InfoActivity.class.getName(), next[0].getComponent().getClassName());
			assertEquals("2", next[0].getStringExtra("from"));
			String uid = phone.server.user(a[0]).get("uid");
			// The uid in the device preferences must equal the one the server assigned; on the
			// second pass it is replaced by the second account's uid.
			assertEquals(uid, new UserSharePerference(form).getStringInfo("uid"));
			assertEquals(a[1], phone.server.user(a[0]).get("Name"));
			// Registration is only complete once the broker holds the new user's queue, named by
			// the uid.
			waitFor(() -> phone.server.broker.hasQueue("QUATERIA-" + uid));

			// Starts the profile screen from the captured intent. A new account shows an empty
			// real name and has the man button checked.
			Activity info = phone.start(next[0]);
			assertEquals(a[1], text(info, R.id.ed_jishi_nichen));
			assertEquals(a[0], text(info, R.id.tv_jishi_phone));
			assertEquals("", text(info, R.id.et_ready_name));
			assertTrue(((RadioButton) info.findViewById(R.id.rb_jishi_man)).isChecked());
			// Only the first account edits its profile, and the second saves the defaults, so the
			// checks after the loop can tell the two records apart.
			if (a == accounts[0]) {
				type(info, R.id.et_ready_name, "赵大勇");
				tap(info, R.id.rb_jishi_woman);
				type(info, R.id.txt_jishi_uadress, "上海");
			}
			tap(info, R.id.btn_save);
			waitForToast("保存成功");
		}
		assertEquals("赵大勇", phone.server.user(accounts[0][0]).get("real_name"));
		Map<String, String> b = phone.server.user(accounts[1][0]);
		assertEquals("钱钣金", b.get("Name"));
		assertEquals("", b.get("real_name"));
		// Sex "1" is what saving with the default man button stores.
		assertEquals("1", b.get("sex"));
		assertEquals("", b.get("addrResidt"));
		// The server records each request as "script action".
		assertTrue(phone.server.operations.contains("register_api.php mitenia_submit_registr"));
	}

	@Test
	public void theFormChecksItsInputAndTheServerRefusesATakenPhone() throws Exception {
		Activity form = registerForm();
		// The number "123" is rejected before any code is requested.
		type(form, R.id.et_myphoneNumber, "123");
		tap(form, R.id.btn_phone_vertification);
		waitForToast("请输入正确的手机号码");
		// Submitting before any code was requested gives its own toast.
		tap(form, R.id.btn_rigister_submit);
		waitForToast("请单击发送验证码");
		requestCode(form, "13700000003");
		// A code has been requested, but the code field is still empty.
		tap(form, R.id.btn_rigister_submit);
		waitForToast("请输入验证码");
		// The passwords differ only in their last character.
		fill(form, "阿明", "abc123", "abc124", phone.server.smsCode("13700000003"));
		tap(form, R.id.btn_rigister_submit);
		waitForToast("两次输入的密码不一致");
		// All inputs are valid, but the agreement box is not ticked.
		fill(form, "阿明", "abc123", "abc123", phone.server.smsCode("13700000003"));
		tap(form, R.id.btn_rigister_submit);
		waitForToast("请确定用户协议");
		// The extra leading "1" makes the code wrong even though every other input is valid.
		type(form, R.id.et_phone_vertificationCode, "1" + phone.server.smsCode("13700000003"));
		((CheckBox) form.findViewById(R.id.ck_aggre)).setChecked(true);
		tap(form, R.id.btn_rigister_submit);
		waitForToast("您的输入有误，请重新输入");

		// This number is registered on the server before the app asks for a code for it.
		phone.server.addUser("13700000004", "abc123", "阿华");
		type(form, R.id.et_myphoneNumber, "13700000004");
		// Enables the send-code button directly, so that a second request can be made from the
		// same form.
		form.findViewById(R.id.btn_phone_vertification).setEnabled(true);
		tap(form, R.id.btn_phone_vertification);
		waitForToast("该手机号已被注册，请更换手机号码");
	}
}

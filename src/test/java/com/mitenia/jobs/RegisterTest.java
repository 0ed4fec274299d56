package com.mitenia.jobs;

import static com.mitenia.Phone.tap;
import static com.mitenia.Phone.type;
import static com.mitenia.Phone.waitFor;
import static com.mitenia.Phone.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.mitenia.Phone;
import com.mitenia.R;
import com.prisano.mitenia.activity.Jishi_InfoActivity;
import com.prisano.mitenia.activity.Rigister_DetailInfoActivity;
import com.prisano.mitenia.deft.UserSharePerference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: register a new account by SMS code. */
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

	private Activity registerForm() throws Exception {
		Activity login = phone.loginForm();
		tap(login, R.id.btn_rigister);
		Activity form = phone.follow(login);
		assertTrue(form instanceof Rigister_DetailInfoActivity);
		return form;
	}

	private void requestCode(Activity form, String number) {
		type(form, R.id.et_myphoneNumber, number);
		tap(form, R.id.btn_phone_vertification);
		waitForToast("发送成功");
	}

	private void fill(Activity form, String name, String pw, String confirm, String code) {
		type(form, R.id.et_username, name);
		type(form, R.id.et_password, pw);
		type(form, R.id.et_password_confirm, confirm);
		type(form, R.id.et_phone_vertificationCode, code);
	}

	@Test
	public void twoAccountsRegisterAndEachOpensItsProfile() throws Exception {
		String[][] accounts = { { "13700000001", "阿强" }, { "13700000002", "阿珍" } };
		for (String[] a : accounts) {
			Activity form = registerForm();
			requestCode(form, a[0]);
			fill(form, a[1], "abc123", "abc123", phone.server.smsCode(a[0]));
			((CheckBox) form.findViewById(R.id.ck_aggre)).setChecked(true);
			tap(form, R.id.btn_rigister_submit);
			waitFor(() -> {
				Intent next = phone.nextStarted(form);
				if (next == null) {
					return false;
				}
				assertEquals(Jishi_InfoActivity.class.getName(), next.getComponent().getClassName());
				assertEquals("2", next.getStringExtra("from"));
				assertEquals(a[1], next.getStringExtra("nichen"));
				return true;
			});
			String uid = phone.server.user(a[0]).get("uid");
			assertEquals(uid, new UserSharePerference(form).getStringInfo("uid"));
			assertEquals(a[1], phone.server.user(a[0]).get("Name"));
			waitFor(() -> phone.server.broker.hasQueue("QUATERIA-" + uid));
		}
		assertTrue(phone.server.operations.contains("register_api.php mitenia_submit_registr"));
	}

	@Test
	public void theFormChecksItsInputAndTheServerRefusesATakenPhone() throws Exception {
		Activity form = registerForm();
		type(form, R.id.et_myphoneNumber, "123");
		tap(form, R.id.btn_phone_vertification);
		waitForToast("请输入正确的手机号码");
		tap(form, R.id.btn_rigister_submit);
		waitForToast("请单击发送验证码");
		requestCode(form, "13700000003");
		tap(form, R.id.btn_rigister_submit);
		waitForToast("请输入验证码");
		fill(form, "阿明", "abc123", "abc124", phone.server.smsCode("13700000003"));
		tap(form, R.id.btn_rigister_submit);
		waitForToast("两次输入的密码不一致");
		fill(form, "阿明", "abc123", "abc123", phone.server.smsCode("13700000003"));
		tap(form, R.id.btn_rigister_submit);
		waitForToast("请确定用户协议");
		type(form, R.id.et_phone_vertificationCode, "1" + phone.server.smsCode("13700000003"));
		((CheckBox) form.findViewById(R.id.ck_aggre)).setChecked(true);
		tap(form, R.id.btn_rigister_submit);
		waitForToast("您的输入有误，请重新输入");

		phone.server.addUser("13700000004", "abc123", "阿华");
		type(form, R.id.et_myphoneNumber, "13700000004");
		form.findViewById(R.id.btn_phone_vertification).setEnabled(true);
		tap(form, R.id.btn_phone_vertification);
		waitForToast("该手机号已被注册，请更换手机号码");
	}
}

/*
 * Tests the money screens reached from the personal centre: withdrawal with its limits and
 * password dialog, binding and changing the Alipay account, and the income list opened from the
 * centre and from a sale notice. Setup adds one user whose number is seeded with a balance of
 * 350.00 and wraps the server in MoneyRoutes. Tests use those routes both to set state, such as
 * the account, and to read it back, such as balance and account. The helpers chain the navigation:
 * centre logs in and opens the centre, withdrawal waits for the balance text, and withdraw drives
 * the password popup to a given toast.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.mitenia.Phone;
import com.mitenia.R;
import com.mitenia.standin.MoneyRoutes;
import com.prisano.mitenia.activity.AlipayLoginActivity;
import com.prisano.mitenia.jishi.activity.NewCheckIncomActivity;
import com.prisano.mitenia.jishi.activity.NotifyList;
import com.prisano.mitenia.jishi.activity.Person_MonReflectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Balance and withdrawal, the Alipay account, income records. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

	/** The stand-in's seed file gives this phone a balance of 350.00. */
	private static final String PHONE = "13800000034", PW = "secret34";
	private Phone phone;
	private MoneyRoutes money;
	private String uid;

	@Before
	public void up() throws Exception {
		phone = new Phone();
		uid = phone.server.addUser(PHONE, PW, "老张");
		money = MoneyRoutes.of(phone.server);
	}

	@After
	public void down() {
		phone.close();
	}

	private Activity centre() throws Exception {
		Activity home = phone.logIn(PHONE, PW);
		waitFor(() -> shown(home, R.id.layout_aboutmes));
		return phone.open(home, R.id.layout_aboutmes);
	}

	/** The withdrawal screen once it shows the account and the balance. */
	private Activity withdrawal(Activity centre) throws Exception {
		Activity w = phone.open(centre, R.id.jishi_mon_tixian_layout);
		assertTrue(w instanceof Person_MonReflectActivity);
		// An empty balance text means the screen has not yet loaded from the server; returning
		// earlier would race the checks on yuer1.
		waitFor(() -> text(w, R.id.yuer1).length() > 0);
		return w;
	}

	/**
	 * Popups are read from the application shadow, so this is whichever popup opened last; callers
	 * read it right after the tap that opens the one they want.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Clicks a view inside a popup's content rather than in an activity, then calls Phone.idle
	 * before the caller checks the result.
	 */
	private static void click(View root, int id) {
		root.findViewById(id).performClick();
		Phone.idle();
	}

	/** Types an amount, confirms it with the password and waits for the stand-in's answer. */
	private static void withdraw(Activity w, String amount, String password, String toast) {
		type(w, R.id.tixianjiner, amount);
		tap(w, R.id.tixianButton);
		View dialog = popup().getContentView();
		assertTrue(popup().isShowing());
		// The dialog must echo the typed amount, so a mismatch shows the amount changed before
		// confirming.
		assertEquals(amount, ((TextView) dialog.findViewById(R.id.xianshijiner)).getText().toString());
		((TextView) dialog.findViewById(R.id.pw)).setText(password);
		click(dialog, R.id.queding);
		waitForToast(toast);
	}

	/** The screen is shown again after the one it started finished. */
	private static void cameBack(Activity a) {
		// Restarting replays the return to this screen, which is when the account label is
		// reloaded.
		InstrumentationRegistry.getInstrumentation().callActivityOnRestart(a);
		Phone.idle();
	}

	@Test
	public void withdrawingChecksTheAmountAndPasswordThenLowersTheBalance() throws Exception {
		money.setAccount(uid, "zhang@alipay.example");
		Activity w = withdrawal(centre());
		assertEquals("350.00", text(w, R.id.yuer1));
		assertEquals("zhang@alipay.example", text(w, R.id.zhanhu));

		tap(w, R.id.img_tixian_info);                                           // menu, then the withdrawal rules
		click(popup().getContentView(), R.id.tixiansm);
		assertTrue(popup().isShowing());
		assertTrue(popup().getContentView().findViewById(R.id.btn_reflect_colse) != null);
		click(popup().getContentView(), R.id.btn_reflect_colse);
		assertFalse(popup().isShowing());

		// Four refusals come before any request: empty, 199 under the minimum named in the toast,
		// 351 over the 350.00 balance, and 200.5, which lies within both bounds yet gets its own
		// message.
		type(w, R.id.tixianjiner, "");
		tap(w, R.id.tixianButton);
		waitForToast("请输入提现金额");
		type(w, R.id.tixianjiner, "199");
		tap(w, R.id.tixianButton);
		waitForToast("最低提现额度为200元,最大提现金额为5000元");
		type(w, R.id.tixianjiner, "351");
		tap(w, R.id.tixianButton);
		waitForToast("余额不足");
		type(w, R.id.tixianjiner, "200.5");
		tap(w, R.id.tixianButton);
		waitForToast("提现金额有误");

		// A wrong password leaves the balance at 350.00 and the dialog open; only the right one
		// takes 300 off, leaving 50.00 both on screen and on the server.
		withdraw(w, "300", "wrong-password", "密码有误");
		assertTrue(popup().isShowing());                                        // the password dialog stays for a retry
		assertEquals("350.00", money.balance(uid));
		withdraw(w, "300", PW, "申请提现成功");
		waitFor(() -> text(w, R.id.yuer1).equals("50.00"));
		assertFalse(popup().isShowing());
		assertEquals("50.00", money.balance(uid));
		// The withdrawal also puts a message on the broker queue named QUATERIA- plus the uid, and
		// the first entry must carry Utype 114.
		assertTrue(phone.server.broker.received("QUATERIA-" + uid).get(0).contains("\"Utype\":114"));
	}

	@Test
	public void bindingAndChangingTheAlipayAccountShowsOnReturn() throws Exception {
		Activity w = withdrawal(centre());
		// With no account set, the label offers binding, and tapping it opens the bind screen with
		// isFirst "yes"; the change path from the menu passes "no".
		assertEquals("现在绑定", text(w, R.id.zhanhu));

		Activity bind = phone.open(w, R.id.zhanhu);
		assertTrue(bind instanceof AlipayLoginActivity);
		assertEquals("yes", bind.getIntent().getStringExtra("isFirst"));
		type(bind, R.id.et_name, "zhang@alipay.example");
		type(bind, R.id.et_name2, "zhang@alipay.example");
		type(bind, R.id.et_real_name, "张三");
		type(bind, R.id.et_pw, PW);
		tap(bind, R.id.btn_alipaylogin);
		waitFor(bind::isFinishing);
		// The bound account shows only after the bind screen has finished and the withdrawal
		// screen is restarted.
		cameBack(w);
		waitFor(() -> text(w, R.id.zhanhu).equals("zhang@alipay.example"));

		tap(w, R.id.img_tixian_info);
		click(popup().getContentView(), R.id.updatazfb);
		Intent change = phone.nextStarted(w);
		assertEquals("no", change.getStringExtra("isFirst"));
		// The menu tap only records the intent, so phone.start launches it to get the edit screen.
		Activity edit = phone.start(change);
		type(edit, R.id.et_name, "zhang2@alipay.example");
		type(edit, R.id.et_name2, "zhang2@alipay.example");
		type(edit, R.id.et_real_name, "张三");
		type(edit, R.id.et_pw, "wrong-password");
		tap(edit, R.id.btn_alipaylogin);
		// The account changes only after the right password, and the server copy is checked at the
		// end.
		waitForToast("密码有误");
		type(edit, R.id.et_pw, PW);
		tap(edit, R.id.btn_alipaylogin);
		waitFor(edit::isFinishing);
		cameBack(w);
		waitFor(() -> text(w, R.id.zhanhu).equals("zhang2@alipay.example"));
		assertEquals("zhang2@alipay.example", money.account(uid));
	}

	@Test
	public void incomeRecordsFromTheCentreAndFromAPaymentNoticeIncludeTheWithdrawal() throws Exception {
		money.setAccount(uid, "zhang@alipay.example");
		Activity home = phone.logIn(PHONE, PW);
		waitFor(() -> shown(home, R.id.layout_aboutmes));
		Activity centre = phone.open(home, R.id.layout_aboutmes);
		Activity w = withdrawal(centre);
		// A single withdrawal of 200 gives the income list exactly one row, shown as -200.00.
		withdraw(w, "200", PW, "申请提现成功");
		w.finish();

		Activity records = phone.open(centre, R.id.jishi_incom_layout);
		assertTrue(records instanceof NewCheckIncomActivity);
		ListView list = records.findViewById(R.id.sllv);
		// The list fills only after the server answers, so the wait covers both the adapter and
		// the single row.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);
		assertTrue(shownText(list), shownText(list).contains("-200.00"));
		records.finish();
		centre.finish();

		phone.server.notice(MoneyRoutes.PLATFORM_UID, uid, "112", "7;您的资料已售出，收入已入账");
		waitFor(() -> text(home, R.id.RedPoint_newNotice).equals("2"));       // the withdrawal's notice and this one
		Activity notices = phone.open(home, R.id.notifytext);
		assertTrue(notices instanceof NotifyList);
		ListView rows = notices.findViewById(R.id.notifymessage);
		waitFor(() -> rows.getChildCount() == 2);
		// Row order is not relied on, so the sale notice is picked by its text.
		View sale = shownText(rows.getChildAt(0)).contains("售出") ? rows.getChildAt(0) : rows.getChildAt(1);
		sale.performClick();
		// Tapping the sale notice must open the same income list, with the same single withdrawal
		// row.
		Activity fromNotice = phone.follow(notices);
		assertTrue(fromNotice instanceof NewCheckIncomActivity);
		ListView list2 = fromNotice.findViewById(R.id.sllv);
		waitFor(() -> list2.getChildCount() == 1);
		assertTrue(shownText(list2).contains("-200.00"));
	}

	/**
	 * Joins the text of every TextView under v, depth first, each followed by '|', and is also
	 * used as the failure message so a failed check shows the rows.
	 */
	private static String shownText(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v instanceof TextView) {
			// A TextView subclass such as a CheckBox is taken as text and not searched further;
			// views that are neither TextView nor ViewGroup add nothing.
			sb.append(((TextView) v).getText()).append('|');
		} else if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collect(((android.view.ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}

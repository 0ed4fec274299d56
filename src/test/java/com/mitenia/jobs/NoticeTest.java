/*
 * Checks the notice list against notices the server sends, each with a sender, a type code and
 * content whose ';' fields start with the subject id. Setup logs one user in. badge waits for the
 * home unread count, notices opens the list and waits for n rows, and tapRow clicks a row and
 * returns the intent it started. The first test follows one notice of each type to its target
 * screen and checks the read state. The second test deletes a selection, checking the list title
 * and the home badge after each step.
 */
package com.mitenia.jobs;

import static com.mitenia.Phone.shown;
import static com.mitenia.Phone.tap;
import static com.mitenia.Phone.text;
import static com.mitenia.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.mitenia.Phone;
import com.mitenia.R;
import com.mitenia.standin.MoneyRoutes;
import com.mitenia.wxapi.WXEntryActivity;
import com.prisano.mitenia.deft.UserSharePerference;
import com.prisano.mitenia.jishi.activity.AppealActivity;
import com.prisano.mitenia.jishi.activity.NewCheckIncomActivity;
import com.prisano.mitenia.jishi.activity.NotifyList;
import com.prisano.mitenia.jishi.activity.ShowQuestionDetailActivity;
import com.prisano.mitenia.jishi.activity.Video_Data_ShowActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** System notices: reading them and opening their subject, deleting them. A tall screen shows every row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class NoticeTest {

	private static final String PHONE = "13800000039", PW = "secret39";
	private Phone phone;
	private String uid;
	private Activity home;

	@Before
	public void up() throws Exception {
		phone = new Phone();
		uid = phone.server.addUser(PHONE, PW, "老钱");
		home = phone.logIn(PHONE, PW);
		waitFor(() -> shown(home, R.id.layout_aboutmes));
	}

	@After
	public void down() {
		phone.close();
	}

	private void send(String sender, String utype, String content) {
		phone.server.notice(sender, uid, utype, content);
	}

	/** Waits until the home badge counts n unread notices. */
	private void badge(int n) {
		// Both the badge being shown and its exact number are required, so a stale count keeps the
		// wait going.
		waitFor(() -> shown(home, R.id.RedPoint_newNotice) && text(home, R.id.RedPoint_newNotice).equals(Integer.toString(n)));
	}

	/** The notice list, opened from home once it shows n rows. */
	private Activity notices(int n) throws Exception {
		tap(home, R.id.notifytext);
		Activity list = phone.follow(home);
		assertTrue(list instanceof NotifyList);
		// The title count is checked at once, before the rows have loaded, while the rows
		// themselves are awaited.
		assertEquals("通知消息(" + n + ")", text(list, R.id.NoticeTitle));
		waitFor(() -> rows(list).getChildCount() == n);
		return list;
	}

	private static ListView rows(Activity a) {
		return a.findViewById(R.id.notifymessage);
	}

	/** The row whose text ends with that notice text. */
	private static View row(Activity list, String text) {
		for (int i = 0; i < rows(list).getChildCount(); i++) {
			View r = rows(list).getChildAt(i);
			if (((TextView) r.findViewById(R.id.content)).getText().toString().equals(text)) {
				return r;
			}
		}
		throw new AssertionError("no notice row " + text);
	}

	/** Taps a row and returns the screen it started. */
	private Intent tapRow(Activity list, String text) {
		row(list, text).performClick();
		Phone.idle();
		// nextStarted gives null when the tap started nothing, and the last tap in the first test
		// relies on that.
		return phone.nextStarted(list);
	}

	@Test
	public void noticesArriveWithTheirSendersAndEachRowOpensItsSubject() throws Exception {
		String answerer = phone.server.addUser("13800000040", "secret40", "小孙");
		MoneyRoutes appeals = MoneyRoutes.of(phone.server);
		// Resolving the appeal itself sends the user a notice, so with the seven sent below the
		// badge reaches 8.
		String cp = appeals.addComplaint(uid, "5", "资料内容与标题不符", "投诉成立");
		appeals.fileAppeal(cp, "资料为原创");
		appeals.resolveAppeal(cp, true, "资料恢复上架");                        // the stand-in tells the user: 102
		send(MoneyRoutes.PLATFORM_UID, "104", "21;有人求购您的资料");
		send(MoneyRoutes.PLATFORM_UID, "112", "8;资料已售出，收入已入账");
		send(MoneyRoutes.PLATFORM_UID, "115", "22;您的资料有新评论");
		send(MoneyRoutes.PLATFORM_UID, "116", "31;有新的问题等您回答");
		send(answerer, "117", "32;您的问题有了新回答");
		// This type carries three fields: the id, a page URL and the text the row shows.
		send(MoneyRoutes.PLATFORM_UID, "118", "9;https://www.portal.example/app/recharge.html;充值活动");
		send(MoneyRoutes.PLATFORM_UID, "101", "0;您的资料被投诉");
		badge(8);

		Activity list = notices(8);
		// The row name comes from the sender: the user's own name for a user, the platform name
		// for platform notices.
		assertEquals("小孙", ((TextView) row(list, "您的问题有了新回答").findViewById(R.id.name)).getText().toString());
		assertEquals(MoneyRoutes.PLATFORM_NAME, ((TextView) row(list, "充值活动").findViewById(R.id.name)).getText().toString());
		assertEquals(View.VISIBLE, row(list, "充值活动").findViewById(R.id.RedPoint_notifyitem).getVisibility());

		Intent appeal = tapRow(list, "申诉成功：资料恢复上架");
		assertEquals(AppealActivity.class.getName(), appeal.getComponent().getClassName());
		assertEquals(cp, appeal.getStringExtra("cp_id"));
		// Opening a row marks it read: its dot turns invisible, and after resuming home the count
		// drops from 8 to 7.
		assertEquals(View.INVISIBLE, row(list, "申诉成功：资料恢复上架").findViewById(R.id.RedPoint_notifyitem).getVisibility());
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);  // back home: one unread less
		assertEquals("7", text(home, R.id.RedPoint_newNotice));

		UserSharePerference prefs = new UserSharePerference(list);
		// Data notices open a page URL built from the stored rsaid and session plus the notice id,
		// for example id 21 gives a URL ending in data_id=21.
		String page = "https://www.portal.example/app/api/search_datas_see.php?RSAID=" + prefs.getStringInfo("rsaid")
				+ "&SESSION_ID=" + prefs.getStringInfo("CEMUNGSESSION") + "&data_id=";
		Intent demand = tapRow(list, "有人求购您的资料");
		assertEquals(Video_Data_ShowActivity.class.getName(), demand.getComponent().getClassName());
		assertEquals(page + "21", demand.getStringExtra("url"));
		Intent comment = tapRow(list, "您的资料有新评论");
		assertEquals(Video_Data_ShowActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals(page + "22", comment.getStringExtra("url"));
		Intent income = tapRow(list, "资料已售出，收入已入账");
		assertEquals(NewCheckIncomActivity.class.getName(), income.getComponent().getClassName());
		Intent question = tapRow(list, "有新的问题等您回答");
		assertEquals(ShowQuestionDetailActivity.class.getName(), question.getComponent().getClassName());
		assertEquals("31", question.getStringExtra("qt_id"));
		Intent answer = tapRow(list, "您的问题有了新回答");
		assertEquals(ShowQuestionDetailActivity.class.getName(), answer.getComponent().getClassName());
		assertEquals("32", answer.getStringExtra("qt_id"));
		// An answer to the user's own question also carries from=myqt_list, which the plain
		// question notice is not checked for.
		assertEquals("myqt_list", answer.getStringExtra("from"));
		Intent web = tapRow(list, "充值活动");
		assertEquals(WXEntryActivity.class.getName(), web.getComponent().getClassName());
		// Here from is the type code as an int, 118, while id and url come from the content's
		// first two fields.
		assertEquals(118, web.getIntExtra("from", 0));
		assertEquals("9", web.getStringExtra("id"));
		assertEquals("https://www.portal.example/app/recharge.html", web.getStringExtra("url"));
		assertEquals(null, tapRow(list, "您的资料被投诉"));                       // marked read only
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
		// Once all eight are read, the badge is hidden instead of showing 0.
		assertEquals(View.GONE, home.findViewById(R.id.RedPoint_newNotice).getVisibility());

		list.finish();
		Activity again = notices(8);                                            // read stays read
		assertEquals(View.INVISIBLE, row(again, "充值活动").findViewById(R.id.RedPoint_notifyitem).getVisibility());
	}

	@Test
	public void deletingSelectedNoticesLowersTheCountAndSurvivesReopening() throws Exception {
		send(MoneyRoutes.PLATFORM_UID, "113", "3;订单已退款");
		send(MoneyRoutes.PLATFORM_UID, "105", "4;您的资料已被删除");
		send(MoneyRoutes.PLATFORM_UID, "110", "0;问答模块维护中");
		badge(3);
		Activity list = notices(3);
		// The clean button enters delete mode, which shows the delete bar and a checkbox on each
		// row.
		tap(list, R.id.cleannotify);
		assertTrue(shown(list, R.id.deletenotify));
		assertEquals(View.VISIBLE, row(list, "订单已退款").findViewById(R.id.checkbox).getVisibility());
		// Tapping the all button twice flips its label to 取消 and back to 全选 and leaves nothing
		// selected, so the two row clicks below are the whole selection.
		tap(list, R.id.btn_allordis);
		assertEquals("取消", text(list, R.id.btn_allordis));
		tap(list, R.id.btn_allordis);
		assertEquals("全选", text(list, R.id.btn_allordis));
		row(list, "订单已退款").performClick();
		row(list, "问答模块维护中").performClick();
		assertTrue(((CheckBox) row(list, "订单已退款").findViewById(R.id.checkbox)).isChecked());
		// Deleting two of three sets the title to 1 at once, the list to one row after a wait, and
		// the badge to 1 on resume; the reopened list still holds only the remaining row.
		tap(list, R.id.btn_sure);
		assertEquals("通知消息(1)", text(list, R.id.NoticeTitle));
		waitFor(() -> rows(list).getChildCount() == 1);
		row(list, "您的资料已被删除");
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
		assertEquals("1", text(home, R.id.RedPoint_newNotice));

		list.finish();
		Activity again = notices(1);
		row(again, "您的资料已被删除");
	}
}

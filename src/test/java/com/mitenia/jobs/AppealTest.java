/*
 * Tests of the appeals list and the appeal detail screen, driven through the Phone helper, with
 * MoneyRoutes used to add complaints, file and resolve appeals and read complaint records on the
 * server. appealList() logs in and opens the list, then waits until it holds the expected number
 * of rows. The first test builds complaints in several states and checks each row's status text
 * and colour, the clicks rows take, and that views recycled while scrolling are reset. The second
 * follows a ruled complaint into its detail, opens the item it concerns, files an appeal and hands
 * the detail's result back so the list reloads.
 */
package com.mitenia.jobs;

import static com.mitenia.Phone.shown;
import static com.mitenia.Phone.tap;
import static com.mitenia.Phone.text;
import static com.mitenia.Phone.type;
import static com.mitenia.Phone.waitFor;
import static com.mitenia.Phone.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mitenia.Phone;
import com.mitenia.R;
import com.mitenia.standin.MoneyRoutes;
import com.prisano.mitenia.deft.UserSharePerference;
import com.prisano.mitenia.jishi.activity.AppealActivity;
import com.prisano.mitenia.jishi.activity.Appeal_DetailActivity;
import com.prisano.mitenia.jishi.activity.Video_Data_ShowActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Complaints and appeals. */
@RunWith(RobolectricTestRunner.class)
public class AppealTest {

	/** The stand-in's seed file holds a ruled complaint against a data item of this phone's user. */
	private static final String PHONE = "13800000037", PW = "secret37";
	/**
	 * Made fresh in up() and closed in down().
	 */
	private Phone phone;
	/**
	 * Route helper over this Phone's server: adds complaints and appeals and reads complaint
	 * records.
	 */
	private MoneyRoutes appeals;
	/**
	 * The seeded user's id, returned by addUser and used to attach complaints to this user.
	 */
	private String uid;

	@Before
	public void up() throws Exception {
		phone = new Phone();
		uid = phone.server.addUser(PHONE, PW, "老赵");
		appeals = MoneyRoutes.of(phone.server);
	}

	@After
	public void down() {
		phone.close();
	}

	/** My appeals, opened from the technician centre, once its list holds n rows and shows them. */
	private Activity appealList(int n) throws Exception {
		Activity home = phone.logIn(PHONE, PW);
		waitFor(() -> shown(home, R.id.layout_aboutmes));
		// Two taps from home: the 我的 entry, then the appeals entry on the screen it opens.
		Activity list = phone.open(phone.open(home, R.id.layout_aboutmes), R.id.layout_mappeal);
		assertTrue(list instanceof AppealActivity);
		// Waits for the adapter, for a row count of exactly n, and for at least one laid-out
		// child, since the tests read child views right after.
		waitFor(() -> rows(list).getAdapter() != null && rows(list).getAdapter().getCount() == n && rows(list).getChildCount() > 0);
		return list;
	}

	/** A finger taps a row: the touch goes to whichever view takes it, as on a device. */
	private static void touch(ListView list, View row) {
		// Both events use the same down time, as a real gesture does.
		long t = SystemClock.uptimeMillis();
		// The row's bounds are relative to the list, as the list's dispatchTouchEvent expects; a
		// row at top 100 with height 80 is touched at y 140.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		// Sent through the list, unlike performClick, so the child view that takes the touch gets
		// the click, as it would on a device.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The finger lifts 50 ms later at the same spot, so the list reads a short tap.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Lets the click's delayed handling and any activity start run before the caller checks
		// for them.
		Phone.idleFor(500);
	}

	private static ListView rows(Activity a) {
		return a.findViewById(R.id.lv_mappeal);
	}

	private static TextView in(Activity a, int row, int id) {
		// Phone.row gives the view at that row position; the wanted child is looked up inside it.
		return Phone.row(rows(a), row).findViewById(id);
	}

	@Test
	public void listShowsEachComplaintWithTheTextAndColourOfItsState() throws Exception {
		// The new complaints reuse the data item of the complaint already on the server, so all of
		// them concern the same item.
		String dataId = appeals.complaint(appeals.complaintsOf(uid).get(0)).get("data_id");   // the seeded one
		String inProgress = appeals.addComplaint(uid, dataId, "价格虚高", "投诉成立");
		String upheld = appeals.addComplaint(uid, dataId, "图片模糊", "投诉成立");
		String rejected = appeals.addComplaint(uid, dataId, "内容抄袭", "投诉成立");
		// All three complaints get an appeal; only two are then ruled, so inProgress keeps an open
		// appeal.
		for (String cp : new String[] { inProgress, upheld, rejected }) {
			appeals.fileAppeal(cp, "资料为原创");
		}
		appeals.resolveAppeal(upheld, true, "申诉理由成立，资料恢复上架");
		appeals.resolveAppeal(rejected, false, "申诉理由不成立");
		// Eight more complaints without appeals make 1 + 3 + 8 = 12 rows, more than fit on screen,
		// so the list has to scroll later.
		for (int i = 1; i <= 8; i++) {
			appeals.addComplaint(uid, dataId, "描述不清" + i, "投诉成立");
		}

		Activity list = appealList(12);
		// Rows come in the order the complaints were made: the seeded one, then inProgress, upheld
		// and rejected.
		assertEquals("资料内容与标题不符", in(list, 0, R.id.tv_appeal_title).getText().toString());
		assertEquals("如有必要,请点击申诉", in(list, 0, R.id.tv_deal_status).getText().toString());
		assertEquals("申诉处理中", in(list, 1, R.id.tv_deal_status).getText().toString());
		assertEquals(Color.GREEN, in(list, 1, R.id.tv_deal_status).getCurrentTextColor());
		// The upheld status text ends with a space, and the comparison is exact.
		assertEquals("申诉成功 ", in(list, 2, R.id.tv_deal_status).getText().toString());
		assertEquals(Color.BLUE, in(list, 2, R.id.tv_deal_status).getCurrentTextColor());
		assertEquals("申诉理由成立，资料恢复上架", in(list, 2, R.id.tv_deal_result).getText().toString());
		assertEquals("申诉失败", in(list, 3, R.id.tv_deal_status).getText().toString());
		assertEquals(Color.RED, in(list, 3, R.id.tv_deal_status).getCurrentTextColor());
		assertEquals("申诉理由不成立", in(list, 3, R.id.tv_deal_result).getText().toString());

		assertEquals(View.VISIBLE, in(list, 2, R.id.tv_deal_result).getVisibility());
		rows(list).getChildAt(2).performClick();                              // a decided row toggles its result
		assertEquals(View.GONE, in(list, 2, R.id.tv_deal_result).getVisibility());
		rows(list).getChildAt(2).performClick();
		assertEquals(View.VISIBLE, in(list, 2, R.id.tv_deal_result).getVisibility());
		rows(list).getChildAt(1).performClick();                              // only ruled complaints open the detail
		// Tapping the in-progress row started nothing.
		assertNull(phone.nextStarted(list));

		// Scrolls 100 px at a time, letting layout run after each step, until position 11, the
		// last row, is visible.
		while (rows(list).getLastVisiblePosition() < 11) {                    // scrolled down: the rows reuse the decided rows' views
			rows(list).scrollListBy(100);
			Phone.idle();
		}
		for (int i = 0; i < rows(list).getChildCount(); i++) {
			assertEquals("如有必要,请点击申诉", in(list, i, R.id.tv_deal_status).getText().toString());
			// Each row without an appeal shows the plain status text in this one colour; a view
			// reused from a decided row would fail this check if its text or colour were not
			// reset.
			assertEquals(0xff424242, in(list, i, R.id.tv_deal_status).getCurrentTextColor());
			// Each touch must start exactly one detail screen; the next nextStarted call would
			// otherwise see a leftover intent.
			touch(rows(list), rows(list).getChildAt(i));
			Intent appeal = phone.nextStarted(list);
			assertEquals(Appeal_DetailActivity.class.getName(), appeal.getComponent().getClassName());
		}
	}

	@Test
	public void appealingARuledComplaintMovesItToInProgressAndTheListReloads() throws Exception {
		// The only complaint is the ruled one already on the server.
		Activity list = appealList(1);
		String cp = appeals.complaintsOf(uid).get(0);
		String dataId = appeals.complaint(cp).get("data_id");
		rows(list).performItemClick(rows(list).getChildAt(0), 0, 0);
		// The detail is started for a result, which lets the list react when the detail finishes.
		ShadowActivity.IntentForResult forResult = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(Appeal_DetailActivity.class.getName(), forResult.intent.getComponent().getClassName());
		// The detail learns which complaint it shows from the cp_id extra.
		assertEquals(cp, forResult.intent.getStringExtra("cp_id"));
		Activity detail = phone.start(forResult.intent);
		// The title arrives from the server, so the test waits for it before reading the other
		// fields.
		waitFor(() -> text(detail, R.id.tv_complain_data_title).equals("发动机故障排查图解"));
		assertEquals("资料内容与标题不符", text(detail, R.id.tv_complain_realson));
		assertEquals("投诉成立，资料已下架", text(detail, R.id.tv_deal_result));

		tap(detail, R.id.layout_cp_data);                                      // the data item the complaint is about
		Intent data = phone.nextStarted(detail);
		assertEquals(Video_Data_ShowActivity.class.getName(), data.getComponent().getClassName());
		// The data item's page is read from its WebView; this item has no pictures, so the title
		// heading alone identifies it.
		String page = phone.webPage(phone.start(data).findViewById(R.id.video_webview));   // an item without pictures
		assertTrue(page, page.contains("<h2>发动机故障排查图解</h2>"));
		UserSharePerference prefs = new UserSharePerference(detail);
		// The item's URL is built from the rsaid and CEMUNGSESSION preferences plus the
		// complaint's data_id.
		assertEquals("https://www.portal.example/app/api/search_datas_see.php?RSAID=" + prefs.getStringInfo("rsaid")
				+ "&SESSION_ID=" + prefs.getStringInfo("CEMUNGSESSION") + "&data_id=" + dataId, data.getStringExtra("url"));

		// Content of only spaces counts as empty: the appeal is refused and cp_state stays "2".
		type(detail, R.id.et_appeal_content, "  ");
		tap(detail, R.id.btn_appeal_submit);
		waitForToast("请输入申诉内容");
		assertEquals("2", appeals.complaint(cp).get("cp_state"));
		type(detail, R.id.et_appeal_content, "标题与内容一致，请复核");
		tap(detail, R.id.btn_appeal_submit);
		// A real reason is accepted, the detail finishes, and the server moves cp_state to "3" and
		// stores the reason.
		waitForToast("提交成功,请留意处理结果");
		assertTrue(detail.isFinishing());
		assertEquals("3", appeals.complaint(cp).get("cp_state"));
		assertEquals("标题与内容一致，请复核", appeals.complaint(cp).get("app_reason"));

		// receiveResult delivers the detail's result code and data to the list as
		// onActivityResult, which makes the list reload.
		shadowOf(list).receiveResult(forResult.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		// The reloaded row shows the in-progress text.
		waitFor(() -> in(list, 0, R.id.tv_deal_status).getText().toString().equals("申诉处理中"));
	}
}

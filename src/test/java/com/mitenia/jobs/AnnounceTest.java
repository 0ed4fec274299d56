/*
 * Logs one seeded account in, then opens the announcements screen directly from an Intent built on
 * the app context. The test waits for the screen's load toast and checks that the server logged
 * the matching fetch operation. It then checks that the list lays out four rows whose titles come
 * in a fixed order.
 */
package com.mitenia.jobs;

import static com.mitenia.Phone.shown;
import static com.mitenia.Phone.waitFor;
import static com.mitenia.Phone.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.mitenia.Phone;
import com.mitenia.R;
import com.prisano.mitenia.jishi.activity.News_AnnounceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Announcements, a screen nothing in the app starts: opened by its intent after logging in. */
@RunWith(RobolectricTestRunner.class)
public class AnnounceTest {

	private static final String PHONE = "13800000042", PW = "secret42";
	private Phone phone;

	@Before
	public void up() throws Exception {
		phone = new Phone();
		phone.server.addUser(PHONE, PW, "老周");
	}

	@After
	public void down() {
		phone.close();
	}

	@Test
	public void theAnnouncementsOfTheStandInFollowTheBuiltInOnes() throws Exception {
		Activity home = phone.logIn(PHONE, PW);
		// Opens the announcements only once home is showing.
		waitFor(() -> shown(home, R.id.layout_aboutmes));
		Activity news = phone.start(new Intent(phone.app, News_AnnounceActivity.class));
		waitForToast("加载成功");
		// Each operation is logged as a string holding the script name and the operation; this one
		// must appear exactly.
		assertTrue(phone.server.operations.contains("get_category_info_api.php get_users_info"));
		ListView list = news.findViewById(R.id.lv_announcelist);
		// The rows are laid out asynchronously, so the test waits for four children before reading
		// them.
		waitFor(() -> list.getChildCount() == 4);
		String[] titles = { "提现时间说明", "【重要通知】", "提现规则调整通知", "资料审核标准更新" };   // the stand-in's seed
		for (int i = 0; i < titles.length; i++) {
			// Each child is itself a TextView, so the title is its text; the order of titles is
			// checked, not just their presence.
			assertEquals(titles[i], ((TextView) list.getChildAt(i)).getText().toString());
		}
	}
}

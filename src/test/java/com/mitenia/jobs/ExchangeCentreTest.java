/*
 * Robolectric tests of the question-exchange screens, driven through the Phone helper against the
 * server it runs. Setup seeds ten questions from one account, spread over four areas. Each test
 * logs in as the second account, reaches the exchange centre through exchangeCentre, and checks
 * list contents and order through rows. The lists load asynchronously, so every check first polls
 * with waitFor until the adapter holds the expected rows. shot can also save screenshots of the
 * screens reached.
 */
package com.mitenia.jobs;

import static com.mitenia.Phone.tap;
import static com.mitenia.Phone.waitFor;
import static com.mitenia.Phone.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mitenia.Phone;
import com.mitenia.R;
import com.mitenia.standin.QaRoutes;
import com.mitenia.standin.Screen;
import com.prisano.mitenia.jishi.activity.ExchangeCenterActivity;
import com.prisano.mitenia.jishi.activity.Exchange_QuestionArea;
import com.prisano.mitenia.jishi.activity.ShowQuestionActivity;
import com.prisano.mitenia.jishi.activity.ShowQuestionDetailActivity;
import com.prisano.mitenia.jishi.activity.Show_More_QuestionActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Browsing the exchange centre: newest questions, one trade area, hot/newest/coldest and their paged "more" lists, a question's detail. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeCentreTest {

	private Phone phone;
	private QaRoutes qa;
	/**
	 * Id returned for the first user; every seeded question, and the later 问题11, is asked by this
	 * account, while the tests browse as the second user.
	 */
	private String asker;

	@Before
	public void up() throws Exception {
		phone = new Phone();
		asker = phone.server.addUser("13700000001", "secret1", "老李");
		phone.server.addUser("13700000002", "secret2", "小张");
		qa = QaRoutes.of(phone.server);
		// The area code cycles through 1 to 4, so (i-1)%4+1 puts 问题2, 问题6 and 问题10 in area 2, the
		// three rows the area test expects.
		for (int i = 1; i <= 10; i++) {
			qa.ask(asker, Integer.toString((i - 1) % 4 + 1), "问题" + i);          // areas 1,2,3,4,1,2,...
		}
	}

	@After
	public void down() {
		phone.close();
	}

	/**
	 * Logs in as the second user and opens the centre through the home screen's layout_contact
	 * control; the test fails at once if another screen opened.
	 */
	private Activity exchangeCentre() throws Exception {
		Activity home = phone.logIn("13700000002", "secret2");
		tap(home, R.id.layout_contact);
		Activity centre = phone.follow(home);
		assertEquals(ExchangeCenterActivity.class, centre.getClass());
		return centre;
	}

	/** The texts of a list's rows (one TextView id per row), in order. */
	private static List<String> rows(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		// A list with no adapter yet yields an empty result rather than failing, so rows can be
		// polled inside waitFor.
		if (list.getAdapter() == null) {
			return texts;
		}
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built afresh with no recycled view, and rows lacking the TextView are
			// skipped, so counts include only rows that carry that text.
			View row = list.getAdapter().getView(i, null, list);
			if (row != null && row.findViewById(textId) != null) {
				texts.add(((TextView) row.findViewById(textId)).getText().toString());
			}
		}
		return texts;
	}

	/** Writes target/qa-<name>.png when run with -Dqa.shots=true (and native graphics). */
	static void shot(Activity a, String name) throws Exception {
		// Without the property set the method returns at once, so ordinary runs need no graphics.
		if (Boolean.getBoolean("qa.shots")) {
			Screen.settle(a, 500, 10_000);
			Screen.screenshot(a, new File("target/qa-" + name + ".png"));
		}
	}

	@Test
	public void newestQuestionsOpenTheirDetailAndAnUnknownIdIsRefused() throws Exception {
		Activity centre = exchangeCentre();
		ListView list = (ListView) centre.findViewById(R.id.lv_question);
		// Ten questions are seeded but the centre shows eight, newest first: 问题10 at row 0 down to
		// 问题3 at row 7.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8);
		assertEquals("问题10", rows(list, R.id.tv_exchange_hotProblem_title).get(0));
		assertEquals("问题3", rows(list, R.id.tv_exchange_hotProblem_title).get(7));
		shot(centre, "16-centre");

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent next = phone.nextStarted(centre);
		// The first row's qt_id is the numeric question id, 10 for the tenth question asked.
		assertEquals("10", next.getStringExtra("qt_id"));
		Activity detail = phone.start(next);
		waitFor(() -> ((TextView) detail.findViewById(R.id.tv_ask_question)).getText().toString().equals("问题10"));

		// Earlier toasts are cleared first, so the wait below can only match one raised for id 99,
		// which the detail screen answers by finishing.
		ShadowToast.reset();
		Activity unknown = phone.start(new Intent(phone.app, ShowQuestionDetailActivity.class).putExtra("qt_id", "99"));
		waitForToast("问题不存在");
		assertTrue(unknown.isFinishing());
	}

	@Test
	public void aTradeAreaListsOnlyItsOwnQuestions() throws Exception {
		Activity centre = exchangeCentre();
		tap(centre, R.id.tv_question_penqi);
		Activity area = phone.follow(centre);
		assertEquals(Exchange_QuestionArea.class, area.getClass());
		ListView list = (ListView) area.findViewById(R.id.lv_question_area);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals(List.of("问题10", "问题6", "问题2"), rows(list, R.id.tv_exchange_hotProblem_title));
		shot(area, "17-area");

		tap(area, R.id.layout_ask_question);                                          // asking here keeps the area
		assertEquals("2", phone.nextStarted(area).getStringExtra("AREA_CODE"));
		tap(area, R.id.layout_answer_question);
		Activity lists = phone.follow(area);
		assertEquals(ShowQuestionActivity.class, lists.getClass());
		ListView newest = (ListView) lists.findViewById(R.id.lv_latest_problem);
		waitFor(() -> newest.getAdapter() != null);
		assertEquals(List.of("问题10", "问题6", "问题2"), rows(newest, R.id.tv_quesion_title));
	}

	@Test
	public void hotNewestAndColdestListsPageThroughTheirMoreScreen() throws Exception {
		Activity centre = exchangeCentre();
		// 问题11 goes to area 1 after the centre has loaded but before the lists screen opens, so
		// only the lists screen can show it, with the area-1 style 【机电】.
		qa.ask(asker, "1", "问题11");
		tap(centre, R.id.more_question_btn);
		Activity lists = phone.follow(centre);
		assertEquals(ShowQuestionActivity.class, lists.getClass());
		ListView newest = (ListView) lists.findViewById(R.id.lv_latest_problem);
		ListView coldest = (ListView) lists.findViewById(R.id.lv_clodest_problem);
		ListView hot = (ListView) lists.findViewById(R.id.lv_hot_problem);
		waitFor(() -> newest.getAdapter() != null && hot.getAdapter() != null && coldest.getAdapter() != null);
		assertEquals("问题11", rows(newest, R.id.tv_quesion_title).get(0));
		assertEquals("【机电】", rows(newest, R.id.tv_question_style).get(0));
		assertEquals("问题1", rows(coldest, R.id.tv_quesion_title).get(0));
		assertEquals(5, rows(hot, R.id.tv_quesion_title).size());
		shot(lists, "18-lists");

		tap(lists, R.id.layout_newest_more);
		Activity more = phone.follow(lists);
		assertEquals(Show_More_QuestionActivity.class, more.getClass());
		ListView paged = (ListView) more.findViewById(R.id.lv_show_more_question);
		// The first page holds eight of the eleven questions; tapping the footer loads the rest,
		// ending with the oldest, 问题1, at index 10.
		waitFor(() -> rows(paged, R.id.tv_quesion_title).size() == 8);
		more.findViewById(R.id.xlistview_footer_content).performClick();               // pull up: the next page
		Phone.idleFor(2000);
		waitFor(() -> rows(paged, R.id.tv_quesion_title).size() == 11);
		assertEquals("问题1", rows(paged, R.id.tv_quesion_title).get(10));
		shot(more, "19-more");

		// Position 11 is the eleventh question because the header takes position 0, so the
		// question started is 问题1 with qt_id 1.
		paged.performItemClick(null, 11, 0);                                           // row 11 after the header
		assertEquals("1", phone.nextStarted(more).getStringExtra("qt_id"));
	}
}

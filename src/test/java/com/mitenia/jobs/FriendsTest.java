/*
 * Robolectric tests that drive the app's friend screens against the in-process server held by a
 * Phone fixture: searching for users and sending requests, using a person's profile to clear
 * history and delete then re-add a friend, and accepting a pending request. Before each test, up()
 * registers three accounts; down() closes the fixture after it. Tests log in with phone.home and
 * reach the chat home through ChatTest helpers. They check results on screen and on the server:
 * the messages the broker received for "QUATERIA-" plus an id, pending requests through
 * ChatRoutes, and friendships.
 */
package com.mitenia.jobs;

import static com.mitenia.Phone.shown;
import static com.mitenia.Phone.tap;
import static com.mitenia.Phone.text;
import static com.mitenia.Phone.type;
import static com.mitenia.Phone.waitFor;
import static com.mitenia.Phone.waitForToast;
import static com.mitenia.jobs.ChatTest.PHONE_A;
import static com.mitenia.jobs.ChatTest.PHONE_B;
import static com.mitenia.jobs.ChatTest.back;
import static com.mitenia.jobs.ChatTest.chatHome;
import static com.mitenia.jobs.ChatTest.follow;
import static com.mitenia.jobs.ChatTest.messages;
import static com.mitenia.jobs.ChatTest.openRow;
import static com.mitenia.jobs.ChatTest.rowText;
import static com.mitenia.jobs.ChatTest.send;
import static com.mitenia.jobs.ChatTest.talkShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.Button;
import android.widget.ListView;

import com.mitenia.Phone;
import com.mitenia.R;
import com.mitenia.quateRia.AddNewFriends;
import com.mitenia.quateRia.CheckPeople;
import com.mitenia.quateRia.QuateRiaConfig;
import com.mitenia.standin.ChatRoutes;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding a friend, a person's profile, accepting a friend request. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	private Phone phone;
	/**
	 * Ids returned by addUser; a and b use ChatTest's phone numbers so its logins line up, c
	 * exists only as a second nickname match and a bystander.
	 */
	private String a, b, c;

	@Before
	public void up() throws Exception {
		phone = new Phone();
		a = phone.server.addUser(PHONE_A, "secret1", "老周");
		b = phone.server.addUser(PHONE_B, "secret2", "小吴");
		c = phone.server.addUser("13600000003", "secret3", "小李");
	}

	@After
	public void down() {
		// As an @After method this runs even when a test fails, so the Phone is closed either way.
		phone.close();
	}

	/**
	 * Reaches the add-friends screen through the More menu; the instanceof check stops the test at
	 * once if the menu item opened a different screen.
	 */
	private Activity addFriends(Activity chat) throws Exception {
		tap(chat, R.id.Quateria_Main_More);
		tap(chat, R.id.chatfriendmainmenu);
		Activity add = follow(phone, chat);
		assertTrue(add instanceof AddNewFriends);
		return add;
	}

	private ListView search(Activity add, String text, int found) {
		type(add, R.id.searchAddNewFirendInput, text);
		tap(add, R.id.searchAddNewFriend);
		ListView list = (ListView) add.findViewById(R.id.searchNewFirendLists);
		// Results arrive asynchronously, so this waits for exactly found rows; the same ListView
		// is reused, so consecutive searches must expect different counts (1, then 2, then 1) to
		// tell new results from old.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == found);
		// Lays out the rows, so getChildAt in addButton finds row views.
		shadowOf(list).populateItems();
		return list;
	}

	/** The last message sent to an address, or "". */
	private String last(String address) {
		List<String> l = phone.server.broker.received(address);
		// The latest entry is the last one; "" lets callers use contains inside waitFor without an
		// empty-list exception.
		return l.isEmpty() ? "" : l.get(l.size() - 1);
	}

	private static Button addButton(ListView list, int row) {
		// getChildAt counts laid-out children, so this needs a populated list, as search provides.
		return (Button) list.getChildAt(row).findViewById(R.id.FunctionNewfriendBtn);
	}

	@Test
	public void addAFriendByPhoneOrNicknameOneRequestAtATime() throws Exception {
		Activity chat = chatHome(phone, phone.home(PHONE_A, "secret1"));
		Activity add = addFriends(chat);
		// Two spaces are rejected with the empty-input toast, so a query of only spaces counts as
		// empty.
		type(add, R.id.searchAddNewFirendInput, "  ");
		tap(add, R.id.searchAddNewFriend);
		waitForToast("搜索用户不能为空，请重新输入！");

		ListView byPhone = search(add, PHONE_B, 1);
		assertEquals("小吴", rowText(byPhone, 0, R.id.friendName));
		// "小" matches both 小吴 and 小李 by nickname, with 小李 in row 1.
		ListView byName = search(add, "小", 2);
		assertEquals("小李", rowText(byName, 1, R.id.friendName));
		// Clears earlier toasts so the next assertion sees only what the two clicks produced.
		ShadowToast.reset();
		addButton(byName, 0).performClick();                                  // to 小吴
		// The second click comes while the first request is still pending, so it is refused with a
		// toast naming 小吴 and nothing reaches c.
		addButton(byName, 1).performClick();                                  // before the first is answered
		assertEquals("正在向好友“小吴”发送请求,请等待..", ShadowToast.getTextOfLatestToast());
		waitFor(() -> !phone.server.broker.received("QUATERIA-" + b).isEmpty());
		List<String> toB = phone.server.broker.received("QUATERIA-" + b);
		assertTrue(toB.get(0), toB.get(0).contains("好友“老周”请求你加为好友") && toB.get(0).contains("\"Utype\":4"));
		// The button label is checked only after the server holds the request.
		waitFor(() -> ChatRoutes.of(phone.server).request(a, b) != null);
		assertEquals("等待好友验证", addButton(byName, 0).getText().toString());
		assertFalse(addButton(byName, 0).isEnabled());
		assertTrue(phone.server.broker.received("QUATERIA-" + c).isEmpty());

		ListView again = search(add, PHONE_B, 1);                              // 小吴 once more
		// A repeat request to someone already asked is refused; b still has just one message and
		// the pending request stays.
		addButton(again, 0).performClick();
		waitForToast("你已向好友发送过请求或已经是好友");
		assertEquals(1, phone.server.broker.received("QUATERIA-" + b).size());
		assertNotNull(ChatRoutes.of(phone.server).request(a, b));
	}

	@Test
	public void aProfileClearsTheHistoryDeletesTheFriendAndAddsThemAgain() throws Exception {
		// The friendship is set up on the server, so 小吴 is row 0 of the contact book.
		phone.server.addFriendship(a, b);
		Activity chat = chatHome(phone, phone.home(PHONE_A, "secret1"));
		tap(chat, R.id.QuateRiaChatBook);
		Activity talk = talkShown(openRow(phone, chat, R.id.ListView_QuateRiaMainBook, 0));
		send(talk, "在吗");
		// Chat history is kept as a file named by the partner's id under the account's DataChats
		// folder.
		File history = new File(QuateRiaConfig.QuateRiaDataDir + "/" + a + "/DataChats/" + b);
		assertTrue(history.exists());
		tap(talk, R.id.QuateRiaSetting);
		Activity people = follow(phone, talk);
		assertTrue(people instanceof CheckPeople);
		waitFor(() -> "小吴".equals(text(people, R.id.name)));
		assertEquals("♂", text(people, R.id.sex));
		assertEquals("删除好友", text(people, R.id.truebutton));
		tap(people, R.id.cleantalkmess);
		waitForToast("清除完成");
		assertFalse(history.exists());

		tap(people, R.id.truebutton);
		// Checks the latest message, so earlier traffic to b does not matter; the removal notice
		// must reach b, and the friendship must be gone in both directions.
		waitFor(() -> last("QUATERIA-" + b).contains("\"Utype\":8"));
		assertTrue(last("QUATERIA-" + b), last("QUATERIA-" + b).contains("好友“老周”将你移出通讯录"));
		assertNull(phone.server.friendship(a, b));
		assertNull(phone.server.friendship(b, a));
		assertTrue(((ListView) chat.findViewById(R.id.ListView_QuateRiaMainBook)).getAdapter().isEmpty());
		// Closes the profile so the talk window can be brought back below.
		people.finish();

		ChatTest.resume(talk);                                                 // back in the talk window, with no friend now
		// Once they are no longer friends the title gets the [匿名] prefix and the cleared history
		// stays empty.
		waitFor(() -> "[匿名]小吴".equals(text(talk, R.id.QuateRiaChatTitle)));
		assertEquals("", messages(talk));
		tap(talk, R.id.QuateRiaSetting);
		Activity stranger = follow(phone, talk);
		waitFor(() -> "小吴".equals(text(stranger, R.id.name)));
		assertEquals("添加好友", text(stranger, R.id.truebutton));
		tap(stranger, R.id.truebutton);
		// The latest alert dialog is the one the add button opened; its text box holds the request
		// message.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.testmes)).setText("我是老周");
		dialog.findViewById(R.id.truebutton).performClick();
		waitForToast("已向好友发送请求");
		assertTrue(stranger.isFinishing());
		// The text typed in the dialog becomes the stored request's Message.
		assertEquals("我是老周", ChatRoutes.of(phone.server).request(a, b).Message);
		waitFor(() -> last("QUATERIA-" + b).contains("\"Utype\":4"));
		assertTrue(last("QUATERIA-" + b), last("QUATERIA-" + b).contains("好友“老周”请求你加为好友"));
	}

	@Test
	public void acceptingARequestMakesBothAccountsContactsOfEachOther() throws Exception {
		// The request is created on the server directly rather than through 老周's screens, so this
		// test starts from 小吴's side.
		ChatRoutes.of(phone.server).requestFriend(a, b, "你好,请加我！");     // 老周's client asks 小吴
		Activity homeB = phone.home(PHONE_B, "secret2");
		Activity chat = chatHome(phone, homeB);
		tap(chat, R.id.QuateRiaChatBook);
		// The badge shows the number of pending requests.
		waitFor(() -> shown(chat, R.id.newFriendImgHint));
		assertEquals("1", text(chat, R.id.newFriendImgHint));
		tap(chat, R.id.MyNewFriendsLayout);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView requests = (ListView) dialog.findViewById(R.id.MyNewFirendLists);
		assertEquals("老周", rowText(requests, 0, R.id.friendName));
		Button accept = addButton(requests, 0);
		assertEquals("接受", accept.getText().toString());
		// Accepting adds 老周 to the book, relabels the button, hides the badge, stores the
		// friendship, removes the request and notifies a.
		accept.performClick();
		ListView book = (ListView) chat.findViewById(R.id.ListView_QuateRiaMainBook);
		waitFor(() -> book.getAdapter().getCount() == 1);
		assertEquals("老周", rowText(book, 0, R.id.FriendOrGroupName));
		assertEquals("已添加", accept.getText().toString());
		assertFalse(shown(chat, R.id.newFriendImgHint));
		assertNotNull(phone.server.friendship(b, a));
		assertNull(ChatRoutes.of(phone.server).request(a, b));
		waitFor(() -> last("QUATERIA-" + a).contains("\"Utype\":3"));
		// Closes the dialog and leaves the chat home before logging out, so the same Phone can log
		// in as 老周.
		dialog.dismiss();
		back(chat);
		ChatTest.logOut(phone, homeB);

		Activity chatA = chatHome(phone, phone.home(PHONE_A, "secret1"));     // 老周 is told and has 小吴 too
		ListView recent = (ListView) chatA.findViewById(R.id.ListViewQuateRiaChatList);
		// 老周's recent list opens with the notice that they are now friends.
		assertEquals("你和小吴已是朋友，可以聊天了", rowText(recent, 0, R.id.ChatLastMessage));
		ListView bookA = (ListView) chatA.findViewById(R.id.ListView_QuateRiaMainBook);
		assertEquals(1, bookA.getAdapter().getCount());
		assertEquals("小吴", rowText(bookA, 0, R.id.FriendOrGroupName));
	}
}

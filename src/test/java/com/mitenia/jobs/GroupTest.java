/*
 * Robolectric tests of chat groups as seen from the chat home, with 老周 a friend of three other
 * users. chatHome logs in, waits for the chat home and records the home screen. logOut can then
 * destroy the chat screens, exit from settings and free the device for another account;
 * GroupAdminTest reuses logOut. received and waitForMessage read what the server's broker queued
 * for a user, filtered by Utype, so a test can check who a group text or request reached. Server
 * group state is read under the server's lock.
 */
package com.mitenia.jobs;

import static com.mitenia.Phone.shown;
import static com.mitenia.Phone.tap;
import static com.mitenia.Phone.tapRow;
import static com.mitenia.Phone.text;
import static com.mitenia.Phone.type;
import static com.mitenia.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.test.platform.app.InstrumentationRegistry;

import com.mitenia.Phone;
import com.mitenia.R;
import com.mitenia.quateRia.AddSearchChatGroup;
import com.mitenia.quateRia.ChatGroupAddCreate;
import com.mitenia.quateRia.ChatGroupsList;
import com.mitenia.quateRia.QuateRiaConfig;
import com.mitenia.quateRia.QuateRiaEdittextMemberslist;
import com.mitenia.quateRia.QuateRiaTalk;
import com.mitenia.quateRia.quateRia;
import com.mitenia.standin.MessageBroker;
import com.mitenia.standin.ShadowDeviceServices;
import com.quateria.service.QuateRiaService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Chat groups from the chat home: list, create, search and join, members, admin, @-mention. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

	private Phone phone;
	private String zhou, wu, li, ma;
	/**
	 * Home screen of the latest chatHome login, kept so logOut can leave from it.
	 */
	private Activity homeScreen;

	@Before
	public void up() throws Exception {
		phone = new Phone();
		zhou = phone.server.addUser("13700000001", "secret1", "老周");
		wu = phone.server.addUser("13700000002", "secret2", "小吴");
		li = phone.server.addUser("13700000003", "secret3", "小李");
		ma = phone.server.addUser("13700000004", "secret4", "小马");
		phone.server.addFriendship(zhou, wu);
		phone.server.addFriendship(zhou, li);
		phone.server.addFriendship(zhou, ma);
	}

	@After
	public void down() {
		phone.close();
	}

	/** Logs in and opens the chat home from the home screen's chat control, once it shows its lists. */
	private Activity chatHome(String phoneNo, String password) throws Exception {
		Activity home = homeScreen = phone.logIn(phoneNo, password);
		waitFor(() -> shown(home, R.id.layout_aboutmes));
		tap(home, R.id.QuateRiaMsgChat);
		Activity chat = phone.follow(home);
		assertTrue(chat instanceof quateRia);
		// The contacts list having an adapter is taken as the chat home being loaded.
		waitFor(() -> ((ListView) chat.findViewById(R.id.ListView_QuateRiaMainBook)).getAdapter() != null);
		return chat;
	}

	/**
	 * Leaves the chat screens (the system destroys them, so they give their service bindings back) and logs out
	 * from the settings screen, so that another account can log in on the device.
	 */
	static void logOut(Phone phone, Activity home, Activity... chatScreens) throws Exception {
		// The chat screens go first; only then is exit tapped and the service checked as stopped.
		for (Activity a : chatScreens) {
			destroy(a);
		}
		tap(home, R.id.layout_aboutmes);
		Activity centre = phone.follow(home);
		tap(centre, R.id.img_jishicentre_set);
		Activity set = phone.follow(centre);
		// Waits until the settings screen has set its toggle before tapping exit.
		waitFor(() -> ((ToggleButton) set.findViewById(R.id.toggleBtn_zhengdong)).isChecked());
		tap(set, R.id.btn_jishi_exit);
		assertNull(ShadowDeviceServices.running(QuateRiaService.class));
		// The account screens are destroyed last, so no screen of the old account stays alive
		// before the next login.
		destroy(centre);
		destroy(set);
		destroy(home);
	}

	private static void destroy(Activity a) {
		// Runs pause, stop and destroy in lifecycle order through the instrumentation, then idles
		// so any work they post runs.
		Instrumentation i = InstrumentationRegistry.getInstrumentation();
		i.callActivityOnPause(a);
		i.callActivityOnStop(a);
		i.callActivityOnDestroy(a);
		Phone.idle();
	}

	/** The JSON texts a user's queue got with that Utype. */
	private List<String> received(String uid, int utype) throws Exception {
		// Entries that aren't JSON with a Utype are dropped along with those of other Utypes; the
		// order of arrival is kept.
		List<String> all = phone.server.broker.received("QUATERIA-" + uid);
		all.removeIf(json -> {
			try {
				return new JSONObject(json).getInt("Utype") != utype;
			} catch (Exception e) {
				return true;
			}
		});
		return all;
	}

	/**
	 * Polls until some message of that Utype contains content as a substring; a parse error just
	 * means trying again.
	 */
	private void waitForMessage(String uid, int utype, String content) {
		waitFor(() -> {
			try {
				for (String json : received(uid, utype)) {
					if (new JSONObject(json).getString("content").contains(content)) {
						return true;
					}
				}
			} catch (Exception e) {
				// not yet
			}
			return false;
		});
	}

	@Test
	public void myGroupsListsTheGroupsAndAGroupTextReachesEveryMember() throws Exception {
		// 老周 creates 修车群 and is a member of 小吴's 钣金群, so his list shows two groups, with the admin
		// mark only on the first.
		String mine = phone.server.groups.createGroup(zhou, "修车群", "", wu, li);
		phone.server.groups.createGroup(wu, "钣金群", "", zhou);
		Activity chat = chatHome("13700000001", "secret1");
		tap(chat, R.id.QuateRiaChatBook);
		Activity groups = phone.open(chat, R.id.ChatGroupLayout);
		assertTrue(groups instanceof ChatGroupsList);
		waitFor(() -> text(groups, R.id.ChatGpListTitle).equals("群组(2)"));
		ListView list = (ListView) groups.findViewById(R.id.ListView_ChatGroups);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("修车群", ((TextView) first.findViewById(R.id.GroupName)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.is_admin).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.is_admin).getVisibility());

		tapRow(groups, R.id.ListView_ChatGroups, 0);
		Intent next = phone.started(groups);
		assertEquals(QuateRiaTalk.class.getName(), next.getComponent().getClassName());
		assertEquals("yes", next.getStringExtra("GroupChat"));
		Activity talk = phone.start(next);
		waitFor(() -> text(talk, R.id.QuateRiaChatTitle).equals("修车群"));
		type(talk, R.id.QuateRiaEditText, "今晚加班");
		tap(talk, R.id.BtnQuateRiaSend);
		waitForMessage(wu, 2, "今晚加班");
		waitForMessage(li, 2, "今晚加班");
		JSONObject sent = new JSONObject(received(li, 2).get(0));
		assertEquals(zhou, sent.getString("sender"));
		assertEquals(mine, sent.getString("receiver"));
		// 小马 is a friend but not a member, so nothing reaches him; the group's own queue holds the
		// one text.
		assertTrue(received(ma, 2).isEmpty());
		assertEquals(1, phone.server.broker.received(MessageBroker.GROUP_PREFIX + mine).size());

		// back to the list and into the other group, whose text reaches its own members; back again to the chat home
		tap(talk, R.id.black);
		tapRow(groups, R.id.ListView_ChatGroups, 1);
		Activity other = phone.start(phone.started(groups));
		waitFor(() -> text(other, R.id.QuateRiaChatTitle).equals("钣金群"));
		type(other, R.id.QuateRiaEditText, "明早到店");
		tap(other, R.id.BtnQuateRiaSend);
		waitForMessage(wu, 2, "明早到店");
		// 小李 is not in 钣金群, so his count of group texts stays at the one from 修车群.
		assertEquals(1, received(li, 2).size());
		tap(other, R.id.black);
		tap(groups, R.id.chatGroups_black);
		assertTrue(groups.isFinishing());

		// 小吴 logs in on the device: the group's text waits in the chat list of the chat home.
		logOut(phone, homeScreen, talk, other, groups, chat);
		Activity wuChat = chatHome("13700000002", "secret2");
		ListView chats = (ListView) wuChat.findViewById(R.id.ListViewQuateRiaChatList);
		waitFor(() -> chats.getAdapter().getCount() == 2);                    // 修车群's and 钣金群's texts, in either order
		// Takes index 0 when the first row's name is 修车群 and 1 otherwise, then waits for that
		// row's last message.
		int row = "修车群".equals(((TextView) chats.getAdapter().getView(0, null, chats).findViewById(R.id.FriendOrGroupName)).getText().toString()) ? 0 : 1;
		waitFor(() -> "今晚加班".equals(((TextView) chats.getAdapter().getView(row, null, chats).findViewById(R.id.ChatLastMessage)).getText().toString()));
		assertEquals("修车群", ((TextView) chats.getAdapter().getView(row, null, chats).findViewById(R.id.FriendOrGroupName)).getText().toString());
		tapRow(wuChat, R.id.ListViewQuateRiaChatList, row);
		Activity wuTalk = phone.follow(wuChat);
		ListView box = (ListView) wuTalk.findViewById(R.id.LVQuateRiaMessageBox);
		waitFor(() -> box.getAdapter() != null && box.getAdapter().getCount() == 1);
		View bubble = box.getAdapter().getView(0, null, box);
		// The single bubble is a received one carrying 老周's text.
		assertEquals(View.VISIBLE, bubble.findViewById(R.id.messagerecv).getVisibility());
		assertEquals("今晚加班", ((TextView) bubble.findViewById(R.id.textrecvMessageTv)).getText().toString());
	}

	@Test
	public void createAGroupWithAtLeastThreeFriendsOpensItsTalkAndGreetsTheMembers() throws Exception {
		Activity chat = chatHome("13700000001", "secret1");
		// The home screen fetches the friend list after login; the picker shows the list as it is when opened.
		ListView book = (ListView) chat.findViewById(R.id.ListView_QuateRiaMainBook);
		waitFor(() -> book.getAdapter().getCount() == 3);
		tap(chat, R.id.Quateria_Main_More);
		Activity create = phone.open(chat, R.id.CreateNewChatGroup);
		assertTrue(create instanceof ChatGroupAddCreate);
		waitFor(() -> text(create, R.id.titlemes).equals("好友列表(3)"));
		Button confirm = (Button) create.findViewById(R.id.ConfirmAdd);
		tapRow(create, R.id.myfriend, 0);
		tapRow(create, R.id.myfriend, 1);
		// Two picked friends show as 确定(2) yet leave the button disabled; the third enables it, so
		// a new group needs three picked friends.
		assertEquals("确定(2)", confirm.getText().toString());
		assertFalse(confirm.isEnabled());
		tapRow(create, R.id.myfriend, 2);
		assertTrue(confirm.isEnabled());
		tap(create, R.id.ConfirmAdd);
		Intent next = phone.started(create);
		assertEquals(QuateRiaTalk.class.getName(), next.getComponent().getClassName());
		// The talk intent carries the new group id in AnonymousId, and the server lists the
		// creator first, then 小吴, 小李 and 小马.
		String gid = next.getStringExtra("AnonymousId");
		assertEquals("yes", next.getStringExtra("GroupChat"));
		synchronized (phone.server) {
			assertEquals(zhou, phone.server.groups.group(gid).creator);
			assertEquals(java.util.Arrays.asList(zhou, wu, li, ma), phone.server.groups.group(gid).memberIds());
		}
		Activity talk = phone.start(next);
		// The title is 老周、小吴、小李 although 小马 is also a member.
		waitFor(() -> text(talk, R.id.QuateRiaChatTitle).equals("老周、小吴、小李"));
		for (String member : new String[] { wu, li, ma }) {
			waitForMessage(member, 2, "好友“老周”发起了群聊");
		}
		// Each of the three friends gets the greeting as a Utype 2 text, and the talk window shows
		// one message.
		assertEquals(1, ((ListView) talk.findViewById(R.id.LVQuateRiaMessageBox)).getAdapter().getCount());
	}

	@Test
	public void searchAGroupAndAskToJoinReachesTheCreator() throws Exception {
		String gid = phone.server.groups.createGroup(zhou, "修车群", "", wu, li);
		Activity chat = chatHome("13700000004", "secret4");
		tap(chat, R.id.Quateria_Main_More);
		Activity search = phone.open(chat, R.id.chatgroupmainmenu);
		assertTrue(search instanceof AddSearchChatGroup);
		// An empty search raises a toast before any request; a term that matches nothing fills
		// loading_state instead of the list.
		tap(search, R.id.searchChatGroup);
		Phone.waitForToast("搜索用户不能为空，请重新输入！");
		type(search, R.id.searchChatGroupInput, "喷漆");
		tap(search, R.id.searchChatGroup);
		waitFor(() -> shown(search, R.id.loading_state) && text(search, R.id.loading_state).contains("没有找到相关群组"));
		type(search, R.id.searchChatGroupInput, "修车");
		tap(search, R.id.searchChatGroup);
		ListView list = (ListView) search.findViewById(R.id.searchChatGroupLists);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		// The row prefixes the member count, [3人] for 老周, 小吴 and 小李.
		assertEquals("[3人] 修车群", ((TextView) row.findViewById(R.id.ChatGPName)).getText().toString());
		Button join = (Button) row.findViewById(R.id.Request2GPBtn);
		join.performClick();
		assertTrue(shown(search, R.id.VerfifyLayout));
		// The verify message is prefilled from the searcher's name.
		assertEquals("我是小马", text(search, R.id.VerifiyMsgEdit));
		tap(search, R.id.SendVerifyMsg);
		// After sending, the join button reads 等待验证 and is disabled, and the server stores the
		// request without making 小马 a member.
		waitFor(() -> "等待验证".equals(join.getText().toString()));
		assertFalse(join.isEnabled());
		waitForMessage(zhou, 4, "我是小马");
		JSONObject request = new JSONObject(received(zhou, 4).get(0));
		assertEquals(ma, request.getString("sender"));
		synchronized (phone.server) {
			assertTrue(phone.server.groups.group(gid).requests.contains(ma));
			assertFalse(phone.server.groups.group(gid).memberIds().contains(ma));
		}

		// The creator's app counts the request as the code counts utype-4 requests.
		logOut(phone, homeScreen, search, chat);
		chatHome("13700000001", "secret1");
		File sysMsg = new File(QuateRiaConfig.QuateRiaDataDir + "/" + zhou + "/DataQuateRiaSysMsg");
		waitFor(() -> {
			try {
				// The creator's system-message file counts the one request as <FriCnt>1</FriCnt>;
				// a file that doesn't exist yet counts as not ready.
				return new String(Files.readAllBytes(sysMsg.toPath()), StandardCharsets.UTF_8).contains("<FriCnt>1</FriCnt>");
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void typingAtInAGroupTalkPicksAMemberToMention() throws Exception {
		phone.server.groups.createGroup(zhou, "修车群", "", wu, li);
		Activity chat = chatHome("13700000001", "secret1");
		tap(chat, R.id.QuateRiaChatBook);
		Activity groups = phone.open(chat, R.id.ChatGroupLayout);
		waitFor(() -> ((ListView) groups.findViewById(R.id.ListView_ChatGroups)).getAdapter() != null);
		tapRow(groups, R.id.ListView_ChatGroups, 0);
		Activity talk = phone.start(phone.started(groups));
		waitFor(() -> text(talk, R.id.QuateRiaChatTitle).equals("修车群"));
		EditText input = (EditText) talk.findViewById(R.id.QuateRiaEditText);
		// The cursor sits at 2, after 今晚, so inserting @ there acts as typing it and opens the
		// member picker.
		input.setText("今晚");
		input.setSelection(2);
		input.getText().insert(2, "@");
		Intent request = phone.started(talk);
		assertEquals(QuateRiaEdittextMemberslist.class.getName(), request.getComponent().getClassName());
		Activity pick = phone.start(request);
		ListView members = (ListView) pick.findViewById(R.id.memberslist);
		// The picker lists the two other members and leaves out 老周 himself.
		assertEquals(2, members.getAdapter().getCount());
		View row = members.getAdapter().getView(1, null, members);
		assertEquals("小李", ((TextView) row.findViewById(R.id.name)).getText().toString());
		row.performClick();
		assertTrue(pick.isFinishing());
		// Tapping a row finishes the picker with result code 150, which the test passes back with
		// the picker's intent; the talk window then inserts 小李 and a space after the @.
		assertEquals(150, shadowOf(pick).getResultCode());
		shadowOf(talk).receiveResult(request, 150, shadowOf(pick).getResultIntent());
		assertEquals("今晚@小李 ", input.getText().toString());
	}
}

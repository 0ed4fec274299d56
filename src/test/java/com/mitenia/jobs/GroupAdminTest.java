/*
 * Robolectric tests of a group's info screen, ChatGroupCheckMember, with four users of whom 老周
 * owns a three-member group. groupInfo walks the UI from login to that screen. tiles and tapTile
 * read and press the member grid, and pick runs the member picker a tile opens and hands its
 * result back. Each test then checks the screen, the server's group record through members under
 * the server lock, and the messages queued per user through got. Tests that switch accounts log
 * out through GroupTest.logOut, which needs the screens groupInfo stores in the fields.
 */
package com.mitenia.jobs;

import static com.mitenia.Phone.shown;
import static com.mitenia.Phone.tap;
import static com.mitenia.Phone.tapRow;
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
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitenia.Phone;
import com.mitenia.R;
import com.mitenia.quateRia.ChatGroupAddCreate;
import com.mitenia.quateRia.ChatGroupCheckMember;
import com.mitenia.quateRia.QuateRiaConfig;
import com.mitenia.standin.MessageBroker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import brideno.ChatGroupMember;

/** A group's info screen from its talk window: members, invite, remove, rename, dissolve, leave, clear. */
@RunWith(RobolectricTestRunner.class)
public class GroupAdminTest {

	private Phone phone;
	/**
	 * User ids from the server, plus the id of 修车群, created by 老周 with 小吴 and 小李 as members; 小马 is
	 * a friend of 老周 but not a member.
	 */
	private String zhou, wu, li, ma, gid;
	/**
	 * Screens opened by groupInfo, kept so a test can later log out through them.
	 */
	private Activity home, chat, groups, talk;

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
		gid = phone.server.groups.createGroup(zhou, "修车群", "修车的人", wu, li);
	}

	@After
	public void down() {
		phone.close();
	}

	/** Logs in, opens the group's talk window from the chat home's group list, then its info screen (loaded). */
	private Activity groupInfo(String phoneNo, String password) throws Exception {
		return groupInfo(phoneNo, password, null);
	}

	/** The same, after sending a text in the talk window first (when text is not null). */
	private Activity groupInfo(String phoneNo, String password, String text) throws Exception {
		home = phone.logIn(phoneNo, password);
		waitFor(() -> shown(home, R.id.layout_aboutmes));
		chat = phone.open(home, R.id.QuateRiaMsgChat);
		waitFor(() -> ((ListView) chat.findViewById(R.id.ListView_QuateRiaMainBook)).getAdapter() != null);
		tap(chat, R.id.QuateRiaChatBook);
		groups = phone.open(chat, R.id.ChatGroupLayout);
		ListView list = (ListView) groups.findViewById(R.id.ListView_ChatGroups);
		waitFor(() -> list.getAdapter() != null);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		talk = phone.start(phone.started(groups));
		waitFor(() -> text(talk, R.id.QuateRiaChatTitle).equals("修车群"));
		if (text != null) {
			type(talk, R.id.QuateRiaEditText, text);
			tap(talk, R.id.BtnQuateRiaSend);
		}
		Activity info = phone.open(talk, R.id.QuateRiaSetting);
		assertTrue(info instanceof ChatGroupCheckMember);
		// showall appearing is taken as the sign that the member data has loaded.
		waitFor(() -> shown(info, R.id.showall));
		return info;
	}

	/**
	 * Members show their names, while the extra tiles have an empty name and are listed by image
	 * name: camera_default for the add tile and removecamera_default for the remove tile, after
	 * the members.
	 */
	private static List<String> tiles(Activity info) {
		GridView grid = (GridView) info.findViewById(R.id.showmember);
		List<String> tiles = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			ChatGroupMember m = (ChatGroupMember) grid.getAdapter().getItem(i);
			tiles.add(m.getUname().isEmpty() ? m.getImage() : m.getUname());
		}
		return tiles;
	}

	private static void tapTile(Activity info, int pos) {
		GridView grid = (GridView) info.findViewById(R.id.showmember);
		// The position doubles as the item id; idling lets the activity start that the tile queues
		// run before the test reads it.
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
		Phone.idle();
	}

	/** Runs the member picker that a tile opened, choosing rows, and hands its result back to the info screen. */
	private void pick(Activity info, int... rows) throws Exception {
		// The picker is started by the test, not by the info screen, so its result code and intent
		// are handed back by hand through receiveResult; waiting for it to finish ensures the
		// result is set.
		Intent request = phone.started(info);
		assertEquals(ChatGroupAddCreate.class.getName(), request.getComponent().getClassName());
		Activity picker = phone.start(request);
		ListView list = (ListView) picker.findViewById(R.id.myfriend);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		for (int row : rows) {
			tapRow(picker, R.id.myfriend, row);
		}
		tap(picker, R.id.ConfirmAdd);
		waitFor(picker::isFinishing);
		shadowOf(info).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		Phone.idle();
	}

	/**
	 * Scans the user's queue QUATERIA-uid for a message whose Utype and content both match
	 * exactly; entries that aren't such JSON are passed over.
	 */
	private boolean got(String uid, int utype, String content) {
		for (String json : phone.server.broker.received("QUATERIA-" + uid)) {
			try {
				JSONObject o = new JSONObject(json);
				if (o.getInt("Utype") == utype && o.getString("content").equals(content)) {
					return true;
				}
			} catch (Exception e) {
				// not a message of this test
			}
		}
		return false;
	}

	private List<String> members() {
		// Server state is read under the server's lock, because the app's threads change it
		// through their requests.
		synchronized (phone.server) {
			return phone.server.groups.group(gid).memberIds();
		}
	}

	@Test
	public void groupInfoShowsMembersWithTheCreatorsTiles() throws Exception {
		Activity info = groupInfo("13700000001", "secret1");
		// Three members give 聊天信息(3); the creator's view also has the rename button and the
		// dissolve label.
		assertEquals("聊天信息(3)", text(info, R.id.titlemes));
		assertEquals(Arrays.asList("老周", "小吴", "小李", "camera_default", "removecamera_default"), tiles(info));
		assertEquals("修车群", text(info, R.id.Gname));
		assertEquals("修车的人", text(info, R.id.Gdespt));
		assertEquals("解散群组", text(info, R.id.deleteandback));
		assertTrue(shown(info, R.id.updatagname));
	}

	@Test
	public void theCreatorInvitesAFriendWhoseAppShowsTheInvitation() throws Exception {
		Activity info = groupInfo("13700000001", "secret1");
		tapTile(info, 3);                                                   // "+"
		pick(info, 2);                                                      // 小马
		assertEquals(Arrays.asList(zhou, wu, li, ma), members());
		assertEquals(Arrays.asList("老周", "小吴", "小李", "小马", "camera_default", "removecamera_default"), tiles(info));
		// Adding 小马 moves the add tile to index 4, so the child at 3 is now his tile, whose
		// portrait view carries as its tag the image address the server gave.
		View tile = ((GridView) info.findViewById(R.id.showmember)).getChildAt(3);      // the tile that showed "+"
		assertEquals("http://icons.chatapp.example/user_potrait.png", tile.findViewById(R.id.touxiang).getTag());
		assertEquals("聊天信息(4)", text(info, R.id.titlemes));
		// The invitation joins the inviter's name, the group name, the group id, Invite, the
		// invitee's name and id, and 1 with semicolons; it must reach the two old members as well
		// as 小马.
		String invite = "老周;修车群;" + gid + ";Invite;小马;" + ma + ";1";
		waitFor(() -> got(wu, 5, invite) && got(li, 5, invite) && got(ma, 5, invite));

		// 小马 logs in on the device: the invitation shows in the group's chat.
		tap(info, R.id.qunliao_checkmembe_black);
		// Going back and logging out frees the device for 小马's account.
		GroupTest.logOut(phone, home, info, talk, groups, chat);
		Activity maHome = phone.logIn("13700000004", "secret4");
		waitFor(() -> shown(maHome, R.id.layout_aboutmes));
		Activity maChat = phone.open(maHome, R.id.QuateRiaMsgChat);
		ListView chats = (ListView) maChat.findViewById(R.id.ListViewQuateRiaChatList);
		// The row counts as ready only once its last-message text is filled in, since the row may
		// appear before its text.
		waitFor(() -> chats.getAdapter() != null && chats.getAdapter().getCount() == 1
				&& ((TextView) chats.getAdapter().getView(0, null, chats).findViewById(R.id.ChatLastMessage)).getText().length() > 0);
		View row = chats.getAdapter().getView(0, null, chats);
		assertEquals("修车群", ((TextView) row.findViewById(R.id.FriendOrGroupName)).getText().toString());
		assertEquals("“老周” 邀请 “小马” 入群", ((TextView) row.findViewById(R.id.ChatLastMessage)).getText().toString());
	}

	@Test
	public void invitingAFriendWhoIsAlreadyInTheGroupIsRefused() throws Exception {
		Activity info = groupInfo("13700000001", "secret1");
		tapTile(info, 3);
		Intent request = phone.started(info);
		Activity picker = phone.start(request);
		ListView list = (ListView) picker.findViewById(R.id.myfriend);
		// The picker lists all three friends of 老周, members included.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		tapRow(picker, R.id.myfriend, 0);                                  // 小吴, already a member
		tap(picker, R.id.ConfirmAdd);
		waitForToast("好友已经在该群");
		// The refusal comes before any server change: membership and 小吴's queue stay untouched.
		assertFalse(picker.isFinishing());
		assertEquals(Arrays.asList(zhou, wu, li), members());
		assertFalse(got(wu, 5, "老周;修车群;" + gid + ";Invite;小吴;" + wu + ";1"));
	}

	@Test
	public void theCreatorRemovesAMemberWhoGetsNoMoreGroupMessages() throws Exception {
		Activity info = groupInfo("13700000001", "secret1");
		tapTile(info, 4);                                                   // "−"
		pick(info, 2);                                                      // 小李
		assertEquals(Arrays.asList(zhou, wu), members());
		assertEquals(Arrays.asList("老周", "小吴", "camera_default", "removecamera_default"), tiles(info));
		String removed = "老周;修车群;" + gid + ";Delete;小李;" + li + ";1";
		// The remaining member gets the Delete notice as Utype 5, while 小李 gets a BeDeleted notice
		// as Utype 9 and not the Delete one.
		waitFor(() -> got(wu, 5, removed) && got(li, 9, "老周;修车群;" + gid + ";BeDeleted;小李;" + li + ";1"));
		assertFalse(got(li, 5, removed));
		// Only 老周's and 小吴's queues stay bound to the group's exchange, so later group texts skip
		// 小李.
		assertEquals(Arrays.asList("QUATERIA-" + zhou, "QUATERIA-" + wu), phone.server.broker.bound(MessageBroker.GROUP_PREFIX + gid));
	}

	@Test
	public void theCreatorRenamesTheGroupAndChangesItsDescription() throws Exception {
		Activity info = groupInfo("13700000001", "secret1");
		type(info, R.id.Gname, "钣金群");
		tap(info, R.id.updatagname);
		waitForToast("修改组名“钣金群”成功");
		type(info, R.id.Gdespt, "只聊钣金");
		tap(info, R.id.updatagdespt);
		waitForToast("修改组描述成功");
		synchronized (phone.server) {
			assertEquals("钣金群", phone.server.groups.group(gid).gname);
			assertEquals("只聊钣金", phone.server.groups.group(gid).gdespt);
		}
		for (String member : new String[] { wu, li }) {                    // sent by the app's own threads
			// Each other member gets the new name as Utype 6 and the new description as Utype 7.
			waitFor(() -> got(member, 6, "钣金群") && got(member, 7, "只聊钣金"));
		}
	}

	@Test
	public void theCreatorDissolvesTheGroup() throws Exception {
		Activity info = groupInfo("13700000001", "secret1");
		tap(info, R.id.deleteandback);
		waitForToast("解散群成功");
		// The result code CHECK_GROUP_MEMBERS_RELEASE marks a dissolve; a member leaving gives
		// CHECK_GROUP_MEMBERS_QUIT instead.
		assertEquals(ChatGroupCheckMember.CHECK_GROUP_MEMBERS_RELEASE, shadowOf(info).getResultCode());
		assertTrue(phone.server.groups.group(gid) == null);
		assertTrue(phone.server.broker.bound(MessageBroker.GROUP_PREFIX + gid).isEmpty());
		// With no bindings left, a text sent to the group's exchange after dissolving reaches
		// nobody, so 小吴 never gets it.
		phone.server.broker.send(MessageBroker.GROUP_PREFIX + gid, zhou, gid, "还在吗", "1", "2", "");
		assertFalse(got(wu, 2, "还在吗"));
	}

	@Test
	public void aMemberLeavesTheGroup() throws Exception {
		Activity info = groupInfo("13700000002", "secret2");
		// A non-creator sees only the add tile and no rename button, and the bottom button leaves
		// the group instead of dissolving it.
		assertEquals(Arrays.asList("老周", "小吴", "小李", "camera_default"), tiles(info));
		assertFalse(shown(info, R.id.updatagname));
		assertEquals("删除并退出", text(info, R.id.deleteandback));
		tap(info, R.id.deleteandback);
		waitForToast("小吴退出群成功");
		assertEquals(ChatGroupCheckMember.CHECK_GROUP_MEMBERS_QUIT, shadowOf(info).getResultCode());
		assertEquals(Arrays.asList(zhou, li), members());
		// After 小吴 leaves, group texts still reach 小李 but not 小吴.
		phone.server.broker.send(MessageBroker.GROUP_PREFIX + gid, zhou, gid, "还在吗", "1", "2", "");
		assertTrue(got(li, 2, "还在吗"));
		assertFalse(got(wu, 2, "还在吗"));
	}

	@Test
	public void clearingTheGroupsHistoryEmptiesItsTalk() throws Exception {
		// Sending one text first creates the history file and one row in the talk window, so
		// clearing has something to remove.
		Activity info = groupInfo("13700000001", "secret1", "今晚加班");
		// The group's history file sits under the data directory, then the user id, DataChats and
		// the group id.
		File history = new File(QuateRiaConfig.QuateRiaDataDir + "/" + zhou + "/DataChats/" + gid);
		assertTrue(history.exists());
		assertEquals(1, ((ListView) talk.findViewById(R.id.LVQuateRiaMessageBox)).getAdapter().getCount());
		tap(info, R.id.cleantalkmess);
		waitForToast("清除完成");
		assertFalse(history.exists());
		// Clearing also empties the still-open talk window's list, not just the file.
		assertEquals(0, ((ListView) talk.findViewById(R.id.LVQuateRiaMessageBox)).getAdapter().getCount());
	}
}

package com.mitenia.jobs;

import static com.mitenia.Phone.shown;
import static com.mitenia.Phone.tap;
import static com.mitenia.Phone.type;
import static com.mitenia.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.mitenia.Phone;
import com.mitenia.R;
import com.mitenia.quateRia.QuateRiaLoginSys;
import com.mitenia.quateRia.quateRia;
import com.mitenia.standin.ChatRoutes;
import com.prisano.mitenia.jishi.activity.JishiIndextActivity;
import com.quateria.message.LocalUsersLoginInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The stand-alone chat login, started by its intent. It logs in with a password or an SMS code, or
 * registers, on the accounts the app's own login uses, and opens the chat home with the user it got, which then
 * receives that user's messages.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatLoginTest {

	/**
	 * A fresh Phone per test, built in up() and closed in down(), so users and logged operations
	 * of one test never reach the next.
	 */
	private Phone phone;
	/** The intent of the chat home the login opened. */
	private Intent opened;

	@Before
	public void up() throws Exception {
		phone = new Phone();
	}

	@After
	public void down() {
		phone.close();
	}

	/** Starts the screen by its intent and waits until the chat server's public key is loaded. */
	private Activity chatLogin() throws Exception {
		Activity login = phone.start(new Intent(phone.app, QuateRiaLoginSys.class));
		// Waits until the loading view is hidden, then requires the key request in the server log,
		// so a screen that hides the view without fetching the key fails here.
		waitFor(() -> !shown(login, R.id.LoadingKey));
		assertTrue(phone.server.operations.contains("search_friends.php QUATERIA_REQUEST_PUBLICKEY"));
		return login;
	}

	private void choose(Activity login, int item) {
		// The mode group is reached through the MoreLogin button; RadioGroup.check fires the
		// group's change listener, so the screen switches layouts as on a user's choice.
		tap(login, R.id.MoreLogin);
		((RadioGroup) login.findViewById(R.id.MoreLoginItemsLayout)).check(item);
	}

	/** Waits for the chat home the screen opens and returns the user it hands on. */
	private LocalUsersLoginInfo chatHome(Activity login) {
		// A one-element array lets the lambda keep the intent it found, since a lambda may only
		// read effectively final locals; polling stops at the first non-null nextStarted result.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = phone.nextStarted(login)) != null);
		assertEquals(quateRia.class.getName(), next[0].getComponent().getClassName());
		// Kept so a test can start the chat home with exactly the intent and extras the login
		// produced.
		opened = next[0];
		return (LocalUsersLoginInfo) next[0].getSerializableExtra("UserInfo");
	}

	@Test
	public void passwordLoginOpensTheChatHomeOnlyWithTheRightPasswordAndItReceivesMessages() throws Exception {
		String uid = phone.server.addUser("13698760011", "abc123", "孙师傅");
		String other = phone.server.addUser("13698760015", "abc123", "钱师傅");
		Activity login = chatLogin();
		type(login, R.id.LoginUserName, "13698760011");
		type(login, R.id.LoginUserPwd, "abc124");
		tap(login, R.id.SystemLogin);
		// The wrong password must reach the server before the right one is typed, so the later
		// assertNull shows the refused attempt started nothing rather than never being sent.
		waitFor(() -> phone.server.operations.contains("search_friends.php QUATERIA_USER_LOGIN"));

		type(login, R.id.LoginUserPwd, "abc123");
		tap(login, R.id.SystemLogin);
		LocalUsersLoginInfo user = chatHome(login);
		assertEquals(uid, user.getUid());
		assertEquals("孙师傅", user.getName());
		// chatHome already took the one started intent; a second one here would mean the
		// wrong-password attempt also opened the chat home.
		assertNull("the wrong password opened the chat home too", phone.nextStarted(login));

		Activity chat = phone.start(opened);
		// Type "1" text from a user who was never made a friend, so the recent row shows the
		// sender with the anonymous prefix.
		ChatRoutes.of(phone.server).sendChat(other, uid, "你好", "1");
		ListView recent = (ListView) chat.findViewById(R.id.ListViewQuateRiaChatList);
		assertEquals("[匿名]钱师傅", ChatTest.rowText(recent, 0, R.id.FriendOrGroupName));
		assertEquals("你好", ChatTest.rowText(recent, 0, R.id.ChatLastMessage));
	}

	@Test
	public void smsCodeLoginOpensTheChatHome() throws Exception {
		String uid = phone.server.addUser("13698760012", "abc123", "李钣金");
		Activity login = chatLogin();
		choose(login, R.id.IsVcodeLogin);
		assertTrue(shown(login, R.id.VcodeLoginofLayout));
		assertFalse(shown(login, R.id.pwdLoginofLayout));
		type(login, R.id.LoginPhoneNo, "13698760012");
		tap(login, R.id.LoginGetVCode);
		// The code is read from the server's SMS record once it exists, so the test types whatever
		// code the send produced.
		waitFor(() -> phone.server.smsCode("13698760012") != null);
		type(login, R.id.LoginVCode, phone.server.smsCode("13698760012"));
		tap(login, R.id.SystemLogin);
		assertEquals(uid, chatHome(login).getUid());
	}

	@Test
	public void registrationOpensTheChatHomeAndTheAccountLogsInToTheApp() throws Exception {
		Activity login = chatLogin();
		choose(login, R.id.IsUserRegister);
		type(login, R.id.UserRegistUserName, "周喷漆");
		type(login, R.id.UserRegistPhoneNo, "13698760013");
		tap(login, R.id.UserRegistGetVCode);
		waitFor(() -> phone.server.smsCode("13698760013") != null);
		type(login, R.id.UserRegistVCode, phone.server.smsCode("13698760013"));
		type(login, R.id.UserRegistPassword, "abc123");
		type(login, R.id.UserRegistPasswordConfirm, "abc123");
		((RadioGroup) login.findViewById(R.id.SexItemsLayout)).check(R.id.IsWomen);
		tap(login, R.id.SystemLogin);
		LocalUsersLoginInfo user = chatHome(login);
		// The uid comes from the account the registration created on the server, not from a value
		// the test chose.
		assertEquals(phone.server.user("13698760013").get("uid"), user.getUid());
		assertEquals("周喷漆", user.getName());
		// The women's radio checked above is stored as sex "2" on the server.
		assertEquals("2", phone.server.user("13698760013").get("sex"));

		// Logging in through the app's own login with the new phone and password must reach the
		// technician home, showing both logins share the account.
		Activity home = phone.logIn("13698760013", "abc123");
		assertTrue(home instanceof JishiIndextActivity);
	}

	@Test
	public void anEmptyPhoneAndTwoDifferentPasswordsAreRefusedOnTheScreen() throws Exception {
		Activity login = chatLogin();
		choose(login, R.id.IsVcodeLogin);
		tap(login, R.id.LoginGetVCode);
		// With the phone field empty, each get-code button must be refused by a toast before any
		// request is made.
		assertTrue(ShadowToast.showedToast("手机号码不能为空，请检查！"));
		choose(login, R.id.IsUserRegister);
		tap(login, R.id.UserRegistGetVCode);
		assertTrue(ShadowToast.showedToast("手机号码不能为空，请检查！"));

		type(login, R.id.UserRegistUserName, "吴电工");
		type(login, R.id.UserRegistPhoneNo, "13698760014");
		type(login, R.id.UserRegistVCode, "123456");
		type(login, R.id.UserRegistPassword, "abc123");
		type(login, R.id.UserRegistPasswordConfirm, "abc321");
		tap(login, R.id.SystemLogin);
		assertTrue(ShadowToast.showedToast("两次输入的密码不相同，请重新输入！"));
		// Gives asynchronous work half a second, so a request sent despite the toast would appear
		// in the log before the two checks below.
		Phone.idleFor(500);
		assertFalse(phone.server.operations.contains("search_friends.php QUATERIA_VCODE_SEND"));
		assertFalse(phone.server.operations.contains("search_friends.php QUATERIA_USER_REGIST"));
	}
}

package com.mitenia.jobs;

import static com.mitenia.Phone.shown;
import static com.mitenia.Phone.tap;
import static com.mitenia.Phone.text;
import static com.mitenia.Phone.type;
import static com.mitenia.Phone.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Vibrator;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ToggleButton;

import com.mitenia.Phone;
import com.mitenia.R;
import com.album.Album_ImageList;
import com.album.Album_image_selector;
import com.mitenia.quateRia.AddNewFriends;
import com.mitenia.quateRia.AddSearchChatGroup;
import com.mitenia.quateRia.ChatGroupAddCreate;
import com.mitenia.quateRia.ChatGroupsList;
import com.mitenia.quateRia.QuateRiaConfig;
import com.mitenia.quateRia.QuateRiaTalk;
import com.mitenia.quateRia.quateRia;
import com.mitenia.standin.ChatRoutes;
import com.quateria.message.ChatMessage;
import com.quateria.service.TrigVibrate;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The chat home, talking with a friend, and messaging someone who is no friend. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/**
	 * Used as login names; addUser returns the uid the chat code addresses.
	 */
	static final String PHONE_A = "13600000001", PHONE_B = "13600000002";

	private Phone phone;
	/**
	 * The uids of the two users, set anew in up() for every test.
	 */
	private String a, b;

	@Before
	public void up() throws Exception {
		TrigVibrate.Vibratoring = false;                                     // a vibration of the test before stays "running"
		phone = new Phone();
		a = phone.server.addUser(PHONE_A, "secret1", "老周");
		b = phone.server.addUser(PHONE_B, "secret2", "小吴");
	}

	@After
	public void down() {
		// The list is static and outlives a test, so it is emptied here or later lookups would
		// still match controllers of destroyed screens.
		screens.clear();
		phone.close();
	}

	/** The chat screens this test opened, to close them as the back key does. */
	private static final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();

	/** The next screen a chat screen started, kept so that back() can close it. */
	static Activity follow(Phone phone, Activity from) throws Exception {
		Intent next = phone.nextStarted(from);
		// Fails with the starting screen's name instead of letting start() throw on a null intent.
		assertNotNull("no activity started by " + from.getClass().getSimpleName(), next);
		return start(next);
	}

	/** Creates and shows the screen an intent names, as Phone.start does, kept so that back() can close it. */
	static Activity start(Intent next) throws Exception {
		// setup() carries the activity through create, start and resume and makes it visible; the
		// class is loaded from the intent's component name, so any Activity subclass can be
		// opened.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
		screens.add(c);
		return c.get();
	}

	/** The screen comes to the front again (the one above it closed). */
	static void resume(Activity a) {
		for (ActivityController<? extends Activity> c : screens) {
			if (c.get() == a) {
				// Pausing and then resuming replays what happens when the screen above closes, so
				// onResume refreshes it.
				c.pause().resume();
				return;
			}
		}
		throw new AssertionError("not opened here: " + a);
	}

	/** Closes a screen as the back key does: it finishes and is destroyed. */
	static void back(Activity a) {
		for (ActivityController<? extends Activity> c : screens) {
			if (c.get() == a) {
				// finish() comes before the lifecycle calls, so the activity sees itself finishing
				// while it is paused, stopped and destroyed, as with the back key.
				a.finish();
				c.pause().stop().destroy();
				// Removing inside the for-each is fine only because the method returns at once;
				// continuing the loop would throw ConcurrentModificationException.
				screens.remove(c);
				return;
			}
		}
		throw new AssertionError("not opened here: " + a);
	}

	/** The chat home once it shows the service's lists. */
	static Activity chatHome(Phone phone, Activity home) throws Exception {
		tap(home, R.id.QuateRiaMsgChat);
		Activity chat = follow(phone, home);
		assertTrue(chat instanceof quateRia);
		// The book list getting an adapter is taken as the point where the service's lists are
		// loaded.
		waitFor(() -> ((ListView) chat.findViewById(R.id.ListView_QuateRiaMainBook)).getAdapter() != null);
		return chat;
	}

	/** Taps a row of a list and opens the screen it starts. */
	static Activity openRow(Phone phone, Activity from, int listId, int row) throws Exception {
		ListView list = (ListView) from.findViewById(listId);
		// The adapter must already hold more than row items; populateItems then lays out the
		// children, so getChildAt(row) returns a real row.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > row);
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(row), row, row);
		// Runs the click's queued work, so the intent it starts is recorded before follow() looks
		// for it.
		Phone.idle();
		return follow(phone, from);
	}

	/** The talk window once its history is shown. */
	static Activity talkShown(Activity talk) {
		assertTrue(talk instanceof QuateRiaTalk);
		waitFor(() -> ((ListView) talk.findViewById(R.id.LVQuateRiaMessageBox)).getAdapter() != null);
		return talk;
	}

	static String messages(Activity talk) {
		ListAdapter adapter = ((ListView) talk.findViewById(R.id.LVQuateRiaMessageBox)).getAdapter();
		StringBuilder sb = new StringBuilder();
		// One "sender:content" line per message in adapter order; two messages give
		// "uidA:hi\nuidB:yo\n".
		for (int i = 0; i < adapter.getCount(); i++) {
			ChatMessage m = (ChatMessage) adapter.getItem(i);
			sb.append(m.getSender()).append(':').append(m.getContent()).append('\n');
		}
		return sb.toString();
	}

	static void send(Activity talk, String text) {
		type(talk, R.id.QuateRiaEditText, text);
		tap(talk, R.id.BtnQuateRiaSend);
	}

	/** Logs out through the technician centre's settings, as a user does. */
	static void logOut(Phone phone, Activity home) throws Exception {
		// Opens the about-me tab, then the settings icon, each being the screen the tapped view
		// starts.
		Activity set = phone.open(phone.open(home, R.id.layout_aboutmes), R.id.img_jishicentre_set);
		// Exit is tapped only once the vibration toggle reads checked.
		waitFor(() -> ((ToggleButton) set.findViewById(R.id.toggleBtn_zhengdong)).isChecked());
		tap(set, R.id.btn_jishi_exit);
	}

	static String rowText(ListView list, int row, int id) {
		// Waits until the list has the row before laying it out, so a row that arrives
		// asynchronously is not missed.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > row);
		shadowOf(list).populateItems();
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void aTextReachesTheFriendsRecentChatsAndTalkWindowAndTheReplyComesBack() throws Exception {
		phone.server.addFriendship(a, b);
		Activity homeB0 = phone.home(PHONE_B, "secret2");                    // B has used the app on this phone
		Activity chatB0 = chatHome(phone, homeB0);
		// B's recent chats start empty, so the rows seen later can only come from this test's
		// messages.
		assertEquals(0, ((ListView) chatB0.findViewById(R.id.ListViewQuateRiaChatList)).getAdapter().getCount());
		tap(chatB0, R.id.QuateRiaChatBook);
		assertEquals("老周", rowText((ListView) chatB0.findViewById(R.id.ListView_QuateRiaMainBook), 0, R.id.FriendOrGroupName));
		back(chatB0);
		// B must log out before A logs in on the same phone.
		logOut(phone, homeB0);

		Activity homeA = phone.home(PHONE_A, "secret1");
		Activity chatA = chatHome(phone, homeA);
		tap(chatA, R.id.QuateRiaChatBook);
		ListView book = (ListView) chatA.findViewById(R.id.ListView_QuateRiaMainBook);
		assertEquals("小吴", rowText(book, 0, R.id.FriendOrGroupName));
		Activity talkA = talkShown(openRow(phone, chatA, R.id.ListView_QuateRiaMainBook, 0));
		assertEquals("小吴", text(talkA, R.id.QuateRiaChatTitle));
		send(talkA, "刹车片到货了吗");
		// Waits up to 5000 ms for one message on B's queue and checks that the payload carries the
		// sent text.
		assertTrue(phone.server.broker.waitReceived("QUATERIA-" + b, 1, 5000).get(0).contains("刹车片到货了吗"));
		assertEquals(a + ":刹车片到货了吗\n", messages(talkA));
		back(talkA);
		back(chatA);
		logOut(phone, homeA);

		Activity homeB = phone.home(PHONE_B, "secret2");
		// A message waiting for B shows the red point on B's home screen.
		waitFor(() -> shown(homeB, R.id.RedPoint_JishiIndex));
		Activity chatB = chatHome(phone, homeB);
		ListView recent = (ListView) chatB.findViewById(R.id.ListViewQuateRiaChatList);
		assertEquals("老周", rowText(recent, 0, R.id.FriendOrGroupName));
		assertEquals("刹车片到货了吗", rowText(recent, 0, R.id.ChatLastMessage));
		// The recent row counts one unread message.
		assertEquals("1", rowText(recent, 0, R.id.RedPoint_ChatList));
		assertFalse(shown(homeB, R.id.RedPoint_JishiIndex));                  // the chat home clears the home badge
		Activity talkB = talkShown(openRow(phone, chatB, R.id.ListViewQuateRiaChatList, 0));
		assertEquals(a + ":刹车片到货了吗\n", messages(talkB));
		send(talkB, "到了，明天来取");
		assertTrue(phone.server.broker.waitReceived("QUATERIA-" + a, 1, 5000).get(0).contains("到了，明天来取"));
		back(talkB);
		ChatTest.resume(chatB);
		// After the talk window closes and the chat home resumes, the last message is B's reply
		// and the unread point is hidden.
		assertEquals("到了，明天来取", rowText(recent, 0, R.id.ChatLastMessage));
		assertFalse(recent.getChildAt(0).findViewById(R.id.RedPoint_ChatList).isShown());
		back(chatB);
		logOut(phone, homeB);

		Activity homeA2 = phone.home(PHONE_A, "secret1");
		Activity chatA2 = chatHome(phone, homeA2);
		ListView recentA = (ListView) chatA2.findViewById(R.id.ListViewQuateRiaChatList);
		// Waited for rather than read once, because A's recent list takes in B's reply
		// asynchronously.
		waitFor(() -> "到了，明天来取".equals(rowText(recentA, 0, R.id.ChatLastMessage)));
		Activity talkA2 = talkShown(openRow(phone, chatA2, R.id.ListViewQuateRiaChatList, 0));
		// A's history holds both messages in sending order, once as sent and once as received.
		assertEquals(a + ":刹车片到货了吗\n" + b + ":到了，明天来取\n", messages(talkA2));
	}

	@Test
	public void aMessageToSomeoneWhoIsNoFriendShowsTheSenderAsAnonymous() throws Exception {
		Activity homeA = phone.home(PHONE_A, "secret1");
		Intent intent = new Intent(homeA, QuateRiaTalk.class);                // as the question detail starts it
		intent.putExtra("AnonymousId", b);
		intent.putExtra("MyUserId", a);
		intent.putExtra("QuateRiaEmbed", "yes");
		intent.putExtra("AnonymousTalk", "yes");
		Activity talkA = talkShown(start(intent));
		// Talking with someone who is no friend titles the window with the anonymous prefix and
		// the peer's name.
		assertEquals("[匿名]小吴", text(talkA, R.id.QuateRiaChatTitle));
		send(talkA, "请问这个故障码怎么处理");
		assertTrue(phone.server.broker.waitReceived("QUATERIA-" + b, 1, 5000).get(0).contains("请问这个故障码怎么处理"));
		back(talkA);
		logOut(phone, homeA);

		Activity homeB = phone.home(PHONE_B, "secret2");
		Activity chatB = chatHome(phone, homeB);
		ListView recent = (ListView) chatB.findViewById(R.id.ListViewQuateRiaChatList);
		// The receiver sees the sender anonymously too, in both the recent list and the talk
		// title.
		assertEquals("[匿名]老周", rowText(recent, 0, R.id.FriendOrGroupName));
		assertEquals("请问这个故障码怎么处理", rowText(recent, 0, R.id.ChatLastMessage));
		Activity talkB = talkShown(openRow(phone, chatB, R.id.ListViewQuateRiaChatList, 0));
		assertEquals("[匿名]老周", text(talkB, R.id.QuateRiaChatTitle));
		assertEquals(a + ":请问这个故障码怎么处理\n", messages(talkB));
	}

	@Test
	public void theChatHomesMenuAndGroupsEntryOpenTheirScreens() throws Exception {
		Activity chat = chatHome(phone, phone.home(PHONE_A, "secret1"));
		assertFalse(shown(chat, R.id.QuateRiaMainMenu));
		// Each entry is a one-element array read at [i][0]; the local screens array hides the
		// static controller list inside this method.
		int[][] entries = { { R.id.chatfriendmainmenu }, { R.id.chatgroupmainmenu }, { R.id.CreateNewChatGroup } };
		Class<?>[] screens = { AddNewFriends.class, AddSearchChatGroup.class, ChatGroupAddCreate.class };
		for (int i = 0; i < entries.length; i++) {
			// The menu is reopened each round because tapping an entry hides it.
			tap(chat, R.id.Quateria_Main_More);
			assertTrue(shown(chat, R.id.QuateRiaMainMenu));
			tap(chat, entries[i][0]);
			assertFalse(shown(chat, R.id.QuateRiaMainMenu));
			// Only the started intent is checked; the added screens are never created.
			assertEquals(screens[i].getName(), phone.nextStarted(chat).getComponent().getClassName());
		}
		tap(chat, R.id.QuateRiaChatBook);
		tap(chat, R.id.ChatGroupLayout);
		assertEquals(ChatGroupsList.class.getName(), phone.nextStarted(chat).getComponent().getClassName());
	}

	/** The row a talk window draws for one message, as its list asks the adapter for it. */
	static View row(Activity talk, int i) {
		ListView list = (ListView) talk.findViewById(R.id.LVQuateRiaMessageBox);
		// A null convertView makes the adapter build a fresh row; measure(0, 0) passes an
		// unspecified spec of size zero.
		View v = list.getAdapter().getView(i, null, list);
		v.measure(0, 0);
		return v;
	}

	private static boolean visible(View row, int id) {
		View v = row.findViewById(id);
		// Rows hide a whole send or receive block through its container, so the view and its
		// direct parent must both be VISIBLE; higher ancestors are not checked.
		return v.getVisibility() == View.VISIBLE && ((View) v.getParent()).getVisibility() == View.VISIBLE;
	}

	@Test
	public void everyKindOfMessageShowsInTheOpenTalkWindowWithVibration() throws Exception {
		phone.server.addFriendship(a, b);
		Activity chat = chatHome(phone, phone.home(PHONE_A, "secret1"));
		tap(chat, R.id.QuateRiaChatBook);
		Activity talk = talkShown(openRow(phone, chat, R.id.ListView_QuateRiaMainBook, 0));
		ChatRoutes other = ChatRoutes.of(phone.server);                     // 小吴's client
		// The names ChatRoutes returns for files stored under B are used as the contents of the
		// messages below.
		String jpg = other.storeChatFile(b, ".jpg", new byte[] { (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9 });
		String gif = other.storeChatFile(b, ".gif", "GIF89a".getBytes(StandardCharsets.US_ASCII));
		String amr = other.storeChatFile(b, ".amr", new byte[] { '#', '!', 'A', 'M', 'R', '\n', 1, 2 });
		String mp4 = other.storeChatFile(b, ".mp4", new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 3, 4 });
		// Each pair is a message type and its content; the checks below show type 3's ";5" drawn
		// as 5'' and type 4's size 120 drawn as 大小：120KB.
		String[][] kinds = { { "1", "明天见" }, { "2", jpg }, { "2", gif }, { "3", amr + ";5" },
				{ "4", jpg + ";" + mp4 + ";120;" }, { "7", "3:1:http://images.chatapp.example/" + gif } };
		for (String[] k : kinds) {
			// Sent in order, so row i of the talk window corresponds to kinds[i].
			other.sendChat(b, a, k[1], k[0]);
		}
		ListView box = (ListView) talk.findViewById(R.id.LVQuateRiaMessageBox);
		// All six must arrive in the open window before any row is checked.
		waitFor(() -> box.getAdapter().getCount() == kinds.length);
		assertEquals("明天见", ((TextView) row(talk, 0).findViewById(R.id.textrecvMessageTv)).getText().toString());
		assertTrue(visible(row(talk, 0), R.id.textrecvMessageTv));
		assertTrue(visible(row(talk, 1), R.id.imagerecvQuateRiaPictureIV));
		assertTrue(visible(row(talk, 2), R.id.exprecvQuateRiaPictureIV));
		assertFalse(visible(row(talk, 2), R.id.imagerecvQuateRiaPictureIV));
		assertTrue(visible(row(talk, 3), R.id.audiorecvplayVoice));
		assertEquals("5''", ((TextView) row(talk, 3).findViewById(R.id.audiorecvvoicetime)).getText().toString());
		assertTrue(visible(row(talk, 4), R.id.videorecv));
		assertEquals("大小：120KB", ((TextView) row(talk, 4).findViewById(R.id.videorecvvsize_seconds)).getText().toString());
		assertTrue(visible(row(talk, 5), R.id.exprecvQuateRiaPictureIV));
		assertFalse(visible(row(talk, 5), R.id.messagesend));
		// Clicking row 3 downloads the voice; the cached file reaching the 8 stored bytes marks
		// the download as complete.
		box.performItemClick(null, 3, 3);                                      // the voice: loaded, then played
		File voice = new File(QuateRiaConfig.CacheVideoDir + amr);
		waitFor(() -> voice.length() == 8);
		box.performItemClick(null, 4, 4);                                      // the video: loaded, then shown
		waitFor(() -> shown(talk, R.id.MengQplayerVideoLayout));
		VideoView player = (VideoView) talk.findViewById(R.id.MengQplayerVideo);
		// The video player is pointed at the cached copy, and that copy matches the server's
		// bytes.
		assertEquals(QuateRiaConfig.CacheVideoDir + mp4, shadowOf(player).getVideoPath());
		assertArrayEquals(phone.server.file(mp4), Files.readAllBytes(new File(QuateRiaConfig.CacheVideoDir + mp4).toPath()));
		tap(talk, R.id.MengQplayerVideoLayout);
		// Tapping the player's layout closes it.
		assertFalse(shown(talk, R.id.MengQplayerVideoLayout));
		Vibrator vibrator = (Vibrator) phone.app.getSystemService(Context.VIBRATOR_SERVICE);
		// Arriving messages started a vibration with a four-entry pattern.
		assertTrue(shadowOf(vibrator).getPattern() != null && shadowOf(vibrator).getPattern().length == 4);

		back(talk);
		ListView recent = (ListView) chat.findViewById(R.id.ListViewQuateRiaChatList);
		// The last message, an expression, shows as [表情] in the recent list.
		assertEquals("[表情]", rowText(recent, 0, R.id.ChatLastMessage));
		assertFalse(recent.getChildAt(0).findViewById(R.id.RedPoint_ChatList).isShown());        // read in the open window
	}

	@Test
	public void aPictureAndAnExpressionAreSentAsTheirKindsOfMessage() throws Exception {
		phone.server.addFriendship(a, b);
		Activity chat = chatHome(phone, phone.home(PHONE_A, "secret1"));
		tap(chat, R.id.QuateRiaChatBook);
		Activity talk = talkShown(openRow(phone, chat, R.id.ListView_QuateRiaMainBook, 0));
		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/brake.jpg");
		picture.getParentFile().mkdirs();
		// Writes a real 8 by 8 JPEG, so the uploaded bytes can be compared with a file the app can
		// decode.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", picture);
		byte[] bytes = Files.readAllBytes(picture.toPath());
		tap(talk, R.id.BtnQuateRiaMore);
		// The album screen is not built; its intent only supplies wherePut, which the selector
		// intent below carries back to the talk window.
		Intent album = phone.nextStarted(talk);
		assertEquals(Album_ImageList.class.getName(), album.getComponent().getClassName());
		ArrayList<String> chosen = new ArrayList<String>();                   // the picture ticked in its folder
		chosen.add(picture.getPath());
		Intent folder = new Intent(talk, Album_image_selector.class);
		folder.putStringArrayListExtra("imageList", chosen);
		folder.putStringArrayListExtra("dataList", chosen);
		folder.putExtra("wherePut", album.getStringExtra("wherePut"));
		Activity selector = phone.start(folder);
		tap(selector, R.id.ok_button);

		waitFor(() -> !phone.server.broker.received("QUATERIA-" + b).isEmpty());
		// chatFiles is keyed by sender uid; one send gives one stored name.
		List<String> names = ChatRoutes.of(phone.server).chatFiles.get(a);
		assertEquals(1, names.size());
		assertArrayEquals(bytes, phone.server.file(names.get(0)));
		String sent = phone.server.broker.received("QUATERIA-" + b).get(0);
		// The broker payload carries the stored name as content with MsgType 2.
		assertTrue(sent, sent.contains("\"content\":\"" + names.get(0) + "\"") && sent.contains("\"MsgType\":2"));
		assertEquals(a + ":" + names.get(0) + "\n", messages(talk));
		assertTrue(visible(row(talk, 0), R.id.imagesendQuateRiaPictureIV));
		// The sent row loads the picture through the server's proxy, as the logged GET of its name
		// shows.
		waitFor(() -> phone.server.proxy.requestLines.contains("GET http://images.chatapp.example/" + names.get(0) + " HTTP/1.1"));

		tap(talk, R.id.BtnQuateRiaExpress);
		assertTrue(shown(talk, R.id.QuateRiaExpressFaceGridView));
		tap(talk, R.id.ShowMarioImageBtn);
		GridView marios = (GridView) talk.findViewById(R.id.QuateRiaExpressMarioGridView);
		assertTrue(marios.isShown());
		// Four expressions are offered; the one clicked at position 1 is sent with content naming
		// mario_2.gif.
		assertEquals(4, marios.getAdapter().getCount());
		marios.performItemClick(null, 1, 1);
		// Picking an expression closes the expressions panel.
		assertFalse(shown(talk, R.id.QuateRiaExpresssionsPick));
		String face = "2:2:http://images.chatapp.example/mario_2.gif";
		waitFor(() -> phone.server.broker.received("QUATERIA-" + b).size() == 2);
		sent = phone.server.broker.received("QUATERIA-" + b).get(1);
		assertTrue(sent, sent.contains("\"content\":\"" + face + "\"") && sent.contains("\"MsgType\":7"));
		assertTrue(visible(row(talk, 1), R.id.expsendQuateRiaPictureIV));
		assertTrue(phone.server.file("mario_2.gif").length > 0);
		back(talk);
		assertEquals("[表情]", rowText((ListView) chat.findViewById(R.id.ListViewQuateRiaChatList), 0, R.id.ChatLastMessage));
	}

	@Test
	public void aReceivedMessagePlaysTheToneAndVibratesOnlyAsTheSettingsAllow() throws Exception {
		List<Object> tones = new ArrayList<Object>();                          // what the device's media player was given
		// Records every data source the media player is given and reports it as lasting 800 ms
		// with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			tones.add(source);
			return new ShadowMediaPlayer.MediaInfo(800, 0);
		});
		phone.server.addFriendship(a, b);
		Activity homeA = phone.home(PHONE_A, "secret1");
		Vibrator vibrator = (Vibrator) phone.app.getSystemService(Context.VIBRATOR_SERVICE);
		// A's saved history with B; once it holds the second message, that message has been
		// handled.
		File history = new File(QuateRiaConfig.QuateRiaDataDir + a + "/DataChats/" + b);
		ChatRoutes other = ChatRoutes.of(phone.server);
		other.sendChat(b, a, "第一条", "1");
		// The home red point marks arrival; by then the tone has played once and vibration has
		// started.
		waitFor(() -> shown(homeA, R.id.RedPoint_JishiIndex));
		assertEquals(1, tones.size());
		assertTrue(shadowOf(vibrator).isVibrating());
		// Waits for that vibration to end, so the later isVibrating check cannot see it.
		waitFor(() -> !shadowOf(vibrator).isVibrating());

		Activity set = phone.open(phone.open(homeA, R.id.layout_aboutmes), R.id.img_jishicentre_set);
		// Both toggles are turned off only after the tone toggle reads checked.
		waitFor(() -> ((ToggleButton) set.findViewById(R.id.toggleBtn_volin)).isChecked());
		tap(set, R.id.toggleBtn_zhengdong);                                    // vibration off
		tap(set, R.id.toggleBtn_volin);                                        // tone off
		other.sendChat(b, a, "第二条", "1");
		// With no tone or vibration to wait for, the history file is the only sign of arrival; an
		// IOException counts as not yet and the wait polls again.
		waitFor(() -> {
			try {
				return history.exists() && new String(Files.readAllBytes(history.toPath()), StandardCharsets.UTF_8).contains("第二条");
			} catch (java.io.IOException e) {
				return false;
			}
		});
		// The tone count is still one, so the second message played no tone.
		assertEquals(1, tones.size());
		assertFalse(shadowOf(vibrator).isVibrating());
	}
}

/*
 * Tests the technician's own screens on a simulated phone: the centre, the profile, settings, the
 * agreements and the FAQ. up() creates one account on phone.server, and the helpers log in as it
 * and wait for screens that fill in asynchronously. shownHome waits for the home layout to appear,
 * and settings waits until the vibrate toggle reads checked. setStored seeds server-side user
 * fields before a screen loads them. receive pushes a message through the broker and waits until
 * the chat history file with that friend holds one more message. Device files under
 * QuateRiaConfig.QuateRiaDataDir are compared against a count taken before the action, not against
 * zero.
 */
package com.mitenia.jobs;

import static com.mitenia.Phone.shown;
import static com.mitenia.Phone.tap;
import static com.mitenia.Phone.text;
import static com.mitenia.Phone.type;
import static com.mitenia.Phone.waitFor;
import static com.mitenia.Phone.waitForToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import com.mitenia.Phone;
import com.mitenia.R;
import com.mitenia.quateRia.QuateRiaConfig;
import com.mitenia.service.cemungserv;
import com.mitenia.standin.Screen;
import com.mitenia.standin.ShadowDeviceServices;
import com.prisano.mitenia.activity.Jishi_InfoActivity;
import com.prisano.mitenia.activity.LoginActivity;
import com.prisano.mitenia.deft.UserSharePerference;
import com.prisano.mitenia.jishi.activity.AgreementInfoActivity;
import com.prisano.mitenia.jishi.activity.CommonProblemActivity;
import com.prisano.mitenia.jishi.activity.JishiCentreActivity;
import com.prisano.mitenia.jishi.activity.JishiCentre_SetActivtiy;
import com.prisano.mitenia.jishi.activity.Jishu_Xieyi_Activity;
import com.quateria.service.QuateRiaService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Technician centre, profile, settings (log out, update check, vibrate/tone, clear chat), agreements, FAQ. */
@RunWith(RobolectricTestRunner.class)
public class TechnicianCentreTest {

	/**
	 * These are the credentials of the account every test logs in as.
	 */
	private static final String PHONE = "13800000011", PW = "secret11";
	private Phone phone;
	private String uid;

	@Before
	public void up() throws Exception {
		phone = new Phone();
		// addUser returns the new uid, which names the per-user data directory and the broker
		// queue.
		uid = phone.server.addUser(PHONE, PW, "老王");
	}

	@After
	public void down() {
		phone.close();
	}

	/** Home after it revealed its content (once the chat service bound). */
	private static Activity shownHome(Activity home) {
		// Polls until the about-me layout is shown, then returns the same activity.
		waitFor(() -> shown(home, R.id.layout_aboutmes));
		return home;
	}

	private Activity home() throws Exception {
		return shownHome(phone.logIn(PHONE, PW));
	}

	/** Starts the app again: the stored cookie logs in by itself. */
	private Activity restart() throws Exception {
		// After an earlier login, the launched login activity finishes by itself and starts the
		// next screen; that started intent is then run and waited on like a normal login.
		Activity login = phone.launch();
		waitFor(login::isFinishing);
		return shownHome(phone.start(phone.nextStarted(login)));
	}

	/** Settings once its controls work: they get their listeners when the chat service's binder arrives. */
	private Activity settings(Activity home) throws Exception {
		// Two hops: the centre is opened from the home screen's about-me layout, and settings from
		// the centre's set image.
		Activity set = phone.open(phone.open(home, R.id.layout_aboutmes), R.id.img_jishicentre_set);
		// Returns only once the vibrate toggle reads checked, so callers always receive settings
		// in that state.
		waitFor(() -> ((ToggleButton) set.findViewById(R.id.toggleBtn_zhengdong)).isChecked());
		return set;
	}

	private void setStored(String key, String value) {
		// Writes into the live server record while holding the server's monitor, so the write
		// cannot interleave with other code that synchronizes on the same object.
		synchronized (phone.server) {
			phone.server.liveUser(uid).put(key, value);
		}
	}

	/**
	 * Encodes an all-black RGB image of w×h as PNG bytes; the tests tell images apart by their
	 * width.
	 */
	private static byte[] png(int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** A friend of the user (so a message from them lands in a chat with a known person). */
	private String friend() {
		// Adds a second user and a friendship, so that a message from them lands in a chat with a
		// known person.
		String friend = phone.server.addUser("13800000012", "secret12", "小李");
		phone.server.addFriendship(uid, friend);
		return friend;
	}

	/** Messages stored in the chat history file with that friend. */
	private int stored(String friend) throws Exception {
		// The history file path is QuateRiaDataDir/<uid>/DataChats/<friend uid>.
		File chat = new File(QuateRiaConfig.QuateRiaDataDir + "/" + uid + "/DataChats/" + friend);
		// Counts the "<Message " markers. With limit -1, trailing empty parts are kept, so two
		// markers split into 3 pieces and count as 2. A missing file counts as 0.
		return chat.exists() ? new String(Files.readAllBytes(chat.toPath()), StandardCharsets.UTF_8).split("<Message ", -1).length - 1 : 0;
	}

	private void receive(String friend, String text) throws Exception {
		int before = stored(friend);                                    // the device's storage outlives a test
		phone.server.broker.send("QUATERIA-" + uid, friend, uid, text, "1", "1", "");
		// Waits for exactly one more stored message. A read that throws, for example while the
		// file is being written, counts as not yet.
		waitFor(() -> {
			try {
				return stored(friend) == before + 1;
			} catch (Exception e) {
				return false;
			}
		});
	}

	private static Vibrator vibrator() {
		// Takes the Vibrator from the running chat service's context, which is the one the message
		// alert is checked on.
		return ShadowDeviceServices.running(QuateRiaService.class).getSystemService(Vibrator.class);
	}

	private static int badge(Activity centre) {
		// Reads the resource id the grade ImageView's drawable was created from, so it can be
		// compared with R.drawable.v1 to v5.
		return shadowOf(((ImageView) centre.findViewById(R.id.ra_jishi_centre_grade)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void myOpensTheCentreWithNameAvatarAndGrade() throws Exception {
		// A 13-pixel-wide portrait is stored on the server and named in the user's image field, so
		// the avatar check below can recognise it.
		byte[] face = png(13, 11);
		phone.server.storeFile("portrait_" + uid + "_0.png", face);
		setStored("image", "portrait_" + uid + "_0.png");
		// A t_data value of 5000 falls in the v3 band, as the next test's table shows.
		setStored("t_data", "5000");
		Activity centre = phone.open(home(), R.id.layout_aboutmes);
		assertTrue(centre instanceof JishiCentreActivity);
		assertEquals("老王", text(centre, R.id.tv_jishi_nichengo));
		assertEquals(R.drawable.v3, badge(centre));
		ImageView avatar = centre.findViewById(R.id.img_jishi_touxiango);
		// Waits until the avatar bitmap is 13 pixels wide, which means the downloaded portrait is
		// shown.
		waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 13);
		tap(centre, R.id.jishi_center_black);
		assertTrue(centre.isFinishing());
	}

	@Test
	public void gradeBadgeStepsAt1000_5000_10000_20000AndIsV1Below() throws Exception {
		// Each value sits on one side of a boundary: below 1000 gives v1, 1000 to 4999 gives v2,
		// 5000 to 9999 gives v3, 10000 to 19999 gives v4, and 20000 gives v5.
		String[] tData = { "99", "100", "999", "1000", "4999", "5000", "9999", "10000", "19999", "20000" };
		int[] badges = { R.drawable.v1, R.drawable.v1, R.drawable.v1, R.drawable.v2, R.drawable.v2, R.drawable.v3,
				R.drawable.v3, R.drawable.v4, R.drawable.v4, R.drawable.v5 };
		for (int i = 0; i < tData.length; i++) {
			setStored("t_data", tData[i]);
			// The first pass logs in. Later passes restart, so each centre is built after a fresh
			// cookie login that fetches the new t_data.
			Activity home = i == 0 ? home() : restart();
			Activity centre = phone.open(home, R.id.layout_aboutmes);
			assertEquals("t_data " + tData[i], badges[i], badge(centre));
			// Closes the centre and backs out of home before the next restart.
			centre.finish();
			home.onBackPressed();
		}
	}

	@Test
	public void profileShowsSavesAndUploadsThePortrait() throws Exception {
		// Seeded before login, so the profile screen loads these values.
		setStored("real_name", "王大力");
		setStored("addrResidt", "北京");
		Activity home = home();
		Activity info = phone.open(home, R.id.img_myinfo);
		assertTrue(info instanceof Jishi_InfoActivity);
		assertEquals("老王", text(info, R.id.ed_jishi_nichen));
		assertEquals("王大力", text(info, R.id.et_ready_name));
		assertEquals("北京", text(info, R.id.txt_jishi_uadress));
		assertEquals(PHONE, text(info, R.id.tv_jishi_phone));
		assertTrue(((RadioButton) info.findViewById(R.id.rb_jishi_man)).isChecked());
		// A blank nickname must send no request, so the operation count must not change.
		int requests = phone.server.operations.size();
		// A single space is treated as an empty nickname.
		type(info, R.id.ed_jishi_nichen, " ");
		tap(info, R.id.btn_save);
		// The toast is read at once rather than awaited, so the empty check happens synchronously
		// on the tap.
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(requests, phone.server.operations.size());

		type(info, R.id.ed_jishi_nichen, "王师傅");
		// Choosing the woman button stores sex as "2".
		tap(info, R.id.rb_jishi_woman);
		type(info, R.id.ed_intro, "二十年机电");
		tap(info, R.id.btn_save);
		waitForToast("保存成功");
		assertTrue(phone.server.operations.contains("update_info_api.php mitenia_update_info"));
		Map<String, String> stored = phone.server.user(PHONE);
		assertEquals("王师傅", stored.get("Name"));
		assertEquals("2", stored.get("sex"));
		assertEquals("二十年机电", stored.get("introduction"));
		// The real name was not edited, so it keeps its seeded value after the save.
		assertEquals("王大力", stored.get("real_name"));

		tap(info, R.id.user_portrait_layout);
		// Tapping the portrait starts an ACTION_PICK for a result. The test answers it with a file
		// URI on external storage.
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		byte[] face = png(9, 7);
		File picked = new File(Environment.getExternalStorageDirectory(), "face.png");
		Files.write(picked.toPath(), face);
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		waitForToast("上传成功");
		assertTrue(phone.server.operations.contains("android_upload_api.php mitenia_upload_portrait"));
		// The preferences and the server record hold the same image name, and the server file has
		// exactly the picked bytes.
		String image = new UserSharePerference(info).getStringInfo("image");
		assertEquals(image, phone.server.user(PHONE).get("image"));
		assertArrayEquals(face, phone.server.file(image));

		// Backs out of the stack so that the restart begins from a fresh launch.
		info.finish();
		home.onBackPressed();
		// After a cookie login, the edited values come back from the server.
		Activity again = phone.open(restart(), R.id.img_myinfo);
		assertEquals("王师傅", text(again, R.id.ed_jishi_nichen));
		assertTrue(((RadioButton) again.findViewById(R.id.rb_jishi_woman)).isChecked());
		assertEquals("二十年机电", text(again, R.id.ed_intro));
		assertEquals(image, new UserSharePerference(again).getStringInfo("image"));
	}

	@Test
	public void logOutClearsTheSessionStopsTheServicesAndShowsTheLoginForm() throws Exception {
		Activity set = settings(home());
		assertTrue(set instanceof JishiCentre_SetActivtiy);
		assertTrue(ShadowDeviceServices.running(QuateRiaService.class) != null);
		tap(set, R.id.btn_jishi_exit);
		UserSharePerference prefs = new UserSharePerference(set);
		// Both session keys read as null after logging out.
		assertNull(prefs.getStringInfo("uid"));
		assertNull(prefs.getStringInfo("login_encrypt"));
		assertNull(ShadowDeviceServices.running(QuateRiaService.class));
		assertNull(ShadowDeviceServices.running(cemungserv.class));
		Intent next = phone.nextStarted(set);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Only the requests made after this relaunch are checked: there must be no cookie login,
		// and a temporary id must be fetched instead.
		int requests = phone.server.operations.size();
		Activity login = phone.launch();
		waitFor(() -> shown(login, R.id.showlogin));
		List<String> after = new ArrayList<String>(phone.server.operations.subList(requests, phone.server.operations.size()));
		assertFalse(after.toString(), after.contains("register_api.php mitenia_login_cookie"));
		assertTrue(after.contains("initialization_api.php get_temporary_id"));
	}

	@Test
	public void checkForUpdateSaysUpToDateAndDropsACachedPackage() throws Exception {
		Activity set = settings(home());
		// The version label shows "V" followed by the server's version.
		assertEquals("V" + phone.server.version(), text(set, R.id.AppVersion));
		// A cached package file is written before the check; the up-to-date path deletes it.
		File apk = new File(QuateRiaConfig.CacheDir + "mitenia.apk");
		Files.write(apk.toPath(), new byte[] { 1 });
		tap(set, R.id.CheckAppVersion);
		waitForToast("已经是最新版本" + phone.server.version() + ",无需更新");
		assertFalse(apk.exists());
	}

	@Test
	public void vibrateAndToneSwitchesAreSavedAndObeyedWhenAMessageArrives() throws Exception {
		// The friend is added before login, so the friendship already exists when the chat service
		// starts.
		String friend = friend();
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Records every MediaPlayer created, so tone playback can be counted.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		Activity set = settings(home());
		ToggleButton vibrate = set.findViewById(R.id.toggleBtn_zhengdong);
		ToggleButton tone = set.findViewById(R.id.toggleBtn_volin);
		assertTrue(vibrate.isChecked() && tone.isChecked());
		// Per-user settings file, where the toggles are saved as EnableVibrate and EnableTone
		// elements.
		File sysMsg = new File(QuateRiaConfig.QuateRiaDataDir + "/" + uid + "/DataQuateRiaSysMsg");
		Vibrator vibrator = vibrator();

		// Tapping both toggles turns them off, and each is saved as 0.
		tap(set, R.id.toggleBtn_zhengdong);
		tap(set, R.id.toggleBtn_volin);
		String saved = new String(Files.readAllBytes(sysMsg.toPath()), StandardCharsets.UTF_8);
		assertTrue(saved, saved.contains("<EnableVibrate>0</EnableVibrate>") && saved.contains("<EnableTone>0</EnableTone>"));
		receive(friend, "在吗");
		// With both toggles off, there is no vibration pattern and no player is created.
		assertNull(shadowOf(vibrator).getPattern());
		assertTrue(players.isEmpty());

		tap(set, R.id.toggleBtn_zhengdong);
		tap(set, R.id.toggleBtn_volin);
		saved = new String(Files.readAllBytes(sysMsg.toPath()), StandardCharsets.UTF_8);
		assertTrue(saved, saved.contains("<EnableVibrate>1</EnableVibrate>") && saved.contains("<EnableTone>1</EnableTone>"));
		receive(friend, "在");
		assertTrue(shadowOf(vibrator).isVibrating());
		// Exactly one player is created, and it is started by this message.
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
		// Waits for the vibration to end before the test finishes.
		waitFor(() -> !shadowOf(vibrator).isVibrating());
	}

	@Test
	public void clearChatCacheDeletesTheHistory() throws Exception {
		String friend = friend();
		Activity set = settings(home());
		receive(friend, "在吗");
		tap(set, R.id.cleantalkmess);
		// The toast is read right after the tap, so the clearing runs synchronously.
		assertEquals("清除完成", ShadowToast.getTextOfLatestToast());
		assertEquals(0, stored(friend));
		// The whole user directory must be empty, not only this chat file.
		assertEquals(0, new File(QuateRiaConfig.QuateRiaDataDir + "/" + uid).list().length);
		Vibrator vibrator = vibrator();
		waitFor(() -> !shadowOf(vibrator).isVibrating());  // let the message's vibration end: TrigVibrate's flag is static
	}

	@Test
	public void agreementsAndCommonProblemsShowTheirTextsAndGoBack() throws Exception {
		Activity centre = phone.open(home(), R.id.layout_aboutmes);
		Activity list = phone.open(centre, R.id.chakanxieyi);
		Activity user = phone.open(list, R.id.yonghuxieyi);
		assertTrue(user instanceof AgreementInfoActivity);
		// The title must be visible plus at least one more text, which is the agreement body.
		assertTrue(Screen.visibleTexts(user).contains("用户协议") && Screen.visibleTexts(user).size() > 1);
		tap(user, R.id.img_reflect_intro_black);
		assertTrue(user.isFinishing());
		Activity tech = phone.open(list, R.id.jishuxieyi);
		assertTrue(tech instanceof Jishu_Xieyi_Activity);
		assertTrue(Screen.visibleTexts(tech).contains("技术服务协议") && Screen.visibleTexts(tech).size() > 1);
		tap(tech, R.id.img_reflect_intro_black);
		assertTrue(tech.isFinishing());
		// The list screen's own back button finishes it.
		tap(list, R.id.chakanxieyi_black);
		assertTrue(list.isFinishing());
		Activity faq = phone.open(centre, R.id.jishi_common_problem_layout);
		assertTrue(faq instanceof CommonProblemActivity);
		assertTrue(Screen.visibleTexts(faq).contains("常见问题") && Screen.visibleTexts(faq).size() > 1);
		tap(faq, R.id.img_common_center_black);
		assertTrue(faq.isFinishing());
	}
}

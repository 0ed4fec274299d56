/*
 * Tests of the exchange centre with two accounts sharing one Phone: asking with photos or a video,
 * answering, liking, adopting, messaging, sharing one's own data item as an answer, and a ban on
 * answering and sharing. QaRoutes seeds questions and reads them back from the server, and
 * DeviceMediaStore is installed as the MediaStore provider so the app's picture library, camera
 * output files and video metadata all live inside the test. logInAs() switches accounts by logging
 * the current one out through 我的 and settings, and the home and me fields keep its place between
 * calls. The camera(), addPhoto(), waitForPhotos() and deleteFirstPhoto() helpers stand in for the
 * user around the photo grid, and each must follow the screen action that triggers it.
 */
package com.mitenia.jobs;

import static com.mitenia.Phone.row;
import static com.mitenia.Phone.tap;
import static com.mitenia.Phone.type;
import static com.mitenia.Phone.waitFor;
import static com.mitenia.Phone.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.album.Album_ImageList;
import com.album.Album_image_selector;
import com.mitenia.Phone;
import com.mitenia.R;
import com.mitenia.photo.activity.AnswerGalleryActivity;
import com.mitenia.quateRia.QuateRiaTalk;
import com.mitenia.standin.DeviceMediaStore;
import com.mitenia.standin.QaRoutes;
import com.prisano.mitenia.deft.UserSharePerference;
import com.prisano.mitenia.jishi.activity.AnswerQuestionActivity;
import com.prisano.mitenia.jishi.activity.AskQuestionActivity;
import com.prisano.mitenia.jishi.activity.ExchangeCenterActivity;
import com.prisano.mitenia.jishi.activity.FenXiang_Activity;
import com.prisano.mitenia.jishi.activity.JishiCentreActivity;
import com.prisano.mitenia.jishi.activity.MyAskQuestionActivity;
import com.prisano.mitenia.jishi.activity.ShowQuestionDetailActivity;
import com.prisano.mitenia.jishi.activity.Video_Data_ShowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** Asking, answering, sharing a data item, liking, adopting, my questions, messaging and the picture gallery, with two accounts. */
@RunWith(RobolectricTestRunner.class)
public class AskAnswerTest {

	/**
	 * Each account's password follows from its number in logInAs: ASKER uses secret1, every other
	 * number secret2.
	 */
	private static final String ASKER = "13900000001", ANSWERER = "13900000002";
	private Phone phone;
	private QaRoutes qa;
	/**
	 * Ids returned by addUser, checked against question owners and message extras.
	 */
	private String askerUid, answererUid;
	private DeviceMediaStore media;                                                // the device's picture library
	/**
	 * me is dropped on every login, because it belongs to the previous account's home.
	 */
	private Activity home, me;                                                     // the current user's home and 我的 screens

	@Before
	public void up() throws Exception {
		phone = new Phone();
		askerUid = phone.server.addUser(ASKER, "secret1", "老李");
		answererUid = phone.server.addUser(ANSWERER, "secret2", "小张");
		qa = QaRoutes.of(phone.server);
		// Registers DeviceMediaStore under MediaStore's authority, so the app's picture queries
		// and camera output files go through it.
		media = Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
	}

	@After
	public void down() {
		phone.close();
	}

	/** Logs in from the start; a user already logged in logs out first through 我的 → settings → 退出. */
	private Activity logInAs(String phoneNo) throws Exception {
		// Only a logged-in account has to log out first; the very first call goes straight to
		// logIn.
		if (home != null) {
			// Reuses the 我的 screen if a test has already opened it for this login.
			if (me == null) {
				tap(home, R.id.layout_aboutmes);
				me = phone.follow(home);
			}
			tap(me, R.id.img_jishicentre_set);
			Activity settings = phone.follow(me);
			// The exit button only works once its listener is set.
			waitFor(() -> settings.findViewById(R.id.btn_jishi_exit).hasOnClickListeners());
			tap(settings, R.id.btn_jishi_exit);
		}
		me = null;
		// Home is kept for the next switch.
		return home = phone.logIn(phoneNo, phoneNo.equals(ASKER) ? "secret1" : "secret2");
	}

	private Activity centre(String phoneNo) throws Exception {
		Activity home = logInAs(phoneNo);
		tap(home, R.id.layout_contact);
		Activity centre = phone.follow(home);
		// Compares exact classes, so a subclass of the exchange centre would fail.
		assertEquals(ExchangeCenterActivity.class, centre.getClass());
		return centre;
	}

	/** Logs in and opens the detail of a question from the newest list of the exchange centre. */
	private Activity detailFromCentre(String phoneNo, String content) throws Exception {
		Activity centre = centre(phoneNo);
		ListView list = (ListView) centre.findViewById(R.id.lv_question);
		// Waits until the newest list has loaded at least one question.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// -1 means not found; the loop stops at the first row whose title matches.
		int row = -1;
		for (int i = 0; i < list.getAdapter().getCount() && row < 0; i++) {
			// getView with a null convert view builds each row afresh, so rows below the visible
			// area can be checked too; a match at position 2 ends the loop with row = 2.
			View v = list.getAdapter().getView(i, null, list);
			row = ((TextView) v.findViewById(R.id.tv_exchange_hotProblem_title)).getText().toString().equals(content) ? i : -1;
		}
		assertTrue(content, row >= 0);
		// An item click needs only the position here, so no row view is passed.
		list.performItemClick(null, row, 0);
		return shownDetail(phone.follow(centre), content);
	}

	private static Activity shownDetail(Activity detail, String content) {
		assertEquals(ShowQuestionDetailActivity.class, detail.getClass());
		// The detail opens before its question loads, so the test waits until the question text
		// shows the expected content.
		waitFor(() -> ((TextView) detail.findViewById(R.id.tv_ask_question)).getText().toString().equals(content));
		return detail;
	}

	/** A picture as a camera writes it. */
	private static void writePicture(OutputStream out, int color) throws Exception {
		// A 1000 × 750 picture of one solid colour, saved as JPEG at quality 90.
		Bitmap bmp = Bitmap.createBitmap(1000, 750, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// The stream passed in is closed after the write, so each call needs a new stream.
		try (OutputStream o = out) {
			o.write(jpeg.toByteArray());
		}
	}

	/** The camera app: takes the picture the screen asked for into its EXTRA_OUTPUT and returns RESULT_OK. */
	private void camera(Activity screen, int color) throws Exception {
		// Takes the capture request the screen started for a result.
		Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The picture is written to the file behind the EXTRA_OUTPUT Uri the screen chose, since
		// the screen reads it from there and not from the returned Intent.
		writePicture(new FileOutputStream(DeviceMediaStore.file(out)), color);
		// RESULT_OK with an empty Intent, which is enough because the picture is already on disk.
		shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, new Intent());
		Phone.idle();
	}

	/** Taps the grid's last cell (add) and one button of the photo popup. */
	private static void addPhoto(Activity screen, int button) {
		GridView grid = (GridView) screen.findViewById(R.id.myGrid);
		// The last cell of the grid is the add cell, so its position is the count minus one.
		grid.performItemClick(grid, grid.getAdapter().getCount() - 1, 0);
		// The add cell opens a popup offering camera or album.
		PopupWindow pop = shadowOf(screen.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(button).performClick();
		Phone.idle();
	}

	/** Waits until the screen has compressed its photos (its progress bar hides at 100 %) and the grid holds n cells. */
	private static void waitForPhotos(Activity screen, int cells) throws InterruptedException {
		GridView grid = (GridView) screen.findViewById(R.id.myGrid);
		// The grid counts the add cell too: two photos make three cells.
		waitFor(() -> grid.getAdapter().getCount() == cells && screen.findViewById(R.id.bitmapprogressBar).getVisibility() == View.INVISIBLE);
		Thread.sleep(200);                                                             // the worker clears its busy flag just after its 100 %
	}

	/** Taps the first photo of the grid and confirms 确认删除吗？. */
	private static void deleteFirstPhoto(Activity screen) {
		((GridView) screen.findViewById(R.id.myGrid)).performItemClick(null, 0, 0);
		// Tapping a photo asks for confirmation before deleting it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认删除吗？", shadowOf(dialog).getMessage().toString());
		// The positive button confirms the deletion.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idle();
	}

	@Test
	public void askWithCameraAndAlbumPhotosThenTheOtherAccountSeesThemFullScreen() throws Exception {
		// The album picture is placed in DCIM/Camera beside the app's external files folder and
		// listed in the media store, so the album screens can find it.
		File album = new File(phone.app.getExternalFilesDir(null).getParentFile(), "DCIM/Camera/p1.jpg");
		album.getParentFile().mkdirs();
		writePicture(new FileOutputStream(album), Color.BLUE);
		media.pictures.add(album.getPath());
		Activity centre = centre(ASKER);
		tap(centre, R.id.layout_exchange_ask_question);
		Activity ask = phone.follow(centre);
		assertEquals(AskQuestionActivity.class, ask.getClass());
		// Submitting before anything is entered is refused.
		tap(ask, R.id.btn_ask_question_submit);
		waitForToast("问题不能为空");

		// This area choice is sent as cid "2", as checked after the upload.
		tap(ask, R.id.rb_area_penqi);
		addPhoto(ask, R.id.item_popupwindows_camera);
		camera(ask, Color.RED);
		waitForPhotos(ask, 2);
		addPhoto(ask, R.id.item_popupwindows_camera);
		camera(ask, Color.GREEN);
		waitForPhotos(ask, 3);

		addPhoto(ask, R.id.item_popupwindows_Photo);
		Intent albumIntent = phone.nextStarted(ask);
		assertEquals(Album_ImageList.class.getName(), albumIntent.getComponent().getClassName());
		// The album screen gets two entries in dataList, matching the two camera photos already
		// chosen.
		assertEquals(2, albumIntent.getStringArrayListExtra("dataList").size());
		Activity folders = phone.start(albumIntent);
		((ListView) folders.findViewById(R.id.imageListView)).performItemClick(null, 0, 0);
		Activity pictures = phone.follow(folders);
		assertEquals(Album_image_selector.class, pictures.getClass());
		((GridView) pictures.findViewById(R.id.myGrid)).performItemClick(null, 0, 0);
		tap(pictures, R.id.ok_button);
		// Two camera photos, the album photo and the add cell make four cells.
		waitForPhotos(ask, 4);
		deleteFirstPhoto(ask);                                                        // the red one: the other two are sent
		// After deleting one photo, two photos and the add cell remain.
		assertEquals(3, ((GridView) ask.findViewById(R.id.myGrid)).getAdapter().getCount());

		type(ask, R.id.et_question_detail, "发动机抖动怎么办");
		ExchangeCentreTest.shot(ask, "21-ask");
		tap(ask, R.id.btn_ask_question_submit);
		waitForToast("提问上传成功");
		assertTrue(ask.isFinishing());
		// The first question on the server has id 1.
		QaRoutes.Question q = qa.question(1);
		assertEquals("2", q.cid);
		assertEquals(askerUid, q.uid);
		// Photo names are joined with ";" in fastdfs; the two sent photos give two names.
		String[] names = q.fastdfs.split(";");
		assertEquals(2, names.length);
		// The server holds non-empty bytes under the second name.
		assertTrue(phone.server.file(names[1]).length > 0);

		Activity detail = detailFromCentre(ANSWERER, "发动机抖动怎么办");
		GridView pics = (GridView) detail.findViewById(R.id.noScrollgridview_answerquestion);
		assertEquals(2, pics.getAdapter().getCount());
		ExchangeCentreTest.shot(detail, "20-detail");
		// Tapping the second picture opens the gallery there, so its counter reads "2/2".
		pics.performItemClick(null, 1, 0);
		Intent galleryIntent = phone.nextStarted(detail);
		assertEquals(AnswerGalleryActivity.class.getName(), galleryIntent.getComponent().getClassName());
		Activity gallery = phone.start(galleryIntent);
		assertEquals("2/2", ((TextView) gallery.findViewById(R.id.pange_num)).getText().toString());
		ExchangeCentreTest.shot(gallery, "28-gallery");
	}

	@Test
	public void askWithAVideoThatTheDetailPlaysFromTheVideoHost() throws Exception {
		Activity centre = centre(ASKER);
		tap(centre, R.id.layout_exchange_ask_question);
		Activity ask = phone.follow(centre);
		tap(ask, R.id.ask_question_video);
		// The video button asks for a recording for a result, and the test plays the camera.
		Intent record = shadowOf(ask).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.getAction());
		// the camera records 0.8 s of video; the device's media retriever reads its size, length and a frame
		String path = DeviceMediaStore.file(record.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		try (OutputStream out = new FileOutputStream(path)) {
			// 200,000 zero bytes act as the recorded file.
			out.write(new byte[200_000]);
		}
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		// Width 320, height 240 and an 800 ms duration are what the media retriever reports for
		// this path.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "800");
		Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.GREEN);
		// The frame is registered at 400,000 µs, halfway through the 0.8 s clip.
		ShadowMediaMetadataRetriever.addFrame(path, 400_000, frame);
		shadowOf(ask).receiveResult(record, Activity.RESULT_OK, new Intent());
		// The screen processes the video after the result comes in, so the test waits for its done
		// text.
		waitFor(() -> "处理完成".equals(((TextView) ask.findViewById(R.id.progressBar_tv)).getText().toString()));

		type(ask, R.id.et_question_detail, "这段异响是什么");
		tap(ask, R.id.btn_ask_question_submit);
		waitForToast("提问上传成功");
		QaRoutes.Question q = qa.question(1);
		// The question is stored with type "1".
		assertEquals("1", q.type);
		String[] names = q.fastdfs.split(";");
		// The second stored file is exactly 200,000 bytes, so the recording is uploaded byte for
		// byte.
		assertEquals(200_000, phone.server.file(names[1]).length);

		Activity detail = detailFromCentre(ANSWERER, "这段异响是什么");
		assertTrue(detail.findViewById(R.id.video_layout).isShown());
		ExchangeCentreTest.shot(detail, "20-video");
		tap(detail, R.id.video_layout);
		// Tapping the video area plays it from the video host URL followed by the stored file
		// name.
		assertEquals("http://qa-video.example/" + names[1], shadowOf((VideoView) detail.findViewById(R.id.playvideo)).getVideoPath());
	}

	@Test
	public void theOtherAccountAnswersTheAskerLikesAndAdoptsFromMyQuestions() throws Exception {
		// The answerer's question takes id 1 and the asker's twelve take ids 2 to 13, so 我的问题12 is
		// question 13.
		qa.ask(answererUid, "1", "别人的问题");
		for (int i = 1; i <= 12; i++) {
			qa.ask(askerUid, "1", "我的问题" + i);
		}
		Activity detail = detailFromCentre(ANSWERER, "我的问题12");
		// The message button opens a chat with the asker, carrying both user ids and the two "yes"
		// flags.
		tap(detail, R.id.totalkmas);                                                  // message the asker
		Intent talk = phone.nextStarted(detail);
		assertEquals(QuateRiaTalk.class.getName(), talk.getComponent().getClassName());
		assertEquals(askerUid, talk.getStringExtra("AnonymousId"));
		assertEquals(answererUid, talk.getStringExtra("MyUserId"));
		assertEquals("yes", talk.getStringExtra("AnonymousTalk"));
		assertEquals("yes", talk.getStringExtra("QuateRiaEmbed"));
		tap(detail, R.id.btn_answer_question);
		Activity answer = phone.follow(detail);
		assertEquals(AnswerQuestionActivity.class, answer.getClass());
		// An empty answer is refused.
		tap(answer, R.id.btn_answer_submit);
		waitForToast("请输入您回答的信息");
		addPhoto(answer, R.id.item_popupwindows_camera);
		camera(answer, Color.YELLOW);
		waitForPhotos(answer, 2);
		addPhoto(answer, R.id.item_popupwindows_camera);
		camera(answer, Color.BLUE);
		waitForPhotos(answer, 3);
		deleteFirstPhoto(answer);                                                     // the yellow one: the blue one is sent
		type(answer, R.id.et_myanswer, "检查点火线圈");
		ExchangeCentreTest.shot(answer, "22-answer");
		tap(answer, R.id.btn_answer_submit);
		waitForToast("回答上传成功");
		assertTrue(answer.isFinishing());
		// A second answer without photos comes from the same detail screen.
		tap(detail, R.id.btn_answer_question);
		Activity second = phone.follow(detail);
		type(second, R.id.et_myanswer, "也可能是火花塞");
		tap(second, R.id.btn_answer_submit);
		waitForToast("回答上传成功");
		// Waits up to 5000 ms for two messages on the asker's topic, one per answer.
		List<String> notices = phone.server.broker.waitReceived("QUATERIA-" + askerUid, 2, 5000);
		assertEquals(2, notices.size());
		// The first notice's content starts with 13, the id of the answered question.
		assertTrue(notices.get(0), notices.get(0).contains("\"Utype\":117") && notices.get(0).contains("\"content\":\"13;"));

		// the asker: my questions, 11 a page and the 12th after pulling up, then like one answer and adopt the other
		Activity home = logInAs(ASKER);
		tap(home, R.id.layout_aboutmes);
		me = phone.follow(home);
		assertEquals(JishiCentreActivity.class, me.getClass());
		tap(me, R.id.layout_myqt);
		Activity mine = phone.follow(me);
		assertEquals(MyAskQuestionActivity.class, mine.getClass());
		ListView myList = (ListView) mine.findViewById(R.id.lv_myqt);
		// Eleven questions fill the first page; the asker's list never includes the answerer's
		// question.
		waitFor(() -> myList.getAdapter() != null && myList.getAdapter().getCount() == 11 + 2);     // + header and footer
		// Tapping the footer loads the next page, and idleFor gives it time to arrive.
		mine.findViewById(R.id.xlistview_footer_content).performClick();
		Phone.idleFor(2000);
		waitFor(() -> myList.getAdapter().getCount() == 12 + 2);
		ExchangeCentreTest.shot(mine, "26-mine");
		// Position 0 is the header, so position 1 is the newest question, 我的问题12.
		myList.performItemClick(null, 1, 0);
		Intent open = phone.nextStarted(mine);
		// The detail opened from this list carries from = myqt_list and shows a different title.
		assertEquals("myqt_list", open.getStringExtra("from"));
		Activity mydetail = shownDetail(phone.start(open), "我的问题12");
		assertEquals("查看提问", ((TextView) mydetail.findViewById(R.id.qt_detetails_title)).getText().toString());
		ListView answers = (ListView) mydetail.findViewById(R.id.lv_answer_question_item);
		waitFor(() -> answers.getAdapter() != null && answers.getAdapter().getCount() == 2);
		View first = row(answers, 0), other = row(answers, 1);
		// The first row is the first answer: it carries the one remaining blue photo.
		assertEquals(1, ((GridView) first.findViewById(R.id.noScrollgridview_answerquestion_item_img)).getAdapter().getCount());
		other.findViewById(R.id.totalkmas2).performClick();                            // message an answerer
		talk = phone.nextStarted(mydetail);
		assertEquals(QuateRiaTalk.class.getName(), talk.getComponent().getClassName());
		assertEquals(answererUid, talk.getStringExtra("AnonymousId"));
		assertEquals(askerUid, talk.getStringExtra("MyUserId"));
		// Earlier toasts are cleared, so only this click's toast can meet the wait.
		ShadowToast.reset();
		first.findViewById(R.id.img_answer_comment).performClick();
		waitForToast("点赞成功");
		assertEquals("1", ((TextView) first.findViewById(R.id.tv_praised_num)).getText().toString());
		ShadowToast.reset();
		other.findViewById(R.id.btn_adopt).performClick();                             // the second request of this page
		waitForToast("采纳成功");
		// Rows are looked up again because the adoption redraws the list.
		assertEquals("已采纳", ((TextView) row(answers, 1).findViewById(R.id.btn_adopt)).getText().toString());
		assertEquals("1", ((TextView) row(answers, 0).findViewById(R.id.tv_praised_num)).getText().toString());   // the redraw keeps the like
		// Once the asker has liked an answer, its like button is disabled.
		assertFalse(row(answers, 0).findViewById(R.id.img_answer_comment).isEnabled());
		ExchangeCentreTest.shot(mydetail, "25-adopted");

		// the answerer sees the adoption; the like of the asker counts once, the answerer's own like adds one
		detail = detailFromCentre(ANSWERER, "我的问题12");
		ListView seen = (ListView) detail.findViewById(R.id.lv_answer_question_item);
		waitFor(() -> seen.getAdapter() != null && seen.getAdapter().getCount() == 2);
		// The answerer sees no adopt button on the first answer, only the adopted label on the
		// second.
		assertEquals(View.GONE, row(seen, 0).findViewById(R.id.btn_adopt).getVisibility());
		assertEquals("已采纳", ((TextView) row(seen, 1).findViewById(R.id.btn_adopt)).getText().toString());
		// The answerer has not liked the answer yet, so the button is still enabled.
		assertTrue(row(seen, 0).findViewById(R.id.img_answer_comment).isEnabled());
		ShadowToast.reset();
		row(seen, 0).findViewById(R.id.img_answer_comment).performClick();
		waitForToast("点赞成功");
		// Question 13's first answer now holds two likes, one from each account.
		assertEquals(2, qa.answers(13).get(0).lauds.size());
		// Reopens the detail with the intent from the asker's list while logged in as the
		// answerer, whose earlier like keeps the button disabled and the count at 2.
		Activity again = shownDetail(phone.start(open), "我的问题12");                  // as the answerer: the like is remembered
		ListView later = (ListView) again.findViewById(R.id.lv_answer_question_item);
		waitFor(() -> later.getAdapter() != null && later.getAdapter().getCount() == 2);
		assertFalse(row(later, 0).findViewById(R.id.img_answer_comment).isEnabled());
		assertEquals("2", ((TextView) row(later, 0).findViewById(R.id.tv_praised_num)).getText().toString());
	}

	@Test
	public void shareOneOfMyDataItemsAsAnAnswerOnAVideoQuestion() throws Exception {
		// A video question: type "1", with a cover picture and a clip as its files.
		qa.ask(askerUid, "3", "漆面划痕怎么处理", "1", "cover.jpg;clip.mp4");                 // a video question
		for (int i = 1; i <= 21; i++) {
			// 21 items for the answerer; only item 7 has the keyword 抛光.
			phone.server.addDataItem(answererUid, Map.of("title", "资料" + i, "keyword", i == 7 ? "抛光" : "钣金"), List.of("d" + i + ".jpg"));
		}
		// The asker's item with the same keyword must not show up in the answerer's search.
		phone.server.addDataItem(askerUid, Map.of("title", "别人的资料", "keyword", "抛光"), List.of("x.jpg"));
		Activity detail = detailFromCentre(ANSWERER, "漆面划痕怎么处理");
		tap(detail, R.id.btn_fenxiang);
		Activity share = phone.follow(detail);
		assertEquals(FenXiang_Activity.class, share.getClass());
		ListView list = (ListView) share.findViewById(R.id.fenxian_ziliao_list);
		TextView pages = (TextView) share.findViewById(R.id.showcount);
		// At 20 items a page, 21 items give two pages: 20 on the first and 1 on the second.
		waitFor(() -> "1/2".equals(pages.getText().toString()));
		assertEquals(20, list.getAdapter().getCount());
		tap(share, R.id.gobutton);
		// An empty page box is refused, and so is 3, which is past the last page.
		waitForToast("请输入页数");
		type(share, R.id.gopage, "3");
		tap(share, R.id.gobutton);
		waitForToast("请正确输入跳转的页数");
		type(share, R.id.gopage, "2");
		tap(share, R.id.gobutton);
		waitFor(() -> "2/2".equals(pages.getText().toString()));
		assertEquals(1, list.getAdapter().getCount());
		tap(share, R.id.up);
		waitFor(() -> "1/2".equals(pages.getText().toString()));
		// Searching 抛光 finds just the answerer's item 7, one page with one row.
		tap(share, R.id.find);
		type(share, R.id.searchText, "抛光");
		tap(share, R.id.SearhDataForBlur);
		waitFor(() -> "1/1".equals(pages.getText().toString()));
		assertEquals(1, list.getAdapter().getCount());
		ExchangeCentreTest.shot(share, "23-share");
		list.performItemClick(null, 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("看这份资料");
		ShadowToast.reset();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("分享成功");
		assertTrue(share.isFinishing());

		// Reopens the detail with its own intent so the answer list is fetched again.
		Activity again = shownDetail(phone.start(detail.getIntent()), "漆面划痕怎么处理");
		ListView answers = (ListView) again.findViewById(R.id.lv_answer_question_item);
		waitFor(() -> answers.getAdapter() != null && answers.getAdapter().getCount() == 1);
		assertTrue(again.findViewById(R.id.video_layout).isShown());
		View shared = row(answers, 0);
		// A shared item shows as an answer with its share block visible, the item's title and the
		// message.
		assertEquals(View.VISIBLE, shared.findViewById(R.id.fenxiangshow).getVisibility());
		assertEquals("资料7", ((TextView) shared.findViewById(R.id.title)).getText().toString());
		assertEquals("看这份资料", ((TextView) shared.findViewById(R.id.saytext)).getText().toString());
		ExchangeCentreTest.shot(again, "23-shared");
		answers.performItemClick(null, 0, 0);
		Intent data = phone.nextStarted(again);
		assertEquals(Video_Data_ShowActivity.class.getName(), data.getComponent().getClassName());
		// Tapping it opens the item page; item 7 was the seventh added, so its URL ends with
		// data_id=7.
		assertTrue(data.getStringExtra("url"), data.getStringExtra("url").endsWith("data_id=7"));
	}

	@Test
	public void aBanOnTheExchangeBlocksAnsweringAndSharing() throws Exception {
		qa.ask(askerUid, "1", "变速箱顿挫");
		Activity centre = centre(ANSWERER);
		// The ban is set in the preferences after the centre has opened, so the detail reads it
		// when the buttons are tapped.
		new UserSharePerference(phone.app).setUserInfo("ban", "chat;exchange");
		ListView list = (ListView) centre.findViewById(R.id.lv_question);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		Activity detail = shownDetail(phone.follow(centre), "变速箱顿挫");
		tap(detail, R.id.btn_answer_question);
		// Both buttons are refused with their own toasts.
		waitForToast("你的回答功能已被禁止");
		tap(detail, R.id.btn_fenxiang);
		waitForToast("你的分享功能已被禁止");
		// Neither refusal started a screen.
		assertEquals(null, phone.nextStarted(detail));
	}
}

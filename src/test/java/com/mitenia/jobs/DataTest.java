/*
 * Drives the app's technical-data screens under Robolectric: keyword search and browse pages in a
 * WebView, the picture and video upload forms, the shop manager and the my-data screen. Each test
 * gets a fresh Phone with the media provider registered and two users. Items are either seeded
 * straight on phone.server through publish or created by filling a form, and are then looked up
 * from another screen to check the round trip. Screens are reached by tapping and then
 * phone.follow, and each test asserts the screen's type before using it. The helpers row, texts,
 * tab and handed turn list rows and WebView loads into tap-and-wait steps.
 */
package com.mitenia.jobs;

import static com.mitenia.Phone.link;
import static com.mitenia.Phone.shown;
import static com.mitenia.Phone.tap;
import static com.mitenia.Phone.tapLink;
import static com.mitenia.Phone.type;
import static com.mitenia.Phone.waitFor;
import static com.mitenia.Phone.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mitenia.Phone;
import com.mitenia.R;
import com.mitenia.standin.DataRoutes;
import com.mitenia.standin.DeviceMediaStore;
import com.mitenia.standin.StandInServer.DataItem;
import com.prisano.mitenia.deft.Mitenia_Url;
import com.prisano.mitenia.deft.UserSharePerference;
import com.prisano.mitenia.jishi.activity.MyDataManageActivity;
import com.prisano.mitenia.jishi.activity.New_Data_Category_Activity;
import com.prisano.mitenia.jishi.activity.ShopManageActivity;
import com.prisano.mitenia.jishi.activity.UploadPicDataActivity;
import com.prisano.mitenia.jishi.activity.UploadVideoDataActivity;
import com.prisano.mitenia.jishi.activity.Video_Data_ShowActivity;
import com.prisano.mitenia.util.LoadingDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** Technical data: search and browse, upload pictures and video, my shop, my data. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

	/**
	 * The phone numbers are the login names, and both users share PW.
	 */
	private static final String SELLER = "13700000001", BUYER = "13700000002", PW = "secret7";
	private Phone phone;
	/**
	 * The id phone.server gave SELLER; publish needs it as the owner, and the upload test compares
	 * it with DataItem.uid.
	 */
	private String seller;

	@Before
	public void up() throws Exception {
		phone = new Phone();
		// Registers DeviceMediaStore under the MediaStore authority "media" before any screen
		// runs, so the upload forms' media queries reach it.
		Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
		// Only the seller's id is kept; the buyer signs in by number and password alone.
		seller = phone.server.addUser(SELLER, PW, "老陈");
		phone.server.addUser(BUYER, PW, "小赵");
	}

	@After
	public void down() {
		phone.close();
	}

	/** A picture item of the seller, as the upload endpoint stores it (pictures, then the cover). */
	private String publish(String title, String keyword, String price) {
		// These values match what the upload test's form sends after choosing 机电维修, 奥迪, A4L, 制动系统
		// and 刹车片 (catego 1, model 11, system 60, data_type 1), except year, which the form leaves
		// at 2016; on_sale "1" puts the item on sale.
		Map<String, String> f = new LinkedHashMap<String, String>();
		f.put("title", title);
		f.put("intro", title + "的步骤");
		f.put("keyword", keyword);
		f.put("price", price);
		f.put("year", "2015");
		f.put("model", "11");
		f.put("system", "60");
		f.put("catego", "1");
		f.put("data_type", "1");
		f.put("on_sale", "1");
		String pic = phone.server.newFileName("pic", ".jpg"), cover = phone.server.newFileName("cover", ".jpg");
		// The picture's bytes are the text "picture", which the search test reads back through the
		// item page's first img src.
		phone.server.storeFile(pic, "picture".getBytes());
		phone.server.storeFile(cover, "cover".getBytes());
		// Pictures come first and the cover last, the same order the upload test finds in a
		// form-made item (images[0] the photo, images[1] the cover); only the new id is returned.
		return phone.server.addDataItem(seller, f, Arrays.asList(pic, cover)).id;
	}

	private Activity search(Activity home, String keyword) throws Exception {
		// Callers finish the returned screen before searching again from the same home activity.
		type(home, R.id.checktext, keyword);
		tap(home, R.id.dofind);
		Activity shown = phone.follow(home);
		assertTrue(shown instanceof Video_Data_ShowActivity);
		return shown;
	}

	@Test
	public void searchFindsOtherUsersItemsByKeywordAndOpensTheirPage() throws Exception {
		// Only the first item has 刹车 among its keywords, so the result must list it and leave out
		// the second.
		String brakes = publish("奥迪A4L刹车片更换", "刹车 制动", "30");
		publish("喷漆调色", "喷漆", "0");
		Activity home = phone.home(BUYER, PW);
		Activity result = search(home, "刹车");
		WebView web = result.findViewById(R.id.video_webview);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://www.portal.example/app/api/search_datas.php?OPERATION=search_datas_all&"));
		// The result page is loaded by URL with the search_datas_all operation; phone.webPage
		// gives the HTML it renders.
		String page = phone.webPage(web);
		assertTrue(page, page.contains("奥迪A4L刹车片更换") && page.contains("￥30"));
		assertFalse(page.contains("喷漆调色"));

		// link picks an href containing search_datas_see.php, and since only the brake item
		// matched, the URL must be DataRoutes.SEE followed by its id.
		tapLink(web, link(page, "search_datas_see.php"));
		assertEquals(DataRoutes.SEE + brakes, shadowOf(web).getLastLoadedUrl());
		String item = phone.webPage(web);
		// The item page shows the intro built by publish, the model and system names that the
		// codes 11 and 60 resolve to, and the seller's name.
		assertTrue(item, item.contains("奥迪A4L刹车片更换的步骤") && item.contains("A4L") && item.contains("刹车片")
				&& item.contains("老陈"));
		Matcher picture = Pattern.compile("<img src=\"([^\"]+)\"").matcher(item);
		assertTrue(item, picture.find());
		assertEquals("picture", phone.fetch(picture.group(1)));                  // served by the image host

		result.finish();
		// A keyword that matches nothing gives the 没有找到相关资料 message instead of a list.
		Activity none = search(home, "变速箱");
		String empty = phone.webPage(none.findViewById(R.id.video_webview));
		assertTrue(empty, empty.contains("没有找到相关资料"));

		none.finish();
		// layout_data_search opens the browse-all page, which shows both items; the item priced
		// "0" appears as 免费.
		tap(home, R.id.layout_data_search);
		Activity all = phone.follow(home);
		String list = phone.webPage(all.findViewById(R.id.video_webview));
		assertTrue(list, list.contains("奥迪A4L刹车片更换") && list.contains("喷漆调色") && list.contains("免费"));
		assertNotNull(link(list, "data_id=" + brakes));
	}

	/** Taps the row of a list that shows that text (the list lays out its rows first). */
	private static void row(ListView list, String text) {
		// Waits 100 ms so the list lays out its children; only visible children are searched, so
		// the adapter position is the first visible position plus i.
		Phone.idleFor(100);
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			if (texts(v).contains(text)) {
				// performClick returns false when the row has no click listener of its own, and
				// the tap then goes to the list's item-click listener.
				if (!v.performClick()) {
					list.performItemClick(v, list.getFirstVisiblePosition() + i, 0);
				}
				Phone.idle();
				return;
			}
		}
		// On a miss, the failure message lists every text found in the list.
		fail("no row " + text + " in " + texts(list));
	}

	private static List<String> texts(View v) {
		// Collects texts depth first, parent before children; the loop's instanceof check stops
		// plain views after their own text.
		List<String> out = new ArrayList<String>();
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return out;
	}

	private static byte[] jpeg(int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank RGB image of the given size encoded as JPEG; the tests tell photos apart by
		// reading the width back.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/** The upload form, filled by the user: category, brand/model/system, a cover from the album, title, keywords,
	 *  intro and price; the year stays as the form shows it. */
	private Activity fillUploadForm(Activity home) throws Exception {
		// The upload button opens a popup whose layout_upload_pic entry leads to the picture form.
		tap(home, R.id.layout_data_upload);
		shadowOf(phone.app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_upload_pic).performClick();
		Activity form = phone.follow(home);
		assertTrue(form instanceof UploadPicDataActivity);

		tap(form, R.id.layout_pro_fenlei);
		// The category choice is a popup list; after 机电维修 the brand picker is asked for with
		// Car_System "1".
		row((ListView) shadowOf(phone.app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_pro_feilei), "机电维修");
		assertEquals("机电维修", ((TextView) form.findViewById(R.id.tv_pro_fenlei)).getText().toString());

		tap(form, R.id.et_mydata_jishi_brand);
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals("1", pick.getStringExtra("Car_System"));
		// The picker is started from the recorded intent; its list is filled only after the
		// get_category_info request returns three rows.
		Activity cat = phone.start(pick);
		ListView rows = cat.findViewById(R.id.listView_carstyle);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
		assertTrue(phone.server.operations.contains("get_category_info_api.php get_category_info"));
		// Each button moves the same list one level deeper (brand, model, system type, system);
		// submit finishes the picker, and its result is handed back to the form by hand.
		row(rows, "奥迪");
		tap(cat, R.id.chexingbutton);
		row(rows, "A4L");
		tap(cat, R.id.xtlxbutton);
		row(rows, "制动系统");
		tap(cat, R.id.xitongbutton);
		row(rows, "刹车片");
		tap(cat, R.id.tv_data_style_submit);
		assertTrue(cat.isFinishing());
		shadowOf(form).receiveResult(pick, shadowOf(cat).getResultCode(), shadowOf(cat).getResultIntent());
		assertTrue(shown(form, R.id.layout_select));

		// The year is left as the form shows it, and 2016 is what the upload sends.
		assertEquals("2016", ((TextView) form.findViewById(R.id.tv_mydata_jishi_catstyle)).getText().toString());

		tap(form, R.id.btn_select_upload);
		// The negative button of the source dialog leads to the album, an ACTION_PICK request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Phone.idle();
		Intent album = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, album.getAction());
		File chosen = new File(Environment.getExternalStorageDirectory(), "cover.jpg");
		// The chosen album file is a real 40x30 JPEG on external storage.
		Files.write(chosen.toPath(), jpeg(40, 30));
		shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
		// The album result triggers a crop request with outputX 350, and the crop's "data" extra
		// is the same 40-wide bitmap, which becomes the cover.
		Intent crop = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(350, crop.getIntExtra("outputX", 0));
		Bitmap cropped = BitmapFactory.decodeFile(chosen.getPath());
		shadowOf(form).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		type(form, R.id.et_mydata_jishi_title, "奥迪A4L刹车片更换");
		type(form, R.id.et_mydata_main_key, "刹车 制动");
		type(form, R.id.et_mydata_jishi_intro, "拆卸卡钳，更换前轮刹车片");
		// 25 lies within the 0-10000 range that the form's price check allows.
		type(form, R.id.et_mydata_jishi_price, "25");
		return form;
	}

	@Test
	public void uploadedPicturesAreFoundByAnotherUsersSearch() throws Exception {
		Activity form = fillUploadForm(phone.home(SELLER, PW));
		tap(form, R.id.btn_mydata_finishi);                                           // no picture yet: it waits, and back closes the wait
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof LoadingDialog && loading.isShowing());
		// Back is sent as a down and then an up event, because a Dialog acts on back when the key
		// is released after being pressed.
		loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Phone.idle();
		assertFalse(loading.isShowing());

		GridView grid = form.findViewById(R.id.myGrid);
		for (int width : new int[] { 64, 80 }) {                                       // two photos; the first is deleted
			// The last tile is the add button; each photo adds one tile, so the loop waits for
			// tiles+1 and for the progress bar to hide.
			int tiles = grid.getAdapter().getCount();
			Phone.idleFor(100);
			grid.performItemClick(grid.getChildAt(tiles - 1), tiles - 1, 0);
			PopupWindow source = shadowOf(phone.app).getLatestPopupWindow();
			assertTrue(source.isShowing());
			source.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
			Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
			Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			Files.write(new File(shot.getPath()).toPath(), jpeg(width, 48));          // the camera writes the photo
			shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent());
			waitFor(() -> !shown(form, R.id.bitmapprogressBar) && grid.getAdapter().getCount() == tiles + 1);
		}
		// Tile 0 is the 64-wide photo; confirming with the positive button deletes it, leaving the
		// 80-wide photo plus the add tile, a count of 2.
		grid.performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idle();
		assertEquals(2, grid.getAdapter().getCount());
		tap(form, R.id.btn_mydata_finishi);
		waitForToast("上传成功");
		assertTrue(form.isFinishing());
		// No item was seeded in this test, so index 0 is the upload.
		DataItem item = phone.server.dataItems.get(0);
		assertEquals(seller, item.uid);
		assertEquals("奥迪A4L刹车片更换", item.fields.get("title"));
		assertEquals("刹车 制动", item.fields.get("keyword"));
		assertEquals("拆卸卡钳，更换前轮刹车片", item.fields.get("intro"));
		assertEquals("25", item.fields.get("price"));
		assertEquals("2016", item.fields.get("year"));
		assertEquals("11", item.fields.get("model"));
		assertEquals("60", item.fields.get("system"));
		assertEquals("1", item.fields.get("catego"));
		assertEquals("1", item.fields.get("data_type"));
		assertEquals(2, item.images.size());
		// images[0] is the remaining 80-wide photo and images[1] is the 40-wide cropped cover.
		assertEquals(80, BitmapFactory.decodeByteArray(phone.server.file(item.images.get(0)), 0, phone.server.file(item.images.get(0)).length).getWidth());
		Bitmap cover = BitmapFactory.decodeByteArray(phone.server.file(item.images.get(1)), 0, phone.server.file(item.images.get(1)).length);
		assertEquals(40, cover.getWidth());

		// Clears the seller's stored session so the buyer signs in from scratch on the same app.
		otherPhone();
		Activity found = search(phone.home(BUYER, PW), "刹车片");
		WebView web = found.findViewById(R.id.video_webview);
		String page = phone.webPage(web);
		assertTrue(page, page.contains("奥迪A4L刹车片更换") && page.contains("￥25"));
		tapLink(web, link(page, "data_id=" + item.id));
		assertTrue(phone.webPage(web).contains("拆卸卡钳，更换前轮刹车片"));
	}

	/** The same app on another phone: nothing of the first user is stored. */
	private void otherPhone() {
		new UserSharePerference(phone.app).clear();
	}

	@Test
	public void uploadFormChecksItsFieldsAndTheCategoryBeforeTheBrand() throws Exception {
		Activity home = phone.home(SELLER, PW);
		tap(home, R.id.layout_data_upload);
		shadowOf(phone.app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_upload_pic).performClick();
		Activity form = phone.follow(home);
		// Snapshot of the request count: neither rejected action below may reach the server.
		int requests = phone.server.operations.size();
		tap(form, R.id.btn_mydata_finishi);
		// One toast lists every failed check: cover, price range 0-10000, keywords, title.
		assertEquals("请选择主图 \n价格设置有误(0-10000)\n请输入关键词\n请输入标题", ShadowToast.getTextOfLatestToast());
		tap(form, R.id.et_mydata_jishi_brand);
		// The brand picker refuses to open before a category (工种) is chosen, so nothing is
		// started.
		assertEquals("请先选择工种！", ShadowToast.getTextOfLatestToast());
		assertNull(phone.nextStarted(form));
		assertEquals(requests, phone.server.operations.size());
	}

	@Test
	public void uploadedVideoIsCompressedAndJoinsTheCatalogue() throws Exception {
		Activity home = phone.home(SELLER, PW);
		tap(home, R.id.layout_data_upload);
		shadowOf(phone.app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_upload_video).performClick();
		Activity form = phone.follow(home);
		assertTrue(form instanceof UploadVideoDataActivity);
		// The video form is opened with data_type "2", and the stored item carries it.
		assertEquals("2", form.getIntent().getStringExtra("data_type"));

		tap(form, R.id.layout_pro_fenlei);
		// Here the category is an AlertDialog list; item 1 leads to Car_System "3" and to catego
		// "3" on the stored item.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);          // 美容装潢
		tap(form, R.id.et_mydata_jishi_brand);
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals("3", pick.getStringExtra("Car_System"));
		Activity cat = phone.start(pick);
		ListView rows = cat.findViewById(R.id.listView_carstyle);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
		// Only a brand is picked before submit, and the stored model is "20".
		row(rows, "宝马");
		tap(cat, R.id.tv_data_style_submit);
		shadowOf(form).receiveResult(pick, shadowOf(cat).getResultCode(), shadowOf(cat).getResultIntent());

		tap(form, R.id.img_upload_video);
		// The positive button of the source dialog starts video capture.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idle();
		Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
		String recorded = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		// 300 KiB of random bytes from a fixed seed, so the upload can be compared byte for byte.
		byte[] video = new byte[300 * 1024];
		new java.util.Random(7).nextBytes(video);
		Files.write(new File(recorded).toPath(), video);                                 // the camera records
		// Gives the recorded path a size, a 2000 ms duration and a frame at 1 000 000 µs, for the
		// form to read through MediaMetadataRetriever.
		ShadowMediaMetadataRetriever.addMetadata(recorded, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(recorded, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		ShadowMediaMetadataRetriever.addMetadata(recorded, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		ShadowMediaMetadataRetriever.addFrame(recorded, 1000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent());
		tap(form, R.id.btn_mydata_finishi);
		// Finishing while the video is still being compressed is refused with a toast.
		assertEquals("请等待视频压缩完成后再操作", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_mydata_jishi_title, "宝马座椅清洗视频");
		type(form, R.id.et_mydata_main_key, "座椅 清洗");
		type(form, R.id.et_mydata_jishi_intro, "真皮座椅的清洗");
		// After btn_change_price the stored price is "0", and search shows the item as 免费.
		tap(form, R.id.btn_change_price);
		// Keeps tapping finish until the compression-wait toast stops coming, which means
		// compression is done.
		waitFor(() -> {
			tap(form, R.id.btn_mydata_finishi);
			return !"请等待视频压缩完成后再操作".equals(ShadowToast.getTextOfLatestToast());
		});
		waitForToast("上传成功");
		assertTrue(form.isFinishing());
		DataItem item = phone.server.dataItems.get(0);
		assertEquals("2", item.fields.get("data_type"));
		assertEquals("0", item.fields.get("price"));
		assertEquals("3", item.fields.get("catego"));
		assertEquals("20", item.fields.get("model"));
		// images[0] holds exactly the recorded bytes, and the list has two entries.
		assertTrue(Arrays.equals(video, phone.server.file(item.images.get(0))));
		assertEquals(2, item.images.size());

		Activity found = search(home, "座椅");
		String page = phone.webPage(found.findViewById(R.id.video_webview));
		assertTrue(page, page.contains("宝马座椅清洗视频") && page.contains("视频") && page.contains("免费"));
	}

	/** The HTML a screen last handed to its WebView. */
	private static String handed(WebView web) {
		// getLastLoadDataWithBaseURL stays null until the screen calls loadDataWithBaseURL; only
		// its data part is returned.
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** Taps a tab and waits for the page it loads into the WebView. */
	private static String tab(Activity a, int id, WebView web) {
		String before = handed(web);
		tap(a, id);
		// Compares by reference, so any new String handed to the WebView counts as the new page,
		// even one with equal text.
		waitFor(() -> handed(web) != null && handed(web) != before);
		return handed(web);
	}

	private Activity centre(Activity home) throws Exception {
		// layout_aboutmes opens the personal centre, where shop and my-data start.
		tap(home, R.id.layout_aboutmes);
		return phone.follow(home);
	}

	@Test
	public void shopListsMyItemsOnAndOffSaleAndOpensThem() throws Exception {
		String onSale = publish("奥迪A4L刹车片更换", "刹车", "30");
		String offSale = publish("喷漆调色", "喷漆", "0");
		// The second item is taken off sale directly on the server.
		phone.server.dataItem(offSale).fields.put("on_sale", "0");
		String other = phone.server.addUser("13700000003", PW, "老孙");
		// A third user's item, retitled 别人的资料, must never show in the seller's shop.
		phone.server.addDataItem(other, phone.server.dataItem(onSale).fields, Arrays.asList("x.jpg")).fields.put("title", "别人的资料");
		Activity centre = centre(phone.home(SELLER, PW));
		tap(centre, R.id.jishi_history_order_layout);
		Activity shop = phone.follow(centre);
		assertTrue(shop instanceof ShopManageActivity);
		WebView web = shop.findViewById(R.id.webview_myshop_product_manage);
		waitFor(() -> handed(web) != null);
		String all = handed(web);
		// The shop hands its HTML to the WebView with url_shop_datamanage as the base URL instead
		// of loading a URL.
		assertEquals(Mitenia_Url.url_shop_datamanage, shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(all, all.contains("奥迪A4L刹车片更换") && all.contains("喷漆调色") && !all.contains("别人的资料"));
		// The sale tab keeps only on-sale items; the unsale tab keeps off-sale ones marked 已下架.
		String sale = tab(shop, R.id.tv_shop_product_sale, web);
		assertTrue(sale, sale.contains("奥迪A4L刹车片更换") && !sale.contains("喷漆调色"));
		String unsale = tab(shop, R.id.tv_shop_product_unsale, web);
		assertTrue(unsale, !unsale.contains("奥迪A4L刹车片更换") && unsale.contains("喷漆调色") && unsale.contains("已下架"));

		// An off-sale item still opens in Video_Data_ShowActivity with its steps.
		tapLink(web, link(unsale, "data_id=" + offSale));
		Activity item = phone.follow(shop);
		assertTrue(item instanceof Video_Data_ShowActivity);
		assertTrue(phone.webPage(item.findViewById(R.id.video_webview)).contains("喷漆调色的步骤"));
	}

	@Test
	public void myDataShowsWhatIPublishedAndOpenedAndItsOtherTabs() throws Exception {
		String mine = publish("奥迪A4L刹车片更换", "刹车", "30");
		Activity centre = centre(phone.home(SELLER, PW));
		tap(centre, R.id.layout_mydata);
		Activity my = phone.follow(centre);
		assertTrue(my instanceof MyDataManageActivity);
		WebView web = my.findViewById(R.id.webview_mydata_manage);
		// My-data loads url_product_latest by URL, not handed HTML.
		assertEquals(Mitenia_Url.url_product_latest, shadowOf(web).getLastLoadedUrl());
		String page = phone.webPage(web);
		// Before any item is opened, the page lists the seller's own item under 我发布的 and shows
		// 暂无浏览记录.
		assertTrue(page, page.contains("我发布的") && page.contains("奥迪A4L刹车片更换") && page.contains("暂无浏览记录"));

		tapLink(web, link(page, "data_id=" + mine));
		Activity item = phone.follow(my);
		assertTrue(phone.webPage(item.findViewById(R.id.video_webview)).contains("奥迪A4L刹车片更换的步骤"));
		String again = phone.webPage(web);
		// After the item is opened, it must also appear after the 最近浏览 heading.
		assertTrue(again, again.indexOf("奥迪A4L刹车片更换", again.indexOf("最近浏览")) > 0);

		// The pending-payment and cart tabs show their empty-state texts.
		tap(my, R.id.tv_wait_pay);
		assertTrue(phone.webPage(web).contains("暂无待付款的资料"));
		tap(my, R.id.tv_shop_car);
		assertTrue(phone.webPage(web).contains("购物车里还没有资料"));
	}

	@Test
	public void categoryScreenSearchesByTextAndByBrandModelAndSystem() throws Exception {
		String brakes = publish("奥迪A4L刹车片更换", "刹车", "30");
		String paint = publish("喷漆调色", "喷漆", "0");
		// Paint gets another model, system and catego, and a third item is a video, so each filter
		// below has something to exclude.
		phone.server.dataItem(paint).fields.put("model", "21");
		phone.server.dataItem(paint).fields.put("system", "70");
		phone.server.dataItem(paint).fields.put("catego", "2");
		phone.server.dataItem(publish("奥迪A4L刹车视频", "刹车", "10")).fields.put("data_type", "2");
		phone.home(BUYER, PW);
		// Started directly with data_type 1 after home has signed the buyer in, so the video item
		// stays off this screen.
		Activity cat = phone.start(new Intent(phone.app, New_Data_Category_Activity.class).putExtra("data_type", 1));
		WebView web = cat.findViewById(R.id.webview_product);
		waitFor(() -> handed(web) != null);
		String all = handed(web);
		assertTrue(all, all.contains("奥迪A4L刹车片更换") && all.contains("喷漆调色") && !all.contains("奥迪A4L刹车视频"));
		assertTrue(phone.server.operations.contains("get_category_info_api.php getAllCategory"));

		type(cat, R.id.searchText, "喷漆");
		// SearhDataForBlur runs the text search, and only the item with 喷漆 in it is left.
		String text = tab(cat, R.id.SearhDataForBlur, web);
		assertTrue(text, text.contains("喷漆调色") && !text.contains("奥迪A4L刹车片更换"));

		// The model and system buttons refuse with a toast until a brand and a system type are
		// chosen.
		tap(cat, R.id.chexingbutton);
		assertEquals("请选择品牌", ShadowToast.getTextOfLatestToast());
		tap(cat, R.id.xitongbutton);
		assertEquals("请选择系统类型", ShadowToast.getTextOfLatestToast());
		ListView rows = cat.findViewById(R.id.listView_carstyle);
		// The same list walks brand then model; after the model, the dialog with
		// btn_nianfen_cancel is dismissed before going on to 机电, 制动系统 and 刹车片.
		tap(cat, R.id.pinpaibutton);
		row(rows, "奥迪");
		row(rows, "A4L");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_nianfen_cancel).performClick();
		Phone.idle();
		row(rows, "机电");
		row(rows, "制动系统");
		row(rows, "刹车片");
		// xitongtext shows the last choice in parentheses.
		assertEquals("(刹车片)", ((TextView) cat.findViewById(R.id.xitongtext)).getText().toString());
		// chazhaobutton applies the chosen brand, model and system; paint differs in all three and
		// drops out.
		String chosen = tab(cat, R.id.chazhaobutton, web);
		assertTrue(chosen, chosen.contains("奥迪A4L刹车片更换") && !chosen.contains("喷漆调色"));

		tapLink(web, link(chosen, "data_id=" + brakes));
		Activity item = phone.follow(cat);
		assertTrue(item instanceof Video_Data_ShowActivity);
		assertTrue(phone.webPage(item.findViewById(R.id.video_webview)).contains("奥迪A4L刹车片更换的步骤"));
	}
}

package com.mitenia.jobs;

import static com.mitenia.Phone.link;
import static com.mitenia.Phone.shown;
import static com.mitenia.Phone.tap;
import static com.mitenia.Phone.tapLink;
import static com.mitenia.Phone.type;
import static com.mitenia.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.mitenia.Phone;
import com.mitenia.R;
import com.mitenia.standin.DataRoutes;
import com.prisano.mitenia.jishi.activity.Video_Data_ShowActivity;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Technical data: search and browse (job 15), upload pictures (29) and video (30), my shop (31), my data (32). */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

	private static final String SELLER = "13700000001", BUYER = "13700000002", PW = "secret7";
	private Phone phone;
	private String seller;

	@Before
	public void up() throws Exception {
		phone = new Phone();
		seller = phone.server.addUser(SELLER, PW, "老陈");
		phone.server.addUser(BUYER, PW, "小赵");
	}

	@After
	public void down() {
		phone.close();
	}

	private Activity home(String who) throws Exception {
		Activity home = phone.logIn(who, PW);
		waitFor(() -> shown(home, R.id.showmain));
		return home;
	}

	/** A picture item of the seller, as the upload endpoint stores it (pictures, then the cover). */
	private String publish(String title, String keyword, String price) {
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
		phone.server.storeFile(pic, "picture".getBytes());
		phone.server.storeFile(cover, "cover".getBytes());
		return phone.server.addDataItem(seller, f, Arrays.asList(pic, cover)).id;
	}

	private Activity search(Activity home, String keyword) throws Exception {
		type(home, R.id.checktext, keyword);
		tap(home, R.id.dofind);
		Activity shown = phone.follow(home);
		assertTrue(shown instanceof Video_Data_ShowActivity);
		return shown;
	}

	@Test
	public void searchFindsOtherUsersItemsByKeywordAndOpensTheirPage() throws Exception {
		String brakes = publish("奥迪A4L刹车片更换", "刹车 制动", "30");
		publish("喷漆调色", "喷漆", "0");
		Activity home = home(BUYER);
		Activity result = search(home, "刹车");
		WebView web = result.findViewById(R.id.video_webview);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://www.portal.example/app/api/search_datas.php?OPERATION=search_datas_all&"));
		String page = phone.webPage(web);
		assertTrue(page, page.contains("奥迪A4L刹车片更换") && page.contains("￥30"));
		assertFalse(page.contains("喷漆调色"));

		tapLink(web, link(page, "search_datas_see.php"));
		assertEquals(DataRoutes.SEE + brakes, shadowOf(web).getLastLoadedUrl());
		String item = phone.webPage(web);
		assertTrue(item, item.contains("奥迪A4L刹车片更换的步骤") && item.contains("A4L") && item.contains("刹车片")
				&& item.contains("老陈"));
		assertEquals("picture", phone.fetch(link(item.replace("<img src=", "<img href="), DataRoutes.IMAGES)));

		result.finish();
		Activity none = search(home, "变速箱");
		String empty = phone.webPage(none.findViewById(R.id.video_webview));
		assertTrue(empty, empty.contains("没有找到相关资料"));
		assertFalse(shown(none, R.id.video_error));

		none.finish();
		Thread.sleep(2100); // the data button ignores a second tap within 2 s
		tap(home, R.id.layout_data_search);
		Activity all = phone.follow(home);
		String list = phone.webPage(all.findViewById(R.id.video_webview));
		assertTrue(list, list.contains("奥迪A4L刹车片更换") && list.contains("喷漆调色") && list.contains("免费"));
		assertNotNull(link(list, "data_id=" + brakes));
	}
}

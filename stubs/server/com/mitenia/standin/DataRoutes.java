// Stand-in for the technical data part of the backend (part of StandInServer): the car brand/model/system catalogue
// (get_category_info_api.php get_category_info / getAllCategory, seeded from categories.json beside this file),
// publishing a data item with its pictures or video (android_upload_api.php mitenia_upload_data), and the HTML
// pages the app shows in its WebViews: the data search (search_datas.php), an item's page (search_datas_see.php),
// the seller's shop (shop_datas_manage_index.php) and "my data" (my_datas_index.php, datas_obligation_payment.php,
// my_shop_cart.php). Items live in StandInServer.dataItems; their files are served by the media hosts by name.
package com.mitenia.standin;

import com.mitenia.standin.StandInServer.DataItem;
import com.mitenia.standin.StandInServer.Reply;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataRoutes {

	/** Item page address, as Mitenia_Url.getUrl_show_data builds it. */
	public static final String SEE = "https://www.portal.example/app/api/search_datas_see.php?data_id=";
	/** Host the item pictures and videos are served from (Mitenia_Url.ServerOSS_Images2). */
	public static final String IMAGES = "http://image.portal.example/";
	private static final String SEED = "stubs/server/com/mitenia/standin/categories.json";
	private static final int MAX_FILE = 20 * 1024 * 1024;

	private final StandInServer s;
	private final JSONObject seed;
	/** uid -> ids of the items that user opened, latest last. */
	private final Map<String, List<String>> viewed = new HashMap<String, List<String>>();

	private DataRoutes(StandInServer s) throws IOException, JSONException {
		this.s = s;
		this.seed = new JSONObject(readSeed());
	}

	static void install(StandInServer s) {
		final DataRoutes d;
		try {
			d = new DataRoutes(s);
		} catch (Exception e) {
			throw new IllegalStateException("category seed " + SEED + ": " + e, e);
		}
		d.storeLogos();
		s.route("get_category_info_api.php", "get_category_info", r -> d.categories(r.trimmed("CATEGORY_TYPE"), "get_category_state"));
		s.route("get_category_info_api.php", "getAllCategory", r -> d.categories(null, "state"));
		s.route("android_upload_api.php", "mitenia_upload_data", d::upload);
		s.route("search_datas.php", null, d::search);
		s.route("search_datas_see.php", null, d::see);
		s.route("shop_datas_manage_index.php", null, d::shop);
		s.route("my_datas_index.php", null, d::myData);
		s.route("datas_obligation_payment.php", null, r -> page("待付款", "<p class=\"none\">暂无待付款的资料</p>"));
		s.route("my_shop_cart.php", null, r -> page("购物车", "<p class=\"none\">购物车里还没有资料</p>"));
	}

	private static String readSeed() throws IOException {
		File f = new File(SEED);
		if (f.exists()) {
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		}
		try (InputStream in = DataRoutes.class.getResourceAsStream("categories.json")) {
			if (in == null) {
				throw new IOException("not found");
			}
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A plain logo for each brand that names one (mimage, served by the icon host): one solid colour per brand. */
	private void storeLogos() {
		int[] colours = { 0xc62828, 0x1565c0, 0x2e7d32, 0xef6c00, 0x6a1b9a };
		try {
			JSONArray models = seed.getJSONArray("get_model");
			for (int i = 0, n = 0; i < models.length(); i++) {
				String logo = models.getJSONObject(i).getString("mimage");
				if (models.getJSONObject(i).getInt("mlayer") == 0 && !logo.isEmpty()) {
					BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
					Graphics2D g = img.createGraphics();
					g.setColor(new Color(colours[n++ % colours.length]));
					g.fillRect(0, 0, 48, 48);
					g.dispose();
					ByteArrayOutputStream png = new ByteArrayOutputStream();
					ImageIO.write(img, "png", png);
					s.storeFile(logo, png.toByteArray());
				}
			}
		} catch (JSONException | IOException e) {
			throw new IllegalStateException("brand logos: " + e, e);
		}
	}

	// get_category_info_api.php ----------------------------------------------------------------------------------

	/** The brands and models, and the systems of one work type (all when type is null); row 0 is the root. */
	private Reply categories(String type, String stateKey) throws JSONException {
		JSONArray systems = seed.getJSONArray("get_system");
		JSONArray chosen = new JSONArray();
		for (int i = 0; i < systems.length(); i++) {
			JSONObject row = systems.getJSONObject(i);
			if (type == null || i == 0 || type.equals(row.getString("scategory"))) {
				chosen.put(row);
			}
		}
		if (type != null && chosen.length() <= 1) {
			return Reply.json(StandInServer.obj(stateKey, 2));
		}
		return Reply.json(StandInServer.obj(stateKey, 1, "get_model", seed.getJSONArray("get_model"), "get_system", chosen));
	}

	/** Name of a brand/model mid or system sid in the seed, or "". */
	private String name(String id, boolean model) throws JSONException {
		return seedField(id, model, model ? "mname" : "sname");
	}

	/** Parent id of a model (its brand) or of a child system (its type), or "". */
	private String parent(String id, boolean model) throws JSONException {
		return seedField(id, model, model ? "mpid" : "spid");
	}

	/** That field of the model row mid or system row sid in the seed, or "". */
	private String seedField(String id, boolean model, String field) throws JSONException {
		JSONArray rows = seed.getJSONArray(model ? "get_model" : "get_system");
		for (int i = model ? 0 : 1; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			if (row.getString(model ? "mid" : "sid").equals(id)) {
				return row.getString(field);
			}
		}
		return "";
	}

	// android_upload_api.php mitenia_upload_data ---------------------------------------------------------------

	private Reply upload(Request r) {
		Map<String, String> u = s.sessionUser(r);
		if (u == null) {
			return state(13);
		}
		if ("2".equals(u.get("status"))) {
			return state(14);
		}
		String title = r.trimmed("DATA_TITLE"), keyword = r.trimmed("DATA_KEYWORD"), price = r.trimmed("DATA_PRICE");
		String catego = r.trimmed("catego");
		if (title.isEmpty() || keyword.isEmpty() || !price.matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(price) > 10000
				|| !catego.matches("[1-4]")) {
			return state(13);
		}
		List<String> images = new ArrayList<String>();
		String video = null;
		for (Request.Part p : r.files) {
			if (p.data.length == 0) {
				return state(2);
			}
			if (p.data.length > MAX_FILE) {
				return state(3);
			}
			boolean isVideo = "uploadedfile".equals(p.name);
			String ext = isVideo ? ".mp4" : imageExt(p.data);
			if (ext == null) {
				return state(5);
			}
			String name = s.newFileName("data_" + u.get("uid"), ext);
			s.storeFile(name, p.data);
			if (isVideo) {
				video = name;
			} else {
				images.add(name);
			}
		}
		if (images.isEmpty() || (video == null && images.size() < 2)) {
			return state(2);                                     // pictures need one besides the cover; a video needs its cover
		}
		if (video != null) {
			images.add(0, video);
		}
		Map<String, String> f = new LinkedHashMap<String, String>();
		f.put("title", title);
		f.put("intro", r.trimmed("DATA_INTRO"));
		f.put("keyword", keyword);
		f.put("price", price);
		f.put("year", r.trimmed("C_YEAR"));
		f.put("model", r.trimmed("MITENIA_MODEL"));
		f.put("system", r.trimmed("MITENIA_SYSTEM"));
		f.put("catego", catego);
		f.put("data_type", video == null ? "1" : "2");
		f.put("on_sale", "1");
		f.put("views", "0");
		s.addDataItem(u.get("uid"), f, images);
		return state(11);
	}

	private static String imageExt(byte[] d) {
		if (d.length > 3 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) {
			return ".jpg";
		}
		if (d.length > 8 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
			return ".png";
		}
		return null;
	}

	private static Reply state(int n) {
		return Reply.json(StandInServer.obj("state", n));
	}

	// search_datas.php -------------------------------------------------------------------------------------------

	/**
	 * Items on sale that match: keyword (key_word when SEARCH_TEXT is 1, keyword when fuzzy is 1: every word in the
	 * title, keywords or intro), OPERATION (1/search_datas_all, 2/_hot most viewed first, 3/_free, 4/_charge),
	 * MITENIA_MODEL (a brand matches its models), MITENIA_SYSTEM (a type matches its children), catego, C_YEAR and
	 * DATA_TYPE; empty or "0" values do not filter.
	 */
	private Reply search(Request r) throws JSONException {
		String words = "1".equals(r.trimmed("SEARCH_TEXT")) ? r.trimmed("key_word")
				: "1".equals(r.trimmed("fuzzy")) ? r.trimmed("keyword") : "";
		String op = r.trimmed("OPERATION");
		String model = any(r.trimmed("MITENIA_MODEL")), system = any(r.trimmed("MITENIA_SYSTEM"));
		String catego = any(r.trimmed("catego")), year = any(r.trimmed("C_YEAR")), type = any(r.trimmed("DATA_TYPE"));
		List<DataItem> found = new ArrayList<DataItem>();
		for (DataItem d : s.dataItems) {
			Map<String, String> f = d.fields;
			boolean free = num(f.get("price")) == 0;
			if (!"1".equals(f.get("on_sale")) || !matches(d, words)
					|| ((op.equals("3") || op.equals("search_datas_free")) && !free)
					|| ((op.equals("4") || op.equals("search_datas_charge")) && free)
					|| (model != null && !model.equals(f.get("model")) && !model.equals(parent(f.get("model"), true)))
					|| (system != null && !system.equals(f.get("system")) && !system.equals(parent(f.get("system"), false)))
					|| (catego != null && !catego.equals(f.get("catego"))) || (year != null && !year.equals(f.get("year")))
					|| (type != null && !type.equals(f.get("data_type")))) {
				continue;
			}
			found.add(d);
		}
		if (op.equals("2") || op.equals("search_datas_hot")) {
			found.sort((a, b) -> Double.compare(num(b.fields.get("views")), num(a.fields.get("views"))));
		}
		if (found.isEmpty()) {
			return page("搜索结果", "<p class=\"none\">没有找到相关资料</p>");
		}
		return page("搜索结果", list(found, false));
	}

	private static String any(String v) {
		return v.isEmpty() || v.equals("0") || v.equals("null") ? null : v;
	}

	private static boolean matches(DataItem d, String words) {
		String text = (d.fields.get("title") + " " + d.fields.get("keyword") + " " + d.fields.get("intro")).toLowerCase(Locale.ROOT);
		for (String w : words.toLowerCase(Locale.ROOT).split("[\\s,，;；]+")) {
			if (!w.isEmpty() && !text.contains(w)) {
				return false;
			}
		}
		return true;
	}

	// search_datas_see.php ---------------------------------------------------------------------------------------

	/** The page of one item (data_id); opening it counts a view and joins the viewer's recently viewed list. */
	private Reply see(Request r) throws JSONException {
		DataItem d = s.dataItem(r.trimmed("data_id"));
		if (d == null) {
			return page("资料", "<p class=\"none\">该资料不存在或已删除</p>");
		}
		Map<String, String> f = d.fields;
		f.put("views", Integer.toString((int) num(f.get("views")) + 1));
		Map<String, String> u = s.sessionUser(r);
		if (u != null) {
			List<String> mine = viewed.computeIfAbsent(u.get("uid"), k -> new ArrayList<String>());
			mine.remove(d.id);
			mine.add(d.id);
		}
		Map<String, String> owner = s.liveUser(d.uid);
		StringBuilder b = new StringBuilder();
		b.append("<h2>").append(esc(f.get("title"))).append("</h2>\n");
		b.append("<p class=\"price\">").append(price(f)).append("</p>\n");
		b.append("<p>关键词：").append(esc(f.get("keyword"))).append("</p>\n");
		b.append("<p>车型：").append(esc(name(parent(f.get("model"), true), true))).append(' ')
				.append(esc(name(f.get("model"), true))).append("　年份：").append(esc(f.get("year"))).append("</p>\n");
		b.append("<p>系统：").append(esc(name(f.get("system"), false))).append("</p>\n");
		b.append("<p>上传者：").append(esc(owner == null ? "" : owner.get("Name"))).append("　浏览：").append(f.get("views"))
				.append("</p>\n");
		b.append("<p class=\"intro\">").append(esc(f.get("intro"))).append("</p>\n");
		List<String> files = d.images;
		if ("2".equals(f.get("data_type"))) {
			b.append("<video controls src=\"").append(IMAGES).append(files.get(0)).append("\" poster=\"").append(IMAGES)
					.append(files.get(files.size() - 1)).append("\"></video>\n");
		} else {
			for (String img : files.subList(0, Math.max(files.size() - 1, 0))) {
				b.append("<img src=\"").append(IMAGES).append(img).append("\">\n");
			}
		}
		return page(f.get("title"), b.toString());
	}

	// shop_datas_manage_index.php, my_datas_index.php --------------------------------------------------------------

	/** The session user's items: OPERATION 3 all, 1 on sale, 2 off sale. */
	private Reply shop(Request r) {
		Map<String, String> u = s.sessionUser(r);
		if (u == null) {
			return page("资料管理", "<p class=\"none\">请先登录</p>");
		}
		String op = r.trimmed("OPERATION");
		List<DataItem> mine = new ArrayList<DataItem>();
		for (DataItem d : s.dataItems) {
			String sale = d.fields.get("on_sale");
			if (d.uid.equals(u.get("uid")) && (op.equals("1") ? "1".equals(sale) : op.equals("2") ? !"1".equals(sale) : true)) {
				mine.add(0, d);
			}
		}
		return page("资料管理", mine.isEmpty() ? "<p class=\"none\">暂无资料</p>" : list(mine, true));
	}

	/** The session user's data: what they published, then what they opened lately. */
	private Reply myData(Request r) {
		Map<String, String> u = s.sessionUser(r);
		if (u == null) {
			return page("我的资料", "<p class=\"none\">请先登录</p>");
		}
		List<DataItem> published = new ArrayList<DataItem>();
		for (DataItem d : s.dataItems) {
			if (d.uid.equals(u.get("uid"))) {
				published.add(0, d);
			}
		}
		List<DataItem> seen = new ArrayList<DataItem>();
		for (String id : viewed.getOrDefault(u.get("uid"), new ArrayList<String>())) {
			seen.add(0, s.dataItem(id));
		}
		return page("我的资料", "<h3>我发布的</h3>\n" + (published.isEmpty() ? "<p class=\"none\">暂无资料</p>" : list(published, true))
				+ "<h3>最近浏览</h3>\n" + (seen.isEmpty() ? "<p class=\"none\">暂无浏览记录</p>" : list(seen, false)));
	}

	// HTML -------------------------------------------------------------------------------------------------------

	private static String list(List<DataItem> items, boolean withState) {
		StringBuilder b = new StringBuilder("<ul>\n");
		for (DataItem d : items) {
			Map<String, String> f = d.fields;
			b.append("<li><a href=\"").append(SEE).append(d.id).append("\"><img src=\"").append(IMAGES)
					.append(d.images.get(d.images.size() - 1)).append("\"><b>").append(esc(f.get("title"))).append("</b></a> <span class=\"price\">")
					.append(price(f)).append("</span> <span>").append("2".equals(f.get("data_type")) ? "视频" : "图片")
					.append("</span>");
			if (withState) {
				b.append(" <span>").append("1".equals(f.get("on_sale")) ? "在售" : "已下架").append("</span>");
			}
			b.append("<br><small>").append(esc(f.get("keyword"))).append("</small></li>\n");
		}
		return b.append("</ul>\n").toString();
	}

	private static String price(Map<String, String> f) {
		return num(f.get("price")) == 0 ? "免费" : "￥" + esc(f.get("price"));
	}

	private static Reply page(String title, String body) {
		return Reply.html("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
				+ "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:8px}ul{list-style:none;padding:0}"
				+ "li{padding:8px;border-bottom:1px solid #ccc}img{width:64px;height:64px;margin-right:8px;vertical-align:middle}"
				+ ".price{color:#e8543f}.none{color:#888;text-align:center}</style></head>\n<body>\n" + body + "</body></html>\n");
	}

	/** A stored number (price, views); 0 when absent or not a number. */
	private static double num(String v) {
		try {
			return v == null ? 0 : Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String esc(String t) {
		return t == null ? "" : t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}

// Stand-in for the portal/chat backend: every https host the app names (www.portal.example/app/api/*.php,
// data.chatapp.example/api/*.php, */userchat/search_friends.php, the APK download hosts) and every plain-http
// media host, served in memory from one HttpsServer + HttpServer on 127.0.0.1 and reached through TunnelProxy.
// It keeps real state: RSA key pairs per key id, accounts, sessions (cookie CEMUNGSESSION), auto-login tokens,
// SMS codes (printed, and readable through smsCode), profiles, uploaded portraits, friendships and the version.
// Requests are routed by path only (/app/api/x.php and /api/x.php are the same handler), never by host.
package com.mitenia.standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer implements AutoCloseable {

	/** Handler of one PHP file (or of one OPERATION/ACTION of it). Runs while holding the server's lock. */
	public interface Route {
		Reply handle(Request r) throws Exception;
	}

	/** An HTTP answer. Always sent with Content-Length, never chunked. */
	public static class Reply {
		public final int status;
		public final String contentType;
		public final byte[] body;
		public final Map<String, String> headers = new LinkedHashMap<String, String>();

		public Reply(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body == null ? new byte[0] : body;
		}

		/** 200 with the JSON text of a JSONObject, JSONArray or any value's toString(). */
		public static Reply json(Object json) {
			return new Reply(200, "application/json; charset=UTF-8", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
		}

		public static Reply html(String html) {
			return new Reply(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
		}

		public Reply header(String name, String value) {
			headers.put(name, value);
			return this;
		}
	}

	/** One direction of a friendship (SEARCH_GET_MYFRIEND lists the rows whose UserId is the asker). */
	public static class Friendship {
		public final String UserId;
		public final String FriendId;
		public String Message;
		/** Integer string; "1" = accepted friend. */
		public String State;
		public final String date;

		public Friendship(String userId, String friendId, String message, String state, String date) {
			this.UserId = userId;
			this.FriendId = friendId;
			this.Message = message;
			this.State = state;
			this.date = date;
		}
	}

	/** One published technical data item (android_upload_api.php mitenia_upload_data), shared by the data and Q&A
	 *  endpoints. fields: title, intro, keyword, price, year, model, system, catego, data_type ("1" pictures, "2" video),
	 *  on_sale ("1" on sale, "0" off sale). images: stored file names (served by the media hosts), the cover last. */
	public static class DataItem {
		public final String id;
		public final String uid;
		public final Map<String, String> fields = new LinkedHashMap<String, String>();
		public final List<String> images = new ArrayList<String>();

		public DataItem(String id, String uid) {
			this.id = id;
			this.uid = uid;
		}
	}

	/** The 23 keys of user_info in the login replies, in the order the app reads them. */
	public static final String[] USER_INFO_KEYS = { "RsaKeyVersion", "utype", "status", "uid", "rsaid", "RPUK", "t_data",
			"image", "Name", "RegDt", "tid", "gid", "LoginName", "real_name", "sex", "born", "workage", "sid",
			"introduction", "addrResidt", "addrAncest", "PhoneNo", "idimage" };
	/** Profile keys that update_info_api.php (mitenia_update_info) replaces when present. */
	public static final String[] PROFILE_KEYS = { "Name", "sex", "born", "workage", "real_name", "introduction",
			"addrResidt", "addrAncest", "sid", "tid" };
	private static final long SMS_VALID_MS = 30L * 60 * 1000;
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

	public final TunnelProxy proxy;
	/** The chat's message broker, reached by the qpidsrv stand-in through the system property qpid.broker. */
	public final MessageBroker broker;
	/** One entry per request: "<php file name> <OPERATION or ACTION>", or the file name alone (e.g. "ads.php"). */
	public final List<String> operations = Collections.synchronizedList(new ArrayList<String>());
	public final RsaKeys keys = new RsaKeys();

	private final HttpsServer https;
	private final HttpServer http;
	private final ExecutorService executor;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final SecureRandom random = new SecureRandom();

	// state, guarded by this
	private final Map<String, Map<String, String>> users = new LinkedHashMap<String, Map<String, String>>(); // uid -> fields
	private final Map<String, String> sessions = new HashMap<String, String>();       // CEMUNGSESSION token -> uid
	private final Map<String, String> loginTokens = new HashMap<String, String>();    // login_encrypt -> uid
	private final Map<String, String[]> smsCodes = new HashMap<String, String[]>();   // purpose|phone[|uid] -> {code, expiry}
	private final Map<String, String> lastSms = new HashMap<String, String>();        // phone -> latest code
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();          // stored upload name -> bytes
	/** Friendship table; mutate while synchronized on the server. */
	public final List<Friendship> friendships = new ArrayList<Friendship>();
	/** Published data items, oldest first; mutate while synchronized on the server. */
	public final List<DataItem> dataItems = new ArrayList<DataItem>();
	/** The chat groups (GroupRoutes). */
	public GroupRoutes groups;
	private int nextUid = 10001;
	private int fileSeq;
	private volatile String version;
	private volatile String isupdate = "0";
	private byte[] apk;

	public static StandInServer start() throws IOException {
		return new StandInServer();
	}

	private StandInServer() throws IOException {
		SSLContext ssl = sslContext();
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "standin-http");
				t.setDaemon(true);
				return t;
			}
		});
		HttpHandler handler = new HttpHandler() {
			public void handle(HttpExchange ex) {
				serve(ex);
			}
		};
		InetAddress loopback = InetAddress.getLoopbackAddress();
		https = HttpsServer.create(new InetSocketAddress(loopback, 0), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", handler);
		https.setExecutor(executor);
		http = HttpServer.create(new InetSocketAddress(loopback, 0), 50);
		http.createContext("/", handler);
		http.setExecutor(executor);
		https.start();
		http.start();
		proxy = new TunnelProxy(https.getAddress().getPort(), http.getAddress().getPort());
		broker = MessageBroker.start();
		version = appVersion();
		installRoutes();
		System.out.println("[standin] https 127.0.0.1:" + httpsPort() + ", http 127.0.0.1:" + httpPort()
				+ ", proxy 127.0.0.1:" + proxy.port() + ", Mitenia_APKVersion " + version);
	}

	public int httpsPort() {
		return https.getAddress().getPort();
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	/** Points the JVM's http(s) proxy properties at this server's proxy (read by the JDK on every request), and the
	 *  qpidsrv stand-in at the broker (property qpid.broker). */
	public StandInServer useAsProxy() {
		String port = Integer.toString(proxy.port());
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", port);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		System.setProperty("qpid.broker", broker.address());
		return this;
	}

	public static void clearProxyProperties() {
		for (String k : new String[] { "https.proxyHost", "https.proxyPort", "http.proxyHost", "http.proxyPort", "qpid.broker" }) {
			System.clearProperty(k);
		}
	}

	@Override
	public void close() {
		proxy.close();
		broker.close();
		https.stop(0);
		http.stop(0);
		executor.shutdownNow();
	}

	// ------------------------------------------------------------------------------------------------------------
	// Java API for tests

	/** Announces another version in CHECK_MITENIA_VERSION; isupdate "1" makes the update mandatory. */
	public void setVersion(String version, String isupdate) {
		this.version = version;
		this.isupdate = isupdate;
	}

	public String version() {
		return version;
	}

	/** Latest SMS code sent to that phone (any purpose), or null. */
	public synchronized String smsCode(String phone) {
		return lastSms.get(phone);
	}

	/** Creates an account as registration would (password in plain text, stored as lowercase md5 hex); returns the uid. */
	public synchronized String addUser(String phone, String password, String name) {
		if (userByLogin(phone) != null) {
			throw new IllegalArgumentException("phone already registered: " + phone);
		}
		return createUser(phone, md5(password), name, "1").get("uid");
	}

	/** Copy of the stored fields of the user whose PhoneNo is phone, or null. */
	public synchronized Map<String, String> user(String phone) {
		for (Map<String, String> u : users.values()) {
			if (phone.equals(u.get("PhoneNo"))) {
				return new LinkedHashMap<String, String>(u);
			}
		}
		return null;
	}

	/** Copy of the stored fields of the user with that uid, or null. */
	public synchronized Map<String, String> userById(String uid) {
		Map<String, String> u = users.get(uid);
		return u == null ? null : new LinkedHashMap<String, String>(u);
	}

	/** Banned users (status "2") get login_state 2; unbanning sets status "1". */
	public synchronized void setBanned(String phone, boolean banned) {
		Map<String, String> u = userByLogin(phone);
		if (u == null) {
			throw new IllegalArgumentException("no user with phone " + phone);
		}
		u.put("status", banned ? "2" : "1");
	}

	/** Stored upload bytes by name (e.g. "portrait_10001_1.jpg"), or null. */
	public synchronized byte[] file(String name) {
		return files.get(name);
	}

	/** Stores bytes under a name the http media hosts serve as /<name>. */
	public synchronized void storeFile(String name, byte[] data) {
		files.put(name, data);
	}

	/** A new unique stored-file name: prefix + "_" + n + ext. */
	public synchronized String newFileName(String prefix, String ext) {
		String name;
		do {
			name = prefix + "_" + (++fileSeq) + ext;
		} while (files.containsKey(name));
		return name;
	}

	/** Mutual friendship (State "1"), once per pair. */
	public synchronized void addFriendship(String uidA, String uidB) {
		String now = now();
		if (friendship(uidA, uidB) == null) {
			friendships.add(new Friendship(uidA, uidB, "", "1", now));
		}
		if (friendship(uidB, uidA) == null) {
			friendships.add(new Friendship(uidB, uidA, "", "1", now));
		}
	}

	/** Publishes a data item of that user (as the upload endpoint does); returns it with its new id. */
	public synchronized DataItem addDataItem(String uid, Map<String, String> fields, List<String> images) {
		DataItem d = new DataItem(Integer.toString(dataItems.size() + 1), uid);
		d.fields.putAll(fields);
		d.images.addAll(images);
		dataItems.add(d);
		return d;
	}

	/** The data item with that id, or null. */
	public synchronized DataItem dataItem(String id) {
		for (DataItem d : dataItems) {
			if (d.id.equals(id == null ? null : id.trim())) {
				return d;
			}
		}
		return null;
	}

	/** Sends a notice (utype 101-118) from a sender to a user's queue, as the chat server's system part does. */
	public void notice(String senderUid, String toUid, String utype, String content) {
		broker.send("QUATERIA-" + toUid, senderUid, toUid, content, "1", utype, "");
	}

	public synchronized Friendship friendship(String userId, String friendId) {
		for (Friendship f : friendships) {
			if (f.UserId.equals(userId) && f.FriendId.equals(friendId)) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Adds or replaces a handler: operation null handles every request of that PHP file that has no handler of its
	 * own OPERATION (or ACTION). Lets other parts of the stand-in serve more endpoints on the same server.
	 */
	public synchronized void route(String phpFile, String operation, Route route) {
		routes.put(phpFile + " " + (operation == null ? "*" : operation), route);
	}

	/** The handler of that PHP file and OPERATION (or ACTION), or null: lets another part wrap it. */
	public synchronized Route route(String phpFile, String operation) {
		return routes.get(phpFile + " " + (operation == null ? "*" : operation));
	}

	/** The live stored user of the request's CEMUNGSESSION cookie, or null (call from a Route). */
	public synchronized Map<String, String> sessionUser(Request r) {
		String token = r.cookie("CEMUNGSESSION");
		String uid = token == null ? null : sessions.get(token.trim());
		return uid == null ? null : users.get(uid);
	}

	/** The live stored user by uid, or null (call from a Route). */
	public synchronized Map<String, String> liveUser(String uid) {
		return uid == null ? null : users.get(uid.trim());
	}

	/** The live stored users, oldest first (call from a Route). */
	public synchronized List<Map<String, String>> liveUsers() {
		return new ArrayList<Map<String, String>>(users.values());
	}

	/** Decrypts a field of an authenticated request: with the key named by RSAID, else with the user's own key. */
	public synchronized String decryptForUser(Request r, Map<String, String> user, String field) throws GeneralSecurityException {
		String rsaid = r.trimmed("RSAID");
		GeneralSecurityException failure = null;
		if (!rsaid.isEmpty() && keys.get(rsaid) != null) {
			try {
				return keys.decrypt(rsaid, r.param(field));
			} catch (GeneralSecurityException e) {
				failure = e;
			}
		}
		String own = user == null ? null : user.get("rsaid");
		if (own != null && !own.isEmpty() && !own.equals(rsaid)) {
			return keys.decrypt(own, r.param(field));
		}
		throw failure != null ? failure : new GeneralSecurityException("no key for " + field);
	}

	// ------------------------------------------------------------------------------------------------------------
	// HTTP plumbing

	private void serve(HttpExchange ex) {
		try {
			Request r = Request.parse(ex);
			Reply reply;
			try {
				reply = dispatch(r);
			} catch (Throwable e) {                                                   // a broken handler still answers 200 + JSON
				System.out.println("[standin] " + r.method + " " + r.path + " failed: " + e);
				e.printStackTrace(System.out);
				reply = Reply.json(obj("state", 500, "error", String.valueOf(e)));
			}
			send(ex, reply, "HEAD".equals(r.method));
		} catch (Throwable t) {
			System.out.println("[standin] " + ex.getRequestURI() + " broken: " + t);
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, Reply reply, boolean head) throws IOException {
		Headers h = ex.getResponseHeaders();
		h.set("Content-Type", reply.contentType);
		for (Map.Entry<String, String> e : reply.headers.entrySet()) {
			h.set(e.getKey(), e.getValue());
		}
		if (head) {
			h.set("Content-Length", Integer.toString(reply.body.length));
			ex.sendResponseHeaders(reply.status, -1);
		} else if (reply.body.length == 0) {
			ex.sendResponseHeaders(reply.status, -1);                             // -1: "Content-length: 0", not chunked
		} else {
			ex.sendResponseHeaders(reply.status, reply.body.length);
			OutputStream out = ex.getResponseBody();
			out.write(reply.body);
			out.close();
		}
	}

	private Reply dispatch(Request r) throws Exception {
		String file = r.file;
		if (file.endsWith(".php")) {
			String op = r.trimmed("OPERATION");
			if (op.isEmpty()) {
				op = r.trimmed("ACTION");
			}
			operations.add(op.isEmpty() ? file : file + " " + op);
			synchronized (this) {
				Route route = routes.get(file + " " + op);
				if (route == null) {
					route = routes.get(file + " *");
				}
				if (route == null) {
					return Reply.json(obj("state", 404, "error", "no stand-in for " + file));
				}
				return route.handle(r);
			}
		}
		operations.add(file.isEmpty() ? r.path : file);
		if (r.path.equals("/apk/update.apk") || r.path.equals("/apk/client.apk") || r.path.equals("/apk/app.apk")) {
			byte[] data = apk();
			return data == null ? notFound(r) : ranged(r, data, "application/vnd.android.package-archive");
		}
		byte[] data;
		synchronized (this) {
			data = files.get(file);
		}
		return data == null ? notFound(r) : ranged(r, data, contentType(file));
	}

	private static Reply notFound(Request r) {
		return new Reply(404, "text/plain; charset=UTF-8", ("not found: " + r.path).getBytes(StandardCharsets.UTF_8));
	}

	/** The whole file (200) or one byte range of it (206 + Content-Range); 416 when the range lies outside it. */
	private static Reply ranged(Request r, byte[] data, String type) {
		String range = r.header("Range");
		Reply full = new Reply(200, type, data).header("Accept-Ranges", "bytes");
		if (range == null) {
			return full;
		}
		Matcher m = Pattern.compile("^\\s*bytes\\s*=\\s*(\\d*)\\s*-\\s*(\\d*)\\s*$").matcher(range);
		if (!m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
			return full;                                                              // several ranges or another unit
		}
		long len = data.length;
		long start, end;
		try {
			if (m.group(1).isEmpty()) {
				start = Math.max(0, len - Long.parseLong(m.group(2)));
				end = len - 1;
			} else {
				start = Long.parseLong(m.group(1));
				end = m.group(2).isEmpty() ? len - 1 : Math.min(Long.parseLong(m.group(2)), len - 1);
			}
		} catch (NumberFormatException e) {
			return full;
		}
		if (start >= len || start > end) {
			return new Reply(416, type, null).header("Content-Range", "bytes */" + len);
		}
		byte[] part = new byte[(int) (end - start + 1)];
		System.arraycopy(data, (int) start, part, 0, part.length);
		return new Reply(206, type, part).header("Accept-Ranges", "bytes").header("Content-Range", "bytes " + start + "-" + end + "/" + len);
	}

	private static String contentType(String name) {
		String n = name.toLowerCase(Locale.ROOT);
		if (n.endsWith(".png")) {
			return "image/png";
		} else if (n.endsWith(".gif")) {
			return "image/gif";
		} else if (n.endsWith(".mp4") || n.endsWith(".3gp")) {
			return "video/mp4";
		} else if (n.endsWith(".amr")) {
			return "audio/amr";
		}
		return "image/jpeg";
	}

	private synchronized byte[] apk() throws IOException {
		if (apk == null) {
			InputStream in = StandInServer.class.getResourceAsStream("/update.apk");
			if (in != null) {
				try {
					apk = in.readAllBytes();
				} finally {
					in.close();
				}
			}
		}
		return apk;
	}

	private static SSLContext sslContext() throws IOException {
		String file = System.getProperty("standin.keystore");
		InputStream in = file != null && !file.isEmpty() ? new FileInputStream(file) : StandInServer.class.getResourceAsStream("/standin.p12");
		if (in == null) {
			throw new IOException("stand-in keystore /standin.p12 is not on the classpath (the build makes it; or -Dstandin.keystore=FILE)");
		}
		try {
			char[] pass = "changeit".toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, pass);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			return ctx;
		} catch (GeneralSecurityException e) {
			throw new IOException("stand-in keystore: " + e, e);
		} finally {
			in.close();
		}
	}

	/** The app's versionName: from the Robolectric application, else from src/main/AndroidManifest.xml. */
	private static String appVersion() {
		try {
			android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
			if (app != null) {
				String v = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
				if (v != null) {
					return v;
				}
			}
		} catch (Throwable t) {
			// not inside a Robolectric sandbox
		}
		try {
			String manifest = new String(Files.readAllBytes(new File("src/main/AndroidManifest.xml").toPath()), StandardCharsets.UTF_8);
			Matcher m = Pattern.compile("android:versionName\\s*=\\s*\"([^\"]*)\"").matcher(manifest);
			if (m.find()) {
				return m.group(1);
			}
		} catch (IOException e) {
			// no manifest in the working directory
		}
		return "1.0";
	}

	// ------------------------------------------------------------------------------------------------------------
	// Endpoints

	private void installRoutes() {
		route("initialization_api.php", "get_temporary_id", r -> {
			RsaKeys.Entry key = keys.create("T", null);
			return Reply.json(obj("TEMPORARY_ID", key.id, key.id, key.publicKey));
		});
		route("register_api.php", "mitenia_sendvcode", this::sendRegisterCode);
		route("register_api.php", "mitenia_submit_registr", this::register);
		route("register_api.php", "mitenia_login_submit", this::login);
		route("register_api.php", "mitenia_login_cookie", this::cookieLogin);
		route("users_security_info_api.php", "mitenia_retrieve_password_sendvcode", this::sendResetCode);
		route("users_security_info_api.php", "mitenia_retrieve_password", this::resetPassword);
		route("users_security_info_api.php", "mitenia_update_password", this::updatePassword);
		route("users_security_info_api.php", "mitenia_modify_mobilenum_sendvcode", this::sendRebindCode);
		route("users_security_info_api.php", "mitenia_confirm_modify_mobilenum", this::rebindPhone);
		route("update_info_api.php", "mitenia_update_info", this::updateInfo);
		route("update_info_api.php", "", this::updateInfo);                          // no OPERATION: the same save
		route("android_upload_api.php", "mitenia_upload_portrait", this::uploadPortrait);
		route("ads.php", null, r -> Reply.html(ADS_HTML));
		route("search_friends.php", "CHECK_MITENIA_VERSION", r -> Reply.json(obj("state", 200, "enironment", obj("Mitenia_APKVersion", version, "isupdate", isupdate))));
		route("search_friends.php", "SEARCH_GET_MYFRIEND", this::myFriends);
		route("search_friends.php", null, r -> Reply.json(obj("state", 404)));
		for (final String file : new String[] { "initialization_api.php", "register_api.php", "users_security_info_api.php",
				"update_info_api.php", "android_upload_api.php" }) {
			route(file, null, r -> Reply.json(obj("state", 404, "error", "unknown OPERATION '" + r.trimmed("OPERATION") + "' for " + file)));
		}
		ChatLoginRoutes.install(this);
		QaRoutes.install(this);
		DataRoutes.install(this);
		GroupRoutes.install(this);
		MoneyRoutes.install(this);
		ChatRoutes.install(this);
	}

	private static final String ADS_HTML = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
			+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>ads</title>"
			+ "<style>body{margin:0;font-family:sans-serif}a{display:block;margin:4px;padding:18px 12px;color:#fff;"
			+ "text-decoration:none;font-size:16px;border-radius:4px}.b1{background:#e8543f}.b2{background:#2f7fd8}</style></head>\n"
			+ "<body>\n"
			+ "<a class=\"b1\" href=\"https://www.portal.example/app/api/search_datas_see.php?data_id=1\">热门维修资料 — 发动机故障排查</a>\n"
			+ "<a class=\"b2\" href=\"https://www.portal.example/app/api/search_datas_see.php?data_id=2\">新上架资料 — 车身钣金修复</a>\n"
			+ "</body></html>\n";

	// register_api.php -------------------------------------------------------------------------------------------

	private Reply sendRegisterCode(Request r) {
		String phone;
		try {
			phone = keys.decrypt(r.trimmed("TEMPORARY_RSAID"), r.param("MiWEN")).trim();
		} catch (GeneralSecurityException e) {
			return state("mitenia_sendvcode_msg", 2);
		}
		if (!PHONE.matcher(phone).matches()) {
			return state("mitenia_sendvcode_msg", 2);
		}
		if (userByLogin(phone) != null) {
			return state("mitenia_sendvcode_msg", 3);
		}
		sendSms("register|" + phone, phone);
		return state("mitenia_sendvcode_msg", 1);
	}

	/** UserRegInfos = username;phone;vcode;md5(password);keyId;identity (the username may itself hold ';'). */
	private Reply register(Request r) {
		String keyId = r.trimmed("CIPHER_KEYID");
		String plain;
		try {
			plain = keys.decrypt(keyId, r.param("UserRegInfos"));
		} catch (GeneralSecurityException e) {
			return state("mitenia_submit_registr_msg", 4);
		}
		String[] f = plain.split(";", -1);
		int n = f.length;
		if (n < 6) {
			return state("mitenia_submit_registr_msg", 4);
		}
		String identity = f[n - 1].trim();
		String plainKeyId = f[n - 2].trim();
		String pwdMd5 = f[n - 3].trim().toLowerCase(Locale.ROOT);
		String vcode = f[n - 4].trim();
		String phone = f[n - 5].trim();
		String username = String.join(";", java.util.Arrays.copyOfRange(f, 0, n - 5)).trim();
		if (!plainKeyId.equals(keyId) || username.isEmpty() || pwdMd5.isEmpty() || !PHONE.matcher(phone).matches()
				|| !(identity.equals("1") || identity.equals("2"))) {
			return state("mitenia_submit_registr_msg", 4);
		}
		if (!checkSms("register|" + phone, vcode)) {
			return state("mitenia_submit_registr_msg", 3);
		}
		if (userByLogin(phone) != null || userByName(username) != null) {
			return state("mitenia_submit_registr_msg", 2);
		}
		smsCodes.remove("register|" + phone);
		Map<String, String> u = createUser(phone, pwdMd5, username, identity);
		RsaKeys.Entry key = keys.get(keyId);
		if (key.owner == null) {
			key.owner = u.get("uid");                                                   // the temporary key becomes the user's
		}
		JSONObject info = userInfo(u);
		put(info, "rsaid", key.id);
		put(info, "RPUK", key.publicKey);
		return Reply.json(obj("mitenia_submit_registr_msg", 1, "CEMUNGSESSION", newSession(u), "user_info", info));
	}

	/** LoginInfos = phone;md5(password). */
	private Reply login(Request r) {
		String plain;
		try {
			plain = keys.decrypt(r.trimmed("TEMPORARY_RSAID"), r.param("LoginInfos"));
		} catch (GeneralSecurityException e) {
			return state("login_state", 4);
		}
		int semi = plain.indexOf(';');
		if (semi <= 0 || plain.substring(semi + 1).trim().isEmpty() || plain.substring(0, semi).trim().isEmpty()) {
			return state("login_state", 5);
		}
		Map<String, String> u = userByLogin(plain.substring(0, semi).trim());
		if (u == null || !u.get("pwd_md5").equalsIgnoreCase(plain.substring(semi + 1).trim())) {
			return state("login_state", 3);
		}
		if (banned(u)) {
			return state("login_state", 2);
		}
		ensureKeyAndToken(u);
		return Reply.json(obj("login_state", 1, "CEMUNGSESSION", newSession(u), "login_encrypt", u.get("login_encrypt"),
				"login_time", loginTime(), "user_info", userInfo(u)));
	}

	/** COOKIE = the stable login_encrypt token; "IFSEND " = IFSENDEXIT is accepted and ignored. */
	private Reply cookieLogin(Request r) {
		String uid = loginTokens.get(r.trimmed("COOKIE"));
		Map<String, String> u = uid == null ? null : users.get(uid);
		if (u == null) {
			return state("login_state", 3);
		}
		if (banned(u)) {
			return state("login_state", 2);
		}
		ensureKeyAndToken(u);
		return Reply.json(obj("login_state", 1, "uid", uid, "CEMUNGSESSION", newSession(u), "login_encrypt", u.get("login_encrypt"),
				"login_time", loginTime(), "user_info", userInfo(u)));
	}

	// users_security_info_api.php ------------------------------------------------------------------------------

	private Reply sendResetCode(Request r) {
		String phone;
		try {
			phone = keys.decrypt(r.trimmed("TEMPORARY_RSAID"), r.param("CIPHER_PHONENUMBER")).trim();
		} catch (GeneralSecurityException e) {
			return state("mitenia_retrieve_password_sendvcode_msg", 4);
		}
		if (userByLogin(phone) == null) {
			return state("mitenia_retrieve_password_sendvcode_msg", 3);
		}
		sendSms("reset|" + phone, phone);
		return state("mitenia_retrieve_password_sendvcode_msg", 1);
	}

	/** PwdInfos = phone;vcode;md5(newPassword). */
	private Reply resetPassword(Request r) {
		String plain;
		try {
			plain = keys.decrypt(r.trimmed("TEMPORARY_RSAID"), r.param("PwdInfos"));
		} catch (GeneralSecurityException e) {
			return state("mitenia_retrieve_password_state", 4);
		}
		String[] f = plain.split(";", -1);
		if (f.length != 3 || f[2].trim().isEmpty()) {
			return state("mitenia_retrieve_password_state", 4);
		}
		String phone = f[0].trim();
		Map<String, String> u = userByLogin(phone);
		if (u == null || !checkSms("reset|" + phone, f[1].trim())) {
			return state("mitenia_retrieve_password_state", 3);
		}
		String md5 = f[2].trim().toLowerCase(Locale.ROOT);
		if (md5.equals(u.get("pwd_md5"))) {
			return state("mitenia_retrieve_password_state", 2);
		}
		smsCodes.remove("reset|" + phone);
		u.put("pwd_md5", md5);
		return state("mitenia_retrieve_password_state", 1);
	}

	/** Cookie user; PwdInfos = md5(old);md5(new) under the RSAID (user) key. */
	private Reply updatePassword(Request r) {
		Map<String, String> u = sessionUser(r);
		if (u == null) {
			return state("mitenia_update_password_state", 3);
		}
		String plain;
		try {
			plain = decryptForUser(r, u, "PwdInfos");
		} catch (GeneralSecurityException e) {
			return state("mitenia_update_password_state", 3);
		}
		String[] f = plain.split(";", -1);
		if (f.length != 2 || f[1].trim().isEmpty()) {
			return state("mitenia_update_password_state", 4);
		}
		if (!f[0].trim().equalsIgnoreCase(u.get("pwd_md5"))) {
			return state("mitenia_update_password_state", 2);
		}
		u.put("pwd_md5", f[1].trim().toLowerCase(Locale.ROOT));
		return state("mitenia_update_password_state", 1);
	}

	private Reply sendRebindCode(Request r) {
		Map<String, String> u = sessionUser(r);
		if (u == null) {
			return state("modify_mobilenum_sendvcode_state", 2);
		}
		String phone;
		try {
			phone = decryptForUser(r, u, "CIPHER_PHONENUMBER").trim();
		} catch (GeneralSecurityException e) {
			return state("modify_mobilenum_sendvcode_state", 2);
		}
		if (!PHONE.matcher(phone).matches() || userByLogin(phone) != null) {
			return state("modify_mobilenum_sendvcode_state", 2);
		}
		sendSms("rebind|" + u.get("uid") + "|" + phone, phone);
		return state("modify_mobilenum_sendvcode_state", 1);
	}

	/** Cookie user; MobileInfo = newPhone;vcode;md5(password). The auto-login token stays valid. */
	private Reply rebindPhone(Request r) {
		Map<String, String> u = sessionUser(r);
		String cipher = r.param("MobileInfo");
		if (u == null || cipher == null || cipher.trim().isEmpty() || cipher.trim().equals("null")) {
			return state("mitenia_confirm_modify_mobilenum_state", 4);
		}
		String plain;
		try {
			plain = decryptForUser(r, u, "MobileInfo");
		} catch (GeneralSecurityException e) {
			return state("mitenia_confirm_modify_mobilenum_state", 3);
		}
		String[] f = plain.split(";", -1);
		if (f.length != 3) {
			return state("mitenia_confirm_modify_mobilenum_state", 3);
		}
		String phone = f[0].trim();
		if (userByLogin(phone) != null) {
			return state("mitenia_confirm_modify_mobilenum_state", 2);
		}
		String smsKey = "rebind|" + u.get("uid") + "|" + phone;
		if (!checkSms(smsKey, f[1].trim()) || !f[2].trim().equalsIgnoreCase(u.get("pwd_md5"))) {
			return state("mitenia_confirm_modify_mobilenum_state", 3);
		}
		smsCodes.remove(smsKey);
		u.put("LoginName", phone);
		u.put("PhoneNo", phone);
		return Reply.json(obj("mitenia_confirm_modify_mobilenum_state", 1, "login_encrypt", phone));
	}

	// update_info_api.php, android_upload_api.php ------------------------------------------------------------

	private Reply updateInfo(Request r) {
		Map<String, String> u = sessionUser(r);
		if (u == null) {
			return state("update_info_state", 2);
		}
		for (String k : PROFILE_KEYS) {
			String v = r.param(k);
			if (v != null) {
				u.put(k, v);
			}
		}
		return state("update_info_state", 1);
	}

	private Reply uploadPortrait(Request r) {
		Map<String, String> u = sessionUser(r);
		Request.Part part = r.file("uploadedfile[]");
		if (part == null) {
			part = r.file(null);
		}
		if (u == null || part == null || part.data.length == 0) {
			return state("upload_portrait_state", 2);
		}
		String name = newFileName("portrait_" + u.get("uid"), ".jpg");
		files.put(name, part.data);
		u.put("image", name);
		return Reply.json(obj("upload_portrait_state", 1, "image", name));
	}

	// search_friends.php ------------------------------------------------------------------------------------------

	private Reply myFriends(Request r) {
		String uid = r.trimmed("UserId");
		JSONArray list = new JSONArray();
		for (Friendship f : friendships) {
			Map<String, String> friend = users.get(f.FriendId);
			if (!f.UserId.equals(uid) || friend == null) {
				continue;
			}
			list.put(obj("FriendId", f.FriendId, "Message", f.Message, "State", f.State, "date", f.date,
					"sex", friend.get("sex"), "Name", friend.get("Name"), "image", friend.get("image"),
					"PhoneNo", friend.get("PhoneNo"), "LoginName", friend.get("LoginName"), "utype", friend.get("utype"),
					"status", friend.get("status"), "RegDt", friend.get("RegDt")));
		}
		return Reply.json(list);
	}

	// ------------------------------------------------------------------------------------------------------------
	// state helpers (called with the lock held)

	public Map<String, String> createUser(String phone, String pwdMd5, String name, String utype) {
		String uid = Integer.toString(nextUid++);
		Map<String, String> u = new LinkedHashMap<String, String>();
		u.put("uid", uid);
		u.put("Name", name);
		u.put("LoginName", phone);
		u.put("PhoneNo", phone);
		u.put("pwd_md5", pwdMd5.toLowerCase(Locale.ROOT));
		u.put("sex", "1");
		u.put("t_data", "0");
		u.put("image", "null");
		u.put("status", "1");
		u.put("utype", utype);
		u.put("RegDt", now());
		u.put("RsaKeyVersion", "1");
		for (String k : new String[] { "tid", "gid", "real_name", "born", "workage", "sid", "introduction", "addrResidt",
				"addrAncest", "idimage", "rsaid", "login_encrypt" }) {
			u.put(k, "");
		}
		users.put(uid, u);
		return u;
	}

	/** A permanent key pair (rsaid) and a stable auto-login token, each made once per user. */
	public void ensureKeyAndToken(Map<String, String> u) {
		if (u.get("rsaid").isEmpty() || keys.get(u.get("rsaid")) == null) {
			u.put("rsaid", keys.create("U", u.get("uid")).id);
		}
		if (u.get("login_encrypt").isEmpty()) {
			String token = randomHex(20);
			u.put("login_encrypt", token);
			loginTokens.put(token, u.get("uid"));
		}
	}

	private JSONObject userInfo(Map<String, String> u) {
		JSONObject o = new JSONObject();
		RsaKeys.Entry key = keys.get(u.get("rsaid"));
		for (String k : USER_INFO_KEYS) {
			String v = k.equals("RPUK") ? (key == null ? "" : key.publicKey) : u.get(k);
			put(o, k, v == null ? "" : v);
		}
		return o;
	}

	private String newSession(Map<String, String> u) {
		String token = randomHex(16);
		sessions.put(token, u.get("uid"));
		return token;
	}

	public Map<String, String> userByLogin(String phone) {
		for (Map<String, String> u : users.values()) {
			if (phone.equals(u.get("PhoneNo")) || phone.equals(u.get("LoginName"))) {
				return u;
			}
		}
		return null;
	}

	public Map<String, String> userByName(String name) {
		for (Map<String, String> u : users.values()) {
			if (name.equals(u.get("Name"))) {
				return u;
			}
		}
		return null;
	}

	private static boolean banned(Map<String, String> u) {
		return "0".equals(u.get("status")) || "2".equals(u.get("status"));
	}

	public void sendSms(String key, String phone) {
		String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
		smsCodes.put(key, new String[] { code, Long.toString(System.currentTimeMillis() + SMS_VALID_MS) });
		lastSms.put(phone, code);
		System.out.println("[standin] SMS to " + phone + ": " + code);
	}

	private boolean checkSms(String key, String code) {
		String[] c = smsCodes.get(key);
		return c != null && c[0].equals(code) && System.currentTimeMillis() < Long.parseLong(c[1]);
	}

	/** Checks a code sendSms made under that key and consumes it when it is right. */
	public boolean useSms(String key, String code) {
		return checkSms(key, code) && smsCodes.remove(key) != null;
	}

	private String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format(Locale.ROOT, "%02x", x & 0xff));
		}
		return sb.toString();
	}

	static String md5(String s) {
		try {
			byte[] d = java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte x : d) {
				sb.append(String.format(Locale.ROOT, "%02x", x & 0xff));
			}
			return sb.toString();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
	}

	/** Unix seconds: QuateRiaService compares pref logintime with Integer.parseInt. */
	private static String loginTime() {
		return Long.toString(System.currentTimeMillis() / 1000);
	}

	private static Reply state(String key, int value) {
		return Reply.json(obj(key, value));
	}

	/** A JSONObject from key, value, key, value, ... (org.json's checked JSONException made unchecked). */
	public static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			put(o, (String) kv[i], kv[i + 1]);
		}
		return o;
	}

	private static void put(JSONObject o, String k, Object v) {
		try {
			o.put(k, v == null ? JSONObject.NULL : v);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}

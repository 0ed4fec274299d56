// Stand-in for the chat server's friend part: the ACTIONs of userchat/search_friends.php that find people, send,
// accept and refuse friend requests, show a profile and load an anonymous sender, plus the chat picture upload
// (userchat/send_message.php, QuateRiaConfig.Url_Send_Message) and the forced logout: when an account logs in
// again through the login form, the user's queue gets the utype-50 message whose content is the new login time.
// The image host also serves the expressions the talk window offers: face_1..8.gif and mario_1..4.gif, placeholder
// art made here (one solid disc each, in its own colour).
// Friendships are the server's Friendship table (SEARCH_GET_MYFRIEND reads it); pending requests and uploaded
// chat files are kept here, per account, in memory. Messages go through the server's MessageBroker.
package com.mitenia.standin;

import com.mitenia.standin.StandInServer.Friendship;
import com.mitenia.standin.StandInServer.Reply;
import com.mitenia.standin.StandInServer.Route;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.mitenia.standin.StandInServer.obj;

public class ChatRoutes {
	/** The system sender the app's code names. */
	public static final String SYSTEM_SENDER = "100000000";

	/** A friend request waiting for an answer: from UserId to FriendId. */
	public static class FriendRequest {
		public final String UserId;
		public final String FriendId;
		public final String Message;
		public final String date;

		FriendRequest(String userId, String friendId, String message, String date) {
			UserId = userId;
			FriendId = friendId;
			Message = message;
			this.date = date;
		}
	}

	private final StandInServer s;
	/** Pending friend requests, oldest first; guarded by the server. */
	public final List<FriendRequest> requests = new ArrayList<FriendRequest>();
	/** Uploaded chat files by uploader uid; guarded by the server. */
	public final Map<String, List<String>> chatFiles = new HashMap<String, List<String>>();
	/** Login time of the latest form login per uid; guarded by the server. */
	private final Map<String, String> loginTimes = new HashMap<String, String>();

	private ChatRoutes(StandInServer s) {
		this.s = s;
	}

	/** The chat routes of that server (installed with it). */
	public static ChatRoutes of(StandInServer s) {
		return INSTANCES.get(s);
	}

	private static final Map<StandInServer, ChatRoutes> INSTANCES = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<StandInServer, ChatRoutes>());

	static void install(final StandInServer s) {
		final ChatRoutes c = new ChatRoutes(s);
		INSTANCES.put(s, c);
		for (int i = 1; i <= 12; i++) {
			s.storeFile((i <= 8 ? "face_" + i : "mario_" + (i - 8)) + ".gif", disc(Color.HSBtoRGB(i / 12f, 0.8f, 0.9f)));
		}
		s.route("search_friends.php", "SEARCH_NEW_FRIEND", c::searchNewFriend);
		s.route("search_friends.php", "FRIEND_SEND_REQUEST", c::sendRequest);
		s.route("search_friends.php", "SEARCH_MYNEW_FRIEND", c::myNewFriends);
		s.route("search_friends.php", "FRIEND_ACCEPT_REQUEST", c::acceptRequest);
		s.route("search_friends.php", "GET_FRIEND_BASEINFO", c::baseInfo);
		s.route("search_friends.php", "FRIEND_DELETE_MYFRIEND", c::deleteFriend);
		s.route("search_friends.php", "GET_ANONYMOUS_FRIEND", c::anonymousFriend);
		s.route("search_friends.php", "GET_FRIEND_INFO_IN_GROUP", c::friendInfo);
		s.route("send_message.php", null, c::upload);
		final Route login = s.route("register_api.php", "mitenia_login_submit");
		s.route("register_api.php", "mitenia_login_submit", r -> c.forceLogout(login.handle(r)));
	}

	// ------------------------------------------------------------------------------------------------------------
	// Java API for tests: the other client

	/** Sends a one-to-one message as the client of fromUid would (utype 1), e.g. msgType "2" with a picture name. */
	public void sendChat(String fromUid, String toUid, String content, String msgType) {
		String potrait;
		synchronized (s) {
			potrait = s.liveUser(fromUid).get("image");
		}
		s.broker.send("QUATERIA-" + toUid, fromUid, toUid, content, msgType, "1", potrait);
	}

	/** Sends a friend request as the client of fromUid does: FRIEND_SEND_REQUEST, then the utype-4 message. */
	public void requestFriend(String fromUid, String toUid, String message) {
		String name;
		synchronized (s) {
			requests.add(new FriendRequest(fromUid, toUid, message, now()));
			name = s.liveUser(fromUid).get("Name");
		}
		s.broker.send("QUATERIA-" + toUid, fromUid, toUid, "好友“" + name + "”请求你加为好友", "1", "4", "");
	}

	/** Stores a chat file as an upload of that user would; returns its name on the media hosts. */
	public String storeChatFile(String uid, String ext, byte[] data) {
		synchronized (s) {
			String name = s.newFileName("chat_" + uid, ext);
			s.storeFile(name, data);
			files(uid).add(name);
			return name;
		}
	}

	/** The pending request from one user to another, or null. */
	public FriendRequest request(String fromUid, String toUid) {
		synchronized (s) {
			for (FriendRequest f : requests) {
				if (f.UserId.equals(fromUid) && f.FriendId.equals(toUid)) {
					return f;
				}
			}
			return null;
		}
	}

	// ------------------------------------------------------------------------------------------------------------
	// Routes (called with the server's lock held)

	/** PhoneNumber matches the phone exactly, name a part of the nickname. */
	private Reply searchNewFriend(Request r) {
		String phone = r.param("PhoneNumber");
		String name = r.trimmed("name");
		JSONArray list = new JSONArray();
		for (Map<String, String> u : s.liveUsers()) {
			boolean match = phone != null ? phone.trim().equals(u.get("PhoneNo")) : !name.isEmpty() && u.get("Name").contains(name);
			if (match) {
				list.put(obj("uid", u.get("uid"), "sex", u.get("sex"), "image", u.get("image"), "Name", u.get("Name"),
						"LoginName", u.get("LoginName"), "PhoneNo", u.get("PhoneNo"), "real_name", u.get("real_name"),
						"utype", u.get("utype"), "status", u.get("status"), "RegDt", u.get("RegDt")));
			}
		}
		if (list.length() == 0) {
			return new Reply(200, "text/plain; charset=UTF-8", "IsEmpty".getBytes(StandardCharsets.UTF_8));
		}
		return Reply.json(list);
	}

	/** 201 when already friends or a request between the two is waiting. */
	private Reply sendRequest(Request r) {
		String uid = r.trimmed("UserId");
		String friend = r.trimmed("FriendId");
		if (s.liveUser(uid) == null || s.liveUser(friend) == null || uid.equals(friend)) {
			return Reply.json(obj("state", 400));
		}
		if (s.friendship(uid, friend) != null || request(uid, friend) != null || request(friend, uid) != null) {
			return Reply.json(obj("state", 201));
		}
		requests.add(new FriendRequest(uid, friend, r.trimmed("Message"), now()));
		return Reply.json(obj("state", 200));
	}

	/** The requests waiting for UserId: the requesters as SEARCH_NEW_FRIEND lists people, with Message and date; "IsEmpty" when none. */
	private Reply myNewFriends(Request r) {
		String uid = r.trimmed("UserId");
		JSONArray list = new JSONArray();
		for (FriendRequest f : requests) {
			Map<String, String> u = s.liveUser(f.UserId);
			if (f.FriendId.equals(uid) && u != null) {
				list.put(obj("uid", f.UserId, "sex", u.get("sex"), "image", u.get("image"), "Name", u.get("Name"),
						"LoginName", u.get("LoginName"), "PhoneNo", u.get("PhoneNo"), "real_name", u.get("real_name"),
						"utype", u.get("utype"), "status", u.get("status"), "RegDt", u.get("RegDt"), "Message", f.Message, "date", f.date));
			}
		}
		if (list.length() == 0) {
			return new Reply(200, "text/plain; charset=UTF-8", "IsEmpty".getBytes(StandardCharsets.UTF_8));
		}
		return Reply.json(list);
	}

	/** UserId accepts the request FriendId sent: both become friends. */
	private Reply acceptRequest(Request r) {
		String uid = r.trimmed("UserId");
		String friend = r.trimmed("FriendId");
		FriendRequest f = request(friend, uid);
		if (f == null) {
			return Reply.json(obj("state", 201));
		}
		requests.remove(f);
		s.addFriendship(uid, friend);
		return Reply.json(obj("state", 200));
	}

	private Reply baseInfo(Request r) {
		Map<String, String> u = s.liveUser(r.trimmed("FriendId"));
		if (u == null) {
			return Reply.json(obj("state", 201));
		}
		return Reply.json(obj("state", 200, "members", obj("image", u.get("image"), "Name", u.get("Name"), "uid", u.get("uid"),
				"sex", u.get("sex"), "born", u.get("born"), "LoginName", u.get("LoginName"), "introduction", u.get("introduction"))));
	}

	private Reply deleteFriend(Request r) {
		String uid = r.trimmed("UserId");
		String friend = r.trimmed("FriendId");
		for (Iterator<Friendship> it = s.friendships.iterator(); it.hasNext();) {
			Friendship f = it.next();
			if ((f.UserId.equals(uid) && f.FriendId.equals(friend)) || (f.UserId.equals(friend) && f.FriendId.equals(uid))) {
				it.remove();
			}
		}
		return Reply.json(obj("state", 200));
	}

	/** A flat object, no state; a user that does not exist gets "{}" (the app reads nothing from it). */
	private Reply anonymousFriend(Request r) {
		Map<String, String> u = s.liveUser(r.trimmed("anonFriendId"));
		if (u == null) {
			return Reply.json(new JSONObject());
		}
		return Reply.json(obj("uid", u.get("uid"), "Name", u.get("Name"), "LoginName", u.get("LoginName"), "image", u.get("image"),
				"RegDt", u.get("RegDt"), "introduction", u.get("introduction"), "status", u.get("status"), "born", u.get("born"),
				"utype", Integer.parseInt(u.get("utype")), "sex", Integer.parseInt(u.get("sex"))));
	}

	/** The friendship as FriendId holds it (UserId = FriendId's uid, so the app keys the contact by it), with FriendId's profile. */
	private Reply friendInfo(Request r) {
		String uid = r.trimmed("UserId");
		String friend = r.trimmed("FriendId");
		Friendship f = s.friendship(friend, uid);
		Map<String, String> u = s.liveUser(friend);
		if (f == null || u == null) {
			return Reply.json(obj("state", 201));
		}
		return Reply.json(obj("state", 200, "FriendInfo", obj("id", friend, "UserId", friend, "FriendId", uid, "Message", f.Message,
				"State", Integer.parseInt(f.State), "date", f.date, "sex", Integer.parseInt(u.get("sex")), "Name", u.get("Name"),
				"image", u.get("image"), "PhoneNo", u.get("PhoneNo"), "LoginName", u.get("LoginName"),
				"utype", Integer.parseInt(u.get("utype")), "status", Integer.parseInt(u.get("status")), "RegDt", u.get("RegDt"))));
	}

	/** A picture of a chat (part uploadedfile[]) from UserId: kept and served by the media hosts under its new name. */
	private Reply upload(Request r) {
		String uid = r.trimmed("UserId");
		Request.Part part = r.file(null);
		if (s.liveUser(uid) == null || part == null || part.data.length == 0) {
			return Reply.json(obj("state", 400));
		}
		String name = s.newFileName("chat_" + uid, ".jpg");
		s.storeFile(name, part.data);
		files(uid).add(name);
		return Reply.json(obj("state", 200, "content", name));
	}

	/** After a form login: a second login of the same account tells the first device, by the new login time. */
	private Reply forceLogout(Reply reply) throws Exception {
		JSONObject o = new JSONObject(new String(reply.body, StandardCharsets.UTF_8));
		if (o.optInt("login_state") == 1) {
			String uid = o.getJSONObject("user_info").getString("uid");
			String time = o.getString("login_time");
			if (loginTimes.put(uid, time) != null) {
				s.broker.send("QUATERIA-" + uid, SYSTEM_SENDER, uid, time, "1", "50", "");
			}
		}
		return reply;
	}

	/** A 48x48 GIF: a disc of that colour on white. */
	private static byte[] disc(int rgb) {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 48; y++) {
			for (int x = 0; x < 48; x++) {
				img.setRGB(x, y, (x - 24) * (x - 24) + (y - 24) * (y - 24) < 400 ? rgb : 0xffffff);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "gif", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	private List<String> files(String uid) {
		List<String> l = chatFiles.get(uid);
		if (l == null) {
			l = new ArrayList<String>();
			chatFiles.put(uid, l);
		}
		return l;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
	}
}

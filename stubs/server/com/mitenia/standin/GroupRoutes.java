// Stand-in for the chat server's group part: the group ACTIONs of userchat/search_friends.php (GetAllOfMyChatGroups,
// CreateChatGroup, SEARCH_CHATGROUP, AnonRequest2ChatGroup, GetMembersChatGroup, GetMemberOfChatGroup,
// GET_GROUP_SPECIFIED_MEMBERS_BY_BATCH, InviteUser2ChatGroup, DelFromChatGroup, ModifyChatGroupName,
// ModifyChatGroupDescpt, ReleaseChatGroup). It keeps the groups (gid, creator, name, description, image, date),
// their member rows (a row stays, marked out, when its member leaves or is removed) and the join requests, and keeps
// the broker's group address QUATERIA_CHATGROUP_<gid> bound to exactly the member queues QUATERIA-<uid> in the group.
package com.mitenia.standin;

import static com.mitenia.standin.StandInServer.obj;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupRoutes {

	/** One group. Mutate while synchronized on the server. */
	public static class Group {
		public final String gid;
		public final String creator;
		public String gname;
		public String gdespt;
		public String image = "null";                                   // no picture, as the users' "image"
		public final String dt;
		/** uid -> member row, in joining order. */
		public final Map<String, Member> members = new LinkedHashMap<String, Member>();
		/** uids that asked to join (AnonRequest2ChatGroup) and are not in the group. */
		public final Set<String> requests = new LinkedHashSet<String>();

		Group(String gid, String creator, String gname, String gdespt, String dt) {
			this.gid = gid;
			this.creator = creator;
			this.gname = gname;
			this.gdespt = gdespt;
			this.dt = dt;
		}

		public List<String> memberIds() {
			List<String> ids = new ArrayList<String>();
			for (Member m : members.values()) {
				if (m.inGroup) {
					ids.add(m.uid);
				}
			}
			return ids;
		}
	}

	/** A member row: its own id, the user and whether the user is still in the group. */
	public static class Member {
		public final String id;
		public final String uid;
		public boolean inGroup = true;

		Member(String id, String uid) {
			this.id = id;
			this.uid = uid;
		}
	}

	private final StandInServer s;
	/** gid -> group, oldest first. */
	public final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	private int nextGid = 501;
	private int nextRow = 1;

	private GroupRoutes(StandInServer s) {
		this.s = s;
	}

	static GroupRoutes install(final StandInServer s) {
		final GroupRoutes g = new GroupRoutes(s);
		s.groups = g;
		for (final String action : new String[] { "GetAllOfMyChatGroups", "CreateChatGroup", "SEARCH_CHATGROUP",
				"AnonRequest2ChatGroup", "GetMembersChatGroup", "GetMemberOfChatGroup", "GET_GROUP_SPECIFIED_MEMBERS_BY_BATCH",
				"InviteUser2ChatGroup", "DelFromChatGroup", "ModifyChatGroupName", "ModifyChatGroupDescpt", "ReleaseChatGroup" }) {
			s.route("search_friends.php", action, r -> StandInServer.Reply.json(g.handle(action, r)));
		}
		return g;
	}

	/** The group with that id, or null (tests: synchronize on the server while reading it). */
	public Group group(String gid) {
		synchronized (s) {
			return gid == null ? null : groups.get(gid.trim());
		}
	}

	/** Makes a group as CreateChatGroup does (for tests that start from an existing group); returns its gid. */
	public String createGroup(String creator, String gname, String gdespt, String... members) {
		synchronized (s) {
			Group g = new Group(Integer.toString(nextGid++), creator, gname, gdespt, now());
			groups.put(g.gid, g);
			join(g, creator);
			for (String id : members) {
				join(g, id);
			}
			return g.gid;
		}
	}

	private JSONObject handle(String action, Request r) throws Exception {
		switch (action) {
		case "GetAllOfMyChatGroups": {
			String uid = r.trimmed("UserId");
			JSONArray list = new JSONArray();
			for (Group g : groups.values()) {
				if (in(g, uid)) {
					list.put(info(g).put("admin", g.creator.equals(uid) ? 1 : 2));
				}
			}
			return list.length() == 0 ? obj("state", 201) : obj("state", 200, "Groups", list.toString());
		}
		case "CreateChatGroup": {
			String uid = r.trimmed("UserId");
			List<String> ids = ids(r.trimmed("MembersID"));
			ids.remove(uid);
			if (s.liveUser(uid) == null || ids.isEmpty() || !allUsers(ids)) {
				return obj("state", 201);
			}
			String name = r.trimmed("ChatGpName");
			ids.add(0, uid);
			if (name.isEmpty()) { // no name given: the first members' names
				StringBuilder b = new StringBuilder();
				for (int i = 0; i < ids.size() && i < 3; i++) {
					b.append(i == 0 ? "" : "、").append(s.liveUser(ids.get(i)).get("Name"));
				}
				name = b.toString();
			}
			Group g = new Group(Integer.toString(nextGid++), uid, name, r.param("GpDescript"), now());
			groups.put(g.gid, g);
			for (String id : ids) {
				join(g, id);
			}
			return obj("state", 200, "members", String.join(",", ids), "Gid", g.gid, "GroupInfo", info(g).toString(),
					"MembersInfo", members(g, ids, "Uname").toString());
		}
		case "SEARCH_CHATGROUP": {
			String key = r.trimmed("GroupName");
			JSONArray list = new JSONArray();
			for (Group g : groups.values()) {
				if (!key.isEmpty() && (g.gid.equals(key) || g.gname.contains(key))) {
					list.put(info(g));
				}
			}
			return list.length() == 0 ? obj("state", 201) : obj("state", 200, "GroupInfo", list.toString());
		}
		case "AnonRequest2ChatGroup": {
			Group g = groups.get(r.trimmed("Gid"));
			String uid = r.trimmed("FriendId");
			if (g == null || s.liveUser(uid) == null || !g.creator.equals(r.trimmed("Create_ID"))) {
				return obj("state", 202);
			}
			if (in(g, uid) || !g.requests.add(uid)) {
				return obj("state", 201);
			}
			return obj("state", 200);
		}
		case "GetMembersChatGroup": {
			Group g = groups.get(r.trimmed("Gid"));
			if (g == null) {
				return obj("state", 202);
			}
			return obj("state", 200, "GroupInfo", info(g).toString(), "GroupMembers", members(g, g.memberIds(), "Uname"));
		}
		case "GetMemberOfChatGroup": {
			Group g = groups.get(r.trimmed("Gid"));
			String uid = r.trimmed("UserId");
			if (g == null || g.members.get(uid) == null) {
				return obj("state", 201, "MemberInfo", "");
			}
			return obj("state", 200, "MemberInfo", members(g, ids(uid), "Name").getJSONObject(0).toString());
		}
		case "GET_GROUP_SPECIFIED_MEMBERS_BY_BATCH": {
			Group g = groups.get(r.trimmed("Gid"));
			if (g == null) {
				return obj("state", 201, "GpMembersInfo", "[]");
			}
			List<String> known = new ArrayList<String>();
			for (String id : ids(r.trimmed("GpMemberIds"))) {
				if (g.members.get(id) != null) {
					known.add(id);
				}
			}
			return obj("state", 200, "GpMembersInfo", members(g, known, "Name").toString());
		}
		case "InviteUser2ChatGroup": {
			Group g = groups.get(r.trimmed("Gid"));
			List<String> ids = ids(r.trimmed("UserIds"));
			if (g == null || !in(g, r.trimmed("UserId"))) {
				return obj("state", 401);
			}
			if (ids.isEmpty() || !allUsers(ids)) {
				return obj("state", 201);
			}
			for (String id : ids) {
				if (in(g, id)) {
					return obj("state", 306);
				}
			}
			for (String id : ids) {
				join(g, id);
			}
			return obj("state", 200, "members", members(g, ids, "Uname").toString());
		}
		case "DelFromChatGroup": {
			Group g = groups.get(r.trimmed("Gid"));
			String uid = r.trimmed("UserId");
			List<String> ids = ids(r.trimmed("UserIds"));
			if (g == null || !in(g, uid) || ids.isEmpty()) {
				return obj("state", 202);
			}
			if (ids.size() == 1 && ids.get(0).equals(uid)) { // a member leaves; the creator dissolves instead
				if (g.creator.equals(uid)) {
					return obj("state", 202);
				}
				leave(g, uid);
				return obj("state", 201, "members", uid);
			}
			if (!g.creator.equals(uid) || ids.contains(uid)) {
				return obj("state", 403);
			}
			for (String id : ids) {
				if (!in(g, id)) {
					return obj("state", 202);
				}
			}
			for (String id : ids) {
				leave(g, id);
			}
			return obj("state", 200, "members", String.join(",", ids));
		}
		case "ModifyChatGroupName":
		case "ModifyChatGroupDescpt": {
			Group g = groups.get(r.trimmed("Gid"));
			if (g == null || !g.creator.equals(r.trimmed("UserId"))) {
				return obj("state", 201);
			}
			if (action.equals("ModifyChatGroupName")) {
				g.gname = r.param("ChatGroupName");
			} else {
				g.gdespt = r.param("ChatGroupDespt");
			}
			return obj("state", 200);
		}
		default: { // ReleaseChatGroup
			Group g = groups.get(r.trimmed("Gid"));
			if (g == null || !g.creator.equals(r.trimmed("UserId"))) {
				return obj("state", 201);
			}
			String members = String.join(",", g.memberIds());
			groups.remove(g.gid);
			s.broker.deleteAddress(MessageBroker.GROUP_PREFIX + g.gid);
			return obj("state", 200, "members", members);
		}
		}
	}

	private static boolean in(Group g, String uid) {
		Member m = g.members.get(uid);
		return m != null && m.inGroup;
	}

	/** Adds (or brings back) a member and binds the member's queue to the group address. */
	private void join(Group g, String uid) {
		Member m = g.members.get(uid);
		if (m == null) {
			g.members.put(uid, new Member(Integer.toString(nextRow++), uid));
		} else {
			m.inGroup = true;
		}
		g.requests.remove(uid);
		s.broker.bind(MessageBroker.GROUP_PREFIX + g.gid, "QUATERIA-" + uid);
	}

	private void leave(Group g, String uid) {
		g.members.get(uid).inGroup = false;
		s.broker.unbind(MessageBroker.GROUP_PREFIX + g.gid, "QUATERIA-" + uid);
	}

	private boolean allUsers(List<String> ids) {
		for (String id : ids) {
			if (s.liveUser(id) == null) {
				return false;
			}
		}
		return true;
	}

	private static JSONObject info(Group g) {
		return obj("gid", g.gid, "creator_id", g.creator, "gname", g.gname, "gdespt", g.gdespt, "image", g.image,
				"mcount", g.memberIds().size(), "dt", g.dt);
	}

	/** Member rows {id, UserId, <nameKey>, image} of these users. */
	private JSONArray members(Group g, List<String> ids, String nameKey) {
		JSONArray list = new JSONArray();
		for (String id : ids) {
			Map<String, String> u = s.liveUser(id);
			list.put(obj("id", g.members.get(id).id, "UserId", id, nameKey, u.get("Name"), "image", u.get("image")));
		}
		return list;
	}

	private static List<String> ids(String csv) {
		List<String> ids = new ArrayList<String>();
		for (String id : csv.split(",")) {
			if (!id.trim().isEmpty() && !ids.contains(id.trim())) {
				ids.add(id.trim());
			}
		}
		return ids;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
	}
}

// Stand-in for the portal's money, appeal and announcement endpoints and the chat server's sender lookup:
// transaction_record_api.php (mitenia_access_account, mitenia_withdraw_cash, mitenia_bind_account,
// mitenia_transaction_record), appeal_api.php (appeal_list, appeal_cp_detail, appeal_content),
// get_category_info_api.php get_users_info (the announcement list, JSON body) and search_friends.php
// GET_ANONYMOUS_FRIEND_BY_BATCH. It keeps, per user, the balance, the bound Alipay account, the income and
// withdrawal records and the complaints against the user's data items, and sends the notices these events imply
// (114 withdrawal, 102 an appeal's result) to QUATERIA-<uid>. money-seed.txt beside this file seeds balances,
// complaints (each against a data item it publishes in the shared store) and announcements.
package com.mitenia.standin;

import com.mitenia.standin.StandInServer.DataItem;
import com.mitenia.standin.StandInServer.Reply;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoneyRoutes {

	/** The platform's own account: sender of the notices the stand-in's events imply. */
	public static final String PLATFORM_UID = "100000001";
	public static final String PLATFORM_NAME = "系统通知";
	private static final File SEED = new File("stubs/server/com/mitenia/standin/money-seed.txt");
	private static final Map<StandInServer, MoneyRoutes> INSTANCES = Collections.synchronizedMap(new WeakHashMap<StandInServer, MoneyRoutes>());

	private final StandInServer s;
	// state, guarded by s
	private final Map<String, BigDecimal> balances = new HashMap<String, BigDecimal>();      // uid -> balance
	private final Map<String, String> accounts = new HashMap<String, String>();              // uid -> Alipay account
	private final Map<String, List<Map<String, Object>>> records = new HashMap<String, List<Map<String, Object>>>();
	/** Complaints, oldest first: cp_id, uid, data_id, cp_time, cp_reason, cp_state, cp_out_time, cp_tt_cl, app_time,
	 *  app_reason, out_time, app_tt_cl (times in unix seconds, "" until set). */
	private final List<Map<String, String>> complaints = new ArrayList<Map<String, String>>();
	private final List<String> announcements = new ArrayList<String>();
	private final List<String[]> seeds = new ArrayList<String[]>();
	private final Set<String> seeded = new HashSet<String>();
	private int nextRecord = 1;

	private MoneyRoutes(StandInServer s) {
		this.s = s;
	}

	/** Registers the endpoints on the server (called once from StandInServer.installRoutes). */
	static void install(StandInServer s) {
		final MoneyRoutes m = new MoneyRoutes(s);
		m.readSeed();
		INSTANCES.put(s, m);
		s.route("transaction_record_api.php", "mitenia_access_account", m::accessAccount);
		s.route("transaction_record_api.php", "mitenia_withdraw_cash", m::withdraw);
		s.route("transaction_record_api.php", "mitenia_bind_account", m::bindAccount);
		s.route("transaction_record_api.php", "mitenia_transaction_record", m::transactionRecord);
		s.route("appeal_api.php", "appeal_list", m::appealList);
		s.route("appeal_api.php", "appeal_cp_detail", m::appealDetail);
		s.route("appeal_api.php", "appeal_content", m::appeal);
		s.route("get_category_info_api.php", "get_users_info", m::announcements);
		s.route("search_friends.php", "GET_ANONYMOUS_FRIEND_BY_BATCH", m::senders);
	}

	/** The money and appeal part of that server. */
	public static MoneyRoutes of(StandInServer s) {
		return INSTANCES.get(s);
	}

	// ------------------------------------------------------------------------------------------------------------
	// Java API for tests

	/** Balance of the user, two decimals. */
	public String balance(String uid) {
		synchronized (s) {
			return money(balanceOf(uid));
		}
	}

	public void setBalance(String uid, String amount) {
		synchronized (s) {
			balanceOf(uid);
			balances.put(uid, new BigDecimal(amount));
		}
	}

	/** The bound Alipay account, or null. */
	public String account(String uid) {
		synchronized (s) {
			seed(s.liveUser(uid));
			return accounts.get(uid);
		}
	}

	/** Binds an Alipay account, as AlipayLoginActivity does. */
	public void setAccount(String uid, String account) {
		synchronized (s) {
			seed(s.liveUser(uid));
			accounts.put(uid, account);
		}
	}

	/** Files a complaint against a data item of the user, already ruled by the platform (state 2); returns cp_id. */
	public String addComplaint(String uid, String dataId, String reason, String ruling) {
		synchronized (s) {
			return complaint(uid, dataId, reason, ruling).get("cp_id");
		}
	}

	/** Copy of a complaint's fields, or null. */
	public Map<String, String> complaint(String cpId) {
		synchronized (s) {
			Map<String, String> c = complaintById(cpId);
			return c == null ? null : new LinkedHashMap<String, String>(c);
		}
	}

	/** The complaints held for a user (seeds applied), oldest first: their cp_ids. */
	public List<String> complaintsOf(String uid) {
		synchronized (s) {
			seed(s.liveUser(uid));
			List<String> ids = new ArrayList<String>();
			for (Map<String, String> c : complaints) {
				if (c.get("uid").equals(uid)) {
					ids.add(c.get("cp_id"));
				}
			}
			return ids;
		}
	}

	/** Appeals a ruled complaint (state 2 to 3), as appeal_content does. */
	public void fileAppeal(String cpId, String reason) {
		synchronized (s) {
			Map<String, String> c = complaintById(cpId);
			c.put("cp_state", "3");
			c.put("app_reason", reason);
			c.put("app_time", unixNow());
		}
	}

	/** Rules on an appeal in progress (state 3): 4 upheld or 5 rejected, and tells the user (notice 102). */
	public void resolveAppeal(String cpId, boolean upheld, String result) {
		Map<String, String> c;
		synchronized (s) {
			c = complaintById(cpId);
			if (c == null || !"3".equals(c.get("cp_state"))) {
				throw new IllegalStateException("no appeal in progress for complaint " + cpId);
			}
			c.put("cp_state", upheld ? "4" : "5");
			c.put("app_tt_cl", result);
			c.put("out_time", unixNow());
		}
		s.notice(PLATFORM_UID, c.get("uid"), "102", cpId + ";" + (upheld ? "申诉成功：" : "申诉失败：") + result);
	}

	// ------------------------------------------------------------------------------------------------------------
	// transaction_record_api.php

	private Reply accessAccount(Request r) {
		Map<String, String> u = s.sessionUser(r);
		if (u == null) {
			return state("access_account_state", 3);
		}
		String uid = u.get("uid");
		String account = accounts.get(uid);
		return Reply.json(StandInServer.obj("access_account_state", 1, "account", account == null ? "" : account,
				"balance", money(balanceOf(uid))));
	}

	/** "MoneyPwd " = RSA(amount;md5(password)) under the user's own key (no RSAID is sent). */
	private Reply withdraw(Request r) {
		Map<String, String> u = s.sessionUser(r);
		if (u == null) {
			return state("withdraw_cash_state", 2);
		}
		String uid = u.get("uid");
		String plain;
		try {
			plain = s.decryptForUser(r, u, "MoneyPwd");
		} catch (GeneralSecurityException e) {
			return state("withdraw_cash_state", 5);
		}
		String[] f = plain.split(";", -1);
		if (f.length != 2) {
			return state("withdraw_cash_state", 5);
		}
		if (!f[1].trim().equalsIgnoreCase(u.get("pwd_md5"))) {
			return state("withdraw_cash_state", 3);
		}
		int amount;
		try {
			amount = Integer.parseInt(f[0].trim());
		} catch (NumberFormatException e) {
			return state("withdraw_cash_state", 5);
		}
		BigDecimal balance = balanceOf(uid);
		if (amount < 200 || amount > 5000 || balance.compareTo(BigDecimal.valueOf(amount)) < 0) {
			return state("withdraw_cash_state", 5);
		}
		String account = accounts.get(uid);
		if (account == null || account.isEmpty()) {
			return state("withdraw_cash_state", 2);
		}
		String month = new SimpleDateFormat("yyyy-MM", Locale.ROOT).format(new Date());
		for (Map<String, Object> rec : recordsOf(uid)) {
			if ("提现".equals(rec.get("incomType")) && ((String) rec.get("incomTime")).startsWith(month)) {
				return state("withdraw_cash_state", 4);                              // one withdrawal a month
			}
		}
		balances.put(uid, balance.subtract(BigDecimal.valueOf(amount)));
		Map<String, Object> rec = record(uid, BigDecimal.valueOf(-amount), "提现", "提现到支付宝 " + account, account);
		s.notice(PLATFORM_UID, uid, "114", rec.get("incomID") + ";提现申请已受理：" + amount + "元，将转入支付宝 " + account);
		return state("withdraw_cash_state", 1);
	}

	/** ACCOUNT, REAL_NAME, AccountPwd = RSA(md5(login password)). */
	private Reply bindAccount(Request r) {
		Map<String, String> u = s.sessionUser(r);
		if (u == null) {
			return state("bind_account_state", 2);
		}
		String pwd;
		try {
			pwd = s.decryptForUser(r, u, "AccountPwd");
		} catch (GeneralSecurityException e) {
			return state("bind_account_state", 3);
		}
		if (!pwd.trim().equalsIgnoreCase(u.get("pwd_md5"))) {
			return state("bind_account_state", 3);
		}
		String account = r.trimmed("ACCOUNT");
		if (account.isEmpty() || r.trimmed("REAL_NAME").isEmpty()) {
			return state("bind_account_state", 2);
		}
		seed(u);
		accounts.put(u.get("uid"), account);
		return state("bind_account_state", 1);
	}

	private Reply transactionRecord(Request r) {
		Map<String, String> u = s.sessionUser(r);
		if (u == null) {
			return state("transaction_record_state", 3);
		}
		seed(u);
		List<Map<String, Object>> list = recordsOf(u.get("uid"));
		if (list.isEmpty()) {
			return state("transaction_record_state", 2);
		}
		JSONArray a = new JSONArray();
		for (int i = list.size() - 1; i >= 0; i--) {                                    // newest first
			a.put(new JSONObject(list.get(i)));
		}
		return Reply.json(StandInServer.obj("transaction_record_state", 1, "transaction_record", a));
	}

	// ------------------------------------------------------------------------------------------------------------
	// appeal_api.php

	private Reply appealList(Request r) {
		Map<String, String> u = s.sessionUser(r);
		if (u == null) {
			return Reply.json(StandInServer.obj("appeal_list_state", "2"));
		}
		seed(u);
		JSONArray a = new JSONArray();
		for (Map<String, String> c : complaints) {
			if (c.get("uid").equals(u.get("uid"))) {
				a.put(StandInServer.obj("cp_id", c.get("cp_id"), "cp_time", c.get("cp_time"), "cp_reason", c.get("cp_reason"),
						"cp_state", c.get("cp_state"), "cp_out_time", c.get("cp_out_time"), "cp_tt_cl", c.get("cp_tt_cl"),
						"app_time", c.get("app_time"), "app_reason", c.get("app_reason"), "out_time", c.get("out_time"),
						"app_tt_cl", c.get("app_tt_cl")));
			}
		}
		if (a.length() == 0) {
			return Reply.json(StandInServer.obj("appeal_list_state", "2"));
		}
		return Reply.json(StandInServer.obj("appeal_list_state", "1", "appeal_list", a));
	}

	private Reply appealDetail(Request r) {
		Map<String, String> u = s.sessionUser(r);
		Map<String, String> c = complaintById(r.trimmed("CP_ID"));
		if (u == null || c == null || !c.get("uid").equals(u.get("uid"))) {
			return state("appeal_cp_detail_state", 2);
		}
		DataItem d = s.dataItem(c.get("data_id"));
		String title = d == null ? "" : String.valueOf(d.fields.get("title"));
		return Reply.json(StandInServer.obj("appeal_cp_detail_state", 1, "appeal_cp_detail", StandInServer.obj("title", title,
				"data_id", c.get("data_id"), "cp_time", c.get("cp_time"), "cp_reason", c.get("cp_reason"),
				"cp_out_time", c.get("cp_out_time"), "cp_tt_cl", c.get("cp_tt_cl"))));
	}

	private Reply appeal(Request r) {
		Map<String, String> u = s.sessionUser(r);
		Map<String, String> c = complaintById(r.trimmed("CP_ID"));
		String reason = r.trimmed("APP_RS");
		if (u == null || c == null || !c.get("uid").equals(u.get("uid")) || !"2".equals(c.get("cp_state")) || reason.isEmpty()) {
			return state("appeal_state", 2);
		}
		c.put("cp_state", "3");
		c.put("app_reason", reason);
		c.put("app_time", unixNow());
		return state("appeal_state", 1);
	}

	// ------------------------------------------------------------------------------------------------------------
	// get_category_info_api.php get_users_info, search_friends.php GET_ANONYMOUS_FRIEND_BY_BATCH

	/** JSON body {OPERATION, RSAID}; no cookie, so the user is the owner of the RSAID key. */
	private Reply announcements(Request r) {
		RsaKeys.Entry key = s.keys.get(r.trimmed("RSAID"));
		JSONArray a = new JSONArray();
		if (key == null || key.owner == null || s.liveUser(key.owner) == null) {
			return Reply.json(StandInServer.obj("user_info", 1, "system_category_info", a));
		}
		for (int i = 0; i < announcements.size(); i++) {
			a.put(StandInServer.obj("newId", i + 1, "title", announcements.get(i)));
		}
		return Reply.json(StandInServer.obj("user_info", a.length() == 0 ? 2 : 0, "system_category_info", a));
	}

	private Reply senders(Request r) {
		JSONArray a = new JSONArray();
		for (String id : r.trimmed("anonFriendIds").split(",")) {
			id = id.trim();
			if (id.equals(PLATFORM_UID)) {
				a.put(StandInServer.obj("uid", id, "image", "null", "Name", PLATFORM_NAME));
			} else if (s.liveUser(id) != null) {
				Map<String, String> u = s.liveUser(id);
				a.put(StandInServer.obj("uid", id, "image", u.get("image"), "Name", u.get("Name")));
			}
		}
		return Reply.json(StandInServer.obj("state", "200", "AnonFriendsInfo", a));
	}

	// ------------------------------------------------------------------------------------------------------------
	// state (called with the server's lock held)

	private BigDecimal balanceOf(String uid) {
		seed(s.liveUser(uid));
		BigDecimal b = balances.get(uid);
		return b == null ? BigDecimal.ZERO : b;
	}

	private List<Map<String, Object>> recordsOf(String uid) {
		List<Map<String, Object>> list = records.get(uid);
		if (list == null) {
			records.put(uid, list = new ArrayList<Map<String, Object>>());
		}
		return list;
	}

	private Map<String, Object> record(String uid, BigDecimal money, String type, String project, String alipay) {
		Map<String, Object> rec = new LinkedHashMap<String, Object>();
		rec.put("incomID", nextRecord++);
		rec.put("incomMoney", money.doubleValue());
		rec.put("incomType", type);
		rec.put("incomProject", project);
		rec.put("incomTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
		rec.put("alipay_ID", alipay == null ? "" : alipay);
		recordsOf(uid).add(rec);
		return rec;
	}

	private Map<String, String> complaint(String uid, String dataId, String reason, String ruling) {
		long now = System.currentTimeMillis() / 1000;
		Map<String, String> c = new LinkedHashMap<String, String>();
		c.put("cp_id", Integer.toString(complaints.size() + 1));
		c.put("uid", uid);
		c.put("data_id", dataId);
		c.put("cp_time", Long.toString(now - 2 * 86400));
		c.put("cp_reason", reason);
		c.put("cp_state", "2");
		c.put("cp_out_time", Long.toString(now - 86400));
		c.put("cp_tt_cl", ruling);
		for (String k : new String[] { "app_time", "app_reason", "out_time", "app_tt_cl" }) {
			c.put(k, "");
		}
		complaints.add(c);
		return c;
	}

	private Map<String, String> complaintById(String cpId) {
		for (Map<String, String> c : complaints) {
			if (c.get("cp_id").equals(cpId == null ? null : cpId.trim())) {
				return c;
			}
		}
		return null;
	}

	/** Lines "balance<TAB>phone<TAB>amount", "complaint<TAB>phone<TAB>data title<TAB>reason<TAB>ruling",
	 *  "announce<TAB>title"; '#' starts a comment. */
	private void readSeed() {
		if (!SEED.isFile()) {
			return;
		}
		try {
			for (String line : Files.readAllLines(SEED.toPath(), StandardCharsets.UTF_8)) {
				if (line.trim().isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\t");
				if (f[0].equals("announce")) {
					announcements.add(f[1]);
				} else {
					seeds.add(f);
				}
			}
		} catch (IOException e) {
			System.out.println("[standin] " + SEED + ": " + e);
		}
	}

	/** Applies the seed lines naming the user's phone, once per user. */
	private void seed(Map<String, String> u) {
		if (u == null || !seeded.add(u.get("uid"))) {
			return;
		}
		String uid = u.get("uid");
		for (String[] f : seeds) {
			if (!f[1].equals(u.get("PhoneNo"))) {
				continue;
			}
			if (f[0].equals("balance")) {
				balances.put(uid, new BigDecimal(f[2]));
			} else if (f[0].equals("complaint")) {
				Map<String, String> fields = new LinkedHashMap<String, String>();
				fields.put("title", f[2]);
				fields.put("data_type", "1");
				fields.put("on_sale", "0");
				complaint(uid, s.addDataItem(uid, fields, new ArrayList<String>()).id, f[3], f[4]);
			}
		}
	}

	private static String money(BigDecimal b) {
		return b.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
	}

	private static String unixNow() {
		return Long.toString(System.currentTimeMillis() / 1000);
	}

	private static Reply state(String key, int value) {
		return Reply.json(StandInServer.obj(key, value));
	}
}

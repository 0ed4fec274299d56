// Stand-in for the exchange centre (交流中心) of the backend: exchange_center_api.php on the portal host
// (www.portal.example/app/api, Mitenia_Url.url_exchange_center) and on the upload host (data.chatapp.example/api,
// QuateRiaConfig.url_exchange_center / url_submit_news_questions). It keeps the questions, answers, likes and
// adoptions of every account in memory, stores the uploaded photos, video covers and videos under unique names
// that the plain-http image and video hosts serve, and sends the asker a notice (utype 117, "qt_id;text") when
// a new answer arrives. Shared data items (answers of type 3) come from StandInServer.dataItems.
package com.mitenia.standin;

import com.mitenia.standin.StandInServer.DataItem;
import com.mitenia.standin.StandInServer.Reply;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class QaRoutes {

	/** One question: qt_cid 1 机电, 2 喷漆, 3 美容, 4 钣金; qt_type "1" video, "2" photos; qt_state 0 open, 1 adopted. */
	public static class Question {
		public final int id;
		public final String uid;
		public final String cid;
		public final String content;
		public final String type;
		/** Stored file names joined by ';' (photos, or "<cover>;<video>"). */
		public final String fastdfs;
		/** Unix seconds. */
		public final long time;
		public int state;
		public String adoptAwId = "";

		Question(int id, String uid, String cid, String content, String type, String fastdfs) {
			this.id = id;
			this.uid = uid;
			this.cid = cid;
			this.content = content;
			this.type = type;
			this.fastdfs = fastdfs;
			this.time = System.currentTimeMillis() / 1000;
		}
	}

	/** One answer: aw_type "2" text and photos, "3" a shared data item (title, data_id, its image). */
	public static class Answer {
		public final int id;
		public final int qtId;
		public final String uid;
		public final String content;
		public final String type;
		public final String fastdfs;
		public final String title;
		public final String dataId;
		public final String time;
		/** Users who liked it. */
		public final Set<String> lauds = new LinkedHashSet<String>();

		Answer(int id, int qtId, String uid, String content, String type, String fastdfs, String title, String dataId) {
			this.id = id;
			this.qtId = qtId;
			this.uid = uid;
			this.content = content;
			this.type = type;
			this.fastdfs = fastdfs;
			this.title = title;
			this.dataId = dataId;
			this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date());
		}
	}

	private static final Map<StandInServer, QaRoutes> INSTALLED = Collections.synchronizedMap(new WeakHashMap<StandInServer, QaRoutes>());
	private static final String PHP = "exchange_center_api.php";

	private final StandInServer s;
	// state, guarded by the server
	private final List<Question> questions = new ArrayList<Question>();
	private final List<Answer> answers = new ArrayList<Answer>();

	private QaRoutes(StandInServer s) {
		this.s = s;
	}

	static void install(StandInServer s) {
		final QaRoutes q = new QaRoutes(s);
		INSTALLED.put(s, q);
		for (final String op : new String[] { "newest_qt_area", "hot_qt_area", "cold_qt_area" }) {
			s.route(PHP, op, r -> q.list(r, op));
		}
		s.route(PHP, "exchange_want_answer", q::wantAnswer);
		s.route(PHP, "exchange_question_id", q::detail);
		s.route(PHP, "arraignment_question", q::ask);
		s.route(PHP, "mitenia_question_answer", q::answer);
		s.route(PHP, "mitenia_answer_laud", q::laud);
		s.route(PHP, "mitenia_adopt_answer", q::adopt);
		s.route(PHP, "question_share", q::share);
		s.route(PHP, "mitenia_my_question", q::myQuestions);
		s.route(PHP, null, r -> Reply.json(StandInServer.obj("state", 404, "error", "unknown OPERATION '" + r.trimmed("OPERATION") + "' for " + PHP)));
	}

	// ------------------------------------------------------------------------------------------------------------
	// Java API for tests

	/** The exchange centre of that server. */
	public static QaRoutes of(StandInServer s) {
		return INSTALLED.get(s);
	}

	/** Posts a text question of that user in an area (1..4), as the ask screen does without pictures. */
	public Question ask(String uid, String cid, String content) {
		return ask(uid, cid, content, "2", "");
	}

	/** Posts a question of a type ("1" video, "2" pictures) with its stored files, as {@link Question#fastdfs} holds them. */
	public Question ask(String uid, String cid, String content, String type, String fastdfs) {
		synchronized (s) {
			Question q = new Question(questions.size() + 1, uid, cid, content, type, fastdfs);
			questions.add(q);
			return q;
		}
	}

	/** The question with that id, or null. */
	public Question question(int id) {
		synchronized (s) {
			return id >= 1 && id <= questions.size() ? questions.get(id - 1) : null;
		}
	}

	/** Copy of the answers to a question, oldest first. */
	public List<Answer> answers(int qtId) {
		synchronized (s) {
			List<Answer> l = new ArrayList<Answer>();
			for (Answer a : answers) {
				if (a.qtId == qtId) {
					l.add(a);
				}
			}
			return l;
		}
	}

	// ------------------------------------------------------------------------------------------------------------
	// Endpoints (called with the server's lock held)

	private Reply list(Request r, String op) {
		JSONArray items = page(sorted(r.trimmed("QT_CID"), op), number(r.trimmed("PAGE_NUM"), 8), number(r.trimmed("QT_PAGE"), 1));
		return Reply.json(StandInServer.obj("qt_state", items.length() > 0 ? 1 : 2, "more_qt_content", items));
	}

	/** The first 5 of the hot, newest and coldest lists. */
	private Reply wantAnswer(Request r) {
		String cid = r.trimmed("QT_CID");
		return Reply.json(StandInServer.obj("want_answer_state", 1, "hot_qt", page(sorted(cid, "hot_qt_area"), 5, 1),
				"newest_qt", page(sorted(cid, "newest_qt_area"), 5, 1), "cold_qt", page(sorted(cid, "cold_qt_area"), 5, 1)));
	}

	private Reply detail(Request r) {
		Question q = question(number(r.trimmed("QT_ID"), 0));
		if (q == null) {
			return Reply.json(StandInServer.obj("question_id_state", "2"));
		}
		Map<String, String> me = s.sessionUser(r);
		JSONArray lauded = new JSONArray();
		JSONArray rows = new JSONArray();
		for (Answer a : answers(q.id)) {
			if (me != null && a.lauds.contains(me.get("uid"))) {
				lauded.put(StandInServer.obj("aw_id", Integer.toString(a.id)));
			}
			rows.put(StandInServer.obj("aw_id", Integer.toString(a.id), "aw_content", a.content, "aw_fastdfs", a.fastdfs,
					"aw_time", a.time, "uid", a.uid, "aw_type", a.type, "aw_laud", Integer.toString(a.lauds.size()),
					"image", image(a.uid), "title", a.title, "data_id", a.dataId));
		}
		JSONObject d = StandInServer.obj("qt_id", Integer.toString(q.id), "qt_content", q.content, "uid", q.uid,
				"qt_type", q.type, "image", image(q.uid), "qt_fastdfs", q.fastdfs, "qt_state", q.state,
				"adopt_aw_id", q.adoptAwId);
		return Reply.json(StandInServer.obj("question_id_state", "1", "question_detail", d, "answer_laud", lauded,
				"answer_detail", rows));
	}

	/** QT_TYPE "2": up to 8 photos uploadedfile[]; "1": the video uploadedfile and its cover. */
	private Reply ask(Request r) {
		Map<String, String> me = s.sessionUser(r);
		String content = r.trimmed("QT_CONTENT");
		String cid = r.trimmed("QT_CID");
		String type = r.trimmed("QT_TYPE");
		if (me == null || content.isEmpty() || !cid.matches("[1-4]") || !(type.equals("1") || type.equals("2"))) {
			return state("arraignment_state", 2);
		}
		String uid = me.get("uid");
		List<String> names = new ArrayList<String>();
		if (type.equals("2")) {
			names = store(r, "uploadedfile[]", "qa_" + uid, ".jpg");
			if (names.size() > 8) {
				return state("arraignment_state", 2);
			}
		} else {
			Request.Part cover = r.file("cover");
			Request.Part video = r.file("uploadedfile");
			if (cover == null || video == null || video.data.length == 0) {
				return state("arraignment_state", 2);
			}
			names.add(store(cover, "qa_cover_" + uid, ".png"));
			names.add(store(video, "qa_video_" + uid, ".mp4"));
		}
		questions.add(new Question(questions.size() + 1, uid, cid, content, type, String.join(";", names)));
		return state("arraignment_state", 1);
	}

	/** AW_TYPE "2": text and photos uploadedfile[]; "3": a shared data item (AW_TITLE, AW_DATA_ID, AW_IMAGES). */
	private Reply answer(Request r) {
		Map<String, String> me = s.sessionUser(r);
		Question q = question(number(r.trimmed("QT_ID"), 0));
		String type = r.trimmed("AW_TYPE");
		String content = r.param("AW_CONTENT") == null ? "" : r.param("AW_CONTENT").trim();
		if (me == null || q == null) {
			return state("question_answer_state", 2);
		}
		String uid = me.get("uid");
		Answer a;
		if (type.equals("3")) {
			DataItem d = s.dataItem(r.trimmed("AW_DATA_ID"));
			if (d == null) {
				return state("question_answer_state", 2);
			}
			a = new Answer(answers.size() + 1, q.id, uid, content, type, r.trimmed("AW_IMAGES"), r.trimmed("AW_TITLE"), d.id);
		} else if (type.equals("2") && !content.isEmpty()) {
			List<String> names = store(r, "uploadedfile[]", "qa_answer_" + uid, ".jpg");
			a = new Answer(answers.size() + 1, q.id, uid, content, type, String.join(";", names), "", "");
		} else {
			return state("question_answer_state", 2);
		}
		answers.add(a);
		if (!q.uid.equals(uid)) {
			s.notice(uid, q.uid, "117", q.id + ";" + me.get("Name") + "回答了您的问题");
		}
		return state("question_answer_state", 1);
	}

	/** Once per user and answer. */
	private Reply laud(Request r) {
		Map<String, String> me = s.sessionUser(r);
		Answer a = answer(number(r.trimmed("AW_ID"), 0));
		if (me == null || a == null || !a.lauds.add(me.get("uid"))) {
			return Reply.json(StandInServer.obj("answer_laud_state", "2"));
		}
		return Reply.json(StandInServer.obj("answer_laud_state", "1"));
	}

	/** Only the asker, once per question, one of its own answers. */
	private Reply adopt(Request r) {
		Map<String, String> me = s.sessionUser(r);
		Question q = question(number(r.trimmed("QT_ID"), 0));
		Answer a = answer(number(r.trimmed("AW_ID"), 0));
		if (me == null || q == null || a == null || a.qtId != q.id || !q.uid.equals(me.get("uid")) || q.state != 0) {
			return Reply.json(StandInServer.obj("answer_adopt_state", "2", "aw_id", ""));
		}
		q.state = 1;
		q.adoptAwId = Integer.toString(a.id);
		return Reply.json(StandInServer.obj("answer_adopt_state", "1", "aw_id", q.adoptAwId));
	}

	/** The user's own data items whose title or keywords hold key_word, newest first, 20 a page; images = the cover. */
	private Reply share(Request r) {
		Map<String, String> me = s.sessionUser(r);
		String key = r.trimmed("key_word");
		List<DataItem> mine = new ArrayList<DataItem>();
		for (DataItem d : s.dataItems) {
			if (me != null && d.uid.equals(me.get("uid")) && (key.isEmpty() || field(d, "title").contains(key) || field(d, "keyword").contains(key))) {
				mine.add(0, d);
			}
		}
		int page = number(r.trimmed("QT_PAGE"), 1);
		JSONArray dt = new JSONArray();
		for (int i = (page - 1) * 20; i < mine.size() && i < page * 20; i++) {
			DataItem d = mine.get(i);
			dt.put(StandInServer.obj("title", field(d, "title"), "data_id", d.id, "images", d.images.isEmpty() ? "" : d.images.get(d.images.size() - 1)));
		}
		return Reply.json(StandInServer.obj("mitenia_state", dt.length() > 0 ? "1" : "2", "total", Integer.toString(mine.size()), "dt", dt));
	}

	private Reply myQuestions(Request r) {
		Map<String, String> me = s.sessionUser(r);
		if (me == null) {
			return Reply.json(StandInServer.obj("qt_state", 2, "more_qt_content", ""));
		}
		List<Question> mine = new ArrayList<Question>();
		for (Question q : questions) {
			if (q.uid.equals(me.get("uid"))) {
				mine.add(0, q);
			}
		}
		int size = number(r.trimmed("PAGE_NUM"), 11);
		int page = number(r.trimmed("QT_PAGE"), 1);
		JSONArray items = new JSONArray();
		for (int i = (page - 1) * size; i < mine.size() && i < page * size; i++) {
			Question q = mine.get(i);
			items.put(StandInServer.obj("qt_id", Integer.toString(q.id), "qt_time", Long.toString(q.time), "qt_type", q.type,
					"qt_content", q.content));
		}
		return Reply.json(StandInServer.obj("qt_state", 1, "more_qt_content", items.length() > 0 ? items : ""));
	}

	// ------------------------------------------------------------------------------------------------------------
	// helpers (lock held)

	/** newest = newest first; hot = most answers, then most likes; cold = fewest answers, oldest first. */
	private List<Question> sorted(String cid, String op) {
		List<Question> l = inArea(cid);
		if (op.equals("hot_qt_area")) {
			Collections.sort(l, new Comparator<Question>() {
				public int compare(Question a, Question b) {
					int c = answerCount(b) - answerCount(a);
					return c != 0 ? c : lauds(b) - lauds(a);
				}
			});
		} else if (op.equals("cold_qt_area")) {
			Collections.reverse(l);
			Collections.sort(l, new Comparator<Question>() {
				public int compare(Question a, Question b) {
					return answerCount(a) - answerCount(b);
				}
			});
		}
		return l;
	}

	private static JSONArray page(List<Question> l, int size, int page) {
		JSONArray items = new JSONArray();
		for (int i = (page - 1) * size; i < l.size() && i < page * size; i++) {
			Question q = l.get(i);
			items.put(StandInServer.obj("qt_id", Integer.toString(q.id), "qt_cid", q.cid, "qt_content", q.content,
					"qt_time", Long.toString(q.time)));
		}
		return items;
	}

	/** Questions of an area ("" = all), newest first. */
	private List<Question> inArea(String cid) {
		List<Question> l = new ArrayList<Question>();
		for (Question q : questions) {
			if (cid.isEmpty() || cid.equals(q.cid)) {
				l.add(0, q);
			}
		}
		return l;
	}

	private Answer answer(int id) {
		return id >= 1 && id <= answers.size() ? answers.get(id - 1) : null;
	}

	private int answerCount(Question q) {
		int n = 0;
		for (Answer a : answers) {
			n += a.qtId == q.id ? 1 : 0;
		}
		return n;
	}

	private int lauds(Question q) {
		int n = 0;
		for (Answer a : answers) {
			n += a.qtId == q.id ? a.lauds.size() : 0;
		}
		return n;
	}

	private String image(String uid) {
		Map<String, String> u = s.liveUser(uid);
		return u == null || u.get("image") == null ? "null" : u.get("image");
	}

	/** Stores every file part of that field name under a new unique name; returns the names in order. */
	private List<String> store(Request r, String field, String prefix, String ext) {
		List<String> names = new ArrayList<String>();
		for (Request.Part p : r.files) {
			if (p.name.equals(field) && p.data.length > 0) {
				names.add(store(p, prefix, ext));
			}
		}
		return names;
	}

	private String store(Request.Part p, String prefix, String ext) {
		String name = s.newFileName(prefix, ext);
		s.storeFile(name, p.data);
		return name;
	}

	private static String field(DataItem d, String k) {
		String v = d.fields.get(k);
		return v == null ? "" : v;
	}

	private static int number(String v, int dflt) {
		try {
			int n = Integer.parseInt(v.trim());
			return n > 0 ? n : dflt;
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static Reply state(String key, int value) {
		return Reply.json(StandInServer.obj(key, value));
	}
}

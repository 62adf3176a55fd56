/*
 * Stand-in for the maker's backend, which can't be had: the subject catalogue and question-bank
 * archives (api.subjects.example), the exam and study API (MainApplication.domain(), by default
 * api.exam-service.example), the 圈题 upload (https://api.exam-service.example/quanTiLog.php), the
 * order numbers (orders.example), and the licence, video and account calls. One HTTP server on
 * loopback; the app reaches it through the JVM proxy settings, so the hosts in the code stay as
 * written. It answers from its data files (stubs/data/, relative to the repository root) and from
 * what it receives. Licence, activation and video membership are always refused.
 */
package com.zl.ksassist.stub;

import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class BackendStub implements HttpHandler {
	private static final String SALT = "YOUR_API_SALT";
	private static final String SECRET = "YOUR_API_SECRET";
	private static final String TLS_HOST = "api.exam-service.example";
	private static final File DATA = new File("stubs/data");
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static SSLContext serverTls;

	private HttpServer server;
	private ServerSocket tunnel;
	/**
	 * Exam times here come from the minute this stub was created, not from a real schedule. For
	 * example, startMin 0 and lengthMin 60 give an exam that runs from construction until an hour
	 * later.
	 */
	private final long base = System.currentTimeMillis() / 60000 * 60000;
	private final JsonObject catalogue = load("catalogue.json");
	private final JsonObject exams = load("exams.json");
	private final JsonObject videos = load("videos.json");
	private final Map<String, List<Map<String, String>>> received = new HashMap<String, List<Map<String, String>>>();
	private final Map<String, byte[]> banks = new HashMap<String, byte[]>();
	// "userId/exId" -> the exam sheet; "userId/studyId" -> the study sets, numbered from 1
	private final Map<String, Sheet> examSheets = new HashMap<String, Sheet>();
	private final Map<String, List<Sheet>> studySets = new HashMap<String, List<Sheet>>();
	private final Map<String, String> passwords = new HashMap<String, String>();
	// subjectId -> the practice records synced so far (HomeActivity's record sync)
	private final Map<String, Map<String, JsonElement>> records = new HashMap<String, Map<String, JsonElement>>();
	private int orders;

	/** Answers on one paper: cached until done, then submitted and scored. */
	static class Sheet {
		Set<String> ids; // a study set's questions; null for an exam (the whole paper)
		String addTime, endTime;
		Map<String, String> answers = new HashMap<String, String>();
		boolean done;
		int score;
	}

	/**
	 * Starts on a free loopback port and points the JVM's http and https proxies at it.
	 */
	public static BackendStub start() throws Exception {
		BackendStub stub = new BackendStub();
		stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		stub.server.createContext("/", stub);
		stub.server.start();
		stub.tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		stub.acceptTunnels();
		// Plain http for every host reaches this server as its proxy, and https goes through the
		// CONNECT tunnel. With no host exempt, the app's host names stay as written and no real
		// server is contacted.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(stub.port()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(stub.tunnel.getLocalPort()));
		System.setProperty("http.nonProxyHosts", "");
		return stub;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		close(tunnel);
		for (String p : new String[] { "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort", "http.nonProxyHosts" }) {
			System.clearProperty(p);
		}
	}

	/** The parameters (query and form body) of every request received on that path, oldest first. */
	public List<Map<String, String>> received(String path) {
		synchronized (received) {
			List<Map<String, String>> list = received.get(path);
			return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(list);
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = new LinkedHashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), p);
		parse(new String(ex.getRequestBody().readAllBytes(), "UTF-8"), p);
		synchronized (received) {
			if (!received.containsKey(path)) {
				received.put(path, new ArrayList<Map<String, String>>());
			}
			received.get(path).add(p);
		}
		Object reply;
		int status = 200;
		try {
			reply = answer(path, p);
		} catch (Exception e) {
			e.printStackTrace();
			reply = "error: " + e;
			status = 500;
		}
		if (reply == null) {
			reply = "not found";
			status = 404;
		}
		byte[] body = reply instanceof byte[] ? (byte[]) reply : ((String) reply).getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "application/octet-stream" : "text/plain; charset=utf-8");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private Object answer(String path, Map<String, String> p) throws Exception {
		if (path.startsWith("/tiku/installnew_") && path.endsWith(".zip")) {
			return bank(path.substring(17, path.length() - 4));
		} else if (path.startsWith("/video/")) {
			return file("video", path.substring(7) + ".mp4");
		} else if (path.startsWith("/images/")) {
			return file("images", path.substring(8));
		} else if (path.startsWith("/apiApp/")) {
			return api(path.substring(8), p);
		}
		String id = v(p, "id");
		if ("/courseMenu/cataData.php".equals(path)) {
			JsonObject msg = new JsonObject();
			for (JsonElement e : catalogue.getAsJsonArray("nodes")) {
				JsonObject node = e.getAsJsonObject().deepCopy();
				if (node.remove("faId").getAsString().equals(id)) {
					msg.add(node.get("id").getAsString(), node);
				}
			}
			JsonObject o = new JsonObject();
			o.addProperty("status", 0);
			o.add("msg", msg);
			return GSON.toJson(o);
		} else if ("/mobi/verDataNum.php".equals(path)) {
			return catalogue.get("version").getAsString();
		} else if ("/mobi/getExamDate.php".equals(path)) {
			JsonElement date = catalogue.getAsJsonObject("examDates").get(v(p, "dir1") + "/" + v(p, "dir2"));
			return date == null ? null : date.getAsString();
		} else if ("/mobi/appVersion.php".equals(path)) {
			return catalogue.get("appVersion").getAsString();
		} else if ("/mobi/errorReport.php".equals(path)) {
			return v(p, "content").trim().isEmpty() ? "N" : "Y";
		} else if ("/mobi/activate.php".equals(path) || "/mobi/videoAuth.php".equals(path)) {
			// A fixed "N" for any input, so activation and video membership are never granted
			// through this stub.
			return "N";
		} else if ("/mobi/videoVersion.php".equals(path)) {
			return videoVersion(id, "1".equals(v(p, "v10")) ? 10 : 1);
		} else if ("/mobi/syncRecord.php".equals(path)) {
			if (!records.containsKey(v(p, "subjectId"))) {
				records.put(v(p, "subjectId"), new LinkedHashMap<String, JsonElement>());
			}
			Map<String, JsonElement> kept = records.get(v(p, "subjectId"));
			for (JsonElement e : JsonParser.parseString(v(p, "data").isEmpty() ? "[]" : v(p, "data")).getAsJsonArray()) {
				JsonObject r = e.getAsJsonObject();
				kept.put(r.get("questionId") + "/" + r.get("type") + "/" + r.get("userTime"), r);
			}
			JsonArray all = new JsonArray();
			for (JsonElement e : kept.values()) {
				all.add(e);
			}
			return GSON.toJson(all);
		} else if ("/quanTiLog.php".equals(path)) {
			return !v(p, "keMu").isEmpty() && v(p, "data").contains("<root>") && v(p, "data").contains("<queId>") ? "Y" : "N";
		} else if ("/mobiCreOrder.php".equals(path)) {
			// Order numbers are ORD, fourteen digits of this machine's local time and a
			// three-digit counter that starts at 001 for each stub. Nothing is stored against
			// them.
			return "ORD" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%03d", ++orders);
		}
		return null;
	}

	private Object api(String name, Map<String, String> p) throws Exception {
		String u = v(p, "userId");
		String exId = p.containsKey("exId") ? v(p, "exId") : v(p, "examId");
		String sid = v(p, "studyId");
		String num = v(p, "num");
		JsonObject exam = find("exams", "exId", exId);
		JsonObject study = find("studies", "studyId", sid);
		long now = System.currentTimeMillis();
		if (!name.matches("(examList|score|examInfo|examCheck|examRoomScreen|examRoomIn|cacheAnswer|doExam|studyList|studyInfo"
				+ "|studyDiyNew|studyDiyContinue|studyDiyLog|studyErrorSee|doStudy|modifyInfo|modifyPassword)\\.php")) {
			return null;
		}
		if ("modifyInfo.php".equals(name) || "modifyPassword.php".equals(name)) {
			String msg = !key(p, SECRET, u) ? "校验失败" : null;
			if (msg == null && "modifyPassword.php".equals(name)) {
				// Every user starts with the same fixed password. A change lasts only as long as
				// this stub instance.
				String pwd = passwords.containsKey(u) ? passwords.get(u) : "123456";
				msg = !pwd.equals(v(p, "oldPwd")) ? "原密码错误" : null;
				if (msg == null) {
					passwords.put(u, v(p, "newPwd"));
				}
			}
			JsonObject o = new JsonObject();
			o.addProperty("status", msg == null ? "Y" : "N");
			if (msg != null) {
				o.addProperty("msg", msg);
			}
			return GSON.toJson(o);
		}
		String salt = name.matches("exam(List|Info|Check)\\.php|score\\.php|cacheAnswer\\.php|doExam\\.php|studyDiyLog\\.php")
				? SALT : SECRET;
		if (!name.startsWith("examRoom") && !key(p, salt, keyFields(name, u, exId, sid, num))) {
			return err("校验失败");
		}
		Sheet sheet = examSheets.get(u + "/" + exId);
		if ("examList.php".equals(name) || "score.php".equals(name)) {
			JsonArray list = new JsonArray();
			for (JsonElement e : exams.getAsJsonArray("exams")) {
				JsonObject x = e.getAsJsonObject();
				long[] t = times(x);
				Sheet s = examSheets.get(u + "/" + x.get("exId").getAsString());
				JsonObject r = new JsonObject();
				r.add("exName", x.get("exName"));
				r.add("exId", x.get("exId"));
				r.addProperty("exStartTime", time(t[0]));
				r.addProperty("exEndTime", time(t[1]));
				if ("score.php".equals(name)) {
					if (s == null || !s.done) {
						continue;
					}
					r.addProperty("exPoint", String.valueOf(s.score));
					r.addProperty("endTime", s.endTime);
					r.add("rePaper", x.get("rePaper"));
				} else {
					r.addProperty("status", s != null && s.done ? "2-已交卷" : now < t[0] ? "0-未开始" : now > t[1] ? "3-已结束" : "1-进行中");
					r.addProperty("exTime", x.get("lengthMin").getAsString());
					r.add("retreat", x.get("retreat"));
				}
				list.add(r);
			}
			JsonObject data = new JsonObject();
			data.add("list", list);
			return ok(data);
		} else if (name.startsWith("exam") || "cacheAnswer.php".equals(name) || "doExam.php".equals(name)) {
			if (exam == null) {
				return err("考试不存在");
			}
			long[] t = times(exam);
			JsonArray paper = paper(exam);
			if (name.startsWith("examRoom")) {
				return ok(null);
			} else if ("examCheck.php".equals(name)) {
				return sheet == null || !sheet.done ? err("尚未交卷") : exam.get("rePaper").getAsInt() == 1 ? err("此考试禁止复卷")
						: xml(paper, null, sheet.answers, true);
			} else if (sheet != null && sheet.done) {
				return err("你已交卷");
			} else if (now < t[0]) {
				return err("考试未开始");
			}
			if (sheet == null) {
				sheet = new Sheet();
				examSheets.put(u + "/" + exId, sheet);
			}
			if ("examInfo.php".equals(name)) {
				return now > t[1] ? err("考试已结束") : xml(paper, null, sheet.answers, false);
			} else if ("cacheAnswer.php".equals(name)) {
				sheet.answers.put(v(p, "queId"), v(p, "answer"));
				return ok(null);
			}
			return submit(sheet, paper, v(p, "examData"));
		}
		if ("studyList.php".equals(name)) {
			JsonArray list = new JsonArray();
			for (JsonElement e : exams.getAsJsonArray("studies")) {
				JsonObject x = e.getAsJsonObject();
				JsonObject r = new JsonObject();
				for (String f : new String[] { "studyTitle", "iTime", "creUserName", "studyId" }) {
					r.add(f, x.get(f));
				}
				r.addProperty("exercise", x.has("pool") ? "1" : "0");
				list.add(r);
			}
			JsonObject data = new JsonObject();
			data.add("list", list);
			return ok(data);
		}
		if (study == null) {
			return err("学习内容不存在");
		}
		JsonArray pool = study.has("pool") ? exams.getAsJsonObject("papers").getAsJsonArray(study.get("pool").getAsString()) : null;
		if (!studySets.containsKey(u + "/" + sid)) {
			studySets.put(u + "/" + sid, new ArrayList<Sheet>());
		}
		List<Sheet> sets = studySets.get(u + "/" + sid);
		if ("studyInfo.php".equals(name)) {
			JsonObject data = new JsonObject();
			data.add("studyCon", study.get("studyCon"));
			return ok(data);
		} else if ("studyDiyLog.php".equals(name)) {
			JsonArray list = new JsonArray();
			for (int i = 0; i < sets.size(); i++) {
				Sheet s = sets.get(i);
				JsonObject r = new JsonObject();
				r.addProperty("addTime", s.addTime);
				r.addProperty("queCount", String.valueOf(s.ids.size()));
				r.addProperty("num", String.valueOf(i + 1));
				r.addProperty("type", s.done ? "1" : "0");
				r.addProperty("studystr", s.done ? "已完成（" + s.score + "分）" : "未完成");
				list.add(r);
			}
			JsonObject data = new JsonObject();
			data.add("list", list);
			return ok(data);
		} else if (pool == null) {
			return err("没有配套练习");
		} else if ("studyDiyNew.php".equals(name)) {
			JsonObject types = new JsonObject();
			for (JsonElement e : pool) {
				JsonObject g = e.getAsJsonObject();
				String type = g.get("queTypeId").getAsString();
				int n = g.getAsJsonArray("ques").size() + (types.has(type) ? types.getAsJsonObject(type).get("num").getAsInt() : 0);
				JsonObject t = new JsonObject();
				t.addProperty("num", String.valueOf(n));
				t.add("queTypeName", exams.getAsJsonObject("types").get(type));
				types.add(type, t);
			}
			JsonObject data = new JsonObject();
			data.addProperty("num", String.valueOf(sets.size() + 1));
			data.add("typelist", types);
			return ok(data);
		} else if ("studyDiyContinue.php".equals(name) && p.containsKey("queTypeNum")) {
			if (!num.equals(String.valueOf(sets.size() + 1))) {
				return err("练习编号不符，请重新进入");
			}
			JsonObject counts = JsonParser.parseString(v(p, "queTypeNum")).getAsJsonObject();
			Sheet s = new Sheet();
			s.ids = new HashSet<String>();
			for (String type : counts.keySet()) {
				int want = Integer.parseInt(counts.get(type).getAsString().trim());
				for (JsonElement e : pool) {
					JsonObject g = e.getAsJsonObject();
					for (JsonElement q : g.getAsJsonArray("ques")) {
						if (want > 0 && type.equals(g.get("queTypeId").getAsString())) {
							s.ids.add(q.getAsJsonArray().get(0).getAsString());
							want--;
						}
					}
				}
				if (want > 0) {
					return err(exams.getAsJsonObject("types").get(type).getAsString() + "题目数量不足");
				}
			}
			if (s.ids.isEmpty()) {
				return err("请输入题目数量");
			}
			s.addTime = time(now);
			sets.add(s);
			return ok(null);
		} else if ("studyErrorSee.php".equals(name)) {
			Map<String, String> wrong = new HashMap<String, String>();
			for (Sheet s : sets) {
				for (JsonArray q : questions(pool, s.ids)) {
					String a = s.answers.get(q.get(0).getAsString());
					if (s.done && !right(q, a)) {
						wrong.put(q.get(0).getAsString(), a == null ? "" : a);
					}
				}
			}
			return wrong.isEmpty() ? err("没有错题") : xml(pool, wrong.keySet(), wrong, true);
		}
		// for ContinueStudyActivity: studyDiyContinue.php without queTypeNum gives the set's
		// paper, doStudy.php takes its answers
		int n = num.matches("\\d+") ? Integer.parseInt(num) : 0;
		Sheet s = n >= 1 && n <= sets.size() ? sets.get(n - 1) : null;
		if (s == null) {
			return err("练习不存在");
		} else if ("studyDiyContinue.php".equals(name)) {
			return xml(pool, s.ids, s.answers, s.done);
		} else if ("doStudy.php".equals(name)) {
			return s.done ? err("练习已完成") : submit(s, pool, v(p, "examData"));
		}
		return null;
	}

	/** What the code signs after the salt, per endpoint. */
	private static String[] keyFields(String name, String u, String exId, String sid, String num) {
		if ("cacheAnswer.php".equals(name)) {
			return new String[] { u, exId };
		} else if (name.startsWith("studyDi") || "studyErrorSee.php".equals(name) || "doStudy.php".equals(name)) {
			return "studyDiyLog.php".equals(name) || "studyDiyNew.php".equals(name) || "studyErrorSee.php".equals(name)
					? new String[] { u, sid } : new String[] { u, sid, num };
		}
		return new String[] { u };
	}

	private String submit(Sheet s, JsonArray paper, String examData) {
		Map<String, String> answers = new HashMap<String, String>();
		for (JsonElement e : JsonParser.parseString(examData.isEmpty() ? "[]" : examData).getAsJsonArray()) {
			answers.put(e.getAsJsonObject().get("queid").getAsString(), e.getAsJsonObject().get("useranswer").getAsString());
		}
		List<JsonArray> qs = questions(paper, s.ids);
		int right = 0;
		for (JsonArray q : qs) {
			if (right(q, answers.get(q.get(0).getAsString()))) {
				right++;
			}
		}
		s.answers = answers;
		s.score = Math.round(100f * right / Math.max(1, qs.size()));
		s.endTime = time(System.currentTimeMillis());
		s.done = true;
		JsonObject o = new JsonObject();
		o.addProperty("status", 0);
		o.addProperty("data", s.score);
		return GSON.toJson(o);
	}

	private static boolean right(JsonArray q, String answer) {
		return answer != null && norm(q.get(2).getAsString()).equals(norm(answer));
	}

	private static String norm(String s) {
		return s.replaceAll("\\s", "").toUpperCase();
	}

	/** The questions of a paper, in order; only those in ids when ids is not null. */
	private static List<JsonArray> questions(JsonArray paper, Collection<String> ids) {
		List<JsonArray> list = new ArrayList<JsonArray>();
		for (JsonElement g : paper) {
			for (JsonElement q : g.getAsJsonObject().getAsJsonArray("ques")) {
				if (ids == null || ids.contains(q.getAsJsonArray().get(0).getAsString())) {
					list.add(q.getAsJsonArray());
				}
			}
		}
		return list;
	}

	/** The paper XML that FKSActivity parses; with marked, userStatus tells right (3) from wrong (2). */
	private static String xml(JsonArray paper, Collection<String> ids, Map<String, String> answers, boolean marked) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root>\n");
		for (JsonElement e : paper) {
			JsonObject g = e.getAsJsonObject();
			JsonArray group = new JsonArray();
			group.add(g);
			StringBuilder qs = new StringBuilder();
			for (JsonArray q : questions(group, ids)) {
				String a = answers.get(q.get(0).getAsString());
				String status = !marked || a == null || a.isEmpty() ? "0" : right(q, a) ? "3" : "2";
				qs.append("<Question>\n<queId>").append(q.get(0).getAsString()).append("</queId>\n<queText>")
						.append(esc(q.get(1).getAsString())).append("</queText>\n<userStatus>").append(status)
						.append("</userStatus>\n<userAnswer>").append(esc(a == null ? "" : a)).append("</userAnswer>\n<RightAnswer>")
						.append(esc(q.get(2).getAsString())).append("</RightAnswer>\n<prompt>").append(esc(q.get(3).getAsString()))
						.append("</prompt>\n");
				for (int i = 4; i < q.size(); i++) {
					String opt = q.get(i).getAsString();
					int c = opt.indexOf(':');
					qs.append("<option><optionName>").append(esc(opt.substring(0, c))).append("</optionName><optionValue>")
							.append(esc(opt.substring(c + 1))).append("</optionValue></option>\n");
				}
				qs.append("</Question>\n");
			}
			if (qs.length() > 0) {
				sb.append("<QuestionList cateId=\"").append(g.get("cateId").getAsString()).append("\">\n<queTypeId>")
						.append(g.get("queTypeId").getAsString()).append("</queTypeId>\n<PublicQuestion PublicQueText=\"")
						.append(esc(g.get("stem").getAsString())).append("\">\n").append(qs).append("</PublicQuestion>\n</QuestionList>\n");
			}
		}
		return sb.append("</root>\n").toString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private String videoVersion(String subjectId, int proType) {
		JsonObject v = videos.has(subjectId) ? videos.getAsJsonObject(subjectId) : null;
		JsonObject o = new JsonObject();
		JsonArray cate = new JsonArray();
		JsonArray list = new JsonArray();
		Set<String> cateIds = new HashSet<String>();
		if (v != null) {
			for (JsonElement e : v.getAsJsonArray("cate")) {
				if (e.getAsJsonObject().get("proType").getAsInt() == proType) {
					cate.add(e);
					cateIds.add(e.getAsJsonObject().get("cateId").getAsString());
				}
			}
			for (JsonElement e : v.getAsJsonArray("list")) {
				if (cateIds.contains(e.getAsJsonObject().get("cateId").getAsString())) {
					list.add(e);
				}
			}
		}
		o.addProperty("version", v == null ? 0 : v.get("version").getAsInt());
		o.add("cate", cate);
		o.add("list", list);
		return GSON.toJson(o);
	}

	/**
	 * installnew_&lt;key&gt;.zip: MedicalDB.db built from bank/schema.sql and bank/&lt;key&gt;.sql with
	 * android.database.sqlite (so under Robolectric), plus images.zip with images/&lt;every file of images/&gt;.
	 */
	private synchronized byte[] bank(String key) throws Exception {
		File sql = new File(DATA, "bank/" + key + ".sql");
		if (!key.matches("\\w+") || !sql.exists()) {
			return null;
		}
		if (!banks.containsKey(key)) {
			File db = File.createTempFile("stub-" + key, ".db");
			db.delete();
			SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null,
					SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			try {
				for (String s : statements(text(new File(DATA, "bank/schema.sql")) + "\n" + text(sql))) {
					d.execSQL(s);
				}
			} finally {
				d.close();
			}
			ByteArrayOutputStream images = new ByteArrayOutputStream();
			ZipOutputStream zi = new ZipOutputStream(images);
			for (File f : new File(DATA, "images").listFiles()) {
				zi.putNextEntry(new ZipEntry("images/" + f.getName()));
				zi.write(Files.readAllBytes(f.toPath()));
				zi.closeEntry();
			}
			zi.close();
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			ZipOutputStream z = new ZipOutputStream(zip);
			z.putNextEntry(new ZipEntry("MedicalDB.db"));
			z.write(Files.readAllBytes(db.toPath()));
			z.closeEntry();
			z.putNextEntry(new ZipEntry("images.zip"));
			z.write(images.toByteArray());
			z.closeEntry();
			z.close();
			db.delete();
			new File(db.getPath() + "-journal").delete();
			banks.put(key, zip.toByteArray());
		}
		return banks.get(key);
	}

	/** SQL text split into statements at semicolons outside quotes, without "--" comments. */
	static List<String> statements(String sql) {
		List<String> list = new ArrayList<String>();
		StringBuilder cur = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (!quoted && sql.startsWith("--", i)) {
				i = sql.indexOf('\n', i);
				if (i < 0) {
					break;
				}
				c = '\n';
			}
			if (c == '\'') {
				quoted = !quoted;
			}
			if (!quoted && c == ';') {
				list.add(cur.toString().trim());
				cur.setLength(0);
			} else {
				cur.append(c);
			}
		}
		if (cur.toString().trim().length() > 0) {
			list.add(cur.toString().trim());
		}
		return list;
	}

	private JsonObject find(String array, String field, String id) {
		for (JsonElement e : exams.getAsJsonArray(array)) {
			if (e.getAsJsonObject().get(field).getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonArray paper(JsonObject exam) {
		return exams.getAsJsonObject("papers").getAsJsonArray(exam.get("paper").getAsString());
	}

	private long[] times(JsonObject exam) {
		long start = base + exam.get("startMin").getAsLong() * 60000;
		return new long[] { start, start + exam.get("lengthMin").getAsLong() * 60000 };
	}

	private static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
	}

	private static String ok(JsonObject data) {
		JsonObject o = new JsonObject();
		o.addProperty("status", 0);
		if (data != null) {
			o.add("data", data);
		}
		return GSON.toJson(o);
	}

	private static String err(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("status", 1);
		o.addProperty("msg", msg);
		return GSON.toJson(o);
	}

	/** key = lower-case MD5 hex of the salt and the fields, joined without separators. */
	private static boolean key(Map<String, String> p, String salt, String... fields) throws Exception {
		StringBuilder sb = new StringBuilder(salt);
		for (String f : fields) {
			sb.append(f);
		}
		byte[] d = java.security.MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
		return String.format("%032x", new java.math.BigInteger(1, d)).equals(v(p, "key"));
	}

	private static String v(Map<String, String> p, String name) {
		return p.containsKey(name) ? p.get(name) : "";
	}

	private static void parse(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String name = i < 0 ? pair : pair.substring(0, i);
			String value = i < 0 ? "" : pair.substring(i + 1);
			try {
				value = URLDecoder.decode(value, "UTF-8");
			} catch (Exception e) {
				// GET parameters are not encoded by the app; keep them as sent
			}
			p.put(name, value);
		}
	}

	private static byte[] file(String dir, String name) throws IOException {
		File f = new File(DATA, dir + "/" + name);
		return name.matches("[\\w.-]+") && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	private static String text(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	private static JsonObject load(String name) {
		try {
			return JsonParser.parseString(text(new File(DATA, name))).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("stand-in data " + name + " (run from the repository root)", e);
		}
	}

	// ---------------------------------------------------------------- https through CONNECT

	/**
	 * The https proxy: answers CONNECT with 200, speaks TLS on the tunnel with a self-signed
	 * certificate for api.exam-service.example (trusted by HttpsURLConnection's default factory),
	 * and passes the plain requests on to the HTTP server.
	 */
	private void acceptTunnels() throws Exception {
		tls();
		daemon(new Runnable() {
			@Override
			public void run() {
				while (!tunnel.isClosed()) {
					try {
						final Socket s = tunnel.accept();
						daemon(new Runnable() {
							@Override
							public void run() {
								connect(s);
							}
						});
					} catch (IOException e) {
						return;
					}
				}
			}
		});
	}

	private void connect(Socket s) {
		try {
			InputStream in = s.getInputStream();
			StringBuilder head = new StringBuilder();
			int c;
			while (!head.toString().endsWith("\r\n\r\n") && (c = in.read()) != -1) {
				head.append((char) c);
			}
			if (!head.toString().startsWith("CONNECT ")) {
				s.close();
				return;
			}
			s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
			s.getOutputStream().flush();
			SSLSocket tls = (SSLSocket) serverTls.getSocketFactory().createSocket(s, "127.0.0.1", s.getPort(), true);
			tls.setUseClientMode(false);
			Socket plain = new Socket(InetAddress.getLoopbackAddress(), port());
			daemon(pipe(plain, tls));
			pipe(tls, plain).run();
		} catch (IOException e) {
			close(s);
		}
	}

	private static Runnable pipe(final Socket from, final Socket to) {
		return new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = from.getInputStream();
					OutputStream out = to.getOutputStream();
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						out.flush();
					}
				} catch (IOException e) {
					// either side closed
				} finally {
					close(from);
					close(to);
				}
			}
		};
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "backend-stub");
		t.setDaemon(true);
		t.start();
	}

	private static void close(java.io.Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
			// already closed
		}
	}

	/**
	 * A self-signed certificate made once per JVM with the JDK's keytool. The contexts come from the
	 * default provider: under Robolectric that is Conscrypt, beside which SunJSSE fails to start.
	 */
	private static synchronized void tls() throws Exception {
		if (serverTls != null) {
			return;
		}
		String pass = "stubpass";
		File ks = File.createTempFile("backend-stub", ".p12");
		ks.delete();
		Process pr = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
				"-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + TLS_HOST,
				"-ext", "SAN=dns:" + TLS_HOST, "-keystore", ks.getPath(), "-storetype", "PKCS12", "-storepass", pass,
				"-keypass", pass).redirectErrorStream(true).start();
		pr.getInputStream().readAllBytes();
		if (pr.waitFor() != 0) {
			throw new IOException("keytool failed");
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(ks);
		keys.load(in, pass.toCharArray());
		in.close();
		ks.delete();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pass.toCharArray());
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		trust.setCertificateEntry("stub", keys.getCertificate("stub"));
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		SSLContext server = SSLContext.getInstance("TLS");
		server.init(kmf.getKeyManagers(), null, null);
		SSLContext client = SSLContext.getInstance("TLS");
		client.init(null, tmf.getTrustManagers(), null);
		// Replaces the JVM-wide default factory for HttpsURLConnection with one that trusts only
		// the stub's own certificate. https connections in this JVM that use the default therefore
		// accept this stub and reject public certificates.
		HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
		serverTls = server;
	}
}

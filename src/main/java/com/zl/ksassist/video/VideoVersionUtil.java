/*
 * Keeps one subject's video catalogue in the open bank in step with the server. checkVersion
 * requests the version document through the app's HTTP channel. Its callback hands the body to
 * update, which rewrites the vCate and vCateList rows of one proType only when the server version
 * is above the stored one. update then saves that version under a preferences key built from the
 * subject and type.
 */
package com.zl.ksassist.video;

import android.content.SharedPreferences;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.network.http.HttpRequest;
import com.zl.ksassist.network.http.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import SQLite3.Database;

import java.net.HttpURLConnection;

/**
 * 视频库升级：服务器的版本比本地记录的新时，替换当前题库中该类视频（proType 1 或 10）的 vCate、vCateList
 */
public class VideoVersionUtil {

	public interface VersionCallback {
		void onEnd();
	}

	/**
	 * 无论成功与否，都在主线程调用 cb.onEnd()
	 */
	public static void checkVersion(final String subjectId, final boolean v10, final VersionCallback cb) {
		// The v10 flag also picks the preferences suffix (10 or 1) and the proType string used by
		// update.
		String url = "http://api.subjects.example/mobi/videoVersion.php?id=" + subjectId + "&v10=" + (v10 ? "1" : "0");
		MainApplication.getInstance().getChannel().request(new HttpRequest(System.currentTimeMillis(), url, new ResponseCallback() {
			@Override
			public void callback(long timestamp, byte[] resposne, int netStatus) {
				try {
					// A non-200 status or a null body skips the update, but onEnd still runs.
					if (netStatus == HttpURLConnection.HTTP_OK && resposne != null) {
						update(new String(resposne, "UTF-8"), "videoVersion" + subjectId + "_" + (v10 ? 10 : 1), v10 ? "10" : "1");
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// In finally, so a network, JSON or database failure still reaches the caller.
					cb.onEnd();
				}
			}
		}));
	}

	private static void update(String json, String versionKey, String proType) throws Exception {
		JSONObject o = new JSONObject(json);
		int version = o.getInt("version");
		SharedPreferences config = MainApplication.getInstance().getConfig();
		Database db = MainApplication.getDb();
		// With no open bank, or a version not above the stored one (0 if never saved), the tables
		// stay untouched; e.g. stored 3 and server 3 does nothing.
		if (db == null || version <= config.getInt(versionKey, 0)) {
			return;
		}
		// List rows go first because this subquery finds their categories through vCate rows that
		// the next statement deletes.
		db.get_table("delete from vCateList where cateId in (select cateId from vCate where proType = ?)", new String[] { proType });
		db.get_table("delete from vCate where proType = ?", new String[] { proType });
		JSONArray cate = o.getJSONArray("cate");
		for (int i = 0; i < cate.length(); i++) {
			JSONObject c = cate.getJSONObject(i);
			// A missing cateId, cateName or faId throws midway; rows already changed stay changed
			// and the version is not saved, so the next check runs the update again.
			db.get_table("insert into vCate (cateId, cateName, faId, ord, proType) values (?, ?, ?, ?, ?)", new String[] {
					c.getString("cateId"), c.getString("cateName"), c.getString("faId"), c.optString("ord", "0"), proType });
		}
		JSONArray list = o.getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			JSONObject l = list.getJSONObject(i);
			db.get_table("insert into vCateList (cateListId, cateId, name, appVideo, appVideoDemo, ord) values (?, ?, ?, ?, ?, ?)", new String[] {
					l.getString("cateListId"), l.getString("cateId"), l.getString("name"), l.optString("appVideo", ""),
					l.optString("appVideoDemo", ""), l.optString("ord", "0") });
		}
		// Saved only after every row is written, so an interrupted update is retried.
		config.edit().putInt(versionKey, version).commit();
	}
}

/*
 * Keeps the current subject's answers in SharedPreferences, renders them as XML and uploads them
 * to a server. Each subject gets its own preferences file, and each category within it is one key
 * holding a JSON list of question/answer pairs. saveHistory adds or replaces an answer, ytKsData
 * turns one category into XML, removeYtKsData deletes one category, and uploadData posts an XML
 * string along with device and user fields. uploadCacheData chains these steps for every stored
 * key. Each method returns "" or does nothing when no current subject is set.
 */
package com.zl.ksassist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zl.ksassist.activity.subject.Subject;
import com.zl.ksassist.db.HistoryTable;
import com.zl.ksassist.network.http.HttpRequest;
import com.zl.ksassist.network.http.ResponseCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class YatiKsModule {

    /**
     * Shared instance; the class has no instance state of its own, so all data lives in
     * SharedPreferences.
     */
    public static YatiKsModule module = new YatiKsModule();

    public void saveHistory(int cateId, Intent intent, Context context) {
        Subject subject = MainApplication.getInstance().getCurrentSubject();
        if (subject != null) {
            // Key format: subject id, underscore, category id. For subject 7 and category 3 the
            // key is "7_3", stored in the preferences file "ytks_data7".
            String ytKsId = subject.getId() + "_" + cateId;
            SharedPreferences sp = context.getSharedPreferences("ytks_data" + subject.getId(), Context.MODE_PRIVATE);
            String ytData = sp.getString(ytKsId, "");
            List<YTData> datas = new ArrayList<>();

            // A missing queId extra becomes 0, and a missing ans extra becomes null.
            YTData data = new YTData(intent.getIntExtra("queId", 0), intent.getStringExtra("ans"));
            if (!TextUtils.isEmpty(ytData)) {
                // Gson replaces the empty list with the stored one, which keeps the order in which
                // answers were saved.
                datas = new Gson().fromJson(ytData, new TypeToken<List<YTData>>() {
                }.getType());
            }

            // equals compares only queid, so an earlier answer to the same question is dropped and
            // the new one goes last. For example, [5:A, 9:B] plus 5:C gives [9:B, 5:C].
            if (datas.contains(data)) {
                datas.remove(data);
            }

            datas.add(data);

            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            sp.edit()
                    .putString(ytKsId, new Gson().toJson(datas, datas.getClass()))
                    .apply();
        }
    }

    /**
     * Returns "" when there is no subject or nothing is cached; otherwise returns a root element
     * with one TableDataList per answer, in stored order.
     */
    public String ytKsData(int cateId, Context context) {
        String ytData = "";
        Subject subject = MainApplication.getInstance().getCurrentSubject();
        if (subject != null) {
            String ytKsId = subject.getId() + "_" + cateId;
            SharedPreferences sp = context.getSharedPreferences("ytks_data" + subject.getId(), Context.MODE_PRIVATE);
            String data = sp.getString(ytKsId, "");
            if (!TextUtils.isEmpty(data)) {
                List<YTData> datas = new Gson().fromJson(data, new TypeToken<List<YTData>>() {
                }.getType());
                StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root>\n");
                for (int i = 0; i < datas.size(); i++) {
                    YTData da = datas.get(i);
                    // A null answer is printed as the text "null" by %s.
                    sb.append(String.format(Locale.getDefault(), "<TableDataList>\n<queId>%d</queId>\n<userAnswer>%s</userAnswer>\n</TableDataList>\n", da.queid, da.useranswer));
                }
                sb.append("</root>\n");
                ytData = sb.toString();
            }
        }
        return ytData;
    }

    /**
     * Removes only this category's key; other categories of the subject stay cached.
     */
    public void removeYtKsData(int cateId, Context context) {
        Subject subject = MainApplication.getInstance().getCurrentSubject();
        if (subject != null) {
            String ytKsId = subject.getId() + "_" + cateId;
            SharedPreferences sp = context.getSharedPreferences("ytks_data" + subject.getId(), Context.MODE_PRIVATE);
            sp.edit().remove(ytKsId).apply();
        }
    }

    /**
     * Sends nothing when there is no subject or queryKemu returns empty, and the callback is then
     * never invoked.
     */
    public void uploadData(final String data, ResponseCallback callback) {
        Subject subject = MainApplication.getInstance().getCurrentSubject();
        if (subject != null) {
            String kemu = HistoryTable.instance.queryKemu();
            if (!TextUtils.isEmpty(kemu)) {
                String url = "https://api.exam-service.example/quanTiLog.php";
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("type", "Android"));
                params.add(new BasicNameValuePair("macId", MainApplication.getInstance().getImei()));
                params.add(new BasicNameValuePair("keMu", kemu));
                params.add(new BasicNameValuePair("data", data));
                params.add(new BasicNameValuePair("mobi", MainApplication.getInstance().getPhoneNew()));
                params.add(new BasicNameValuePair("IDCard", MainApplication.getInstance().getIdCard()));

                // The current time in milliseconds serves as the request id that comes back as
                // msgId.
                HttpRequest request = new HttpRequest(System.currentTimeMillis(), url, false, params, callback);
                MainApplication.getInstance().getChannel().request(request);
            }
        }
    }

    /**
     * Uploads every cached category of the current subject, one thread per key. A key is removed
     * once the server has accepted its answers, unless an answer was saved to it meanwhile.
     */
    public void uploadCacheData(Context context) {
        Subject subject = MainApplication.getInstance().getCurrentSubject();
        if (subject != null) {
            SharedPreferences sp = context.getSharedPreferences("ytks_data" + subject.getId(), Context.MODE_PRIVATE);
            // getAll gives a snapshot of the entries, so keys removed by callbacks later do not
            // disturb this loop.
            Map<String, ?> cacheData = sp.getAll();
            if (cacheData != null) {
                for (String key : cacheData.keySet()) {
                    String data = sp.getString(key, "");
                    if (!TextUtils.isEmpty(data)) {
                        List<YTData> datas = new Gson().fromJson(data, new TypeToken<List<YTData>>() {
                        }.getType());
                        StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root>\n");
                        for (int i = 0; i < datas.size(); i++) {
                            YTData da = datas.get(i);
                            sb.append(String.format(Locale.getDefault(), "<TableDataList>\n<queId>%d</queId>\n<userAnswer>%s</userAnswer>\n</TableDataList>\n", da.queid, da.useranswer));
                        }
                        sb.append("</root>\n");
                        final String udata = sb.toString();
                        // 键的格式为 科目ID_分类ID
                        final int cateId = Integer.parseInt(key.split("_")[1]);
                        // Each key gets its own thread, which only hands the request to the
                        // channel through uploadData.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                uploadData(udata, new ResponseCallback() {
                                    @Override
                                    public void callback(long msgId, byte[] resposne, int status) {
                                        // The status argument is not checked, and the test
                                        // compares the exact JSON text read before the upload.
                                        // removeYtKsData works on whichever subject is current
                                        // when the response arrives.
                                        if (new String(resposne).contains("Y") && data.equals(sp.getString(key, ""))) {
                                            removeYtKsData(cateId, MainApplication.getContext());
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                }
            }
        }
    }

    /**
     * One saved answer; Gson maps the field names queid and useranswer directly to the JSON keys.
     */
    class YTData {
        int queid;
        String useranswer;

        YTData(int queid, String useranswer) {
            this.queid = queid;
            this.useranswer = useranswer;
        }

        /**
         * Only queid takes part in equality, which is what lets saveHistory treat a repeat answer
         * as a replacement.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            YTData ytData = (YTData) o;

            return queid == ytData.queid;

        }
    }
}

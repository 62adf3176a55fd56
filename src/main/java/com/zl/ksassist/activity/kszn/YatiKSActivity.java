/*
 * Runs an exam over the question ids stored for one category, reusing the QuestionActivity pager
 * but hiding the collect and note controls and showing a submit button only on the last question.
 * A receiver registered in onCreate and removed in onDestroy listens for
 * "com.detailwrapper.result" broadcasts. Those with a "qa" extra fill a correctness map; those
 * without one are handed to YatiKsModule as history. On submit, the collected results are tallied
 * on a worker thread and shown in KSResultActivity. If no result arrived at all, the exam data
 * saved for the category is uploaded instead.
 */
package com.zl.ksassist.activity.kszn;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.YatiKsModule;
import com.zl.ksassist.activity.question.Question;
import com.zl.ksassist.activity.question.QuestionActivity;
import com.zl.ksassist.activity.question.QuestionDetail;
import com.zl.ksassist.activity.question.QuestionType;
import com.zl.ksassist.db.QuestionTable;
import com.zl.ksassist.network.http.ResponseCallback;

/**
 * 压题微卷结果分析
 *
 */
public class YatiKSActivity extends QuestionActivity {

    private Button btnKs;

    private ResultReceiver receiver;

    /**
     * Keyed by question detail id, true when that detail was answered correctly; written only by
     * ResultReceiver and read by the tally thread in doKsAnalysis.
     */
    private SparseBooleanArray results = new SparseBooleanArray();

    /**
     * Both counters are written on the tally thread and read on the UI thread only after the loop
     * ends, inside runOnUiThread.
     */
    private int compareCount = 0;//已比较题数目

    private int rightCount = 0;//答对题数目

    /**
     * categoryId both selects the questions in initDataImpl and keys the saved exam data; when the
     * extra is absent, 0 is used.
     */
    public static void actionLaunch(Activity activity, int categoryId, String categoryName, int initMedicalID) {
        activity.startActivity(new Intent(activity.getBaseContext(), YatiKSActivity.class)
                .putExtra("categoryId", categoryId)
                .putExtra("categoryName", categoryName)
                .putExtra("initMedicalID", initMedicalID)
        );
    }

    /**
     * Empty override, so the validation toast shown by the base class never appears on this
     * screen.
     */
    @Override
    public void validateToast() {
    }

    /**
     * Keeps the receiver in a field so unregist can remove it; a non-null field also serves the
     * upload callback as a sign that onDestroy has not run yet.
     */
    private void regist() {
        receiver = new YatiKSActivity.ResultReceiver();
        IntentFilter filter = new IntentFilter("com.detailwrapper.result");
        registerReceiver(receiver, filter);
    }

    /**
     * The null check means a second call does not unregister twice, and clearing the field tells
     * the upload callback that the activity is gone.
     */
    private void unregist() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        receiver = null;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregist();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on super.onCreate having set a layout that contains btn_submit_ks; the button
        // stays hidden until setLastNextShow reaches the last question.
        btnKs = (Button) findViewById(R.id.btn_submit_ks);
        btnKs.setOnClickListener(this);
        btnKs.setVisibility(View.GONE);
        regist();
    }

    /**
     * Runs on every view refresh, so the collect and note controls re-hidden each time the base
     * class redraws.
     */
    @Override
    public void updateView() {
        super.updateView();
        collect.setVisibility(View.GONE);
        note.setVisibility(View.GONE);
    }

    @Override
    public void initDataImpl() {
        // With mark set to "KsTest", the mark.equals("Record") test in doKsAnalysis is false when
        // questions are reloaded for the tally.
        mark = "KsTest";
        QuestionTable.getYatiQuestionIdsByCategory(MainApplication.getDb(), getIntent().getIntExtra("categoryId", 0), questionIds);
    }


    /**
     * Hides back on the first question, and also on an A4 question when the previous id loads the
     * same question id. For example, at position 3, if ids 2 and 3 both resolve to one question,
     * back is hidden. Forward is hidden and submit shown only at the last position; a
     * single-question list hides both back and forward.
     */
    @Override
    protected void setLastNextShow() {
        if (question != null) {
            if (curPosition == 0) {
                back.setVisibility(View.INVISIBLE);
            } else {
                if (question.getQuestionType() == QuestionType.A4) {
                    Question lastQuestion = QuestionTable.getQuestionByQuestionId(MainApplication.getDb(), questionIds.get(curPosition - 1), curPosition, false);
                    if (lastQuestion.getQuestionId() == question.getQuestionId()) {
                        back.setVisibility(View.INVISIBLE);
                    }
                }
            }
            btnKs.setVisibility(View.GONE);
            if (curPosition == questionIds.size() - 1) {
                forward.setVisibility(View.INVISIBLE);
                btnKs.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Empty override, so answers given in this mode are not recorded through the base class.
     */
    @Override
    protected void record() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit_ks) {
            doKsAnalysis();
        } else {
            if (v.getId() == R.id.btn_text_add) {

            }
            super.onClick(v);
        }
    }

    /**
     * Takes one of two paths: if any result broadcast has arrived, it tallies the results locally;
     * otherwise it uploads the stored exam data for the category.
     */
    private void doKsAnalysis() {
        //统计考试结果
        if (results.size() > 0) {
            showProgress("\u6b63\u5728\u7edf\u8ba1\u8003\u8bd5\u6570\u636e\uff0c\u8bf7\u7a0d\u5019\u2026\u2026");
            compareCount = 0;
            rightCount = 0;
            // Each question is reloaded from the database on a background thread, keeping the
            // loop's reads off the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < questionIds.size(); i++) {
                        Question que = QuestionTable.getQuestionByQuestionId(MainApplication.getDb(), questionIds.get(i), i + 1,
                                mark.equals("Record"));
                        // Only the first detail's id is looked up in results; an id that never
                        // received a broadcast reads as false.
                        QuestionDetail detail = que.getDetails().get(0);
                        // Questions that are not answer-compared count toward neither total.
                        // Example: 5 questions, 4 compared, 3 of them true in results gives
                        // rightCount 3 and compareCount 4.
                        if (que.isAnswerCompare()) {
                            compareCount++;
                            if (results.get(detail.getQuestionDeatilId())) {
                                rightCount++;
                            }
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            KSResultActivity.actionLaunch(YatiKSActivity.this, rightCount, compareCount);
                        }
                    });
                }
            }).start();
        } else {
            // An empty data string means nothing is shown or sent, so the tap has no visible
            // effect.
            String data = YatiKsModule.module.ytKsData(getIntent().getIntExtra("categoryId", 0), getApplicationContext());
            if (!TextUtils.isEmpty(data)) {
                showProgress("\u6b63\u5728\u63d0\u4ea4\u8003\u8bd5\u6570\u636e\uff0c\u8bf7\u7a0d\u5019\u2026\u2026");
                YatiKsModule.module.uploadData(data, new ResponseCallback() {
                    @Override
                    public void callback(long taskId, byte[] response, int respcode) {
                        // Decodes with the platform default charset; any non-empty response
                        // containing "Y" counts as success.
                        String rsp = new String(response);
                        if (!TextUtils.isEmpty(rsp) && rsp.contains("Y")) {
                            // Stored data is removed only on success, so a failed upload leaves it
                            // in place for the next submit.
                            YatiKsModule.module.removeYtKsData(getIntent().getIntExtra("categoryId", 0), MainApplication.getContext());
                            // receiver is null once onDestroy has run, so the dialog is dismissed
                            // and the screen finished only while the activity is alive.
                            if (receiver != null) {
                                dismissProgress();
                                finish();
                            }
                        } else {
                            if (receiver != null) {
                                dismissProgress();
                            }
                            // Uses the application context, so the failure toast can still show
                            // after the activity is destroyed.
                            Toast.makeText(MainApplication.getContext(), "\u8bd5\u5377\u63d0\u4ea4\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }


    /**
     * A non-static inner class, so it can write to results and read the activity's own launch
     * intent.
     */
    class ResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.detailwrapper.result".equals(intent.getAction())) {
                //无qa内容时保存历史，否则记录答题结果
                if (TextUtils.isEmpty(intent.getStringExtra("qa"))) {
                    YatiKsModule.module.saveHistory(getIntent().getIntExtra("categoryId", 0), intent, getApplicationContext());
                } else {
                    // queId is matched against detail ids in doKsAnalysis; a repeat broadcast for
                    // the same id overwrites the earlier value, and a missing "ret" stores false.
                    results.put(intent.getIntExtra("queId", 0), intent.getBooleanExtra("ret", false));
                }
            }
        }
    }

}

/*
 * Runs an exam over the questions of one point tag, passed as "tid", with the same paging rules as
 * the other exam screens. Back is hidden on the first question and within an A4 group, and submit
 * appears only on the last question. Results arrive as broadcasts that the inner receiver routes
 * to handleAnswer, which fills the results map. Subclasses can register extra actions in
 * addKsAction and receive them in handleOtherAction. Submit tallies the results on a worker thread
 * and opens KSResultActivity, and questions are loaded through queryPointQuestion for both display
 * and tally.
 */
package com.zl.ksassist.activity.point;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.kszn.KSResultActivity;
import com.zl.ksassist.activity.question.Question;
import com.zl.ksassist.activity.question.QuestionActivity;
import com.zl.ksassist.activity.question.QuestionDetail;
import com.zl.ksassist.activity.question.QuestionType;
import com.zl.ksassist.db.QuestionTable;

/**
 * 考点通结果分析
 *
 */
public class PKSActivity extends QuestionActivity {

    /**
     * Protected, along with results, so subclasses can reach the submit button and the collected
     * answers.
     */
    protected Button btnKs;
    private ResultReceiver receiver;
    protected SparseBooleanArray results = new SparseBooleanArray();
    private int compareCount = 0;//已比较题数目
    private int rightCount = 0;//答对题数目

    /**
     * The "tid" extra is what initDataImpl uses to select the point's questions.
     */
    public static void actionLaunch(Activity activity, String tId, String categoryName) {
        Intent intent = new Intent(activity.getBaseContext(), PKSActivity.class);
        intent.putExtra("tid", tId);
        intent.putExtra("categoryName", categoryName);
        activity.startActivity(intent);
    }

    /**
     * Receives every broadcast whose action is not the result action; empty here, so such
     * broadcasts are ignored unless a subclass overrides it.
     */
    protected void handleOtherAction(Intent intent) {


    }

    /**
     * Keyed by queId, which the tally compares with detail ids; a repeat broadcast overwrites, and
     * a missing "ret" stores false.
     */
    protected void handleAnswer(Intent intent) {
        results.put(intent.getIntExtra("queId", 0), intent.getBooleanExtra("ret", false));
    }

    /**
     * addKsAction runs before registration, so any actions a subclass adds are delivered to the
     * same receiver.
     */
    private void regist() {
        receiver = new PKSActivity.ResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.detailwrapper.result");
        addKsAction(filter);
        registerReceiver(receiver, filter);
    }

    /**
     * Hook for subclasses to add actions to the receiver's filter; it adds none here.
     */
    protected void addKsAction(IntentFilter filter) {

    }

    /**
     * The null check prevents a second unregister, and clearing the field marks the receiver as
     * gone.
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
        btnKs = (Button) findViewById(R.id.btn_submit_ks);
        btnKs.setOnClickListener(this);
        btnKs.setVisibility(View.GONE);
        regist();
    }

    @Override
    public void initDataImpl() {
        mark = "KsTest";
        QuestionTable.getPointQuestionIds(MainApplication.getDb(), getIntent().getStringExtra("tid"), questionIds);
        //题库验证结果不为3时，最多做十道题目
        if (questionIds.size() > 10 && 3 != MainApplication.getInstance().tikuValidate()) {
            // Removes from the end down to index 10 so the remaining indices never shift; with 15
            // ids it removes 14 through 10 and keeps 0 through 9. No trimming happens when
            // tikuValidate returns 3.
            for (int i = questionIds.size() - 1; i >= 10; i--) {
                questionIds.remove(i);
            }
        }
    }

    /**
     * Back is hidden at position 0, and on an A4 question whose previous id loads the same
     * question id. Forward is hidden and submit shown only at the last index.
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
     * Empty override, so answers in this mode are not recorded through the base class.
     */
    @Override
    protected void record() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit_ks) {
            doKsAnalysis();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Unlike the category exam screen, this always tallies; when no broadcast has arrived, every
     * lookup is false and rightCount stays 0.
     */
    public void doKsAnalysis() {
        //统计考试结果
        showProgress("\u6b63\u5728\u7edf\u8ba1\u8003\u8bd5\u6570\u636e\uff0c\u8bf7\u7a0d\u5019\u2026\u2026");
        compareCount = 0;
        rightCount = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < questionIds.size(); i++) {
                    Question que = QuestionTable.queryPointQuestion(questionIds.get(i), i + 1,
                            MainApplication.getDb());
                    // Only the first detail's id is checked, and questions that are not
                    // answer-compared are left out of both counts.
                    QuestionDetail detail = que.getDetails().get(0);
                    if (que.isAnswerCompare()) {
                        compareCount++;
                        if (results.get(detail.getQuestionDeatilId())) {
                            rightCount++;
                        }
                    }
                }
                // The progress dialog is dismissed and the result screen opened on the UI thread,
                // after both counters are final.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        KSResultActivity.actionLaunch(PKSActivity.this, rightCount, compareCount);
                    }
                });
            }
        }).start();
    }

    /**
     * Loads questions through queryPointQuestion with a 1-based number; when curPosition is out of
     * range, question keeps its previous value.
     */
    @Override
    public void updateQuestion() {
        if (curPosition >= 0 && curPosition < questionIds.size()) {
            question = QuestionTable.queryPointQuestion(questionIds.get(curPosition), curPosition + 1,
                    MainApplication.getDb());
        }
    }

    /**
     * Routes the result action to handleAnswer and every other action to handleOtherAction, so
     * subclasses can extend the handling without replacing the receiver.
     */
    class ResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.detailwrapper.result".equals(intent.getAction())) {
                handleAnswer(intent);
            } else {
                handleOtherAction(intent);
            }
        }
    }
}

/*
 * Question screen for one category's favourited questions: actionLaunch passes the category and
 * count extras with type "collect". initDataImpl fills questionIds from the collect query, and
 * record() is overridden to do nothing.
 */
package com.zl.ksassist.activity.collect;

import android.app.Activity;
import android.content.Intent;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.activity.question.QuestionActivity;
import com.zl.ksassist.db.QuestionTable;

public class CollectQuestionActivity extends QuestionActivity {

    public static void actionLaunch(Activity activity,int categoryId,String categoryName,int count) {
        activity.startActivity(new Intent(activity.getBaseContext(),CollectQuestionActivity.class)
                .putExtra("categoryId",categoryId)
                .putExtra("categoryName",categoryName)
                .putExtra("count",count)
                .putExtra("type","collect"));
    }

    @Override
    protected void initDataImpl() {
        mark = "Record";
        // A missing categoryId extra is read as 0.
        QuestionTable.getCollectQuestionIds(MainApplication.getDb(),getIntent().getIntExtra("categoryId",0),questionIds);
    }

    // Collected questions are not recorded
    @Override
    protected void record() {
    }
}

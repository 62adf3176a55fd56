/*
 * Shows a drill-down list of question categories read from the SQLite database, one level at a
 * time. updateData queries the children of a parent id on a worker thread, marks which rows have
 * children and counts questions for leaf rows, then swaps the rows into categoryInfos on the UI
 * thread for CategoryInfoAdapter. Tapping a parent row pushes it on the parent stack and loads its
 * children; Back pops the stack and reloads the level that held the popped row. Tapping a leaf
 * opens a question screen, in recite mode when the title-bar switch is on, and a leaf's row button
 * opens CardActivity.
 */
package com.zl.ksassist.activity.category;

import SQLite3.Database;
import SQLite3.TableResult;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;
import com.zl.ksassist.activity.question.QuestionActivity;
import com.zl.ksassist.activity.question.ReciteQuestionActivity;
import com.zl.ksassist.activity.question.card.CardActivity;
import com.zl.ksassist.db.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

public class CategoryInfoActivity extends SecondaryBaseActivity implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The load starts before the layout exists: its result is applied through runOnUiThread
        // from the worker thread, so it is queued behind onCreate and lands once the adapter is
        // set.
        updateData(0);
        setContentView(R.layout.activity_practice);
        initTitleBar(getString(R.string.categoryInfo));
        lvCategoryInfo = (ListView) findViewById(R.id.lv_practice);
        compoundButton = (CompoundButton) findViewById(R.id.switch_main);
        compoundButton.setVisibility(View.VISIBLE);
        // The switch's checked state is copied into isRecite, which decides which question screen
        // a leaf tap opens.
        compoundButton.setOnCheckedChangeListener(this);
        adapter = new CategoryInfoAdapter();
        lvCategoryInfo.setAdapter(adapter);
        lvCategoryInfo.setOnItemClickListener(this);

    }

    private ListView lvCategoryInfo;
    private CompoundButton compoundButton;
    private List<CategoryInfo> categoryInfos = new ArrayList<>();
    private CategoryInfoAdapter adapter;
    /**
     * Path of categories entered from the root level, innermost on top; empty means the root level
     * (faId 0) is showing.
     */
    private Stack<CategoryInfo> parent = new Stack<>();

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        CategoryInfo info = adapter.getItem(position);
        // A row with children opens its level here instead of starting questions.
        if (info.isHasChildren()) {
            parent.push(info);
            tvTitle.setText(info.getName());
            updateData(info.getCategoryId());
            return;
        }
        // isRecite starts false, so with the switch never touched a leaf opens QuestionActivity.
        if (isRecite) {
            ReciteQuestionActivity.actionLaunch(this, info.getCategoryId(), info.getName(), 0, false);
        } else {
            QuestionActivity.actionLaunch(this, info.getCategoryId(), info.getName(), 0);
        }
    }

    private boolean isRecite;

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        isRecite = isChecked;
    }

    class CategoryInfoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return categoryInfos.size();
        }

        @Override
        public CategoryInfo getItem(int i) {
            return categoryInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_category_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.ibtnTika = (ImageButton) view.findViewById(R.id.ibtn_tika);
                // A focusable button inside a row would take the touch from the ListView and stop
                // onItemClick from firing for that row.
                viewHolder.ibtnTika.setFocusable(false);
                viewHolder.ibtnTika.setFocusableInTouchMode(false);
                viewHolder.tvName = (TextView) view.findViewById(R.id.tv_name);
                viewHolder.tvCount = (TextView) view.findViewById(R.id.tv_count);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Rows are recycled, so the button's tag is reset on every bind; tikaclick reads the
            // category back from this tag rather than from a position.
            viewHolder.ibtnTika.setTag(getItem(i));
            // Only leaf categories get the card button; the listener is cleared too, so a recycled
            // view that once held a leaf cannot launch from a parent row.
            if (getItem(i).isHasChildren()) {
                viewHolder.ibtnTika.setVisibility(View.GONE);
                viewHolder.ibtnTika.setOnClickListener(null);
            } else {
                viewHolder.ibtnTika.setVisibility(View.VISIBLE);
                viewHolder.ibtnTika.setOnClickListener(tikaclick);
            }
            viewHolder.tvName.setText(getItem(i).getName());
            // Parent rows keep count 0 because updateData never counts them, so their count label
            // stays hidden, as does a leaf's with no questions.
            if (getItem(i).getCount() > 0) {
                viewHolder.tvCount.setVisibility(View.VISIBLE);
                viewHolder.tvCount.setText(getString(R.string.total_question_count, getItem(i).getCount()));
            } else {
                viewHolder.tvCount.setVisibility(View.GONE);
            }
            return view;
        }

        private View.OnClickListener tikaclick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CategoryInfo info = (CategoryInfo) view.getTag();
                CardActivity.actionLaunch(CategoryInfoActivity.this, info.getCategoryId(), info.getName(), false);
            }
        };

        class ViewHolder {

            ImageButton ibtnTika;
            TextView tvName, tvCount;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        boolean handle = false;
        switch (keyCode) {
            // Back is consumed here so it walks up the category levels before leaving the screen.
            case KeyEvent.KEYCODE_BACK:
                doBack(false);
                handle = true;
                break;
            default:
                handle = super.onKeyDown(keyCode, keyEvent);
        }
        return handle;
    }

    @Override
    protected void doBack(boolean doCbk) {
        // Example: root, tap A (id 5, pId 0), tap B (id 9, pId 5); Back pops B, titles A and loads
        // faId 5; Back pops A, restores the default title and loads faId 0; a third Back reaches
        // super.doBack.
        if (!parent.isEmpty()) {
            CategoryInfo info = parent.pop();
            if (!parent.isEmpty()) {
                tvTitle.setText(parent.get(parent.size() - 1).getName());
            } else {
                tvTitle.setText(getString(R.string.categoryInfo));
            }
            // The popped row's parent id is the level that listed it, so that list is shown again.
            updateData(info.getpId());
        } else {
            super.doBack(doCbk);
        }
    }

    /**
     * Rows are built on a worker thread into a list of this load's own (tmpData is the latest
     * load's), then swapped into categoryInfos on the UI thread. The adapter's list is changed only
     * on the UI thread.
     */
    private void updateData(final int pId) {
        // Each call gets a fresh list and records it in tmpData; the UI callback compares against
        // tmpData to drop results of loads that were overtaken.
        final List<CategoryInfo> data = tmpData = new ArrayList<>();
        showProgress("正在加载数据……");
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Rows are the direct children of pId, ordered by ord then cateId; the loop below
                // reads columns 0, 1 and 2 as id, name and parent id.
                String sql = "select * from " + DatabaseUtil.Cate() + " where faId = %d order by ord,cateId";
                Database db = MainApplication.getDb();
                if (db != null) {
                    TableResult tableResult = null;
                    try {
                        tableResult = db.get_table(String.format(Locale.getDefault(), sql, pId));
                        if (tableResult != null) {
                            for (String[] row : tableResult.rows) {
                                CategoryInfo info = new CategoryInfo();
                                info.setCategoryId(Integer.valueOf(row[0]));
                                info.setName(row[1]);
                                info.setpId(Integer.valueOf(row[2]));
                                // Every row costs one more query, and each leaf a further count
                                // query, all on this worker thread.
                                info.setHasChildren(hasChild(info.getCategoryId()));
                                if (!info.isHasChildren()) {
                                    info.setCount(getQueCount(db, info.getCategoryId()));
                                }
                                data.add(info);
                            }
                        }
                    } catch (SQLite3.Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (tableResult != null) {
                            tableResult.clear();
                        }
                    }
                    // The swap runs on the UI thread so the adapter's list is never changed while
                    // the ListView reads it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // a later load has started: its list is the one to show
                            if (data != tmpData) {
                                return;
                            }
                            dismissProgress();
                            if (adapter != null) {
                                categoryInfos.clear();
                                categoryInfos.addAll(data);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private List<CategoryInfo> tmpData = new ArrayList<>();

    /**
     * Counts questions under a category by joining the category table to its category-list rows
     * and those to question rows, leaving out questions whose IsDel is '1'.
     */
    private int getQueCount(Database db, int cateId) {
        String sql = "select count(C.queId) from " + DatabaseUtil.Cate() + " A, " + DatabaseUtil.CateList()
                + " B, " + DatabaseUtil.Que() + " C where A.cateId = " + cateId + " and A.cateId= B.cateId and B.cateListId = C.cateListId  and C.IsDel <> '1'";
        System.out.println("sql:" + sql);
        int result = 0;
        TableResult countRet = null;
        try {
            countRet = db.get_table(sql);
        } catch (SQLite3.Exception e) {
            e.printStackTrace();
        }
        // A failed query or an empty result leaves the count at 0.
        if (countRet != null && countRet.rows.size() > 0) {
            result = Integer.valueOf(countRet.rows.get(0)[0]);
            countRet.clear();
        }
        System.out.println("2sql:" + sql);
        return result;
    }

    /**
     * True when at least one category names cId as its faId; a failed query or missing db gives
     * false, so the row is treated as a leaf.
     */
    private boolean hasChild(int cId) {
        Database db = MainApplication.getDb();
        boolean ret = false;
        if (db != null) {
            String sql = "select count(*) from " + DatabaseUtil.Cate() + " where faId = %d";
            TableResult tableResult = null;
            try {
                tableResult = db.get_table(String.format(Locale.getDefault(), sql, cId));
            } catch (SQLite3.Exception e) {
                e.printStackTrace();
            }
            if (tableResult != null && tableResult.rows.size() > 0) {
                ret = Integer.valueOf(tableResult.rows.get(0)[0]) > 0;
                tableResult.clear();
            }
        }
        return ret;
    }
}

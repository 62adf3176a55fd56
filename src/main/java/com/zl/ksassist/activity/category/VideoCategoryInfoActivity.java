/*
 * Shows a drill-down list of video categories of a single product type, chosen by the "vten" extra
 * passed to actionLaunch: type 10 when it is true, type 1 otherwise. updateData loads the children
 * of a parent id on a worker thread, with hasChild marking which rows open another level, and
 * swaps the rows into categoryInfos on the UI thread for CategoryInfoAdapter. Tapping a parent row
 * pushes it on the parent stack and loads its children; Back pops the stack and reloads the level
 * above. Tapping a leaf opens VideoListActivity with the same product-type flag.
 */
package com.zl.ksassist.activity.category;

import SQLite3.Database;
import SQLite3.TableResult;

import android.app.Activity;
import android.content.Intent;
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
import com.zl.ksassist.activity.question.card.CardActivity;
import com.zl.ksassist.db.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

public class VideoCategoryInfoActivity extends SecondaryBaseActivity
        implements AdapterView.OnItemClickListener {

    /**
     * The flag is carried in the intent so every query this screen runs can filter by it.
     */
    public static void actionLaunch(Activity activity,boolean video10) {
        Intent intent = new Intent(activity, VideoCategoryInfoActivity.class);
        intent.putExtra("vten",video10);
        activity.startActivity(intent);
    }

    /**
     * Read from the intent on each call, also from the worker thread; an intent without the extra
     * gives false and so type 1.
     */
    private boolean video10() {
        return getIntent().getBooleanExtra("vten",false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first load is for the root level (faId 0); its result is posted to the UI thread and
        // is applied only after onCreate has created the adapter.
        updateData(0);
        setContentView(R.layout.activity_practice);
        initTitleBar(getString(R.string.home_item_video));
        lvCategoryInfo = (ListView) findViewById(R.id.lv_practice);
        compoundButton = (CompoundButton) findViewById(R.id.switch_main);
        // This screen has no recite mode, so the title-bar switch is hidden.
        compoundButton.setVisibility(View.GONE);
        adapter = new CategoryInfoAdapter();
        lvCategoryInfo.setAdapter(adapter);
        lvCategoryInfo.setOnItemClickListener(this);
    }

    private ListView lvCategoryInfo;
    private CompoundButton compoundButton;
    private List<CategoryInfo> categoryInfos = new ArrayList<>();
    private CategoryInfoAdapter adapter;
    /**
     * Categories entered so far, innermost on top; an empty stack means the root level is showing.
     */
    private Stack<CategoryInfo> parent = new Stack<>();

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        CategoryInfo info = adapter.getItem(position);
        if (info.isHasChildren()) {
            parent.push(info);
            tvTitle.setText(info.getName());
            updateData(info.getCategoryId());
            return;
        }
        // A leaf passes its own id and name plus the product-type flag on to the video list.
        VideoListActivity.actionLaunch(info.getCategoryId(), info.getName(), this,video10());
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
                viewHolder.ibtnTika.setFocusable(false);
                viewHolder.ibtnTika.setFocusableInTouchMode(false);
                viewHolder.tvName = (TextView) view.findViewById(R.id.tv_name);
                viewHolder.tvCount = (TextView) view.findViewById(R.id.tv_count);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // The row layout is shared with the question-category screen; here the button and the
            // count are always hidden, so only the name shows.
            viewHolder.ibtnTika.setTag(getItem(i));
            viewHolder.ibtnTika.setVisibility(View.GONE);
            viewHolder.tvCount.setVisibility(View.GONE);
            viewHolder.tvName.setText(getItem(i).getName());
            return view;
        }

        private View.OnClickListener tikaclick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CategoryInfo info = (CategoryInfo) view.getTag();
                CardActivity.actionLaunch(VideoCategoryInfoActivity.this, info.getCategoryId(), info.getName(), false);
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
            // Back is consumed so it unwinds the category levels before the screen itself closes.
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
        // Example: at root, tap A (id 3, pId 0), then B (id 7, pId 3); Back pops B, titles A and
        // loads faId 3; the next Back pops A, restores the screen title and loads faId 0; one more
        // reaches super.doBack.
        if (!parent.isEmpty()) {
            CategoryInfo info = parent.pop();
            if (!parent.isEmpty()) {
                tvTitle.setText(parent.get(parent.size() - 1).getName());
            } else {
                tvTitle.setText(getString(R.string.home_item_video));
            }
            // The popped row's parent id names the level that listed it.
            updateData(info.getpId());
        } else {
            super.doBack(doCbk);
        }
    }

    private void updateData(final int pId) {
        // tmpData always holds the newest load's list; an older load that finishes later sees a
        // different list and is dropped.
        final List<CategoryInfo> data = tmpData = new ArrayList<>();
        showProgress("正在加载数据……");
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Only rows of the chosen product type are listed, ordered by ord then cateId;
                // columns 0, 1 and 2 are read as id, name and parent id.
                String sql = "select * from " + DatabaseUtil.Cate() + " where faId = %d and proType = " + (video10()?10:1) + " order by ord, cateId";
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
                                info.setHasChildren(hasChild(info.getCategoryId()));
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
                    // Applied on the UI thread so the adapter's list changes only where the
                    // ListView reads it.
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
     * Counts only children of the same product type, so a category whose children are all of the
     * other type is shown as a leaf; a failed query or missing db also gives false.
     */
    private boolean hasChild(int cId) {
        Database db = MainApplication.getDb();
        boolean ret = false;
        if (db != null) {
            String sql = "select count(*) from " + DatabaseUtil.Cate() + " where faId = %d  and proType = " + (video10()?10:1);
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

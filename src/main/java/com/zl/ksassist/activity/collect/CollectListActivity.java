/*
 * Lists the categories that hold at least one favourited question (userFav = '1'), each with its
 * number of favourites, and opens the collected-question screen for a tapped category. The list is
 * read on the main thread in onCreate before the adapter is created, so it is complete when first
 * shown and needs no change notification. Each category costs one grouping row plus one count
 * query. The list is cleared when the activity is destroyed.
 */
package com.zl.ksassist.activity.collect;

import SQLite3.Database;
import SQLite3.TableResult;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;
import com.zl.ksassist.activity.category.CategoryInfo;
import com.zl.ksassist.db.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CollectListActivity extends SecondaryBaseActivity implements AdapterView.OnItemClickListener {

    private ListView lvCategoryInfo;
    private CategoryInfoAdapter adapter;
    private List<CategoryInfo> categoryInfos = new ArrayList<CategoryInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateData();
        setContentView(R.layout.activity_practice);
        initTitleBar(getString(R.string.my_collect));
        lvCategoryInfo = findViewById(R.id.lv_practice);
        adapter = new CategoryInfoAdapter();
        lvCategoryInfo.setAdapter(adapter);
        lvCategoryInfo.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        CategoryInfo info = adapter.getItem(position);
        // Passes the favourite count computed at load time, not a fresh count.
        CollectQuestionActivity.actionLaunch(this, info.getCategoryId(),info.getName(),info.getCount());
    }

    /**
     * Grouping by cateId yields one row per category that has at least one favourited question, so
     * categories without favourites never appear.
     */
    private void updateData() {
        Database database = MainApplication.getDb();
        String sql = "select A.cateId ,A.cateName  from  " + DatabaseUtil.Cate() + " A, "
                + DatabaseUtil.CateList() + " B, "
                + DatabaseUtil.Que() + " D  where B.cateListId = D.cateListId and A.cateId = B.cateId and D.userFav = '1' group by A.cateId";
        TableResult cursor = null;
        try {
            cursor = database.get_table(sql);
        } catch (SQLite3.Exception e) {
            e.printStackTrace();
        }

        // When the query fails or finds no favourites, the list stays empty and the screen shows
        // no rows.
        if (cursor != null && cursor.rows.size() > 0) {
            for (String[] item : cursor.rows) {
                CategoryInfo info = new CategoryInfo();
                info.setCategoryId(Integer.valueOf(item[0]));
                info.setName(item[1]);
                info.setCount(getQueCount(database,Integer.valueOf(item[0])));
                categoryInfos.add(info);
            }
            cursor.clear();
        }
    }

    /**
     * Counts favourited questions through the same three-table join, restricted to one category. A
     * failed query, no rows, or a null first cell all give 0.
     */
    private int getQueCount(Database db, int cateId) {
        int result = 0;
        String sql = "select count(*)  from  " + DatabaseUtil.Cate() + " A,"
                + DatabaseUtil.CateList() + " B,"
                + DatabaseUtil.Que() + " D  where B.cateListId = D.cateListId and A.cateId = B.cateId and D.userFav = '1' and A.cateId = %d";
        try {
            TableResult table = db.get_table(String.format(Locale.getDefault(), sql, cateId));
            if (table != null && table.rows.size() > 0 && table.rows.get(0)[0] != null) {
                result = Integer.valueOf(table.rows.get(0)[0]);
            }
        } catch (SQLite3.Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // Releases the loaded rows; the adapter reads this same list.
        categoryInfos.clear();
        super.onDestroy();
    }

    class CategoryInfoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return categoryInfos.size();
        }

        @Override
        public CategoryInfo getItem(int position) {
            return categoryInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_category_layout, null);
                holder = new ViewHolder();
                // The card button is hidden when each row is first inflated, and recycled rows
                // come only from this adapter, so it stays hidden.
                convertView.findViewById(R.id.ibtn_tika).setVisibility(View.GONE);
                holder.tvName = convertView.findViewById(R.id.tv_name);
                holder.tvCount = convertView.findViewById(R.id.tv_count);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvName.setText(getItem(position).getName());
            // A count of 0 hides the count text.
            if (getItem(position).getCount() > 0) {
                holder.tvCount.setVisibility(View.VISIBLE);
                holder.tvCount.setText(getString(R.string.total_question_count, getItem(position).getCount()));
            } else {
                holder.tvCount.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            TextView tvName;
            TextView tvCount;
        }
    }
}

/*
 * Lists each category that has questions with userStatus '2', together with how many there are,
 * and opens ErrorQuestionActivity for the tapped category. onCreate fills categoryInfos from a
 * single grouped query in updateData before attaching the adapter. The adapter reads that list
 * directly, and each row's count becomes the question count passed to the detail screen.
 */
package com.zl.ksassist.activity.redoerror;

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

public class RedoErrorListActivity extends SecondaryBaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Filled only in onCreate and never refreshed while the activity lives, so returning from the
	 * detail screen still shows the counts from creation time.
	 */
	private List<CategoryInfo> categoryInfos;

	private ListView lvCategoryInfo;
	private CategoryInfoAdapter adapter;

	public RedoErrorListActivity() {
		super();
		categoryInfos = new ArrayList<CategoryInfo>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		updateData();

		setContentView(R.layout.activity_practice);
		initTitleBar(getString(R.string.error_redo));

		lvCategoryInfo = (ListView) findViewById(R.id.lv_practice);
		adapter = new CategoryInfoAdapter();
		lvCategoryInfo.setAdapter(adapter);
		lvCategoryInfo.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CategoryInfo item = adapter.getItem(position);
		// The count passed on is the category's number of status-'2' questions found by
		// updateData.
		ErrorQuestionActivity.actionLaunch(this, item.getCategoryId(),
				item.getName(), item.getCount());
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
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.item_category_layout, null);
				holder = new ViewHolder();
				// The ibtn_tika button of the shared item layout is hidden once at inflation, and
				// recycled views keep it hidden.
				convertView.findViewById(R.id.ibtn_tika).setVisibility(
						View.GONE);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tvCount = (TextView) convertView
						.findViewById(R.id.tv_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvName.setText(getItem(position).getName());

			// Each count comes from count() over a group that has at least one joined row, so it
			// is positive and the label is shown for every row.
			if (getItem(position).getCount() > 0) {
				holder.tvCount.setVisibility(View.VISIBLE);
				holder.tvCount.setText(getString(R.string.total_question_count,
						getItem(position).getCount()));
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

	private void updateData() {
		Database db = MainApplication.getDb();
		StringBuilder sql = new StringBuilder();
		sql.append("select A.cateId ,A.cateName ,count(A.cateId)  from  ")
				.append(DatabaseUtil.Cate()).append(" A,")
				.append(DatabaseUtil.CateList()).append(" B,")
				.append(DatabaseUtil.Que());
		// Joins the category, section and question tables and counts, per category, the questions
		// with userStatus '2'. Unlike the record list, it does not filter on IsDel, and categories
		// with no such question produce no row.
		sql.append(
				" D  where A.cateId = B.cateId and B.cateListId = D.cateListId  and D.userStatus = '2' group by A.cateId");

		TableResult cursor = null;
		try {
			cursor = db.get_table(sql.toString());
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		}
		// If the query throws, cursor stays null and the list is left empty.
		if (cursor != null && cursor.rows.size() > 0) {

			for (String[] record : cursor.rows) {

				CategoryInfo info = new CategoryInfo();
				info.setCategoryId(Integer.valueOf(record[0]));
				info.setName(record[1]);
				info.setCount(Integer.valueOf(record[2]));
				categoryInfos.add(info);
			}
			// The rows have already been copied into CategoryInfo objects, so the result can be
			// cleared here.
			cursor.clear();
		}
	}

	@Override
	protected void onDestroy() {
		categoryInfos.clear();
		super.onDestroy();
	}
}

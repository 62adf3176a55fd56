/*
 * Lists the categories in which the user has progress and lets them resume or erase it. onCreate
 * first fills categoryInfos through updateData, which runs one grouped count query and then a
 * per-category query in getCateInfo to find the question to resume from. Only after that is the
 * adapter attached, so the list is complete before it is first drawn. Tapping a row opens
 * QuestionActivity at that point. The context menu deletes the category's history and removes the
 * row from the list that the adapter reads.
 */
package com.zl.ksassist.activity.record;

import SQLite3.Database;
import SQLite3.TableResult;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.bugly.crashreport.BuglyLog;
import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;
import com.zl.ksassist.activity.category.CategoryInfo;
import com.zl.ksassist.activity.question.QuestionActivity;
import com.zl.ksassist.db.DatabaseUtil;
import com.zl.ksassist.db.HistoryTable;

import java.util.ArrayList;
import java.util.List;

public class RecordListActivity extends SecondaryBaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Backing list shared by the adapter, the click handler and the context menu. The adapter
	 * reads it directly, so any change must be followed by notifyDataSetChanged.
	 */
	private List<CategoryInfo> categoryInfos;

	private ListView lvCategoryInfo;
	private CategoryInfoAdapter adapter;

	public RecordListActivity() {
		super();
		categoryInfos = new ArrayList<CategoryInfo>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The queries run synchronously before the layout is set, and the adapter created below
		// reads the list they have already filled.
		updateData();

		setContentView(R.layout.activity_practice);
		initTitleBar(getString(R.string.record));

		lvCategoryInfo = (ListView) findViewById(R.id.lv_practice);
		adapter = new CategoryInfoAdapter();
		lvCategoryInfo.setAdapter(adapter);
		lvCategoryInfo.setOnItemClickListener(this);
		lvCategoryInfo.setOnCreateContextMenuListener(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Only one item is added, so onContextItemSelected treats any selection as a delete
		// without checking which item was chosen.
		menu.add("删除记录");
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// menuInfo.position indexes categoryInfos directly, because getItem and getItemId map
		// positions one-to-one onto that list.
		CategoryInfo info = categoryInfos.get(menuInfo.position);
		HistoryTable.instance.unrecord(MainApplication.getDb(),
				info.getCategoryId());
		// The history rows and the list entry are removed together, and notifyDataSetChanged makes
		// the ListView redraw without the row.
		categoryInfos.remove(info);
		adapter.notifyDataSetChanged();
		return super.onContextItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CategoryInfo item = adapter.getItem(position);
		// The count passed here is the 1-based resume index computed in getCateInfo, sent together
		// with the "record" type.
		QuestionActivity.actionLaunch(this,
				item.getCategoryId(),
				item.getName(),
				HistoryTable.instance.getFirstUnAnsweredQueId(item
						.getCategoryId()), item.getCount(), "record");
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
				convertView.findViewById(R.id.ibtn_tika).setVisibility(View.GONE);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tvCount = (TextView) convertView
						.findViewById(R.id.tv_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvName.setText(getItem(position).getName());
			// Rows built by getCateInfo always have a count of at least 1, so on this screen the
			// label is shown for every row.
			if (getItem(position).getCount() > 0) {
				holder.tvCount.setVisibility(View.VISIBLE);
				holder.tvCount.setText(getString(
						R.string.record_question_count, getItem(position)
								.getCount()));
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
		sql.append("select A.cateId, count(D.queId) from ").append(
				DatabaseUtil.Cate()).append(" A,").append(
				DatabaseUtil.CateList()).append(" B,").append(
				DatabaseUtil.Que());
		// Counts, per category, the questions that are not deleted and whose userStatus compares
		// above '0'. Categories with no such question produce no row.
		sql.append(
				" D  where D.IsDel <> '1' and A.cateId = B.cateId and B.cateListId = D.cateListId  and D.userStatus > '0'  group by A.cateId");

		TableResult cursor = null;
		try {
			cursor = db.get_table(sql.toString());
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		}
		// If the query throws, cursor stays null and the list stays empty.
		if (cursor != null && cursor.rows.size() > 0) {

			for (String[] record : cursor.rows) {
				int cateId = Integer.valueOf(record[0]);
				int allCount = Integer.valueOf(record[1]);
				if (allCount > 0) {
					CategoryInfo info = getCateInfo(cateId);
					// getCateInfo returns null when the category's question query yields no rows.
					if (info != null) {
						categoryInfos.add(info);
					}
				}
			}
			cursor.clear();
		}

	}

	private CategoryInfo getCateInfo(int cateId) {
		CategoryInfo info = null;
		Database db = MainApplication.getDb();
		// 遍历所有题目，找到最后一个已经做过的题目，用户答完此题然后，给出提示
		StringBuilder sql = new StringBuilder();
		// Fetches every non-deleted question of the category in display order (section order,
		// section id, then question order), so the loop below walks them in the order the user
		// sees them.
		sql.append(
				"select  C.queId, C.userStatus, A.cateName from ")
				.append(DatabaseUtil.Cate()).append(" A,")
				.append(DatabaseUtil.CateList()).append(" B,")
				.append(DatabaseUtil.Que())
				.append(" C where  C.IsDel <> '1' and B.[cateListId] = C.[cateListId]  and B.[cateId] = A.cateId and A.[cateId] = ")
				.append(cateId).append("  order by B.ord, b.cateListId, C.ord");
		TableResult cursor = null;
		try {
			cursor = db.get_table(sql.toString());
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
			BuglyLog.i(getClass().getName(), "Record List Exception");
		}
		if (cursor != null) {
			String categoryName = null;

			int lastAnsweredId = 0, lastId = 0, queCount = 0, userStatus;
			// Counts the leading run of questions whose userStatus is nonzero; lastAnsweredId ends
			// as the id of the last question in that run. For example, statuses 1,1,0,1 give
			// queCount 2 and lastAnsweredId equal to the second id.
			for (int i = 0; i < cursor.rows.size(); i++) {
				String[] row = cursor.rows.get(i);
				userStatus = Integer.valueOf(row[1]);
				if (i == 0) {
					categoryName = row[2];
				}
				// lastId is set only when the loop reaches the final row without breaking, so it
				// stays 0 when a question with status 0 stops the run.
				if (cursor.rows.size() - 1 == i) {
					lastId = Integer.valueOf(row[0]);
				}
				if (userStatus == 0) {
					break;
				}
				lastAnsweredId = Integer.valueOf(row[0]);
				queCount++;
			}

			if (categoryName == null) {
				return null;
			} else {
				// 全部题目都已做过时从头开始
				if (lastAnsweredId == lastId) {
					queCount = 0;
				}
				// For example, three answered out of ten gives queCount 3 and a resume index of 4.
				int firstQuestionIndex = queCount + 1;
				info = new CategoryInfo();
				info.setCategoryId(cateId);
				info.setName(categoryName);
				info.setCount(firstQuestionIndex);
				cursor.clear();
			}
		} else {
			BuglyLog.i(getClass().getName(), "Record List No Record");
		}

		return info;
	}

	@Override
	protected void onDestroy() {
		// Empties the shared list while the activity is being destroyed.
		categoryInfos.clear();
		super.onDestroy();
	}
}

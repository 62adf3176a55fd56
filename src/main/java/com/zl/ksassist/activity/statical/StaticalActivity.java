/*
 * Browses the question category tree one level at a time and shows, for each leaf category, its
 * question count, answered count and correct count. updateData loads a level on a worker thread:
 * it queries the children of a parent id, asks hasChild about each, and fills leaf statistics
 * through a count query and initStaticalInfo. It then swaps the list into the adapter on the UI
 * thread. Tapping a category with children pushes it on the parent stack and loads the next level.
 * Back pops the stack and reloads the level that held the popped entry, and leaves the screen only
 * when the stack is empty.
 */
package com.zl.ksassist.activity.statical;

import SQLite3.Database;
import SQLite3.TableResult;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;
import com.zl.ksassist.activity.category.CategoryInfo;
import com.zl.ksassist.db.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

public class StaticalActivity extends SecondaryBaseActivity implements
		AdapterView.OnItemClickListener {
	private ListView lvCategoryInfo;
	private CategoryInfoAdapter adapter;
	private List<CategoryInfo> categoryInfos = new ArrayList<CategoryInfo>();

	/**
	 * Path from the top level to the level shown. The top entry is the category whose children are
	 * listed, and its name is the title.
	 */
	private Stack<CategoryInfo> parent = new Stack<CategoryInfo>();
	/**
	 * Holds the list of the most recent load. Each load replaces it, so older loads can tell they
	 * are stale.
	 */
	private List<CategoryInfo> tmpData = new ArrayList<CategoryInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statial);
		initTitleBar(getString(R.string.statical));
		lvCategoryInfo = (ListView) findViewById(R.id.lv_statical);
		adapter = new CategoryInfoAdapter();
		lvCategoryInfo.setAdapter(adapter);
		lvCategoryInfo.setOnItemClickListener(this);

		// Loads the categories whose faId is 0 as the first level.
		updateData(0);

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		CategoryInfo info = adapter.getItem(position);
		// Taps on leaves do nothing; only categories with children open a new level.
		if (info.isHasChildren()) {
			parent.push(info);
			tvTitle.setText(info.getName());
			try {
				updateData(info.getCategoryId());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Consumes the back key so it walks up one level through doBack instead of closing the screen
	 * at once.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doBack(false);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Example: at the top (0), tap A (id 5, faId 0) and the stack becomes [A], showing faId 5.
	 * Back pops A, restores the default title because the stack is now empty, and reloads faId 0,
	 * the level A was in.
	 */
	@Override
	protected void doBack(boolean hard) {
		if (!parent.isEmpty()) {
			CategoryInfo info = parent.pop();
			if (!parent.isEmpty()) {
				tvTitle.setText(parent.get(parent.size() - 1).getName());
			} else {
				tvTitle.setText(getString(R.string.statical));
			}
			try {
				updateData(info.getpId());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			super.doBack(hard);
		}
	}

	private void updateData(final int pId) {
		// data is captured by this load's worker, while tmpData is overwritten by any later call.
		final List<CategoryInfo> data = tmpData = new ArrayList<CategoryInfo>();
		showProgress("正在加载数据……");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Database db=MainApplication.getDb();
				// Columns 0, 1 and 2 of each row are read as id, name and parent id, so the column
				// order of the table matters.
				String sql="select * from " + DatabaseUtil.Cate()
						+ " where faId = %d order by ord,cateId";
							
				TableResult cursor = null;
				try {
					sql=String.format(Locale.getDefault(), sql, pId);
					cursor = db.get_table(sql);
					if (cursor != null) {
						for(String[] row: cursor.rows){
							CategoryInfo categoryInfo = new CategoryInfo();
							categoryInfo.setCategoryId(Integer.valueOf(row[0]));
							categoryInfo.setName(row[1]);
							categoryInfo.setpId(Integer.valueOf(row[2]));
							// Every row costs at least one more query, and each leaf costs up to
							// three more, all run one after another on this thread.
							categoryInfo
									.setHasChildren(hasChild(categoryInfo
											.getCategoryId()));
							if (!categoryInfo.isHasChildren()) {
								// Total questions in the leaf, skipping those with IsDel '1',
								// joined through the category list table.
								String sqlCount="select count(A.queId) from "+DatabaseUtil.Que()+" A,"+DatabaseUtil.Cate()+" B,"+DatabaseUtil.CateList()+" C " +
											" where A.IsDel <> '1' and B.cateId = C.cateId and C.cateListId = A.cateListId and  B.cateId = %d";
								TableResult cursorCount=MainApplication.getDb().get_table(String.format(sqlCount, categoryInfo.getCategoryId()));
								if(cursorCount!=null){
									if(cursorCount.rows.get(0)[0]!=null){
										categoryInfo.setCount(Integer.valueOf(cursorCount.rows.get(0)[0]));
										cursorCount.clear();
									}
								}
							
								// Fills the answered and correct counts with two further queries.
								initStaticalInfo(categoryInfo);
							}
							data.add(categoryInfo);
						}
					}
				} catch (SQLite3.Exception e) {
					e.printStackTrace();
				}finally{
					if(cursor!=null){
						cursor.clear();
					}
				}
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
		}).start();
	}

	/**
	 * 统计已答题数和答对题数
	 * 
	 * @param info
	 */
	private void initStaticalInfo(CategoryInfo info) {
		// Answered means userStatus greater than '0', compared as text, among this category's
		// questions.
		String sql="select count(C.queId) from  "
				+ DatabaseUtil.CateList()
				+ " A, "
				+ DatabaseUtil.Que()
				+ " C ,"
				+ DatabaseUtil.Cate()
				+ " D where A.cateListId = C.cateListId and A.cateId = D.cateId and D.cateId = %d and C.userStatus > '0'";
		
		TableResult cursor=null;
		try {
			cursor = MainApplication.getDb().get_table(String.format(sql, info.getCategoryId()));
		} catch (SQLite3.Exception e1) {
			e1.printStackTrace();
		}
		if (cursor != null  && cursor.rows.size() > 0) {
			if(cursor.rows.get(0)[0]!=null){
				info.setProgress(Integer.valueOf(cursor.rows.get(0)[0]));
				// The correct-count query (userStatus '3') runs only when something was answered.
				// Otherwise rightCount is left as it was.
				if (info.getProgress() > 0) {
					sql = "select count(C.queId) from  " + DatabaseUtil.CateList()
							+ " A, " + DatabaseUtil.Que() + " C ,"
							+ DatabaseUtil.Cate()
							+ " D where A.cateListId = C.cateListId and A.cateId = D.cateId and D.cateId = %d and C.userStatus = '3'";
					TableResult rightCursor=null;
					try {
						rightCursor = MainApplication.getDb().get_table(String.format(sql, info.getCategoryId()));
					} catch (SQLite3.Exception e) {
						e.printStackTrace();
					}
					if (rightCursor != null	&& cursor.rows.size() > 0) {
						if(rightCursor.rows.get(0)[0]!=null){
							info.setRightCount(Integer.valueOf(rightCursor.rows.get(0)[0]));
						}
						rightCursor.clear();
					}
				}
			}
			cursor.clear();
		}
	}

	/**
	 * 检测是否有子分类
	 * 
	 * @param cId
	 * @return
	 */
	private boolean hasChild(int cId) {
		// Returns true when at least one category names cId as its faId. A failed or empty query
		// yields false, so the category is then treated as a leaf and gets statistics.
		Database  db=MainApplication.getDb();
		String sql="select count(*) from " + DatabaseUtil.Cate()
				+ " where faId = %d";
		TableResult cursor=null;
		try {
			cursor = db.get_table(String.format(Locale.getDefault(), sql, cId));
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		}
		boolean hasChild = false;
		if (cursor != null && cursor.rows.size() > 0) {
			if(cursor.rows.get(0)[0]!=null){
				hasChild = Integer.valueOf(cursor.rows.get(0)[0]) > 0;
			}
		cursor.clear();
		}
		return hasChild;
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
			ViewHolder hd;
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.item_statical, null);
				hd = new ViewHolder();
				hd.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				hd.table = (TableLayout) convertView.findViewById(R.id.table);
				hd.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
				hd.tvProgress = (TextView) convertView
						.findViewById(R.id.tv_record_count);
				hd.tvProgressRate = (TextView) convertView
						.findViewById(R.id.tv_record_radio);
				hd.tvRight = (TextView) convertView.findViewById(R.id.tv_right);
				hd.tvRightRate = (TextView) convertView
						.findViewById(R.id.tv_right_radio);
				convertView.setTag(hd);
			} else {
				hd = (ViewHolder) convertView.getTag();
			}
			hd.tvName.setText(getItem(position).getName());
			// Parents hide the statistics table and show only their name.
			if (getItem(position).isHasChildren()) {
				hd.table.setVisibility(View.GONE);
			} else {
				hd.table.setVisibility(View.VISIBLE);
			}
			hd.tvCount.setText("" + getItem(position).getCount());
			hd.tvProgress.setText("" + getItem(position).getProgress());
			// Shown as plain fractions: 4 answered of 10 gives "4/10", and 3 correct of those
			// gives "3/4". Nothing is divided, so zero counts show as "0/0".
			hd.tvProgressRate.setText(getItem(position).getProgress() + "/"
					+ getItem(position).getCount());
			hd.tvRight.setText("" + getItem(position).getRightCount());
			hd.tvRightRate.setText(getItem(position).getRightCount() + "/"
					+ getItem(position).getProgress());
			return convertView;
		}

		class ViewHolder {
			TextView tvName;
			TableLayout table;
			TextView tvCount;
			TextView tvProgress;
			TextView tvProgressRate;
			TextView tvRight;
			TextView tvRightRate;
		}
	}
}

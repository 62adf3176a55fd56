/*
 * Lists categories whose names contain the search term and lets the user browse down into
 * subcategories. updateData loads one level on a background thread: the top level (pId -1) is a
 * LIKE match on the condition extra, and any other level is the children whose faId equals pId.
 * Each row is enriched with hasChild and getQueCount before the list reaches the adapter on the
 * main thread. The parent stack holds the path of opened categories, and its top names the title.
 * The back key pops it and reloads the previous level; once the stack is empty, the activity
 * closes normally. Leaf categories open QuestionActivity on tap, or CardActivity through their row
 * button.
 */
package com.zl.ksassist.activity.search;

import SQLite3.Database;
import SQLite3.TableResult;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;
import com.zl.ksassist.activity.category.CategoryInfo;
import com.zl.ksassist.activity.question.QuestionActivity;
import com.zl.ksassist.activity.question.card.CardActivity;
import com.zl.ksassist.db.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

public class SearchCategoryActivity extends SecondaryBaseActivity implements
		AdapterView.OnItemClickListener {

	private List<CategoryInfo> categoryInfos = new ArrayList<CategoryInfo>();
	/**
	 * Categories opened from the search results, deepest last; empty means the search-result level
	 * is shown.
	 */
	private Stack<CategoryInfo> parent = new Stack<CategoryInfo>();
	private List<CategoryInfo> tmpData = new ArrayList<CategoryInfo>();
	private ListView lvCategoryInfo;
	private CategoryInfoAdapter adapter;

	public static void actionLaunch(Activity activity, String condition) {
		activity.startActivity(new Intent(activity.getBaseContext(),
				SearchCategoryActivity.class).putExtra("condition", condition));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_practice);
		initTitleBar(getString(R.string.search_category));
		lvCategoryInfo = (ListView) findViewById(R.id.lv_practice);
		adapter = new CategoryInfoAdapter();
		lvCategoryInfo.setAdapter(adapter);
		lvCategoryInfo.setOnItemClickListener(this);
		// -1 selects the name search rather than a child listing.
		updateData(-1);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		CategoryInfo info = adapter.getItem(position);
		// Only categories that have subcategories are pushed, so the stack never holds a leaf.
		if (info.isHasChildren()) {
			parent.push(info);
			tvTitle.setText(info.getName());
			try {
				updateData(info.getCategoryId());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// 直接进入练习题这一页
			QuestionActivity.actionLaunch(this, info.getCategoryId(),
					info.getName(), 0);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back is always consumed here, so leaving the activity happens only through doBack when
		// no category is open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doBack(false);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void doBack(boolean hard) {
		if (!parent.isEmpty()) {
			CategoryInfo info = parent.pop();
			if (!parent.isEmpty()) {
				tvTitle.setText(parent.get(parent.size() - 1).getName());
				// The popped category's parent id lists its siblings again, which is the level
				// shown before it was opened; for example, with path A > B, popping B reloads the
				// children of A and titles the screen A.
				updateData(info.getpId());
			} else {
				tvTitle.setText(getString(R.string.search_category));
				updateData(-1);
			}
		} else {
			super.doBack(hard);
		}

	}

	// 在主线程调用
	private void updateData(final int pId) {
		// Each load fills a list of its own on the worker (tmpData is the latest one's), copied into
		// categoryInfos on the UI thread, so the adapter list only changes on the main thread.
		final List<CategoryInfo> data = tmpData = new ArrayList<CategoryInfo>();
		showProgress("正在加载数据……");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Database db = MainApplication.getDb();
				String sql = "";
				if (pId == -1) {
					// The term is read from the launching intent on each top-level load, so
					// returning to the top repeats the same search.
					String condition = getIntent().getStringExtra("condition");
					if (condition != null) {
						// 转义单引号，避免拼接进SQL字符串字面量时出错
						condition = condition.replace("'", "''");
					}
					sql = "select * from " + DatabaseUtil.Cate()
							+ " where cateName like '%"
							+ condition + "%'";
				} else {
					sql = "select * from " + DatabaseUtil.Cate()
							+ " where faId = " + pId;
				}
				TableResult cursor = null;
				try {
					cursor = db.get_table(sql);
				} catch (SQLite3.Exception e2) {
					e2.printStackTrace();
				}
				if (null != cursor) {
					// Columns are read by position from select *: 0 is the id, 1 the name and 2
					// the parent id.
					for (String[] row : cursor.rows) {
						CategoryInfo categoryInfo = new CategoryInfo();
						categoryInfo.setCategoryId(Integer.valueOf(row[0]));
						categoryInfo.setName(row[1]);
						categoryInfo.setpId(Integer.valueOf(row[2]));
						// Each row costs extra queries: hasChild here, and getQueCount runs its
						// own join plus another hasChild.
						categoryInfo.setHasChildren(hasChild(categoryInfo
								.getCategoryId()));
						categoryInfo.setCount(getQueCount(db,
								categoryInfo.getCategoryId()));
						data.add(categoryInfo);
					}
					cursor.clear();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// a later load has started: its list is the one to show
						if (data != tmpData) {
							return;
						}
						dismissProgress();
						if (null != adapter) {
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
	 * 查询数据库，统计分类的题数
	 */
	private int getQueCount(Database db, int cateId) {
		// Joins categories A, category lists B and questions C, drops questions whose IsDel is
		// '1', then counts the joined rows for one cateId, which String.format fills in for %d.
		String sql = "select count(*),D.cateId from (select A.*,B.*,C.* from "
				+ DatabaseUtil.Cate() + " A, " + DatabaseUtil.CateList()
				+ " B, " + DatabaseUtil.Que()
				+ " C where C.IsDel <> '1' and A.[cateId]= B.cateId and B.[cateListId] = C.[cateListId] ) D where D.cateId = %d";
		Log.d("sql", String.format(Locale.getDefault(), sql, cateId));
		TableResult cursor = null;
		try {
			cursor = db.get_table(String.format(Locale.getDefault(), sql,
					cateId));
		} catch (SQLite3.Exception e2) {
			e2.printStackTrace();
		}

		int count = 0;
		if (null != cursor && (cursor.rows.size() > 0)) {
			if (cursor.rows.get(0)[0] != null) {

				// 判断分类是否含有子类，如果有子类则其题目总数为0，否则从数据库中获取其题目总数
				if (hasChild(cateId)) {
					count = 0;
				} else {
					try {
						// A count text that is not a number leaves count at 0, which the adapter
						// shows by hiding the count line.
						count = Integer.valueOf(cursor.rows.get(0)[0]);
					} catch (Exception e) {
						e.getStackTrace();
					}
				}
				cursor.clear();
			}

		}
		return count;
	}

	/**
	 * Sums question counts over the whole subtree of categoryId: categories with children recurse,
	 * and leaves add column 5 of their own category row. It queries through SQLiteDatabase with a
	 * bound parameter, while hasChild still goes through MainApplication.getDb().
	 */
	private int getQuestionCount(SQLiteDatabase db, int categoryId) {
		int count = 0;
		Cursor cursor = db.rawQuery("select * from " + DatabaseUtil.Cate()
				+ " where faId = ?",
				new String[] { String.valueOf(categoryId) });
		if (null != cursor && cursor.moveToFirst()) {
			do {
				int cId = cursor.getInt(0);
				boolean hasChild = hasChild(cId);

				// 含有子类时递归统计子类题数，否则从当前行读取题数
				if (hasChild) {
					count += getQuestionCount(db, cId);
				} else {
					try {
						count = count + cursor.getInt(5);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} while (cursor.moveToNext());
		}
		if (null != cursor) {
			cursor.close();
		}
		return count;
	}

	/**
	 * True when at least one category row names cId as its faId; a failed query or a null count
	 * leaves it false.
	 */
	private boolean hasChild(int cId) {
		Database db = MainApplication.getDb();
		boolean result = false;
		String sql = "select count(*) from " + DatabaseUtil.Cate()
				+ " where faId = %d";
		TableResult cursor = null;
		try {
			cursor = db.get_table(String.format(Locale.getDefault(), sql, cId));
		} catch (SQLite3.Exception e2) {
			e2.printStackTrace();
		}

		if (null != cursor && (cursor.rows.size() > 0)) {

			if (cursor.rows.get(0)[0] != null) {
				if (Integer.valueOf(cursor.rows.get(0)[0]) > 0) {
					result = true;
				} else {
					result = false;
				}
			}
			cursor.clear();
		}

		return result;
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
				holder.ibtnTika = (ImageButton) convertView
						.findViewById(R.id.ibtn_tika);
				// A focusable button inside a list row would take the touch and stop onItemClick
				// from firing for the row, so focus is turned off.
				holder.ibtnTika.setFocusable(false);
				holder.ibtnTika.setFocusableInTouchMode(false);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tvCount = (TextView) convertView
						.findViewById(R.id.tv_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The row's category rides on the button tag so the one shared tikaclick listener can
			// tell which category was pressed.
			holder.ibtnTika.setTag(getItem(position));
			if (getItem(position).isHasChildren()) {
				// Categories with children get no card button and no listener, which also clears
				// what a recycled row may still carry.
				holder.ibtnTika.setVisibility(View.GONE);
				holder.ibtnTika.setOnClickListener(null);
			} else {
				holder.ibtnTika.setVisibility(View.VISIBLE);
				holder.ibtnTika.setOnClickListener(tikaclick);
			}

			holder.tvName.setText(getItem(position).getName());
			// Parent categories always get count 0 from getQueCount, so their count line is
			// hidden.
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
			ImageButton ibtnTika;
			TextView tvName;
			TextView tvCount;
		}

		private View.OnClickListener tikaclick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CategoryInfo info = (CategoryInfo) v.getTag();
				// 默认为顺序题卡
				CardActivity.actionLaunch(SearchCategoryActivity.this,
						info.getCategoryId(), info.getName(), false);
			}
		};
	}

}

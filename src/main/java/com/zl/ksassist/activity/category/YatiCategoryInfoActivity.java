/*
 * Shows a drill-down list of question categories from the category table, starting at parent id 0.
 * Rows are filtered by the proType derived from the launch type and, when hType is non-zero, also
 * by H_type. Tapping a category with children pushes it on the parent stack and loads its
 * children. Tapping a leaf opens the recite screen when the switch is on, and the exam screen
 * otherwise; a leaf's card button opens the card screen. Back pops the stack and reloads the level
 * above. Each load runs on a worker thread, and its result is applied on the UI thread only if no
 * newer load has started.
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
import com.zl.ksassist.activity.kszn.YatiKSActivity;
import com.zl.ksassist.activity.question.ReciteQuestionActivity;
import com.zl.ksassist.activity.question.card.CardActivity;
import com.zl.ksassist.db.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

public class YatiCategoryInfoActivity extends SecondaryBaseActivity implements AdapterView.OnItemClickListener
        , CompoundButton.OnCheckedChangeListener {

	/**
	 * Values of the "type" extra; proType(), onCreate and doBack test for these, and any other
	 * value behaves like TYPE_YATI.
	 */
	public static int TYPE_YATI = 1;
	public static int TYPE_QUANTI = 2;

	/**
	 * An hType of 0 means no H_type filter is added to the category query.
	 */
	public static void actionLuanch(Activity activity, int hType, int type) {
		Intent intent = new Intent(activity, YatiCategoryInfoActivity.class);
		intent.putExtra("hType", hType);
		intent.putExtra("type", type);
		activity.startActivity(intent);
	}

	private ListView lvCategoryInfo;
	private CategoryInfoAdapter adapter;
	private List<CategoryInfo> categoryInfos = new ArrayList<CategoryInfo>();
	/**
	 * Path of opened categories from the root down; the top is the category whose children are
	 * shown, and an empty stack means the root level (parent id 0).
	 */
	private Stack<CategoryInfo> parent = new Stack<CategoryInfo>();
	private CompoundButton compoundButton;
	/**
	 * Mirrors the switch and only decides where a leaf click goes; already loaded rows are
	 * unaffected.
	 */
	private boolean isRecite = false;

	// Maps the launch type to the proType column value
	private String proType() {
		// For example, type 2 gives "9", while type 1 or any other value gives "4".
		return getIntent().getIntExtra("type", TYPE_YATI) == TYPE_YATI ? "4" :
				getIntent().getIntExtra("type", TYPE_YATI) == TYPE_QUANTI ? "9" : "4";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The root level starts loading before the layout exists; its result arrives through
		// runOnUiThread, which runs after onCreate has finished and set the adapter.
		updateData(0);
		setContentView(R.layout.activity_practice);
		initTitleBar("押题试题");
		// Overrides the default title just set, for TYPE_QUANTI only.
		if (getIntent().getIntExtra("type", TYPE_YATI) == TYPE_QUANTI) {
			initTitleBar("圈题试题");
		}
		lvCategoryInfo = findViewById(R.id.lv_practice);
		compoundButton = findViewById(R.id.switch_main);
		compoundButton.setVisibility(View.VISIBLE);
		compoundButton.setOnCheckedChangeListener(this);
		adapter = new CategoryInfoAdapter();
		lvCategoryInfo.setAdapter(adapter);
		lvCategoryInfo.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		CategoryInfo info = adapter.getItem(position);
		// Parents are opened in place, and only leaves start another screen.
		if (info.isHasChildren()) {
			parent.push(info);
			tvTitle.setText(info.getName());
			updateData(info.getCategoryId());
		} else if (isRecite) {
			ReciteQuestionActivity.actionLaunch(this, info.getCategoryId(), info.getName(), 0,true);
		} else {
			enterKs(info);
		}
	}

	private void enterKs(CategoryInfo info) {
		YatiKSActivity.actionLaunch(this, info.getCategoryId(), info.getName(), 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle;
		// Back is always consumed here so that doBack can step up one category level before
		// leaving the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doBack(false);
			handle = true;
		} else {
			handle = super.onKeyDown(keyCode, event);
		}
		return handle;
	}

	@Override
	protected void doBack(boolean hard) {
		// Example: root, then A (id 5, pId 0), then B (id 12, pId 5) gives stack [A, B]. Back pops
		// B, shows A's name and reloads pId 5, which is A's children. Back again pops A, restores
		// the type title and reloads pId 0, the root.
		if (!parent.isEmpty()) {
			CategoryInfo info = parent.pop();
			if (!parent.isEmpty()) {
				tvTitle.setText(parent.get(parent.size() - 1).getName());
			} else {
				tvTitle.setText(getIntent().getIntExtra("type", TYPE_YATI) == TYPE_QUANTI ? "圈题试题" : "押题试题");
			}
			updateData(info.getpId());
		} else {
			// At the root there is no level to return to, so the base back handling applies.
			super.doBack(hard);
		}
	}

	private void updateData(final int pId) {
		// Each load fills a list of its own; tmpData is the latest one's, and only it is shown.
		final List<CategoryInfo> data = tmpData = new ArrayList<CategoryInfo>();
		showProgress("正在加载数据……");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The %d placeholder is the parent id, filled in by String.format below; rows are
				// sorted by ord, then cateId.
				String sql = "select * from " + DatabaseUtil.Cate() + " where faId = %d and proType="+proType()+" order by ord,cateId";
				if (getIntent().getIntExtra("hType", 0) != 0) {
					sql = "select * from " + DatabaseUtil.Cate() + " where faId = %d and H_type =" + getIntent().getIntExtra("hType", 0) + " and proType= "+proType()+" order by ord,cateId";
				}
				Database db = MainApplication.getDb();
				if (db != null) {
					TableResult cursor = null;
					try {
						cursor = db.get_table(String.format(Locale.getDefault(), sql, pId));
						if (cursor != null) {
							// Columns are read by position: 0 is the category id, 1 the name, 2
							// the parent id.
							for (String[] item : cursor.rows) {
								CategoryInfo categoryInfo = new CategoryInfo();
								categoryInfo.setCategoryId(Integer.valueOf(item[0]));
								categoryInfo.setName(item[1]);
								categoryInfo.setpId(Integer.valueOf(item[2]));
								// hasChild runs one extra count query per row.
								categoryInfo.setHasChildren(hasChild(categoryInfo.getCategoryId()));
								if (!categoryInfo.isHasChildren()) {
									// Question counts are only queried for leaves, since the
									// adapter shows a count only for them.
									categoryInfo.setCount(getQueCount(db, categoryInfo.getCategoryId()));
								}
								data.add(categoryInfo);
							}
						}
					} catch (SQLite3.Exception e) {
						e.printStackTrace();
					} finally {
						if (cursor != null) {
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
			}
		}).start();
	}

	/**
	 * Joins category, category list and question tables on cateId and cateListId, and counts the
	 * questions whose IsDel is not '1'. It returns 0 when the query fails or returns no rows.
	 */
	private int getQueCount(Database db, int cateId) {
		int result = 0;
		String sql = "select count(C.queId) from "
				+ DatabaseUtil.Cate()
				+ " A, "
				+ DatabaseUtil.CateList()
				+ " B, "
				+ DatabaseUtil.Que()
				+ " C where A.cateId = "
				+ cateId
				+ " and A.cateId= B.cateId and B.cateListId = C.cateListId  and C.IsDel <> '1'";
		TableResult cursor = null;
		System.out.println("sql:" + sql);
		try {
			cursor = db.get_table(sql);
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		}

		if (cursor != null && cursor.rows.size() > 0) {
			result = Integer.valueOf(cursor.rows.get(0)[0]);
			cursor.clear();
		}

		System.out.println("2sql:" + sql);
		return result;
	}

	/**
	 * Any row whose faId equals cId counts as a child, whatever its proType or H_type. It returns
	 * false when there is no database or the query fails.
	 */
	private boolean hasChild(int cId) {
		boolean result = false;
		Database db = MainApplication.getDb();
		if (db != null) {
			String sql = "select count(*) from " + DatabaseUtil.Cate() + " where faId = %d";
			TableResult cursor = null;
			try {
				cursor = db.get_table(String.format(Locale.getDefault(), sql, cId));
			} catch (SQLite3.Exception e) {
				e.printStackTrace();
			}

			if (cursor != null && cursor.rows.size() > 0) {
				result = Integer.valueOf(cursor.rows.get(0)[0]) > 0;
				cursor.clear();
			}
		}

		return result;
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		isRecite = isChecked;
	}

	/**
	 * Reads categoryInfos directly, so that list is changed only on the UI thread, with
	 * notifyDataSetChanged called afterwards.
	 */
	class CategoryInfoAdapter extends BaseAdapter {

		/**
		 * One listener is shared by all rows; it finds its category through the button tag that
		 * getView sets.
		 */
		private View.OnClickListener tikaclick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CategoryInfo info = (CategoryInfo) v.getTag();
				CardActivity.actionLaunch(YatiCategoryInfoActivity.this,info.getCategoryId(),info.getName(),true);
			}
		};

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
				holder.ibtnTika = convertView.findViewById(R.id.ibtn_tika);
				// A focusable button inside a ListView row would stop the row from receiving item
				// clicks.
				holder.ibtnTika.setFocusable(false);
				holder.ibtnTika.setFocusableInTouchMode(false);
				holder.tvName = convertView.findViewById(R.id.tv_name);
				holder.tvCount = convertView.findViewById(R.id.tv_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The tag is set on every bind because a recycled row may have shown another category.
			holder.ibtnTika.setTag(getItem(position));
			// Categories with children get no card button and no listener, so a recycled row keeps
			// no stale click target.
			if (getItem(position).isHasChildren()) {
				holder.ibtnTika.setVisibility(View.GONE);
				holder.ibtnTika.setOnClickListener(null);
			} else {
				holder.ibtnTika.setVisibility(View.VISIBLE);
				holder.ibtnTika.setOnClickListener(tikaclick);
			}
			holder.tvName.setText(getItem(position).getName());
			// Parents and leaves with no questions hide the count text.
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
			ImageButton ibtnTika;
		}
	}

	/**
	 * Used only as an identity token for the newest load; its first value is an empty list that no
	 * load ever holds.
	 */
	private List<CategoryInfo> tmpData = new ArrayList<CategoryInfo>();
}

/*
 * Lets the user mark which question chapters take part in exams. initData loads every category
 * that has at least one question into categorys, using a join of tCate, tCateList and tQue grouped
 * by cateId, and keeps the remark column as the item's type. The list shows each category with a
 * checkbox that is ticked when that type is "1". A tap calls switchType on the item and redraws
 * the list. Saving writes each item's type back to tCate.remark and returns.
 */
package com.zl.ksassist.activity.kszn;

import SQLite3.Database;
import SQLite3.TableResult;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;
import com.zl.ksassist.activity.category.CategoryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试章节设置
 */
public class KSTypeSettingActivity extends SecondaryBaseActivity {
	private List<CategoryInfo> categorys = new ArrayList<CategoryInfo>();
	private ListView lvTypes;
	private CategoryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kstype);
		initTitleBar(getString(R.string.category_set));
		initData();
		findViewById(R.id.btn_save).setOnClickListener(this);
		lvTypes = (ListView) findViewById(R.id.lv_type);
		adapter = new CategoryAdapter();
		lvTypes.setAdapter(adapter);
		lvTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				categorys.get(position).switchType();
				// The checkbox is drawn from the model in getView, so the list must be redrawn for
				// the toggle to show.
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void initData() {
		final Database database = MainApplication.getDb();
		String sql = "select A.cateId,A.cateName ,A.remark  from tCate A,tCateList B, tQue C  where A.cateId = B.cateId and B.cateListId = C.cateListId  group by A.cateId";
		TableResult cursor = null;
		// If the query throws, cursor stays null and the list stays empty.
		try {
			cursor = database.get_table(sql, null);
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		}

		if (cursor != null && cursor.rows.size() > 0) {
			for (String[] v : cursor.rows) {
				CategoryInfo type = new CategoryInfo();
				// Parsed as an integer so it can fill the %d in doSave's update.
				type.setCategoryId(Integer.valueOf(v[0]));
				type.setName(v[1]);
				type.setType(v[2]);
				categorys.add(type);
			}
			cursor.clear();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			doSave();
			doBack(false);
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	private void doSave() {
		final Database db = MainApplication.getDb();
		String sql = "update tCate set remark = '%s' where cateId = %d";
		// Every category is written, changed or not; a failed update is logged and the loop moves
		// on.
		for (int i = 0; i < categorys.size(); i++) {
			try {
				db.exec(String.format(sql, categorys.get(i).getType(),
						categorys.get(i).getCategoryId()), null);
			} catch (SQLite3.Exception e) {
				e.printStackTrace();
			}
		}
	}

	class CategoryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return categorys.size();
		}

		@Override
		public CategoryInfo getItem(int position) {
			return categorys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.item_check, null);
				holder = new ViewHolder();
				holder.content = (TextView) convertView
						.findViewById(R.id.tv_value);
				holder.check = (CheckBox) convertView.findViewById(R.id.check);
				// Hidden only when a row is first inflated; recycled rows keep it hidden, so
				// binding need not repeat it.
				convertView.findViewById(R.id.tv_key).setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.content.setText(getItem(position).getName());
			// Set on every bind because recycled views carry the previous row's state; any type
			// other than "1", null included, shows unchecked.
			holder.check.setChecked("1".equals(getItem(position).getType()));
			return convertView;
		}

		class ViewHolder {
			TextView content;
			CheckBox check;
		}

	}
}

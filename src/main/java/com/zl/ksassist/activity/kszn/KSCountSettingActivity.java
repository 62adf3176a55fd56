/*
 * Shows one row per exam question type, each with a name and an editable count, and writes the
 * counts back to the database on save. The comma-separated type list arrives as the "types" extra.
 * initData turns it into QuestionTypeBean objects through QuestionTable.getExamTypes, and onCreate
 * inflates a row for each bean. Each count field carries its bean as a tag, so typing updates the
 * bean in the shared types list, which doSave later turns into one UPDATE per type. If no types
 * are found, a dialog sends the user to the chapter settings screen.
 */
package com.zl.ksassist.activity.kszn;

import SQLite3.Database;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;
import com.zl.ksassist.activity.question.QuestionTypeBean;
import com.zl.ksassist.db.DatabaseUtil;
import com.zl.ksassist.db.QuestionTable;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试设置
 */
public class KSCountSettingActivity extends SecondaryBaseActivity{
	private LinearLayout lineItems;
	/**
	 * Filled by initData and shared by the row listeners, which write counts into it, and by
	 * doSave, which reads them.
	 */
	private List<QuestionTypeBean> types = new ArrayList<QuestionTypeBean>();
	private CategoryAdapter adapter;
	/**
	 * 启动界面并传参：考试大类型Id
	 */
	public static void actionLaunch(Activity activity, String types){
		Intent intent = new Intent(activity.getBaseContext(), KSCountSettingActivity.class);
		intent.putExtra("types", types);
		activity.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kscount);
		initTitleBar(getString(R.string.count_set));
		// Must run before the rows are built, because the loop below reads types.
		initData();
		findViewById(R.id.btn_save).setOnClickListener(this);
		lineItems = (LinearLayout) findViewById(R.id.line_item);
		if(types != null && types.size() > 0){
			for(int i = 0; i < types.size(); i++){
				View v = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_type, null);
				TextView tvName = (TextView)v.findViewById(R.id.tv_name);
				tvName.setText(types.get(i).getName());
				final TextView number = (EditText)v.findViewById(R.id.et_number);
				number.setText(String.valueOf(types.get(i).getCount()));
				// The tag links this field to its bean, so the listener knows which entry in types
				// to update.
				number.setTag(types.get(i));
				number.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						// Fallback when the text does not parse: clearing the field gives "",
						// parseInt throws, and the bean's count becomes 20 rather than keeping the
						// old value.
						Integer count = 20;
						try{
							count = Integer.parseInt(s.toString());
						}catch (NumberFormatException ex){
							ex.printStackTrace();
						}
						QuestionTypeBean type = (QuestionTypeBean)number.getTag();
						type.setCount(count);
					}
				});
				lineItems.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			
		}else{
			// An empty list leaves nothing to set; the dialog's ok listener opens
			// KSTypeSettingActivity so other chapters can be chosen.
			showAlertDialog(getString(R.string.tip), "所选择章节没有相关考试题型题目，请重新选择章节！", ok);
		}
		
	}
	private DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			startActivity(new Intent(KSCountSettingActivity.this, KSTypeSettingActivity.class));
			dialog.dismiss();
		}
	};
	
	/**
	 * 初始化考试题型
	 */
	private void initData(){
		String strTypes = getIntent().getStringExtra("types");
		QuestionTable.getExamTypes(strTypes, types);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			// Saves before going back so the counts reach the database first; super.onClick still
			// receives every click, this one included.
			doSave();
			doBack(false);
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	private void doSave(){
		final Database db = MainApplication.getDb();
		// Count and id are both formatted with %d, so each statement is built from two integers,
		// e.g. count 30 for id 3 gives "set count = 30 where queTypeId = 3".
		String sql = "update " + DatabaseUtil.QueType() + " set count = %d where queTypeId = %d";
        for(int i = 0; i < types.size(); i++){
        	// A failed update is only logged; the loop goes on with the next type, and updates
        	// already run are kept.
        	try {
        		db.exec(String.format(sql, types.get(i).getCount(), types.get(i).getId()), null);;
        	} catch (SQLite3.Exception e) {
        		e.printStackTrace();
        	}
        }
	}
	class CategoryAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return types.size();
		}

		@Override
		public QuestionTypeBean getItem(int position) {
			return types.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row's holder when one is given, so findViewById runs only when a
			// row is first inflated.
			ViewHolder holder = null;
			if(convertView == null){
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_type, null);
				holder = new ViewHolder();
				holder.name = (TextView)convertView.findViewById(R.id.tv_name);
				holder.number = (EditText)convertView.findViewById(R.id.et_number);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.name.setText(getItem(position).getName());
			holder.number.setText(String.valueOf(getItem(position).getCount()));
			holder.number.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					Integer count = 20;
					try{
						count = Integer.parseInt(s.toString());
					}catch (NumberFormatException ex){
						ex.printStackTrace();
					}
					adapter.getItem(position).setCount(count);
				}
			});
			return convertView;
		}
		class ViewHolder{
			TextView name;
			EditText number;
		}
		
	}
}

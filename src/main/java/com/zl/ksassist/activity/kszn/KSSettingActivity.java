/*
 * Exam settings menu with two buttons. The count button picks a list of question type ids based on
 * the current subject type, stores it through MainApplication.saveTypes and passes it to
 * KSCountSettingActivity. The chapter button opens KSTypeSettingActivity. For subject types C, D,
 * H, S and Q the user first chooses one of two options in a dialog; every other type uses a fixed
 * list.
 */
package com.zl.ksassist.activity.kszn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;
import com.zl.ksassist.db.QuestionTable;

/**
 * 考试设置
 */
public class KSSettingActivity extends SecondaryBaseActivity{
	
	/**
	 * 启动界面并传参：标题
	 */
	public static void actionLaunch(Activity activity, String title){
		Intent intent = new Intent(activity.getBaseContext(), KSSettingActivity.class);
		intent.putExtra("title", title);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ks_set);
		initTitleBar(getIntent().getStringExtra("title"));
		findViewById(R.id.btn_count_set).setOnClickListener(this);
		findViewById(R.id.btn_type_set).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_count_set:// 考试题型及数量设置
			final String type = QuestionTable.getSubjectType();
			final String[] items = new String[]{"正高", "副高"};
			// The comparison ignores case, so "c" is treated like "C"; a null type matches none of
			// these and takes the else branch.
			if("C".equalsIgnoreCase(type) || "D".equalsIgnoreCase(type) || "H".equalsIgnoreCase(type)
					|| "S".equalsIgnoreCase(type) || "Q".equalsIgnoreCase(type)){
				new AlertDialog.Builder(this).setTitle(R.string.tip)
				.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing an item acts at once: it saves the list and opens the count
                        // screen, so the confirm button below only closes the dialog.
                        if (which == 0) {
                        	types = "6,3,4";
                        } else {
                        	types = "1,6,3,4";
                        }
                        MainApplication.getInstance().saveTypes(types);
                        KSCountSettingActivity.actionLaunch(KSSettingActivity.this, types);
                        dialog.dismiss();
                    }
                }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.cancel), DEFAULT).create().show();
			}else{
				types = "1,7,3,4";
				MainApplication.getInstance().saveTypes(types);
				KSCountSettingActivity.actionLaunch(KSSettingActivity.this, types);
			}
			
			break;
		case R.id.btn_type_set:// 考试章节设置
			startActivity(new Intent(getBaseContext(), KSTypeSettingActivity.class));
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	/**
	 * Holds the last chosen id list; it is a field because the dialog's anonymous listener assigns
	 * it, which a local variable would not allow.
	 */
	String types = "";
}

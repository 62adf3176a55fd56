/*
 * Account settings menu with two buttons that open the profile-editing and password-changing
 * screens. onClick starts the screen matching the view id, then passes every click on to the base
 * class.
 */
package com.zl.ksassist.activity.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;
import com.zl.ksassist.activity.regist.ModifyInfoActivity;
import com.zl.ksassist.activity.regist.ModifyPasswordActivity;

public class SetFourActivity extends SecondaryBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_four);
		initTitleBar("设置");
		findViewById(R.id.button_modify_info).setOnClickListener(this);
		findViewById(R.id.button_modify_password).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_modify_info:
			startActivity(new Intent(getBaseContext(), ModifyInfoActivity.class));
			break;
		case R.id.button_modify_password:
			startActivity(new Intent(getBaseContext(),
					ModifyPasswordActivity.class));
			break;
		default:
			break;
		}
		// Also reached for ids outside the switch, so the base class handles its own views here.
		super.onClick(v);
	}
}

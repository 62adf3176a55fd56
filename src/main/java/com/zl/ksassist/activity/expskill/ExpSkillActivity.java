/*
 * Shows the activity_exp_skill layout under a title bar reading 实践技能, with no behaviour beyond
 * setting up the view.
 */
package com.zl.ksassist.activity.expskill;

import android.os.Bundle;

import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;

/**
 * 实践技能 (practical skills), started from FragmentFunctionHDKQ tile 0.
 */
public class ExpSkillActivity extends SecondaryBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exp_skill);
		initTitleBar("实践技能");
	}
}

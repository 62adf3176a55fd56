/*
 * Settings screen with a night-mode toggle and buttons that open the text-size and background
 * screens. onCreate sends all three buttons to this activity's onClick, which picks an action by
 * view id and then passes every click on to the base class. The night toggle flips a boolean in
 * the "config" preferences and redraws its check icon.
 */
package com.zl.ksassist.activity.set;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;

public class SetActivity extends SecondaryBaseActivity {
	private Button btnNight;
	private Button btnTextSize;
	private Button btnSetBackground;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		initTitleBar(getString(R.string.set));

		btnNight = (Button) findViewById(R.id.btn_mode_night);
		btnNight.setOnClickListener(this);
		// The check icon is drawn once here from the current state, before any click.
		setMode();

		btnTextSize = (Button) findViewById(R.id.btn_text_size);
		btnTextSize.setOnClickListener(this);
		
		btnSetBackground = (Button) findViewById(R.id.btn_set_background);
		btnSetBackground.setOnClickListener(this);
	}

	private void setMode() {
		if (isNightOn()) {
			btnNight.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.check_on, 0);
		} else {
			btnNight.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.check_off, 0);
		}
	}

	/**
	 * Stores the opposite of what isNightOn() reports, committing synchronously, then redraws the
	 * icon from isNightOn() again.
	 */
	private void onNightClick() {
		if (isNightOn()) {
			getSharedPreferences("config", Context.MODE_PRIVATE)
					.edit().putBoolean("night", false).commit();
		} else {
			getSharedPreferences("config", Context.MODE_PRIVATE)
					.edit().putBoolean("night", true).commit();
		}
		setMode();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_mode_night:
			onNightClick();
			break;
		case R.id.btn_text_size:
			startActivity(new Intent(getBaseContext(), TextSizeActivity.class));
			break;
		case R.id.btn_set_background:
			startActivity(new Intent(SetActivity.this,
					SetBackgroundActivity.class));
		default:
			break;
		}
		// Runs after the switch for every id, so the base class also sees clicks on these buttons.
		super.onClick(v);
	}

}

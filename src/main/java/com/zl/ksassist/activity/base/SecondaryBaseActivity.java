/*
 * Adds a back-button title bar and reads display settings from the "config" preferences ("night"
 * defaults to false, "ts" defaults to 0). A click on btn_back goes through doBack, which finishes
 * the screen, and other clicks fall through to BaseActivity.
 */
package com.zl.ksassist.activity.base;

import android.os.Bundle;
import android.view.View;

import com.zl.ksassist.R;

public class SecondaryBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 设置标题栏
     */
    protected void initTitleBar(String title) {
        // Needs btn_back and tv_title in the layout, so it must be called after setContentView.
        findViewById(R.id.btn_back).setOnClickListener(this);
        initTitle(title);
    }

    protected boolean isNightOn() {
        return getSharedPreferences("config", MODE_PRIVATE).getBoolean("night", false);
    }

    protected int getTextSize() {
        return getSharedPreferences("config", MODE_PRIVATE).getInt("ts", 0);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            doBack(true);
        } else {
            super.onClick(v);
        }
    }

    /**
     * hard is ignored here; subclasses can override this method to act on it before finishing.
     */
    protected void doBack(boolean hard) {
        doFinish();
    }

}

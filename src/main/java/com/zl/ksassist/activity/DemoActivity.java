/*
 * Shows a screen whose only content is one black TextView, built in code rather than from a layout
 * resource.
 */
package com.zl.ksassist.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

public class DemoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tvShow = new TextView(getBaseContext());
        tvShow.setText("测试程序异常终止");
        tvShow.setTextColor(Color.BLACK);
        setContentView(tvShow);
    }

}

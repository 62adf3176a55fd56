/*
 * Shows the static help layout beneath a title bar set with a fixed caption; there is no other
 * logic.
 */
package com.zl.ksassist.activity.more;

import android.os.Bundle;

import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;

public class HelpActivity extends SecondaryBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initTitleBar("\u4f7f\u7528\u5e2e\u52a9");
    }

}

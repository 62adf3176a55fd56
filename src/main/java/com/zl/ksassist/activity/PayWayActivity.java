/*
 * Lets the user choose a payment method and returns the choice to the caller. actionLaunch starts
 * the screen for a result, and a click on either button finishes it with RESULT_OK and a "way"
 * extra of "0" or "1". Each button is hidden when its key, Keys.PARTNER or MainApplication.WXKEY,
 * is empty.
 */
package com.zl.ksassist.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;
import com.zl.ksassist.alipay.Keys;

public class PayWayActivity extends SecondaryBaseActivity {

    public static void actionLaunch(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity.getBaseContext(), PayWayActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_way);
        initTitleBar("付款方式");

        findViewById(R.id.btn_alipay).setOnClickListener(this);
        if (TextUtils.isEmpty(Keys.PARTNER())) {
            findViewById(R.id.btn_alipay).setVisibility(View.GONE);
        }
        findViewById(R.id.btn_wxpay).setOnClickListener(this);
        if (TextUtils.isEmpty(MainApplication.WXKEY())) {
            findViewById(R.id.btn_wxpay).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent in = new Intent();
        switch (v.getId()) {
            case R.id.btn_alipay:
                // "way" is sent as a String, so the caller must read it with getStringExtra.
                in.putExtra("way", "0");
                setResult(RESULT_OK, in);
                finish();
                break;
            case R.id.btn_wxpay:
                in.putExtra("way", "1");
                setResult(RESULT_OK, in);
                finish();
                break;
        }
        // Passing the click on to super lets btn_back, wired up by initTitleBar, still close the
        // screen.
        super.onClick(v);
    }
}

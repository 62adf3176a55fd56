/*
 * Base for the app's screens. Each instance registers a receiver that finishes it on ACTION_FINISH
 * and calls onRefresh on an action equal to its own class name. It also provides helpers for the
 * title, the menu button, one progress dialog, alert dialogs, one popup and dp conversion.
 * onDestroy unregisters the receiver and closes the dialog and the popup. Subclasses hook in
 * through doFinish, onRefresh and doMenuClick.
 */
package com.zl.ksassist.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;

public abstract class BaseActivity extends Activity implements View.OnClickListener {

    /**
     * Broadcasting this action closes every live BaseActivity, because each one registers for it
     * in onCreate.
     */
    public static final String ACTION_FINISH = BaseActivity.class.getName()
            + ".finish";

    private BaseReceiver baseReceiver = null;

    protected TextView tvTitle;
    protected ImageButton ibtnMenu;

    private ProgressDialog dialog;

    private String actionRefresh;
    private PopupWindow window;

    /**
     * Negative-button listener that only dismisses the dialog.
     */
    protected static final OnClickListener DEFAULT = new OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    protected MainApplication getApp() {
        return (MainApplication) getApplication();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The receiver is registered before super.onCreate and stays registered until onDestroy.
        registReceiver();
        super.onCreate(savedInstanceState);
    }

    /**
     * Must be called after setContentView with a layout containing tv_title; otherwise
     * findViewById returns null and setText throws.
     */
    protected void initTitle(String title) {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(title);
    }


    /**
     * Needs ibtn_menu in the layout. Its clicks reach onClick here, which forwards them to
     * doMenuClick.
     */
    protected void initTitleMenu() {
        ibtnMenu = (ImageButton) findViewById(R.id.ibtn_menu);
        ibtnMenu.setOnClickListener(this);
        ibtnMenu.setVisibility(View.VISIBLE);
    }

    protected void hideSoftKeyboard() {
        // Does nothing when no view has focus.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 获取状态栏高度
     */
    protected int getStatusbarHeigth() {
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible display frame lies below the status bar, so its offset is taken
        // as the bar's height.
        return frame.top;
    }

    /**
     * 获取显示器宽度
     */
    public int getScreenWidth() {
        return getWindowManager().getDefaultDisplay().getWidth();
    }

    /**
     * 获取显示器高度
     */
    public int getScreenHeight() {
        return getWindowManager().getDefaultDisplay().getHeight();
    }

    /**
     * 显示进度条
     **/
    public void showProgress(String msg) {
        // Closes any earlier dialog first so it is not lost while still showing, as the other
        // overloads do.
        dismissProgress();
        dialog = new ProgressDialog(this);
        dialog.setMessage(msg);
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * 显示进度条(可设置是否能取消)
     **/
    public void showProgress(String msg, boolean isCancel) {
        dismissProgress();
        dialog = new ProgressDialog(this);
        dialog.setMessage(msg);
        dialog.setIndeterminate(true);
        dialog.setCancelable(isCancel);
        dialog.show();
    }

    /**
     * 显示进度条(可点击取消)
     **/
    public void showProgress(String msg,
                             android.content.DialogInterface.OnDismissListener onDismissListener) {
        dismissProgress();
        dialog = new ProgressDialog(this);
        dialog.setMessage(msg);
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        // The listener runs for every dismissal, including a cancel by the user and a later
        // dismissProgress call.
        dialog.setOnDismissListener(onDismissListener);
        dialog.show();
    }

    /**
     * 修改进度条显示
     **/
    public boolean updateProgress(String msg) {
        // Returns false when no dialog is showing, so the caller can show a new one instead.
        if (null != dialog && dialog.isShowing()) {
            dialog.setMessage(msg);
            return true;
        }

        return false;
    }

    /**
     * 关闭进度条
     **/
    public void dismissProgress() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so updateProgress after this returns
        // false.
        dialog = null;
    }

    /**
     * 显示提示对话框
     *
     * @param ok    ok按钮的点击监听事件(队确定按钮设置监听事件)
     */
    public void showAlertDialog(String title, String msg, OnClickListener ok) {
        // Any exception from building or showing the dialog is printed and swallowed, so the
        // caller gets no sign that it failed.
        try {
            new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
                    .setPositiveButton(getString(R.string.confirm), ok)
                    .setNegativeButton(getString(R.string.cancel), DEFAULT)
                    .create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showAlertDialog(String title, String msg, OnClickListener ok,
                                OnClickListener cancel) {
        try {
            new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
                    .setPositiveButton(getString(R.string.confirm), ok)
                    .setNegativeButton(getString(R.string.cancel), cancel)
                    .create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showAlertDialog(String title, String msg, OnClickListener ok,
                                OnClickListener cancel, String okStr, String cancelStr) {
        try {
            new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
                    .setPositiveButton(okStr, ok)
                    .setNegativeButton(cancelStr, cancel).create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected int dp2px(int dp) {
        final float scale = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel; 3dp at density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * scale + 0.5f);
    }

    protected int sp2px(int sp) {
        // Returns the value unchanged, with no scaling applied.
        return sp;
    }

    public void showAlertDialog(String title, View view, OnClickListener ok) {
        try {
            new AlertDialog.Builder(this).setTitle(title).setView(view)
                    .setPositiveButton(getString(R.string.confirm), ok)
                    .setNegativeButton(getString(R.string.cancel), DEFAULT)
                    .create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showAlertDialog(String title, View view, OnClickListener ok,
                                OnClickListener cancel) {
        try {
            new AlertDialog.Builder(this).setTitle(title).setView(view)
                    .setPositiveButton(getString(R.string.confirm), ok)
                    .setNegativeButton(getString(R.string.cancel), cancel)
                    .create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showPopWindow(View parent, View view) {
        // The final true makes the popup focusable, so it takes key input away from the activity
        // while shown.
        window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        window.setBackgroundDrawable(getResources().getDrawable(
                android.R.drawable.picture_frame));

        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        try {
            // The popup is anchored below parent, and a failure to show is printed and ignored.
            window.showAsDropDown(parent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissPopWindow() {
        if (null != window) {
            window.dismiss();
            // Clearing the field makes a second call, such as the one in onDestroy, do nothing.
            window = null;
        }
    }

    private void registReceiver() {
        baseReceiver = new BaseReceiver();
        IntentFilter filter = new IntentFilter(ACTION_FINISH);
        // A subclass such as PayWayActivity listens for "com.zl.ksassist.activity.PayWayActivity".
        // Broadcasting that action calls onRefresh on each live instance of exactly that class.
        actionRefresh = this.getClass().getName();
        filter.addAction(actionRefresh);
        registerReceiver(baseReceiver, filter);
    }

    protected void addAction(IntentFilter filter) {
    }

    private void unregistReceiver() {
        // The null check keeps the receiver from being unregistered twice, which would throw
        // IllegalArgumentException.
        if (null != baseReceiver) {
            unregisterReceiver(baseReceiver);
            baseReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down the receiver, the dialog and the popup before the platform's own onDestroy
        // runs.
        unregistReceiver();
        dismissProgress();
        dismissPopWindow();
        super.onDestroy();
    }

    /**
     * Override point for what an ACTION_FINISH broadcast does; by default it finishes the screen.
     */
    protected void doFinish() {
        finish();
    }

    protected void onRefresh(Intent in) {
    }

    @Override
    public void onClick(View v) {
        // Only ibtn_menu is handled here; subclasses pass other ids up to this method.
        switch (v.getId()) {
            case R.id.ibtn_menu:
                doMenuClick();
                break;
        }
    }

    protected void doMenuClick() {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    class BaseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_FINISH is checked first, so it wins even for a class whose name would also
            // match.
            if (ACTION_FINISH.equals(intent.getAction())) {
                doFinish();
            } else if (intent.getAction().equals(actionRefresh)) {
                onRefresh(intent);
            }
        }

    }
}

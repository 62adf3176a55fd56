/*
 * Browses a tree of points starting from parent id "0". Tapping a point with children pushes it
 * onto a stack and replaces the list with its children. Back, including the hardware key, pops one
 * level before leaving the screen. A leaf opens PointInfoActivity only when the current subject's
 * read authorization is "Y"; otherwise a dialog offers to open ValidateBuyActivity.
 */
package com.zl.ksassist.activity.point;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;
import com.zl.ksassist.activity.regist.ValidateBuyActivity;
import com.zl.ksassist.activity.subject.Subject;
import com.zl.ksassist.db.QuestionTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 考点
 *
 */
public class PointListActivity extends SecondaryBaseActivity implements AdapterView.OnItemClickListener {

    private List<PointEntity> categoryInfos = new ArrayList<PointEntity>();
    private ListView lvCategoryInfo;
    private PointAdapter adapter;
    /**
     * Points entered so far, with the last one entered on top; an empty stack means the root level
     * is shown.
     */
    private Stack<PointEntity> parent;

    public PointListActivity() {
        this.parent = new Stack<PointEntity>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "0" is passed as the parent id for the top level.
        QuestionTable.getPoints(MainApplication.getDb(), "0", categoryInfos);
        setContentView(R.layout.activity_point_list);
        initTitleBar(getString(R.string.home_item_point_read));
        lvCategoryInfo = (ListView) findViewById(R.id.lv_practice);
        adapter = new PointAdapter();
        lvCategoryInfo.setAdapter(adapter);
        lvCategoryInfo.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PointEntity info = adapter.getItem(position);
        // A point with children is treated as a folder: it is pushed, its name becomes the title,
        // and the list reloads with its children.
        if (QuestionTable.hasPointChild(MainApplication.getDb(), info.getId())) {
            this.parent.push(info);
            tvTitle.setText(info.getName());
            updateData(info.getId());
        } else {
            Subject sbj = MainApplication.getInstance().getCurrentSubject();
            // With no current subject, or one with an empty id, tapping a leaf does nothing.
            if (null != sbj && !TextUtils.isEmpty(sbj.getId())) {
                String auth = MainApplication.getInstance().getPointReadAuth(sbj.getId());
                // Any value other than "Y", including null, shows the register dialog instead of
                // opening the point.
                if (!"Y".equals(auth)) {
                    showAlertDialog("", "\u60a8\u8fd8\u672a\u6fc0\u6d3b\u8003\u70b9\u901a\uff0c\u5982\u9700\u7ee7\u7eed\u9605\u8bfb\u548c\u7ec3\u4e60\uff0c\u8bf7\u6ce8\u518c\u8003\u70b9\u901a\u3002", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(PointListActivity.this, ValidateBuyActivity.class));
                        }
                    }, DEFAULT, "\u6ce8\u518c", getString(R.string.cancel));

                } else {
                    // The point's getCon() value is passed as the description that
                    // PointInfoActivity shows as HTML.
                    PointInfoActivity.actionLaunch(info.getId(), this, info.getName(), info.getCon());
                }
            }
        }
    }

    /**
     * The back key is always consumed and sent to doBack(false), so it walks up the tree before
     * the screen closes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBack(false);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Pops one level when the stack is not empty; otherwise falls through to the base back
     * behaviour. Example: after entering A and then B, back pops B, sets the title to A and
     * reloads the list for B's getpId(); a second back pops A and restores the default title.
     */
    @Override
    protected void doBack(boolean hard) {
        if (!parent.isEmpty()) {
            PointEntity info = parent.pop();
            if (!parent.isEmpty()) {
                tvTitle.setText(parent.get(parent.size() - 1).getName());
            } else {
                tvTitle.setText(getString(R.string.home_item_point_read));
            }
            updateData(info.getpId());
        } else {
            super.doBack(hard);
        }
    }

    /**
     * Clears the list first so no rows from the previous level remain, then notifies the adapter
     * after the reload.
     */
    private void updateData(String pId) {
        categoryInfos.clear();
        QuestionTable.getPoints(MainApplication.getDb(), pId, categoryInfos);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads categoryInfos directly, so updateData only needs notifyDataSetChanged to refresh the
     * rows.
     */
    class PointAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return categoryInfos.size();
        }

        @Override
        public PointEntity getItem(int position) {
            return categoryInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled through a ViewHolder kept in the view's tag to avoid repeated
            // findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.point_list_item_layout, null);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.text_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvName.setText(getItem(position).getName());
            return convertView;
        }

        class ViewHolder {
            TextView tvName;
        }
    }
}

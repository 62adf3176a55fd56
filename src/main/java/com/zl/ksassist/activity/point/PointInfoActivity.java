/*
 * Lists the tags under one point, with the point id, title and an optional HTML description taken
 * from the launch intent. The description, when present, becomes a list header, so item positions
 * are shifted before the adapter is indexed. Tapping a tag opens PKSActivity for that tag. Tags
 * are loaded once in onCreate into the list the adapter reads directly.
 */
package com.zl.ksassist.activity.point;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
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
import com.zl.ksassist.db.QuestionTable;

import java.util.ArrayList;
import java.util.List;

/**
 * 考点
 *
 */
public class PointInfoActivity extends SecondaryBaseActivity implements AdapterView.OnItemClickListener {

    private List<TagEntity> tagInfos = new ArrayList<TagEntity>();
    private ListView lvCategoryInfo;
    private TagAdapter adapter;

    /**
     * pid selects the tags, title sets the title bar, and desc is optional HTML shown above the
     * list.
     */
    public static void actionLaunch(String pointId, Activity activity, String pointName, String desc) {
        Intent intent = new Intent(activity.getBaseContext(), PointInfoActivity.class);
        intent.putExtra("pid", pointId);
        intent.putExtra("title", pointName);
        intent.putExtra("desc", desc);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tags are loaded once, before the adapter exists, and the list is not reloaded
        // afterwards.
        QuestionTable.getTags(MainApplication.getDb(), getIntent().getStringExtra("pid"),
                tagInfos);
        setContentView(R.layout.activity_point_info);
        initTitleBar(getIntent().getStringExtra("title"));
        lvCategoryInfo = (ListView) findViewById(R.id.lv_point_tags);
        // A header is added only for a non-empty description, rendered from HTML at text size 18
        // with 2dp of extra line spacing.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("desc"))) {
        	TextView tv = new TextView(getBaseContext());
        	tv.setTextSize(18);
        	tv.setTextColor(Color.BLACK);
        	tv.setLineSpacing(dp2px(2),1);
        	tv.setText(Html.fromHtml(getIntent().getStringExtra("desc")));
        	lvCategoryInfo.addHeaderView(tv);
        }
        adapter = new TagAdapter();
        lvCategoryInfo.setAdapter(adapter);
        lvCategoryInfo.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts a list position to an adapter index. With a header, position 0 gives -1 and is
        // ignored, and position 1 maps to tag 0; without a header, the two are equal.
        int index = position - lvCategoryInfo.getHeaderViewsCount();
    	if (index < 0){
    		//说明行
    		return;//do nothing
    	}
        TagEntity info = adapter.getItem(index);
        // The tag's id and name become the tid and title of the exam screen.
        PKSActivity.actionLaunch(this, info.gettId(), info.gettName());
    }

    /**
     * Reads tagInfos directly, so the row count always matches the loaded tags.
     */
    class TagAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tagInfos.size();
        }

        @Override
        public TagEntity getItem(int position) {
            return tagInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; no stable ids are used.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // New rows are inflated with a ViewHolder stored as the tag, and recycled rows reuse
            // that holder to skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.point_list_item_layout, null);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.text_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvName.setText(getItem(position).gettName());
            return convertView;
        }

        class ViewHolder {
            TextView tvName;
        }
    }
}

/*
 * Lets the user pick an answer-screen background from a grid of five colour swatches and stores
 * the choice. The arrays bg, iconName and textColor run in parallel: index i gives one option's
 * swatch colour, label and matching text colour. Both the adapter and the click handler index them
 * by grid position. A tap saves both colour resource ids under "config" and closes the screen.
 */
package com.zl.ksassist.activity.set;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetBackgroundActivity extends SecondaryBaseActivity implements
		AdapterView.OnItemClickListener {
	private GridView gview;
	private BackgroundAdapter sim_adapter;
	private List<Map<String, Object>> data_list;
	/**
	 * All three arrays must keep the same length and order, because getView and onItemClick read
	 * them at the same position.
	 */
	private int[] bg = { R.color.bg_parchment, R.color.bg_chinese_lnk,
			R.color.bg_dark_blue, R.color.bg_green, R.color.bg_yellow };
	private String[] iconName = { "羊皮纸背景", "淡绿水墨背景", "暗蓝色背景", "淡绿色背景",
			"淡黄色背景" };
	private int[] textColor = { R.color.text_parchment,
			R.color.text_chinese_lnk, R.color.text_dark_blue,
			R.color.text_green, R.color.text_yellow };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_background);
		initTitleBar("背景设置");
		gview = (GridView) findViewById(R.id.gview);
		data_list = new ArrayList<Map<String, Object>>();
		getData();
		sim_adapter = new BackgroundAdapter();
		gview.setAdapter(sim_adapter);
		gview.setOnItemClickListener(this);
	}

	/**
	 * Appends one map per option on each call, so a second call would double the grid's count. The
	 * maps only supply the count, since getView reads bg and iconName directly.
	 */
	public List<Map<String, Object>> getData() {
		for (int i = 0; i < bg.length; i++) {// 利用for循环往data(泛型)里添加数据
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", bg[i]);
			map.put("text", iconName[i]);
			data_list.add(map);
		}
		return data_list;
	}

	class BackgroundAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data_list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.item_grid, null);
				vh = new ViewHolder();
				vh.img = (ImageView) convertView.findViewById(R.id.image);
				vh.tv = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(vh);

			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// getColor turns the colour resource id into the actual colour value painted as the
			// swatch.
			@SuppressWarnings("deprecation")
			int color = getResources().getColor(bg[position]);
			vh.img.setBackgroundColor(color);
			vh.tv.setText(iconName[position]);
			return convertView;
		}

		class ViewHolder {
			ImageView img;
			TextView tv;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Example: position 2 stores R.color.bg_dark_blue and R.color.text_dark_blue. Resource ids
		// are saved, not resolved colours.
		int background = bg[position];
		int textcolor = textColor[position];

		// Two separate edits write the two keys, each committed synchronously.
		getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putInt("background", background).commit();
		getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putInt("textColor", textcolor).commit();

		Toast.makeText(getBaseContext(), "答题背景设置完成！", Toast.LENGTH_SHORT).show();
		finish();
	}
}

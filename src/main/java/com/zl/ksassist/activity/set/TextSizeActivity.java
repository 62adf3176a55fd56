/*
 * Lists the sizes from the textsize string array as radio rows, each drawn at its own size, and
 * saves the tapped one under "ts" in "config". A row and its size are tied by size = position * 4
 * + 16, and the adapter inverts this against getTextSize() to decide which radio is checked. The
 * confirm button only calls doFinish().
 */
package com.zl.ksassist.activity.set;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;

public class TextSizeActivity extends SecondaryBaseActivity {
	ListView lvTs;
	String[] ts = null;
	TSAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_textsize);
		initTitleBar("字体大小");

		lvTs = (ListView) findViewById(R.id.lv_ts);
		ts = getResources().getStringArray(R.array.textsize);
		adapter = new TSAdapter();
		lvTs.setAdapter(adapter);
		lvTs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Example: row 0 gives 16 and row 2 gives 24, the same value the adapter passes
				// through sp2px to draw that row.
				int size = position * 4 + 16;
				getSharedPreferences("config", Context.MODE_PRIVATE)
						.edit().putInt("ts", size).commit();
				// Redraws every row so each one recomputes its checked state.
				adapter.notifyDataSetChanged();
			}
		});

		findViewById(R.id.btn_confirm).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doFinish();
					}
				});
	}

	class TSAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return ts.length;
		}

		@Override
		public String getItem(int position) {
			return ts[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder hd;
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.radio_item, null);
				hd = new Holder();
				hd.tvContent = (TextView) convertView
						.findViewById(R.id.tv_value);
				hd.radio = (RadioButton) convertView.findViewById(R.id.radio);
				convertView.setTag(hd);
			} else {
				hd = (Holder) convertView.getTag();
			}
			hd.tvContent.setText(ts[position]);
			hd.tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					sp2px(position * 4 + 16));
			// Inverse of the size formula: a getTextSize() of 24 gives (24 - 16) / 4 = 2, so row 2
			// is checked. Because of integer division, 18 also maps to row 0.
			hd.radio.setChecked(position == (getTextSize() - 16) / 4);
			return convertView;
		}

		class Holder {
			TextView tvContent;
			RadioButton radio;
		}
	}
}

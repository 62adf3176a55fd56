/*
 * Binds one multiple-choice option row to its ChooseItem. The constructor fills the key and value
 * texts, applies an optional pixel text size and the app text color, and copies the item's
 * selected flag onto the row and its checkbox. A click anywhere on the row flips the checkbox and
 * writes the new state back into the ChooseItem, so the item always carries the current choice.
 * release drops the held references.
 */
package com.zl.ksassist.activity.question.wrapper;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.question.impl.ChooseItem;

/**
 * 选项包装器
 */
public class CheckWrapper implements OnClickListener {

	private TextView tvKey;
	private CheckBox check;
	private TextView tvValue;
	private ChooseItem choose;
	private int textColor = MainApplication.getTextColor();

	public CheckWrapper(View view, ChooseItem choose, int ts,
			Context context) {
		this.choose = choose;
		tvKey = (TextView) view.findViewById(R.id.tv_key);
		check = (CheckBox) view.findViewById(R.id.check);
		tvValue = (TextView) view.findViewById(R.id.tv_value);
		tvKey.setText(choose.getKey());
		tvValue.setMovementMethod(LinkMovementMethod.getInstance());
		tvValue.setText(choose.getValue());
		// A ts of 0 keeps the layout's own text size; any other value is applied as raw pixels.
		if (ts != 0) {
			tvKey.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);
			tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);
		}
		tvKey.setTextColor(textColor);
		tvValue.setTextColor(textColor);
		view.setSelected(choose.isSelected());
		check.setChecked(choose.isSelected());
		// The listener sits on the whole row view, so tapping the text also toggles the option.
		view.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The new state is derived from the checkbox, e.g. unchecked gives true; the item is
		// updated first, then the box.
		boolean selected = !check.isChecked();
		choose.setSelected(selected);
		check.setChecked(selected);
	}

	/**
	 * Clears the views and item; the row's click listener still references this wrapper.
	 */
	public void release() {
		tvKey = null;
		check = null;
		tvValue = null;
		choose = null;
	}

}

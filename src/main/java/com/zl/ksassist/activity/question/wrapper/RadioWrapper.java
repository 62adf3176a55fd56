/*
 * Binds one single-choice option row to its ChooseItem and keeps rows in the same RadioGrouper
 * mutually exclusive. The constructor fills the key and value texts, applies an optional pixel
 * size and the text color, and copies the item's selected flag onto the row and button. A click
 * selects this row, unselects every other row of the group, then forwards the click to the given
 * listener.
 */
package com.zl.ksassist.activity.question.wrapper;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.question.impl.ChooseItem;

/**
 * 单选题选项包装器
 */
public class RadioWrapper implements OnClickListener {

    private RadioButton radio;
    private TextView tvKey;
    private TextView tvValue;
    private ChooseItem choose;
    private RadioGrouper grouper;
    private OnClickListener click;
    private int textColor = MainApplication.getTextColor();

    public RadioWrapper(View view, ChooseItem choose, RadioGrouper grouper,
                        OnClickListener click, int ts, Context context) {
        this.click = click;
        this.choose = choose;
        this.grouper = grouper;

        tvKey = (TextView) view.findViewById(R.id.tv_key);
        radio = (RadioButton) view.findViewById(R.id.radio);
        tvValue = (TextView) view.findViewById(R.id.tv_value);
        if (ts != 0) {
            tvKey.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);
            tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);
        }
        tvKey.setText(choose.getKey());
        tvValue.setText(choose.getValue());
        tvKey.setTextColor(textColor);
        tvValue.setTextColor(textColor);
        tvValue.setMovementMethod(LinkMovementMethod.getInstance());
        view.setSelected(choose.isSelected());
        radio.setChecked(choose.isSelected());
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Identity comparison finds this row, e.g. clicking the third of four rows sets rows 0, 1
        // and 3 to false and row 2 to true.
        for (int i = 0; i < grouper.getRadios().size(); i++) {
            RadioWrapper wrapper = grouper.getRadios().get(i);
            if (wrapper != this)
                wrapper.unSelect();
            else
                wrapper.select();
        }
        // The listener runs after the group is updated, so it sees the new selection; a null
        // listener only skips forwarding.
        if (this.click != null)
            this.click.onClick(v);
    }

    /**
     * The item is changed first, then the button, the same order as in unSelect.
     */
    private void select() {
        choose.setSelected(true);
        radio.setChecked(true);
    }

    private void unSelect() {
        choose.setSelected(false);
        radio.setChecked(false);
    }

    /**
     * grouper and click are kept; only the views and the item are dropped.
     */
    public void release() {
        tvKey = null;
        radio = null;
        tvValue = null;
        choose = null;
    }

}

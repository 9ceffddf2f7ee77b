/*
 * Builds a settings row by inflating a layout into this LinearLayout, putting the styled attribute
 * content into its title text and keeping the layout's switch so callers can set it or attach
 * listeners through getSwitchBtn.
 */
package com.lenovo.livestorage.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.livestorage.R;

/**
 * A settings row with a text (attribute "content") and a switch.
 */
public class SettingSwitchView extends LinearLayout {
	private CompoundButton mSwitch;

	public SettingSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated with attachToRoot true, so the layout's children become this view's own and the
		// findViewById calls below can reach them.
		LayoutInflater.from(context).inflate(R.layout.setting_switch_view, this, true);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingSwitchView);
		((TextView) findViewById(R.id.title)).setText(a.getString(R.styleable.SettingSwitchView_content));
		a.recycle();
		mSwitch = (CompoundButton) findViewById(R.id.switch_btn);
	}

	public void setChecked(boolean checked) {
		mSwitch.setChecked(checked);
	}

	public CompoundButton getSwitchBtn() {
		return mSwitch;
	}
}

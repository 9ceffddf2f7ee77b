/*
 * A settings row that inflates a layout into itself and sets the TextView with id title from the
 * styled "title" attribute. Subclasses pass their own layout, which must contain that id.
 * Disabling also fades the row to 40% opacity.
 */
package com.lenovo.livestorage.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.livestorage.R;

/**
 * A settings row with a title (attribute "title").
 */
public class SettingNormalView extends LinearLayout {
	public SettingNormalView(Context context, AttributeSet attrs) {
		this(context, attrs, R.layout.setting_normal_view);
	}

	protected SettingNormalView(Context context, AttributeSet attrs, int layout) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(layout, this, true);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingNormalView);
		((TextView) findViewById(R.id.title)).setText(a.getString(R.styleable.SettingNormalView_title));
		// Recycled once the attribute is read, as TypedArray requires.
		a.recycle();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		setAlpha(enabled ? 1f : 0.4f);
	}
}

package com.lenovo.livestorage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lenovo.livestorage.R;

/**
 * The settings row of the backup types, with the chosen types as its summary.
 */
public class SettingBuckupTypeNormalView extends SettingNormalView {

	public SettingBuckupTypeNormalView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.setting_buckup_type_normal_view);
	}

	public void setSummary(String summary) {
		((TextView) findViewById(R.id.summary)).setText(summary);
	}
}

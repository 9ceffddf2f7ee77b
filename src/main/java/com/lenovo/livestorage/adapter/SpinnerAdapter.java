/*
 * Passes context, row layout and array straight to ArrayAdapter, which shows each item's toString
 * in that layout.
 */
package com.lenovo.livestorage.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Title-bar breadcrumb spinner rows.
 */
public class SpinnerAdapter<T> extends ArrayAdapter<T> {
	public SpinnerAdapter(Context context, int resource, T[] objects) {
		super(context, resource, objects);
	}
}

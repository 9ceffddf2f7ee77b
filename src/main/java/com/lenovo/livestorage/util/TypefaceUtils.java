package com.lenovo.livestorage.util;

import android.widget.TextView;

public class TypefaceUtils {
	/** The product typeface is not shipped; the view keeps the system typeface. */
	public static void initLenovoTypeface(TextView view) {
	}
}

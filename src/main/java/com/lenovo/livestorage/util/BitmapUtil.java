package com.lenovo.livestorage.util;

import android.graphics.Bitmap;

public class BitmapUtil {
	/** Centre square of src, scaled to size px; size 0 keeps the square's own size. */
	public static Bitmap cutPicture(Bitmap src, int size) {
		if (src == null)
			return null;
		int w = src.getWidth(), h = src.getHeight(), side = Math.min(w, h);
		Bitmap square = Bitmap.createBitmap(src, (w - side) / 2, (h - side) / 2, side, side);
		return size > 0 && size != side ? Bitmap.createScaledBitmap(square, size, size, true) : square;
	}
}

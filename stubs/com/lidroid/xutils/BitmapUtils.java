// Stand-in for xUtils 2 (com.lidroid.xutils), written from this project's calls.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Shows local image files in views, decoded off the main thread and scaled down to the view. */
public class BitmapUtils {
	private static final ExecutorService sPool = Executors.newFixedThreadPool(3);
	/** The uri each view waits for; a reused view drops answers for its old uri. */
	private static final Map<View, String> sPending = Collections.synchronizedMap(new WeakHashMap<View, String>());
	private final Context mContext;
	private int mLoadingImage, mFailedImage;

	public BitmapUtils(Context context) {
		mContext = context;
	}

	public void configDefaultLoadingImage(int resId) {
		mLoadingImage = resId;
	}

	public void configDefaultLoadFailedImage(int resId) {
		mFailedImage = resId;
	}

	/** uri: a local file path. The loading image shows at once; the flag is not used. */
	public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack,
			boolean flag) {
		if (container instanceof ImageView && mLoadingImage != 0)
			((ImageView) container).setImageResource(mLoadingImage);
		sPending.put(container, uri);
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		ViewGroup.LayoutParams lp = container.getLayoutParams();
		final int w = size(container.getWidth(), lp == null ? 0 : lp.width, dm.widthPixels);
		final int h = size(container.getHeight(), lp == null ? 0 : lp.height, dm.heightPixels);
		final Handler main = new Handler(Looper.getMainLooper());
		// Each call decodes the file again, since this stub keeps no memory or disk cache and
		// reads only local paths, unlike xUtils BitmapUtils, which caches bitmaps and also fetches
		// http URIs.
		sPool.execute(() -> {
			final Bitmap bitmap = decode(uri, w, h);
			main.post(() -> {
				if (uri == null || !uri.equals(sPending.get(container)))
					return;
				sPending.remove(container);
				if (bitmap != null) {
					callBack.onLoadCompleted(container, uri, bitmap, new BitmapDisplayConfig(), BitmapLoadFrom.URI);
				} else {
					Drawable failed = mFailedImage == 0 ? null : mContext.getResources().getDrawable(mFailedImage);
					if (container instanceof ImageView)
						((ImageView) container).setImageDrawable(failed);
					callBack.onLoadFailed(container, uri, failed);
				}
			});
		});
	}

	private static int size(int measured, int param, int screen) {
		return measured > 0 ? measured : param > 0 ? param : screen;
	}

	private static Bitmap decode(String path, int w, int h) {
		if (path == null)
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return null;
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= w && options.outHeight / (options.inSampleSize * 2) >= h)
			options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}

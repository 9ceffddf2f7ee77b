package com.lenovo.livestorage.local;

import android.content.Context;
import android.widget.ImageView;

import com.lenovo.livestorage.util.FileImageLoader;

/** Thumbnails of downloaded files (types 0 picture, 1 music, 2 video), loaded by FileImageLoader. */
public class LocalFileIconLoader implements FileImageLoader.IconLoadFinishListener {
	public interface IconLoadFinishListener {
		void onIconLoadFinished(ImageView view);
	}

	private final FileImageLoader mLoader;
	private final IconLoadFinishListener mListener;

	public LocalFileIconLoader(Context context, IconLoadFinishListener listener) {
		mLoader = new FileImageLoader(context, this);
		mListener = listener;
	}

	/** True when the icon was set from the cache. */
	public boolean loadIcon(ImageView view, String path, int type, long modifiedDate) {
		return mLoader.loadIcon(view, path, 0, 0, type, 0);
	}

	public void cancelRequest(ImageView view) {
		mLoader.cancelRequest(view);
	}

	public void stop() {
		mLoader.stop();
	}

	@Override
	public void onIconLoadFinished(ImageView view) {
		mListener.onIconLoadFinished(view);
	}
}

package com.lenovo.livestorage.util;

import android.content.Context;
import android.widget.ImageView;

/** Icons of phone files: the type icon, then a thumbnail for pictures, music, videos and apks. */
public class FileIconHandler implements FileImageLoader.IconLoadFinishListener {
	private static FileIconHandler sInstance;
	private FileImageLoader mLoader;

	private FileIconHandler(Context context) {
		mLoader = new FileImageLoader(context.getApplicationContext(), this);
	}

	public static synchronized FileIconHandler getInstance(Context context) {
		if (sInstance == null)
			sInstance = new FileIconHandler(context);
		return sInstance;
	}

	public void setFileIcon(String path, long fileId, long albumId, ImageView view, int imageSize) {
		view.setImageResource(FormatUtil.getResIdByFileType(path));
		mLoader.cancelRequest(view);
		int type = FormatUtil.getFileInfoTypeByFileType(path);
		// The loader has no holder for other types and would keep them pending forever.
		if (type == 0 || type == 1 || type == 2 || type == 4)
			mLoader.loadIcon(view, path, fileId, albumId, type, imageSize);
	}

	@Override
	public void onIconLoadFinished(ImageView view) {
	}
}

package com.lenovo.livestorage.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.ImageView;

import com.lenovo.livestorage.Log.LogUtil;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Asynchronously loads icons for files, keeping a cache of the icons keyed by
 * path and image size. Cached bitmaps are held through soft references.
 */

public class FileImageLoader implements Handler.Callback {
	/**
	 * The loader thread is named after this class.
	 */
	private static final String LOADER_THREAD_NAME = FileImageLoader.class.getSimpleName();
	/** A soft cache for images. */
	private static final ConcurrentHashMap<String, ImageHolder> mImageCache = new ConcurrentHashMap<String, ImageHolder>();
	private static final int MESSAGE_REQUEST_LOADING = 1;
	private static final int MESSAGE_ICON_LOADED = 2;

	/**
	 * An mId or mAlbumId of 0 means the value is not known yet. The loader thread fills it in from
	 * the database and writes it back into this object.
	 */
	public static class FileId {
		public String mPath;
		public long mId;
		public int mFileType;
		public long mAlbumId;
		public int mImageSize;

		public FileId(String path, long id, int fileType, long albumsId, int imageSize) {
			mPath = path;
			mId = id;
			mFileType = fileType;
			mAlbumId = albumsId;
			mImageSize = imageSize;
		}
	}

	public interface IconLoadFinishListener {
		public void onIconLoadFinished(ImageView view);
	}

	private final Context mContext;
	private LoaderThread mLoaderThread;

	/** Whether the load request has been made for the loader thread to process. */
	private boolean mLoadingRequested;

	/** Whether the view is paused. */
	private boolean mPaused;

	/**
	 * Requests are keyed by view, so a view that is bound again keeps only its latest request.
	 */
	private final ConcurrentHashMap<ImageView, FileId> mPendingRequests = new ConcurrentHashMap<ImageView, FileId>();

	/**
	 * Handler for messages sent to the UI thread.
	 */
	private final Handler mMainThreadHandler = new Handler(this);

	private IconLoadFinishListener iconLoadListener;

	public FileImageLoader(Context context, IconLoadFinishListener listener) {
		mContext = context;
		iconLoadListener = listener;
	}

	public void cancelRequest(ImageView view) {
		mPendingRequests.remove(view);
	}

	/**
	 * Quits the loader thread when the screen that uses this loader is destroyed; nothing more is loaded.
	 */
	public void stop() {
		mPaused = true;
		if (mLoaderThread != null) {
			mLoaderThread.quit();
			mLoaderThread = null;
		}
	}

	public boolean loadIcon(ImageView view, String path, long dbId, long albumId, int fileType, int imageSize) {
		boolean loaded = loadCachedIcon(view, path, fileType, imageSize);
		if (loaded) {
			mPendingRequests.remove(view);
		} else {
			FileId id = new FileId(path, dbId, fileType, albumId, imageSize);
			mPendingRequests.put(view, id);
			if (!mPaused) {
				requestLoading();
			}
		}
		return loaded;
	}

	public Bitmap getCachedIcon(String path, int imageSize) {
		ImageHolder holder = mImageCache.get(path + "::" + imageSize);
		return holder == null ? null : holder.getImage();
	}

	/**
	 * Checks if the item is stored in the cache. Returns true if the
	 * icon has been loaded from the cache, and false if the item is not cached.
	 */
	private boolean loadCachedIcon(ImageView view, String path, int fileType, int imageSize) {
		// A file type without a holder (see ImageHolder.create) gets no cache entry. The loader
		// thread skips it, so its view stays pending until cancelRequest or another loadIcon
		// replaces the entry.
		ImageHolder holder = mImageCache.get(path + "::" + imageSize);
		if (holder == null) {
			holder = ImageHolder.create(fileType);
			if (holder == null) {
				return false;
			}
			mImageCache.put(path + "::" + imageSize, holder);
		} else if (holder.state == ImageHolder.LOADED) {
			// The holder is LOADED but has no bitmap, because loading failed or produced null.
			// Returning true stops further retries, and the view keeps whatever it showed before.
			if (holder.isNull()) {
				return true;
			}

			// The soft reference may have been cleared by the garbage collector. In that case this
			// falls through and the image is loaded again.
			if (holder.setImageView(view)) {
				return true;
			}
		}

		// Any holder that is not usable is marked NEEDED, which is the only state the loader
		// thread picks up.
		holder.state = ImageHolder.NEEDED;

		return false;
	}

	private void requestLoading() {
		// Only one MESSAGE_REQUEST_LOADING is in flight at a time. The flag is cleared when that
		// message is handled.
		if (!mLoadingRequested) {
			mLoadingRequested = true;
			mMainThreadHandler.sendEmptyMessage(MESSAGE_REQUEST_LOADING);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MESSAGE_REQUEST_LOADING:
			// The flag is cleared before the pause check, so a later request after resuming can
			// post again.
			mLoadingRequested = false;
			if (!mPaused) {
				// The thread is created lazily, on the main thread only, and started before its
				// handler is first needed.
				if (mLoaderThread == null) {
					mLoaderThread = new LoaderThread();
					mLoaderThread.start();
				}

				mLoaderThread.requestLoading();
			}
			return true;

		case MESSAGE_ICON_LOADED:
			if (!mPaused) {
				processLoadedIcons();
			}
			return true;
		}
		return false;
	}

	private void processLoadedIcons() {
		// The loader thread and loadIcon may change the map while this runs. ConcurrentHashMap
		// iterators do not throw in that case, and iterator.remove removes the entry from the map.
		Iterator<ImageView> iterator = mPendingRequests.keySet().iterator();
		while (iterator.hasNext()) {
			ImageView view = iterator.next();
			FileId id = mPendingRequests.get(view);
			boolean loaded = loadCachedIcon(view, id.mPath, id.mFileType, id.mImageSize);

			if (loaded) {
				iterator.remove();
				iconLoadListener.onIconLoadFinished(view);
			}
		}

		// Views still pending, such as those whose bitmap was cleared, trigger another loader
		// round.
		if (!mPendingRequests.isEmpty()) {
			requestLoading();
		}
	}

	private class LoaderThread extends HandlerThread implements Handler.Callback {
		private Handler mLoaderThreadHandler;

		public LoaderThread() {
			super(LOADER_THREAD_NAME);
		}

		/**
		 * Sends a message to this thread to load requested images.
		 */
		public void requestLoading() {
			// getLooper blocks until the started thread has prepared its looper.
			if (mLoaderThreadHandler == null) {
				mLoaderThreadHandler = new Handler(getLooper(), this);
			}
			mLoaderThreadHandler.sendEmptyMessage(0);
		}

		/**
		 * Receives the above message, loads images, then sends a message back
		 * to the main thread to process them.
		 */
		@Override
		public boolean handleMessage(Message msg) {
			// The loader and the main thread both read and write holder.state, which is a plain
			// int.
			Iterator<FileId> iterator = mPendingRequests.values().iterator();
			while (iterator.hasNext()) {
				FileId id = iterator.next();
				ImageHolder holder = mImageCache.get(id.mPath + "::" + id.mImageSize);
				if (holder != null && holder.state == ImageHolder.NEEDED) {
					holder.state = ImageHolder.LOADING;
					switch (id.mFileType) {
					case 0: // image
						// An id still 0 after the lookup skips the load. The holder is marked
						// LOADED without a bitmap anyway, so that file is not retried.
						if(id.mId == 0){
							id.mId = FileLoader.instance(mContext).getDbId(id.mPath, id.mFileType);
						}
						if(id.mId==0){
							LogUtil.e("TAG", "Fail to get dababase id for:"+id.mPath);
							break;
						}
						Bitmap cacheBmp = FileLoader.instance(mContext).getImageThumbnail(id.mId);
						holder.setImage(cacheBmp, id.mImageSize);
						break;
					case 1: // music
						if(id.mId == 0){
							id.mId = FileLoader.instance(mContext).getDbId(id.mPath, id.mFileType);
						}
						if(id.mId==0){
							LogUtil.e("TAG", "Fail to get dababase id for:"+id.mPath);
							break;
						}
						if (id.mAlbumId == 0) {
							id.mAlbumId = FileLoader.instance(mContext).getAudioInfo(id.mPath).getAlbumId();
						}
						LogUtil.d("LOADER", "Path = "+id.mPath+" id = "+id.mId+" album = "+id.mAlbumId);
						Bitmap btm = FileLoader.instance(mContext).createAlbumArt(id.mPath);
						holder.setImage(btm, id.mImageSize);
						break;
					case 2: // movie
						if(id.mId == 0){
							id.mId = FileLoader.instance(mContext).getDbId(id.mPath, id.mFileType);
						}
						if(id.mId==0){
							LogUtil.e("TAG", "Fail to get dababase id for:"+id.mPath);
							break;
						}
						Bitmap thumbnail = FileLoader.instance(mContext).getVideoThumbnail(id.mId);
						holder.setImage(thumbnail, id.mImageSize);
						break;
					case 4: // apk
						Bitmap icon = FileLoader.instance(mContext).getApkIcon(id.mPath);
						holder.setImage(icon, id.mImageSize);
						break;
					default:
						break;
					}
					// The holder is set to LOADED even when no bitmap was set. isNull is then
					// true, and loadCachedIcon reports the view as done.
					holder.state = ImageHolder.LOADED;
					mImageCache.put(id.mPath + "::" + id.mImageSize, holder);
				}
			}

			// This is always posted, even if nothing was loaded, so the main thread rechecks every
			// pending view.
			mMainThreadHandler.sendEmptyMessage(MESSAGE_ICON_LOADED);

			return true;
		}
	}

	/**
	 * The state moves NEEDED to LOADING (loader thread) to LOADED. loadCachedIcon sets it back to
	 * NEEDED when the bitmap is unusable.
	 */
	private abstract static class ImageHolder {
		/**
		 * An integer indicating that loading of the image was not started,
		 * either because no image exists or the image was requested but not
		 * found in the cache.
		 */
		public static final int NEEDED = 0;

		/**
		 * An integer indicating that the image is currently being loaded and
		 * the request cannot be made again.
		 */
		public static final int LOADING = 1;

		/**
		 * An integer indicating that the image has been loaded.
		 */
		public static final int LOADED = 2;

		/**
		 * The current state of the holder.
		 */
		int state;

		/**
		 * Only types 0, 1, 2 and 4 get a holder. Others, such as 3 and 6 from
		 * FormatUtil.getFileInfoTypeByFileType, return null.
		 */
		public static ImageHolder create(int fileType) {
			ImageHolder holder = null;
			switch (fileType) {
			case 0: // image
			case 2: // movie
			case 1: // music
			case 4: // apk
				holder = new BitmapHolder();
				break;
			default:
				break;
			}
			return holder;
		}

		/**
		 * Sets the given image into the view.
		 * 
		 * @return True if the image can be set.
		 */
		public abstract boolean setImageView(ImageView view);

		public abstract boolean isNull();

		public abstract Bitmap getImage();

		public abstract void setImage(Bitmap bmp, int imageSize);
	}

	private static class BitmapHolder extends ImageHolder {
		SoftReference<Bitmap> bitmapRef;

		@Override
		public boolean setImageView(ImageView view) {
			// This expects bitmapRef to be non-null. loadCachedIcon checks isNull before calling
			// it.
			if (bitmapRef.get() == null) {
				return false;
			}
			view.setImageBitmap(bitmapRef.get());
			return true;
		}

		@Override
		public boolean isNull() {
			return bitmapRef == null;
		}

		public Bitmap getImage() {
			return bitmapRef == null ? null : bitmapRef.get();
		}

		@Override
		public void setImage(Bitmap bmp, int imageSize) {
			// A null bitmap leaves bitmapRef null, so isNull stays true.
			if (bmp != null) {
				Bitmap ndBmp = BitmapUtil.cutPicture(bmp, imageSize);
				bitmapRef = new SoftReference<Bitmap>(ndBmp);
			}
		}
	}
}

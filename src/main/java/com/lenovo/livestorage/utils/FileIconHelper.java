/*
 * Shows file thumbnails in reusable ImageViews with Universal Image Loader. setIcon builds the
 * thumbnail URL, puts the default image in place and hands off to showFileViewIcon. That method
 * cancels any earlier load on the view, tags the view with the URL and starts a new load. When the
 * load completes, the bitmap is applied only if the view's tag still equals the loaded URL, so a
 * view reused for another file does not show a stale thumbnail.
 */
package com.lenovo.livestorage.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.util.DisplayImageOptionsFactory;
import com.lenovo.livestorage.util.FormatUtil;
import com.lenovo.livestorage.util.MediaUtils;
import com.lenovo.livestorage.util.NetUtils;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class FileIconHelper {

	private static final String LOG_TAG = "FileIconHelper";

	/**
	 * 同步文件列表，界面中的缩略图
	 * @param fileInfo
	 * @param fileImage
	 * @param bitmapUtils
	 * @param context
	 * @param position
	 * @param defaultImgid
	 */
	public void setIcon(FileInfo fileInfo, ImageView fileImage,
			BitmapUtils bitmapUtils, Context context, int position,int defaultImgid) {
		String thumbnailUrl = fileInfo.thumbnailUrl;
		// A null URL stays null; any other URL is encoded before it is passed on.
		thumbnailUrl = thumbnailUrl == null ? thumbnailUrl : FormatUtil
				.encodeXUtilsUrl(thumbnailUrl);
		String thumbnail = NetUtils
				.getRecentFileInfothumbnailUrl(thumbnailUrl);
		// The resulting string serves as both the load URL and the view tag.
		thumbnail = MediaUtils.wrapUrl(thumbnail, fileInfo.uploadTime);
		final String fileName = fileInfo.fileName;
		LogUtil.d(LOG_TAG, "thumbnail : " + thumbnail);
		// The default image is set first, so it stays visible while loading, when no load starts
		// and when a load fails.
		fileImage.setImageResource(defaultImgid);
		showFileViewIcon(fileInfo, fileImage, position,defaultImgid, thumbnail);
	}

	protected void showFileViewIcon(final FileInfo info, ImageView iv,
			final int position,int defaultImgId ,String encodeParam) {
		
			ImageLoader imageLoader = ImageLoader.getInstance();
			// The size/URL check below uses the unencoded thumbnailUrl, while the load itself uses
			// encodeParam.
			String thumUrl = NetUtils.getRecentFileInfothumbnailUrl(info.thumbnailUrl);
			// The old task is cancelled before re-tagging, so an earlier request for this view is
			// dropped.
			imageLoader.cancelDisplayTask(iv);
			iv.setTag(encodeParam);
			LogUtil.d("ImageLoader", "position=" + position + " name=" + info.fileName);
				
			// No load starts for a negative size or an empty thumbnail URL; the default image
			// remains.
			if (info.size >=0 && !TextUtils.isEmpty(thumUrl)) {
					LogUtil.d("GetData", "getview Url = "+thumUrl);
					imageLoader.displayImage(encodeParam, iv, DisplayImageOptionsFactory.getImageOption(), new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							LogUtil.d("ImageLoader", "onLoadingFailed  imageUri=" + imageUri);
					
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							
							
							// A non-String tag becomes "", which cannot equal a real URI, so the
							// bitmap is discarded.
							Object tag = view.getTag();
							String uri = tag instanceof String ? (String)tag : "" ;  //此处的tag为我们打上的encodeurl
							if(uri.equals(imageUri)){	//对于复用之前，再对比一次
								ImageView iv = (ImageView)view;
								iv.setImageBitmap(loadedImage);  //直接设置可以解决复用问题
							}
							
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							
						}
					} );
		}
		
	}

}

/*
 * Builds the image loader configuration and the display options used across the app.
 * getImageLoaderConfiguration installs a downloader that adds the X-Client-Token header to every
 * connection it opens. The getImageOption variants all start from cached(), which turns on memory
 * and disk caching, and differ only in which placeholder they show.
 */
package com.lenovo.livestorage.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lenovo.livestorage.LiveStorageApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

/** Image loader set-up: the server's HTTP service wants the load token with every request. */
public class DisplayImageOptionsFactory {
	public static ImageLoaderConfiguration getImageLoaderConfiguration(Context context) {
		return new ImageLoaderConfiguration.Builder(context).imageDownloader(new BaseImageDownloader(context) {
			@Override
			protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
				HttpURLConnection conn = super.createConnection(url, extra);
				LiveStorageApplication app = LiveStorageApplication.getInstance();
				// Before the application instance exists, the connection goes out with no token
				// header.
				if (app != null)
					conn.setRequestProperty("X-Client-Token", app.getLoadToken());
				return conn;
			}
		}).build();
	}

	private static DisplayImageOptions.Builder cached() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
	}

	public static DisplayImageOptions getImageOption() {
		return cached().build();
	}

	/** resId shows while loading, for no URL and on failure. */
	public static DisplayImageOptions getImageOption(int resId) {
		return cached().showImageOnLoading(resId).showImageForEmptyUri(resId).showImageOnFail(resId).build();
	}

	/**
	 * Same options as getImageOption(): caching on, no placeholder.
	 */
	public static DisplayImageOptions getPicImageOptionNODefault() {
		return getImageOption();
	}

	/** The thumbnail (may be null) shows while the picture loads. */
	public static DisplayImageOptions getPicImageOption(Drawable thumbnail) {
		return cached().showImageOnLoading(thumbnail).build();
	}
}

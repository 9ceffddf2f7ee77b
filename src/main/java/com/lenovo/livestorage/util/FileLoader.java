/*
 * Reads the Android media database for JPG images, MP3 audio, video and document files on the
 * external volume, leaving out anything under the app's own LiveStorage download and cache
 * folders, and turns each row into an ImageInfo, AudioInfo, VideoInfo or DocumentInfo bean.
 * Private selection builders produce the SQL WHERE text that the list, lookup and size methods
 * pass to the ContentResolver, and the camera variants narrow those clauses to DCIM/Camera paths
 * for backup. One instance, created by instance(), holds the context and resolver that the other
 * methods use. Further helpers sum storage per category, find up to two storage roots and record
 * their paths in Constacts, load thumbnails, album art and APK icons, and send a usage report at
 * most once per stored day.
 */
package com.lenovo.livestorage.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.bean.AudioInfo;
import com.lenovo.livestorage.bean.DocumentInfo;
import com.lenovo.livestorage.bean.FileRootInfo;
import com.lenovo.livestorage.bean.ImageInfo;
import com.lenovo.livestorage.bean.ImageSet;
import com.lenovo.livestorage.bean.VideoInfo;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.request.PostBigDataRequest;
import com.lenovo.livestorage.utils.MediaFile;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FileLoader {

	private static final String CAMERA = "DCIM/Camera";

	private static final int MICRO_KIND = 3;

	private static final String TAG = FileLoader.class.getSimpleName();

	/**
	 * The single shared instance, created on the first call to instance and kept from then on; it
	 * keeps whatever Context that first caller passed.
	 */
	private static FileLoader mLoader;

	private Context mContext;

	private ContentResolver mContentResolver;

	/**
	 * Columns read by every image query; getImageSets, getImageInfos, getPhotoInfos and
	 * getImageInfo look each of them up by name, so any column they read must stay listed here.
	 */
	private String[] imageProjection = { MediaStore.Images.Media._ID,
			MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE,
			MediaStore.Images.Media.DISPLAY_NAME,
			MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME };
	private String[] audioProjection = { MediaStore.Audio.Media._ID,
			MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA,
			MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST,
			MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE,
			MediaStore.Audio.Media.TITLE,MediaStore.Audio.Media.ALBUM_ID };
	private String[] videoProjection = { MediaStore.Video.Media._ID,
			MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA,
			MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE };
	private String[] documentProjection = { MediaStore.Files.FileColumns._ID,
			MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.DATA,
			MediaStore.Files.FileColumns.SIZE };

	/**
	 * Columns for test(), the only query that reads MIME_TYPE.
	 */
	private String[] testProjection = { MediaStore.Files.FileColumns._ID,
			MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.DATA,
			MediaStore.Files.FileColumns.MIME_TYPE };
	/**
	 * All content URIs below are built for the external volume.
	 */
	private String volumeName = MediaStore.VOLUME_EXTERNAL;
	private Uri imageUri = MediaStore.Images.Media.getContentUri(volumeName);
	private Uri audioUri = MediaStore.Audio.Media.getContentUri(volumeName);
	private Uri videoUri = MediaStore.Video.Media.getContentUri(volumeName);
	private Uri fileUri = MediaStore.Files.getContentUri(volumeName);
	/**
	 * Album-art base URI; ContentUris.withAppendedId adds an album id, so album 12 gives
	 * ".../audio/albumart/12".
	 */
	private Uri audioTthumbnailUri = Uri
			.parse("content://media/external/audio/albumart");

	/**
	 * Private so instances come only through instance(); the resolver is fetched once here and
	 * reused by most queries.
	 */
	private FileLoader(Context context) {
		mContext = context;
		mContentResolver = mContext.getContentResolver();
	}

	/**
	 * Later calls return the same instance and ignore their context argument.
	 */
	public static FileLoader instance(Context context) { // throws
															// NullPointerException
		if (mLoader == null)
			mLoader = new FileLoader(context);

		return mLoader;
	}

	/**
	 * Builds the image WHERE clause: path ends in jpg or JPG, mime_type equals one of
	 * MediaFile.IMAGETYPE, and path lies outside LiveStorage/download and LiveStorage/cache. With
	 * types a and b it yields "((_data LIKE '%jpg') OR (_data LIKE '%JPG')) AND ((mime_type = 'a')
	 * OR (mime_type = 'b')) AND ((_data NOT LIKE '%/LiveStorage/download%') AND (_data NOT LIKE
	 * '%/LiveStorage/cache/%'))".
	 */
	private String getImageSelection() {
		StringBuilder selection = new StringBuilder();
		Iterator<String> iter = MediaFile.IMAGETYPE.iterator();
		String where = "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%jpg') OR ("
				+ MediaStore.Files.FileColumns.DATA + " LIKE '%JPG')";
		selection.append("("+where+") AND (");
		while (iter.hasNext()) {
			selection.append("(mime_type = '" + iter.next() + "') OR ");
		}
		// Drops the trailing " OR " left by the loop by cutting everything after the last closing
		// parenthesis.
		selection.delete(selection.lastIndexOf(")") + 1, selection.length());
		String sel = "(" + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%/"
				+ "LiveStorage" + "/download%') AND ("
				+ MediaStore.Files.FileColumns.DATA + " NOT LIKE '%/"
				+ "LiveStorage" + "/cache/" + "%')";

		selection.append(") AND (" + sel + ")");

		return selection.toString();
	}

	/**
	 * Narrows the image clause to camera paths by putting the DCIM/Camera test in front and
	 * enclosing the whole image clause in one more pair of parentheses.
	 */
	private String getBackupImageSelection() {
		String where = MediaStore.Files.FileColumns.DATA + " LIKE '%DCIM/Camera%'";
		String s = "(" + where + ") AND (";
		s += new StringBuilder(getImageSelection()).append(")");
		return s;
	}

	/**
	 * Same shape as getImageSelection, with the path test on mp3 or MP3 and the types taken from
	 * MediaFile.AUDIOTYPE.
	 */
	private String getAudioSelection() {
		StringBuilder selection = new StringBuilder();
		Iterator<String> iter = MediaFile.AUDIOTYPE.iterator();
		String where = "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%MP3') OR ("
				+ MediaStore.Files.FileColumns.DATA + " LIKE '%mp3')";
		selection.append("("+where+") AND (");
		while (iter.hasNext()) {
			selection.append("(mime_type = '" + iter.next() + "') OR ");
		}
		selection.delete(selection.lastIndexOf(")") + 1, selection.length());
		String sel = "(" + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%/"
				+ "LiveStorage" + "/download%') AND ("
				+ MediaStore.Files.FileColumns.DATA + " NOT LIKE '%/"
				+ "LiveStorage" + "/cache/" + "%')";
		selection.append(") AND (" + sel + ")");
		return selection.toString();
	}

	/**
	 * No extension test here, only the VIDEOTYPE list and the LiveStorage exclusions. With types a
	 * and b the text is "(mime_type = 'a') OR (mime_type = 'b')) AND ((_data NOT LIKE
	 * ...download%') AND (_data NOT LIKE ...cache/%')".
	 */
	private String getVideoSelection() {
		StringBuilder selection = new StringBuilder();
		Iterator<String> iter = MediaFile.VIDEOTYPE.iterator();
		while (iter.hasNext()) {
			selection.append("(mime_type = '" + iter.next() + "') OR ");
		}
		selection.delete(selection.lastIndexOf(")") + 1, selection.length());
		String sel = "(" + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%/"
				+ "LiveStorage" + "/download%') AND ("
				+ MediaStore.Files.FileColumns.DATA + " NOT LIKE '%/"
				+ "LiveStorage" + "/cache/" + "%')";

		selection.append(") AND (" + sel);
		return selection.toString();
	}

	/**
	 * Puts the DCIM/Camera test in front and wraps the video clause in one more pair of
	 * parentheses.
	 */
	private String getBackupVideoSelection() {
		String where = MediaStore.Files.FileColumns.DATA + " LIKE '%DCIM/Camera%'";
		String s = "(" + where + ") AND (";
		s += new StringBuilder(getVideoSelection()).append(")");
		return s;
	}

	/**
	 * Same shape as getVideoSelection, with the types taken from MediaFile.DOCUMENTTYPE; callers
	 * run it against the general files table.
	 */
	private String getDocumentSelection() {
		StringBuilder selection = new StringBuilder();

		Iterator<String> iter = MediaFile.DOCUMENTTYPE.iterator();
		while (iter.hasNext()) {
			selection.append("(mime_type = '" + iter.next() + "') OR ");
		}
		selection.delete(selection.lastIndexOf(")") + 1, selection.length());
		String sel = "(" + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%/"
				+ "LiveStorage" + "/download%') AND ("
				+ MediaStore.Files.FileColumns.DATA + " NOT LIKE '%/"
				+ "LiveStorage" + "/cache/" + "%')";

		selection.append(") AND (" + sel);

		return selection.toString();
	}

	/**
	 * Groups JPG images by bucket display name into ImageSet objects, one per distinct name, and
	 * returns them sorted by image count, largest first. The path filters are applied again in
	 * Java on top of the selection. A null cursor is logged and gives an empty list.
	 */
	public List<ImageSet> getImageSets() {
		List<ImageSet> sets = new ArrayList<ImageSet>();
		Map<String, ImageSet> imageSets = new HashMap<String, ImageSet>();
		Uri uri = imageUri;
		Cursor cursor = mContentResolver.query(uri, imageProjection,
				getImageSelection(), null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					int fileId = cursor.getInt(cursor
							.getColumnIndex(MediaStore.Images.Media._ID));
					String fileName = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
					long size = cursor.getLong(cursor
							.getColumnIndex(MediaStore.Images.Media.SIZE));
					String fileUrl = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					String parentName = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));

					// Rows with no path, or inside the app's download or cache folders, are
					// skipped; a continue inside this do-while still runs moveToNext, so the loop
					// advances.
					if (TextUtils.isEmpty(fileUrl)
							|| fileUrl.contains("/LiveStorage/download")
							|| fileUrl.contains("/LiveStorage/cache/"))
						continue;

					// 如果 文件名为空 尝试 获取文件名字
					if (TextUtils.isEmpty(fileName)) {
						// Falls back to the name on disk only when the file exists as a regular
						// file; otherwise the name stays empty or null.
						File file = new File(fileUrl);
						if (file.exists() && file.isFile())
							fileName = file.getName();
					}
					// toUpperCase makes "a.jpg", "a.Jpg" and "a.JPG" all count, while other
					// extensions allowed by the selection's MIME list are dropped.
					if (fileUrl.toUpperCase().endsWith(".JPG")) {
						ImageInfo imageInfo = new ImageInfo(fileId, fileName,
								fileUrl, size, false);
						// A null bucket name is a valid HashMap key, so all such images collect in
						// one set.
						if (imageSets.containsKey(parentName)) {
							imageSets.get(parentName).addImageItem(imageInfo);
						} else {
							ImageSet imageSet = new ImageSet(parentName,
									imageInfo);
							imageSets.put(parentName, imageSet);
						}
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
			// 归并
			Iterator<Map.Entry<String, ImageSet>> iter = imageSets.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, ImageSet> entry = iter.next();
				ImageSet val = entry.getValue();
				sets.add(val);
			}
			if (sets.size() > 0) {
				// ShortImageSet orders by count, descending: sets of 10 and 3 images come out 10
				// then 3, and equal counts keep their order because Collections.sort is stable.
				Collections.sort(sets, new ShortImageSet());
			}
		} else {
			LogUtil.e(TAG, "fail to query ImageInfo");
		}
		return sets;
	}

	/**
	 * Returns 1 when lhs has fewer images and -1 when it has more, which puts larger sets first.
	 */
	class ShortImageSet implements Comparator<ImageSet> {
		@Override
		public int compare(ImageSet lhs, ImageSet rhs) {
			return (lhs.getImageCount() < rhs.getImageCount() ? 1
					: (lhs.getImageCount() == rhs.getImageCount() ? 0 : -1));
		}
	}

	/**
	 * Lists MP3 files from the audio table, one AudioInfo per row that passes the path exclusions
	 * and ends in .MP3 in any letter case. Album id, album and artist are carried along for the
	 * album-art loaders. A null cursor or an empty result is logged.
	 */
	public List<AudioInfo> getAudioInfos() {
		List<AudioInfo> audioInfos = new ArrayList<AudioInfo>();
		Uri uri = audioUri;
		Cursor cursor = mContentResolver.query(uri, audioProjection,
				getAudioSelection(), null, null);

		if (cursor == null) {
			LogUtil.e(TAG, "fail to query AudioInfo");
		} else {
			if (cursor.moveToFirst()) {
				do {
					long fileId = cursor.getLong(cursor
							.getColumnIndex(MediaStore.Audio.Media._ID));
					String fileName = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
					long size = cursor.getLong(cursor
							.getColumnIndex(MediaStore.Audio.Media.SIZE));
					String fileUrl = cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Media.DATA));
					long duration = cursor.getLong(cursor
							.getColumnIndex(MediaStore.Audio.Media.DURATION));
					long albumId = cursor.getLong(cursor
							.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
					String album = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Audio.Media.ALBUM));
					String artist = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Audio.Media.ARTIST));
					LogUtil.d("LOADER", "albumId = "+albumId+" album = "+album);

					if (TextUtils.isEmpty(fileUrl)
							|| fileUrl.contains("/LiveStorage/download")
							|| fileUrl.contains("/LiveStorage/cache/"))
						continue;

					// 如果 文件名为空 尝试 获取文件名字
					if (TextUtils.isEmpty(fileName)) {
						File file = new File(fileUrl);
						if (file.exists() && file.isFile())
							fileName = file.getName();
					}
					// "song.Mp3" matches here as well as "song.mp3".
					if (fileUrl.toUpperCase().endsWith(".MP3")) {
						LogUtil.d("LOADER", "albumId = "+albumId+" album = "+album);
						AudioInfo audioInfo = new AudioInfo(fileId, fileName,
								fileUrl, size, false, duration,albumId,album,artist);
						audioInfos.add(audioInfo);
					}
				} while (cursor.moveToNext());
			} else
				LogUtil.e(TAG, "Audio Loaded cursor.moveToFirst() returns false.");
			cursor.close();
		}
		return audioInfos;
	}

	/**
	 * All videos outside the LiveStorage download and cache folders.
	 */
	public List<VideoInfo> getAllVideoInfos() {
		String selection = getVideoSelection();
		return getVideoInfos(selection);
	}

	/**
	 * Only videos whose path contains DCIM/Camera.
	 */
	public List<VideoInfo> getBackupVideoInfos() {
		String selection = getBackupVideoSelection();
		return getVideoInfos(selection);
	}

	/**
	 * Runs the given selection against the video table; unlike the image and audio lists there is
	 * no extension check, so every row with an allowed path becomes a VideoInfo.
	 */
	private List<VideoInfo> getVideoInfos(String selection) {
		List<VideoInfo> videInfos = new ArrayList<VideoInfo>();
		Uri uri = videoUri;
		Cursor cursor = mContentResolver.query(uri, videoProjection, selection,
				null, null);

		if (cursor == null) {
			LogUtil.e(TAG, "fail to query VideoInfo");
		} else {
			if (cursor.moveToFirst()) {
				do {
					long fileId = cursor.getLong(cursor
							.getColumnIndex(MediaStore.Video.Media._ID));
					String fileName = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
					long size = cursor.getLong(cursor
							.getColumnIndex(MediaStore.Video.Media.SIZE));
					String fileUrl = cursor.getString(cursor
							.getColumnIndex(MediaStore.Video.Media.DATA));
					long duration = cursor.getLong(cursor
							.getColumnIndex(MediaStore.Video.Media.DURATION));

					if (TextUtils.isEmpty(fileUrl)
							|| fileUrl.contains("/LiveStorage/download")
							|| fileUrl.contains("/LiveStorage/cache/"))
						continue;

					// 如果 文件名为空 尝试 获取文件名字
					if (TextUtils.isEmpty(fileName)) {
						File file = new File(fileUrl);
						if (file.exists() && file.isFile())
							fileName = file.getName();
					}
					VideoInfo videoInfo = new VideoInfo(fileId, fileName,
							fileUrl, size, false, duration);
					videInfos.add(videoInfo);
				} while (cursor.moveToNext());
			} else
				LogUtil.e(TAG, "Video Loaded cursor.moveToFirst() returns false.");
			cursor.close();
		}
		return videInfos;
	}

	/**
	 * Logs id, title, MIME type and path for each row of the files table whose title is present
	 * and does not start with a dot; it returns nothing and changes no state.
	 */
	public void test() {
		Uri uri = fileUri;
		Cursor cursor = mContentResolver.query(uri, testProjection, null,
				null, null);

		if (cursor == null) {
			LogUtil.e(TAG, "fail to query test");
		} else {
			if (cursor.moveToFirst()) {
				do {
					long fileId = cursor
							.getLong(cursor
									.getColumnIndex(MediaStore.Files.FileColumns._ID));
					String fileName = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Files.FileColumns.TITLE));
					if (fileName == null || fileName.startsWith("."))
						continue;

					String mimeType = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
					String fileUrl = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Files.FileColumns.DATA));
					LogUtil.d(TAG, fileId + " : " + fileName + " : " + mimeType
							+ " : " + fileUrl);
				} while (cursor.moveToNext());
			} else
				LogUtil.e(TAG, "test Loaded cursor.moveToFirst() returns false.");
			cursor.close();
		}
	}

	/**
	 * Lists files matching the document MIME types. Rows with a null or dot-prefixed title, no
	 * path, an excluded path, or no regular file on disk are skipped, so the list holds only files
	 * present when the query ran.
	 */
	public List<DocumentInfo> getDocumentInfos() {
		List<DocumentInfo> documentInfos = new ArrayList<DocumentInfo>();
		Uri uri = fileUri;
		Cursor cursor = mContentResolver.query(uri, documentProjection,
				getDocumentSelection(), null, null);

		if (cursor == null) {
			LogUtil.e(TAG, "fail to query DocumentInfo");
		} else {
			if (cursor.moveToFirst()) {
				do {
					long fileId = cursor
							.getLong(cursor
									.getColumnIndex(MediaStore.Files.FileColumns._ID));
					String fileName = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Files.FileColumns.TITLE));
					if (fileName == null || fileName.startsWith("."))
						continue;
					long size = cursor.getLong(cursor
							.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
					String fileUrl = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Files.FileColumns.DATA));

					if (TextUtils.isEmpty(fileUrl)
							|| fileUrl.contains("/LiveStorage/download")
							|| fileUrl.contains("/LiveStorage/cache/"))
						continue;
					File file = new File(fileUrl);
					if (file.exists() && file.isFile()) {
						DocumentInfo documentInfo = new DocumentInfo(fileId,
								fileName, fileUrl, size, false);
						documentInfos.add(documentInfo);
					} else
						continue;
				} while (cursor.moveToNext());
			} else
				LogUtil.e(TAG,
						"Document Loaded cursor.moveToFirst() returns false.");
			cursor.close();
		}
		return documentInfos;
	}

	/**
	 * Same filters as getImageSets, limited to one bucket. parentName is bound to the "?"
	 * placeholder, so it needs no quoting; "Camera" matches only images whose BUCKET_DISPLAY_NAME
	 * equals Camera.
	 */
	public List<ImageInfo> getImageInfos(String parentName) {
		List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
		String where = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " = ?";
		String s = "(" + where + ") AND (";
		s += new StringBuilder(getImageSelection()).append(")");
		Cursor cursor = mContentResolver
				.query(imageUri, imageProjection, s, new String[]{parentName},
						null);
		if (cursor == null) {
			LogUtil.e(TAG, "fail to query ImageInfo");
		} else {
			if (cursor.moveToFirst()) {
				do {
					int fileId = cursor.getInt(cursor
							.getColumnIndex(MediaStore.Images.Media._ID));
					String fileName = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
					long size = cursor.getLong(cursor
							.getColumnIndex(MediaStore.Images.Media.SIZE));
					String fileUrl = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					if (TextUtils.isEmpty(fileUrl)
							|| fileUrl.contains("/LiveStorage/download")
							|| fileUrl.contains("/LiveStorage/cache/"))
						continue;

					// 如果 文件名为空 尝试 获取文件名字
					if (TextUtils.isEmpty(fileName)) {
						File file = new File(fileUrl);
						if (file.exists() && file.isFile())
							fileName = file.getName();
					}
					if (fileUrl.toUpperCase().endsWith(".JPG")) {
						ImageInfo imageInfo = new ImageInfo(fileId, fileName,
								fileUrl, size, false);
						imageInfos.add(imageInfo);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return imageInfos;
	}

	/**
	 * Lists JPG images under DCIM/Camera paths, the same rows whose bytes getBackupFielTypeSize
	 * counts in slot 0. The selection is built twice, once for the log line and once for the
	 * query.
	 */
	public List<ImageInfo> getPhotoInfos() {
		List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
		LogUtil.d(TAG, "getPhotoInfos()... selection = "+getBackupImageSelection());
		Cursor cursor = mContentResolver.query(imageUri, imageProjection, getBackupImageSelection(), null, null);
		if (cursor == null) {
			LogUtil.e(TAG, "fail to query ImageInfo");
		} else {
			if (cursor.moveToFirst()) {
				do {
					int fileId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
					String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
					long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
					String fileUrl = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					if (TextUtils.isEmpty(fileUrl)
							|| fileUrl.contains("/LiveStorage/download")
							|| fileUrl.contains("/LiveStorage/cache/"))
						continue;

					// 如果 文件名为空 尝试 获取文件名字
					if (TextUtils.isEmpty(fileName)) {
						File file = new File(fileUrl);
						if (file.exists() && file.isFile())
							fileName = file.getName();
					}
					if (fileUrl.toUpperCase().endsWith(".JPG")) {
						ImageInfo imageInfo = new ImageInfo(fileId, fileName, fileUrl, size, false);
						imageInfos.add(imageInfo);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return imageInfos;
	}

	/**
	 * Looks up an image by exact path. Every returned row is read and the last one with a path
	 * wins; the LiveStorage folder exclusions do not apply here. Returns null when the cursor is
	 * null or nothing matches.
	 */
	public ImageInfo getImageInfo(String filePath) {
		ImageInfo info = null;
		String where = MediaStore.Images.Media.DATA + " = ?";
		Cursor cursor = mContentResolver.query(imageUri, imageProjection, where,
				new String[] { filePath }, null);
		if (cursor == null)
			return null;
		if (cursor.moveToFirst()) {
			do {
				int fileId = cursor.getInt(cursor
						.getColumnIndex(MediaStore.Images.Media._ID));
				String fileName = cursor
						.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
				long size = cursor.getLong(cursor
						.getColumnIndex(MediaStore.Images.Media.SIZE));
				String fileUrl = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATA));

				if (TextUtils.isEmpty(fileUrl))
					continue;

				// 如果 文件名为空 尝试 获取文件名字
				if (TextUtils.isEmpty(fileName)) {
					File file = new File(fileUrl);
					if (file.exists() && file.isFile())
						fileName = file.getName();
				}
				info = new ImageInfo(fileId, fileName, fileUrl, size, false);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return info;
	}

	/**
	 * Exact-path lookup in the audio table; the last matching row with a path wins and no
	 * extension or folder filter applies. Returns null on no match or a null cursor.
	 */
	public AudioInfo getAudioInfo(String filePath) {
		AudioInfo info = null;
		String where = MediaStore.Audio.Media.DATA + " = ? ";
		Cursor cursor = mContentResolver.query(audioUri, audioProjection, where,
				new String[] { filePath }, null);
		if (cursor == null) {
			LogUtil.e(TAG, "fail to query AudioInfo");
		} else {
			if (cursor.moveToFirst()) {
				do {
					long fileId = cursor.getLong(cursor
							.getColumnIndex(MediaStore.Audio.Media._ID));
					String fileName = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
					long size = cursor.getLong(cursor
							.getColumnIndex(MediaStore.Audio.Media.SIZE));
					String fileUrl = cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Media.DATA));
					long duration = cursor.getLong(cursor
							.getColumnIndex(MediaStore.Audio.Media.DURATION));
					long albumId = cursor.getLong(cursor
							.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
					String album = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Audio.Media.ALBUM));
					String artist = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Audio.Media.ARTIST));
					if (TextUtils.isEmpty(fileUrl))
						continue;

					// 如果 文件名为空 尝试 获取文件名字
					if (TextUtils.isEmpty(fileName)) {
						File file = new File(fileUrl);
						if (file.exists() && file.isFile())
							fileName = file.getName();
					}
					info = new AudioInfo(fileId, fileName, fileUrl, size, false,
							duration,albumId,album,artist);
				} while (cursor.moveToNext());
			} else
				LogUtil.e(TAG, "Audio Loaded cursor.moveToFirst() returns false.");
			cursor.close();
		}
		return info;
	}

	/**
	 * Exact-path lookup in the video table with the same last-row-wins rule; null when nothing
	 * matches or the cursor is null.
	 */
	public VideoInfo getVideoInfo(String filePath) {
		VideoInfo info = null;
		String where = MediaStore.Video.Media.DATA + " = ? ";
		Cursor cursor = mContentResolver.query(videoUri, videoProjection, where,
				new String[] { filePath }, null);
		if (cursor == null) {
			LogUtil.e(TAG, "fail to query VideoInfo");
		} else {
			if (cursor.moveToFirst()) {
				do {
					long fileId = cursor.getLong(cursor
							.getColumnIndex(MediaStore.Video.Media._ID));
					String fileName = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
					long size = cursor.getLong(cursor
							.getColumnIndex(MediaStore.Video.Media.SIZE));
					String fileUrl = cursor.getString(cursor
							.getColumnIndex(MediaStore.Video.Media.DATA));
					long duration = cursor.getLong(cursor
							.getColumnIndex(MediaStore.Video.Media.DURATION));
					if (TextUtils.isEmpty(fileUrl))
						continue;

					// 如果 文件名为空 尝试 获取文件名字
					if (TextUtils.isEmpty(fileName)) {
						File file = new File(fileUrl);
						if (file.exists() && file.isFile())
							fileName = file.getName();
					}
					info = new VideoInfo(fileId, fileName, fileUrl, size, false,
							duration);
				} while (cursor.moveToNext());
			} else
				LogUtil.e(TAG, "Video Loaded cursor.moveToFirst() returns false.");
			cursor.close();
		}
		return info;
	}

	/**
	 * Exact-path lookup in the files table, using TITLE as the name. Unlike getDocumentInfos,
	 * neither a dot-prefixed title nor a missing file on disk excludes the row.
	 */
	public DocumentInfo getDocumentInfo(String filePath) {
		DocumentInfo info = null;
		String where = MediaStore.Files.FileColumns.DATA + " = ? ";
		Cursor cursor = mContentResolver.query(fileUri, documentProjection,
				where, new String[] { filePath }, null);
		if (cursor == null) {
			LogUtil.e(TAG, "fail to query DocumentInfo");
		} else {
			if (cursor.moveToFirst()) {
				do {
					long fileId = cursor
							.getLong(cursor
									.getColumnIndex(MediaStore.Files.FileColumns._ID));
					String fileName = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Files.FileColumns.TITLE));
					long size = cursor.getLong(cursor
							.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
					String fileUrl = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Files.FileColumns.DATA));

					if (TextUtils.isEmpty(fileUrl))
						continue;

					// 如果 文件名为空 尝试 获取文件名字
					if (TextUtils.isEmpty(fileName)) {
						File file = new File(fileUrl);
						if (file.exists() && file.isFile())
							fileName = file.getName();
					}
					info = new DocumentInfo(fileId, fileName, fileUrl, size,
							false);
				} while (cursor.moveToNext());
			} else
				LogUtil.e(TAG,
						"Document Loaded cursor.moveToFirst() returns false.");
			cursor.close();
		}
		return info;
	}

	// fileType: 0 image, 1 audio, 2 video, anything else any file
	public long getDbId(String path, int fileType) {
		// Any fileType other than 0, 1 or 2 keeps the general files table.
		Uri uri = fileUri;
		switch (fileType) {
		case 0:
			uri = imageUri;
			break;
		case 1:
			uri = audioUri;
			break;
		case 2:
			uri = videoUri;
			break;
		}
		String selection = MediaStore.Files.FileColumns.DATA + "=?";
		String[] selectionArgs = { path };
		String[] columns = { MediaStore.Files.FileColumns._ID };

		Cursor cursor = mContext.getContentResolver().query(uri, columns, selection,
				selectionArgs, null);
		// 0 is returned when the cursor is null or no row has this exact path; only the first
		// matching row is read.
		long dbId = 0;
		if (cursor == null)
			return dbId;
		// On a fresh cursor moveToNext moves to the first row, so this reads row one.
		if (cursor.moveToNext()) {
			dbId = cursor.getLong(0);
		}
		cursor.close();
		return dbId;
	}

	/**
	 * Micro thumbnail for an image media id, such as one from getDbId with type 0; the null
	 * options mean default decoding.
	 */
	@SuppressWarnings("deprecation")
	public Bitmap getImageThumbnail(long id) {
		return MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(), id,
				MICRO_KIND, null);
	}

	/**
	 * Album art for a song. With a negative albumId and a non-negative fileId it reads the song's
	 * own albumart entry; with both negative it returns null without calling getArtworkFromFile,
	 * so that method's argument check never fires from here. Otherwise it decodes the album's art
	 * stream and, when that entry is not found, falls back to getArtworkFromFile.
	 */
	@SuppressWarnings("deprecation")
	public Bitmap getAudioTthumbnail1(long fileId, long albumId) {
		Bitmap bm = null;

		if (albumId < 0) {
			if (fileId >= 0) {
				bm = getArtworkFromFile(fileId, -1);
				return bm;
			}
		} else {
			Uri uri = ContentUris.withAppendedId(audioTthumbnailUri, albumId);
			if (uri != null) {
				LogUtil.d("LOADER", ""+albumId+" : "+uri.toString());
				InputStream in = null;
				try {
					in = mContentResolver.openInputStream(uri);
					// decodeStream returns null when the data is not a decodable image, which this
					// method passes on.
					bm = BitmapFactory.decodeStream(in, null,
							new BitmapFactory.Options());
				} catch (FileNotFoundException ex) {
					bm = getArtworkFromFile(fileId, albumId);
					// A bitmap whose config is unknown is copied to an immutable RGB_565 bitmap,
					// giving callers a defined pixel format.
					if (bm != null && bm.getConfig() == null) {
						bm = bm.copy(Bitmap.Config.RGB_565, false);
					}
				} finally {
					// The stream is closed on every path; a failure on close is ignored because
					// decoding has already finished.
					try {
						if (in != null) {
							in.close();
						}
					} catch (IOException ex) {

					}
				}
			}
		}
		return bm;
	}

	/**
	 * Decodes the picture embedded in a media file's metadata. getEmbeddedPicture returns null
	 * when there is none, so reading art.length throws, the catch prints it and the method returns
	 * null; an unreadable path ends the same way. release runs in finally so the retriever is
	 * freed on every path.
	 */
	public Bitmap createAlbumArt(String filePath) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filePath);
			byte[] art = retriever.getEmbeddedPicture();
			bitmap = BitmapFactory.decodeByteArray(art, 0, art.length);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Opens album art through a file descriptor: with albumid negative it uses the per-song
	 * albumart URI built from songid, otherwise the album's entry under audioTthumbnailUri. It
	 * throws IllegalArgumentException only when both ids are negative. An IOException, including
	 * FileNotFoundException for missing art, ends the method with whatever bitmap was decoded so
	 * far, usually null.
	 */
	private Bitmap getArtworkFromFile(long songid, long albumid) {
		Bitmap bm = null;
		if (albumid < 0 && songid < 0) {
			throw new IllegalArgumentException(
					"Must specify an album or a song id");
		}
		try {
			if (albumid < 0) {
                Uri uri = Uri.parse("content://media/external/audio/media/"+songid+"/albumart");
                ParcelFileDescriptor pfd = mContentResolver.openFileDescriptor(uri, "r");
                if (pfd != null) {
                    FileDescriptor fd = pfd.getFileDescriptor();
                    bm = BitmapFactory.decodeFileDescriptor(fd);
                    pfd.close();
                    return bm;
                }
            } else {
                Uri uri = ContentUris.withAppendedId(audioTthumbnailUri, albumid);
                ParcelFileDescriptor pfd = mContentResolver.openFileDescriptor(uri, "r");
                if (pfd != null) {
                    FileDescriptor fd = pfd.getFileDescriptor();
                    bm = BitmapFactory.decodeFileDescriptor(fd);
                    pfd.close();
                }
            }
		} catch (IOException ex) {

		}
		return bm;
	}

	/**
	 * Micro thumbnail for a video media id, the counterpart of getImageThumbnail.
	 */
	@SuppressWarnings("deprecation")
	public Bitmap getVideoThumbnail(long id) {
		return MediaStore.Video.Thumbnails.getThumbnail(mContext.getContentResolver(), id,
				MICRO_KIND, null);
	}

	/**
	 * Reads the icon of an APK file on disk that need not be installed; a BitmapDrawable gives its
	 * own bitmap back directly.
	 */
	public Bitmap getApkIcon(String filePath) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(filePath,
				PackageManager.GET_ACTIVITIES);
		if (info != null) {
			ApplicationInfo appInfo = info.applicationInfo;
			// The path to the APK file is needed for loading the app icon
			appInfo.sourceDir = filePath;
			appInfo.publicSourceDir = filePath;
			try {
				// An OutOfMemoryError while loading the icon yields null, as does an archive the
				// package manager cannot parse. Another drawable (adaptive, vector) is drawn into a bitmap.
				Drawable icon = appInfo.loadIcon(pm);
				if (icon instanceof BitmapDrawable)
					return ((BitmapDrawable) icon).getBitmap();
				// The bitmap takes the drawable's intrinsic size; a 192 by 192 drawable yields a
				// 192x192 ARGB_8888 bitmap.
				Bitmap bm = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
				icon.setBounds(0, 0, bm.getWidth(), bm.getHeight());
				icon.draw(new Canvas(bm));
				return bm;
			} catch (OutOfMemoryError e) {
			}
		}
		return null;
	}

	/**
	 * Returns seven byte counts: [0] total and [1] available space summed over the roots from
	 * getFileRoots, [2] to [5] image, audio, video and document totals from the media database,
	 * and [6] the rest. With total 32,000, available 12,000, images 5,000, audio 1,000, video
	 * 4,000 and documents 500, slot 6 is 9,500. Calling it also refreshes the root paths in
	 * Constacts through getFileRoots.
	 */
	public long[] getFielTypeSize() {
		long[] fileSize = new long[7];

		List<FileRootInfo> roots = getFileRoots();
		long totalSize = 0;
		long totalAvail = 0;

		if (roots != null) {
			for (FileRootInfo fileRootInfo : roots) {
				StatFs sf = new StatFs(fileRootInfo.getFile().getAbsolutePath());
				long blockSize = sf.getBlockSize();
				long blockCount = sf.getBlockCount();
				long availCount = sf.getAvailableBlocks();
				LogUtil.i(TAG, fileRootInfo.getName() + " : " + blockSize
						+ " : " + blockCount + " : " + availCount);
				// blockSize is a long, so the products are computed in 64 bits; 4096-byte blocks
				// times 7,800,000 blocks is about 32 GB, well past the int range.
				totalSize += blockCount * blockSize;
				totalAvail += availCount * blockSize;
			}
		}
		fileSize[0] = totalSize;
		fileSize[1] = totalAvail;
		/** id 从 0 开始 image audio video document ... others **/
		fileSize[2] = getFilesSize(imageUri, getImageSelection());
		fileSize[3] = getFilesSize(audioUri, getAudioSelection());
		fileSize[4] = getFilesSize(videoUri, getVideoSelection());
		fileSize[5] = getFilesSize(fileUri, getDocumentSelection());
		// Others is whatever used space the four media categories do not account for.
		fileSize[6] = fileSize[0] - fileSize[1] - fileSize[2] - fileSize[3]
				- fileSize[4] - fileSize[5];
		return fileSize;
	}

	/** id 从 0 开始 image audio video document ... **/
	public long[] getBackupFielTypeSize() {
		// Four byte counts for backup, in order: camera-folder images, all audio, camera-folder
		// video and all documents.
		long[] fileSize = new long[4];
		fileSize[0] = getFilesSize(imageUri, getBackupImageSelection());
		fileSize[1] = getFilesSize(audioUri, getAudioSelection());
		fileSize[2] = getFilesSize(videoUri, getBackupVideoSelection());
		fileSize[3] = getFilesSize(fileUri, getDocumentSelection());
		return fileSize;
	}

	/**
	 * Asks the provider for SUM over the size column, so one row with one value comes back instead
	 * of a row per file. Returns 0 when the cursor is null or has no row.
	 */
	private long getFilesSize(Uri uri, String selection) {
		long size = 0l;
		String[] columns = { "SUM(" + MediaStore.Files.FileColumns.SIZE + ")" };
		Cursor cursor = mContentResolver.query(uri, columns, selection, null,
				null);
		if (cursor == null) {
			LogUtil.e(TAG, "fail to query uri:" + uri);
		} else {
			if (cursor.moveToNext()) {
				size = cursor.getLong(0);
				LogUtil.d(TAG, "Retrieved " + uri.toString() + " info >>> size:"
						+ size);
				cursor.close();
			} else
				LogUtil.e(TAG, uri.toString() + " fail >>> Cursor connot move to next!");
		}

		return size;
	}

	/**
	 * Reads up to two volume paths from StorageManager; index 0 is labeled /MEM and index 1 /SD,
	 * and each accepted path is also written to the matching Constacts field. A path that is
	 * missing, not a directory, not listable or empty is skipped, but the label still follows the
	 * index, so a lone second volume is still /SD. A reflection failure is logged and the roots
	 * collected so far are returned.
	 */
	public List<FileRootInfo> getFileRoots() {
		List<FileRootInfo> fileRootInfos = new ArrayList<FileRootInfo>();
		StorageManager storageManager = (StorageManager) mContext
				.getSystemService(Context.STORAGE_SERVICE);

		try {
			// getVolumePaths is hidden, so it is called through reflection
			Class<StorageManager> stor = StorageManager.class;
			Method getVolumePathsMethod = stor.getMethod("getVolumePaths");
			getVolumePathsMethod.setAccessible(true);
			String[] roots = (String[]) getVolumePathsMethod.invoke(storageManager);
			// Caps the loop at two paths: three paths give 2 iterations, one path gives 1.
			int size = roots.length > 2 ? 2 : roots.length;
			for (int i = 0; i < size; i++) {
				LogUtil.i(TAG, i+" : "+roots[i]);
				File fileRoot = new File(roots[i]);
				// listFiles returns null when the path cannot be listed, so the null test has to
				// come before the length test.
				if (!fileRoot.exists() || !fileRoot.isDirectory()
						|| fileRoot.listFiles() == null
						|| fileRoot.listFiles().length <= 0)
					continue;
				String name = "";
				if (i == 0) {
					name = "/MEM";
					Constacts.STORAGE_ROOT_PATH_FUSELAGE = fileRoot.getAbsolutePath();
				} else if (i == 1) {
					name = "/SD";
					Constacts.STORAGE_ROOT_PATH_SDCARD = fileRoot.getAbsolutePath();
				}
				FileRootInfo fileRootInfo = new FileRootInfo(name, fileRoot,
						false);
				fileRootInfos.add(fileRootInfo);
			}
		} catch (NoSuchMethodException e1) {
			LogUtil.e(TAG, "e : NoSuchMethodException");
			e1.printStackTrace();
		} catch (IllegalArgumentException e) {
			LogUtil.e(TAG, "e : IllegalArgumentException");
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			LogUtil.e(TAG, "e : IllegalAccessException");
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			LogUtil.e(TAG, "e : InvocationTargetException");
			e.printStackTrace();
		}
		return fileRootInfos;
	}
	
	//处理每天第一次上传成功的大数据提交
	public void dealFileUploadSuccess(Context context){
		// Formats today in the device's default time zone as yyyy-MM-dd and compares it with the
		// last submit date kept in shared preferences; only the first call on a new day sends the
		// report.
		long currentTime = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd");
        Date dt = new Date(currentTime);
        String currentDate = sdf.format(dt);
		String lastSubmitDate = SharedPreferUtils.getLastSubmitUploadDate(context);
		LogUtil.d(TAG, "dealFileUploadSuccess()... lastSubmitDate = "+lastSubmitDate+" currentDate = "+currentDate);
		if (!currentDate.equals(lastSubmitDate)) {
			// The date is saved before the request is sent, so a failed request is not retried
			// until the next day; the listener only logs either outcome.
			SharedPreferUtils.saveLastSubmitUploadDate(context, currentDate);
			
			PostBigDataRequest req = new PostBigDataRequest (new PostBigDataRequest.PostBigDataRequestListener(){

				@Override
				public void onRequestError(RequestBase request) {
					LogUtil.i(TAG, "onRequestError");	
				}

				@Override
				public void onRequstResult(PostBigDataRequest req) {
					LogUtil.i(TAG, "onRequstResult "+req.repResult);	
				}
				
			});
			// Action, label and the application's client id make up the report, and the
			// application object sends it.
			req.ReqEventAction = "server_service";
			req.ReqEventLabel = "client_backup";
			req.addUserParam(new String[] {LiveStorageApplication.getInstance().getClientId()});
			LiveStorageApplication.getInstance().sendRequest(req);
		}
	}
}

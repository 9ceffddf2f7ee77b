/*
 * Shows images as square grid cells with a checkbox, followed by three extra placeholder cells
 * that have a hidden image and no checkbox. Check state lives on each ImageInfo. Checkbox clicks
 * and setSelectedAll flip the flags and notify the listener with the new value. Thumbnails are
 * loaded from the file path by xUtils BitmapUtils, with a default picture shown while loading.
 */
package com.lenovo.livestorage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.bean.ImageInfo;
import com.lenovo.livestorage.fragment.SelectUploadPictureFilesFragment;
import com.lenovo.livestorage.util.FileIconHandler;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.ArrayList;
import java.util.List;

public class UploadPictureDetailAdapter extends BaseAdapter {

	private static final String TAG = "UploadPictureDetailAdapter";

	private Context mContext;
	private SelectUploadPictureFilesFragment.MyCheckBoxChangedListener checkBoxChangedListener;
	/**
	 * Starts empty, so the grid shows only the three placeholder cells before setImageInfo is
	 * called.
	 */
	private List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
	private int imageViewWidth = 0;
	private FileIconHandler handler;
	/**
	 * Built once from the width given to the constructor and shared by every thumbnail, so each
	 * image is imageViewWidth by imageViewWidth pixels.
	 */
	private RelativeLayout.LayoutParams lp;

	public UploadPictureDetailAdapter(Context context, int imageViewWidth) {
		mContext = context;
		handler = FileIconHandler.getInstance(mContext);
		this.imageViewWidth = imageViewWidth;
		lp = new RelativeLayout.LayoutParams(imageViewWidth, imageViewWidth);
	}

	public void setImageInfo(List<ImageInfo> imageInfos) {
		this.imageInfos = imageInfos;
	}

	public void setOnCheckBoxChangedListener(
			SelectUploadPictureFilesFragment.MyCheckBoxChangedListener checkBoxChangedListener) {
		this.checkBoxChangedListener = checkBoxChangedListener;
	}

	/**
	 * Returns a new list of checked images in order, which is empty when nothing is checked.
	 */
	public List<ImageInfo> getSelectImageInfo() {
		List<ImageInfo> selectImageInfos = new ArrayList<ImageInfo>();
		for (ImageInfo imageInfo : imageInfos) {
			if (imageInfo.isChecked()) {
				selectImageInfos.add(imageInfo);
			}
		}

		return selectImageInfos;
	}

	/**
	 * Sets every flag and then notifies once, even when there are no images.
	 */
	public void setSelectedAll(boolean isChecked) {
		for (ImageInfo imageInfo : imageInfos) {
			imageInfo.setChecked(isChecked);
		}
		if (checkBoxChangedListener != null) {
			checkBoxChangedListener.onCheckBoxChangerListener(isChecked);
		}
	}

	/**
	 * Returns true for an empty list; placeholder cells are not counted.
	 */
	public boolean isCheckedAll() {
		for (ImageInfo imageInfo : imageInfos) {
			if (!imageInfo.isChecked()) {
				return false;
			}
		}
		return true;
	}

	public void setImageViewWidth(int imageViewWidth) {
		this.imageViewWidth = imageViewWidth;
	}

	@Override
	public int getCount() {
		// three hidden placeholder cells follow the images
		return imageInfos.size() + 3;
	}

	@Override
	public ImageInfo getItem(int position) {
		// Placeholder positions return null. For example, with 5 images, positions 5, 6 and 7 give
		// null, so callers must check the position against the image count first.
		return (position >= imageInfos.size()) ? null : imageInfos
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.upload_picture_detail_adapter, null);
		}

		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.upload_picture_detail_image);
		CheckBox checkBox = (CheckBox) convertView
				.findViewById(R.id.upload_picture_detail_checkbox);

		// Only real image positions reach getItem below, so the null from placeholders is never
		// dereferenced.
		if (position < imageInfos.size()) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setLayoutParams(lp);
			BitmapUtils bm = new BitmapUtils(mContext);
			// The same default picture is used while loading and when loading fails.
			bm.configDefaultLoadFailedImage(R.drawable.ic_pic_default);
			bm.configDefaultLoadingImage(R.drawable.ic_pic_default);

			bm.display(imageView, getItem(position).getFilePath(),
					new BitmapLoadCallBack<ImageView>() {

						@Override
						public void onLoadCompleted(ImageView container,
								String uri, Bitmap bitmap,
								BitmapDisplayConfig config, BitmapLoadFrom from) {
							// The callback sets the loaded bitmap itself and logs the uri; on
							// failure it only logs.
							container.setImageBitmap(bitmap);
							LogUtil.d(TAG, uri + " onLoadCompleted");

						}

						@Override
						public void onLoadFailed(ImageView container,
								String uri, Drawable drawable) {
							LogUtil.d(TAG, uri + " onLoadFailed");
						}
					}, false);
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setChecked(getItem(position).isChecked());
			// The listener is rebound on every bind so a recycled cell acts on its current
			// position.
			checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean isChecked = getItem(position).isChecked();

					getItem(position).setChecked(!isChecked);

					if (checkBoxChangedListener != null) {
						checkBoxChangedListener
								.onCheckBoxChangerListener(!isChecked);
					}
				}
			});
		} else {
			// A placeholder cell drops its checkbox and resets its image before hiding it. A
			// recycled cell therefore shows no old thumbnail, yet still takes up grid space
			// because it is INVISIBLE rather than GONE.
			checkBox.setVisibility(View.GONE);
			imageView.setImageResource(R.drawable.ic_pic_default);
			imageView.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}
}

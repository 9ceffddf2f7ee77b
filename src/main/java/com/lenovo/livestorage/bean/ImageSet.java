/*
 * Groups the pictures of one folder under its name; the constructor takes the first picture, so a
 * set starts with one, and getImageCount is the list size.
 */
package com.lenovo.livestorage.bean;

import java.util.ArrayList;
import java.util.List;

/** The pictures of one media-store folder (bucket). */
public class ImageSet {
	private String parentName;
	private List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();

	public ImageSet(String parentName, ImageInfo first) {
		this.parentName = parentName;
		imageInfos.add(first);
	}

	public String getParentName() {
		return parentName;
	}

	/**
	 * Returns the live list, so changes made through it change the count.
	 */
	public List<ImageInfo> getImageInfos() {
		return imageInfos;
	}

	public void addImageItem(ImageInfo info) {
		imageInfos.add(info);
	}

	public int getImageCount() {
		return imageInfos.size();
	}
}

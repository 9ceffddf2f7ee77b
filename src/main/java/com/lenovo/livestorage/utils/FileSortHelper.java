package com.lenovo.livestorage.utils;

import com.lenovo.livestorage.server.bean.FileInfo;

import java.util.Comparator;

/** Sorts server files: folders first, then by the chosen method. */
public class FileSortHelper {
	public enum SortMethod {
		name, size, date, type
	}

	private SortMethod mSort = SortMethod.name;

	public SortMethod getSortMethod() {
		return mSort;
	}

	public void setSortMethog(SortMethod s) {
		mSort = s;
	}

	public Comparator<FileInfo> getComparator() {
		return new Comparator<FileInfo>() {
			@Override
			public int compare(FileInfo a, FileInfo b) {
				int folder = (b.fileType == 7 ? 1 : 0) - (a.fileType == 7 ? 1 : 0);
				if (folder != 0)
					return folder;
				int r = 0;
				switch (mSort) {
				case size:
					r = Long.compare(a.size, b.size);
					break;
				case date:
					r = Long.compare(b.uploadTime, a.uploadTime);
					break;
				case type:
					r = Integer.compare(a.fileType, b.fileType);
					break;
				default:
					break;
				}
				return r != 0 ? r : String.valueOf(a.fileName).compareToIgnoreCase(String.valueOf(b.fileName));
			}
		};
	}
}

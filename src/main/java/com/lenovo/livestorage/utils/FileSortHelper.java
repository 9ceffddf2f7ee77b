/*
 * Supplies a comparator for server file lists that puts folders before files, then orders by the
 * current sort method, with a case-insensitive name order as the tie-break. mSort is read on each
 * compare, so changing the method also changes comparators already handed out.
 */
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

	public void setSortMethog(SortMethod sortMethod) {
		mSort = sortMethod;
	}

	public Comparator<FileInfo> getComparator() {
		return new Comparator<FileInfo>() {
			@Override
			public int compare(FileInfo a, FileInfo b) {
				// Example: a is a folder and b is not, giving 0 - 1 = -1, so a sorts first.
				int folder = (b.fileType == FileInfo.FOLDER_TYPE ? 1 : 0) - (a.fileType == FileInfo.FOLDER_TYPE ? 1 : 0);
				if (folder != 0)
					return folder;
				int result = 0;
				switch (mSort) {
				case size:
					result = Long.compare(a.size, b.size);
					break;
				case date:
					// Arguments are swapped, so the newest upload comes first.
					result = Long.compare(b.uploadTime, a.uploadTime);
					break;
				case type:
					result = Integer.compare(a.fileType, b.fileType);
					break;
				default:
					break;
				}
				return result != 0 ? result : String.valueOf(a.fileName).compareToIgnoreCase(String.valueOf(b.fileName));
			}
		};
	}
}

package com.lenovo.livestorage.utils;

import android.content.Context;
import android.view.View;

import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.FileInfo;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Host of a FileViewInteractionHub: a screen that lists one server folder.
 */
public interface IFileInteractionListener {
	View getViewById(int id);

	Context getContext();

	void onDataChanged();

	void onPick(FileInfo file);

	boolean shouldShowOperationPane();

	/** true = consumed (the hub asks with 3 before going up a level) */
	boolean onOperation(int id);

	String getDisplayPath(String path);

	String getRealPath(String displayPath);

	boolean onNavigation(String path);

	boolean shouldHideMenu(int menu);

	FileIconHelper getFileIconHelper();

	/** null when pos is out of range */
	FileInfo getItem(int pos);

	void sortCurrentList(FileSortHelper sort);

	Collection<FileInfo> getAllFiles();

	void addSingleFile(FileInfo file);

	int getItemCount();

	void runOnUiThread(Runnable action);

	/** the host sends its own list request for path */
	void onRefreshFileList(String path);

	void rePlaceFragment(int id);

	void addOrRemoveSelected(int pos);

	boolean isEdit();

	void setEdit(boolean edit);

	ArrayList<FileInfo> getCheckFiles();

	ArrayList<FileInfo> getCopyOrMoveFiles();

	/** 0 copy, 1 move */
	int getCopyOrMoveType();

	void finishActivity();

	void removeResponseListener(RequestSessionBase request);
}

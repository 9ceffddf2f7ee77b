/*
 * Implements the Searcher of the shared search screen, with no server. bind supplies the UI;
 * search walks the folder from EXTRA_DIR on a new thread, collecting matches into a local list,
 * then posts them to the UI thread in one go, where done sets the hint. A walk overtaken by a
 * newer search is discarded by comparing search ids.
 */
package com.lenovo.livestorage.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.util.FormatUtil;
import com.lenovo.livestorage.utils.IntentBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds phone files under a folder and its subfolders whose names contain the typed text; a tapped
 * one opens in the system viewer. No server needed.
 */
public class SearchLocalFilesActivity extends Activity implements SearchFilesActivity.Searcher {
	private SearchFilesActivity.ResultAdapter mAdapter;
	/** Counts searches, so that a walk finishing after a newer search started is dropped. */
	private int mSearchId;

	public static Intent getIntent(Context context, String dir, String title) {
		return new Intent(context, SearchLocalFilesActivity.class).putExtra(SearchFilesActivity.EXTRA_DIR, dir)
				.putExtra(SearchFilesActivity.EXTRA_TITLE, title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = SearchFilesActivity.bind(this, this);
	}

	@Override
	public void search(final String key) {
		// mSearchId is written here from the click handler and read in a runnable posted to the UI
		// thread, so both happen on the UI thread.
		final int id = ++mSearchId;
		final File root = new File(getIntent().getStringExtra(SearchFilesActivity.EXTRA_DIR));
		new Thread() {
			@Override
			public void run() {
				final List<FileInfo> found = new ArrayList<FileInfo>();
				find(root, key, found);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (id != mSearchId) return;
						for (FileInfo f : found) mAdapter.add(f);
						mAdapter.done();
					}
				});
			}
		}.start();
	}

	private static void find(File dir, String key, List<FileInfo> found) {
		File[] files = dir.listFiles();
		// listFiles returns null for a folder that cannot be read or a path that is not a folder;
		// such an entry is skipped.
		if (files == null) return;
		for (File f : files) {
			// Subfolders are searched depth-first; their own names are never matched.
			if (f.isDirectory()) {
				find(f, key, found);
			} else if (f.getName().toLowerCase(Locale.getDefault()).contains(key)) {
				// The type is derived from the file name through FormatUtil; lastModified fills
				// both time arguments, and the other fields are empty or zero.
				found.add(new FileInfo(FormatUtil.getFileInfoTypeByFileType(f.getPath()), f.getName(), f.length(), "",
						f.lastModified(), f.lastModified(), "", "", 0, "", "", f.getPath()));
			}
		}
	}

	@Override
	public void open(FileInfo file) {
		IntentBuilder.viewFile(this, file.filePath);
	}
}

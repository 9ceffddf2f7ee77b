package com.lenovo.livestorage.fragment;

import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.TestEnv;
import com.lenovo.livestorage.activity.FileEditorActivity;
import com.lenovo.livestorage.activity.HomeActivity;
import com.lenovo.livestorage.dialog.LiveStorageAlertDialog;
import com.lenovo.livestorage.server.bean.FileInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/** A logged-in app over a stand-in server whose folder the test fills first. */
abstract class BrowseTestBase extends TestEnv {
	static final long DAY = 24 * 3600 * 1000L;
	HomeActivity mHome;

	/** Writes root/path, last modified daysAgo days ago. */
	File put(String path, int daysAgo) throws Exception {
		File f = new File(tmp.getRoot(), path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), path.getBytes());
		f.setLastModified(System.currentTimeMillis() - daysAgo * DAY);
		return f;
	}

	void login() throws Exception {
		mServer = TestEnv.server(tmp.getRoot(), null, "Test");
		mHome = TestEnv.login(null);
	}

	static void await(String what, BooleanSupplier done) {
		assertTrue(what, TestEnv.waitFor(10000, done));
	}

	Fragment current() {
		return mHome.getFragmentManager().findFragmentById(R.id.message_fragment);
	}

	/** Opens a category from the menu and waits for its files (count) to load. */
	BaseContentFragment category(int menuId, final int count) {
		mHome.setChecked(menuId);
		final BaseContentFragment[] f = new BaseContentFragment[1];
		await("files of the category", () -> current() instanceof BaseContentFragment
				&& (f[0] = (BaseContentFragment) current()).mAdapter != null
				&& f[0].mAdapter.getFilesNumInPage() == count);
		return f[0];
	}

	/** The list row of a category that shows the file name. */
	static View fileRow(BaseContentFragment f, String name) {
		for (int i = 0; i < f.mAdapter.getCount(); i++) {
			View row = f.mAdapter.getView(i, null, f.mListView);
			TextView tv = (TextView) row.findViewById(R.id.tv_music_item_file_name);
			if (tv != null && name.equals(tv.getText().toString()))
				return row;
		}
		throw new AssertionError("no row " + name);
	}

	/**
	 * Waits for a folder list of count rows that holds the named one and gives its position (for an
	 * empty name it waits for the count alone and gives -1). A folder may hold as many rows as the
	 * list that it replaces, so the count alone does not tell that it has come.
	 */
	static int position(final ListView list, final int count, String name) {
		final int[] at = new int[1];
		await("folder rows", () -> {
			at[0] = -1;
			if (list.getAdapter() == null || list.getAdapter().getCount() != count)
				return false;
			for (int i = count - 1; i >= 0; i--)
				if (name.equals(((FileInfo) list.getAdapter().getItem(i)).fileName))
					at[0] = i;
			return name.isEmpty() || at[0] >= 0;
		});
		return at[0];
	}

	/** In the file editor just started, opens all files and enters /Dest (holding rows). */
	static AllFilesFragment destination(int rows) {
		FileEditorActivity editor = (FileEditorActivity) TestEnv.next(5000);
		editor.setChecked(R.id.all_files);
		await("destination list", () -> editor.getFragmentManager()
				.findFragmentById(R.id.message_fragment) instanceof AllFilesFragment);
		AllFilesFragment f = (AllFilesFragment) editor.getFragmentManager().findFragmentById(R.id.message_fragment);
		ListView list = (ListView) f.getView().findViewById(R.id.file_path_list);
		int dest = position(list, 3, "Dest");
		list.performItemClick(null, dest, dest);
		position(list, rows, "");
		return f;
	}

	/** Types text into the shown input dialog (if given) and confirms it. */
	static LiveStorageAlertDialog confirm(String text) {
		LiveStorageAlertDialog d = (LiveStorageAlertDialog) ShadowDialog.getLatestDialog();
		if (text != null)
			((TextView) d.findViewById(R.id.custom_dialog_content)).setText(text);
		d.findViewById(R.id.dialog_confirm).performClick();
		return d;
	}
}

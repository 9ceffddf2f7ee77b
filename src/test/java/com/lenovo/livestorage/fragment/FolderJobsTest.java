/*
 * Exercises the all-files fragment's own bottom bar, whose items are found by tag: 0 starts a
 * copy, 3 a rename, 4 details and 7 a download. fill() builds Album with x.jpg and sub/y.txt plus
 * an empty Dest, logs in and opens the list at root, whose three rows are the home backup row,
 * Album and Dest. act() puts a row into edit mode and selection and then taps a bar item; the
 * breadcrumb spinner and the back key are also checked.
 */
package com.lenovo.livestorage.fragment;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.dialog.LiveStorageAlertDialog;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The folder list's own bar (details, download, rename, copy), its breadcrumb and the back key. */
@RunWith(RobolectricTestRunner.class)
public class FolderJobsTest extends BrowseTestBase {
	/**
	 * Set by fill(), so every test starts from the root list.
	 */
	private AllFilesFragment mAll;
	private ListView mList;

	@Before
	public void fill() throws Exception {
		put("Album/x.jpg", 0);
		put("Album/sub/y.txt", 0);
		new File(tmp.getRoot(), "Dest").mkdirs();
		login();
		mHome.setChecked(R.id.all_files);
		await("all files", () -> current() instanceof AllFilesFragment);
		mAll = (AllFilesFragment) current();
		mList = (ListView) mAll.getView().findViewById(R.id.file_path_list);
	}

	/** Long-presses the row (edit mode), which also selects it, then taps the bar item. */
	private void act(int position, int tag) {
		// Calls the long-click listener directly, with no row view, to enter edit mode on that
		// position.
		mList.getOnItemLongClickListener().onItemLongClick(mList, null, position, position);
		mList.performItemClick(null, position, position);
		mAll.getView().findViewById(R.id.bottomBar).findViewWithTag(tag).performClick();
	}

	private void open(int position) {
		mList.performItemClick(null, position, position);
	}

	@Test
	public void folderDetailsCountsAndFolderDownload() {
		int album = position(mList, 3, "Album");
		act(album, 4);
		LiveStorageAlertDialog d = (LiveStorageAlertDialog) ShadowDialog.getLatestDialog();
		TextView num = d.getFileDetailvalueView(mHome.getString(R.string.dialog_details_num));
		// Polls until the counts arrive from the server: 1, then text, a comma and 2.
		await("counts from the server", () -> num.getText().toString().matches("1\\D+, 2\\D*"));
		d.dismiss();

		act(album, 7);
		File down = new File(Environment.getExternalStorageDirectory(), "LiveStorage/download/Album");
		// Each file holds its own relative path as text, so "Album/x.jpg" is 11 bytes and
		// "Album/sub/y.txt" is 15.
		await("folder downloaded", () -> new File(down, "x.jpg").length() == 11
				&& new File(down, "sub/y.txt").length() == 15);
	}

	@Test
	public void breadcrumbGoesUpAndBackLeavesEditModeFirst() {
		// Album lists two rows (x.jpg, sub) and sub lists one (y.txt).
		open(position(mList, 3, "Album"));
		open(position(mList, 2, "sub"));
		position(mList, 1, "y.txt");
		((Spinner) mAll.getView().findViewById(R.id.title_spinner)).setSelection(0); // "All files"
		// Spinner item 0 goes straight back to root and its three rows.
		int album = position(mList, 3, "Album");
		open(album);
		int x = position(mList, 2, "x.jpg");
		// The long press alone enters edit mode, which shows the bar.
		mList.getOnItemLongClickListener().onItemLongClick(mList, null, x, x);
		View bar = mAll.getView().findViewById(R.id.bottomBar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// The first back only leaves edit mode and hides the bar, staying in Album; the second
		// back goes up to root.
		mHome.onBackPressed();
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(x, position(mList, 2, "x.jpg")); // still in the folder
		mHome.onBackPressed();
		position(mList, 3, "Album");
	}

	/** The phone lacks room for a download, the server for a copy, and a new name is too long. */
	@Test
	public void refusalsForSpaceAndNameLength() throws Exception {
		// setLength extends the file without writing, so its reported size of twice the usable
		// space is more than the destination has room for.
		try (RandomAccessFile big = new RandomAccessFile(new File(tmp.getRoot(), "Album/big.bin"), "rw")) {
			big.setLength(tmp.getRoot().getUsableSpace() * 2); // sparse
		}
		// External storage is mounted but reports 100 blocks with none free, so any download is
		// refused.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
		// Album now holds three rows: big.bin, sub and x.jpg.
		open(position(mList, 3, "Album"));
		act(position(mList, 3, "x.jpg"), 7);
		// The free-space refusal is shown as a dialog message, with no download started.
		assertEquals(mHome.getString(R.string.dialog_message_free_disk_space_alert), message());

		act(position(mList, 3, "x.jpg"), 3);
		// 300 'n' characters, built from a char array that starts as all '\0'.
		confirm(new String(new char[300]).replace('\0', 'n'));
		await("too long", () -> mHome.getString(R.string.common_toast_target_path_over_length_alert)
				.equals(ShadowToast.getTextOfLatestToast()));

		// Tag 0 copies big.bin; destination(0) enters the empty Dest, where pasting brings up the
		// no-space dialog.
		act(position(mList, 3, "big.bin"), 0);
		AllFilesFragment f = destination(0);
		f.getView().findViewById(R.id.bottomBar).findViewWithTag(5).performClick();
		await("no space dialog", () -> mHome.getString(R.string.dialog_message_copy_disk_space_alert).equals(message()));
	}

	private static String message() {
		// Gives null when the latest dialog has no message view.
		TextView tv = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg);
		return tv == null ? null : tv.getText().toString();
	}
}

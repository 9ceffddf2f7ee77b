/*
 * Tests acting on the server's files (new folder, rename, delete, copy, move, download, open,
 * details) and deleting from the picture viewer, checking the results on the files in tmp. fill()
 * writes three same-day documents and an empty Dest folder before login, so the document category
 * opens with three rows and root with three. An action runs in this order: long-press a row to
 * select it and enter edit mode, tap a handle button through handle(), then confirm the dialog.
 * Copy and move open FileEditorActivity, where destination() enters /Dest and paste() taps the
 * bottom-bar item tagged 5.
 */
package com.lenovo.livestorage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.TestEnv;
import com.lenovo.livestorage.activity.FileEditorActivity;
import com.lenovo.livestorage.dialog.LiveStorageAlertDialog;
import com.lenovo.livestorage.picture.PicturePlayerActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Acting on the server's files from the category lists, the folder list and the picture viewer. */
@RunWith(RobolectricTestRunner.class)
public class FileOperationTest extends BrowseTestBase {
	/**
	 * Kept so tests can check after renames, moves and deletes whether each original file still
	 * exists.
	 */
	private File mA, mB, mC;

	@Before
	public void fill() throws Exception {
		mA = put("Docs/a.doc", 0);
		mB = put("Docs/b.doc", 0);
		mC = put("Docs/c.doc", 0);
		// Dest starts empty, so the destination screen shows 0 rows until something is pasted
		// there.
		new File(tmp.getRoot(), "Dest").mkdirs();
		login();
	}

	private void handle(BaseContentFragment f, int buttonId) {
		f.getView().findViewById(buttonId).performClick();
	}

	@Test
	public void createFolderRenameAndDeleteTwo() {
		mHome.setChecked(R.id.all_files);
		await("all files", () -> current() instanceof AllFilesFragment);
		AllFilesFragment all = (AllFilesFragment) current();
		ListView list = (ListView) all.getView().findViewById(R.id.file_path_list);
		// Root holds three rows: the home backup row, Dest and Docs.
		int dest = position(list, 3, "Dest");
		list.performItemClick(null, dest, dest);
		// An empty name waits only for the empty listing of Dest.
		position(list, 0, "");
		// Add-file menu item 0 asks for a folder name, which confirm fills with "New".
		all.onSelectedAddFileMenuItem(0);
		confirm("New");
		await("new folder", () -> new File(tmp.getRoot(), "Dest/New").isDirectory());
		// The list reloads to show the new folder as its only row.
		position(list, 1, "New");

		BaseContentFragment docs = category(R.id.document, 3);
		// A long click selects a.doc and enters edit mode, so the handle buttons act on it.
		fileRow(docs, "a.doc").performLongClick();
		handle(docs, R.id.btn_handle_file_rename);
		// The rename dialog's confirm button must be clickable as soon as the dialog opens.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).isClickable());
		// "z" is the new base name; the .doc extension is kept, giving Docs/z.doc.
		confirm("z");
		await("renamed", () -> new File(tmp.getRoot(), "Docs/z.doc").exists() && !mA.exists());

		// A long click on b.doc and then a plain click on c.doc select both files, so one delete
		// removes two.
		fileRow(docs, "b.doc").performLongClick();
		fileRow(docs, "c.doc").performClick();
		handle(docs, R.id.bt_handle_file_delete);
		confirm(null);
		await("deleted", () -> !mB.exists() && !mC.exists());
	}

	/** Leaving the list right after a delete: its delayed reload does not come up over the next screen. */
	@Test
	public void leavingRightAfterADeleteLeavesNoLoadingBehind() throws Exception {
		// Gives the music category one file to load after leaving the documents.
		put("Music/s.mp3", 0);
		BaseContentFragment docs = category(R.id.document, 3);
		fileRow(docs, "a.doc").performLongClick();
		handle(docs, R.id.bt_handle_file_delete);
		confirm(null);
		// The deleted toast marks the delete as done before the test leaves the list.
		await("deleted", () -> mHome.getString(R.string.common_toast_deleted).equals(ShadowToast.getTextOfLatestToast()));
		category(R.id.music, 1);
		// The condition is always false, so this just lets three seconds pass for a delayed reload
		// to fire; the result is ignored.
		TestEnv.waitFor(3000, () -> false);
		// No dialog showing means no loading dialog came up over the music list.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Selects the file, taps copy or move and, in the destination screen, enters /Dest (holding rows). */
	private AllFilesFragment destination(BaseContentFragment docs, String name, int button, int rows) {
		// The base destination(rows) takes the next started activity as the file editor, so the
		// button must start it.
		fileRow(docs, name).performLongClick();
		handle(docs, button);
		return destination(rows);
	}

	private static View paste(AllFilesFragment f) {
		View bar = f.getView().findViewById(R.id.bottomBar);
		// Tag 5 is the paste item; the bar is returned so callers can check it afterwards.
		bar.findViewWithTag(5).performClick();
		return bar;
	}

	@Test
	public void copyAndMoveThroughDestinationScreen() {
		BaseContentFragment docs = category(R.id.document, 3);
		// Dest is empty for the copy; after it, Dest holds a.doc, so the move expects one row.
		AllFilesFragment f = destination(docs, "a.doc", R.id.bt_handle_file_copy, 0);
		paste(f);
		// The editor finishing is the sign that the paste completed.
		await("copied", () -> f.getActivity().isFinishing());
		AllFilesFragment g = destination(docs, "b.doc", R.id.bt_handle_file_move, 1);
		paste(g);
		await("moved", () -> g.getActivity().isFinishing());
		// A copy leaves the source in place; a move removes it.
		assertTrue(new File(tmp.getRoot(), "Dest/a.doc").exists() && mA.exists());
		assertTrue(new File(tmp.getRoot(), "Dest/b.doc").exists() && !mB.exists());
	}

	/** A file editor made anew (the phone turned) keeps the files to paste. */
	@Test
	public void recreatedFileEditorKeepsTheFiles() {
		BaseContentFragment docs = category(R.id.document, 3);
		fileRow(docs, "a.doc").performLongClick();
		handle(docs, R.id.bt_handle_file_copy);
		// Builds the editor from the intent that the copy button started and runs it through
		// setup, then recreate rebuilds it as a configuration change would.
		ActivityController<FileEditorActivity> editor = Robolectric.buildActivity(FileEditorActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		editor.recreate();
		assertEquals("a.doc", editor.get().mFileInfos.get(0).fileName);
		// Closes the editor so it does not outlive the test.
		editor.pause().stop().destroy();
	}

	/** A failed paste leaves the paste bar up for another try. */
	@Test
	public void failedPasteKeepsDestinationScreen() {
		BaseContentFragment docs = category(R.id.document, 3);
		AllFilesFragment f = destination(docs, "a.doc", R.id.bt_handle_file_copy, 0);
		// With the source gone, the copy on the server fails.
		mA.delete();
		View bar = paste(f);
		// After the failure, the paste item is enabled again, the bar stays visible and the editor
		// stays open.
		await("paste again", () -> bar.findViewWithTag(5).isEnabled());
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertFalse(f.getActivity().isFinishing());
	}

	@Test
	public void downloadAndOpenDocumentAndDetails() {
		BaseContentFragment docs = category(R.id.document, 3);
		fileRow(docs, "a.doc").performLongClick();
		handle(docs, R.id.bt_handle_file_download);
		// Downloads go to LiveStorage/download on external storage; an equal length shows the
		// whole file arrived.
		await("downloaded", () -> new File(Environment.getExternalStorageDirectory(),
				"LiveStorage/download/a.doc").length() == mA.length());

		fileRow(docs, "b.doc").performClick(); // temporary download, then a viewer
		Intent[] view = new Intent[1];
		// Polls until an activity start is recorded; its data path points at the downloaded copy.
		await("viewer", () -> (view[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, view[0].getAction());
		assertTrue(new File(view[0].getData().getPath()).length() == mB.length());
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog

		fileRow(docs, "c.doc").performLongClick();
		// The details dialog's value is looked up by its label, here the name.
		handle(docs, R.id.btn_handle_file_details);
		LiveStorageAlertDialog d = (LiveStorageAlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("c.doc", d.getFileDetailvalueView(mHome.getString(R.string.dialog_details_name)).getText().toString());
	}

	@Test
	public void pictureViewerShowsAndDeletes() throws Exception {
		File p = put("Photos/p.jpg", 0);
		File q = put("Photos/q.jpg", 0);
		// Two same-day pictures give one header row at 0 and one picture row at 1.
		BaseContentFragment photos = category(R.id.photo, 2);
		android.view.ViewGroup row = (android.view.ViewGroup) photos.mAdapter.getView(1, null, photos.mListView);
		// Which picture the first cell holds is not assumed; the viewer's title tells which file
		// is shown.
		row.getChildAt(0).performClick();
		Activity viewer = TestEnv.next(5000);
		assertTrue(viewer instanceof PicturePlayerActivity);
		TextView title = (TextView) viewer.findViewById(R.id.title_name);
		// first is the file named in the title, and second is the other one.
		File first = new File(p.getParentFile(), title.getText().toString()), second = first.equals(p) ? q : p;
		viewer.findViewById(R.id.title_delete_btn).performClick();
		confirm(null);
		await("deleted", () -> !first.exists());
		// After the first delete, the viewer stays open and shows the remaining picture; deleting
		// the last one closes it.
		assertFalse(viewer.isFinishing());
		assertEquals(second.getName(), title.getText().toString());
		viewer.findViewById(R.id.title_delete_btn).performClick();
		confirm(null);
		await("deleted", () -> !second.exists());
		assertTrue(viewer.isFinishing());
	}
}

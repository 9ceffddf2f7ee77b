/*
 * Tests the picture viewer opened from the photo category. The popup menu is driven by item
 * position: 1 shows details, the download button saves the picture, 0 starts a slideshow, and 2
 * opens the picture's folder. Each step checks its result against the title shown when the viewer
 * opened.
 */
package com.lenovo.livestorage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.TestEnv;
import com.lenovo.livestorage.activity.AllFileActivity;
import com.lenovo.livestorage.dialog.LiveStorageAlertDialog;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The picture viewer's menu (details, slideshow, the picture's folder) and its download button. */
@RunWith(RobolectricTestRunner.class)
public class PictureViewerJobsTest extends BrowseTestBase {

	private static void menu(Activity viewer, int item) {
		// Opens the popup menu and clicks its item at the given index; the index is the only link
		// to the menu entry, so reordering the menu breaks these tests.
		viewer.findViewById(R.id.title_more_btn).performClick();
		ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.popup_view_listView);
		items.performItemClick(null, item, item);
	}

	@Test
	public void menuAndDownloadOfTheShownPicture() throws Exception {
		put("Photos/p.jpg", 0);
		put("Photos/q.jpg", 0);
		login();
		BaseContentFragment photos = category(R.id.photo, 2);
		((ViewGroup) photos.mAdapter.getView(1, null, photos.mListView)).getChildAt(0).performClick();
		Activity viewer = TestEnv.next(5000);
		TextView title = (TextView) viewer.findViewById(R.id.title_name);
		// The first title is the reference for every later check: details name, download file
		// name, slideshow change and folder row.
		String first = title.getText().toString();

		menu(viewer, 1);
		LiveStorageAlertDialog d = (LiveStorageAlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(first, d.getFileDetailvalueView(mHome.getString(R.string.dialog_details_name)).getText().toString());
		d.dismiss();

		viewer.findViewById(R.id.title_download_btn).performClick();
		// Polls until the downloaded copy in LiveStorage/download under the shown name has the
		// expected length; a partial file fails the check.
		await("downloaded", () -> new File(Environment.getExternalStorageDirectory(),
				"LiveStorage/download/" + first).length() == 12);

		menu(viewer, 0);
		// The slideshow has advanced once the title differs from the first picture's name.
		await("slideshow moves on", () -> !first.equals(title.getText().toString()));

		menu(viewer, 2);
		Activity folder = TestEnv.next(5000);
		assertTrue(folder instanceof AllFileActivity);
		// The folder screen lists both pictures, and position must find the shown one among them.
		assertTrue(position((ListView) folder.findViewById(R.id.file_path_list), 2, first) >= 0);
	}
}

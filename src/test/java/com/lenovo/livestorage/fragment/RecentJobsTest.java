/*
 * Tests reopening documents from the recent visits tab. Two documents are opened from the document
 * category so both are recorded as visits. One is then deleted on the server, and the visits tab
 * is opened. Tapping the remaining file must start a view intent for a local copy. Tapping the
 * deleted one must remove it from the list and show the not-exist dialog.
 */
package com.lenovo.livestorage.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.bean.RecentFileInfo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Opening a file again from the recent visits: checked on the server, then fetched and shown. */
@RunWith(RobolectricTestRunner.class)
public class RecentJobsTest extends BrowseTestBase {

	private static Intent viewer() {
		// The one-slot array lets the lambda hand out the intent it polled; each call consumes one
		// started activity and waits for a new one.
		Intent[] view = new Intent[1];
		await("viewer", () -> (view[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return view[0];
	}

	private static void tap(ListView list, String name) {
		// Clicks every row whose fileName matches, and none if the name is missing, so duplicate
		// names would click several times.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(((RecentFileInfo) list.getAdapter().getItem(i)).fileName))
				list.performItemClick(null, i, i);
	}

	@Test
	public void opensAVisitedFileAndDropsAGoneOne() throws Exception {
		File a = put("Docs/a.doc", 0);
		File b = put("Docs/b.doc", 0);
		login();
		BaseContentFragment docs = category(R.id.document, 2);
		fileRow(docs, "a.doc").performClick();
		viewer();
		fileRow(docs, "b.doc").performClick();
		viewer();
		// The server copy of b.doc is removed only after both visits are recorded, so the visit
		// list still holds two entries.
		b.delete();

		mHome.setChecked(R.id.recent);
		await("recent", () -> current() instanceof RecentFragment && current().getView() != null);
		current().getView().findViewById(R.id.recent_visit).performClick(); // the visits tab
		ListView visits = (ListView) current().getView().findViewById(R.id.lv_recent_visit);
		await("two visits", () -> visits.getAdapter() != null && visits.getAdapter().getCount() == 2);
		tap(visits, "a.doc");
		Intent view = viewer();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The viewer must get a local file as large as the server's a.doc, which shows the file
		// was fetched whole before being shown.
		assertEquals(a.length(), new File(view.getData().getPath()).length());

		tap(visits, "b.doc");
		// Opening the deleted file drops its visit, leaving one, and the dialog message names the
		// missing file case.
		await("gone", () -> visits.getAdapter().getCount() == 1);
		assertEquals(mHome.getString(R.string.select_file_not_exist),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString());
	}
}

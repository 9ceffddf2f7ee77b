/*
 * Robolectric tests of the two search screens, one over a server folder or file type after login
 * and one over a folder on the phone. touch builds the file trees first; search then types the
 * query, taps search, waits for the hint to leave its searching text and reads the names out of
 * the result list's adapter. Results are compared as sets, so their order plays no part.
 */
package com.lenovo.livestorage.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.TestEnv;
import com.lenovo.livestorage.server.bean.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends TestEnv {
	/** Makes empty files (and their folders) under dir. */
	public static void touch(File dir, String... paths) throws Exception {
		for (String p : paths) {
			File f = new File(dir, p);
			// Parent folders are made first so nested paths such as docs/sub/deep/report2.pdf can
			// be created.
			f.getParentFile().mkdirs();
			f.createNewFile();
		}
	}

	/** Types text into the search bar, taps search, waits for the end; the result names in list order. */
	public static List<String> search(final Activity a, String text) {
		((EditText) a.findViewById(R.id.et_search_input)).setText(text);
		a.findViewById(R.id.btn_search_go).performClick();
		final TextView hint = (TextView) a.findViewById(R.id.search_files_hint);
		// Waits up to 15 s; the wait's result is not checked, so on a timeout the list is read as
		// it stands.
		TestEnv.waitFor(15000, () -> !hint.getText().toString().equals(a.getString(R.string.searchpage_searching)));
		ListView list = (ListView) a.findViewById(R.id.search_files_list);
		List<String> names = new ArrayList<String>();
		// Each adapter item is a FileInfo, of which only fileName is kept.
		for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((FileInfo) list.getAdapter().getItem(i)).fileName);
		return names;
	}

	private static HashSet<String> set(List<String> names) {
		return new HashSet<String>(names);
	}

	@Test
	public void findsServerFilesUnderAFolderAndOfAType() throws Exception {
		File root = tmp.newFolder("server");
		touch(root, "docs/Report1.txt", "docs/sub/deep/report2.pdf", "docs/report_dir/notes.txt", "docs/other.txt",
				"elsewhere/report3.txt", "pics/cat1.jpg", "pics/dog.jpg", "pics/sub/cat2.jpeg", "docs/cat.txt");
		mServer = TestEnv.server(root, null, "Box");
		Activity home = TestEnv.login(null);

		// Searching /docs: REPORT matches Report1.txt and report2.pdf regardless of case and
		// depth, but not the folder report_dir, notes.txt inside it, or elsewhere/report3.txt
		// outside /docs.
		Activity a = TestEnv.launch(SearchFilesActivity.class, SearchFilesActivity.getIntent(home, "/docs", "docs"));
		assertEquals(set(Arrays.asList("Report1.txt", "report2.pdf")), set(search(a, "REPORT")));

		// Searching type 0, titled Pictures: cat1.jpg and cat2.jpeg match, docs/cat.txt is not a
		// picture and dog.jpg lacks the text.
		a = TestEnv.launch(SearchFilesActivity.class, SearchFilesActivity.getIntent(home, 0, "Pictures"));
		assertEquals(set(Arrays.asList("cat1.jpg", "cat2.jpeg")), set(search(a, "cat")));
	}

	@Test
	public void findsPhoneFilesInTheDownloadFolderAndOpensOne() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "LiveStorage/download");
		touch(dir, "Notes.txt", "sub/notes2.pdf", "photo.jpg");
		Activity a = TestEnv.launch(SearchLocalFilesActivity.class,
				SearchLocalFilesActivity.getIntent(RuntimeEnvironment.getApplication(), dir.getPath(), "Downloads"));
		// note matches Notes.txt and sub/notes2.pdf regardless of case, but not photo.jpg.
		List<String> names = search(a, "note");
		assertEquals(set(Arrays.asList("Notes.txt", "notes2.pdf")), set(names));

		shadowOf((ListView) a.findViewById(R.id.search_files_list)).performItemClick(0);
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Row 0 must open the first result, so the view intent's path ends in that name.
		assertEquals(names.get(0), new File(view.getData().getPath()).getName());
	}
}

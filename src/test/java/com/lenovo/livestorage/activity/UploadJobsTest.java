/*
 * Robolectric tests of uploading phone files chosen by type tab or through the file browser tab of
 * SelectUploadActivity. phoneFile writes a file under external storage holding its own name,
 * phoneStorage registers a folder as the phone's storage volume, login sets up a passwordless
 * server over mRoot, and serverFiles walks mRoot for the names uploaded. Uploads check all rows
 * with the title checkbox and tap the tab's upload button; completed then polls the download
 * manager's completed count, which grows across the uploads of one test. The remaining tests check
 * folder choice in the browser and the home upload button.
 */
package com.lenovo.livestorage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.TestEnv;
import com.lenovo.livestorage.TestMediaProvider;
import com.lenovo.livestorage.bean.FileRootInfo;
import com.lenovo.livestorage.load.LoadService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

/** Uploading phone files of each kind, chosen by type or through the file browser. */
@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest extends TestEnv {
	/**
	 * Server root, set by login and read by serverFiles.
	 */
	private File mRoot;

	/** A phone file (content = its name) under external storage. */
	private static File phoneFile(String path) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), path);
		f.getParentFile().mkdirs();
		// Content is the file's name, so its length equals the name's length.
		Files.write(f.toPath(), f.getName().getBytes());
		return f;
	}

	/** Makes dir the phone's one storage volume, which the file browser and auto backup use. */
	public static void phoneStorage(File dir) {
		StorageManager sm = (StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE);
		// A mounted volume labelled Phone owned by this process's user.
		shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("phone", dir, "Phone",
				Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
	}

	/** Names of the files the server holds. */
	private List<String> serverFiles() throws Exception {
		try (Stream<Path> s = Files.walk(mRoot.toPath())) {
			// Regular files only, by bare name and sorted, so folders and paths play no part in
			// comparisons.
			return s.filter(Files::isRegularFile).map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList());
		}
	}

	private Activity login() throws Exception {
		mRoot = tmp.newFolder("server");
		mServer = TestEnv.server(mRoot, null, "Box");
		return TestEnv.login(null);
	}

	/** Opens the upload screen on a music, video or document tab; checks all once listed, then uploads. */
	private static void uploadAll(Activity home, int tab) {
		// The music, video and document tabs share the upload_music_files list and button ids, so
		// one helper serves all three.
		final SelectUploadActivity a = TestEnv.launch(SelectUploadActivity.class, new Intent(home, SelectUploadActivity.class).putExtra("tabIndex", tab));
		assertTrue(TestEnv.waitFor(5000, () -> {
			AbsListView l = (AbsListView) a.findViewById(R.id.upload_music_files);
			return l != null && l.getAdapter() != null && l.getAdapter().getCount() > 0;
		}));
		a.findViewById(R.id.cb_title_file_select).performClick();
		a.findViewById(R.id.upload_music_files_button).performClick();
	}

	private static boolean completed(int n) {
		// Returns whether the count reached n within 20 s; the count is cumulative, so successive
		// calls pass 1, 2, 3.
		return TestEnv.waitFor(20000, () -> LoadService.getDownloadManager(RuntimeEnvironment.getApplication()).getLoadCompleteInfoListCount() == n);
	}

	@Test
	public void uploadsMusicVideoAndDocumentsAndTheCompletedRowOpensTheServerFolder() throws Exception {
		TestMediaProvider media = TestMediaProvider.register();
		// Sizes given to the media store match the files: song.mp3 and clip.mp4 hold 8 bytes,
		// report.pdf 10.
		media.add("audio", phoneFile("Music/song.mp3").getPath(), 8, "audio/mpeg");
		media.add("video", phoneFile("Movies/clip.mp4").getPath(), 8, "video/mp4");
		media.add("file", phoneFile("Documents/report.pdf").getPath(), 10, "application/pdf");
		final Activity home = login();

		// Each tab's upload must complete before the next tab opens, so counts rise one at a time.
		uploadAll(home, 16);
		assertTrue(completed(1));
		uploadAll(home, 32);
		assertTrue(completed(2));
		uploadAll(home, 48);
		assertTrue(completed(3));
		assertEquals(List.of("clip.mp4", "report.pdf", "song.mp3"), serverFiles());

		home.findViewById(R.id.transfer_list_btn).performClick();
		TestEnv.waitFor(5000, () -> home.findViewById(R.id.transfer_complete) != null);
		home.findViewById(R.id.transfer_complete).performClick();
		ListView done = (ListView) home.findViewById(R.id.lv_transfer_complete);
		assertTrue(TestEnv.waitFor(5000, () -> done.getAdapter().getCount() == 3));
		// A completed row's folder button opens the server folder in AllFileActivity.
		done.getAdapter().getView(0, null, done).findViewById(R.id.transfer_dir).performClick();
		assertTrue(TestEnv.next(5000) instanceof AllFileActivity);
	}

	@Test
	public void opensAFolderInTheFileBrowserAndUploadsAllOfIt() throws Exception {
		phoneFile("Trip/day1/a.txt");
		// GregorianCalendar months count from 0, so month 11 shows as 12 in the time checked
		// below.
		phoneFile("Trip/b.txt").setLastModified(new GregorianCalendar(2026, 11, 16, 15, 30).getTimeInMillis());
		phoneFile("other.txt");
		// All of external storage becomes the one volume, listed as row 0 of the roots.
		phoneStorage(Environment.getExternalStorageDirectory());
		Activity home = login();

		final SelectUploadActivity a = TestEnv.launch(SelectUploadActivity.class, new Intent(home, SelectUploadActivity.class).putExtra("tabIndex", 64));
		ListView roots = (ListView) a.findViewById(R.id.upload_file_root_list);
		roots.performItemClick(null, 0, 0);
		TestEnv.waitFor(5000, () -> a.findViewById(R.id.upload_other_files_list) != null);
		ListView files = (ListView) a.findViewById(R.id.upload_other_files_list);
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			View row = files.getAdapter().getView(i, null, files);
			TextView name = (TextView) row.findViewById(R.id.upload_music_fileName);
			// Tapping the Trip row opens that folder.
			if (name != null && "Trip".equals(name.getText().toString())) row.performClick();
		}
		assertEquals("Trip", ((Spinner) a.findViewById(R.id.upload_select_directorys)).getSelectedItem());
		// Trip holds day1 and b.txt, so two item rows once footers are left out.
		assertEquals(2, files.getAdapter().getCount() - files.getFooterViewsCount());
		String time = null;
		for (int i = 0; i < 2; i++) {
			View row = files.getAdapter().getView(i, null, files);
			if ("b.txt".equals(((TextView) row.findViewById(R.id.upload_music_fileName)).getText().toString()))
				time = ((TextView) row.findViewById(R.id.upload_music_createtime)).getText().toString();
		}
		// An afternoon time shows on the 24-hour clock.
		assertEquals("2026-12-16 15:30:00", time);
		// Checking all of Trip takes in day1 and its a.txt, so two files upload.
		a.findViewById(R.id.cb_title_file_select).performClick();
		a.findViewById(R.id.upload_other_files_button).performClick();
		assertTrue(completed(2));
		assertEquals(new TreeSet<String>(List.of("a.txt", "b.txt")), new TreeSet<String>(serverFiles()));
	}

	/** The file browser's row of that name. */
	private static View row(ListView files, String name) {
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			View row = files.getAdapter().getView(i, null, files);
			TextView tv = (TextView) row.findViewById(R.id.upload_music_fileName);
			if (tv != null && name.equals(tv.getText().toString())) return row;
		}
		// Fails the test when no row carries that name; rows without a name label are skipped.
		throw new AssertionError("no row " + name);
	}

	/** A chosen folder keeps a chosen file whose name starts with its own, and its namesake folder opens unchosen. */
	@Test
	public void aChosenFolderLeavesItsNamesakesAlone() throws Exception {
		phoneFile("Notes/a.txt");
		phoneFile("NotesOld/b.txt");
		phoneFile("Notes.txt");
		phoneStorage(Environment.getExternalStorageDirectory());
		// No login; only the browser's choices are checked.
		final SelectUploadActivity a = TestEnv.launch(SelectUploadActivity.class, new Intent().putExtra("tabIndex", 64));
		((ListView) a.findViewById(R.id.upload_file_root_list)).performItemClick(null, 0, 0);
		TestEnv.waitFor(5000, () -> a.findViewById(R.id.upload_other_files_list) != null);
		ListView files = (ListView) a.findViewById(R.id.upload_other_files_list);
		row(files, "Notes.txt").performClick();
		// The checkbox chooses the folder without opening it.
		row(files, "Notes").findViewById(R.id.upload_music_checkbox).performClick();
		// The count (2) shows the file Notes.txt stayed chosen beside the folder Notes.
		assertTrue(((TextView) a.findViewById(R.id.upload_other_files_button)).getText().toString().endsWith("(2)"));
		row(files, "NotesOld").performClick();
		// Opening NotesOld must show its first row, b.txt, unchosen.
		assertFalse(((FileRootInfo) files.getAdapter().getItem(0)).isChecked());
	}

	@Test
	public void theHomeUploadButtonOffersTheTypesAndOneOpensItsTab() throws Exception {
		Activity home = login();
		home.findViewById(R.id.title_upload_btn).performClick();
		Activity types = TestEnv.next(2000);
		assertTrue(types instanceof SelectTypeActivity);
		((GridView) types.findViewById(R.id.select_upload_grid)).performItemClick(null, 1, 1);
		Activity upload = TestEnv.next(2000);
		assertTrue(upload instanceof SelectUploadActivity);
		assertEquals(home.getString(R.string.uploadpage_title_music),
				((TextView) upload.findViewById(R.id.upload_select_title)).getText().toString());
	}
}

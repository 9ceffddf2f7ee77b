/*
 * Robolectric tests for uploading phone camera pictures into a server folder. pictures writes each
 * file into DCIM/Camera with its own name as content and adds it to the media provider's images;
 * upload opens the picture tab on a target folder, opens the first picture folder, checks all and
 * taps upload. completed then polls the completed count of the app's download manager, and the
 * tests read the server folder directly. The second test answers the prompt shown when the target
 * already has a file of that name.
 */
package com.lenovo.livestorage.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.TestEnv;
import com.lenovo.livestorage.TestMediaProvider;
import com.lenovo.livestorage.dialog.LiveStorageAlertDialog;
import com.lenovo.livestorage.load.LoadService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SelectUploadTest extends TestEnv {
	/** Pictures in the phone's camera folder (content = name), known to the media store. */
	static void pictures(String... names) throws Exception {
		TestMediaProvider media = TestMediaProvider.register();
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		for (String n : names) {
			File f = new File(dir, n);
			// The name as content lets a test tell an uploaded copy from an older file by reading
			// it.
			Files.write(f.toPath(), n.getBytes(StandardCharsets.UTF_8));
			media.add("images", f.getPath(), f.length(), "image/jpeg");
		}
	}

	/** Uploads every picture of the first picture folder into the server folder dir. */
	private static void upload(Activity home, String dir) {
		final SelectUploadActivity a = TestEnv.launch(SelectUploadActivity.class, new Intent(home, SelectUploadActivity.class)
				.putExtra("tabIndex", 0).putExtra("uploadMode", 2).putExtra("uploadPath", dir));
		GridView folders = (GridView) a.findViewById(R.id.upload_picture_directorys);
		// Folder 0 is the camera folder, the only one pictures fills.
		folders.performItemClick(null, 0, 0);
		// Waits for the file grid before the title checkbox checks every picture.
		TestEnv.waitFor(5000, () -> a.findViewById(R.id.upload_picture_files) != null);
		a.findViewById(R.id.cb_title_file_select).performClick();
		a.findViewById(R.id.upload_picture_files_button).performClick();
	}

	/** Waits until the transfer list holds n completed tasks. */
	private static void completed(int n) {
		// Polls up to 20 s and returns nothing, so callers assert on the results that follow.
		TestEnv.waitFor(20000, () -> LoadService.getDownloadManager(RuntimeEnvironment.getApplication()).getLoadCompleteInfoListCount() == n);
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void uploadsChosenPicturesIntoAServerFolderAndListsThemAsCompleted() throws Exception {
		File root = tmp.newFolder("server");
		final File photos = new File(root, "photos");
		photos.mkdirs();
		mServer = TestEnv.server(root, null, "Box");
		pictures("a.jpg", "b.jpg");
		Activity home = TestEnv.login(null);

		upload(home, "/photos");
		completed(2);
		// Both uploads land in /photos under their own names, and b.jpg holds its name as content.
		assertEquals(new HashSet<String>(Arrays.asList("a.jpg", "b.jpg")), new HashSet<String>(Arrays.asList(photos.list())));
		assertEquals("b.jpg", read(new File(photos, "b.jpg")));

		home.findViewById(R.id.transfer_list_btn).performClick();
		TestEnv.waitFor(5000, () -> home.findViewById(R.id.transfer_complete) != null);
		home.findViewById(R.id.transfer_complete).performClick();
		final ListView done = (ListView) home.findViewById(R.id.lv_transfer_complete);
		// The completed tab lists the two uploads.
		TestEnv.waitFor(5000, () -> done.getAdapter().getCount() == 2);
		assertEquals(2, done.getAdapter().getCount());
	}

	@Test
	public void aNameClashAsksAndWithTheNewNameKeepsBoth() throws Exception {
		File root = tmp.newFolder("server");
		final File photos = new File(root, "photos");
		photos.mkdirs();
		// An existing a.jpg holding old sets up the clash.
		Files.write(new File(photos, "a.jpg").toPath(), "old".getBytes(StandardCharsets.UTF_8));
		mServer = TestEnv.server(root, null, "Box");
		pictures("a.jpg");
		Activity home = TestEnv.login(null);

		upload(home, "/photos");
		// Used for its wait; the clash prompt is then taken as the latest dialog.
		TestEnv.next(10000);
		LiveStorageAlertDialog ask = (LiveStorageAlertDialog) ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.dialog_confirm).performClick();
		completed(1);
		// Two files: a.jpg still holds old, and the other, under a new name, holds the upload's
		// content a.jpg.
		assertEquals(2, photos.list().length);
		assertEquals("old", read(new File(photos, "a.jpg")));
		for (String n : photos.list()) {
			if (!n.equals("a.jpg")) assertEquals("a.jpg", read(new File(photos, n)));
		}
	}
}

/*
 * Robolectric tests of the transfer list's row and title controls against a server whose root
 * holds a docs folder. login sets up the server and stores the home screen and its download
 * manager in fields that every helper uses, so it runs first in each test. file sizes a server
 * file in /docs; download queues one into LiveStorage/download on external storage; clearAll taps
 * the title action and confirms it. Checks read the manager's loading and completed counts and the
 * lists' adapters.
 */
package com.lenovo.livestorage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.widget.ListView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.TestEnv;
import com.lenovo.livestorage.load.LoadManager;
import com.lenovo.livestorage.load.LoadService;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The transfer list's own controls: retry a failed task, delete one, cancel all, delete all. */
@RunWith(RobolectricTestRunner.class)
public class TransferJobsTest extends TestEnv {
	private File mDocs;
	private Activity mHome;
	private LoadManager mManager;

	private void file(String name, long size) throws Exception {
		try (RandomAccessFile f = new RandomAccessFile(new File(mDocs, name), "rw")) {
			// setLength sizes the file to size bytes without writing any content.
			f.setLength(size);
		}
	}

	/** Logs in to a server with /docs. */
	private void login() throws Exception {
		mDocs = tmp.newFolder("server", "docs");
		mServer = TestEnv.server(mDocs.getParentFile(), null, "Box");
		mHome = TestEnv.login(null);
		mManager = LoadService.getDownloadManager(mHome);
	}

	private void openTransferList() {
		mHome.findViewById(R.id.transfer_list_btn).performClick();
		TestEnv.waitFor(5000, () -> mHome.findViewById(R.id.lv_transmission) != null);
	}

	private void download(String name, long size) throws Exception {
		// Server path /docs/name, saved under the same name in LiveStorage/download.
		mManager.addNewDownload("/docs/" + name, name,
				new File(Environment.getExternalStorageDirectory(), "LiveStorage/download/" + name).getPath(), size, true, "", null);
	}

	/** Taps the title's "cancel all" / "delete all" and confirms. */
	private void clearAll() {
		mHome.findViewById(R.id.tv_clear_log).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
		// Lets 200 ms pass for the clear to apply before counts are read.
		TestEnv.waitFor(200, () -> false);
	}

	@Test
	public void aFailedDownloadIsRetriedFromItsRow() throws Exception {
		login();
		openTransferList();
		// late.txt does not exist on the server yet, so the download fails.
		download("late.txt", 5);
		assertTrue(TestEnv.waitFor(20000, () -> mManager.getLoadingInfoListCount() == 1
				&& mManager.getLoadingInfoList().get(0).getState() == HttpHandler.State.FAILURE));

		// Creating the file now lets the retry finish.
		file("late.txt", 5);
		ListView rows = (ListView) mHome.findViewById(R.id.lv_transmission);
		// On a failed row, the transfer control restarts the task.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.transfer_contral).performClick();
		assertTrue(TestEnv.waitFor(20000, () -> mManager.getLoadCompleteInfoListCount() == 1));
	}

	/** The completed list loads its pictures' icons on a thread that ends when the list leaves the screen. */
	@Test
	public void theIconThreadOfTheCompletedListEndsWithTheList() throws Exception {
		login();
		file("p.jpg", 5);
		download("p.jpg", 5);
		assertTrue(TestEnv.waitFor(20000, () -> mManager.getLoadCompleteInfoListCount() == 1));
		// Threads alive before the list opens, so the loader started by the list can be told from
		// older ones.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		openTransferList();
		mHome.findViewById(R.id.transfer_complete).performClick();
		ListView done = (ListView) mHome.findViewById(R.id.lv_transfer_complete);
		assertTrue(TestEnv.waitFor(5000, () -> done.getAdapter().getCount() == 1));
		done.getAdapter().getView(0, null, done);
		Thread[] loader = new Thread[1];
		// Keeps the new FileImageLoader thread in loader[0]; an array is used because a lambda can
		// only read effectively final locals.
		assertTrue(TestEnv.waitFor(5000, () -> (loader[0] = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getName().equals("FileImageLoader") && !before.contains(t)).findFirst().orElse(null)) != null));
		((HomeActivity) mHome).setChecked(R.id.home);
		// Switching to the home tab takes the list off screen, after which that thread must have
		// ended.
		assertTrue(TestEnv.waitFor(5000, () -> !loader[0].isAlive()));
	}

	@Test
	public void deleteOneThenCancelAllAndDeleteAllEmptyTheTabs() throws Exception {
		login();
		file("small.txt", 5);
		file("other.txt", 5);
		// 64 << 20 is 64 MiB, large enough to still be in progress when all are cancelled.
		file("big.bin", 64 << 20);
		download("small.txt", 5);
		download("other.txt", 5);
		assertTrue(TestEnv.waitFor(20000, () -> mManager.getLoadCompleteInfoListCount() == 2));
		openTransferList();
		mHome.findViewById(R.id.transfer_complete).performClick();
		ListView done = (ListView) mHome.findViewById(R.id.lv_transfer_complete);
		assertTrue(TestEnv.waitFor(5000, () -> done.getAdapter().getCount() == 2));
		done.getAdapter().getView(0, null, done).findViewById(R.id.transfer_delete).performClick();
		// Deleting one completed row leaves one.
		assertEquals(1, mManager.getLoadCompleteInfoListCount());
		mHome.findViewById(R.id.transmission).performClick();
		download("big.bin", 64 << 20);
		// Waits up to 1 s for the big file to show as loading; the result is not checked.
		TestEnv.waitFor(1000, () -> mManager.getLoadingInfoListCount() == 1);

		// On the in-progress tab the action cancels all, emptying both manager and list.
		clearAll();
		assertEquals(0, mManager.getLoadingInfoListCount());
		assertEquals(0, ((ListView) mHome.findViewById(R.id.lv_transmission)).getAdapter().getCount());
		mHome.findViewById(R.id.transfer_complete).performClick();
		// On the completed tab the same action deletes all.
		clearAll();
		assertEquals(0, mManager.getLoadCompleteInfoListCount());
		assertEquals(0, ((ListView) mHome.findViewById(R.id.lv_transfer_complete)).getAdapter().getCount());
	}
}

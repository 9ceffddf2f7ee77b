/*
 * Robolectric tests of downloads from a server whose /docs holds one file of a set size.
 * serverWith creates that file, sets up the server over its parent folder and logs in; downloaded
 * names where the file lands under LiveStorage/download. One test pauses and restarts through the
 * transfer list's menu, the other downloads through FileOperationHelper, finds the file in My
 * downloads and opens it.
 */
package com.lenovo.livestorage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.TestEnv;
import com.lenovo.livestorage.fragment.TransferListFragment;
import com.lenovo.livestorage.load.LoadManager;
import com.lenovo.livestorage.load.LoadService;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.utils.FileOperationHelper;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TransferTest extends TestEnv {
	/** A server with /docs/name of size bytes, logged in. */
	private Activity serverWith(String name, long size) throws Exception {
		File docs = tmp.newFolder("server", "docs");
		try (RandomAccessFile f = new RandomAccessFile(new File(docs, name), "rw")) {
			// Sizes the file without writing content.
			f.setLength(size);
		}
		mServer = TestEnv.server(docs.getParentFile(), null, "Box");
		return TestEnv.login(null);
	}

	private static File downloaded(String name) {
		return new File(Environment.getExternalStorageDirectory(), "LiveStorage/download/" + name);
	}

	@Test
	public void pausesAndStartsAgainInTheTransferList() throws Exception {
		// 4 << 20 is 4 MiB, enough for the download to still be running when paused.
		Activity home = serverWith("big.bin", 4 << 20);
		home.findViewById(R.id.transfer_list_btn).performClick();
		TestEnv.waitFor(5000, () -> home.findViewById(R.id.lv_transmission) != null);
		TransferListFragment list = (TransferListFragment) home.getFragmentManager().findFragmentById(R.id.message_fragment);
		final LoadManager manager = LoadService.getDownloadManager(home);

		manager.addNewDownload("/docs/big.bin", "big.bin", downloaded("big.bin").getPath(), 4 << 20, true, "", null);
		// Item 0 pauses all while a task runs: the task ends CANCELLED and the item then reads
		// start all.
		list.onSelectedTransferMenuItem(0);
		assertEquals(HttpHandler.State.CANCELLED, manager.getLoadingInfoList().get(0).getState());
		assertEquals(home.getString(R.string.transferpage_start_all), list.initTransferMenu()[0]);

		// The same item now starts all, and the file completes at its full 4 MiB.
		list.onSelectedTransferMenuItem(0);
		assertTrue(TestEnv.waitFor(20000, () -> manager.getLoadCompleteInfoListCount() == 1));
		assertEquals(4 << 20, downloaded("big.bin").length());
	}

	@Test
	public void aDownloadedFileShowsInMyDownloads() throws Exception {
		Activity home = serverWith("note.txt", 5);
		FileInfo note = new FileInfo();
		note.fileType = 3;
		note.fileName = "note.txt";
		note.filePath = "/docs/note.txt";
		note.size = 5;
		new FileOperationHelper(home).loadDown(Collections.singletonList(note));
		// Completion is judged by the local file's length of 5 bytes.
		TestEnv.waitFor(20000, () -> downloaded("note.txt").length() == 5);

		MyDownLoadActivity.startMyDownLoadActivity(home);
		Activity mine = TestEnv.next(5000);
		ListView files = (ListView) mine.findViewById(R.id.my_download_list);
		// My downloads lists the one downloaded file.
		TestEnv.waitFor(2000, () -> files.getAdapter().getCount() == 1);
		TextView name = (TextView) files.getAdapter().getView(0, null, files).findViewById(R.id.my_download_item_name);
		assertEquals("note.txt", name.getText().toString());

		// Opening the file through a helper without a listener closes its loading dialog too.
		new FileOperationHelper(home).loadDownTem(note);
		assertTrue(TestEnv.waitFor(10000, () -> !ShadowDialog.getLatestDialog().isShowing()));
	}
}

/*
 * Logs in to a StandInServer started without a password before each test. It then checks two file
 * commands against files the test writes into the folder that server serves: a paged directory
 * listing sorted by name, and a MultipleDeleteFilesRequest whose listener records every progress
 * value and the end result.
 */
package com.lenovo.livestorage.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.GroupInfo;
import com.lenovo.livestorage.server.bean.UploadFileInfo;
import com.lenovo.livestorage.server.request.*;
import com.lenovo.livestorage.utils.MultipleDeleteFilesRequest;
import com.lenovo.livestorage.utils.MultipleRequestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileCommandsTest extends ServerTestBase {

	@Before
	public void logIn() throws Exception {
		startStandIn(null);
		assertEquals(0, login("").repLoginStatus);
	}

	@Test
	public void folderListingPagesSortedByName() throws Exception {
		// Folders come before files and case is ignored, giving z, then a.txt, b.txt, C.txt,
		// although C sorts before a in plain String order. A start of 0 with a count of 2 gives
		// the first two, and a start of 2 the last two.
		new File(mFolder.getRoot(), "Share/z").mkdirs();
		write("Share/b.txt", 1);
		write("Share/a.txt", 1);
		write("Share/C.txt", 1);
		assertEquals(Arrays.asList("z", "a.txt"), names(list(0, 2)));
		assertEquals(Arrays.asList("b.txt", "C.txt"), names(list(2, 2)));
	}

	/** A run in batches reports the part done after each batch, the whole after the last. */
	@Test
	public void batchDeleteReportsProgressUpToTheWhole() throws Exception {
		write("Old/a.txt", 1);
		write("Old/b.txt", 1);
		final List<Double> progress = new ArrayList<Double>();
		final boolean[] done = new boolean[1];
		MultipleDeleteFilesRequest run = new MultipleDeleteFilesRequest(2, Arrays.asList("/Old/a.txt", "/Old/b.txt"),
				new MultipleRequestBase.OnMultipleRequestListener() {
					@Override public void onMultipleRequestProgress(double pro, RequestBase obj) { progress.add(pro); }
					@Override public void onMultipleRequestEnd(boolean isSuccess, RequestBase obj) { done[0] = isSuccess; }
				});
		// With onceCount 1 the two paths go one per batch, so progress reads 1/2 = 0.5, then 2/2 =
		// 1.0.
		run.onceCount = 1;
		run.start();
		await("end of the run", () -> done[0]);
		assertEquals(Arrays.asList(0.5, 1.0), progress);
		assertFalse(new File(mFolder.getRoot(), "Old/b.txt").exists());
	}

	private static List<String> names(List<FileInfo> files) {
		List<String> names = new ArrayList<String>();
		for (FileInfo f : files) {
			names.add(f.fileName);
		}
		return names;
	}

	/**
	 * Sends one listing of /Share and waits for its answer; start is the index of the first entry
	 * and count the most entries returned.
	 */
	private List<FileInfo> list(int start, int count) throws Exception {
		GetServerFileOnDirRequest request = new GetServerFileOnDirRequest(this);
		request.reqSortMode = GetServerShareFileOnDirRequest.SORT_MODE_NAME;
		request.reqTargetDir = "/Share";
		request.reqStartIndex = start;
		request.reqCount = count;
		return send(request).repFileInfoList;
	}
}

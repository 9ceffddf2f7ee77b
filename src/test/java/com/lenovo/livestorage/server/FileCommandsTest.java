package com.lenovo.livestorage.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.GroupInfo;
import com.lenovo.livestorage.server.bean.UploadFileInfo;
import com.lenovo.livestorage.server.request.*;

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
		new File(mFolder.getRoot(), "Share/z").mkdirs();
		write("Share/b.txt", 1);
		write("Share/a.txt", 1);
		write("Share/C.txt", 1);
		assertEquals(Arrays.asList("z", "a.txt"), names(list(0, 2)));
		assertEquals(Arrays.asList("b.txt", "C.txt"), names(list(2, 2)));
	}

	private static List<String> names(List<FileInfo> files) {
		List<String> names = new ArrayList<String>();
		for (FileInfo f : files) {
			names.add(f.fileName);
		}
		return names;
	}

	private List<FileInfo> list(int start, int count) throws Exception {
		GetServerFileOnDirRequest request = new GetServerFileOnDirRequest(this);
		request.reqSortMode = GetServerShareFileOnDirRequest.SORT_MODE_NAME;
		request.reqTargetDir = "/Share";
		request.reqStartIndex = start;
		request.reqCount = count;
		return send(request).repFileInfoList;
	}
}

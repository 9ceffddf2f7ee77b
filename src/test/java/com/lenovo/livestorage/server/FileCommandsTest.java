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

	@Test
	public void picturesByCategoryAndByDateGroups() throws Exception {
		long now = System.currentTimeMillis();
		write("Photos/a.jpg", 1).setLastModified(now);
		write("Photos/b.jpg", 1).setLastModified(now);
		write("Photos/c.jpg", 1).setLastModified(now - 3 * 24 * 3600 * 1000L);
		write("Photos/d.txt", 1);
		assertEquals(3, pictures(null).size());

		GetGroupInfoRequest groups = new GetGroupInfoRequest(this);
		groups.reqFileType = FileInfo.PICTRUE_TYPE;
		groups.reqGroupType = GroupInfo.SORTTYPE_DATE;
		groups.reqClientId = GetGroupInfoRequest.REQUEST_CLIENTID_ALL;
		List<GroupInfo> days = send(groups).repGroupInfoList;
		assertEquals(2, days.size());
		assertEquals(2, days.get(0).fileNum);
		assertEquals(Arrays.asList("c.jpg"), names(pictures(days.get(1).groupId)));
	}

	@Test
	public void folderAndFileDetails() throws Exception {
		write("Docs/a.pdf", 3);
		write("Docs/b.txt", 5);
		write("Docs/sub/c.txt", 7);
		GetSpecifiedDirDetailedRequest dir = new GetSpecifiedDirDetailedRequest(this);
		dir.reqTargetDir = "/Docs";
		send(dir);
		assertEquals(15, dir.repSize);
		assertEquals(3, dir.repFileCount);
		assertEquals(1, dir.repFolderCount);
		assertEquals("Docs", dir.repFileInfo.fileName);
		assertEquals(5, fileDetail("/Docs/b.txt").repFileInfo.size);
		assertEquals(1, fileDetail("/Docs/gone.txt").repResult);
	}

	@Test
	public void createRenameCopyMoveDeleteChangeTheFolder() throws Exception {
		write("Share/a.txt", 4);
		new File(mFolder.getRoot(), "Target").mkdirs();
		assertEquals(0, mkdir("New"));
		assertTrue(file("Share/New").isDirectory());
		assertEquals(-13, mkdir(new String(new char[300]).replace('\0', 'x')));

		ReNameFileRequest rename = new ReNameFileRequest(this);
		rename.reqFileUrl = "/Share/a.txt";
		rename.reqNewFileName = "b.txt";
		assertEquals(0, send(rename).repResult);
		assertTrue(file("Share/b.txt").exists() && !file("Share/a.txt").exists());

		assertEquals(0, copyOrMove(0, "/Share/b.txt"));
		assertEquals(0, copyOrMove(1, "/Share/New"));
		assertTrue(file("Share/b.txt").exists() && file("Target/b.txt").exists());
		assertTrue(file("Target/New").isDirectory() && !file("Share/New").exists());

		DeleteFilesRequest delete = new DeleteFilesRequest(this);
		delete.reqFileUrlList = new String[] {"/Target/b.txt", "/Target/New"};
		assertEquals(0, send(delete).repResult);
		assertEquals(0, file("Target").list().length);
	}

	@Test
	public void uploadListProposesANewNameForATakenOne() throws Exception {
		write("Backup/" + mClientId + "/SD/DCIM/a.jpg", 1);
		CreateBackupTaskRequest task = new CreateBackupTaskRequest(this);
		task.reqType = 2;
		AddUploadFileListRequest add = new AddUploadFileListRequest(this);
		add.reqTaskId = send(task).repTaskId;
		add.fileInfoLsit = Arrays.asList(upload("a.jpg"), upload("b.jpg"));
		List<UploadFileInfo> infos = send(add).repUploadInfos;
		assertEquals(1, infos.get(0).status);
		assertEquals("a(1).jpg", infos.get(0).newName);
		assertEquals(0, infos.get(1).status);
		assertFalse(infos.get(1).fileId.isEmpty());
	}

	private File file(String path) {
		return new File(mFolder.getRoot(), path);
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

	private List<FileInfo> pictures(String groupId) throws Exception {
		GetServerFileOnCategoryRequest request = new GetServerFileOnCategoryRequest(this);
		request.reqMediaType = FileInfo.PICTRUE_TYPE;
		request.reqSortMode = GroupInfo.SORTTYPE_DATE;
		request.reqCount = 100;
		request.reqClientId = GetServerFileOnCategoryRequest.REQUEST_CLIENTID_ALL;
		request.reqGroupId = groupId;
		return send(request).repFileInfoList;
	}

	private GetSpecifiedFileDetailedRequest fileDetail(String path) throws Exception {
		GetSpecifiedFileDetailedRequest request = new GetSpecifiedFileDetailedRequest(this);
		request.reqTargetPath = path;
		return send(request);
	}

	private int mkdir(String name) throws Exception {
		NewCreateDirRequest request = new NewCreateDirRequest(this);
		request.reqNewDirName = name;
		request.reqTargetDir = "/Share";
		return send(request).repResult;
	}

	private int copyOrMove(int operation, String path) throws Exception {
		CopyOrMoveFilesRequest request = new CopyOrMoveFilesRequest(this);
		request.reqTargetDir = "/Target";
		request.reqOperationType = operation;
		request.reqFileUrlList = new String[] {path};
		return send(request).repResult;
	}

	private FileInfo upload(String name) {
		FileInfo info = new FileInfo();
		info.fileName = name;
		info.filePath = "/SD/DCIM/" + name;
		return info;
	}
}

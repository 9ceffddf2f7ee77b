/*
 * Checks HttpUtils.autoUpload against the local server. A login, a backup task and an upload-file
 * list supply the session, token, task id and file id. The same seeded 100,000-byte file is then
 * sent twice: without the load token it must fail with 401, and with it it must succeed. The
 * server copy must match the bytes.
 */
package com.lenovo.livestorage.porxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lenovo.livestorage.server.ServerTestBase;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.UploadFileInfo;
import com.lenovo.livestorage.server.request.AddUploadFileListRequest;
import com.lenovo.livestorage.server.request.CreateBackupTaskRequest;
import com.lenovo.livestorage.server.request.LoginServerRequest;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoUploadTest extends ServerTestBase {
	/**
	 * Set by whichever callback fires; upload clears it first, so a stale result never satisfies
	 * the wait.
	 */
	private String mResult;

	/** autoUpload of a file id from AddUploadFileList writes the bytes to its target; without the load token: 401. */
	@Test
	public void autoUploadWritesTheFileAndNeedsTheLoadToken() throws Exception {
		startStandIn(null);
		LoginServerRequest login = login("");
		CreateBackupTaskRequest task = new CreateBackupTaskRequest(this);
		task.reqType = 2;
		AddUploadFileListRequest add = new AddUploadFileListRequest(this);
		// The new task's id ties the file list, and later the upload, to that task.
		add.reqTaskId = send(task).repTaskId;
		FileInfo info = new FileInfo();
		info.fileName = "a.bin";
		info.filePath = "/SD/a.bin";
		add.fileInfoLsit = Arrays.asList(info);
		// The first upload info carries the file id and token that autoUpload sends back.
		UploadFileInfo up = send(add).repUploadInfos.get(0);
		byte[] bytes = new byte[100000];
		// Seed 1 makes the 100,000 bytes the same on every run.
		new java.util.Random(1).nextBytes(bytes);
		File local = mFolder.newFile("local.bin");
		Files.write(local.toPath(), bytes);

		// Only the load token differs between the two calls; an empty one gives failure with code
		// 401.
		assertEquals("failure 401", upload(local, add.reqTaskId, up, login.repSession, ""));
		assertEquals("success", upload(local, add.reqTaskId, up, login.repSession, login.repToken));
		// The server stores the file under Backup/<client id> followed by the listed path
		// /SD/a.bin.
		assertArrayEquals(bytes, Files.readAllBytes(new File(mFolder.getRoot(), "Backup/" + mClientId + "/SD/a.bin").toPath()));
	}

	private String upload(File local, String taskId, UploadFileInfo up, String session, String loadToken) throws Exception {
		mResult = null;
		// The callbacks fire asynchronously, and the await below polls until one of them has set
		// mResult.
		new HttpUtils().autoUpload("http://127.0.0.1:" + mStandIn.getHttpPort() + "/upload", local.getPath(), mClientId,
				taskId, up.fileId, up.token, session, "", loadToken, new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						mResult = "success";
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mResult = "failure " + error.getExceptionCode();
					}
				});
		await("upload result", () -> mResult != null);
		return mResult;
	}
}

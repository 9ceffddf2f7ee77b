/*
 * Every success callback and onRequestError store the request in mAnswer, and send() and
 * answered() poll for it with await, which runs the main looper where those callbacks are
 * delivered. connect() registers this object as the server listener and waits for either
 * onServerConnected or a new connect error. Tests that use login() must call startStandIn() first,
 * since login() connects to its TCP port. tearDown unregisters, disconnects and stops the
 * StandInServer after each test.
 */
package com.lenovo.livestorage.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lenovo.livestorage.server.request.*;
import com.lenovo.livestorage.util.MD5Utils;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Talks to the stand-in server (over a temporary folder) through LiveStorageServer; one listener for every request. */
public abstract class ServerTestBase implements LiveStorageServer.LiveStorageServerListener,
		GetServerVersionRequest.GetServerVersionRequestListener, InitRequest.InitRequestListener,
		SubmitCurrentClientInfoRequest.SubmitCurrentClientInfoRequestListener, LoginServerRequest.LoginServerRequestListener,
		GetAllClientInfoRequest.GetAllClientInfoRequestListener, GetServerFileOnDirRequest.GetServerFileOnDirRequestListener,
		GetServerFileOnCategoryRequest.GetServerFileOnCategoryRequestListener, GetGroupInfoRequest.GetGroupInfoRequestListener,
		GetSpecifiedDirDetailedRequest.GetSpecifiedDirDetailedRequestListener,
		GetSpecifiedFileDetailedRequest.GetSpecifiedFileDetailedRequestListener, NewCreateDirRequest.NewCreateDirRequestListener,
		ReNameFileRequest.ReNameFileRequestListener, DeleteFilesRequest.DeleteFilesListener,
		CopyOrMoveFilesRequest.CopyOrMoveFilesListener, CreateBackupTaskRequest.CreateBackupTaskRequestListener,
		AddUploadFileListRequest.AddUploadFileListListener {

	/**
	 * This is the root folder the StandInServer serves; JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();
	protected final LiveStorageServer mServer = LiveStorageServer.instance();
	protected StandInServer mStandIn;
	protected String mClientId;
	/**
	 * Holds the last request reported by any callback, success or error; answered() compares it by
	 * identity.
	 */
	private RequestBase mAnswer;
	private boolean mConnected;
	/**
	 * A running count rather than a flag, so connect() can tell a new error from an earlier call's
	 * by comparing with the value taken on entry.
	 */
	private int mConnectErrors;

	protected void startStandIn(String password) throws IOException {
		mStandIn = new StandInServer(mFolder.getRoot(), password, "Test");
		mStandIn.start();
	}

	@After
	public void tearDown() {
		// Removing the listener first keeps whatever the disconnect reports from reaching this
		// test object.
		mServer.removeServerListener(this);
		mServer.disconnect();
		// This is null in tests that only drive a socket by hand.
		if (mStandIn != null) {
			mStandIn.stop();
		}
	}

	/** A frame of a hand-driven peer: flag (0 plain, 1 AES) and payload. */
	protected static void frame(DataOutputStream out, int flag, byte[] payload) throws IOException {
		out.writeInt(0x6C697665);
		// The length covers the two 4-byte ints for flag and payload length plus the payload, so a
		// 15-byte payload gives 23.
		out.writeInt(8 + payload.length);
		out.writeInt(flag);
		out.writeInt(payload.length);
		out.write(payload);
	}

	/** A hand-driven peer's plain answer to version: protocol 2, server "fake". */
	protected static void answerVersion(DataOutputStream out, GetServerVersionRequest version) throws IOException {
		BinaryOutputStream answer = new BinaryOutputStream();
		// The client matches the answer to its request by this sequence id; the frame goes plain
		// with flag 0.
		answer.writeInt(version.getSequenceId());
		answer.writeInt(GetServerVersionRequest.RequestId);
		answer.writeInt(0);
		answer.writeInt(2);
		answer.writeString("fake");
		frame(out, 0, answer.toArrayBytes());
	}

	/** Runs the main looper until done, at most 10 s. */
	protected static void await(String what, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("no " + what, System.currentTimeMillis() < end);
			// idle() runs only tasks due now and does not move the clock, so work posted for later
			// needs idleFor. The 5 ms sleep lets the socket threads move on between rounds.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	protected boolean connect(int port) throws InterruptedException {
		// Returns true after onServerConnected, and false after a connect error newer than those
		// counted at entry.
		int errors = mConnectErrors;
		mConnected = false;
		mServer.addServerListener(this);
		mServer.connectToServer("127.0.0.1", port);
		await("connect result", () -> mConnected || mConnectErrors > errors);
		return mConnected;
	}

	protected <T extends RequestBase> T send(T request) throws InterruptedException {
		// Cleared so a request object sent a second time cannot match its earlier answer.
		mAnswer = null;
		mServer.sendRequest(request);
		return answered(request);
	}

	protected <T extends RequestBase> T answered(T request) throws InterruptedException {
		await(request.getClass().getSimpleName(), () -> mAnswer == request);
		// An error callback also ends the wait, and then this check fails the test.
		assertEquals(0, request.errorCode);
		return request;
	}

	/** Connect, version, init, submit and login as LoginService sends them. */
	protected LoginServerRequest login(String password) throws InterruptedException {
		assertTrue(connect(mStandIn.getTcpPort()));
		assertEquals(2, send(new GetServerVersionRequest(this)).repProtocolVersionCode);
		InitRequest init = new InitRequest(this);
		init.reqConnectToken = "LiveStorageAndroidClient";
		send(init);
		mClientId = send(new SubmitCurrentClientInfoRequest(this)).repClientInfo.id;
		LoginServerRequest login = new LoginServerRequest(this);
		login.reqClientId = mClientId;
		// The pin is SHA256Encrypt over client id, password and Init's answer token joined in that
		// order, so client c, password secret and token t hash the string csecrett.
		login.reqPinCode = MD5Utils.SHA256Encrypt(mClientId + password + init.repToken);
		// The login status is returned unchecked, so callers can test a wrong password.
		return send(login);
	}

	protected File write(String path, int size) throws IOException {
		File f = new File(mFolder.getRoot(), path);
		// Parent folders are made as needed; the file holds size zero bytes.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[size]);
		return f;
	}

	@Override public void onServerConnected(LiveStorageServer server) { mConnected = true; }
	@Override public void onServerConnectedError() { mConnectErrors++; }
	/**
	 * Disconnects are ignored here; FramingRulesTest overrides this to count them.
	 */
	@Override public void onServerDisconnected(LiveStorageServer server) {}
	@Override public void onRequestError(RequestBase request) { mAnswer = request; }
	@Override public void onServerVersionGeted(GetServerVersionRequest request) { mAnswer = request; }
	@Override public void onInitSuccess(InitRequest request) { mAnswer = request; }
	@Override public void onSubmitCurrentClientInfoSuccess(SubmitCurrentClientInfoRequest request) { mAnswer = request; }
	@Override public void onLoginServerSuccess(LoginServerRequest request) { mAnswer = request; }
	@Override public void onGetAllClientInfoSuccess(GetAllClientInfoRequest request) { mAnswer = request; }
	@Override public void onServerFileGeted(GetServerFileOnDirRequest request) { mAnswer = request; }
	@Override public void onServerFileGeted(GetServerFileOnCategoryRequest request) { mAnswer = request; }
	@Override public void onGroupInfoGeted(GetGroupInfoRequest request) { mAnswer = request; }
	@Override public void onSpecifiedDirDetailedGeted(GetSpecifiedDirDetailedRequest request) { mAnswer = request; }
	@Override public void onSpecifiedFileDetailedGeted(GetSpecifiedFileDetailedRequest request) { mAnswer = request; }
	@Override public void onNewCreateDirRequestSuccess(NewCreateDirRequest request) { mAnswer = request; }
	@Override public void onReNameFileSuccess(ReNameFileRequest request) { mAnswer = request; }
	@Override public void onDeleteFilesRequestSuccess(DeleteFilesRequest request) { mAnswer = request; }
	@Override public void onCopyOrMoveFilesRequestSuccess(CopyOrMoveFilesRequest request) { mAnswer = request; }
	@Override public void taskCreatedSuccess(CreateBackupTaskRequest request) { mAnswer = request; }
	@Override public void fileListAddedSuccess(AddUploadFileListRequest request) { mAnswer = request; }
}

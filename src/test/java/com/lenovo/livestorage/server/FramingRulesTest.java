/*
 * Each test connects LiveStorageServer to a loopback ServerSocket that the test drives itself,
 * accepting the peer socket only after a request is sent and then writing raw frames or staying
 * silent. The overridden callbacks record the last failed request and count disconnects, and the
 * tests poll these with await.
 */
package com.lenovo.livestorage.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lenovo.livestorage.server.request.GetServerVersionRequest;

import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of the link to a hand-driven peer: bad frames, request timeouts, a silent server. */
@RunWith(RobolectricTestRunner.class)
public class FramingRulesTest extends ServerTestBase {
	private ServerSocket mFake;
	private RequestBase mFailed;
	private int mDisconnects;

	@Before
	public void connectToFake() throws Exception {
		mFake = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// Connect reports success before accept, since the connection waits in the socket's
		// backlog of one.
		assertTrue(connect(mFake.getLocalPort()));
	}

	@After
	public void closeFake() throws Exception {
		mFake.close();
	}

	@Override
	public void onRequestError(RequestBase request) {
		// Calling super keeps mAnswer set, so an answered() wait stops on an error instead of
		// running out its 10 s.
		super.onRequestError(request);
		mFailed = request;
	}

	@Override
	public void onServerDisconnected(LiveStorageServer server) {
		mDisconnects++;
	}

	/**
	 * Unlike frame(), writes the length field as given with no flag or payload-length fields, so
	 * the stated length can disagree with the bytes sent.
	 */
	private static void rawFrame(DataOutputStream out, int length, byte[] inner) throws Exception {
		out.writeInt(0x6C697665);
		out.writeInt(length);
		out.write(inner);
	}

	@Test
	public void shortAndOverlongFramesAreDroppedAndTheLinkStays() throws Exception {
		GetServerVersionRequest version = new GetServerVersionRequest(this);
		mServer.sendRequest(version);
		Socket peer = mFake.accept();
		DataOutputStream out = new DataOutputStream(peer.getOutputStream());
		rawFrame(out, 2, new byte[2]); // shorter than flag and length
		BinaryOutputStream overlong = new BinaryOutputStream();
		overlong.writeInt(0);
		overlong.writeInt(100); // more than the frame holds
		rawFrame(out, 8, overlong.toArrayBytes());
		// Getting protocol 2 back from this valid answer shows the stream stayed in step after
		// both bad frames.
		answerVersion(out, version);
		assertEquals(2, answered(version).repProtocolVersionCode);
		assertTrue(mServer.isConnected());
		peer.close();
	}

	@Test
	public void anUnansweredRequestTimesOut() throws Exception {
		GetServerVersionRequest version = new GetServerVersionRequest(this);
		version.setRequestTimeoutPeriod(1000);
		mServer.sendRequest(version);
		await("timeout", () -> mFailed == version);
		assertEquals(RequestBase.REQUEST_ERROR_CODE_4, version.errorCode);
		// The timed-out request no longer waits in the response list, and the link is kept.
		assertTrue(mServer.getResponseList().isEmpty());
		assertTrue(mServer.isConnected());
	}

	/** 30 s without a heartbeat drop the link; what still waits fails as not connected. */
	@Test
	public void aSilentServerIsDroppedAndPendingRequestsFail() throws Exception {
		GetServerVersionRequest version = new GetServerVersionRequest(this);
		// The code checked below is REQUEST_ERROR_CODE_1, not the timeout's REQUEST_ERROR_CODE_4,
		// so the request is expected to fail through the dropped link.
		version.setRequestTimeoutPeriod(-1);
		mServer.sendRequest(version);
		Socket peer = mFake.accept();
		peer.setSoTimeout(10000);
		assertTrue(peer.getInputStream().read() >= 0); // sent, after the send thread's own heartbeat reset
		// The heartbeat time is set back through reflection on private fields instead of waiting
		// 30 s; now minus 31000 ms is past that limit.
		Field thread = LiveStorageServer.class.getDeclaredField("mHeartBeatThread");
		thread.setAccessible(true);
		Field last = HeartBeatThread.class.getDeclaredField("mLastTime");
		last.setAccessible(true);
		last.setLong(thread.get(mServer), System.currentTimeMillis() - 31000); // last heartbeat 31 s ago
		await("dropped", () -> mDisconnects == 1);
		assertFalse(mServer.isConnected());
		assertEquals(RequestBase.REQUEST_ERROR_CODE_1, ((RequestBase) mFailed).errorCode);
		peer.close();
	}
}

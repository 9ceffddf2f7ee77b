package com.lenovo.livestorage.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.request.GetAllClientInfoRequest;
import com.lenovo.livestorage.server.request.GetServerVersionRequest;
import com.lenovo.livestorage.server.request.HeartBeatRequest;
import com.lenovo.livestorage.server.request.LoginServerRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginProtocolTest extends ServerTestBase {

	@Test
	public void loginChainChecksThePassword() throws Exception {
		startStandIn("secret");
		LoginServerRequest login = login("secret");
		assertEquals(0, login.repLoginStatus);
		assertFalse(login.repToken.isEmpty());
		boolean listed = false;
		for (ClientInfo client : send(new GetAllClientInfoRequest(this)).repClientsInfo) {
			listed |= client.id.equals(mClientId);
		}
		assertTrue(listed);

		mServer.disconnect();
		assertEquals(1, login("wrong").repLoginStatus);
	}

	@Test
	public void aHeartbeatRequestGoesEveryFiveMinutesWhileConnected() throws Exception {
		startStandIn(null);
		login(null);
		HeartBeatRequest first = heartbeatFiveMinutesOn();
		assertNotNull(first);
		await("heartbeat answer", () -> !mServer.getResponseList().contains(first));
		assertEquals(0, first.errorCode);
		// the answer schedules the next one
		assertNotNull(heartbeatFiveMinutesOn());
		assertTrue(mServer.isConnected());
	}

	/** Runs the main looper five minutes on; the heartbeat request then waiting for its answer, if any. */
	private HeartBeatRequest heartbeatFiveMinutesOn() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		List<RequestSessionBase> waiting;
		synchronized (mServer) {
			waiting = new ArrayList<RequestSessionBase>(mServer.getResponseList());
		}
		for (RequestSessionBase r : waiting) {
			if (r instanceof HeartBeatRequest) {
				return (HeartBeatRequest) r;
			}
		}
		return null;
	}

	@Test
	public void connectErrorAndUndecryptableFrame() throws Exception {
		int freePort;
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			freePort = s.getLocalPort();
		}
		assertFalse(connect(freePort));

		try (ServerSocket fake = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			assertTrue(connect(fake.getLocalPort()));
			GetServerVersionRequest version = new GetServerVersionRequest(this);
			mServer.sendRequest(version);
			Socket peer = fake.accept();
			DataOutputStream out = new DataOutputStream(peer.getOutputStream());
			frame(out, 1, new byte[15]); // no AES block: does not decrypt
			answerVersion(out, version);
			assertEquals(2, answered(version).repProtocolVersionCode);
			assertTrue(mServer.isConnected());
			peer.close();
		}
	}
}

/*
 * Checks the login exchange against a password-protected StandInServer and the heartbeat schedule
 * over a socket the test drives itself. It also covers a failed connect, a frame that does not
 * decrypt, and a Parcel round trip of server and client info with empty arrays. The heartbeat test
 * moves Robolectric's main-looper clock on by five minutes instead of waiting.
 */
package com.lenovo.livestorage.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;

import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.bean.ServerInfo;
import com.lenovo.livestorage.server.request.GetAllClientInfoRequest;
import com.lenovo.livestorage.server.request.GetServerVersionRequest;
import com.lenovo.livestorage.server.request.HeartBeatRequest;
import com.lenovo.livestorage.server.request.LoginServerRequest;
import com.lenovo.livestorage.util.AESEncode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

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

		// After disconnect, login() connects again and repeats the whole chain; the wrong password
		// is answered normally, with status 1.
		mServer.disconnect();
		assertEquals(1, login("wrong").repLoginStatus);
	}

	@Test
	public void aHeartbeatRequestGoesEveryFiveMinutesWhileConnected() throws Exception {
		try (ServerSocket fake = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			assertTrue(connect(fake.getLocalPort()));
			AESEncode.AES_DYNAMIC_KEY = "0123456789abcdef"; // as an Init answer sets it
			Socket peer = fake.accept();
			peer.setSoTimeout(10000);
			DataInputStream in = new DataInputStream(peer.getInputStream());
			int seq = heartbeatFiveMinutesOn(in);
			// The heartbeat request still waiting for its answer is found by the sequence id the
			// peer read, so its errorCode can be checked after the answer.
			HeartBeatRequest first = null;
			for (RequestSessionBase r : mServer.getResponseList()) {
				if (r.getSequenceId() == seq) first = (HeartBeatRequest) r;
			}
			// The answer repeats the sequence id and request id, then two zero ints, and goes
			// AES-encrypted with flag 1.
			BinaryOutputStream answer = new BinaryOutputStream();
			answer.writeInt(seq);
			answer.writeInt(HeartBeatRequest.RequestId);
			answer.writeInt(0);
			answer.writeInt(0);
			frame(new DataOutputStream(peer.getOutputStream()), 1, AESEncode.aesEncrypt(answer.toArrayBytes()));
			// handled once the next one is scheduled
			await("heartbeat answer", () -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
			assertEquals(0, first.errorCode);
			// A second heartbeat five minutes later shows the schedule repeats.
			heartbeatFiveMinutesOn(in);
			assertTrue(mServer.isConnected());
			peer.close();
		}
	}

	/** Runs the main looper five minutes on; the sequence id of the heartbeat request that the peer then reads. */
	private int heartbeatFiveMinutesOn(DataInputStream in) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertEquals(0x6C697665, in.readInt());
		// The frame length is skipped; the payload length that follows flag 1 sizes the read.
		in.readInt();
		assertEquals(1, in.readInt());
		byte[] payload = new byte[in.readInt()];
		in.readFully(payload);
		BinaryInputStream plain = new BinaryInputStream(AESEncode.aesDecrypt(payload));
		int seq = plain.readInt();
		assertEquals(HeartBeatRequest.RequestId, plain.readInt());
		return seq;
	}

	@Test
	public void connectErrorAndUndecryptableFrame() throws Exception {
		// This port was free a moment ago, opened and closed at once, so connect gets an error and
		// returns false.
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
			// The valid version answer after the undecryptable frame is still handled, and the
			// link stays up.
			answerVersion(out, version);
			assertEquals(2, answered(version).repProtocolVersionCode);
			assertTrue(mServer.isConnected());
			peer.close();
		}
	}

	@Test
	public void emptyDirectoryListsSurviveAParcel() {
		Parcel p = Parcel.obtain();
		new ServerInfo("u", "Box", 1, "/b", new String[0], new String[0]).writeToParcel(p, 0);
		new ClientInfo("c", 1, "Phone", "/b/c", new String[0], 7, 9L).writeToParcel(p, 0);
		// Both objects are read back in write order from one parcel, so ClientInfo's values coming
		// out right shows ServerInfo's read took exactly what its write put in, empty arrays
		// included.
		p.setDataPosition(0);
		assertEquals("u", ServerInfo.CREATOR.createFromParcel(p).serverUUID);
		ClientInfo client = ClientInfo.CREATOR.createFromParcel(p);
		assertEquals("c", client.id);
		assertEquals(7, client.clientFileTotal);
		assertEquals(9L, client.clientUpdateTime);
		p.recycle();
	}
}

/*
 * Checks that the UPnP search finds the local test server and broadcasts the added device, once
 * without a password and once with one. Each round points the system property livestorage.ssdp at
 * the server's SSDP port. The test then polls the main looper until a registered listener fires
 * and checks the last broadcast and the device list. Finally, exitSearch must empty the list. The
 * server is stopped and the property cleared even when a check fails.
 */
package com.lenovo.livestorage.porxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lenovo.livestorage.porxy.upnp.DMSDeviceBrocastFactory;

import java.util.List;

import org.cybergarage.upnp.Device;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AllShareProxyTest {
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();
	/**
	 * Set by the listener and read by the polling loop on the test thread.
	 */
	private boolean mChanged;

	/** The search finds the stand-in at livestorage.ssdp and tells the listener; again after exitSearch, with a password. */
	@Test
	public void searchFindsTheStandInAndBroadcasts() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AllShareProxy proxy = AllShareProxy.getInstance(app);
		DMSDeviceBrocastFactory factory = new DMSDeviceBrocastFactory(app);
		// Calls unRegisterListener before any register, registers twice per round and unregisters
		// twice at the end; the test only needs the flag to be set.
		factory.unRegisterListener();
		for (String password : new String[] { null, "pw" }) {
			StandInServer server = new StandInServer(mFolder.newFolder(), password, "Box");
			server.start();
			try {
				System.setProperty("livestorage.ssdp", "127.0.0.1:" + server.getSsdpPort());
				factory.registerListener(changed -> mChanged = true);
				factory.registerListener(changed -> mChanged = true);
				// Reset after registering so only a device found in this round counts.
				mChanged = false;
				proxy.startSearch();
				long end = System.currentTimeMillis() + 10000;
				while (!mChanged && System.currentTimeMillis() < end) {
					// Idling the main looper delivers the posts that call the listener; the loop
					// gives up after 10 seconds.
					shadowOf(Looper.getMainLooper()).idle();
					Thread.sleep(10);
				}
				assertTrue(mChanged);
				List<Intent> sent = shadowOf(app).getBroadcastIntents();
				Intent last = sent.get(sent.size() - 1);
				assertEquals(AllShareProxy.ACTION_ADD_DEVICE, last.getAction());
				// The extra defaults to true here, so the broadcast must carry it, set to false.
				assertFalse(last.getBooleanExtra(AllShareProxy.EXTRA_REMOVE_FLAG, true));
				List<Device> devices = proxy.getDMSDeviceList();
				assertEquals(1, devices.size());
				Device d = devices.get(0);
				assertEquals("Box", d.getName());
				assertEquals(server.getUuid(), d.getLenovoServerUUID());
				assertEquals("127.0.0.1", d.getLenovoSocketIp());
				assertEquals(server.getTcpPort(), d.getLenovoSocketPort());
				// needPwd follows the round: false for the null password, true for pw.
				assertEquals(password != null, d.getNeedPwd());
				proxy.exitSearch();
				assertTrue(proxy.getDMSDeviceList().isEmpty());
				// Runs any posts left from exitSearch before the next round starts.
				shadowOf(Looper.getMainLooper()).idle();
			} finally {
				server.stop();
				System.clearProperty("livestorage.ssdp");
			}
		}
		factory.unRegisterListener();
		factory.unRegisterListener();
	}
}

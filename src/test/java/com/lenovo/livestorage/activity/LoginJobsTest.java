/*
 * Drives the login screen through its error views and its automatic login, each test setting up
 * its own server and network through TestEnv. Views are checked with shown, which runs the looper
 * until a view is visible, while search and retry timeouts are passed by moving the main looper's
 * clock forward instead of waiting in real time. Tests that end the app but keep the server call
 * TestEnv.end(null).
 */
package com.lenovo.livestorage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.TestEnv;
import com.lenovo.livestorage.dialog.LiveStorageAlertDialog;
import com.lenovo.livestorage.login.LoginService;
import com.lenovo.livestorage.util.SharedPreferUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The login screen's other views (no Wi-Fi, a server that cannot be reached, none found) and the automatic login. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends TestEnv {
	/**
	 * Runs the main looper and services for up to 10 s until the view with this id shows; false if
	 * it never does.
	 */
	private static boolean shown(Activity a, int id) {
		return TestEnv.waitFor(10000, () -> a.findViewById(id).isShown());
	}

	@Test
	public void withoutWifiItOffersTheWifiSettings() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network at all; this test starts no server.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity login = TestEnv.launch(LoginActivity.class, new Intent());
		assertTrue(shown(login, R.id.login_info_nowifi));
		login.findViewById(R.id.login_info_nowifi_button).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
	}

	@Test
	public void aLostServerShowsTheErrorAndRefreshSearchesAgain() throws Exception {
		StandInServer server = TestEnv.server(tmp.newFolder("root"), null, "Den");
		// A saved last device makes this count as a server used before, which decides the button
		// text checked further down.
		SharedPreferUtils.saveLastLoginDevice(RuntimeEnvironment.getApplication(), "used-before");
		Activity login = TestEnv.launch(LoginActivity.class, new Intent());
		ListView list = TestEnv.deviceList(login, 10000);
		// Stopped after it was listed but before it is chosen, so the login attempt fails against
		// a row still on screen.
		server.stop();
		TestEnv.choose(list, 0);
		assertTrue(shown(login, R.id.login_info_error));
		TextView title = (TextView) login.findViewById(R.id.login_info_error_title);
		assertEquals(login.getString(R.string.selectpage_login_server_error), title.getText().toString());

		login.findViewById(R.id.login_button_next).performClick();
		assertTrue(shown(login, R.id.login_info_scanning));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // the search time passes
		assertTrue(shown(login, R.id.login_info_error));
		assertEquals(login.getString(R.string.selectpage_cannot_find_server), title.getText().toString());
		// a server used before: the button opens my downloads, the title button searches again
		Button next = (Button) login.findViewById(R.id.login_button_next);
		assertEquals(login.getString(R.string.nodevpage_mydownload), next.getText().toString());
		next.performClick();
		assertTrue(TestEnv.next(2000) instanceof MyDownLoadActivity);
		login.findViewById(R.id.login_title_refresh).performClick();
		assertTrue(shown(login, R.id.login_info_scanning));
	}

	@Test
	public void reconnectingToALostServerGivesUpAfterItsRetries() throws Exception {
		mServer = TestEnv.server(tmp.newFolder("root"), null, "Den");
		TestEnv.login(null);
		mServer.stop();
		// Each poll moves the looper clock 10 s and scans every broadcast so far for the connect
		// action carrying the relogin error; waitFor repeats it about every 20 ms until 20 s pass.
		assertTrue(TestEnv.waitFor(20000, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the wait before a retry
			for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				if (LoginService.ACTION_CONNECT.equals(i.getAction())
						&& i.getIntExtra(LoginService.ACTION_VALUE_KEY, 0) == LoginService.MSG_RELOGIN_ERROR) return true;
			}
			return false;
		}));
	}

	@Test
	public void wifiLostWhileSearchingStaysShownAfterTheSearchTime() throws Exception {
		TestEnv.server(tmp.newFolder("root"), null, "Den").stop(); // Wi-Fi, and no server answers
		Activity login = TestEnv.launch(LoginActivity.class, new Intent());
		assertTrue(shown(login, R.id.login_info_scanning));
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Clears the active network and sends the connectivity broadcast, so the screen can react
		// while its search is still running.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(shown(login, R.id.login_info_nowifi));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // the search time passes
		// Checked once, without waiting, after the search time: the no-Wi-Fi view must still be
		// the one shown.
		assertTrue(login.findViewById(R.id.login_info_nowifi).isShown());
	}

	@Test
	public void anEndedLoginServiceNoLongerReconnects() throws Exception {
		mServer = TestEnv.server(tmp.newFolder("root"), null, "Den");
		TestEnv.login(null);
		// Earlier broadcasts are cleared so only those sent after the app ends are checked.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		TestEnv.end(null); // the app ends; the server stays
		// A condition that never holds makes waitFor run the looper and services for the full 2 s.
		TestEnv.waitFor(2000, () -> false);
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			assertTrue(!LoginService.ACTION_CONNECT.equals(i.getAction()));
		}
	}

	@Test
	public void aScreenOpenedBeforeLoginGoesToTheSplash() {
		// Nothing has logged in here, so the home screen must finish itself during setup and start
		// the splash.
		assertTrue(TestEnv.launch(HomeActivity.class, new Intent()).isFinishing());
		assertEquals(SplashActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theSplashLogsInToTheServerUsedBeforeWithTheRememberedPassword() throws Exception {
		mServer = TestEnv.server(tmp.newFolder("root"), "pw", "Den");
		SharedPreferUtils.disableFirstLaunch(RuntimeEnvironment.getApplication());
		TestEnv.choose(TestEnv.deviceList(TestEnv.launch(LoginActivity.class, new Intent()), 10000), 0);
		TestEnv.waitFor(10000, () -> ShadowDialog.getLatestDialog() instanceof LiveStorageAlertDialog);
		((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.cb_remember_pwd)).setChecked(true);
		TestEnv.enterPassword("pw");
		TestEnv.home();
		TestEnv.end(null); // the app ends; the server stays
		// Activities and services are gone but the saved preferences stay, so a new splash must
		// reach home by itself within 10 s.
		TestEnv.launch(SplashActivity.class, new Intent());
		assertTrue(TestEnv.next(10000) instanceof HomeActivity);
	}
}

/*
 * Robolectric tests that walk the app from its splash screen through welcome and login to the home
 * screen and its side menu. Each test first sets what the start screens read at once, the server
 * made by TestEnv.server and the first-launch flag, and only then launches. Device search, login
 * and the home counts arrive later, so each check comes after a poll with TestEnv.waitFor. The two
 * helpers read the fragment in the home screen's message_fragment slot and wait for a list to get
 * rows.
 */
package com.lenovo.livestorage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.TestEnv;
import com.lenovo.livestorage.dialog.LiveStorageAlertDialog;
import com.lenovo.livestorage.fragment.AllClientFragment;
import com.lenovo.livestorage.fragment.BackupMessageFragment;
import com.lenovo.livestorage.fragment.RecentFragment;
import com.lenovo.livestorage.login.LoginService;
import com.lenovo.livestorage.util.SharedPreferUtils;
import com.lenovo.livestorage.view.DeviceListItem;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Start, login and the main screen's frame, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends TestEnv {
	@Test
	public void firstLaunchShowsWelcomeThenLogin() throws Exception {
		// A server named Den with no password (null) over an empty root; the first-launch flag
		// keeps its default, so the splash leads to the welcome screen.
		mServer = TestEnv.server(tmp.newFolder("root"), null, "Den");
		TestEnv.launch(SplashActivity.class, new Intent());
		Activity welcome = TestEnv.next(5000);
		assertTrue(welcome instanceof WelcomeActivity);
		welcome.findViewById(R.id.next).performClick();
		assertTrue(TestEnv.next(1000) instanceof LoginActivity);
		// Passing the welcome screen clears the first-launch flag, so a later start skips it.
		assertFalse(SharedPreferUtils.isFirstLaunch(RuntimeEnvironment.getApplication()));
	}

	/** A failed search opens the login screen at once; the splash's own 3 s wait then opens none. */
	@Test
	public void theSplashOpensTheLoginScreenOnce() {
		// With the first-launch flag cleared the splash aims for login; no server is set up, which
		// is why the search can fail.
		SharedPreferUtils.disableFirstLaunch(RuntimeEnvironment.getApplication());
		TestEnv.launch(SplashActivity.class, new Intent());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(LoginService.ACTION_DEVICE)
				.putExtra(LoginService.ACTION_VALUE_KEY, LoginService.MSG_DEVICE_NO_DEVICE));
		// The condition never holds, so this only lets up to 4 s pass, longer than the splash's 3
		// s timer, giving a second start time to be queued.
		TestEnv.waitFor(4000, () -> false);
		assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// The first queued start was login and nothing follows it, so exactly one screen was
		// opened.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** A splash left before its 1 s wait opens nothing. */
	@Test
	public void aSplashLeftEarlyOpensNothing() {
		// Runs the whole lifecycle to destroy at once, so the splash is gone before its timer
		// fires.
		Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
		TestEnv.waitFor(2000, () -> false);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void loginWithPasswordShowsServerAndCounts() throws Exception {
		File root = tmp.newFolder("root");
		// Two .jpg files, one each of .mp3, .mp4, .pdf and .bin, one byte each; the expected
		// counts below follow from these extensions.
		for (String name : new String[] { "a.jpg", "b.jpg", "c.mp3", "d.mp4", "e.pdf", "f.bin" }) {
			Files.write(new File(root, name).toPath(), new byte[] { 1 });
		}
		mServer = TestEnv.server(root, "pw", "Den");
		SharedPreferUtils.disableFirstLaunch(RuntimeEnvironment.getApplication());
		ListView list = TestEnv.deviceList(TestEnv.launch(LoginActivity.class, new Intent()), 10000);
		assertNotNull(list);
		// Row 0 is built through the adapter and must carry the one server, Den.
		assertEquals("Den", ((DeviceListItem) list.getAdapter().getView(0, null, list)).getDevice().getName());

		TestEnv.choose(list, 0);
		assertTrue(TestEnv.waitFor(5000, () -> ShadowDialog.getLatestDialog() instanceof LiveStorageAlertDialog));
		final Dialog first = ShadowDialog.getLatestDialog();
		// The wrong-password notice stays hidden until an attempt fails.
		assertEquals(View.INVISIBLE, first.findViewById(R.id.wrong_psword).getVisibility());
		TestEnv.enterPassword("nope");
		// A failed attempt opens a new dialog; comparing with first keeps the wait from passing on
		// the old one.
		assertTrue(TestEnv.waitFor(10000, () -> ShadowDialog.getLatestDialog() instanceof LiveStorageAlertDialog
				&& ShadowDialog.getLatestDialog() != first));
		assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.wrong_psword).getVisibility());

		TestEnv.enterPassword("pw");
		final HomeActivity home = TestEnv.home();
		assertEquals("Den", ((TextView) home.findViewById(R.id.server_name)).getText().toString());
		final int[] ids = { R.id.home_picture_count, R.id.home_music_count, R.id.home_video_count,
				R.id.home_document_count, R.id.home_backup_count, R.id.home_all_file_count };
		TestEnv.waitFor(5000, () -> "(6)".equals(((TextView) home.findViewById(ids[5])).getText().toString()));
		// Per id in order: 2 pictures (a.jpg, b.jpg), 1 music (c.mp3), 1 video (d.mp4), 1 document
		// (e.pdf), 0 backups, and 6 files in all counting f.bin.
		String[] expected = { "(2)", "(1)", "(1)", "(1)", "(0)", "(6)" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(expected[i], ((TextView) home.findViewById(ids[i])).getText().toString());
		}
	}

	@Test
	public void menuOpensRecentAndAllClientsAndABackupFolder() throws Exception {
		mServer = TestEnv.server(tmp.newFolder("root"), null, "Den");
		final HomeActivity home = TestEnv.login(null);
		// The menu is used only once the fragment in the home slot has resumed.
		assertTrue(TestEnv.waitFor(2000, () -> current(home) != null && current(home).isResumed()));
		home.findViewById(R.id.common_back_btn).performClick();
		assertTrue(home.isMenuOpen);
		home.findViewById(R.id.recent).performClick();
		assertTrue(TestEnv.waitFor(2000, () -> current(home) instanceof RecentFragment));
		// Picking a menu entry also closes the menu.
		assertFalse(home.isMenuOpen);

		// swipe the menu open; all files, then its first row (home backup) opens the clients
		home.scrollLeftMenu();
		home.findViewById(R.id.all_files).performClick();
		final ListView files = rows(home, R.id.file_path_list);
		files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
		assertTrue(TestEnv.waitFor(2000, () -> current(home) instanceof AllClientFragment));

		final ListView clients = rows(home, R.id.all_client_list);
		clients.performItemClick(clients.getAdapter().getView(0, null, clients), 0, 0);
		assertTrue(TestEnv.waitFor(2000, () -> current(home) instanceof BackupMessageFragment));
		// The first client row is this app's own client, so the id the home screen keeps equals
		// the application's.
		assertEquals(LiveStorageApplication.getInstance().getClientId(), home.clientId);
		// Called only for its wait: it asserts that the backup folder's list gets rows within 10
		// s.
		rows(home, R.id.file_path_list);
	}

	private static Fragment current(Activity activity) {
		return activity.getFragmentManager().findFragmentById(R.id.message_fragment);
	}

	/** The list of the current screen, once it has rows. */
	private static ListView rows(final Activity activity, final int id) {
		// A missing view, a missing adapter or an empty adapter all count as not ready yet.
		assertTrue(TestEnv.waitFor(10000, () -> {
			ListView list = (ListView) activity.findViewById(id);
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
		}));
		// Looks the view up again so the list returned is the one present after the wait.
		return (ListView) activity.findViewById(id);
	}
}

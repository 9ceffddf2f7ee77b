/*
 * Backup runs from the phone's camera folder to a local test server. Every test gets a fresh
 * server folder, a registered media provider and an empty DCIM/Camera folder. Pictures are sparse
 * files the media provider also knows about. Results are read on the server side under
 * Backup/<client id>/Pictures and from BackupManager's mode and size. For automatic backup, the
 * test reaches into RecursiveFileObserver by reflection to find the camera watcher, because the
 * file events have to be fired by hand.
 */
package com.lenovo.livestorage.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.FileObserver;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.TestEnv;
import com.lenovo.livestorage.TestMediaProvider;
import com.lenovo.livestorage.activity.BackupActivity;
import com.lenovo.livestorage.activity.HomeActivity;
import com.lenovo.livestorage.activity.LoginActivity;
import com.lenovo.livestorage.activity.SettingActivity;
import com.lenovo.livestorage.activity.ShowDialogActivity;
import com.lenovo.livestorage.activity.UploadJobsTest;
import com.lenovo.livestorage.util.SharedPreferUtils;
import com.lenovo.livestorage.view.SettingSwitchView;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Backup runs against the stand-in: at the first set-up, automatic on a new picture, paused and resumed, cancelled, refused for space. */
@RunWith(RobolectricTestRunner.class)
public class BackupJobsTest extends TestEnv {
	private File mRoot;
	private TestMediaProvider mMedia;
	/**
	 * Same folder the picture helper writes to and the auto-backup watcher is looked up by.
	 */
	private final File mCamera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");

	@Before
	public void setUp() throws Exception {
		mRoot = tmp.newFolder("server");
		mServer = TestEnv.server(mRoot, null, "Box");
		mMedia = TestMediaProvider.register();
		mCamera.mkdirs();
		UploadJobsTest.phoneStorage(Environment.getExternalStorageDirectory());
	}

	/** A camera picture of size bytes (sparse), known to the media store. */
	private void picture(String name, long size) throws Exception {
		File f = new File(mCamera, name);
		// The media store learns of the picture before the file exists, so size and path must
		// agree with what setLength writes next.
		mMedia.add("images", f.getPath(), size, "image/jpeg");
		try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
			// setLength makes a sparse file, so even the multi-megabyte pictures used below take
			// almost no real disk.
			r.setLength(size);
		}
	}

	private File backedUp(String name) {
		return new File(mRoot, "Backup/" + LiveStorageApplication.getInstance().getClientId() + "/Pictures/" + name);
	}

	private static BackupManager manager() {
		return LoadService.getBackupManager(RuntimeEnvironment.getApplication());
	}

	/**
	 * The watcher of the camera folder, once auto backup watches it. Robolectric's FileObserver
	 * reports no CLOSE_WRITE, so the test hands it that event as the phone would.
	 */
	private FileObserver cameraObserver() throws Exception {
		// The singleton sits in a static field, read with get(null), and its watchers in
		// mObservers; both are private, so accessibility is forced.
		Field instance = RecursiveFileObserver.class.getDeclaredField("instance");
		Field observers = RecursiveFileObserver.class.getDeclaredField("mObservers");
		instance.setAccessible(true);
		observers.setAccessible(true);
		final FileObserver[] found = new FileObserver[1];
		TestEnv.waitFor(5000, () -> {
			try {
				// The list is copied before iterating, since the backup code may change it while
				// the test walks it.
				for (Object o : new ArrayList<Object>((List<?>) observers.get(instance.get(null)))) {
					// val$dir is the field holding the directory captured by the anonymous
					// observer; observers without it throw and are skipped.
					Field dir = o.getClass().getDeclaredField("val$dir");
					dir.setAccessible(true);
					if (mCamera.getPath().equals(dir.get(o))) found[0] = (FileObserver) o;
				}
			} catch (ReflectiveOperationException | RuntimeException e) {
				// not watching yet
			}
			return found[0] != null;
		});
		// Stays null if no observer watched the camera folder within 5 seconds, and the caller's
		// onEvent would then throw.
		return found[0];
	}

	/** Starts a backup of the chosen types from the home screen's backup button. */
	private static void backUpNow(Activity home) {
		home.findViewById(R.id.backup_button).performClick();
		Activity backup = TestEnv.next(5000);
		assertTrue(backup instanceof BackupActivity);
		// The visit button starts disabled, and a click before it is enabled would be lost.
		TestEnv.waitFor(5000, backup.findViewById(R.id.back_up_choose_visit)::isEnabled);
		backup.findViewById(R.id.back_up_choose_visit).performClick();
	}

	@Test
	public void withAutoBackupOnANewCameraPictureIsBackedUp() throws Exception {
		Activity home = TestEnv.login(null);
		Activity settings = TestEnv.launch(SettingActivity.class, new Intent(home, SettingActivity.class));
		((SettingSwitchView) settings.findViewById(R.id.setting_auto_backup)).getSwitchBtn().performClick();
		FileObserver camera = cameraObserver();
		picture("new.jpg", 10);
		// The event names the file relative to the watched folder, as a real observer reports it.
		camera.onEvent(FileObserver.CLOSE_WRITE, "new.jpg");
		assertTrue(TestEnv.waitFor(20000, () -> backedUp("new.jpg").length() == 10));
	}

	@Test
	public void theFirstSetUpBacksUpAfterTheGuideAndTheSourcesCanBeDeleted() throws Exception {
		picture("a.jpg", 10);
		// With first launch marked done, choosing device 0 on the login screen leads straight to
		// the first set-up, a BackupActivity.
		SharedPreferUtils.disableFirstLaunch(RuntimeEnvironment.getApplication());
		TestEnv.choose(TestEnv.deviceList(TestEnv.launch(LoginActivity.class, new Intent()), 10000), 0);
		Activity first = TestEnv.next(15000);
		assertTrue(first instanceof BackupActivity);
		((CheckBox) first.findViewById(R.id.back_up_choose_backup_checkbox)).setChecked(true);
		((CheckBox) first.findViewById(R.id.backup_choose_auto_checkbox)).setChecked(false);
		first.findViewById(R.id.back_up_choose_visit).performClick();
		Activity home = TestEnv.next(5000);
		assertTrue(home instanceof HomeActivity);
		// the backup waits until the user has closed each step of the home guide
		for (int id : new int[] { R.id.guide_home_backup, R.id.guide_home_content, R.id.guide_home_scrollleft, R.id.guide_menu_scrollright }) {
			View cling = home.findViewById(id);
			assertTrue(TestEnv.waitFor(5000, () -> cling.getVisibility() == View.VISIBLE));
			cling.findViewById(R.id.guide_close).performClick();
		}
		// The run's success dialog arrives only after every guide step at 504 is closed.
		assertTrue(TestEnv.next(20000) instanceof ShowDialogActivity);
		Dialog done = ShadowDialog.getLatestDialog();
		// Ticking the delete box before confirming removes the camera original, while the server
		// copy keeps its 10 bytes.
		done.findViewById(R.id.backup_success_dialog_delect_checkbox).performClick();
		done.findViewById(R.id.dialog_confirm).performClick();
		assertTrue(TestEnv.waitFor(5000, () -> !new File(mCamera, "a.jpg").exists()));
		assertEquals(10, backedUp("a.jpg").length());
	}

	@Test
	public void aCallWhileARunScansStartsNoSecondRun() throws Exception {
		picture("a.jpg", 10);
		TestEnv.login(null);
		manager().backupAllSelectTypeFile(false);
		// The second call comes while the first run is still scanning; only one success dialog
		// must follow.
		manager().backupAllSelectTypeFile(true); // as a file change would, before the scan ends
		// the user's run ends with its success dialog, which an automatic run does not show
		assertTrue(TestEnv.next(20000) instanceof ShowDialogActivity);
		assertEquals(10, backedUp("a.jpg").length());
	}

	@Test
	public void aPausedBackupResumesAndACancelledOneStops() throws Exception {
		// Six pictures of 16 << 20 bytes, 16,777,216 each, about 96 MiB in all, so the run lasts
		// long enough to be paused and cancelled midway.
		for (int i = 0; i < 6; i++) picture(i + ".jpg", 16 << 20);
		final Activity home = TestEnv.login(null);
		backUpNow(home);
		// The waits read mode 2 after a start or resume, 3 after the pause and 0 after the cancel.
		assertTrue(TestEnv.waitFor(20000, () -> manager().getBackupMode() == 2));

		home.findViewById(R.id.backup_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_middle).performClick(); // pause
		assertTrue(TestEnv.waitFor(5000, () -> manager().getBackupMode() == 3));
		// Bytes sent at the pause; after resuming, the size must grow past it, which proves the
		// run went on.
		final long paused = manager().getCurrentSize();

		home.findViewById(R.id.backup_button).performClick(); // resume
		assertTrue(TestEnv.waitFor(20000, () -> manager().getBackupMode() == 2 && manager().getCurrentSize() > paused));
		home.findViewById(R.id.backup_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick(); // cancel the run
		assertTrue(TestEnv.waitFor(5000, () -> manager().getBackupMode() == 0));
		// Cancelled before the sixth picture, so 5.jpg must never reach the server.
		assertTrue(!backedUp("5.jpg").exists());
	}

	@Test
	public void tooLittleRoomOnTheServerShowsTheAlert() throws Exception {
		// The picture is as large as all usable space of the server folder's disk, so the run is
		// refused before sending anything.
		picture("huge.jpg", mRoot.getUsableSpace());
		Activity home = TestEnv.login(null);
		backUpNow(home);

		assertTrue(TestEnv.next(20000) instanceof ShowDialogActivity);
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg);
		assertEquals(home.getString(R.string.dialog_toast_message_backup), message.getText().toString());
		// The refusal leaves the manager at mode 0 and writes no file on the server.
		assertEquals(0, manager().getBackupMode());
		assertTrue(!backedUp("huge.jpg").exists());
	}
}

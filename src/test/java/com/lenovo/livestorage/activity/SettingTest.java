/*
 * Robolectric tests of the settings screen, run after setUp logs in to a passwordless server. Each
 * test writes what the screen reads into BackupSettingDao before open starts it, since those
 * values are read when the screen starts. Taps then go to the rows and the pages they open, and
 * the asserts read back either the DAO or the views. Pages such as about, share and the agreement
 * replace one another inside the same activity, so each is waited for by one of its views
 * appearing.
 */
package com.lenovo.livestorage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.TestEnv;
import com.lenovo.livestorage.db.dao.BackupSettingDao;
import com.lenovo.livestorage.view.SettingSwitchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings screen: auto backup, its folder types, about, switch server, share, agreement. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest extends TestEnv {
	/**
	 * Set by setUp and used as the parent of the settings intent.
	 */
	private Activity mHome;
	/**
	 * Set by open; null until a test calls it.
	 */
	private Activity mSettings;

	@Before
	public void setUp() throws Exception {
		mServer = TestEnv.server(tmp.newFolder("server"), null, "Box");
		mHome = TestEnv.login(null);
	}

	/** Opens the settings screen (after a test has set what it reads). */
	private void open() {
		mSettings = TestEnv.launch(SettingActivity.class, new Intent(mHome, SettingActivity.class));
	}

	@Test
	public void switchesAutoBackupAndShowsTheChosenTypes() {
		// With music off, the summary lists the remaining types, photo album, video and document,
		// joined by commas.
		BackupSettingDao.getInstance().setAutoBackupMusic(false);
		open();
		TextView summary = (TextView) mSettings.findViewById(R.id.setting_directory).findViewById(R.id.summary);
		assertEquals(mSettings.getString(R.string.common_title_photoalbum) + "," + mSettings.getString(R.string.common_title_video)
				+ "," + mSettings.getString(R.string.common_title_document), summary.getText().toString());
		// The folder-type row stays disabled while auto backup is off.
		assertTrue(!mSettings.findViewById(R.id.setting_directory).isEnabled());

		((SettingSwitchView) mSettings.findViewById(R.id.setting_auto_backup)).getSwitchBtn().performClick();
		// One tap on the switch stores auto backup as on and enables the row.
		assertTrue(BackupSettingDao.getInstance().isAutoBackup());
		assertTrue(mSettings.findViewById(R.id.setting_directory).isEnabled());
	}

	@Test
	public void theAboutPageShowsTheVersion() throws Exception {
		open();
		mSettings.findViewById(R.id.setting_about).performClick();
		TestEnv.waitFor(2000, () -> mSettings.findViewById(R.id.setting_about_version) != null);
		// The expected version comes from the package info, so the check follows whatever
		// versionName the build has.
		String version = mSettings.getPackageManager().getPackageInfo(mSettings.getPackageName(), 0).versionName;
		assertEquals(mSettings.getString(R.string.settingspage_about_version) + version,
				((TextView) mSettings.findViewById(R.id.setting_about_version)).getText().toString());
	}

	@Test
	public void theBackupRowChoosesTypesAndKeepsAutoBackupOn() {
		// Auto backup is turned on first so the folder-type row can be tapped.
		BackupSettingDao.getInstance().setAutoBackup(true);
		open();
		mSettings.findViewById(R.id.setting_directory).performClick();
		Activity backup = TestEnv.next(2000);
		assertTrue(backup instanceof BackupActivity);
		assertEquals(mSettings.getString(R.string.settingspage_backup_directory),
				((TextView) backup.findViewById(R.id.common_title)).getText().toString());
		// Unchecks video, which starts checked; the other types keep their values.
		backup.findViewById(R.id.backup_video_checkbox).performClick();
		backup.findViewById(R.id.common_back_btn).performClick();
		assertTrue(backup.isFinishing());
		// After back, only video is off and auto backup stays on.
		assertFalse(BackupSettingDao.getInstance().isAutoBackupVideo());
		assertTrue(BackupSettingDao.getInstance().isAutoBackupMusic());
		assertTrue(BackupSettingDao.getInstance().isAutoBackup());
	}

	@Test
	public void switchingServerReturnsToTheLoginScreen() {
		open();
		mSettings.findViewById(R.id.setting_switch_pc).performClick();
		assertTrue(TestEnv.next(2000) instanceof LoginActivity);
		// Switching server opens login and finishes the settings screen.
		assertTrue(mSettings.isFinishing());
	}

	@Test
	public void theShareAndAgreementPagesOpen() {
		open();
		mSettings.findViewById(R.id.setting_share).performClick();
		TestEnv.waitFor(2000, () -> mSettings.findViewById(R.id.setting_share_button) != null);
		mSettings.findViewById(R.id.setting_share_button).performClick();
		Intent chooser = shadowOf(mSettings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Sharing goes through a chooser whose EXTRA_INTENT is an ACTION_SEND intent.
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		mSettings.onBackPressed();
		// Lets half a second pass after back before the about row is tapped.
		TestEnv.waitFor(500, () -> false);
		mSettings.findViewById(R.id.setting_about).performClick();
		TestEnv.waitFor(2000, () -> mSettings.findViewById(R.id.setting_about_link) != null);
		mSettings.findViewById(R.id.setting_about_link).performClick();
		// The about page is replaced, so its link view disappears.
		TestEnv.waitFor(2000, () -> mSettings.findViewById(R.id.setting_about_link) == null);
		assertEquals(mSettings.getString(R.string.settingspage_agreement),
				((TextView) mSettings.findViewById(R.id.common_title)).getText().toString());
		// The agreement text is the first child of the page at position 0 of setting_container.
		android.view.ViewGroup page = (android.view.ViewGroup) ((android.view.ViewGroup) mSettings.findViewById(R.id.setting_container)).getChildAt(0);
		assertEquals(mSettings.getString(R.string.settingspage_agreement_text), ((TextView) page.getChildAt(0)).getText().toString());
	}
}

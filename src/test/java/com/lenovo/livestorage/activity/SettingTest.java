package com.lenovo.livestorage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.TestEnv;
import com.lenovo.livestorage.db.dao.BackupSettingDao;
import com.lenovo.livestorage.view.SettingSwitchView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StandInServer mServer;
	private Activity mSettings;

	@Before
	public void setUp() throws Exception {
		mServer = TestEnv.server(tmp.newFolder("server"), null, "Box");
		Activity home = TestEnv.login(null);
		BackupSettingDao.getInstance().setAutoBackupMusic(false);
		mSettings = TestEnv.launch(SettingActivity.class, new Intent(home, SettingActivity.class));
	}

	@After
	public void tearDown() throws Exception {
		TestEnv.end(mServer);
	}

	@Test
	public void switchesAutoBackupAndShowsTheChosenTypes() {
		TextView summary = (TextView) mSettings.findViewById(R.id.setting_directory).findViewById(R.id.summary);
		assertEquals(mSettings.getString(R.string.common_title_photoalbum) + "," + mSettings.getString(R.string.common_title_video)
				+ "," + mSettings.getString(R.string.common_title_document), summary.getText().toString());
		assertTrue(!mSettings.findViewById(R.id.setting_directory).isEnabled());

		((SettingSwitchView) mSettings.findViewById(R.id.setting_auto_backup)).getSwitchBtn().performClick();
		assertTrue(BackupSettingDao.getInstance().isAutoBackup());
		assertTrue(mSettings.findViewById(R.id.setting_directory).isEnabled());
	}

	@Test
	public void theAboutPageShowsTheVersion() throws Exception {
		mSettings.findViewById(R.id.setting_about).performClick();
		TestEnv.waitFor(2000, () -> mSettings.findViewById(R.id.setting_about_version) != null);
		String version = mSettings.getPackageManager().getPackageInfo(mSettings.getPackageName(), 0).versionName;
		assertEquals(mSettings.getString(R.string.settingspage_about_version) + version,
				((TextView) mSettings.findViewById(R.id.setting_about_version)).getText().toString());
	}
}

/*
 * Checks the backup flow end to end: a server without a password is started, two pictures are put
 * on the phone, the test logs in, opens the backup screen from home and taps its button, then
 * expects the success dialog and both files in the server's Backup folder under this client's id.
 */
package com.lenovo.livestorage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.TestEnv;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BackupTest extends TestEnv {
	@Test
	public void backsUpTheCameraPicturesIntoThisClientsFolderAndReportsSuccess() throws Exception {
		File root = tmp.newFolder("server");
		mServer = TestEnv.server(root, null, "Box");
		SelectUploadTest.pictures("a.jpg", "b.jpg");
		Activity home = TestEnv.login(null);

		Activity backup = TestEnv.launch(BackupActivity.class,
				new Intent(home, BackupActivity.class).putExtra(BackupActivity.MODE_KEY, BackupActivity.MODE_HOME));
		final Button go = (Button) backup.findViewById(R.id.back_up_choose_visit);
		// Runs the looper for at most 5 s until the button is enabled; the result is not checked,
		// so a still disabled button shows up as a later failed assertion.
		TestEnv.waitFor(5000, go::isEnabled);
		go.performClick();

		// The app starts a ShowDialogActivity for the result, so it is launched through next
		// before the latest dialog's title is read.
		assertTrue(TestEnv.next(20000) instanceof ShowDialogActivity);
		TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title);
		assertEquals(home.getString(R.string.dialog_backuped_title), title.getText().toString());
		File pictures = new File(root, "Backup/" + LiveStorageApplication.getInstance().getClientId() + "/Pictures");
		assertEquals(new HashSet<String>(Arrays.asList("a.jpg", "b.jpg")), new HashSet<String>(Arrays.asList(pictures.list())));
	}
}

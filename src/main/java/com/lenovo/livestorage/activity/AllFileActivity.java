/*
 * Full-screen file browser that hosts AllFilesFragment in the main layout and gives the fragment
 * the first chance to handle the back key.
 */
package com.lenovo.livestorage.activity;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.fragment.AllFilesFragment;

public class AllFileActivity extends BaseActivity {
	public static final String TAG = "AllFileActivity";

	private AllFilesFragment mAllFilesFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		setFragment();
	}
	
	private void setFragment() {
		// Reuses the fragment if this activity already created one, so a repeated call replaces
		// the container with the same instance.
		if (null == mAllFilesFragment) {
			mAllFilesFragment = new AllFilesFragment();
		}
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.message_fragment, mAllFilesFragment);
		// Allows the commit even after the activity state has been saved, accepting that this
		// transaction may be lost on restore.
		transaction.commitAllowingStateLoss();
	}
	
	@Override
	public void onBackPressed() {
		// The activity closes only when the fragment reports that it did not consume back.
		if (null != mAllFilesFragment && !mAllFilesFragment.onBackPressed()) {
			super.onBackPressed();
		}
	}

	public static void startAllFileActivity(Context context, String rootDir) {
		// A null context or directory starts nothing; the directory travels under the
		// "root_directory" extra.
		if (context != null && rootDir != null) {
			Intent intent = new Intent(context, AllFileActivity.class);
			intent.putExtra("root_directory", rootDir);
			context.startActivity(intent);
		}
	}
}

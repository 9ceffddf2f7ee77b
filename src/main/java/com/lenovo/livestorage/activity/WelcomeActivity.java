/*
 * Shows the intro layout. The Next button is the only view wired to onClick, which records through
 * SharedPreferUtils that the first launch is over, opens LoginActivity and finishes, so back from
 * login does not return here.
 */
package com.lenovo.livestorage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.util.SharedPreferUtils;

/**
 * First-launch intro. Next marks the first launch done and opens the login screen.
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		findViewById(R.id.next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		SharedPreferUtils.disableFirstLaunch(this);
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
}

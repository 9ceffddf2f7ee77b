/*
 * SettingFragment is the base page and is placed in the container with no back-stack entry.
 * gotoAbout, gotoShare and gotoAgreement each replace the page with a back-stack entry and set the
 * title. Back pops one entry and picks the title from the count, and finishes when no entries
 * remain. gotoBackup opens BackupActivity in its settings mode, and gotoSwichPC restarts the task
 * at the login screen.
 */
package com.lenovo.livestorage.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.fragment.SettingAboutFragment;
import com.lenovo.livestorage.fragment.SettingAgreementFragment;
import com.lenovo.livestorage.fragment.SettingFragment;
import com.lenovo.livestorage.fragment.SettingShareFragment;

/**
 * Settings: the main list, and the about, share and agreement pages on top of it.
 */
public class SettingActivity extends BaseActivity {
    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        mTitle = (TextView) findViewById(R.id.common_title);
        findViewById(R.id.common_back_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTitle.setText(R.string.common_title_settings);
        getFragmentManager().beginTransaction().replace(R.id.setting_container, new SettingFragment()).commit();
    }

    private void showPage(Fragment fragment, int title) {
        mTitle.setText(title);
        // addToBackStack lets onBackPressed pop back to the page below this one.
        getFragmentManager().beginTransaction().replace(R.id.setting_container, fragment).addToBackStack(null).commit();
    }

    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            // popBackStack is asynchronous, so the count read here is still the count before the
            // pop. Above 1 means a page remains on top of another one and gets the about title;
            // exactly 1 means the main list returns. Example: about then share gives 2, so back
            // shows "about".
            mTitle.setText(getFragmentManager().getBackStackEntryCount() > 1 ? R.string.settingspage_about
                    : R.string.common_title_settings);
        } else {
            finish();
        }
    }

    public void gotoBackup() {
        startActivity(new Intent(this, BackupActivity.class).putExtra(BackupActivity.MODE_KEY, BackupActivity.MODE_SETTING));
    }

    /** Back to the login screen to choose another server. */
    public void gotoSwichPC() {
        // NEW_TASK together with CLEAR_TASK drops every activity in the task, so the login screen
        // starts alone.
        startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    public void gotoAbout() {
        showPage(new SettingAboutFragment(), R.string.settingspage_about);
    }

    public void gotoShare() {
        showPage(new SettingShareFragment(), R.string.settingspage_share);
    }

    public void gotoAgreement() {
        showPage(new SettingAgreementFragment(), R.string.settingspage_agreement);
    }
}

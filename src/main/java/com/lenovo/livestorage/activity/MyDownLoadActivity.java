/*
 * Hosts MyDownLoadFragment in a plain Activity. The static starters build an intent that carries
 * the folder under MyDownLoadFragment.DIR, and onCreate hands all of the intent's extras to the
 * fragment as its arguments. Back presses go to the fragment first, and the screen closes only
 * when the fragment does not consume them.
 */
package com.lenovo.livestorage.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.fragment.MyDownLoadFragment;

/**
 * My downloads on its own screen, also without a server (so not a BaseActivity).
 */
public class MyDownLoadActivity extends Activity {
    private MyDownLoadFragment mFragment;

    public static void startMyDownLoadActivity(Context context) {
        // With no folder given, the fragment's DIR argument is null.
        startMyDownLoadActivity(context, null, 0);
    }

    /** @param dirPath the folder to show first; mode 1 comes from the transfer list */
    public static void startMyDownLoadActivity(Context context, String dirPath, int mode) {
        Intent intent = new Intent(context, MyDownLoadActivity.class).putExtra(MyDownLoadFragment.DIR, dirPath);
        // Starting an activity from a context that is not an Activity, such as a service or the
        // application, requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        mFragment = new MyDownLoadFragment();
        mFragment.setArguments(getIntent().getExtras());
        getFragmentManager().beginTransaction().replace(R.id.message_fragment, mFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // A false return means the fragment had nothing to go back to, so the whole screen closes.
        if (!mFragment.onBackPressed()) {
            finish();
        }
    }
}

/*
 * Inflates the share page and, when the button is tapped, sends the app's share text as plain text
 * through a system chooser, so the user picks which app receives it.
 */
package com.lenovo.livestorage.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.livestorage.R;

/**
 * Settings "Share" page: tells friends about the app through the phone's share chooser.
 */
public class SettingShareFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_share_fragment, container, false);
        view.findViewById(R.id.setting_share_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, getString(R.string.settingspage_share_text));
                // createChooser shows the picker even when a default app is set, with the share
                // string as its title.
                startActivity(Intent.createChooser(send, getString(R.string.settingspage_share)));
            }
        });
        return view;
    }
}

/*
 * Shows the fixed agreement layout; there is no state or interaction.
 */
package com.lenovo.livestorage.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.livestorage.R;

/**
 * Settings "Agreement" page: the user agreement text.
 */
public class SettingAgreementFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.setting_agreement_fragment, container, false);
    }
}

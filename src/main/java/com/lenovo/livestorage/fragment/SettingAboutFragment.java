/*
 * Builds the settings "about" screen: it shows a version label followed by the installed package's
 * version name and colours only the label part dark grey. Clicks on the link view are passed to
 * the hosting settings activity, which opens the agreement.
 */
package com.lenovo.livestorage.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.SettingActivity;

public class SettingAboutFragment extends Fragment implements View.OnClickListener{

    private static final String TAG = "SETTING";
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_about_fragment, container, false);
        TextView version = (TextView) view.findViewById(R.id.setting_about_version);
        String versionText = getActivity().getString(R.string.settingspage_about_version);
        String versionName = "";
        // If the package lookup throws, versionName stays empty and the screen shows the label
        // alone.
        try  {
            PackageManager pm = getActivity().getPackageManager();
            PackageInfo pi= pm.getPackageInfo(getActivity().getPackageName(), 0);
            versionName += pi.versionName;
        }
        catch (Exception e) {
            // the version name is simply left out
        }
        String totalText = versionText + versionName;
        SpannableString spanString = new SpannableString(totalText);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.rgb(0x40, 0x40, 0x40));
        // The span covers only [0, versionText.length()). For example, with a 9-character label
        // and version "1.2", only indices 0 to 8 turn grey and the version digits keep the default
        // colour. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
        spanString.setSpan(span, 0, versionText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        version.setText(spanString);
        view.findViewById(R.id.setting_about_link).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_about_link:
                Activity activity = getActivity();
                // When the fragment is hosted by any other activity, the click does nothing.
                if (activity instanceof SettingActivity) {
                    ((SettingActivity) activity).gotoAgreement();
                }               
                break;

            default:
                break;
        }
    }
    
}

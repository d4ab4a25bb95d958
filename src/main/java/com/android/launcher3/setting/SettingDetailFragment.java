/*
 * Builds a settings detail page inside a shared frame of title, back button, save button and
 * content area, choosing the content from the type stored in its arguments. newInstance must be
 * used so the type sits in the arguments bundle, which the framework restores when it recreates
 * the fragment. SettingsActivity hands itself in through setSettingActivity so the back button can
 * return to the list.
 */
package com.android.launcher3.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.launcher3.setting.view.SettingRadioButton;
import com.calvafen.launcher.common.utils.RUtilities;
import com.dorletec.launcher.ios7.R;

/** A row's detail page: the theme picker (0) or the about page (3). */
public class SettingDetailFragment extends Fragment {
    /**
     * Argument key for the page type.
     */
    private static final String TYPE = "type";
    /**
     * Set only by setSettingActivity and not restored when the fragment is recreated; while it is
     * null the back button does nothing.
     */
    private SettingsActivity activity;

    public static SettingDetailFragment newInstance(int type) {
        SettingDetailFragment fragment = new SettingDetailFragment();
        Bundle args = new Bundle();
        args.putInt(TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    public void setSettingActivity(SettingsActivity ac) {
        activity = ac;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_detail, container, false);
        ViewGroup content = (ViewGroup) view.findViewById(R.id.settingDetail_container);
        TextView title = (TextView) view.findViewById(R.id.settingDetail_title);
        Button save = (Button) view.findViewById(R.id.settingDetail_save);
        // Any type other than 0 or 3 leaves the content empty and the title as the layout sets it.
        switch (getArguments().getInt(TYPE)) {
        case 0: {
            title.setText(R.string.setting_iosSwitch);
            SettingRadioButton picker = (SettingRadioButton) inflater.inflate(R.layout.setting_view_ios, content, false);
            content.addView(picker);
            // Only the picker page makes the save button visible, and it is then passed to the
            // picker, the one view given it.
            save.setVisibility(View.VISIBLE);
            picker.setSaveButton(save);
            break;
        }
        case 3: {
            title.setText(R.string.setting_about);
            View about = inflater.inflate(R.layout.setting_view_about, content, false);
            ((TextView) about.findViewById(R.id.version)).setText(
                    getString(R.string.version, RUtilities.getVersionName(getActivity())));
            content.addView(about);
            break;
        }
        }
        view.findViewById(R.id.settingDetail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
        return view;
    }
}

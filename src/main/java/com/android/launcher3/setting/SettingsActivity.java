/*
 * Hosts the settings list fragment in R.id.settingContainer and swaps in detail pages on demand,
 * keeping them on the back stack.
 */
package com.android.launcher3.setting;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dorletec.launcher.ios7.R;

/** The settings: the list of rows, and a row's detail page shown in its place. */
public class SettingsActivity extends FragmentActivity {
    private SettingsTitleFragment mTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        mTitles = new SettingsTitleFragment();
        // Hands this activity to the list fragment before it is added.
        mTitles.setSettingActivity(this);
        getSupportFragmentManager().beginTransaction().add(R.id.settingContainer, mTitles).commit();
    }

    /**
     * Shows the detail page in place of the list; back returns to the list. The list is hidden,
     * not removed: its fragment keeps the one view it made.
     */
    public void showDetailFragment(SettingDetailFragment fragment, String name) {
        // addToBackStack makes back pop this whole transaction: the detail page is removed and the
        // list is shown again. name serves as both the fragment's tag and the back-stack entry's
        // name.
        getSupportFragmentManager().beginTransaction().hide(mTitles)
                .add(R.id.settingContainer, fragment, name).addToBackStack(name).commit();
    }
}

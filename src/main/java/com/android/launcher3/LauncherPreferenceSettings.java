/*
 * Keeps the launcher's folder style (Android or iOS) in the default shared preferences and turns
 * it into static preview settings that other code reads. init must run before
 * getFolderItemsInPreview or OUTER_RING_GROWTH_FACTOR are read. On the very first run init stores
 * the iOS style before reading the mode, so a fresh install previews four items.
 */
package com.android.launcher3;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class LauncherPreferenceSettings {
    enum FolderMode {
        ANDROID, IOS
    }

    public static final String FOLDER_MODE = "folderMode";

    public static final int FOLDER_MODE_ANDROID = 0;
    public static final int FOLDER_MODE_IOS = 1;

    /**
     * Defaults match the Android style; only init changes this value and OUTER_RING_GROWTH_FACTOR.
     */
    private static int NUM_ITEMS_IN_PREVIEW = 3;

    public static float OUTER_RING_GROWTH_FACTOR = 0.3f;

    public static final String FIRST = "first";

    public static void init(Context context) {
        final SharedPreferences preference = PreferenceManager
                .getDefaultSharedPreferences(context);
        // A missing key counts as the first run. doFirst writes the iOS mode and clears the flag
        // before the mode is read below.
        boolean isFirst = preference.getBoolean(FIRST, true);
        if (isFirst == true) {
            doFirst(context);
        }

        final int modestate = preference.getInt(FOLDER_MODE, FOLDER_MODE_ANDROID);
        // A stored value other than 0 or 1 matches no case and leaves both statics at their
        // previous values.
        switch (modestate) {
            case FOLDER_MODE_ANDROID: {
                NUM_ITEMS_IN_PREVIEW = 3;
                OUTER_RING_GROWTH_FACTOR = 0.3f;
                break;
            }

            case FOLDER_MODE_IOS: {
                NUM_ITEMS_IN_PREVIEW = 4;
                OUTER_RING_GROWTH_FACTOR = 0.11f;
                break;
            }
        }

    }

    private static final void doFirst(Context context) {
        saveFolderMode(context, FolderMode.IOS);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(FIRST, false).commit();
    }

    public static int getFolderItemsInPreview() {
        return NUM_ITEMS_IN_PREVIEW;
    }

    public static final FolderMode getFolderMode(Context context) {
        FolderMode mode = FolderMode.ANDROID;
        final SharedPreferences preference = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Any value other than FOLDER_MODE_IOS, including a missing key, yields ANDROID.
        final int modestate = preference.getInt(FOLDER_MODE, FOLDER_MODE_ANDROID);
        switch (modestate) {
            case FOLDER_MODE_ANDROID: {
                break;
            }

            case FOLDER_MODE_IOS: {
                mode = FolderMode.IOS;
                break;
            }
        }

        return mode;
    }

    public static final void saveFolderMode(Context context, FolderMode mode) {
        final SharedPreferences preference = PreferenceManager
                .getDefaultSharedPreferences(context);
        final SharedPreferences.Editor edit = preference.edit();
        switch (mode) {
            case ANDROID: {
                edit.putInt(FOLDER_MODE, FOLDER_MODE_ANDROID);
                break;
            }

            case IOS: {
                edit.putInt(FOLDER_MODE, FOLDER_MODE_IOS);
                break;
            }
        }
        // commit writes synchronously, so init reads the new mode right after doFirst calls this.
        edit.commit();
    }

}

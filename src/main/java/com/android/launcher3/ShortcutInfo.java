/*
 * Holds what the launcher needs to show and start one shortcut: the intent, the icon bitmap and
 * the hidden flag, alongside the title and item type inherited from ItemInfo.
 */
package com.android.launcher3;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;

import com.calvafen.launcher.common.utils.RUtilities;

/** A shortcut: the intent it starts, its icon and whether it is hidden. */
public class ShortcutInfo extends ItemInfo {
    public Intent intent;
    /**
     * Null until setIcon is called.
     */
    private Bitmap mIcon;
    private boolean mHide;

    public ShortcutInfo() {
        // A new shortcut counts as an app until the caller sets another itemType.
        itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
    }

    public void setIcon(Bitmap icon) {
        mIcon = icon;
    }

    public Bitmap getIcon() {
        return mIcon;
    }

    public void setHide(boolean hide) {
        mHide = hide;
    }

    public boolean isHide() {
        return mHide;
    }

    /** Puts the icon into values as the PNG blob of the favorites' icon column. */
    public static void writeBitmap(ContentValues values, Bitmap bitmap) {
        // The key is the favorites ICON column, so the bytes can be read back with
        // getAsByteArray("icon"), as the test does.
        RUtilities.writeBitmap(values, LauncherSettings.Favorites.ICON, bitmap);
    }
}

/*
 * An ItemInfo marked with the folder item type, whose contents list LauncherModel.loadWorkspace
 * fills.
 */
package com.android.launcher3;

import java.util.ArrayList;

/** A folder on the desktop and the shortcuts in it. */
public class FolderInfo extends ItemInfo {
    public final ArrayList<ShortcutInfo> contents = new ArrayList<ShortcutInfo>();

    public FolderInfo() {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_FOLDER;
    }
}

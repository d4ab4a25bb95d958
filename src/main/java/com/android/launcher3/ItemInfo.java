/*
 * Plain fields shared by shortcuts and folders; id stays -1 until the item is read from a
 * favorites row, and container defaults to the desktop.
 */
package com.android.launcher3;

/** An item on the desktop: a shortcut or a folder, and where it sits. */
public class ItemInfo {
    public long id = -1;
    public int itemType;
    public long container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
    public int screen;
    public int cellX;
    public int cellY;
    public CharSequence title;
}

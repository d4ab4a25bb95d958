/*
 * Turns rows of the favorites table into desktop items and writes new items back. loadWorkspace
 * queries the provider for visible rows and builds a FolderInfo or, through getShortcutInfo, a
 * ShortcutInfo for each. It then moves every shortcut whose container is a folder id into that
 * folder. addAndBindAddedApps appends items on screen 0 after the highest occupied cell. Both
 * paths use the IconCache given at construction.
 */
package com.android.launcher3;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dorletec.launcher.theme.ThemeHelp;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

/** Reads the desktop from LauncherProvider and writes items back to it. */
public class LauncherModel {
    private static final String TAG = "LauncherModel";
    /** Columns in a row on the desktop grid. */
    static final int CELL_COUNT_X = 4;

    private final IconCache mIconCache;

    LauncherModel(IconCache iconCache) {
        mIconCache = iconCache;
    }

    /**
     * The shortcut of a favorites row: its icon from the row's blob or resource, else the app's
     * own icon, else the default one; its title the app's label, else the row's title.
     */
    public ShortcutInfo getShortcutInfo(PackageManager manager, Intent intent, Context context,
            Cursor c, int iconTypeIndex, int iconIndex, int iconPackageIndex, int iconResourceIndex,
            int titleIndex, HashMap<Object, CharSequence> labelCache) {
        ShortcutInfo info = new ShortcutInfo();
        ComponentName component = intent.getComponent();
        // Only intents naming a component are resolved; an intent without one gets neither the
        // app's icon nor its label and relies on the row's icon data and title.
        ResolveInfo resolveInfo = component == null ? null : manager.resolveActivity(intent, 0);

        Bitmap icon = null;
        // Icon order: the resource named in the row or the bitmap blob, then the theme icon for
        // the component, then the activity's own icon, then the system default. Each later step
        // runs only while icon is still null.
        if (c.getInt(iconTypeIndex) == LauncherSettings.Favorites.ICON_TYPE_RESOURCE) {
            String packageName = c.getString(iconPackageIndex);
            String resourceName = c.getString(iconResourceIndex);
            if (packageName != null && resourceName != null) {
                try {
                    Resources resources = manager.getResourcesForApplication(packageName);
                    // The row stores a full resource name, so the type and package arguments are
                    // null; 0 means there is no such resource, and the lookup falls through to the
                    // next sources.
                    int id = resources.getIdentifier(resourceName, null, null);
                    if (id != 0) {
                        icon = Utilities.createIconBitmap(mIconCache.getFullResIcon(resources, id), context);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // A missing package is logged and falls through to the next icon source
                    // instead of failing the row.
                    Log.w(TAG, "No package for icon resource " + resourceName);
                }
            }
        } else {
            byte[] data = c.getBlob(iconIndex);
            if (data != null) {
                // decodeByteArray returns null for bytes it cannot decode, which also falls
                // through.
                Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (decoded != null) {
                    icon = Utilities.createIconBitmap(decoded, context);
                }
            }
        }
        if (icon == null) {
            // Tried before the app's own icon, so a theme icon takes precedence over it.
            icon = ThemeHelp.loadThemeBitmap(mIconCache, context, component);
        }
        if (icon == null && resolveInfo != null) {
            icon = Utilities.createIconBitmap(resolveInfo.activityInfo.loadIcon(manager), context);
        }
        if (icon == null) {
            icon = Utilities.createIconBitmap(mIconCache.getFullResDefaultActivityIcon(), context);
        }
        info.setIcon(icon);

        if (resolveInfo != null) {
            // Labels are cached by component for the length of one load, so several rows for one
            // app call loadLabel once; a null cache just skips caching.
            CharSequence label = labelCache == null ? null : labelCache.get(component);
            if (label == null) {
                label = resolveInfo.activityInfo.loadLabel(manager);
                if (labelCache != null) {
                    labelCache.put(component, label);
                }
            }
            info.title = label;
        }
        // When the intent did not resolve, the title stored in the row is used.
        if (info.title == null) {
            info.title = c.getString(titleIndex);
        }
        return info;
    }

    /**
     * Puts each item back on the desktop as a new row, after the last item there. allAppsApps is
     * for an all-apps list, which this launcher does not keep.
     */
    public void addAndBindAddedApps(Context context, ArrayList<ItemInfo> workspaceApps,
            ArrayList<ItemInfo> allAppsApps) {
        // Writes through the application context from LauncherAppState, not the context argument.
        ContentResolver resolver = LauncherAppState.getInstance().getContext().getContentResolver();
        int next = 0;
        // Finds the highest occupied cell on desktop screen 0 as a single index, cellY * 4 +
        // cellX: cells (3, 1) and (0, 2) give 7 and 8, so next becomes 9.
        try (Cursor c = resolver.query(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION,
                new String[] {"max(" + LauncherSettings.Favorites.CELLY + " * " + CELL_COUNT_X
                        + " + " + LauncherSettings.Favorites.CELLX + ")"},
                LauncherSettings.Favorites.CONTAINER + "=? AND " + LauncherSettings.Favorites.SCREEN + "=?",
                new String[] {String.valueOf(LauncherSettings.Favorites.CONTAINER_DESKTOP), "0"}, null)) {
            // max over no rows still yields one row holding NULL, so an empty screen leaves next
            // at 0, the top-left cell.
            if (c.moveToFirst() && !c.isNull(0)) {
                next = c.getInt(0) + 1;
            }
        }
        for (ItemInfo item : workspaceApps) {
            ContentValues values = new ContentValues();
            // ContentValues takes a String here, so the title is converted; a null title stays
            // null.
            values.put(LauncherSettings.Favorites.TITLE, item.title == null ? null : item.title.toString());
            values.put(LauncherSettings.Favorites.ITEM_TYPE, item.itemType);
            values.put(LauncherSettings.Favorites.CONTAINER, LauncherSettings.Favorites.CONTAINER_DESKTOP);
            values.put(LauncherSettings.Favorites.SCREEN, 0);
            // Turns the single index back into a cell: 9 gives cellX 1, cellY 2. Each item takes
            // the following cell, so a batch fills rows from left to right.
            values.put(LauncherSettings.Favorites.CELLX, next % CELL_COUNT_X);
            values.put(LauncherSettings.Favorites.CELLY, next / CELL_COUNT_X);
            if (item instanceof ShortcutInfo) {
                ShortcutInfo shortcut = (ShortcutInfo) item;
                // The intent is stored as a URI string, which loadWorkspace parses back with
                // Intent.parseUri. The icon is stored as a bitmap blob, which getShortcutInfo
                // decodes before any fallback.
                values.put(LauncherSettings.Favorites.INTENT, shortcut.intent.toUri(0));
                values.put(LauncherSettings.Favorites.ICON_TYPE, LauncherSettings.Favorites.ICON_TYPE_BITMAP);
                ShortcutInfo.writeBitmap(values, shortcut.getIcon());
            }
            resolver.insert(LauncherSettings.Favorites.CONTENT_URI, values);
            next++;
        }
    }

    /**
     * The items on the desktop, in grid order, each folder with its shortcuts. Hidden rows are left
     * out.
     */
    public ArrayList<ItemInfo> loadWorkspace(Context context) {
        ArrayList<ItemInfo> desktop = new ArrayList<ItemInfo>();
        HashMap<Long, FolderInfo> folders = new HashMap<Long, FolderInfo>();
        ArrayList<ShortcutInfo> inFolders = new ArrayList<ShortcutInfo>();
        PackageManager manager = context.getPackageManager();
        HashMap<Object, CharSequence> labelCache = new HashMap<Object, CharSequence>();
        // Reads only rows with hide 0. Sorting by screen, row, column and then _id gives the
        // desktop in grid order and a stable order for rows that share a cell.
        try (Cursor c = context.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                null, LauncherSettings.Favorites.HIDE + "=?", new String[] {"0"},
                LauncherSettings.Favorites.SCREEN + ", " + LauncherSettings.Favorites.CELLY + ", "
                        + LauncherSettings.Favorites.CELLX + ", _id")) {
            // getColumnIndexOrThrow makes a missing column fail the whole load at once, rather
            // than letting every row be read at a wrong index.
            final int idIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites._ID);
            final int intentIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.INTENT);
            final int titleIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.TITLE);
            final int itemTypeIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.ITEM_TYPE);
            final int containerIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.CONTAINER);
            final int iconTypeIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.ICON_TYPE);
            final int iconIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.ICON);
            final int iconPackageIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.ICON_PACKAGE);
            final int iconResourceIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.ICON_RESOURCE);
            while (c.moveToNext()) {
                ItemInfo item;
                if (c.getInt(itemTypeIndex) == LauncherSettings.Favorites.ITEM_TYPE_FOLDER) {
                    FolderInfo folder = new FolderInfo();
                    folder.title = c.getString(titleIndex);
                    // Folders are indexed by row id, so members can be attached after the scan
                    // whatever their order relative to the folder's row.
                    folders.put(c.getLong(idIndex), folder);
                    item = folder;
                } else {
                    Intent intent;
                    try {
                        intent = Intent.parseUri(c.getString(intentIndex), 0);
                    } catch (URISyntaxException e) {
                        Log.w(TAG, "Bad intent in favorites row " + c.getLong(idIndex));
                        // A row whose intent cannot be parsed is logged and skipped; the rest of
                        // the desktop still loads.
                        continue;
                    }
                    ShortcutInfo shortcut = getShortcutInfo(manager, intent, context, c, iconTypeIndex,
                            iconIndex, iconPackageIndex, iconResourceIndex, titleIndex, labelCache);
                    // Set here because getShortcutInfo builds the ShortcutInfo without it.
                    shortcut.intent = intent;
                    item = shortcut;
                }
                item.id = c.getLong(idIndex);
                item.container = c.getLong(containerIndex);
                // Any container other than the desktop is treated as the row id of the folder that
                // holds this shortcut.
                if (item.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                    desktop.add(item);
                } else {
                    inFolders.add((ShortcutInfo) item);
                }
            }
        }
        // Second pass: a shortcut whose folder was not read, for example a hidden one, is left
        // out; members keep the sorted query order.
        for (ShortcutInfo shortcut : inFolders) {
            FolderInfo folder = folders.get(shortcut.container);
            if (folder != null) {
                folder.contents.add(shortcut);
            }
        }
        // Only top-level items are returned; folder members are reached through each FolderInfo's
        // contents.
        return desktop;
    }
}

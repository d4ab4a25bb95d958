/*
 * Keeps the launcher's chosen theme in the default shared preferences and turns it into icons and
 * wallpaper. A theme's icons come from one of three sources: PNG files in a directory, mipmap
 * resources of another installed package, or PNGs under the app's assets. Component names map to
 * theme resource names through LauncherProvider.queryThemeResource. Per-icon lookups cache that
 * map in a static field on first use, while changeTheme queries it fresh. changeTheme saves the
 * new choice first, because loadThemeIcon reads the saved preferences on every call, and then
 * rewrites the stored icons in the favorites table.
 */
package com.dorletec.launcher.theme;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import com.android.launcher3.IconCache;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherProvider;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.ShortcutInfo;
import com.android.launcher3.Utilities;
import com.dorletec.launcher.ios7.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

public class ThemeHelp {
    /**
     * Preference keys under which saveTheme stores the ThemeInfo fields.
     */
    public final static String THEME_TYPE = "themeType";
    public final static String THEME_NAME = "themeName";
    public final static String THEME_FILE_PATH = "themeFilePath";
    public final static String THEME_PACKAGE = "themePackage";
    public final static String FOLDER_ICON="folder_icon";
    
    /**
     * Values of themeType; each one selects one branch of loadThemeIcon.
     */
    public final static int THEME_TYPE_FILE = 1;
    public final static int THEME_TYPE_APP = 2;
    public final static int THEME_TYPE_ASSET = 3;
    /**
     * Flattened component name to resource name, loaded on the first lookup and not reloaded in
     * this class; it stays null until loadThemeBitmap or getResourceName runs.
     */
    public static HashMap<String, String> themeResourceContent;

    /**
     * Holder of one theme choice; the fields read depend on themeType: filePath for the file and
     * asset types, packageName for the app type.
     */
    public static class ThemeInfo {
        public int themeType;
        public String filePath;
        public String themeName;
        public String packageName;
    }

    /**
     * Null fields are removed rather than skipped, so a value left by an earlier theme cannot
     * survive the save. commit writes synchronously, so a getThemeInfo call right after sees the
     * new values.
     */
    public static void saveTheme(Context context, ThemeInfo info) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(THEME_TYPE, info.themeType);
        if (info.filePath != null) {
            edit.putString(THEME_FILE_PATH, info.filePath);
        } else {
            edit.remove(THEME_FILE_PATH);
        }
        if (info.themeName != null) {
            edit.putString(THEME_NAME, info.themeName);
        } else {
            edit.remove(THEME_NAME);
        }
        if (info.packageName != null) {
            edit.putString(THEME_PACKAGE, info.packageName);
        } else {
            edit.remove(THEME_PACKAGE);
        }
        edit.commit();
    }

    /**
     * With nothing saved yet, this yields the file type and three null strings.
     */
    public static ThemeInfo getThemeInfo(Context context) {
        ThemeInfo info = new ThemeInfo();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        info.themeType = sp.getInt(THEME_TYPE, THEME_TYPE_FILE);
        info.themeName = sp.getString(THEME_NAME, null);
        info.packageName = sp.getString(THEME_PACKAGE, null);
        info.filePath = sp.getString(THEME_FILE_PATH, null);

        return info;
    }

    public static void saveIos6Wallpaper(Context context) {
        String assetPath = "theme/ios6/wallpaper.jpg";
        saveWallpaper(context, assetPath);
    }

    public static void saveIos7Wallpaper(Context context) {
        String assetPath = "theme/ios7/wallpaper.jpg";
        saveWallpaper(context, assetPath);
    }

    /**
     * Streams the asset straight into the system wallpaper. A missing asset or a failed set is
     * only printed, and the stream is closed in either case.
     */
    private static void saveWallpaper(Context context, String assetPath) {
        WallpaperManager wpm = (WallpaperManager) context.getSystemService(Context.WALLPAPER_SERVICE);
        InputStream is = null;
        try {
            is = context.getAssets().open(assetPath);
            wpm.setStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Selects the asset theme under theme/ios7 in this app's own package, and sets its wallpaper
     * before the choice is saved.
     */
    public static void saveDefaultTheme(Context context) {
        ThemeInfo info = new ThemeInfo();
        info.themeType = THEME_TYPE_ASSET;
        info.packageName = context.getPackageName();
        info.themeName = context.getResources().getString(R.string.ios7);
        info.filePath = "theme/ios7";
        ThemeHelp.saveIos7Wallpaper(context);

        ThemeHelp.saveTheme(context, info);
    }

    /**
     * The first update takes the icon type 2 mark off every row with item type 0. Rows whose
     * component has no icon in the new theme therefore lose the old mark. The loop then writes the
     * new bitmap and restores the mark only on rows that have one.
     */
    public static void changeTheme(IconCache mIconCache, Context context, ThemeInfo info) {
        ThemeHelp.saveTheme(context, info);
        HashMap<String, Bitmap> cnToBitmaps = loadThemeResources(context, mIconCache);

        LauncherProvider provider = LauncherAppState.getLauncherProvider();
        ContentValues values = new ContentValues();
        values.put(LauncherSettings.Favorites.ICON_TYPE, 0);
        provider.update(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION, values,
                LauncherSettings.Favorites.ITEM_TYPE + "=? and " + LauncherSettings.Favorites.ICON_TYPE + "=?",
                new String[] {
                        "0",
                        "2"
                });

        Cursor cursor = provider.query(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION, new String[] {
                LauncherSettings.Favorites.INTENT, LauncherSettings.Favorites._ID
        }, LauncherSettings.Favorites.ITEM_TYPE + "=?", new String[] {
                "0"
        }, null);
        try {

            if (cursor.moveToFirst()) {

                final int intentIndex = cursor.getColumnIndex(LauncherSettings.Favorites.INTENT);
                final int idIndex = cursor.getColumnIndex(LauncherSettings.Favorites._ID);

                do {
                    values.clear();
                    final String intentDescription = cursor.getString(intentIndex);
                    final int id = cursor.getInt(idIndex);

                    // The row's intent string is parsed for its component, whose flattened form is
                    // the key into cnToBitmaps; a row whose intent fails to parse is printed and
                    // skipped.
                    try {
                        Intent intent = Intent.parseUri(intentDescription, 0);
                        ComponentName componentName = intent.getComponent();
                        Bitmap bitmap = cnToBitmaps.get(componentName.flattenToString());
                        if (bitmap != null) {
                            ShortcutInfo.writeBitmap(values, bitmap);
                            values.put(LauncherSettings.Favorites.ICON_TYPE, 2);
                            provider.update(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION, values,
                                    LauncherSettings.Favorites._ID + " = ?", new String[] {
                                        id + ""
                                    });
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }

                } while (cursor.moveToNext());

            }
        } finally {
            cursor.close();
        }
        System.out.println(" ==>changeTheme 结束");
    }

    /**
     * Maps every component in the theme resource table to its bitmap. The bitmap is null when the
     * current theme has no icon for that component, and changeTheme skips those entries.
     */
    private static HashMap<String, Bitmap> loadThemeResources(Context context, IconCache mIconCache) {
        HashMap<String, String> cnToResNames = LauncherProvider.queryThemeResource(context);
        System.out.println(" loadThemeResources==>cnToResNames size=" + cnToResNames.size());
        HashMap<String, Bitmap> cnToBitmaps = new HashMap<String, Bitmap>();

        for (String cn : cnToResNames.keySet()) {
            String resName = cnToResNames.get(cn);
            Bitmap bitmap = loadThemeIcon(mIconCache, context, resName);
            cnToBitmaps.put(cn, bitmap);
        }
        System.out.println(" loadThemeResources==>cnToBitmaps size=" + cnToBitmaps.size());

        return cnToBitmaps;
    }

    /**
     * Returns null for a null component, for a component with no mapped resource name, or when the
     * current theme lacks that icon.
     */
    public static Bitmap loadThemeBitmap(IconCache mIconCache, Context context, ComponentName componentName) {
        if (componentName == null) {
            return null;
        }
        if (themeResourceContent == null) {
            themeResourceContent = LauncherProvider.queryThemeResource(context);
        }

        String resName = themeResourceContent.get(componentName.flattenToString());
        Bitmap bitmap = loadThemeIcon(mIconCache, context, resName);

        return bitmap;
    }
    
    /**
     * Resource names whose components isSystemApp reports as system apps.
     */
    private static ArrayList<String> SYSTEMAPPRESOURCES = new ArrayList<>(20);

    static {
        SYSTEMAPPRESOURCES.add("browser_theme");
        SYSTEMAPPRESOURCES.add("calculator_theme");
        SYSTEMAPPRESOURCES.add("calendar_theme");
        SYSTEMAPPRESOURCES.add("camera_theme");
        SYSTEMAPPRESOURCES.add("contacts_theme");
        SYSTEMAPPRESOURCES.add("deskclock_theme");
        SYSTEMAPPRESOURCES.add("dial_theme");
        SYSTEMAPPRESOURCES.add("download_theme");
        SYSTEMAPPRESOURCES.add("email_theme");
        SYSTEMAPPRESOURCES.add("gallery_theme");
        SYSTEMAPPRESOURCES.add("gmail_theme");
        SYSTEMAPPRESOURCES.add("google+_theme");
        SYSTEMAPPRESOURCES.add("google_theme");
        SYSTEMAPPRESOURCES.add("googledestination_theme");
        SYSTEMAPPRESOURCES.add("googlelatitude_theme");
        SYSTEMAPPRESOURCES.add("googlemaps_theme");
        SYSTEMAPPRESOURCES.add("googleplay_theme");
        SYSTEMAPPRESOURCES.add("googlesettings_theme");
        SYSTEMAPPRESOURCES.add("googlevoicesearch_theme");
        SYSTEMAPPRESOURCES.add("gtalk_theme");
        SYSTEMAPPRESOURCES.add("mms_theme");
        SYSTEMAPPRESOURCES.add("music_theme");
        SYSTEMAPPRESOURCES.add("quicksearch_theme");
        SYSTEMAPPRESOURCES.add("settings_theme");
        SYSTEMAPPRESOURCES.add("soundrecorder_theme");
        SYSTEMAPPRESOURCES.add("rockecplorer_theme");
        SYSTEMAPPRESOURCES.add("rockvideo_theme");
        SYSTEMAPPRESOURCES.add("video_theme");
    }

    /**
     * True only when the component maps to a resource name in SYSTEMAPPRESOURCES; a null or
     * unmapped component gives false.
     */
    public static boolean isSystemApp(Context context, ComponentName componentName) {
        String res=getResourceName(context, componentName);
        
        return res == null?false:SYSTEMAPPRESOURCES.contains(res);
    }
    
    public static String getResourceName(Context context, ComponentName componentName){
        if (componentName == null) {
            return null;
        }
        if (themeResourceContent == null) {
            themeResourceContent = LauncherProvider.queryThemeResource(context);
        }

        return themeResourceContent.get(componentName.flattenToString());
    }

    /**
     * Reads the saved theme on each call, so the result follows the last saved choice. Returns
     * null when resourceName is null or the icon cannot be found or decoded in the chosen source.
     */
    private static Bitmap loadThemeIcon(IconCache mIconCache, Context context, String resourceName) {
        if (resourceName == null) {
            return null;
        }
        Bitmap bitmap = null;
        ThemeInfo info = ThemeHelp.getThemeInfo(context);
        switch (info.themeType) {
        case THEME_TYPE_FILE: {
            String path = info.filePath;
            // For filePath themes/a and resourceName camera_theme, this yields
            // themes/a/camera_theme.png with Android's / separator.
            String iconPath = path + File.separator + resourceName + ".png";
            Bitmap temp = BitmapFactory.decodeFile(iconPath);
            if (temp != null) {
                bitmap = Utilities.createIconBitmap(temp, context);
            }
            break;
        }
        case THEME_TYPE_APP: {
            String packageName = info.packageName;
            PackageManager packageManager = context.getPackageManager();
            try {
                Resources resources = packageManager.getResourcesForApplication(packageName);
                if (resources != null) {
                    // getIdentifier searches the theme package's mipmap resources and returns 0
                    // when the name is absent, which leaves bitmap null. Any exception, such as
                    // the package not being installed, is swallowed with the same result.
                    final int resourceId = resources.getIdentifier(resourceName, "mipmap", packageName);
                    if (resourceId != 0) {
                        bitmap = Utilities.createIconBitmap(mIconCache.getFullResIcon(resources, resourceId), context);
                    }
                }
            } catch (Exception e) {
            }
            break;
        }
        case THEME_TYPE_ASSET: {
            String path = info.filePath;
            // Asset paths are relative to the app's assets; for the default theme, camera_theme
            // resolves to theme/ios7/camera_theme.png. An IOException from a missing file leaves
            // bitmap null.
            String iconPath = path + File.separator + resourceName + ".png";
            InputStream ins = null;
            try {
                ins = context.getAssets().open(iconPath);
                bitmap = BitmapFactory.decodeStream(ins);
                bitmap = Utilities.createIconBitmap(bitmap, context);
            } catch (IOException e) {

            } finally {
                if (ins != null) {
                    try {
                        ins.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
        }
        }

        return bitmap;
    }

	/**
	 * Looks up the fixed name folder_icon in the current theme, so the result is the same for any
	 * component; for the default theme that is theme/ios7/folder_icon.png.
	 */
	public static Bitmap loadThemeFolderIcon(IconCache mIconCache,
			Context context, ComponentName componentName) {
        Bitmap bitmap = loadThemeIcon(mIconCache, context, FOLDER_ICON);

		return bitmap;
	}
}

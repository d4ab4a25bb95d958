/*
 * Static helpers over two stores: the classifieds table of the launcher content provider, and
 * shared preferences. The default preferences hold a global "classified" flag and a per-language
 * "first recommendation update" flag. A private preferences file maps pages to categories, one key
 * per page built from a content-type prefix plus the page number, holding the category name.
 * setPageCategory writes those keys, getPageCategory reads one back into a Category, and
 * getPageOfCategory scans them to find the page for a category.
 */
package com.calvafen.launcher.common;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;

import com.calvafen.launcher.common.CategoryManager.Category;
import com.calvafen.launcher.common.services.ClassifiedInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RContentHelper {

    // Preferences
    private static final String PREFS = "rui_page_category_maps";
    private static final String PREFIX_CLASSIFY = "c_";
    private static final String PREFIX_RECOMMEND = "r_";

    public enum ContentType {
        Applications, Widgets, Classifieds, Recommends
    };

    /**
     * Returns null for a null context, otherwise a list that may be empty. Rows are those whose
     * category column equals -1; a row that throws while being built is skipped without stopping
     * the loop, and the cursor is closed in finally even if a column lookup throws.
     */
    public static List<ClassifiedInfo> getUnClassifiedInfos(Context context) {
        List<ClassifiedInfo> infos = null;
        if (context != null) {
            infos = new ArrayList<ClassifiedInfo>();
            final ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(RLauncherSettings.Classifieds.CONTENT_URI, null, RLauncherSettings.Classifieds.CATEGORY + " = " + -1,
                    null, null);
            try {
                final int idIndex = cursor.getColumnIndexOrThrow(RLauncherSettings.Classifieds._ID);
                final int titleIndex = cursor.getColumnIndexOrThrow(RLauncherSettings.Classifieds.TITLE);
                final int componentIndex = cursor.getColumnIndexOrThrow(RLauncherSettings.Classifieds.COMPONENT_NAME);
                final int flagsIndex = cursor.getColumnIndexOrThrow(RLauncherSettings.Classifieds.FLAGS);

                while (cursor.moveToNext()) {
                    try {
                        ClassifiedInfo appInfo = new ClassifiedInfo(
                                ComponentName.unflattenFromString(cursor.getString(componentIndex)));
                        appInfo.title = cursor.getString(titleIndex);
                        appInfo.flags = cursor.getInt(flagsIndex);
                        appInfo.setId(cursor.getLong(idIndex));
                        infos.add(appInfo);
                    } catch (Exception e) {
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return infos;
    }

    /**
     * Defaults to false when setClassified has never run; commit writes synchronously, so a read
     * right after setClassified sees the new value.
     */
    public static boolean isClassified(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("classified", false);
    }

    public static void setClassified(Context context, boolean classified) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();
        editor.putBoolean("classified", classified);
        editor.commit();
    }

    /**
     * Classifieds use "c_", Recommends "r_", and any other type no prefix, so Applications and
     * Widgets share keys; for example page 2 of Classifieds is stored under "c_2". The stored text
     * is read back with Category.valueOf, which throws for a string that names no constant.
     */
    public static void setPageCategory(Context context, int page, Category category, ContentType type) {
        if (context != null && category != null) {
            String prefix = "";
            if (type.equals(ContentType.Classifieds)) {
                prefix = PREFIX_CLASSIFY;
            } else if (type.equals(ContentType.Recommends)) {
                prefix = PREFIX_RECOMMEND;
            }
            SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            sp.edit().putString(prefix + page, String.valueOf(category)).commit();
        }
    }

    /**
     * Returns null for a null context or a page with no stored entry.
     */
    public static Category getPageCategory(Context context, int page, ContentType type) {
        Category category = null;
        if (context != null) {
            String prefix = "";
            if (type.equals(ContentType.Classifieds)) {
                prefix = PREFIX_CLASSIFY;
            } else if (type.equals(ContentType.Recommends)) {
                prefix = PREFIX_RECOMMEND;
            }
            SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String cateNmae = sp.getString(prefix + page, null);
            if (cateNmae != null) {
                category = Category.valueOf(cateNmae);
            }
        }
        return category;
    }

    /**
     * The scan bound is the number of entries in the whole file, across every prefix; with c_0,
     * c_1 and r_0 stored, size is 3 and keys c_0 to c_2 are checked. The first matching page wins,
     * and -1 means none matched or an argument was null.
     */
    public static int getPageOfCategory(Context context, Category category, ContentType type) {
        if (context != null && category != null) {
            String prefix = "";
            if (type.equals(ContentType.Classifieds)) {
                prefix = PREFIX_CLASSIFY;
            } else if (type == ContentType.Recommends) {
                prefix = PREFIX_RECOMMEND;
            }
            SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            int size = sp.getAll().size();
            for (int i = 0; i < size; i++) {
                String categoryName = sp.getString(prefix + i, null);
                if (category.name().equals(categoryName)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Builds an SQL selection joined by "or": ids {3, 7} give "_id=3 or _id=7". An empty array
     * gives an empty string and a null array gives null.
     */
    public static String getAppIdFilter(long[] ids) {
        if (ids != null) {
            StringBuilder filter = new StringBuilder();
            for (int i = 0; i < ids.length; i++) {
                if (i > 0) {
                    filter.append(" or ");
                }
                filter.append(BaseColumns._ID);
                filter.append("=");
                filter.append(ids[i]);
            }
            return filter.toString();
        }
        return null;
    }

    /**
     * The key starts with the current locale language, such as "en_firstRecUpdate", so each
     * language keeps its own flag, defaulting to false.
     */
    public static boolean getFirstRecUpdate(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String key = Locale.getDefault().getLanguage() + "_" + "firstRecUpdate";
        return prefs.getBoolean(key, false);
    }

    public static void setFirstRecUpdate(Context context, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();
        String key = Locale.getDefault().getLanguage() + "_" + "firstRecUpdate";
        editor.putBoolean(key, value);
        editor.commit();
    }
}

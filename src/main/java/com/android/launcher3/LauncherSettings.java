/*
 * Holds the column names, value codes and content URIs shared by code that reads or writes the
 * favorites table, so each cursor column and ContentValues key is spelled in one place. Favorites
 * extends BaseColumns, which adds the _id column.
 */
package com.android.launcher3;

import android.net.Uri;
import android.provider.BaseColumns;

/** The columns and URIs of the favorites table LauncherProvider serves. */
public class LauncherSettings {

    public static final class Favorites implements BaseColumns {
        /**
         * Both URIs name the same table and differ only in the notify query parameter.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + LauncherProvider.AUTHORITY
                + "/" + LauncherProvider.TABLE_FAVORITES + "?notify=true");
        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://"
                + LauncherProvider.AUTHORITY + "/" + LauncherProvider.TABLE_FAVORITES + "?notify=false");

        public static final String TITLE = "title";
        /** The Intent.toUri(0) of what the item starts. */
        public static final String INTENT = "intent";
        /** The id of the folder holding the item, or CONTAINER_DESKTOP. */
        public static final String CONTAINER = "container";
        /**
         * Stored in CONTAINER in place of a folder id for an item placed straight on the desktop.
         */
        public static final int CONTAINER_DESKTOP = -100;
        public static final String SCREEN = "screen";
        public static final String CELLX = "cellX";
        public static final String CELLY = "cellY";

        public static final String ITEM_TYPE = "itemType";
        /**
         * Codes stored in ITEM_TYPE.
         */
        public static final int ITEM_TYPE_APPLICATION = 0;
        public static final int ITEM_TYPE_FOLDER = 2;

        /** ICON_TYPE_RESOURCE reads ICON_PACKAGE and ICON_RESOURCE; any other type the ICON blob. */
        public static final String ICON_TYPE = "iconType";
        /**
         * Codes stored in ICON_TYPE; a row with 1 keeps its image as encoded bytes in ICON, while
         * 0 names a package and resource instead.
         */
        public static final int ICON_TYPE_RESOURCE = 0;
        public static final int ICON_TYPE_BITMAP = 1;
        public static final String ICON_PACKAGE = "iconPackage";
        public static final String ICON_RESOURCE = "iconResource";
        public static final String ICON = "icon";

        /** 1 keeps the item off the desktop. */
        public static final String HIDE = "hide";
    }
}

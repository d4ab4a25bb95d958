package com.calvafen.launcher.common;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Column names and content URIs for the classifieds and recommends tables served by
 * RLauncherProvider.
 */
public class RLauncherSettings {

    /**
     * Columns shared by both tables.
     */
    interface BaseRLauncherColumns extends BaseColumns {
        /**
         * The title of the item.
         * <P>Type: TEXT</P>
         */
        public static final String TITLE = "title";

        /**
         * The item which hide the label.
         * <P>Type: INTEGER</P>
         */
        public static final String HIDE_FLAG = "hideFlag";

        /**
         * The intent used to start the item.
         * <P>Type: TEXT</P>
         */
        public static final String COMPONENT_NAME = "component";

        /**
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String CATEGORY = "categoryCode";
    }

    /**
     * The URIs below are built during static initialization, so RLauncherProvider.getAuthority()
     * must already return its final value when this class first loads.
     */
    public static final class Classifieds implements BaseRLauncherColumns {

        /**
         * The content:// style URL for this table.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://"
                + RLauncherProvider.getAuthority() + "/classifieds?notify=true");

        /**
         * The content:// style URL for this table. When this Uri is used, no notification is sent if the content changes.
         */
        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://"
                + RLauncherProvider.getAuthority() + "/classifieds?notify=false");

        public static Uri getContentUri(long id, boolean notify) {
            return Uri.parse("content://" + RLauncherProvider.getAuthority() + "/classifieds/"
                    + id + "?notify=" + notify);
        }

        public static final String NEED_UPLOAD = "needUpload";

        /**
         * Launcher flags as integer value.
         */
        public static final String FLAGS = "flags";
    }

    /**
     * The recommends table. Like Classifieds, it builds its URIs from the provider authority when
     * the class loads.
     */
    public static final class Recommends implements BaseRLauncherColumns {

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.parse("content://"
                + RLauncherProvider.getAuthority() + "/recommends?notify=true");

        /**
         * The content:// style URL for a given row, identified by its id.
         */
        public static Uri getContentUri(long id, boolean notify) {
            return Uri.parse("content://" + RLauncherProvider.getAuthority() + "/recommends/" + id
                    + "?notify=" + notify);
        }

        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of items.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.androidbook.book";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single item.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.androidbook.book";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "modified DESC";

        /**
         * The bitmap of the item.
         * <P>Type: bitmap</P>
         */
        public static final String ICON = "icon";

        /**
         * The type of an icon:
         * 0:none
         * 1:image resource or drawable resource name.
         * 2:a Bitmap object in ICON key value.
         * <P>Type: INTEGER</P>
         */
        public static final int ICON_TYPE_DEFAULT = 0;

        public static final int ICON_TYPE_RESOURCE = 1;

        public static final int ICON_TYPE_BITMAP = 2;

        /**
         * The column that stores one of the three ICON_TYPE_* values above. ICON_TYPE_RESOURCE
         * pairs with ICON_RESOURCE, and ICON_TYPE_BITMAP pairs with ICON and SAVED.
         */
        public static final String ICON_TYPE = "iconType";

        /**
         * The image resource id of the item.
         * <P>Type: INTEGER</P>
         * @see #ICON_TYPE_RESOURCE
         */
        public static final String ICON_RESOURCE = "iconResource";

        /**
         * The saved icon of the item. It is filename of saved image.
         * <P>Type: String</P>
         * @see #ICON_TYPE_BITMAP
         */
        public static final String SAVED = "savedFile";

        /**
         * Type id of the item. It is integer value.
         * <P>Type: INTEGER</P>
         */
        public static final String RECOMMEND_TYPE = "recType";

        /**
         * Language of the item and its properties.
         * <P>Type: TEXT</P>
         */
        public static final String LANGUAGE = "language";

        /**
         * Country of the item and its properties.
         * <P>Type: TEXT</P>
         */
        public static final String COUNTRY = "country";

        /**
         * Version code of the item.
         * <P>Type: INTEGER</P>
         */
        public static final String VERSION_CODE = "versionCode";

        /**
         * Version of the item.
         * <P>Type: TEXT</P>
         */
        public static final String RECOMMEND_VERSION = "version";

        /**
         * The standard URL of downloading the item.
         * <P>Type: TEXT</P>
         */
        public static final String DOWNLOAD_URL = "dUrl";

        /**
         * The alternative URL of downloading the item.
         * <P>Type: TEXT</P>
         */
        public static final String DOWNLOAD_OPTION = "dOUrl";

        /**
         * Downloading state.
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String DOWNLOAD_STATE = "state";

        /**
         * Item type of a recommended entry.
         */
        public static final int ITEM_TYPE_RECOMMEND = 2;
    }
}

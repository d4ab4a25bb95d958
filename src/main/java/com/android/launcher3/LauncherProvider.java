/*
 * A ContentProvider over a single SQLite table, favorites. query, update and delete turn a URI
 * that names a row id into an _id clause joined to the caller's selection, while insert ignores
 * any id in the URI. Changes notify observers of the URI unless it carries notify=false. The
 * database helper creates the table and seeds it from the default workspace XML when the database
 * is first created, pointing folder children at the folder's new row id. queryThemeResource reads
 * a separate text resource and does not touch the database.
 */
package com.android.launcher3;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import com.calvafen.launcher.common.utils.XmlUtils;
import com.dorletec.launcher.ios7.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * The favorites table, seeded from R.xml.default_workspace when the database is first made, and
 * addressed as content://AUTHORITY/favorites[/ID][?notify=false].
 */
public class LauncherProvider extends ContentProvider {
    private static final String TAG = "LauncherProvider";
    static final String AUTHORITY = "com.dorletec.launcher.ios7.settings";
    static final String TABLE_FAVORITES = "favorites";
    private static final String DATABASE_NAME = "launcher.db";

    private SQLiteOpenHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        // SQLiteOpenHelper opens nothing yet; the database is created on the first
        // getReadableDatabase or getWritableDatabase call.
        mOpenHelper = new DatabaseHelper(getContext());
        // Registers this instance in LauncherAppState's weak reference, so other code can reach
        // the provider.
        LauncherAppState.setLauncherProvider(this);
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // A single path segment, favorites, means the whole table; favorites/ID means one row.
        return uri.getPathSegments().size() == 1 ? "vnd.android.cursor.dir/" + TABLE_FAVORITES
                : "vnd.android.cursor.item/" + TABLE_FAVORITES;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String[] where = where(uri, selection);
        Cursor c = mOpenHelper.getReadableDatabase().query(TABLE_FAVORITES, projection, where[0],
                args(where, selectionArgs), null, null, sortOrder);
        // Ties the cursor to the queried URI, so content observers can learn of later changes.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The URI is not consulted: every insert goes to the favorites table. SQLite reports a
        // failed insert as -1, which returns null without notifying.
        long rowId = mOpenHelper.getWritableDatabase().insert(TABLE_FAVORITES, null, values);
        if (rowId < 0) {
            return null;
        }
        notify(uri);
        // The returned URI is always the base table path plus the new row id.
        return ContentUris.withAppendedId(Uri.parse("content://" + AUTHORITY + "/" + TABLE_FAVORITES), rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] where = where(uri, selection);
        int count = mOpenHelper.getWritableDatabase().update(TABLE_FAVORITES, values, where[0],
                args(where, selectionArgs));
        // Observers hear only of changes that touched at least one row.
        if (count > 0) {
            notify(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] where = where(uri, selection);
        int count = mOpenHelper.getWritableDatabase().delete(TABLE_FAVORITES, where[0],
                args(where, selectionArgs));
        if (count > 0) {
            notify(uri);
        }
        return count;
    }

    /** The WHERE clause of a URI: its row id, if it names one, and the caller's selection. */
    private static String[] where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return new String[] {selection};
        }
        // For favorites/5 with selection "hide=?" the clause is "_id=? AND (hide=?)"; the
        // parentheses keep an OR in the caller's selection from escaping the id test.
        String clause = "_id=?" + (selection == null || selection.isEmpty() ? "" : " AND (" + selection + ")");
        // The id travels as the second element, so args can put it first among the bind values,
        // matching the leading _id=?.
        return new String[] {clause, uri.getPathSegments().get(1)};
    }

    private static String[] args(String[] where, String[] selectionArgs) {
        // With no id in the URI, the caller's arguments pass through unchanged, null included.
        if (where.length == 1) {
            return selectionArgs;
        }
        // Where {"_id=? AND (hide=?)", "5"} with arguments {"0"} gives {"5", "0"}; null arguments
        // give just {"5"}.
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = where[1];
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, n);
        }
        return args;
    }

    private void notify(Uri uri) {
        // No notify parameter, or any value other than exactly false, sends the change, so callers
        // opt out with ?notify=false.
        if (!"false".equals(uri.getQueryParameter("notify"))) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    /**
     * The component to theme resource name map of R.raw.theme: one "package/class name" pair a
     * line.
     */
    public static HashMap<String, String> queryThemeResource(Context context) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Read as UTF-8; the try-with-resources closes the stream on every path.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.theme), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line is trimmed and split on runs of whitespace. Blank lines and lines with
                // other than two tokens are skipped, and a repeated component keeps its last name.
                String[] pair = line.trim().split("\\s+");
                if (pair.length == 2) {
                    map.put(pair[0], pair[1]);
                }
            }
        } catch (IOException e) {
            // A read error returns the pairs read so far instead of failing the caller.
            Log.w(TAG, "Could not read the theme resources", e);
        }
        return map;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        private final Context mContext;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, 1);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // hide defaults to 0, so seeded and inserted rows pass loadWorkspace's hide filter
            // unless it is set otherwise.
            db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY, title TEXT, intent TEXT,"
                    + " container INTEGER, screen INTEGER, cellX INTEGER, cellY INTEGER,"
                    + " itemType INTEGER, iconType INTEGER, iconPackage TEXT, iconResource TEXT,"
                    + " icon BLOB, hide INTEGER NOT NULL DEFAULT 0)");
            // Seeding runs inside onCreate, so it happens only when the database file is first
            // created.
            loadFavorites(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /** Rows for each favorite and folder of R.xml.default_workspace, per R.styleable.Favorite. */
        private void loadFavorites(SQLiteDatabase db) {
            try (XmlResourceParser parser = mContext.getResources().getXml(R.xml.default_workspace)) {
                AttributeSet attrs = Xml.asAttributeSet(parser);
                XmlUtils.beginDocument(parser, "favorites");
                // Depth of the root favorites tag; the loop runs until that tag's end tag or the
                // end of the document, so the children nested in folders are read too.
                final int depth = parser.getDepth();
                long folderId = -1;
                int type;
                while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                        && type != XmlPullParser.END_DOCUMENT) {
                    // A closing folder tag resets folderId, so the favorites that follow go back
                    // on the desktop.
                    if (type == XmlPullParser.END_TAG && "folder".equals(parser.getName())) {
                        folderId = -1;
                    }
                    if (type != XmlPullParser.START_TAG) {
                        continue;
                    }
                    // The attributes of the current start tag, read through the Favorite
                    // styleable; the array is recycled at the end of the iteration.
                    TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.Favorite);
                    ContentValues values = new ContentValues();
                    values.put(LauncherSettings.Favorites.TITLE, a.getString(R.styleable.Favorite_title));
                    // Inside a folder the container is that folder's row id, which is how
                    // loadWorkspace later groups the members.
                    values.put(LauncherSettings.Favorites.CONTAINER, folderId == -1
                            ? LauncherSettings.Favorites.CONTAINER_DESKTOP : folderId);
                    // screen, x and y are stored as the attributes' strings; the INTEGER column
                    // affinity of SQLite turns numeric text into integers.
                    values.put(LauncherSettings.Favorites.SCREEN, a.getString(R.styleable.Favorite_screen));
                    values.put(LauncherSettings.Favorites.CELLX, a.getString(R.styleable.Favorite_x));
                    values.put(LauncherSettings.Favorites.CELLY, a.getString(R.styleable.Favorite_y));
                    if ("folder".equals(parser.getName())) {
                        values.put(LauncherSettings.Favorites.ITEM_TYPE, LauncherSettings.Favorites.ITEM_TYPE_FOLDER);
                        // Keeps the folder's new row id for the children that follow; if the
                        // insert fails it is -1 and those children go on the desktop.
                        folderId = db.insert(TABLE_FAVORITES, null, values);
                    } else {
                        ComponentName cn = new ComponentName(a.getString(R.styleable.Favorite_packageName),
                                a.getString(R.styleable.Favorite_className));
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.setComponent(cn);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        values.put(LauncherSettings.Favorites.INTENT, intent.toUri(0));
                        values.put(LauncherSettings.Favorites.ITEM_TYPE, LauncherSettings.Favorites.ITEM_TYPE_APPLICATION);
                        // Marked as a resource icon, but no icon package or resource is stored, so
                        // getShortcutInfo finds nothing there and falls through to the theme or
                        // app icon.
                        values.put(LauncherSettings.Favorites.ICON_TYPE, LauncherSettings.Favorites.ICON_TYPE_RESOURCE);
                        db.insert(TABLE_FAVORITES, null, values);
                    }
                    a.recycle();
                }
            } catch (XmlPullParserException | IOException e) {
                // A parse error stops the seeding but keeps the rows already inserted, so the
                // table can end up partly filled.
                Log.w(TAG, "Got exception parsing favorites.", e);
            }
        }
    }
}

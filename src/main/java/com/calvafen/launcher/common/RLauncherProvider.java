/*
 * Serves two SQLite tables, classifieds and recommends, through a content provider. Every call
 * turns its URI into a table name and WHERE clause through Where, and runs on the database that
 * DatabaseHelper opens, and creates on first use. Writes that changed something then notify
 * observers of the URI unless it asks not to. Queries register the URI on the cursor so it can
 * hear of later changes.
 */
package com.calvafen.launcher.common;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The classifieds and recommends tables (columns as RLauncherSettings names them), addressed as
 * content://AUTHORITY/TABLE[/ID][?notify=false].
 */
public class RLauncherProvider extends ContentProvider {
	/**
	 * SQLiteOpenHelper compares this with the stored version to choose between onCreate and
	 * onUpgrade.
	 */
	private static final String DATABASE_NAME = "rlauncher.db";
	private static final int DATABASE_VERSION = 1;

	private SQLiteOpenHelper mOpenHelper;

	public static String getAuthority() {
		return DeviceType.getAuthority();
	}

	@Override
	public boolean onCreate() {
		// The helper opens the database only on the first getReadableDatabase or
		// getWritableDatabase call, so onCreate does no disk work.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return uri.getPathSegments().size() == 1 ? RLauncherSettings.Recommends.CONTENT_TYPE
				: RLauncherSettings.Recommends.CONTENT_ITEM_TYPE;
	}

	/**
	 * The selection is put in parentheses after WHERE, so a caller may close them itself to add
	 * a GROUP BY (as RecIconsDownloadRunnable does).
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Where where = new Where(uri, selection, selectionArgs);
		Cursor c = mOpenHelper.getReadableDatabase().query(where.table, projection, where.clause,
				where.args, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Where where = new Where(uri, null, null);
		long rowId = mOpenHelper.getWritableDatabase().insert(where.table, null, values);
		// SQLiteDatabase.insert returns -1 on failure; then no URI is returned and nothing is
		// notified.
		if (rowId < 0) {
			return null;
		}
		Uri row = ContentUris.withAppendedId(
				Uri.parse("content://" + getAuthority() + "/" + where.table), rowId);
		notify(uri);
		return row;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Where where = new Where(uri, selection, selectionArgs);
		int count = mOpenHelper.getWritableDatabase().update(where.table, values, where.clause,
				where.args);
		// Observers hear only of updates that changed at least one row, and delete follows the
		// same rule.
		if (count > 0) {
			notify(uri);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Where where = new Where(uri, selection, selectionArgs);
		int count = mOpenHelper.getWritableDatabase().delete(where.table, where.clause, where.args);
		if (count > 0) {
			notify(uri);
		}
		return count;
	}

	private void notify(Uri uri) {
		// Any value other than the exact string "false", or no notify parameter at all, sends the
		// notice.
		if (!"false".equals(uri.getQueryParameter("notify"))) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
	}

	/** The table of a URI and the WHERE clause of its id and the caller's selection. */
	private static class Where {
		/**
		 * Set from the first path segment and checked against the two table names, so only those
		 * names reach SQL as a table.
		 */
		final String table;
		final String clause;
		final String[] args;

		Where(Uri uri, String selection, String[] selectionArgs) {
			table = uri.getPathSegments().get(0);
			if (!"classifieds".equals(table) && !"recommends".equals(table)) {
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
			// An empty selection counts as none. A given one is wrapped in parentheses so the AND
			// below cannot bind to only part of it.
			String sel = selection == null || selection.length() == 0 ? null : "(" + selection + ")";
			// An item URI pins the row by _id as the first ? and shifts the caller's arguments
			// after it: for .../recommends/5 with selection "state=?" and args {"1"}, the clause
			// is "_id=? AND (state=?)" and args is {"5", "1"}. Path segments after the id are
			// ignored.
			if (uri.getPathSegments().size() > 1) {
				String id = uri.getPathSegments().get(1);
				clause = "_id=?" + (sel == null ? "" : " AND " + sel);
				int n = selectionArgs == null ? 0 : selectionArgs.length;
				args = new String[n + 1];
				args[0] = id;
				if (n > 0) {
					System.arraycopy(selectionArgs, 0, args, 1, n);
				}
			} else {
				// On a table URI the caller's selection and args pass through unchanged; both may
				// be null, which selects every row.
				clause = sel;
				args = selectionArgs;
			}
		}
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file is first created; the column defaults fill any
			// value an insert leaves out.
			db.execSQL("CREATE TABLE classifieds (_id INTEGER PRIMARY KEY, title TEXT,"
					+ " hideFlag INTEGER DEFAULT 0, component TEXT, categoryCode INTEGER DEFAULT -1,"
					+ " needUpload INTEGER DEFAULT 0, flags INTEGER DEFAULT 0)");
			db.execSQL("CREATE TABLE recommends (_id INTEGER PRIMARY KEY, title TEXT,"
					+ " hideFlag INTEGER DEFAULT 0, component TEXT, categoryCode INTEGER,"
					+ " icon BLOB, iconType INTEGER, iconResource TEXT, savedFile TEXT,"
					+ " recType INTEGER, language TEXT, country TEXT, versionCode INTEGER,"
					+ " version TEXT, dUrl TEXT, dOUrl TEXT, state INTEGER, modified INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}

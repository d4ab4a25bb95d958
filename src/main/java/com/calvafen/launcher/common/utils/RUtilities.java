/*
 * Device and app helpers for the launcher. They cover: a network check; the device model; a device
 * identifier generated once and kept in Settings.System; this app's version; per-language update
 * timestamps and new-app flags in the default shared preferences; conversion of bitmaps to PNG
 * bytes and back for ContentValues; and a license built from the identifier and version code.
 * getLicense depends on getUUIDProperty and getVersionCode, so its input changes whenever the
 * stored identifier or the app version changes.
 */
package com.calvafen.launcher.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.calvafen.launcher.common.security.LicenseFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

public final class RUtilities {
	private static final String TAG = RUtilities.class.getSimpleName();
	/**
	 * Key under which the generated identifier is stored in Settings.System.
	 */
	private static final String KEY_UUID = "uuID";

	public static boolean isNetworkAvailable(Context context) {
		boolean result = false;

		if (context != null) {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager != null) {
				NetworkInfo info = manager.getActiveNetworkInfo();
				// isAvailable is checked, not isConnected, so a network that is available but not
				// yet connected still returns true.
				if ((info != null) && info.isAvailable()) {
					result = true;
				}
			}
		}

		return result;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * 获取设备唯一标识码
	 * 
	 * @param cx
	 */
	public static String getUUIDProperty( Context cx) {
		// Created lazily. The first call generates and stores a random UUID, then returns the
		// value read back from settings rather than the generated string.
		String uuIDStr = Settings.System.getString(cx.getContentResolver(), KEY_UUID);
		if (uuIDStr == null) {
			setUUIDProperty(cx);
			uuIDStr = Settings.System.getString(cx.getContentResolver(), KEY_UUID);
		}
		return uuIDStr;
	}

	/**
	 * 设置设备唯一标识码
	 * 
	 * @param cx
	 */
	private static void setUUIDProperty(Context cx) {
		// A random UUID string is 36 characters long, hyphens included. That is the length the
		// debug line prints.
		String uuIDStr = UUID.randomUUID().toString();

		Settings.System.putString(cx.getContentResolver(), KEY_UUID, uuIDStr);
		LogUtil.print(LogUtil.LOG_LEVEL.debug, TAG, "uuID = " + uuIDStr + " , length = " + uuIDStr.length());
	}

	public static int getVersionCode( Context cx) {
		// Stays -1 when the package lookup fails. getVersionName returns an empty string in the
		// same case.
		int verCode = -1;
		try {
			verCode = cx.getPackageManager().getPackageInfo(
					cx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.print(LogUtil.LOG_LEVEL.debug, TAG, e.getLocalizedMessage(), e);
		}
		return verCode;
	}

	public static String getVersionName( Context cx ) {
		String verName = "";
		try {
			verName = cx.getPackageManager().getPackageInfo(
					cx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.print(LogUtil.LOG_LEVEL.debug, TAG, e.getLocalizedMessage(), e);
		}
		return verName;
	}

	private static final String latelyUpdateTime = "latelyUpdateTime";

	/**
	 * Returns the last update time recorded for the current language.
	 */
	public static String getRecLastUpdateTime4Country( Context cx ) {
		SharedPreferences shared = PreferenceManager
				.getDefaultSharedPreferences(cx);
		// Keys are per language, for example en_latelyUpdateTime or zh_latelyUpdateTime, so
		// switching the locale reads a separate timestamp.
		String key = Locale.getDefault().getLanguage() + "_" + latelyUpdateTime;
		return shared.getString(key, "1");// Default is 1 milliseconds
	}

	/**
	 * Records the last update time for the current language.
	 * 
	 * @param millis
	 */
	public static boolean writeRecLastUpdateTime4Country(Context context,
			String millis) {
		SharedPreferences shared = PreferenceManager
				.getDefaultSharedPreferences(context);
		String key = Locale.getDefault().getLanguage() + "_" + latelyUpdateTime;
		// commit writes synchronously and returns whether the write succeeded.
		return shared.edit().putString(key, millis).commit();
	}

	public static boolean isUnderICS() {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Writes the bitmap as PNG bytes into values.
	 * 
	 * @param values
	 *            the values to write to
	 * @param key
	 *            The key under which to store the shortcut icon.
	 * @param icon
	 *            The icon to write.
	 */
	public static void writeBitmap(ContentValues values, String key,
			Bitmap icon) {
		// A null icon or key leaves values untouched. If flattening fails, a null value is stored
		// under the key.
		if (icon != null && key != null) {
			byte[] data = flattenBitmap(icon);
			values.put(key, data);
		}
	}

	static byte[] flattenBitmap( Bitmap bitmap) {
		// Try go guesstimate how much space the icon will take when serialized
		// to avoid unnecessary allocations/copies during the write.
		int size = bitmap.getWidth() * bitmap.getHeight() * 4;
		ByteArrayOutputStream out = new ByteArrayOutputStream(size);
		try {
			// The quality argument has no effect for the lossless PNG format.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			return out.toByteArray();
		} catch (IOException e) {
			LogUtil.print(LogUtil.LOG_LEVEL.debug, "Favorite", "Could not write icon", e);
			return null;
		}
	}

	/**
	 * Decodes a bitmap from a byte array.
	 * 
	 * @param cx
	 *            the context.
	 * @param data
	 *            is the byte array to decode.
	 * 
	 * @return The decoded bitmap, or null if cx or data is null.
	 */
	public static Bitmap createBitmap(Context cx, byte[] data) {
		Bitmap result = null;
		if (cx != null && data != null) {
			final int length = data.length;
			// decodeByteArray returns null when the bytes are not a decodable image.
			result = BitmapFactory.decodeByteArray(data, 0, length);
		}
		return result;
	}

	private static String getString(Context context, int resId) {
		String res = "";
		// A resId of -1 or a null context yields an empty string.
		if (resId != -1 && context != null) {
			res = context.getString(resId);
		}
		return res;
	}

	public static String getStringWithFormat(Context context, int resId, String format) {
		String str = getString(context, resId);
		// An empty resource string or a null format gives an empty result. Otherwise format fills
		// a single placeholder, so "Size %s" with "12" gives "Size 12".
		if (str.length() != 0 && format != null) {
			str = String.format(str, format);
		} else {
			str = "";
		}
		return str;
	}

	/**
	 * The component name itself is the preference key, stored in the same default preferences as
	 * the update times. removeNewInstalledApp deletes the key, so isNewInstalledApp then returns
	 * its default of false.
	 */
	public static boolean addNewInstalledApp(Context context, String componentName) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
		return shared.edit().putBoolean(componentName, true).commit();
	}

	public static boolean removeNewInstalledApp(Context context, String componentName) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
		return shared.edit().remove(componentName).commit();
	}

	public static boolean isNewInstalledApp(Context context, String componentName) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
		return shared.getBoolean(componentName, false);
	}

	public static String getLicense(Context cx) {
		String uuID = getUUIDProperty(cx);
		int version = getVersionCode(cx);
		// Joins the identifier and version code with a fixed separator. RuiLicenseFactory builds
		// the identical source string.
		String licenseSource = uuID + "^*#" + version;
		String license = new LicenseFactory().generateLicense(licenseSource);
		return license;
	}

}

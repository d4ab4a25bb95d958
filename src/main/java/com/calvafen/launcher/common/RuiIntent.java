/*
 * Maps the device type to the intent action strings that the launcher broadcasts or listens for,
 * and holds the intent extra keys that go with them. Each action class keeps one launcher's
 * strings, which differ only in their prefix. Every getter switches on the static
 * DeviceType.myDeviceType when it is called, so that field must be set before any getter runs. Any
 * device type not listed in a switch gets the mid action.
 */
package com.calvafen.launcher.common;

/**
 * For put your device constants here. for ex: intent action, uri, etc.
 * Currently intent constants only.
 */
public final class RuiIntent {
	
	/**
	 * The key string differs from the constant's name, so senders and receivers must both use the
	 * constant rather than a literal such as "title".
	 */
	public static final String EXTRA_TITLE = "appName";
	
	public static final String EXTRA_AUTO_MODE = "autoMode";
	
	public static final String EXTRA_DOWNLOAD_INFO = "downloadInfo";
	/**
	 * Paired with EXTRA_DOWNLOAD_INFO in the same intent; the key is the short word "replace", not
	 * a prefixed name.
	 */
	public static final String EXTRA_REPLACE_DOWNLOAD = "replace";
	
	public static final String EXTRA_DOWNLOAD_STATE = "downloadState";
	/**
	 * The download result travels under the key "savedPath", so a receiver reading this extra gets
	 * whatever the sender stored there under that key.
	 */
	public static final String EXTRA_DOWNLOAD_RESULT = "savedPath";
	
	public static final String EXTRA_NOTI_ID = "notiId";
	public static final String EXTRA_PACKAGE_NAME = "pkgName";
	
	public static final String EXTRA_CLASSIFY_FIRST = "isClassify_first";
	
	public static final String EXTRA_CLASSIFY_DATA = "classifiedData";
	
	/**
	 * Intent extras form one key-value map, so any other extra put under "state" in the same
	 * intent would overwrite this one.
	 */
	public static final String EXTRA_CLASSIFY_STATE = "state";
	
	/**
	 * Receivers match keys by exact string, so this key must be used exactly as written on both
	 * sides.
	 */
	public static final String EXTRA_NAVIGATION_VISIBLITY = "visiblity";
	public static final String EXTRA_NAVIGATION_CHANGE = "navChanges";
	public static final String EXTRA_SERVER_RESPONSE = "response";
	
	/**
	 * An inner class may declare static final fields holding compile-time constants, so these
	 * strings are reachable as ActionsForMid.X without an outer instance. Each getter's default
	 * branch reads from this class, so any new getter needs its constant here too.
	 */
	public class ActionsForMid {
		public static final String ACTION_RUI_COLLECT_APPS = "com.dorletec.mid.launcher.action.COLLECT_APPS";
		public static final String ACTION_DOWNLOAD_CANCEL = "com.dorletec.mid.launcher.action.DOWNLOAD_CANCEL";
		public static final String ACTION_DOWNLOAD_RUI = "com.dorletec.mid.launcher.action.DOWNLOAD_RUI";
		public static final String ACTION_SHOW_UPDATE = "com.dorletec.mid.launcher.action.SHOW_UPDATE";
		public static final String ACTION_RUI_UPDATE_REQUEST = "com.dorletec.mid.launcher.action.RUI_UPDATE_REQUEST";
		
		public static final String ACTION_DOWNLOAD = "com.dorletec.mid.launcher.action.DOWNLOAD";
		public static final String ACTION_DOWNLOAD_STATE_CHANGE = "com.dorletec.mid.launcher.action.DOWNLOAD_STATE_CHANGE";
		public static final String ACTION_INSTALL = "com.dorletec.mid.launcher.action.INSTALL";
		
		public static final String ACTION_CLASSIFY_START = "com.dorletec.mid.launcher.action.CLASSIFY_START";
		public static final String ACTION_CLASSIFY_FAIL = "com.dorletec.mid.launcher.action.CLASSIFY_FAIL";
	    public static final String ACTION_CLASSIFY_DONE = "com.dorletec.mid.launcher.action.CLASSIFY_DONE";
	    public static final String ACTION_CLASSIFY_DONE_GUIDE = "com.dorletec.mid.launcher.action.CLASSIFY_DONE_GUIDE";
	    public static final String ACTION_CLASSIFY_REQUEST = "com.dorletec.mid.launcher.action.CLASSIFY_REQUEST";
	    public static final String ACTION_RECOMMEND_UPDATE_DONE = "com.dorletec.mid.launcher.action.RECOMMEND_UPDATE_DONE";
	    public static final String ACTION_SET_NETWORK = "com.dorletec.mid.launcher.action.SET_NETWORK";
	}
	
	/**
	 * Besides the shared actions, this class has the recommend download, recommend update and app
	 * upgrade requests. It has no COLLECT_APPS or CLASSIFY_DONE_GUIDE entry.
	 */
	public class ActionsForTV {
		public static final String ACTION_DOWNLOAD_CANCEL = "com.dorletec.tv.launcher.action.DOWNLOAD_CANCEL";
		public static final String ACTION_DOWNLOAD_RUI = "com.dorletec.tv.launcher.action.DOWNLOAD_RUI";
		public static final String ACTION_DOWNLOAD_RECOMMEND = "com.dorletec.tv.launcher.action.DOWNLOAD_REC";
		public static final String ACTION_RUI_UPDATE_REQUEST = "com.dorletec.tv.launcher.action.RUI_UPDATE_REQUEST";
		public static final String ACTION_RECOMMEND_UPDATE_REQUEST = "com.dorletec.tv.launcher.action.RECOMMEND_UPDATE_REQUEST";
		public static final String ACTION_SHOW_UPDATE = "com.dorletec.tv.launcher.action.SHOW_UPDATE";
		public static final String ACTION_APP_UPGRADE_REQUEST = "com.dorletec.tv.launcher.action.APP_UPGRADE_REQUEST";
		
		public static final String ACTION_DOWNLOAD = "com.dorletec.tv.launcher.action.DOWNLOAD";
		public static final String ACTION_INSTALL = "com.dorletec.tv.launcher.action.INSTALL";
		public static final String ACTION_DOWNLOAD_STATE_CHANGE = "com.dorletec.tv.launcher.action.DOWNLOAD_STATE_CHANGE";
		
		public static final String ACTION_NAVIGATION_CHANGE = "com.dorletec.tv.launcher.action.NAVIGATION_CHANGE";
		public static final String ACTION_SET_NETWORK = "com.dorletec.tv.launcher.action.SET_NETWORK";
		
		public static final String ACTION_CLASSIFY_START = "com.dorletec.tv.launcher.action.CLASSIFY_START";
		public static final String ACTION_CLASSIFY_FAIL = "com.dorletec.tv.launcher.action.CLASSIFY_FAIL";
	    public static final String ACTION_CLASSIFY_DONE = "com.dorletec.tv.launcher.action.CLASSIFY_DONE";
	    public static final String ACTION_CLASSIFY_REQUEST = "com.dorletec.tv.launcher.action.CLASSIFY_REQUEST";
	    
	    public static final String ACTION_RECOMMEND_UPDATE_DONE = "com.dorletec.tv.launcher.action.RECOMMEND_UPDATE_DONE";
	}
	
	/**
	 * Mirrors the mid set under the phone prefix and also adds NAVIGATION_CHANGE and
	 * APP_UPGRADE_REQUEST, which the mid class lacks.
	 */
	public class ActionsForPhone {
		public static final String ACTION_RUI_COLLECT_APPS = "com.dorletec.phone.launcher.action.COLLECT_APPS";
		public static final String ACTION_DOWNLOAD_CANCEL = "com.dorletec.phone.launcher.action.DOWNLOAD_CANCEL";
		public static final String ACTION_DOWNLOAD_RUI = "com.dorletec.phone.launcher.action.DOWNLOAD_RUI";
		public static final String ACTION_SHOW_UPDATE = "com.dorletec.phone.launcher.action.SHOW_UPDATE";
		public static final String ACTION_RUI_UPDATE_REQUEST = "com.dorletec.phone.launcher.action.RUI_UPDATE_REQUEST";
		public static final String ACTION_APP_UPGRADE_REQUEST = "com.dorletec.phone.launcher.action.APP_UPGRADE_REQUEST";
		
		public static final String ACTION_DOWNLOAD = "com.dorletec.phone.launcher.action.DOWNLOAD";
		public static final String ACTION_DOWNLOAD_STATE_CHANGE = "com.dorletec.phone.launcher.action.DOWNLOAD_STATE_CHANGE";
		public static final String ACTION_INSTALL = "com.dorletec.phone.launcher.action.INSTALL";
		
		public static final String ACTION_NAVIGATION_CHANGE = "com.dorletec.phone.launcher.action.NAVIGATION_CHANGE";
		public static final String ACTION_SET_NETWORK = "com.dorletec.phone.launcher.action.SET_NETWORK";
		
		public static final String ACTION_CLASSIFY_START = "com.dorletec.phone.launcher.action.CLASSIFY_START";
		public static final String ACTION_CLASSIFY_FAIL = "com.dorletec.phone.launcher.action.CLASSIFY_FAIL";
	    public static final String ACTION_CLASSIFY_DONE = "com.dorletec.phone.launcher.action.CLASSIFY_DONE";
	    public static final String ACTION_CLASSIFY_DONE_GUIDE = "com.dorletec.phone.launcher.action.CLASSIFY_DONE_GUIDE";
	    public static final String ACTION_CLASSIFY_REQUEST = "com.dorletec.phone.launcher.action.CLASSIFY_REQUEST";
	    
	    public static final String ACTION_RECOMMEND_UPDATE_DONE = "com.dorletec.phone.launcher.action.RECOMMEND_UPDATE_DONE";
	}

	/**
	 * Holds only the three launcher8 strings; getAction4RUIUpdate returns the update request from
	 * here for all three Win8 device types.
	 */
	public class ActionsForMidWin8 {
		public static final String ACTION_RUI_COLLECT_APPS = "com.dorletec.mid.launcher8.action.COLLECT_APPS";
		public static final String ACTION_DOWNLOAD_RUI = "com.dorletec.mid.launcher8.action.DOWNLOAD_RUI";
		public static final String ACTION_RUI_UPDATE_REQUEST = "com.dorletec.mid.launcher8.action.RUI_UPDATE_REQUEST";
	}
	
	/**
	 * These three values are the same strings as in ActionsForMidWin8, so reading them from either
	 * class yields the same action.
	 */
	public class ActionsForTVWin8 {
		public static final String ACTION_RUI_COLLECT_APPS = "com.dorletec.mid.launcher8.action.COLLECT_APPS";
		public static final String ACTION_DOWNLOAD_RUI = "com.dorletec.mid.launcher8.action.DOWNLOAD_RUI";
		public static final String ACTION_RUI_UPDATE_REQUEST = "com.dorletec.mid.launcher8.action.RUI_UPDATE_REQUEST";
	}
	
	/**
	 * Also the same strings as ActionsForMidWin8, with the launcher8 prefix and not a phone one.
	 */
	public class ActionsForPhoneWin8 {
		public static final String ACTION_RUI_COLLECT_APPS = "com.dorletec.mid.launcher8.action.COLLECT_APPS";
		public static final String ACTION_DOWNLOAD_RUI = "com.dorletec.mid.launcher8.action.DOWNLOAD_RUI";
		public static final String ACTION_RUI_UPDATE_REQUEST = "com.dorletec.mid.launcher8.action.RUI_UPDATE_REQUEST";
	}

	// Pad types use the mid actions, phone types the phone actions and TV types the TV actions.
	public static String getAction4SetNetwork() {
		// The empty initial value is never returned, because every branch, the default included,
		// assigns ret before the break.
		String ret = "";
		// Case labels must be constant expressions, so the DeviceType constants are compile-time
		// values; the device type is read on every call and is not cached.
		switch (DeviceType.myDeviceType) {
		case DeviceType.DEVICE_PAD:
		case DeviceType.DEVICE_PAD_WIN8:
			ret = ActionsForMid.ACTION_SET_NETWORK;
			break;
		case DeviceType.DEVICE_PHONE:
		case DeviceType.DEVICE_PHONE_WIN8:
			ret = ActionsForPhone.ACTION_SET_NETWORK;
			break;
		case DeviceType.DEVICE_TV:
		case DeviceType.DEVICE_TV_WIN8:
			ret = ActionsForTV.ACTION_SET_NETWORK;
			break;
		default:
			// An unset or unknown device type falls back to the mid action rather than failing.
			ret = ActionsForMid.ACTION_SET_NETWORK;
			break;
		}
		return ret;
	}
	
	/**
	 * Same pairing as getAction4SetNetwork. For example, DEVICE_TV_WIN8 falls through to the TV
	 * case and gets the TV INSTALL action, not a launcher8 one.
	 */
	public static String getAction4Insatll() {
		String ret = "";
		switch (DeviceType.myDeviceType) {
		case DeviceType.DEVICE_PAD:
		case DeviceType.DEVICE_PAD_WIN8:
			ret = ActionsForMid.ACTION_INSTALL;
			break;
		case DeviceType.DEVICE_PHONE:
		case DeviceType.DEVICE_PHONE_WIN8:
			ret = ActionsForPhone.ACTION_INSTALL;
			break;
		case DeviceType.DEVICE_TV:
		case DeviceType.DEVICE_TV_WIN8:
			ret = ActionsForTV.ACTION_INSTALL;
			break;
		default:
			ret = ActionsForMid.ACTION_INSTALL;
			break;
		}
		return ret;
	}

	/**
	 * Returns the download state change action for the device's launcher. DEVICE_PHONE_WIN8 shares
	 * the case with DEVICE_PHONE and gets the phone string.
	 */
	public static String getAction4DownloadStateChange() {
		String ret = "";
		switch (DeviceType.myDeviceType) {
		case DeviceType.DEVICE_PAD:
		case DeviceType.DEVICE_PAD_WIN8:
			ret = ActionsForMid.ACTION_DOWNLOAD_STATE_CHANGE;
			break;
		case DeviceType.DEVICE_PHONE:
		case DeviceType.DEVICE_PHONE_WIN8:
			ret = ActionsForPhone.ACTION_DOWNLOAD_STATE_CHANGE;
			break;
		case DeviceType.DEVICE_TV:
		case DeviceType.DEVICE_TV_WIN8:
			ret = ActionsForTV.ACTION_DOWNLOAD_STATE_CHANGE;
			break;
		default:
			ret = ActionsForMid.ACTION_DOWNLOAD_STATE_CHANGE;
			break;
		}
		return ret;
	}

	/**
	 * Returns the cancel action for the launcher family; Win8 types use their non-Win8
	 * counterpart, since the Win8 classes have no cancel action.
	 */
	public static String getAction4DownloadCancel() {
		String ret = "";
		switch (DeviceType.myDeviceType) {
		case DeviceType.DEVICE_PAD:
		case DeviceType.DEVICE_PAD_WIN8:
			ret = ActionsForMid.ACTION_DOWNLOAD_CANCEL;
			break;
		case DeviceType.DEVICE_PHONE:
		case DeviceType.DEVICE_PHONE_WIN8:
			ret = ActionsForPhone.ACTION_DOWNLOAD_CANCEL;
			break;
		case DeviceType.DEVICE_TV:
		case DeviceType.DEVICE_TV_WIN8:
			ret = ActionsForTV.ACTION_DOWNLOAD_CANCEL;
			break;
		default:
			ret = ActionsForMid.ACTION_DOWNLOAD_CANCEL;
			break;
		}
		return ret;
	}

	/**
	 * Returns the plain DOWNLOAD action. The separate DOWNLOAD_RUI and DOWNLOAD_RECOMMEND
	 * constants have no getter here.
	 */
	public static String getAction4Download() {
		String ret = "";
		switch (DeviceType.myDeviceType) {
		case DeviceType.DEVICE_PAD:
		case DeviceType.DEVICE_PAD_WIN8:
			ret = ActionsForMid.ACTION_DOWNLOAD;
			break;
		case DeviceType.DEVICE_PHONE:
		case DeviceType.DEVICE_PHONE_WIN8:
			ret = ActionsForPhone.ACTION_DOWNLOAD;
			break;
		case DeviceType.DEVICE_TV:
		case DeviceType.DEVICE_TV_WIN8:
			ret = ActionsForTV.ACTION_DOWNLOAD;
			break;
		default:
			ret = ActionsForMid.ACTION_DOWNLOAD;
			break;
		}
		return ret;
	}

	/**
	 * Returns the classify failure action; unknown types get the mid string as in every getter.
	 */
	public static String getAction4ClassifyFail() {
		String ret = "";
		switch (DeviceType.myDeviceType) {
		case DeviceType.DEVICE_PAD:
		case DeviceType.DEVICE_PAD_WIN8:
			ret = ActionsForMid.ACTION_CLASSIFY_FAIL;
			break;
		case DeviceType.DEVICE_PHONE:
		case DeviceType.DEVICE_PHONE_WIN8:
			ret = ActionsForPhone.ACTION_CLASSIFY_FAIL;
			break;
		case DeviceType.DEVICE_TV:
		case DeviceType.DEVICE_TV_WIN8:
			ret = ActionsForTV.ACTION_CLASSIFY_FAIL;
			break;
		default:
			ret = ActionsForMid.ACTION_CLASSIFY_FAIL;
			break;
		}
		return ret;
	}
	
	/**
	 * Returns CLASSIFY_START for the device family; the request, done and fail actions each come
	 * from their own getter.
	 */
	public static String getAction4ClassifyStart() {
		String ret = "";
		switch (DeviceType.myDeviceType) {
		case DeviceType.DEVICE_PAD:
		case DeviceType.DEVICE_PAD_WIN8:
			ret = ActionsForMid.ACTION_CLASSIFY_START;
			break;
		case DeviceType.DEVICE_PHONE:
		case DeviceType.DEVICE_PHONE_WIN8:
			ret = ActionsForPhone.ACTION_CLASSIFY_START;
			break;
		case DeviceType.DEVICE_TV:
		case DeviceType.DEVICE_TV_WIN8:
			ret = ActionsForTV.ACTION_CLASSIFY_START;
			break;
		default:
			ret = ActionsForMid.ACTION_CLASSIFY_START;
			break;
		}
		return ret;
	}

	/**
	 * Returns CLASSIFY_DONE only. CLASSIFY_DONE_GUIDE, which exists for mid and phone, is not
	 * returned by any getter.
	 */
	public static String getAction4ClassifyDone() {
		String ret = "";
		switch (DeviceType.myDeviceType) {
		case DeviceType.DEVICE_PAD:
		case DeviceType.DEVICE_PAD_WIN8:
			ret = ActionsForMid.ACTION_CLASSIFY_DONE;
			break;
		case DeviceType.DEVICE_PHONE:
		case DeviceType.DEVICE_PHONE_WIN8:
			ret = ActionsForPhone.ACTION_CLASSIFY_DONE;
			break;
		case DeviceType.DEVICE_TV:
		case DeviceType.DEVICE_TV_WIN8:
			ret = ActionsForTV.ACTION_CLASSIFY_DONE;
			break;
		default:
			ret = ActionsForMid.ACTION_CLASSIFY_DONE;
			break;
		}
		return ret;
	}
	
	/**
	 * Despite the short name, this returns the CLASSIFY_REQUEST action, not CLASSIFY_START.
	 */
	public static String getAction4Classify() {
		String ret = "";
		switch (DeviceType.myDeviceType) {
		case DeviceType.DEVICE_PAD:
		case DeviceType.DEVICE_PAD_WIN8:
			ret = ActionsForMid.ACTION_CLASSIFY_REQUEST;
			break;
		case DeviceType.DEVICE_PHONE:
		case DeviceType.DEVICE_PHONE_WIN8:
			ret = ActionsForPhone.ACTION_CLASSIFY_REQUEST;
			break;
		case DeviceType.DEVICE_TV:
		case DeviceType.DEVICE_TV_WIN8:
			ret = ActionsForTV.ACTION_CLASSIFY_REQUEST;
			break;
		default:
			ret = ActionsForMid.ACTION_CLASSIFY_REQUEST;
			break;
		}
		return ret;
	}
	
	// The three Win8 types all use the mid win8 update action.
	public static String getAction4RUIUpdate() {
		String ret = "";
		switch (DeviceType.myDeviceType) {
		// Here each non-Win8 type has its own case, because the Win8 types no longer share a
		// branch with them.
		case DeviceType.DEVICE_PAD:
			ret = ActionsForMid.ACTION_RUI_UPDATE_REQUEST;
			break;
		case DeviceType.DEVICE_PHONE:
			ret = ActionsForPhone.ACTION_RUI_UPDATE_REQUEST;
			break;
		case DeviceType.DEVICE_TV:
			ret = ActionsForTV.ACTION_RUI_UPDATE_REQUEST;
			break;
		// Unlike the other getters, the Win8 types do not follow their phone, mid and TV
		// pairings here. All three send the update request with the launcher8 prefix.
		case DeviceType.DEVICE_PHONE_WIN8:
			ret = ActionsForMidWin8.ACTION_RUI_UPDATE_REQUEST;
			break;
		case DeviceType.DEVICE_PAD_WIN8:
			ret = ActionsForMidWin8.ACTION_RUI_UPDATE_REQUEST;
			break;
		case DeviceType.DEVICE_TV_WIN8:
			ret = ActionsForMidWin8.ACTION_RUI_UPDATE_REQUEST;
			break;
		// An unknown type gets the non-Win8 mid update request, not the launcher8 one. A Win8 type
		// must therefore match one of the three cases above to reach ActionsForMidWin8.
		default:
			ret = ActionsForMid.ACTION_RUI_UPDATE_REQUEST;
			break;
		}
		return ret;
	}

	/**
	 * Returns the RECOMMEND_UPDATE_DONE action using the same pairing as the other getters. For
	 * DEVICE_PAD_WIN8 it falls through to the pad case and returns the mid string.
	 */
	public static String getAction4RecDone() {
		String ret = "";
		switch (DeviceType.myDeviceType) {
		case DeviceType.DEVICE_PAD:
		case DeviceType.DEVICE_PAD_WIN8:
			ret = ActionsForMid.ACTION_RECOMMEND_UPDATE_DONE;
			break;
		case DeviceType.DEVICE_PHONE:
		case DeviceType.DEVICE_PHONE_WIN8:
			ret = ActionsForPhone.ACTION_RECOMMEND_UPDATE_DONE;
			break;
		case DeviceType.DEVICE_TV:
		case DeviceType.DEVICE_TV_WIN8:
			ret = ActionsForTV.ACTION_RECOMMEND_UPDATE_DONE;
			break;
		default:
			ret = ActionsForMid.ACTION_RECOMMEND_UPDATE_DONE;
			break;
		}
		return ret;
	}
	
}

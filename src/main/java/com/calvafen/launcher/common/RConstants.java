/*
 * Shared constants for a launcher's server exchanges and notifications: storage directories, the
 * server base address with the request paths appended to it, query-parameter and response-field
 * names, request and service selectors, and the integer codes used as message kinds and
 * classification results. Nothing here runs; the class only groups compile-time values, so the
 * numeric codes matter only by being distinct within the set they are compared against.
 */
package com.calvafen.launcher.common;

public final class RConstants {

    public static final String DOWNLOAD_DIR = "/data/data/*/downloads";
    public static final String EXT_DOWNLOAD_DIR = "/sdcards/rui_ics/downloads";;
    
    /**
     * It has no trailing slash and each request path below starts with one, so plain concatenation
     * gives a complete address.
     */
    public static final String SERVER_DNS = "http://launcher-data.example";
    /** Smart launcher data request service logic */
    public static final String CLASSIFY_REQUEST = "/classify/classify.html";
    /** Smart launcher version check service logic */
    public static final String CHECK_VER_REQUEST = "/client/check_rui_version.html";
    /** Recommended App update service logic */
    public static final String UPDATE_REQUEST = "/client/recapp_update_new.html";
    
    /**
     * It ends with a slash, so an icon name from the response can be appended directly.
     */
    public static final String SERVER_REC_ICON = "http://bcs.duapp.com/recicons/";

    public static final String KEY_LICENSE = "license";
    public static final String KEY_USER = "userLevel";
    public static final String KEY_UUID = "uuID";
    public static final String KEY_COUNT = "count";
    public static final String KEY_LANGUAGE = "language";
    /**
     * Same string as SEG_LATEST_UPDATE_TIME, so the stored key and the response field share one
     * name.
     */
    public static final String KEY_REC_LAST_UPDATE_TIME = "latelyUpdateTime";
    public static final String KEY_REC_POSITION = "position";
    /**
     * Equal to KEY_LANGUAGE, so both name the same entry in any map or request they are put into.
     */
    public static final String KEY_REC_LANGUAGE = "language";
    public static final String KEY_REC_COUNTRY = "country";
    public static final String KEY_REC_NATION = "nation";
    
    /** response key,  {@link String} */
    public static final String SEG_ROOT = "message";
    public static final String SEG_RESPONSE = "updateStrInfo";
        public static final String SEG_CLS = "className";
        public static final String SEG_PKG = "packageName";
        public static final String SEG_VER_CODE = "versionCode";
        public static final String SEG_CATE = "classify_index";
    
    public static final String SEG_ROOT_APPS = "recAppsInfo";
        public static final String SEG_ID = "id";
        public static final String SEG_TITLE = "title";
        public static final String SEG_REC_TYPE = "properties";
            public static final String SEG_DOWNLOAD = "downloadURL";
            public static final String SEG_DOWNLOAD_OPTION = "downloadURLTwo";
            public static final String SEG_ICON_URL = "iconName";
    public static final String SEG_UPDATE = "hasNewVersion";
    public static final String SEG_LATEST_UPDATE_TIME = "latelyUpdateTime";
    
    /**
     * Values 0 and 1 also appear among the REQUEST_ codes and the service codes below, so each set
     * is told apart only by the parameter or field that carries it.
     */
    public static final int TYPE_RUI_UPDATE = 0;
    public static final int TYPE_REC_UPDATE = 1;

    // URL请求标示位
    public static final int REQUEST_UPGRADE = 0x00;
    public static final int REQUEST_UPDATE = 0x01;
    public static final int REQUEST_CLASSIFY = 0x02;

    // 请求标识（参数传递）
    public static final int UPDATE_SERVICE = 1;
    public static final int REFRESH_SERVICE = 2;
    public static final int COLLECT_APPS_SERVICE = 3;

    // URL请求Msg
    public static final int MSG_INVALID_URL = 0x456;
    public static final int MSG_DOWNLOAD_START = 0x457;
    public static final int MSG_DOWNLOADING = 0x458;
    public static final int MSG_DOWNLOAD_DONE = 0x459;
    public static final int MSG_DOWNLOAD_FAIL = 0x45A;
    public static final int MSG_CLASSIFY = 0x45B;
    
    /**
     * These are 1505 and 1506, the same values as CLASSIFY_STATE_SUCCESS and
     * CLASSIFY_STATE_UNNECESSARY, so a message code and a classify state cannot be distinguished
     * in one switch.
     */
    public static final int MSG_CLASSIFY_UNNECESSARY = 0x5E1;
    public static final int MSG_CLASSIFY_FAILED = 0x5E2;
    
    public static final int MSG_UPDATE_START = 0x517;
    public static final int MSG_NO_UPDATE = 0x518;
    public static final int MSG_NEW_VER = 0x519;
    public static final int MSG_UPDATE_DONE = 0x51A;
    public static final int MSG_UPDATE_ING = 0x51B;
    public static final int MSG_UPDATE_FAIL = 0x51C;
    
    // 服务返回Code
    public static final int CLASSIFY_STATE_SUCCESS = 1505;
    public static final int CLASSIFY_STATE_UNNECESSARY = 1506;
    public static final int CLASSIFY_STATE_NO_RESPONSE = 1507;
    public static final int CLASSIFY_STATE_NO_CONTENT = 1508;
    public static final int CLASSIFY_STATE_FAILED_OTHER = 1509;
    public static final int CLASSIFY_STATE_START = 1510;
    public static final int CLASSIFY_STATE_ZERO = 1511;
    
    // 通知Msg
    public static final int MSG_NO_NETWORK = 0x57C;
    public static final int MSG_SER_ERROR = 0x57D;
    public static final int MSG_URL_ERROR = 0x57E;
    public static final int MSG_READ_ERROR = 0x57F;
    public static final int MSG_PARSE_ERROR = 0x580;
}

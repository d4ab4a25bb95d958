/*
 * Plain data holder for one recommended app: row id, placement fields, download state and
 * addresses, and a title that carries two language variants. setTitle splits the title at the
 * first | into a Chinese part and an English part. getTitleByLocale picks between them by the
 * locale's country and falls back to whichever part is not empty. Unset ids and positions default
 * to -1.
 */
package com.calvafen.launcher.common.tvupdaterec;

import android.content.ComponentName;
import android.content.Intent;

import java.util.Locale;

/**
 * 仅仅是数据类，不是进程
 */
class RecommendedItem {
	/**
	 * Id represents the unique item in the database.
	 */
	public long id = NO_ID;
	/**
	 * Same as RJsonData.
	 */
	public CharSequence title;
	public byte[] iconData;
	public boolean usingFallbackIcon;
	public boolean customIcon;
	public String iconResourceName;
	/**
	 * Intent associated with the item.
	 */
	Intent mIntent;
	public ComponentName componentName;
	public long container = NO_ID;
	public int screen = -1;
	public int cellX = -1;
    public int cellY = -1;
    int spanX = 1;
    int spanY = 1;
    /*
     * The available status.
     */
    public int status = STATUS_UNDOWNLOAD;
    public String saved;
	public String downloadUrl;//下载地址
	public String downloadOption;//候选地址
	public int versionCode;
	public int recType = -1;//应用类型，必备还是推荐
	public int category = NO_ID;//应用类别
	/**
	 * Item type: application,gadget,recommended etc
	 */
	int itemType;
    static final int NO_ID = -1;
	 /**
     * Indicates whether this item is a shortcut or not.
     */
    boolean isShortcut = false;
    
    /**
     * Indicates whether this item is a gesture or not.
     */
    boolean isGesture = false;
    
    public int notiId = NO_ID;
    
    /**
     * The value createInfo sets in RJsonData.recType for an essential entry; otherwise that field
     * stays 0.
     */
    public static final int ESSENTIAL_RECAPP = 1;
    
	public static final int STATUS_DOWNLOADING = 0;
	public static final int STATUS_DOWNLOADED = 1;
	public static final int STATUS_UNDOWNLOAD = -1;
    
	/**
	 * 简体中文
	 */
	CharSequence sCHTitle = "";
    /**
     * English
     */
	CharSequence enTitle = "";
	
	public RecommendedItem() {
	}
	
	public RecommendedItem(ComponentName cn) {
		this();
		setComponent(cn);
	}
	
	public void setComponent(ComponentName cn) {
		componentName = cn;
	}
	public ComponentName getComponent() {
		return componentName;
	}
	public String getPackage() {
		return componentName != null ? componentName.getPackageName() : "";
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	
	public long getId() {
		return id;
	}
	
	public void setTitle(CharSequence title) {
		this.title = title;
		initTitle(title);
	}
	
	/**
	 * A null or empty title leaves both parts unchanged. "A | B" gives "A" and "B"; "A|" gives "A"
	 * and an empty English part; a title without | goes whole, trimmed, to sCHTitle.
	 */
	private void initTitle(CharSequence title){
		if (title == null||title.length() == 0) {
			return;
		}
		String titleString = title.toString();
		final int length = titleString.length();
		final int loc = titleString.indexOf("|");
		if (loc == -1) {
			this.sCHTitle = titleString.trim();
			this.enTitle = "";
		} else {
			this.sCHTitle = titleString.substring(0, loc).trim();
			if (loc < (length-1)) {
				this.enTitle = titleString.substring(loc+1, length).trim();
			} else {
				this.enTitle = "";
			}
		}
	}
	
	/**
	 * A null locale returns the raw title. Country CN prefers sCHTitle and any other country
	 * enTitle, and an empty choice falls back to the other part, so "A|" yields "A" everywhere; if
	 * setTitle was never called, both parts are empty and so is the result.
	 */
	public CharSequence getTitleByLocale(Locale locale) {
		if (locale == null) {
			return this.title;
		}
		CharSequence temTitle = null;
		String country = locale.getCountry();
		if ("CN".equals(country)) {
			temTitle = this.sCHTitle;
		} else {
			temTitle = this.enTitle;
		}
		if (temTitle.length() == 0) {
			temTitle = this.sCHTitle;
		}
		if (temTitle.length() == 0) {
			temTitle = this.enTitle;
		}
		return temTitle;
	}
    public void setId(long id) {
        this.id = id;
    }
	
	public Intent getIntent() {
		return mIntent;
	}
}

/*
 * Holds one recommended app parsed from the server JSON and copies it into ContentValues for the
 * Recommends table. Both constructors pass through initComponent, so the ComponentName and the
 * package and class strings agree from the start; the setters change only their own field. The
 * TYPE_ constants are the outcomes getRecType assigns when it compares an entry with stored rows,
 * and id carries the matched row for a replace.
 */
package com.calvafen.launcher.common.tvupdaterec;

import android.content.ComponentName;
import android.content.ContentValues;

import com.calvafen.launcher.common.RLauncherSettings;

import java.util.Locale;

public final class RJsonData {
	public static final int TYPE_REPEAT = 0;//重复
	public static final int TYPE_NEW = 1;//全新
	public static final int TYPE_REPLACE = 2;//替换
	/**
	 * Id of an existing row, set only for TYPE_REPLACE; onAddToDatabase does not write it.
	 */
	public long id;
	public ComponentName component;
	public String pkgName;
	public String clsName;
	public String title;
	public String verCode;
	public int cateCode;
	//推荐应用的属性，是否为必备应用
	public int recType;
	public String iconUrl;
	public String downUrl;
	public String downOption;
	public String latestUpdateTime;
	
	public String getDownUrl() {
		return downUrl;
	}
	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}
	
	public RJsonData(ComponentName component){
		this.component = component;
		initComponent();
	}
	
	public RJsonData(String pkgName,String clsName){
		this.pkgName = pkgName;
		this.clsName = clsName;
		initComponent();
	}
	
	/**
	 * Fills whichever side is missing: a given ComponentName supplies pkgName and clsName,
	 * otherwise those two build the component.
	 */
	private void initComponent(){
		if (component == null) {
			component = new ComponentName(pkgName, clsName);
		} else {
			pkgName = component.getPackageName();
			clsName = component.getClassName();
		}
	}
	
	public ComponentName getComponentName(){
		return component;
	}
	
	public void setComponent(ComponentName component) {
		this.component = component;
	}
	public String getPkgName() {
		return pkgName;
	}
	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}
	public String getClsName() {
		return clsName;
	}
	public void setClsName(String clsName) {
		this.clsName = clsName;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	
	public int getCateCode() {
		return cateCode;
	}
	public void setCateCode(int cateCode) {
		this.cateCode = cateCode;
	}
	
	
	public String getVersion() {
		return verCode;
	}
	public void setVersion(String version) {
		this.verCode = version;
	}
	
	/**
	 * write the properties to the values
	 * @param values
	 */
	public void onAddToDatabase(ContentValues values) {
		// The flattened component has the form package/class, which the package LIKE match in
		// getRecType relies on.
		values.put(RLauncherSettings.Recommends.COMPONENT_NAME, component.flattenToString());
		values.put(RLauncherSettings.Recommends.TITLE, title);
		values.put(RLauncherSettings.Recommends.VERSION_CODE, verCode);
		values.put(RLauncherSettings.Recommends.CATEGORY, cateCode);
		values.put(RLauncherSettings.Recommends.RECOMMEND_TYPE, recType);
		values.put(RLauncherSettings.Recommends.DOWNLOAD_URL, downUrl);
		values.put(RLauncherSettings.Recommends.DOWNLOAD_OPTION, downOption);
		// Language and country come from the device default at write time, so deleteExcessApps,
		// which filters on language, only sees rows written under the current language.
		values.put(RLauncherSettings.Recommends.LANGUAGE, Locale.getDefault().
				getLanguage());
		values.put(RLauncherSettings.Recommends.COUNTRY, Locale.getDefault().
				getCountry());
	}
	
	/**
	 * Debug text of component, title, category code and download URL, one per line; null fields
	 * print as null.
	 */
	public String dump(){
		StringBuffer str = new StringBuffer();
		str.append(component);str.append("\n");
		str.append(title);str.append("\n");
		str.append(cateCode);str.append("\n");
		str.append(downUrl);str.append("\n");
		return str.toString();
	}
}

/*
 * Maps numeric category codes to a top-level Category or a localized name, and cuts a code to its
 * leading digits. A full code carries its top-level code, 101 to 106, above its last two digits.
 */
package com.calvafen.launcher.common;

import android.content.Context;
import android.content.res.Resources;

public class CategoryManager {
	
	public enum Category {
		/**
		 * 常用
		 */
		COMMON,
		/**
		 * 游戏
		 */
		GAME,
		/**
		 * 社交
		 */
		SOCIALITY,
		/**
		 * 视听
		 */
		MEDIA,
		/**
		 * 生活
		 */
		LIFE,
		/**
		 * 工具
		 */
		TOOL,
		/**
		 * 未知
		 */
		UNKNOWN
	}
	
	/**
	 * The six top-level codes that getCategory and getCategoryName recognise, plus -1, which
	 * getCategoryName names as other.
	 */
	public static final int[] TOP_CATOGORYS = {101,102,103,104,105,106, -1};
	
	/**
	 * 获取大类
	 * @param categoryCode
	 * @return
	 */
	public static Category getCategory(int categoryCode){
		Category category = Category.UNKNOWN;
		// Integer division drops the last two digits: 10305 gives 103, so SOCIALITY; a code with
		// no match, such as 999 giving 9, stays UNKNOWN.
		switch(categoryCode/100){
		case 101:
			category = Category.COMMON;
			break;
		case 102:
			category = Category.GAME;
			break;
		case 103:
			category = Category.SOCIALITY;
			break;
		case 104:
			category = Category.MEDIA;
			break;
		case 105:
			category = Category.LIFE;
			break;
		case 106:
			category = Category.TOOL;
			break;
		}
		return category;
	}
	
	/**
	 * 获取分类名
	 * @param context
	 * @param categoryCode
	 * @param isFullName 为true时categoryCode先除以100再取分类名
	 * @return
	 */
	public static String getCategoryName(Context context, int categoryCode, boolean isFullName){
		String categoryName;
		Resources res = context.getResources();
		if(isFullName){
			// With isFullName, 10405 becomes 104 and yields the media name; without it, 104 itself
			// must be passed.
			categoryCode = categoryCode / 100;
		}
		switch(categoryCode){
		case 101:
			categoryName = res.getString(R.string.apphome_common);
			break;
		case 102:
			categoryName = res.getString(R.string.apphome_game);
			break;
		case 103:
			categoryName = res.getString(R.string.apphome_social);
			break;
		case 104:
			categoryName = res.getString(R.string.apphome_media);
			break;
		case 105:
			categoryName = res.getString(R.string.apphome_life);
			break;
		case 106:
			categoryName = res.getString(R.string.apphome_tool);
			break;
		default:
			categoryName = res.getString(R.string.apphome_other);
			break;

		}
		return categoryName;
	}
	/**
	 * 获取categoryCode的前N位代码
	 * @param categoryCode
	 * @param N
	 * @return
	 */
	public static int getTopNCategoryCode(int categoryCode, int N){
		
		// Takes the first N characters of the decimal text: 10203 with N 3 gives 102. An N beyond
		// the digit count throws StringIndexOutOfBoundsException.
		String code = String.valueOf(categoryCode).substring(0, N);
		return Integer.valueOf(code);
	}
}

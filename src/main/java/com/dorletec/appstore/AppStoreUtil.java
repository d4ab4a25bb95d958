/*
 * Computes the grid item, icon and spacing sizes that the launcher's GridView uses, and scales
 * bitmaps to the icon size.
 */
package com.dorletec.appstore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;

/**
 * Grid metrics derived once from screen width. The singleton keeps the application context of the
 * first context it is given.
 */
public class AppStoreUtil {
	
	private final String TAG = AppStoreUtil.class.getSimpleName();
	private final boolean DEBUG = false;
	
	private static AppStoreUtil util;
	private Context context;
	
	public int iconSize;
	public int itemSize;
	
	/* GridView 的 Horizontal 和 Vertical Space. */
	public int hSpace;
	public int vSpace;
	
	public final int CELL_ROWS_COUNT = 4;
	
	public static final String LATELY_NAME = "excellent_folder";
	public static final String LATELYUPDATETIME = "lately_update_time";
	
	private AppStoreUtil(Context context){
		this.context = context.getApplicationContext();
		int maxSize = context.getResources().getDimensionPixelSize(
                R.dimen.max_item_size);
		DisplayMetrics m = context.getResources().getDisplayMetrics();
        // Worked example for a screen 1080 px wide: the first pass gives 270 and hSpace 27. Then
        // (1080 − 5·27)/4 = 236, unless max_item_size is smaller, which gives iconSize 165 and
        // vSpace 32.
        itemSize = m.widthPixels / CELL_ROWS_COUNT;
        /*左－右 间隔: itemSize / 10*/
        hSpace = (int) (itemSize * 0.1f);
        // Subtracts five gaps for four columns: one at each side and three between.
        itemSize = (m.widthPixels - (hSpace*(CELL_ROWS_COUNT+1)))/CELL_ROWS_COUNT;
        if (itemSize > maxSize) itemSize = maxSize;
        
        Log.v("StoreLog", " itemSize=" + itemSize);
        iconSize = (int) (itemSize*0.7f);
        /* 上-下 间隔: hSpace * 1.2*/
        vSpace = (int) (hSpace*1.2f);	
	}
	
	public static AppStoreUtil getInstance(Context context){
		// Later calls get the first instance and ignore their context, so sizes are not recomputed
		// if the screen width changes.
		if(util == null){
			util =new AppStoreUtil(context);
		}
		return util;
	}
	
	public Bitmap changeSize(Context context,Bitmap bitmap) {
		// Produces a filtered square bitmap, iconSize pixels on each side.
		Bitmap newbitmap = Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, true);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.isRecycled();
		}
		return newbitmap;
	}
	
	public Drawable bitmapToDrawable(Context context,Bitmap bitmap){
		Drawable d = new BitmapDrawable(context.getResources(), bitmap);
		return d;
	}
}

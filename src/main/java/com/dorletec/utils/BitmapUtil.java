/*
 * Rounds a bitmap's corners by drawing a rounded-rectangle mask and then drawing the bitmap
 * through it.
 */
package com.dorletec.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class BitmapUtil {

	/**
	 * A copy of the bitmap with its corners rounded to the radii rx and ry.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int rx, int ry) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), rx, ry, paint);
		// SRC_IN keeps the bitmap's pixels only where the anti-aliased mask was drawn, so the
		// corners outside it stay transparent; the source bitmap is not changed.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}
}

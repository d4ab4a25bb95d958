/*
 * Scales launcher icons to the square icon size the current device profile gives, so every
 * shortcut image comes out the same size. The Bitmap overload wraps its input in a BitmapDrawable
 * and hands off to the Drawable overload, which does the drawing.
 */
package com.android.launcher3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class Utilities {

    /** The bitmap at the launcher's icon size; one already that size is returned as it is. */
    public static Bitmap createIconBitmap(Bitmap icon, Context context) {
        int size = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile().iconSizePx;
        if (icon.getWidth() == size && icon.getHeight() == size) {
            // The input itself is returned, not a copy, so a caller must not recycle it as if it
            // were new.
            return icon;
        }
        return createIconBitmap(new BitmapDrawable(context.getResources(), icon), context);
    }

    /** The drawable drawn centred in a square of the icon size, keeping its aspect ratio. */
    public static Bitmap createIconBitmap(Drawable icon, Context context) {
        int size = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile().iconSizePx;
        int width = size;
        int height = size;
        int w = icon.getIntrinsicWidth();
        int h = icon.getIntrinsicHeight();
        // A drawable with no intrinsic size (-1) fills the whole square. Otherwise the longer side
        // gets the full size: with size 96 and a 200x100 drawable, height = 96*100/200 = 48 and
        // width stays 96, so left = 0 and top = (96-48)/2 = 24.
        if (w > 0 && h > 0) {
            if (w > h) {
                height = size * h / w;
            } else if (h > w) {
                width = size * w / h;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int left = (size - width) / 2;
        int top = (size - height) / 2;
        // This changes the passed drawable's bounds, and it keeps them after the call.
        icon.setBounds(left, top, left + width, top + height);
        icon.draw(canvas);
        // Detaches the canvas so it holds no reference to the returned bitmap.
        canvas.setBitmap(null);
        return bitmap;
    }
}

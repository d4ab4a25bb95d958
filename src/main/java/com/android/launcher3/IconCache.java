/*
 * Loads drawables at the density the ActivityManager reports for large launcher icons, and falls
 * back to the system's default app icon when a resource is missing.
 */
package com.android.launcher3;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/** Loads icons at the launcher's icon density. */
public class IconCache {
    private final int mIconDpi;

    IconCache(Context context) {
        // Read once, so every icon this cache loads uses the same density.
        mIconDpi = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getLauncherLargeIconDensity();
    }

    public Drawable getFullResDefaultActivityIcon() {
        return getFullResIcon(Resources.getSystem(), android.R.mipmap.sym_def_app_icon);
    }

    public Drawable getFullResIcon(Resources resources, int iconId) {
        Drawable d;
        try {
            // An unknown id throws NotFoundException; both that and a null drawable end at the
            // default icon.
            d = resources.getDrawableForDensity(iconId, mIconDpi);
        } catch (Resources.NotFoundException e) {
            d = null;
        }
        return d != null ? d : getFullResDefaultActivityIcon();
    }
}

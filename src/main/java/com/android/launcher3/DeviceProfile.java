/*
 * Reads the app icon size, in pixels, from the app's dimension resources once, when the profile is
 * built.
 */
package com.android.launcher3;

import android.content.Context;

import com.dorletec.launcher.ios7.R;

/** The sizes the desktop draws with on this device. */
public class DeviceProfile {
    public final int iconSizePx;

    DeviceProfile(Context context) {
        iconSizePx = context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
    }
}

/*
 * Builds one DeviceProfile from the context at construction and returns that same instance on
 * every call.
 */
package com.android.launcher3;

import android.content.Context;

/** Holds the device profile the desktop is laid out with. */
public class DynamicGrid {
    private final DeviceProfile mProfile;

    DynamicGrid(Context context) {
        mProfile = new DeviceProfile(context);
    }

    public DeviceProfile getDeviceProfile() {
        return mProfile;
    }
}

/*
 * Shadow of WallpaperManager that keeps the bytes of the last stream passed to setStream in a
 * static field a test can read.
 */
package com.dorletec.launcher.ios7;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/**
 * The device's wallpaper service: keeps the last wallpaper set. Robolectric 4.18.1's own
 * WallpaperManager shadow names a class that SDK 35 lacks and cannot load there.
 */
@Implements(WallpaperManager.class)
public class WallpaperStore {
    /**
     * Static, so shared across tests; null until something is set, and each setStream replaces it.
     */
    public static byte[] wallpaper;

    @Implementation
    protected void setStream(InputStream data) throws IOException {
        wallpaper = data.readAllBytes();
    }
}

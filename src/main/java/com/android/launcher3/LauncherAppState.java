/*
 * A lazily built singleton that holds the DynamicGrid, the IconCache and the LauncherModel. All
 * three are made from a static application context, which must be set first. It also keeps a weak
 * reference to the running LauncherProvider.
 */
package com.android.launcher3;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * The launcher's process-wide state: the model, the icon cache and the device grid, made from the
 * application context LauncherApplication gives.
 */
public class LauncherAppState {
    private static Context sContext;
    private static LauncherAppState INSTANCE;
    /**
     * Weak, so this static field alone does not keep the provider object reachable.
     */
    private static WeakReference<LauncherProvider> sLauncherProvider;

    private final IconCache mIconCache;
    private final LauncherModel mModel;
    private final DynamicGrid mDynamicGrid;

    /** A new application context starts a new state. */
    public static void setApplicationContext(Context context) {
        // Stores the application context rather than the caller's, so keeping it in a static field
        // does not hold an activity.
        sContext = context.getApplicationContext();
        // Dropping the instance makes the next getInstance rebuild everything from the new
        // context.
        INSTANCE = null;
    }

    public static synchronized LauncherAppState getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LauncherAppState();
        }
        return INSTANCE;
    }

    private LauncherAppState() {
        mDynamicGrid = new DynamicGrid(sContext);
        mIconCache = new IconCache(sContext);
        // The model shares this cache, so the icons it loads use the same density.
        mModel = new LauncherModel(mIconCache);
    }

    public Context getContext() {
        return sContext;
    }

    public LauncherModel getModel() {
        return mModel;
    }

    public IconCache getIconCache() {
        return mIconCache;
    }

    public DynamicGrid getDynamicGrid() {
        return mDynamicGrid;
    }

    static void setLauncherProvider(LauncherProvider provider) {
        sLauncherProvider = new WeakReference<LauncherProvider>(provider);
    }

    public static LauncherProvider getLauncherProvider() {
        return sLauncherProvider.get();
    }
}

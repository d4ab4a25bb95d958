package com.dorletec.launcher.ios7;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

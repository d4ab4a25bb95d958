/*
 * Robolectric shadow of ContextImpl that relaxes two behaviours so the app's older calls work
 * under test.
 */
package com.dorletec.launcher.ios7;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Two places where Robolectric's ContextImpl differs from the platform the app runs on:
 * it refuses every implicit service intent, where the platform refuses them only for apps that
 * target above KitKat (the app targets 19); and it hands the result of an ordered broadcast to
 * the receiver on the sender's thread, so several sent from a worker before the main looper runs
 * finish one result twice. The platform delivers them one at a
 * time; the app reads no ordered results, so they go out as plain broadcasts, in order.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class LegacyServiceIntents extends ShadowContextImpl {
    @Override
    protected void validateServiceIntent(Intent service) {
        // KITKAT is 19, so with the app's target of 19 the check is skipped and implicit service
        // intents pass; a target of 20 or more brings the check back.
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion
                > Build.VERSION_CODES.KITKAT) {
            super.validateServiceIntent(service);
        }
    }

    @Override
    @Implementation
    protected void sendOrderedBroadcast(Intent intent, String receiverPermission) {
        // This overload takes no result receiver or initial data, so sending it as a plain
        // broadcast drops no result the caller could read.
        sendBroadcast(intent, receiverPermission);
    }
}

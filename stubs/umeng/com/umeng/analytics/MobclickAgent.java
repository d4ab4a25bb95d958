/*
 * Stand-in for the analytics SDK's MobclickAgent (an outside analytics service that is not
 * rebuilt): it only logs the events the launcher reports. Nothing is sent.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
        Log.i("MobclickAgent", "event " + eventId);
    }
}

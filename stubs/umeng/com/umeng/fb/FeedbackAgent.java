/*
 * Stand-in for the feedback SDK's FeedbackAgent (an outside feedback service that is not
 * rebuilt): it opens the stand-in feedback screen, so a tap is seen to arrive. Nothing is sent.
 */
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {
    private final Context mContext;

    public FeedbackAgent(Context context) {
        mContext = context;
    }

    public void startFeedbackActivity() {
        mContext.startActivity(new Intent(mContext, FeedbackActivity.class));
    }
}

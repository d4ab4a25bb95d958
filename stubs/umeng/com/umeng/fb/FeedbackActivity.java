/*
 * Stand-in feedback screen of the feedback SDK (an outside service that is not rebuilt): a plain
 * screen that says so. Nothing is sent.
 */
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class FeedbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Feedback (stand-in): nothing is sent.");
        setContentView(text);
    }
}

/*
 * The desktop view of a folder; after inflation it keeps a reference to its name label, which
 * Launcher sets directly through the public field.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorletec.launcher.ios7.R;

/** A folder on the desktop: its preview icon over its name. */
public class IosFolderIcon extends LinearLayout {
    /**
     * Set in onFinishInflate, so it stays null on an instance built in code rather than inflated
     * from a layout.
     */
    public TextView mFolderName;

    public IosFolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mFolderName = (TextView) findViewById(R.id.folder_icon_name);
    }

    /** Hides the name while the folder opens below it, keeping its place. */
    public void setTextVisible(boolean visible) {
        mFolderName.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}

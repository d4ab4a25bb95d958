/*
 * The content view of an open folder. After inflation it finds its name field and shortcut
 * container, and bind fills them from a FolderInfo with shortcut views that Launcher builds.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dorletec.launcher.ios7.R;

/** The content RuiFolder opens: the folder's name and its shortcuts. */
public class IosFolder extends LinearLayout {
    private EditText mFolderName;
    private ViewGroup mContent;

    public IosFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mFolderName = (EditText) findViewById(R.id.folder_name);
        mContent = (ViewGroup) findViewById(R.id.folder_content);
    }

    /**
     * Only adds views, so each opening needs a freshly inflated folder, which Launcher.onClick
     * provides. It must run after onFinishInflate, which sets the two fields it uses.
     */
    void bind(FolderInfo info, Launcher launcher) {
        mFolderName.setText(info.title);
        for (ShortcutInfo shortcut : info.contents) {
            mContent.addView(launcher.createShortcut(mContent, shortcut));
        }
    }

    /** Ends an edit of the name, as the folder closes. */
    public void dismissEditingName() {
        mFolderName.clearFocus();
    }
}

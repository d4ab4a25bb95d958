/*
 * The home screen activity. onCreate wires up the layout and takes the shared model. Every
 * onResume clears the workspace and rebuilds one view per desktop item from
 * LauncherModel.loadWorkspace; a folder gets an IosFolderIcon with the theme background and its
 * first shortcut's icon. Each view carries its ItemInfo as its tag, and onClick acts on that tag:
 * a shortcut's intent is started, while a folder gets a freshly inflated IosFolder, measured to
 * the drag layer's width, handed to the RuiFolder. Back closes an open folder.
 */
package com.android.launcher3;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.launcher3.setting.SettingsActivity;
import com.dorletec.launcher.ios7.R;
import com.dorletec.launcher.theme.ThemeHelp;

/**
 * The home screen: the desktop bound from LauncherModel, a tap starting a shortcut or opening a
 * folder in the RuiFolder.
 */
public class Launcher extends Activity implements View.OnClickListener {
    private LauncherModel mModel;
    private ViewGroup mWorkspace;
    private DragLayer mDragLayer;
    private RuiFolder mRuiFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LauncherPreferenceSettings.init(this);
        // getInstance builds the shared state from the context given to
        // LauncherAppState.setApplicationContext, so that call must come before this activity
        // starts.
        mModel = LauncherAppState.getInstance().getModel();
        setContentView(R.layout.launcher);
        mDragLayer = (DragLayer) findViewById(R.id.drag_layer);
        mWorkspace = (ViewGroup) findViewById(R.id.workspace);
        mRuiFolder = (RuiFolder) findViewById(R.id.iosfolder);
        // Hands the RuiFolder the root layer before any folder can be opened.
        mRuiFolder.setDragLayer(mDragLayer);
        findViewById(R.id.desktop_settings_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Launcher.this, SettingsActivity.class));
            }
        });
    }

    /** Binds again on every resume, so changes made elsewhere show. */
    @Override
    protected void onResume() {
        super.onResume();
        // Clears the previous binding first; without this, each resume would append another copy
        // of the desktop.
        mWorkspace.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        // Loaded once per bind and shared by all folder icons; a null result leaves the layout's
        // own background.
        Bitmap folderIcon = ThemeHelp.loadThemeFolderIcon(LauncherAppState.getInstance().getIconCache(), this, null);
        // loadWorkspace queries the provider on this thread and returns only desktop items, in
        // screen, row and column order, with folder members already inside their FolderInfo.
        for (ItemInfo item : mModel.loadWorkspace(this)) {
            View view;
            if (item instanceof FolderInfo) {
                IosFolderIcon icon = (IosFolderIcon) inflater.inflate(R.layout.iosfolder_icon, mWorkspace, false);
                icon.mFolderName.setText(item.title);
                ImageView preview = (ImageView) icon.findViewById(R.id.icon);
                if (folderIcon != null) {
                    preview.setBackground(new BitmapDrawable(getResources(), folderIcon));
                }
                // An empty folder keeps the layout's image; otherwise its first shortcut's icon is
                // the preview.
                if (!((FolderInfo) item).contents.isEmpty()) {
                    preview.setImageBitmap(((FolderInfo) item).contents.get(0).getIcon());
                }
                icon.setTag(item);
                icon.setOnClickListener(this);
                view = icon;
            } else {
                // Every item from loadWorkspace that is not a folder is a ShortcutInfo, so this
                // cast holds.
                view = createShortcut(mWorkspace, (ShortcutInfo) item);
            }
            mWorkspace.addView(view);
        }
    }

    View createShortcut(ViewGroup parent, ShortcutInfo info) {
        TextView view = (TextView) getLayoutInflater().inflate(R.layout.application, parent, false);
        view.setText(info.title);
        view.setCompoundDrawablesWithIntrinsicBounds(null,
                new BitmapDrawable(getResources(), info.getIcon()), null, null);
        // onClick reads this tag to tell a shortcut from a folder.
        view.setTag(info);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof ShortcutInfo) {
            try {
                startActivity(((ShortcutInfo) tag).intent);
            } catch (ActivityNotFoundException | SecurityException e) {
                Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            }
        } else if (tag instanceof FolderInfo && !mRuiFolder.isFolderOpen()) {
            // Inflates a new IosFolder for each opening, because bind only appends views; the
            // click is ignored while a folder is already open.
            IosFolder folder = (IosFolder) getLayoutInflater().inflate(R.layout.ios_user_folder, null);
            folder.bind((FolderInfo) tag, this);
            // Exact width of the drag layer with unbounded height, so the measured height is the
            // folder's full content height, which is passed to openFolder.
            folder.measure(View.MeasureSpec.makeMeasureSpec(mDragLayer.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            mRuiFolder.openFolder(v, folder, folder.getMeasuredHeight());
        }
    }

    @Override
    public void onBackPressed() {
        // With no folder open, back does nothing here.
        if (mRuiFolder.isFolderOpen()) {
            mRuiFolder.closeFolder();
        }
    }
}

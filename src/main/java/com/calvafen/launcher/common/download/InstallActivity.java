/*
 * Reads the download info from its intent, starts installing the file it names, and finishes at
 * once without showing anything of its own.
 */
package com.calvafen.launcher.common.download;

import android.app.Activity;
import android.os.Bundle;

import com.calvafen.launcher.common.RuiIntent;
import com.calvafen.launcher.common.utils.FileUtil;

import java.io.File;

/**
 * Handles the install action (RuiIntent.getAction4Insatll()): installs the file the download saved.
 */
public class InstallActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DownloadInfo info = getIntent().getParcelableExtra(RuiIntent.EXTRA_DOWNLOAD_INFO);
		// Missing info or content just closes the activity; the content is expected to be a File.
		if (info != null && info.getContent() != null) {
			FileUtil.installApkFromFile(this, (File) info.getContent());
		}
		finish();
	}
}

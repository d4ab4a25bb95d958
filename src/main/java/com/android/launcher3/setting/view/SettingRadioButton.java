/*
 * Lets the user pick between the two bundled themes and apply the choice. The view reads the saved
 * theme when it is inflated and keeps the pending choice in type (1 or 2). The save button
 * compares that choice with the saved theme. If they differ, a worker thread applies the theme
 * while a progress dialog shows, through messages posted to a Handler. The process then exits.
 */
package com.android.launcher3.setting.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorletec.launcher.ios7.R;
import com.dorletec.launcher.theme.ThemeHelp;
import com.dorletec.launcher.theme.ThemeHelp.ThemeInfo;

public class SettingRadioButton extends LinearLayout implements View.OnClickListener{
	
	private CheckBox IOS6;
	private CheckBox IOS7;
	private RelativeLayout itemIOS6;
	private RelativeLayout itemIOS7;
	/**
	 * Holds 1 or 2 once resolved. It stays 0 if the saved theme name matches neither string, and
	 * then neither box is checked.
	 */
	private int type;
	private int typeIos6 = 1;
	private int typeIos7 = 2;
	/**
	 * Built once in onFinishInflate, then shown and dismissed by the handler.
	 */
	private ProgressDialog dialog;
	private final int WHAT_START=0;
	private final int WHAT_END=1;
	/**
	 * Blocks a new theme change while one is running; it is cleared only when WHAT_END is handled.
	 */
	private boolean isChanging;

	public SettingRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);	
	}
	
	@Override
	protected void onFinishInflate() {	
		super.onFinishInflate();	
		itemIOS6=(RelativeLayout) findViewById(R.id.styleIos6);
		itemIOS7=(RelativeLayout) findViewById(R.id.styleIos7);
		itemIOS6.setOnClickListener(this);
		itemIOS7.setOnClickListener(this);
		IOS6 = (CheckBox) findViewById(R.id.checkBox1);
		IOS7 = (CheckBox) findViewById(R.id.checkBox2);	
		ThemeInfo themeInfo = ThemeHelp.getThemeInfo(getContext());
		if(themeInfo.themeName.equals(getContext().getResources().getString(R.string.ios6)))	{
			type =typeIos6;
			IOS6.setChecked(true);
			IOS7.setChecked(false);
			IOS7.setVisibility(View.INVISIBLE);			
		}else if (themeInfo.themeName.equals(getContext().getResources().getString(R.string.ios7))) {			
			type = typeIos7;
			IOS6.setChecked(false);
			IOS6.setVisibility(View.INVISIBLE);			
			IOS7.setChecked(true);
		}	
		// The boxes only show the state; taps go to the two rows.
		IOS6.setClickable(false);
		IOS7.setClickable(false);
		dialog = new ProgressDialog(getContext());
		dialog.setTitle(R.string.setting_warmtip);
		dialog.setMessage(getContext().getResources().getString(R.string.setting_message));
	}
	
	/**
	 * Re-reads the saved theme on each call and returns -1 for an unrecognised name, so a save is
	 * then never treated as a no-op.
	 */
	private int getType() {
		ThemeInfo themeInfo = ThemeHelp.getThemeInfo(getContext());
		int type = -1;
		if(themeInfo.themeName.equals(getContext().getResources().getString(R.string.ios6))){
			type =typeIos6;
		} else if (themeInfo.themeName.equals(getContext().getResources().getString(R.string.ios7))) {			
			type = typeIos7;
		} 
		return type;
	}

	@Override
	public void onClick(View v) {
		// The tapped row becomes the choice; tapping the row already selected keeps it.
		IOS6.setChecked(v == itemIOS6);
		IOS6.setVisibility(IOS6.isChecked()?View.VISIBLE : View.INVISIBLE);
		IOS7.setChecked(v == itemIOS7);
		IOS7.setVisibility(IOS7.isChecked()?View.VISIBLE : View.INVISIBLE);
		// The type is derived from the iOS6 box. For example, tapping itemIOS7 unchecks and hides
		// IOS6, so type becomes typeIos7, which is 2.
		type = IOS6.getVisibility()==View.VISIBLE ? typeIos6 : typeIos7;
		
	}	
	
	public void setSaveButton(Button saveButton){
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Compares the pending choice with what is saved now. Choosing the current theme
				// only shows a toast with its name.
				int realType = getType();				
				if(type == realType||isChanging){
					ThemeInfo themeInfo = ThemeHelp.getThemeInfo(getContext());
					String msg = getContext().getString(R.string.setting_toast, themeInfo.themeName);
					Toast toast= Toast.makeText(getContext(), msg, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
			 		toast.show();
				}else{
					// Set now, so a second tap before WHAT_START is handled starts no second change.
					isChanging = true;
					new Thread(updateRunnable).start();
				}
			}
		});
	}
	
	/**
	 * Created with the view, so it runs on that thread's looper. It casts the view's context to
	 * Activity, so the view must be hosted directly in an Activity.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Activity activity = (Activity) getContext();
			if(activity == null||activity.isFinishing())
				return;
			switch (msg.what) {
			case WHAT_START:
				isChanging=true;
				dialog.show();
				break;

			case WHAT_END:
				isChanging = false;
				dialog.dismiss();
				// Ends the whole process after the theme is written, so the launcher starts again
				// from scratch with the new theme.
				System.exit(0);
				break;
			}
		}

	};
	
	Runnable updateRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Shows the dialog before the theme work starts, and WHAT_END is sent after it ends.
			// Both run on the handler's thread in that order.
			sendMessage(WHAT_START);
			if(type == typeIos6)
				setIos6Theme();
			else {
				setIos7Theme();
			}
			sendMessage(WHAT_END);
		}

	};
	
	private void sendMessage(int what) {
		Message message = new Message();
		message.what = what;
		handler.sendMessage(message);
	}
	
	/**
	 * Saves the iOS6 wallpaper first, then switches to the asset theme under "theme/ios6" in this
	 * app's own package.
	 */
	private void setIos6Theme() {
		ThemeInfo themeInfo = new ThemeInfo();
		themeInfo.themeType = ThemeHelp.THEME_TYPE_ASSET;
		themeInfo.packageName = getContext().getPackageName();
		themeInfo.themeName = getContext().getResources().getString(R.string.ios6);
		themeInfo.filePath = "theme/ios6";
		ThemeHelp.saveIos6Wallpaper(getContext());
		ThemeHelp.changeTheme(null,getContext(), themeInfo);
	}
	
	/**
	 * Works the same as setIos6Theme, with the iOS7 wallpaper and the "theme/ios7" asset path.
	 */
	private void setIos7Theme() {
		ThemeInfo themeInfo = new ThemeInfo();
		themeInfo.themeType = ThemeHelp.THEME_TYPE_ASSET;
		themeInfo.packageName = getContext().getPackageName();
		themeInfo.themeName = getContext().getResources().getString(R.string.ios7);
		themeInfo.filePath = "theme/ios7";
		ThemeHelp.saveIos7Wallpaper(getContext());
		ThemeHelp.changeTheme(null,getContext(), themeInfo);
	}
}

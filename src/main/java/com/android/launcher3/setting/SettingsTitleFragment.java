/*
 * Shows the launcher's settings menu and handles taps on its six items. Two items open a detail
 * page through the owning SettingsActivity. Two call the Umeng feedback and update agents. One
 * starts the app store, and one lists hidden shortcuts so the user can bring them back. For hidden
 * shortcuts, getHideInfos reads the flagged rows, showHideDialog lets the user edit them, and
 * updateDB writes the changes on a background thread. setSettingActivity must be called before the
 * detail pages can open.
 */
package com.android.launcher3.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.launcher3.HideShortcutAdapter;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherProvider;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.ShortcutInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.dorletec.appstore.AppStoreLauncher;
import com.dorletec.launcher.ios7.R;

import java.util.ArrayList;

public class SettingsTitleFragment extends Fragment implements View.OnClickListener {
    
    /**
     * Set only through setSettingActivity; while it is null, the two detail items do nothing and
     * the Umeng event calls get a null context.
     */
    private SettingsActivity activity;
    private View mView;
    private SettingItemView switchIOS;
    private SettingItemView feedBack;
    private SettingItemView checkVersion;
    private SettingItemView about;
    private SettingItemView showHide = null;
    
    private SettingItemView recApp = null;
   
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation, so one view instance serves every
        // onCreateView call of this fragment.
        if(mView == null){
            // Inflating with a null root drops the layout's own root params, so MATCH_PARENT
            // params are set explicitly just below.
            mView = inflater.inflate(R.layout.settings_title, null);          
            mView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        return mView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mView is already inflated; every id must exist in
        // settings_title or the listener calls below throw.
        switchIOS = (SettingItemView) mView.findViewById(R.id.switchIos);
        feedBack = (SettingItemView) mView.findViewById(R.id.feedBack);
        checkVersion = (SettingItemView) mView.findViewById(R.id.checkVersion);
        about = (SettingItemView) mView.findViewById(R.id.about);
        showHide = (SettingItemView) mView.findViewById(R.id.show_hide);
        recApp = (SettingItemView) mView.findViewById(R.id.rec_app);
        switchIOS.setOnClickListener(this);
        feedBack.setOnClickListener(this);
        checkVersion.setOnClickListener(this);
        about.setOnClickListener(this);
        showHide.setOnClickListener(this);
        recApp.setOnClickListener(this);
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }
    
    @Override
    public void onClick(View v) {
        
        // Only the switchIOS and about branches set detailFragment; the other branches act
        // directly, and the shared block at the end then does nothing.
        SettingDetailFragment detailFragment = null;
        String name=null;
        if (v == switchIOS) {
            name = "switchIOS";
            // Detail page 0 opens with the key "switchIOS"; the about item below uses page 3 with
            // the key "about".
            detailFragment = SettingDetailFragment.newInstance(0);
        } else if (v == feedBack) {
            FeedbackAgent agent = new FeedbackAgent(getActivity());
            agent.startFeedbackActivity();
        } else if (v == checkVersion) {
        	
        	// Lets the check run on any network, not just Wi-Fi.
        	UmengUpdateAgent.setUpdateOnlyWifi(false);
    		    		    		    				
    		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener(){
    			@Override
    			public void onUpdateReturned(int update, UpdateResponse updateInfo) {
    				// The result arrives asynchronously, and the fragment may be detached by then,
    				// so a null activity drops the result.
    				if (getActivity() == null)
    					return;
    				// Only codes 0, 1 and 3 are handled; any other code shows nothing to the user.
    				switch (update) {
    				case 0: // has update
    					UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
    					break;
    				case 1: // has no update
    					Toast.makeText(getActivity(), getActivity().getString(R.string.update_no_new), Toast.LENGTH_SHORT).show();
    					break;
    				case 3: // time out
    					Toast.makeText(getActivity(), getActivity().getString(R.string.update_no_net), Toast.LENGTH_SHORT).show();
    					break;
    				}
    			}
    		});
    		
    		// Runs the check now and reports through the listener registered above.
    		UmengUpdateAgent.forceUpdate(getActivity());
        	
        } else if (v == about) {
            name = "about";
            detailFragment = SettingDetailFragment.newInstance(3);
        } else if (v == showHide) {
        	showHideDialog();
        	MobclickAgent.onEvent(activity, "menu_hidden_apps");
        } else if (v == recApp){
        	startAppStore();
        	MobclickAgent.onEvent(activity, "menu_rui_jingpin");
        }
        // Both must be present; without a SettingsActivity, the detail page is built and then
        // discarded.
        if( detailFragment != null && activity != null){
        	detailFragment.setSettingActivity(activity);
			activity.showDetailFragment(detailFragment,name);
        }
    }
    
    private void startAppStore() {
		Intent intent = new Intent(getActivity(),AppStoreLauncher.class);
		try {
			// If the activity cannot be resolved, the exception is only logged, and the tap has no
			// visible effect.
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
    /**
     *  Set SettingsActivity
     * @param ac
     */
    public void setSettingActivity(SettingsActivity ac){
    	activity = ac;
    }
    
    private void showHideDialog(){
		// This is a synchronous provider query on the UI thread; an empty result shows a toast
		// instead of the dialog.
		final ArrayList<ShortcutInfo> hideInfos = getHideInfos();
		Context context = getActivity();
		if(hideInfos.isEmpty()){
			Toast.makeText(context, R.string.setting_no_hide, Toast.LENGTH_LONG).show();
			return;
		}else{
			// The adapter gets the same list instance that the positive button later passes to
			// updateDB, so any hide flags changed through the adapter reach the database step.
			HideShortcutAdapter adapter = new HideShortcutAdapter(context, hideInfos);
			new AlertDialog.Builder(context)
				.setTitle(R.string.setting_show_hide)
				.setAdapter(adapter, null)
		        .setNegativeButton(R.string.cancel_action, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	//do nothing
		            }
		        })
		        .setPositiveButton(R.string.rename_action, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	
                    	updateDB(hideInfos);
                    	// Finishes the settings screen right after updateDB starts its thread,
                    	// without waiting for the write.
                    	getActivity().finish();
                    	
                    }
                })
		        .show();
		}
	}

	/**
	 * Builds one ShortcutInfo per favorites row whose hide column is "1". Each is marked hidden
	 * and carries its row id and parsed intent.
	 */
	private ArrayList<ShortcutInfo> getHideInfos(){
		LauncherProvider launcherProvider = LauncherAppState.getLauncherProvider();
		LauncherModel launcherModel = LauncherAppState.getInstance().getModel();
		Context context = getActivity();
		PackageManager pm = context.getPackageManager();
		
		String where = "hide=?";
		String[] selectionArgs = new String[] {"1"};
		Cursor c = launcherProvider.query(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION, null, where, selectionArgs, null);
		
		ArrayList<ShortcutInfo> hideInfos = new ArrayList<ShortcutInfo>();
		
		try{
			// A missing column throws here; the catch below swallows it and an empty list is
			// returned.
			final int idIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites._ID);
			final int intentIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.INTENT);
			final int titleIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.TITLE);
			final int iconTypeIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.ICON_TYPE);
	        final int iconIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.ICON);
	        final int iconPackageIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.ICON_PACKAGE);
	        final int iconResourceIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.ICON_RESOURCE);
	        
			ShortcutInfo info = null;
			if(c.moveToFirst()){
				do{
					final String intentDescription = c.getString(intentIndex);
					
			        // A malformed intent string throws out of the loop, so only the rows read
			        // before it are returned.
			        Intent intent = Intent.parseUri(intentDescription, 0);
			        info = launcherModel.getShortcutInfo(pm, intent, context, c, iconTypeIndex,
	                        iconIndex, iconPackageIndex, iconResourceIndex, titleIndex,null);
			        info.setHide(true);
			        info.intent = intent;
			        info.id = c.getLong(idIndex);
			        hideInfos.add(info);
				}while(c.moveToNext());
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Runs whether or not the scan failed.
			c.close();
		}
		
		return hideInfos;
	}
	
	public void updateDB(final ArrayList<ShortcutInfo> hideInfos){
		// Taken now: the activity finishes at once, and the fragment is detached by the time the
		// thread runs.
		final Context context = getActivity();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				ArrayList<ItemInfo> changeInfos = new ArrayList<ItemInfo>();
				LauncherProvider launcherProvider = LauncherAppState.getLauncherProvider();
				
				// Each entry whose hide flag is now false has its favorites row deleted by id and
				// is queued for re-adding.
				for(ShortcutInfo info : hideInfos){
					if(!info.isHide()){
						String where = LauncherSettings.Favorites._ID+"=?";
						String[] selectionArgs = new String[] {String.valueOf(info.id)};
						launcherProvider.delete(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION, where, selectionArgs);
						changeInfos.add(info);
					}
				}
				
				if(!changeInfos.isEmpty()){
					LauncherModel launcherModel = LauncherAppState.getInstance().getModel();
					// Runs only if at least one shortcut was un-hidden, so the model adds back
					// just those items.
					launcherModel.addAndBindAddedApps(context, changeInfos, null);
					
				}
			}
		}).start();
		
	}
}

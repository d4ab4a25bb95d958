/*
 * Shows the recommended apps in a four-column pull-to-refresh grid. On creation it first fills the
 * grid from the local recommend table on an AsyncTask. It also starts a network load when at least
 * a day has passed since the stored last-update time, and pull gestures start one as well. Network
 * loads run as a RecommendFolderLoadTask on RuiHttpClient's thread pool and report back through
 * the RecommendCallback methods, which post grid updates to the main looper. contents is the same
 * list the adapter displays, so it is always changed in place.
 */
package com.dorletec.appstore;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.calvafen.launcher.common.utils.RUtilities;
import com.dorletec.executor.RuiHttpClient;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.message.BasicNameValuePair;

public class AppStoreLauncher extends Activity implements PullToRefreshBase.OnRefreshListener2<GridView>,RecommendFolderLoadTask.RecommendCallback{

	private String TAG = AppStoreLauncher.class.getSimpleName();

	private boolean DEBUG = true;

	private TextView appStoreTitle,appStoreNotice;
	
	private PullToRefreshGridView appStoreRefreshView;

	private RecommendedInfoAdapter adapter;
	
	/**
	 * Holds the last network task started, so it can be cancelled when the window detaches.
	 */
	private RecommendFolderLoadTask task;
	
	/**
	 * Backing list of the adapter. It is refilled with clear and addAll so the adapter keeps
	 * seeing the same object.
	 */
	private ArrayList<RecommendItemInfo> contents = new ArrayList<RecommendItemInfo>();
	
	/**
	 * Static, so it is shared by every instance of this activity in the process. loadRecommend
	 * sets it, and loadEnd or loadError clears it; while it is set, no new network load starts.
	 */
	private static boolean isLoading = false;
	
	/**
	 * Created once on the main looper and reused; callbacks post their view changes through it.
	 */
	private static Handler handler;
	
	/**
	 * True from detach until the next attach; callbacks skip UI updates while it is set.
	 */
	private boolean isDestory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.store_launcher);
		setUpViews();
		// Reads the stored rows off the main thread. Opening the database here can also create and
		// seed it.
		LoadRecommendTask loadTask = new LoadRecommendTask();
		loadTask.execute();
	}

	private void setUpViews(){
		appStoreTitle = (TextView) findViewById(R.id.appStore_title);
		appStoreRefreshView = (PullToRefreshGridView) findViewById(R.id.appStore_refreshView);
		appStoreNotice = (TextView) findViewById(R.id.appStore_Notice);
		
		GridView gridView = appStoreRefreshView.getRefreshableView();
		// Four columns match CELL_ROWS_COUNT in AppStoreUtil, whose item width and spacing are
		// computed for four items across.
		gridView.setNumColumns(4);
		gridView.setColumnWidth(AppStoreUtil.getInstance(this).itemSize);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setGravity(Gravity.CENTER);
		gridView.setHorizontalSpacing(AppStoreUtil.getInstance(this).hSpace);
		gridView.setVerticalSpacing(AppStoreUtil.getInstance(this).vSpace);	
		appStoreRefreshView.setOnRefreshListener(this);

		adapter = new RecommendedInfoAdapter(this, contents);
		appStoreRefreshView.setAdapter(adapter);
		
		/*　处理网络请求*/
		if(handler == null)handler = new Handler(Looper.getMainLooper());
		// Equals 86,400,000 ms, which fits in an int.
		final int ONE_DAY = 1000 * 60 * 60 *24;
		SharedPreferences sharedPreferen = getSharedPreferences(AppStoreUtil.LATELY_NAME, Context.MODE_PRIVATE);
		// The value is -1 when no time was ever stored, so currentTime + 1 is at least a day and a
		// first launch always refreshes.
		long latelyUpdateTime = sharedPreferen.getLong(AppStoreUtil.LATELYUPDATETIME, -1l);

		long currentTime = System.currentTimeMillis();
		/*联网刷新*/
		if((currentTime - latelyUpdateTime) >= ONE_DAY){
			// Shows the refresh indicator; onRefreshComplete in loadEnd or loadError hides it
			// again.
			appStoreRefreshView.setRefreshing();
			if(!isLoading)loadRecommend();
		}
	}

	/**
	 * 从数据库加载推荐列表
	 */
	private class LoadRecommendTask extends AsyncTask<Void, Integer, ArrayList<RecommendItemInfo>>{

		@Override
		protected ArrayList<RecommendItemInfo> doInBackground(Void... params) {
			if(DEBUG)Log.v(TAG, "==>doInBackground");
			return loadRecommendDatabase(AppStoreLauncher.this);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {}

		@Override
		protected void onPostExecute(ArrayList<RecommendItemInfo> result) {
			if(DEBUG)Log.v(TAG, " onPostExecute result size=" + result.size());
			contents.clear();
			contents.addAll(result);
			adapter.notifyDataSetChanged();
		}

	}

	public ArrayList<RecommendItemInfo> loadRecommendDatabase(Context context){
		ArrayList<RecommendItemInfo> lists = new ArrayList<RecommendItemInfo>();
		AppStoreDBHelper dbHelper = AppStoreDBHelper.getInstance(context);
		// The first writable open runs AppStoreDBHelper.onCreate, so the table exists and holds
		// the seed rows before the query runs.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Fetches all columns and all rows in no set order; the sort below decides the order.
		Cursor cursor = db.query(StoreLauncherSetting.TABLE_RECOMMEND, null, null, null,null, null, null);
	
		if(DEBUG)Log.v(TAG, " (cursor == null)==>" + (cursor == null));
		
		if(cursor != null){
			try {
				// An empty table skips the index lookups and returns the empty list.
				if (cursor.moveToFirst()) {
					// Column indices are looked up once per query rather than once per row.
					final int _idIndex = cursor.getColumnIndex(StoreLauncherSetting.FireRecommend._ID);
					final int latelyIndex = cursor.getColumnIndex(StoreLauncherSetting.FireRecommend.LATELY_UPDATE_TIME);
					final int idIndex = cursor.getColumnIndex(StoreLauncherSetting.FireRecommend.ID);
					final int urlTwoIndex = cursor.getColumnIndex(StoreLauncherSetting.FireRecommend.DOWNLOAD_URL_TWO);
					final int urlIndex = cursor.getColumnIndex(StoreLauncherSetting.FireRecommend.DOWNLOAD_URL);
					final int titleIndex = cursor.getColumnIndex(StoreLauncherSetting.FireRecommend.TITLE);
					final int packageNameIndex = cursor.getColumnIndex(StoreLauncherSetting.FireRecommend.PACKAGE_NAME);
					final int dateTimeIndex = cursor.getColumnIndex(StoreLauncherSetting.FireRecommend.DATE_TIME);
					final int iconNameIndex = cursor.getColumnIndex(StoreLauncherSetting.FireRecommend.ICON_NAME);
					final int versionCodeIndex = cursor.getColumnIndex(StoreLauncherSetting.FireRecommend.VERSION_CODE);
					final int classNameIndex = cursor.getColumnIndex(StoreLauncherSetting.FireRecommend.CLASS_NAME);
					final int propertiesIndex = cursor.getColumnIndex(StoreLauncherSetting.FireRecommend.PROPERTIES);
					final int classifyIndex = cursor.getColumnIndex(StoreLauncherSetting.FireRecommend.CLASSIFY_INDEX);
					final int apkLoadStateIndex = cursor.getColumnIndex(StoreLauncherSetting.FireRecommend.APK_LOAD_STATE);
					final int iconLoadStateIndex = cursor.getColumnIndex(StoreLauncherSetting.FireRecommend.ICON_LOAD_STATE);
					final int descriptionIndex = cursor.getColumnIndex(StoreLauncherSetting.FireRecommend.DESCRIPTION);

					do {
						RecommendItemInfo info = new RecommendItemInfo();
						info._id = cursor.getLong(_idIndex);
						info.apkLoadState = cursor.getInt(apkLoadStateIndex);
						info.classify_index = cursor.getString(classifyIndex);
						info.className = cursor.getString(classNameIndex);
						info.dateTime = cursor.getString(dateTimeIndex);
						info.downloadURL = cursor.getString(urlIndex);
						info.downloadURLTwo = cursor.getString(urlTwoIndex);
						info.iconLoadState = cursor.getInt(iconLoadStateIndex);
						info.iconName = cursor.getString(iconNameIndex);
						info.id = cursor.getInt(idIndex);
						info.latelyUpdateTime = cursor.getString(latelyIndex);
						info.packageName = cursor.getString(packageNameIndex);
						info.properties = cursor.getString(propertiesIndex);
						info.setTitle(cursor.getString(titleIndex));
						info.versionCode = cursor.getString(versionCodeIndex);
						info.tableName = StoreLauncherSetting.TABLE_RECOMMEND;
						info.setDescription(cursor.getString(descriptionIndex));
						/*判断一下是否已经安装*/
						if(RecommendedInfoAdapter.isExit(context, info))info.setExit(true);
						lists.add(info);
					} while (cursor.moveToNext());
					// Sorts by RecommendItemInfo's natural order, the same order loadEnd applies
					// to network results.
					Collections.sort(lists);
				}
			} finally {
				// The cursor is closed even if reading a row throws.
				cursor.close();
			}
		}
		return lists;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		if(DEBUG)Log.v(TAG, "==>onPullDownToRefresh isLoading=" + isLoading);
		// A pull while isLoading is set starts nothing new.
		if(!isLoading)loadRecommend();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		if(DEBUG)Log.v(TAG, "==>onPullUpToRefresh isLoading=" + isLoading);
		// Pulling up triggers the same full reload as pulling down.
		if(!isLoading)loadRecommend();
	}

	private void loadRecommend(){
		if(DEBUG)Log.v(TAG, "==>loadRecommend");

		// Set before the task is submitted, so any trigger arriving in the meantime sees it.
		isLoading = true;

		// Request parameters are the device license, the default locale's language code and a
		// fixed position value.
		String license = RUtilities.getLicense(this);

		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("license", license));
		pairs.add(new BasicNameValuePair("language", Locale.getDefault().getLanguage()));
		pairs.add(new BasicNameValuePair("position", "7"));

		task = new RecommendFolderLoadTask(
				this,
				StoreLauncherSetting.TABLE_RECOMMEND,
				AppStoreLauncher.this,
				pairs
		);
		// Runs on the shared pool, off the main thread; results come back through the
		// RecommendCallback methods.
		RuiHttpClient.getThreadPoolExecutor().execute(task);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Lets callbacks update the UI again once the window is reattached.
		isDestory = false;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Set before cancelling, so any callback that arrives afterward skips the UI.
		isDestory = true;
		if(task != null)task.cancel();
		adapter.release();
	}

	@Override
	public void loadPosition(int position, Context context) {}

	@Override
	public void loadWait(Context context) {}

	@Override
	public void loadStart(Context context) {}

	@Override
	public void loadEnd(final ArrayList<RecommendItemInfo> lists,Context context) {

		if(DEBUG)Log.v(TAG, "===>loadEnd list size==>" + (lists == null ? 0 : lists.size()));

		// Cleared even when the window is gone, so a later trigger can start a new load.
		isLoading = false;
		if(!isDestory){

			// View work is posted to the main looper because this callback can arrive on the pool
			// thread that ran the task.
			handler.post(new Runnable() {

				@Override
				public void run() {
					if(DEBUG)Log.v("StoreLog", "TAG==>handler post");
					appStoreRefreshView.onRefreshComplete();
					// A null or empty result keeps the rows already shown; in that case only the
					// indicator is hidden.
					if(lists != null && lists.size() != 0){
						Collections.sort(lists);
						contents.clear();
						contents.addAll(lists);
						adapter.notifyDataSetChanged();
						/*如果gridView里没数据则显示提示*/
						if(contents.size() == 0)appStoreNotice.setVisibility(View.VISIBLE);
						else{	/*提示用户下载成功*/
							// Announces the successful load and hides the empty-list notice.
							Toast.makeText(AppStoreLauncher.this, R.string.appStore_isLoaded, Toast.LENGTH_LONG).show();
							appStoreNotice.setVisibility(View.GONE);
						}
					}
				}
			});
		}
	}

	@Override
	public void loadError(final Exception e,Context context) {
		if(DEBUG)Log.v(TAG, "===>loadError");

		// As in loadEnd, the flag is cleared whatever the window state is.
		isLoading = false;

		if(!isDestory){
			handler.post(new Runnable() {

				@Override
				public void run() {
					// Hides the indicator and leaves the shown rows untouched; the exception is
					// only logged.
					appStoreRefreshView.onRefreshComplete();
					if(e instanceof NoHttpResponseException || e instanceof UnknownHostException || 
							e instanceof SocketException || e instanceof InterruptedIOException || e instanceof IOException){
						/*网络请求错误*/
					}else if(e instanceof CancelException){
						/*已取消*/
					}
					e.printStackTrace();
				}
			});
		}
	}
}

/*
 * Runs one recommendation refresh from a server response that has already been fetched. It parses
 * the app list, drops entries that match a stored row or an installed app, queues icon downloads
 * on ImageLoader, then waits for all of them. When enough rows were written it trims each
 * category, broadcasts the new items and records the server's update time; otherwise it reports
 * failure. Progress and results go to the Handler through sendMessage, and ImageLoader is shut
 * down on every path, so the next run gets a fresh pool.
 */
package com.calvafen.launcher.common.tvupdaterec;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Handler;
import android.os.Parcelable;

import com.calvafen.launcher.common.RConstants;
import com.calvafen.launcher.common.RLauncherSettings;
import com.calvafen.launcher.common.RuiIntent;
import com.calvafen.launcher.common.services.ClassifiedInfo;
import com.calvafen.launcher.common.services.InterruptibleRunnable;
import com.calvafen.launcher.common.utils.JsonUtils;
import com.calvafen.launcher.common.utils.LogUtil;
import com.calvafen.launcher.common.utils.RUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RecIconsDownloadRunnable extends InterruptibleRunnable{
	private static final String TAG = RecIconsDownloadRunnable.class
			.getSimpleName();
	/** True from construction, as RecUpdateExecutor starts each runnable at once, until run() ends. */
	private volatile boolean isRunning = true;
	private String mContent;//服务器响应消息
	protected boolean mAuto = true;//是否是完全静默更新
	/**
	 * Taken at construction; after showDown clears the singleton, a later runnable gets a new
	 * loader.
	 */
	private ImageLoader mImageLoader;
	public static final int TYPE_UPDATE = 1;
	
	public RecIconsDownloadRunnable(Context context,Handler handler,String content,boolean auto){
		super(context, handler);
		mContent = content;
		mImageLoader = ImageLoader.getInstance(context);
		mAuto = auto;
	}
	
	public boolean isRunning() {
		return isRunning;
	}
	
	private void failed(){
		sendMessage(RConstants.MSG_UPDATE_FAIL, null);
		if (mImageLoader != null) {
			mImageLoader.showDown();
		}
	}
	
	private void done(){
		if (mImageLoader != null) {
			mImageLoader.showDown();
		}
	}
	
	protected void sendMessage(int what, Object obj) {
		// Every message carries 1 as its first int argument and 1 or -1 as the second, depending
		// on mAuto.
		super.sendMessage(what, 1, mAuto ? 1 : -1, obj);
	}
	
	@Override
	public void run() {
        //connect and save,send the message
		isRunning = true;
		sendMessage(RConstants.MSG_UPDATE_ING, null);
		if (mContent == null) {
			failed();
			isRunning = false;
		} else {
			try {
				JSONObject root = new JSONObject(mContent);
				List<?> rList = new ArrayList<RJsonData>();
				//filter
				rList = getUpdatedData(root);
				// An empty app array ends the run as a failure before any task is queued.
				int size = rList.size();
				if (size == 0) {
					failed();
					isRunning = false;
					return;
				}
				Iterator<?> iterator = rList.iterator();
				
				int repeat =0, installed = 0;
				// i counts only queued entries and is passed as the position; the removals keep
				// rList equal to the queued set, so its size is the task count loadImage uses.
				for (int i=0;iterator.hasNext();) {
					RJsonData rd = (RJsonData) iterator.next();
					int type = getRecType(rd);
					final ImageLoader mImageLoader = this.mImageLoader;
					// getRecType runs first, so a TYPE_REPLACE entry already has data.id filled
					// before it reaches the loader.
					if (type == RJsonData.TYPE_REPEAT) {
						iterator.remove();
						repeat ++;
						continue;
					} 
					if (exist(mContext, rd)) {
						iterator.remove();
						installed ++;
						continue;
					}
					// Every queued entry gets the same top-level update time from the response.
					rd.latestUpdateTime =  JsonUtils.getJsonString(root,
							RConstants.SEG_LATEST_UPDATE_TIME);
					mImageLoader.addTask(rd, type,i++);
				}
				LogUtil.print(LogUtil.LOG_LEVEL.debug,TAG,
						new StringBuilder().append("repeat:").append(repeat).
						append(" installed:").append(installed).
						append(" Add tasks:").append(rList.size()).
						toString());
				// The update time is stored only when loadImage reports success.
				if (loadImage(rList)) {
					final String lv = JsonUtils.getJsonString(root,RConstants.SEG_LATEST_UPDATE_TIME);
					if (lv != null) {
						RUtilities.writeRecLastUpdateTime4Country(mContext,lv);
					}
				} else {
					failed();
				}
			} catch (JSONException e) {
				failed();
			}
			isRunning = false;
		}
	}
	
	/**
	 * True when the package manager knows the activity; DownloadCallable repeats the same check
	 * just before downloading.
	 */
	private boolean exist(Context context,RJsonData rd){
		boolean installed = true;
		try {
			context.getPackageManager().getActivityInfo(rd.component, 0);
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}
	
	/**
	 * Blocks on each future in submission order, so it returns only after every queued download
	 * has finished or thrown.
	 */
	private boolean loadImage(List<?> result){
		final int size = result.size();
		LogUtil.print(LogUtil.LOG_LEVEL.debug,TAG,"result.size:"+size);
		mImageLoader.setTaskNumber(size);
		List<Future<?>> list  = mImageLoader.getAllTask();
		ArrayList<Parcelable> rvt = new ArrayList<Parcelable>();
		for (Future<?> future : list) {
			try {
				ClassifiedInfo info = (ClassifiedInfo) future.get();
				if (future.isDone()) {
					// Only results with an id other than -1 are broadcast.
					if (info.id != -1) {
						rvt.add(info);
					}
				}
			} catch (InterruptedException e) {
				LogUtil.print(LogUtil.LOG_LEVEL.error,TAG,e.getLocalizedMessage());
				// Restores the interrupt flag; the loop still goes on to the next future.
				Thread.currentThread().interrupt();
			} catch (ExecutionException e) {
				LogUtil.print(LogUtil.LOG_LEVEL.error,TAG,e.getLocalizedMessage());
			}
		}
		// The pool is shut down before any result is used, whether or not anything succeeded.
		done();
		final int N = rvt.size();
		if (N == 0) {
			return false;
		} else {
			//删除多余的推荐应用
			deleteExcessApps(60);
			//广播发送更新成功
			Intent intent = new Intent(RuiIntent.getAction4RecDone());
			intent.putParcelableArrayListExtra(RuiIntent.EXTRA_CLASSIFY_DATA, rvt);
			mContext.sendBroadcast(intent);
			sendMessage(RConstants.MSG_UPDATE_DONE, N);
			// Integer percent of queued tasks that produced a row: 7 of 10 gives 70 and passes, 6
			// of 10 gives 60 and fails, and run then sends MSG_UPDATE_FAIL after this
			// MSG_UPDATE_DONE.
			int failRate =100 * N / size;
			LogUtil.print(LogUtil.LOG_LEVEL.debug,TAG,"fail:"+(size-N)+" total:"+size+" rate:"+failRate);
			return failRate >= 70;
		}
	}
	
	/**
	 * Matches stored rows by the package prefix of the flattened component, e.g. pkgName com.x
	 * gives the pattern com.x/%, and looks only at the first row returned. Same title and download
	 * URL means TYPE_REPEAT; any difference means TYPE_REPLACE with that row's id copied into
	 * data.id; no row means TYPE_NEW.
	 */
	private int getRecType(RJsonData data){
		Cursor c = mContext.getContentResolver().query(RLauncherSettings.Recommends.CONTENT_URI,
				null,
				"component LIKE ?",
				new String[]{new StringBuilder(String.valueOf(data.pkgName)).append("/%").toString()},
				null);
		int type = RJsonData.TYPE_NEW;
		if (c != null) {
			if (c.getCount() > 0) {
				final int idIndex = c.getColumnIndexOrThrow(RLauncherSettings.Recommends._ID);
				final int titleIndex = c.getColumnIndexOrThrow(RLauncherSettings.Recommends.TITLE);
				final int downUrlIndex = c.getColumnIndexOrThrow(RLauncherSettings.Recommends.DOWNLOAD_URL);
				c.moveToFirst();
				Long id = c.getLong(idIndex);
				String title = c.getString(titleIndex);
				String downUrl = c.getString(downUrlIndex);
				if (data.title.equals(title) && data.downUrl.equals(downUrl)) {
					type = RJsonData.TYPE_REPEAT;
				} else {
					data.id =id;
					type = RJsonData.TYPE_REPLACE;
				}
				LogUtil.print(LogUtil.LOG_LEVEL.debug,TAG,"repeat-->= id:"+id+"  tltle:"+title);
			} 
			c.close();
		}
		return  type ;
	}
	//删除每个分类中超出限额的推荐应用
	private void deleteExcessApps(final int limit){
		ContentResolver resolver = mContext.getContentResolver();
		// the selection closes the provider's WHERE parenthesis to append a GROUP BY clause
		Cursor c = resolver.query(RLauncherSettings.Recommends.CONTENT_URI,
				new String[]{"categoryCode/10000",
				"count(*) as appCount"},
				"categoryCode is not null and "
				+"language='"+Locale.getDefault().
				getLanguage()+"')"+" group by ("+"categoryCode"+
				"/10000", null, null);
		if (c != null) {
			int num,deletedNum;
			while (c.moveToNext()) {
				num =c.getInt(1);
				deletedNum = num - limit;
				if (deletedNum > 0) {
					deleteExcessAppsBycategory(resolver,c.getString(0),deletedNum);
				}
			}
			c.close();
		}
	}
	
	/**
	 * Deletes the number rows with the smallest _id in that category group, one delete per row.
	 */
	private void deleteExcessAppsBycategory(ContentResolver resolver,String category,int number){
		Cursor cs = resolver.query(RLauncherSettings.Recommends.CONTENT_URI,
				new String[]{"_id",
				"title"},
				"categoryCode/10000="+category
				+" and "+"language='"+Locale.getDefault().
				getLanguage()+"'"+" "
				, null, 
				"_id ASC limit 0,"+number);
		if (cs != null) {
			while (cs != null && cs.moveToNext()) {
				resolver.delete(RLauncherSettings.Recommends.
						CONTENT_URI,
						"_id ="+cs.getInt(0), null);
			}
			cs.close();
		}
	}
	/**
	 * 获取所有类型的json数据
	 * @param result
	 * @return
	 * @throws JSONException
	 */
	private List<?> getUpdatedData(JSONObject result) throws JSONException {
		// getString throws if the apps field is missing, which run treats as failure; each element
		// is reparsed as its own object before createInfo.
		JSONArray array = new JSONArray(result.getString(RConstants.SEG_ROOT_APPS));
		List<RJsonData> data = new ArrayList<RJsonData>();
		if (array != null) {
			JSONObject js;
			for (int i = 0, count = array.length(); i < count; i++) {
				js = new JSONObject(array.getString(i));
				if (js != null) {
					data.add(createInfo(js));
				}
			}
		}
		return data;
	}
	/**
	 * 拼js数据成我们定义的实体类
	 * @param js
	 * @return
	 */
	private RJsonData createInfo(JSONObject js){
		RJsonData jd ;
		jd = new RJsonData(JsonUtils.getJsonString(js,RConstants.SEG_PKG),
				JsonUtils.getJsonString(js,RConstants.SEG_CLS));
		jd.title =JsonUtils.getJsonString(js,RConstants.SEG_TITLE);
		jd.verCode = JsonUtils.getJsonString(js,RConstants.SEG_VER_CODE);
		String str = JsonUtils.getJsonString(js,RConstants.SEG_REC_TYPE);
		// A null type field yields no tokens and leaves recType at 0; only when the first
		// comma-separated token equals the literal checked here does it become ESSENTIAL_RECAPP.
		String[] strings = str == null ? new String[0] : str.split(",");
		if (strings.length > 0 && strings[0].equals("必备")) {
			jd.recType = RecommendedItem.ESSENTIAL_RECAPP;
		}
		//推荐应用索引
		int index = JsonUtils.getJsonInt(js, RConstants.SEG_CATE);
		int len = String.valueOf(index).length();
		//补全7位，自动添0
		int val = (int) (index * Math.pow(10.0, 7-len));
		jd.setCateCode(val);
		jd.iconUrl = JsonUtils.getJsonString(js,RConstants.SEG_ICON_URL);
		jd.downUrl = JsonUtils.getJsonString(js, RConstants.SEG_DOWNLOAD);
		jd.downOption = JsonUtils.getJsonString(js, RConstants.SEG_DOWNLOAD_OPTION);
		return jd;
	}
}

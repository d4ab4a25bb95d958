/*
 * Downloads recommendation icons on a shared pool of five threads and writes each downloaded
 * recommendation into the Recommends provider. A caller gets the single instance, queues one
 * DownloadCallable per RJsonData with addTask, then reads the futures from getAllTask and waits on
 * them. showDown stops the pool, empties the list and drops the instance, so the next getInstance
 * builds a fresh pool. Each callable skips apps whose activity is already installed, fetches the
 * icon bytes over HTTP, and inserts or updates a row according to the type the caller chose.
 */
package com.calvafen.launcher.common.tvupdaterec;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.calvafen.launcher.common.RConstants;
import com.calvafen.launcher.common.RLauncherSettings;
import com.calvafen.launcher.common.services.ClassifiedInfo;
import com.calvafen.launcher.common.utils.LogUtil;
import com.calvafen.launcher.common.utils.RUtilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

class ImageLoader {
	private static final String TAG = ImageLoader.class.getSimpleName();
	private static final int CONNECT_TIMEOUT = 30000;
	private static final int SOCKET_TIMEOUT = 1000 * 60 * 1;
	private Context mContext;
	private ExecutorService mExecutor;
	/**
	 * Futures in submission order; filled by addTask and emptied only by showDown.
	 */
	private List<Future<?>> mTaskList;
	/**
	 * Cleared by showDown, so one instance serves one batch; until then getInstance keeps the
	 * Context from the first call.
	 */
	private static ImageLoader sInstance;
    /**
     * Set by the caller to the number of queued tasks; read only by isFailure.
     */
    private int mTaskCount;
    private int mFaildCount = 0;
    
	private ImageLoader(Context context) {
		mContext = context;
		mExecutor = Executors.newFixedThreadPool(5);
		mTaskList = new ArrayList<Future<?>>();
	}
	
	public static ImageLoader getInstance(Context context){
		if (sInstance == null) {
			sInstance = new ImageLoader(context);
		}
		return sInstance;
	}
	
	public List<Future<?>> getAllTask(){
		return mTaskList;
	}
	
	public void setTaskNumber(int count){
		mTaskCount = count;
	}
	
	synchronized void faildIncrease(){
		mFaildCount++;
	}
	
	public boolean isFailure(){
		// True after more than three failures, or when failures exceed half the tasks: with 5
		// tasks and 3 failures, 5 < 6 gives true; with 8 tasks and 3 failures, 8 < 6 is false and
		// 3 is not above 3, so false.
		return (mFaildCount> 3 || (mTaskCount < mFaildCount * 2)) ? true: false;
	}
	
	/**
	 * shutdown and clear the task list
	 * @return whether the executor has terminated.
	 */
	public boolean showDown(){
		// The guard makes a second call do nothing but the terminated check; shutdown lets
		// submitted tasks finish but accepts no new ones.
		if (!mExecutor.isShutdown()) {
			mExecutor.shutdown();
			mTaskList.clear();
			sInstance = null;
		}
		return mExecutor.isTerminated();
	}
	
	public void addTask(RJsonData data,int type,int mPosition){
		// Once the pool is shut down, new tasks are dropped without a future, so the caller's task
		// count and the future list can differ.
		if (!mExecutor.isShutdown()) {
			mTaskList.add(mExecutor.submit(new DownloadCallable(mContext, data,type)));
		}
	}
	
	private byte[] getImageData(String suffix) throws Exception{
		HttpURLConnection  conn = null;
		InputStream in = null;
		String debugUrl = RConstants.SERVER_REC_ICON;
		LogUtil.print(LogUtil.LOG_LEVEL.debug,TAG,"推荐下载图标地址:"+suffix);
		// A suffix without a .png or .jpg ending gets .png appended, so "abc" is fetched as
		// SERVER_REC_ICON + "abc.png".
		if (!suffix.endsWith(".png") && !suffix.endsWith(".jpg")) {
			suffix += ".png";
		}
		try {
			URL url = new URL(debugUrl + suffix);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(SOCKET_TIMEOUT);
			conn.setDoInput(true);
			conn.connect();
			in = conn.getInputStream();
			if (in == null) {
				throw new IOException("stream is null");
			}
			// Only an explicit zero length returns null; an unknown length of -1 still reads the
			// body.
			if (conn.getContentLength() == 0) {
				return null;
			}
			return convertStreamToBytes(in);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
	/**
	 * Copies the whole stream in 1 KB chunks and closes it; a null stream yields an empty array.
	 */
	byte[] convertStreamToBytes(InputStream in) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (in != null) {
			byte[] b = new byte[1024];
			int length = 0;
			while ((length = in.read(b, 0, b.length)) != -1) {
				baos.write(b, 0, length);
			}
			b = null;
			in.close();
		}
		return baos.toByteArray();
	}
	
	/**
	 * One download job; the ClassifiedInfo it returns gets an id here only when a row was inserted
	 * or updated.
	 */
	class DownloadCallable implements Callable<Object>{
		
		private Context context;
		private RJsonData data;
		private int type;
		
		public DownloadCallable(Context context, RJsonData data,int type) {
			super();
			this.context = context;
			this.data = data;
			this.type = type;
		}

		@Override
		public Object call() throws Exception {
			//装载拍好的json字符串数据
			ClassifiedInfo info= new ClassifiedInfo(data);
			boolean installed = true;
			try {
				context.getPackageManager().getActivityInfo(data.getComponentName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				installed = false;
			}
			// An installed activity means nothing is downloaded or stored, and the info goes back
			// unchanged.
			if (!installed) {
				byte[] imgs = null;
				try {
					imgs = getImageData(data.getIconUrl());
				} catch (Exception e) {
					LogUtil.print(LogUtil.LOG_LEVEL.error,TAG,"Download url::"+RConstants.SERVER_REC_ICON+data.getIconUrl());
					LogUtil.print(LogUtil.LOG_LEVEL.error,TAG,"Fail to get the image:"+data.getTitle());
				}
				if (imgs != null) {
					ContentResolver cr = context.getContentResolver();
					ContentValues values = new ContentValues();
					// Each written row starts in STATUS_UNDOWNLOAD, with the icon stored through
					// writeBitmap and the remaining columns filled by onAddToDatabase.
					values.put(RLauncherSettings.Recommends.DOWNLOAD_STATE,
							RecommendedItem.STATUS_UNDOWNLOAD);
					RUtilities.writeBitmap(values,
							RLauncherSettings.Recommends.ICON,
							RUtilities.createBitmap(context, imgs));
					values.put(RLauncherSettings.Recommends.ICON_TYPE,
							RLauncherSettings.Recommends.ICON_TYPE_BITMAP);
					data.onAddToDatabase(values);
					System.out.println();
					// TYPE_REPLACE updates the row whose id getRecType put into data.id; TYPE_NEW
					// inserts and takes the id from the returned Uri; any other type writes
					// nothing.
					if (type == RJsonData.TYPE_REPLACE) {
						cr.update(RLauncherSettings.Recommends.
								getContentUri(data.id, false),
								values, null, null);
						info.setId(data.id);
					} else if(type == RJsonData.TYPE_NEW){
						LogUtil.print(LogUtil.LOG_LEVEL.debug,TAG,"新的推荐应用下载成功："+data.getTitle());
						Uri newItem = cr.insert(RLauncherSettings.
								Recommends.CONTENT_URI, values);
						long id = ContentUris.parseId(newItem);
						info.setId(id);
					}
				}
			}
			return info;
		}
	}
}

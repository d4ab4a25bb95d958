/*
 * Shares one process-wide loader that avoids running the same bitmap load or HTTP file download
 * twice at once. Local loads are keyed by absolute file path: a memory-cache hit answers the
 * caller at once; otherwise every caller for that path joins one LocalBitmapTask. That task is
 * created with this model as its callback, so the model caches the bitmap on success and drops the
 * map entry on finish. Downloads are keyed by URL plus params, and a listener removes each one
 * when it finishes. One lock guards both maps, and init must run before any load because it
 * creates the lock, cache and maps.
 */
package com.dorletec.launcher.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.dorletec.executor.HttpKey;
import com.dorletec.executor.RequestParams;
import com.dorletec.executor.RuiHttpClient;
import com.dorletec.executor.RuiHttpFileCallback;
import com.dorletec.executor.RuiHttpTask;

import java.io.File;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class MemoryModel implements LocalBitmapTask.LocalBitmapCallback {
	private static final boolean DEBUG = false;
	private Handler handler = new Handler(Looper.getMainLooper());
	private DeferredHandler deferredHandler = new DeferredHandler();
	private RuiHttpClient httpClient = new RuiHttpClient();
	private static MemoryModel mMemoryTask;
	private Context context;
	private MemoryCache cache;

	private ReentrantLock httpLock;
	private HashMap<String, LocalBitmapTask> loadingLocalTask;

	private HashMap<HttpKey, RuiHttpTask> loaddingNetworkTasks;

	private static final String TAG = "MemoryModel";

	/**
	 * Creates the single instance on first use; synchronized so two threads cannot each create
	 * one.
	 */
	public static synchronized MemoryModel getInstance() {
		if (mMemoryTask == null) {
			mMemoryTask = new MemoryModel();
		}
		return mMemoryTask;
	}

	private MemoryModel() {

	}

	public void init(Context context) {
		this.context = context;
		final int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.getMemoryClass();
		// getMemoryClass is in megabytes, so the cache gets one eighth of the app's heap in bytes:
		// a memory class of 64 gives 1024 * 1024 * 64 / 8 = 8388608.
		final int cacheSize = 1024 * 1024 * memClass / 8;
		cache = new MemoryCache(cacheSize);
		httpLock = new ReentrantLock();
		loadingLocalTask = new HashMap<String, LocalBitmapTask>(12);

		loaddingNetworkTasks = new HashMap<HttpKey, RuiHttpTask>();
	}

	/**
	 * Returns null on a cache hit, after both callbacks have already run on the calling thread
	 * with the lock held; otherwise returns the running task, new or shared.
	 */
	public LocalBitmapTask loadLocalBitmap(File file,
			LocalBitmapTask.LocalBitmapCallback callback) {
		String key = file.getAbsolutePath();
		try {
			httpLock.lock();
			Bitmap cacheBitmap = cache.getBitmap(key);
			if (cacheBitmap != null) {
				callback.onSucess(null, cacheBitmap, true);
				callback.onFinish(null);
				return null;
			} else {
				LocalBitmapTask task = loadingLocalTask.get(key);
				if (task == null) {
					task = new LocalBitmapTask(file, this);
					task.addCallback(callback);
					loadingLocalTask.put(key, task);
					httpClient.execute(task);
				} else {
					task.addCallback(callback);
				}
				return task;
			}
		} finally {
			httpLock.unlock();
		}
	}

	/**
	 * Removes every entry whose value is this exact task instance, compared by reference.
	 */
	private void removeNetworkTask(RuiHttpTask task) {
		try {
			httpLock.lock();
			int keySize = loaddingNetworkTasks.size();
			HttpKey[] keys = new HttpKey[keySize];
			// copy the keys so entries can be removed while scanning
			loaddingNetworkTasks.keySet().toArray(keys);
			for (int i = 0; i < keySize; i++) {
				if (task == loaddingNetworkTasks.get(keys[i])) {
					loaddingNetworkTasks.remove(keys[i]);
				}
			}
		} finally {
			httpLock.unlock();
		}
	}

	/**
	 * The first caller for a URL and params pair starts the download with its callback and adds a
	 * listener that unregisters the task on finish. Later callers with an equal key add their
	 * callback to the same task. Returns null if the client creates no task.
	 */
	public RuiHttpTask getLoadHttpBitmapInFile(final String url,
			RequestParams params, RuiHttpFileCallback cb) {
		try {
			httpLock.lock();
			HttpKey key = new HttpKey(url, params);
			RuiHttpTask task = loaddingNetworkTasks.get(key);
			if (task == null) {
				task = httpClient.getHttp(url, params, cb);
				if (task != null) {
					task.addHttpListener(new RuiHttpFileCallback(cb.getFile()) {
						@Override
						public void onFinish(
								RuiHttpTask<File, ? extends OutputStream> task) {
							super.onFinish(task);
							removeNetworkTask(task);
						}

					});
					task.setCallbackHandler(null);
					loaddingNetworkTasks.put(key, task);
				}
			} else {
				task.addHttpListener(cb);
			}
			return task;
		} finally {
			httpLock.unlock();
		}
	}

	@Override
	public void onStart(LocalBitmapTask task) {

	}

	@Override
	public void onProgress(LocalBitmapTask task, int progress) {

	}

	/**
	 * Finds the path key that maps to this task and stores the bitmap under it, so later requests
	 * for that path hit the cache.
	 */
	@Override
	public void onSucess(LocalBitmapTask task, Bitmap bitmap, boolean fromCache) {
		try {
			httpLock.lock();
			int keySize = loadingLocalTask.size();
			String[] keys = new String[keySize];
			loadingLocalTask.keySet().toArray(keys);
			for (int i = 0; i < keySize; i++) {
				String key = keys[i];
				if (loadingLocalTask.get(key) == task) {
					cache.putBitmap(key, bitmap);
					break;
				}
			}
			loadingLocalTask.remove(task);
		} finally {
			httpLock.unlock();
		}
	}

	@Override
	public void onError(LocalBitmapTask task, String errorDescription) {
	}

	@Override
	public void onCancel(LocalBitmapTask task) {
	}

	/**
	 * Clears the path entry for this task, so a later request that misses the cache starts a new
	 * load instead of joining a finished task.
	 */
	@Override
	public void onFinish(LocalBitmapTask task) {
		try {
			httpLock.lock();
			int keySize = loadingLocalTask.size();
			String[] keys = new String[keySize];
			loadingLocalTask.keySet().toArray(keys);
			for (int i = 0; i < keySize; i++) {
				String key = keys[i];
				if (loadingLocalTask.get(key) == task) {
					loadingLocalTask.remove(key);
				}
			}
			loadingLocalTask.remove(task);
		} finally {
			httpLock.unlock();
		}
	}

	public void postIdle(Runnable runnable) {
		deferredHandler.postIdle(runnable);
	}
}

/*
 * Runs one HTTP request on a pool thread and copies the response body into an output stream from
 * streamCallback, which then turns the filled stream into the result type. run() checks the
 * network allowed by runPermissions, executes the request, copies the bytes and reports progress,
 * success or failure. The on* methods set runStatus and notify the listeners, either directly or
 * through handler. runStatus and statusLock are shared with cancel, cancelThreadSafe and reset,
 * and run rechecks RUN_FINISH under the lock at its main steps so a task cancelled meanwhile stops
 * quietly. On a retryable IOException, or while a network is still connecting, the task
 * reschedules itself on executor.
 */
package com.dorletec.executor;

import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.example.ruithreadpoolexecutor.R;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * 如果不能确认数据量很大, OutputStream可以是ByteArrayOutputStream, 否则推荐使用文件流, 防止内存溢出
 * 
 * @param <T>
 *            请求返回的数据类型
 * @param <O>
 *            out put stream 类型 (ByteArrayOutputStream or FileOutputSteam extends
 *            OutputStream), 此参数应该与返回的数据 type 配对
 * 
 */
public class RuiHttpTask<T, O extends OutputStream> implements Runnable {

	protected static final String TAG = RuiHttpTask.class.getName();

	/**
	 * Values of runStatus: a task moves from RUN_WAIT through RUN_START and RUN_NETWORK to
	 * RUN_SUCCESS, RUN_FAIL, RUN_CANCEL or RUN_RETRY, and RUN_FINISH ends it until reset() is
	 * called.
	 */
	public static final int RUN_WAIT = 0;

	public static final int RUN_START = 1;

	public static final int RUN_NETWORK = 2;

	public static final int RUN_FAIL = 3;

	public static final int RUN_SUCCESS = 4;

	public static final int RUN_FINISH = 5;

	public static final int RUN_CANCEL = 6;

	public static final int RUN_RETRY = 7;

	/**
	 * Per-task logging switch set by setTaskDebug; while false, none of the Log.d calls run.
	 */
	private boolean DEBUG = false;

	/**
	 * Values for runPermissions, not runStatus, although they share numbers with RUN_START and
	 * RUN_NETWORK; RUN_WIFI checks RuiHttpClient.getWifiState and RUN_POSITION checks
	 * getNetWorkState.
	 */
	public static final int RUN_WIFI = 1;

	public static final int RUN_POSITION = 2;

	/**
	 * Equals RUN_WIFI | RUN_POSITION (1 | 2 = 3).
	 */
	public static final int MASK_NETWORK = 0x03;
	
	/**
	 * 网络连接中或需要重试时, 等待 RETYR_DELAY_TIME 后再次尝试执行
	 */
	public static final int RETYR_DELAY_TIME = 1500;

	/**
	 * Defaults to RUN_WIFI; any value other than RUN_WIFI or RUN_POSITION makes run skip the
	 * network check.
	 */
	private int runPermissions = RUN_WIFI;
	
	/**
	 * Taken from CREATE in the constructor, so the first task gets 1 and the second gets 2; the
	 * executor's cancelHttp matches on it.
	 */
	private int createId;

	/**
	 * Process-wide counters: CREATE counts tasks ever built, while AVILE rises in the constructor
	 * and falls in onFinish.
	 */
	private static AtomicInteger CREATE = new AtomicInteger();
	private static AtomicInteger AVILE = new AtomicInteger();
	/**
	 * Volatile because cancel() and the finally block of run read it without statusLock.
	 */
	private volatile int runStatus = RUN_WAIT;
	/**
	 * 此锁保证整个行程的原子性,方便状态改变及回调操作
	 */
	private ReentrantLock statusLock = new ReentrantLock();

	private static final int BUFFER_COUNT = 8192;
	/**
	 * Supplies the stream the body is copied into, converts it to T on success, and is told of
	 * errors and retries.
	 */
	private RuiHttpStreamType<T, O> streamCallback;

	protected DefaultHttpClient client;
	protected HttpContext context;
	protected HttpUriRequest request;
	protected RuiHttpThreadPoolExecutor executor;
	protected int retryCount;
	/**
	 * Streams of the current attempt are kept in fields so that closeStream can close them from a
	 * cancelling thread.
	 */
	protected O os;
	protected InputStream is;
	/**
	 * When set, listener callbacks are posted to it instead of running on the calling thread;
	 * onWait in the constructor never goes through it.
	 */
	protected Handler handler;
	protected List<RuiHttpListener<T>> listeners;
	
	/**
	 * The executor's cancelHttpGroup cancels tasks whose group is this same instance, compared
	 * with ==.
	 */
	private Object cancelGroup;

	/**
	 * A listener already present (by equals) is not added twice; statusLock makes this wait while
	 * run notifies under the lock.
	 */
	public void addHttpListener(RuiHttpListener<T> httpListener) {
		try {
			statusLock.lock();
			if (DEBUG)
				Log.d(TAG, "addHttpListener " + getDebugString());
			if (!listeners.contains(httpListener))
				this.listeners.add(httpListener);
		} finally {
			statusLock.unlock();
		}
	}

	public void removeHttpListener(RuiHttpListener<T> httpListener) {
		try {
			statusLock.lock();
			if (DEBUG)
				Log.d(TAG, "removeHttpListener " + getDebugString());
			this.listeners.remove(httpListener);
		} finally {
			statusLock.unlock();
		}
	}

	/**
	 * httpListener becomes the first listener and gets onWait at once on the constructing thread,
	 * so it must not be null.
	 */
	public RuiHttpTask(RuiHttpThreadPoolExecutor executor,
			DefaultHttpClient client, HttpContext context,
			HttpUriRequest request, RuiHttpStreamType<T, O> streamCallback,
			RuiHttpListener<T> httpListener) {
		this.client = client;
		this.context = context;
		this.request = request;
		this.executor = executor;
		this.streamCallback = streamCallback;
		listeners = Collections
				.synchronizedList(new ArrayList<RuiHttpListener<T>>(6));
		listeners.add(httpListener);
		createId = CREATE.incrementAndGet();
		AVILE.incrementAndGet();
		httpListener.onWait(this);
	}

	/**
	 * 返回 createId
	 * 
	 * @return
	 */
	public int getCreateId() {
		return createId;
	}

	public void setRunPermission(int permission) {
		this.runPermissions = permission;
	}
	
	public void setCancelGroup(Object group) {
		this.cancelGroup = group;
	}
	
	public Object getCancelGroup() {
		return cancelGroup;
	}

	public int getRunPermission() {
		return runPermissions;
	}

	/**
	 * Each call is one attempt; a retry or a delayed start calls run again on the same object, so
	 * request, is and os describe the latest attempt.
	 */
	@Override
	public void run() {
		long totalSize;
		int percent = 0;

		if (DEBUG)
			Log.d(TAG, "createId:" + createId + " run");

		try {
			statusLock.lock();
			// A task already finished, for example cancelled while queued or delayed, leaves here
			// without notifying anyone.
			if (runStatus == RUN_FINISH) {
				return;
			}
			onStart();
		} finally {
			statusLock.unlock();
		}

		// This check sits outside the try, so its returns skip the finally below; that is why the
		// no-network branches call onFinish themselves.
		NetworkInfo.State state = null;
		switch (runPermissions) {
		case RUN_WIFI:
			if ((state = RuiHttpClient.getWifiState()) != NetworkInfo.State.CONNECTED) {
				// While the network is CONNECTING, the task queues itself again after 1500 ms and
				// stays in RUN_START; any other state that is not CONNECTED fails it.
				if (state == NetworkInfo.State.CONNECTING) {
					executor.executeHttpDelay(this, RETYR_DELAY_TIME);
				} else {
					try {
						statusLock.lock();
						RuiWifiException e = new RuiWifiException();
						e.setDescription(RuiHttpClient
								.getRescourseString(R.string.no_wifi));
						onFaile(e);
						onFinish();
					} finally {
						statusLock.unlock();
					}
				}
				return;
			}
			break;

		case RUN_POSITION:
			if ((state = RuiHttpClient.getNetWorkState()) != NetworkInfo.State.CONNECTED) {
				if (state == NetworkInfo.State.CONNECTING) {
					executor.executeHttpDelay(this, RETYR_DELAY_TIME);
				} else {
					try {
						statusLock.lock();
						RuiNetWorkException e = new RuiNetWorkException();
						e.setDescription(RuiHttpClient
								.getRescourseString(R.string.no_network));
						onFaile(e);
						onFinish();
					} finally {
						statusLock.unlock();
					}
				}
				return;
			}
			break;
		}

		try {
			HttpResponse response = client.execute(request, context);
			int statusCode = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			// getContentLength is negative when the length is unknown; the buffer sizing below
			// covers that.
			totalSize = entity.getContentLength();
			is = entity.getContent();
			// A non-200 reply fails without reading the body; the finally then closes the streams
			// and, since runStatus is RUN_FAIL, calls onFinish.
			if (statusCode != HttpStatus.SC_OK) {
				RuiResponseErrorStatusCodeException e = new RuiResponseErrorStatusCodeException();
				e.setStatusCode(statusCode);
				Log.e(TAG, "statusCode=" + statusCode + ", url="
						+ request.getURI().toString());
				onFaile(e);
				return;
			}
			InputStream is = this.is;
			// The output stream is requested only after a 200 reply, so a failed request never
			// creates one.
			O os = streamCallback.getOutputStream();
			this.os = os;
			try {
				statusLock.lock();
				// A cancel that arrived during execute is caught here, before RUN_NETWORK could
				// overwrite RUN_FINISH.
				if (runStatus == RUN_FINISH) {
					return;
				}
				runStatus = RUN_NETWORK;
				// With a null stream, onFinish runs here; the finally then finds RUN_FINISH and
				// does not call it again.
				if (os == null) {
					onFaile(new IOException("out put stream is null"));
					onFinish();
					return;
				}
			} finally {
				statusLock.unlock();
			}

			// For a known positive length the buffer is min(length, 8192), and 8192 otherwise: a
			// 500-byte body gets 500 bytes, while a 20000-byte or unknown (-1) body gets 8192.
			byte[] buffer = new byte[(totalSize > BUFFER_COUNT ? BUFFER_COUNT
					: totalSize > 0 ? (int) totalSize : BUFFER_COUNT)];
			int temp;
			// No lock is held while copying, only while progress is told. A concurrent
			// cancelThreadSafe closes the streams and aborts the request, so read or write throws.
			// The catch blocks then see RUN_FINISH and return quietly.
			while ((temp = is.read(buffer)) != -1) {

				os.write(buffer, 0, temp);
				// percent is a running byte count, not a percentage; after the first full read of
				// a 20000-byte body, listeners get 8192 of 20000.
				percent += temp;
				// Under the lock, so a cancel or a listener removal can't land mid-notification.
				try {
					statusLock.lock();
					onProgress(totalSize, percent);
				} finally {
					statusLock.unlock();
				}

			}
			try {
				statusLock.lock();
				// A cancel during the last read is caught here, so onSuccess never follows
				// onCancel.
				if (runStatus == RUN_FINISH) {
					return;
				}
				onSuccess(os);
			} finally {
				statusLock.unlock();
			}

		} catch (IOException e) {
			e.printStackTrace();
			boolean needRetry = false;
			try {
				statusLock.lock();
				if (runStatus == RUN_FINISH) {
					return;
				}
				// If the client's retry handler agrees, needRetry has already called onRetry,
				// which sets RUN_RETRY and raises retryCount.
				needRetry = needRetry(e);
				if (!needRetry) {
					onFaile(e);
				}
			} finally {
				statusLock.unlock();
			}
			if(needRetry) {
				// The failed request is released here, before it is rebuilt; the finally below
				// leaves the rebuilt one alone.
				closeStream();
				resetUriRequest();
				// The next attempt is a fresh run() on a pool thread after RETYR_DELAY_TIME; it is
				// scheduled outside statusLock.
				executor.executeHttpDelay(this, RETYR_DELAY_TIME);
			}
			return;
		} catch (Exception e) {
			// Any other exception, such as a runtime error from the stream callback, fails the
			// task without retry.
			e.printStackTrace();
			try {
				statusLock.lock();
				if (runStatus == RUN_FINISH) {
					return;
				}
				onFaile(e);
			} finally {
				statusLock.unlock();
			}

			return;
		} finally {
			// On success, failure and the early returns after a cancel, the current streams and
			// request are released here; RUN_RETRY is the only case left out.
			if (runStatus != RUN_RETRY) {
				closeStream();
			}
			try {
				statusLock.lock();
				// RUN_FINISH means onFinish already ran, and RUN_RETRY waits for the next attempt,
				// so only these two states finish here.
				if (runStatus == RUN_SUCCESS || runStatus == RUN_FAIL) {
					onFinish();
				}
			} finally {
				statusLock.unlock();
			}
		}

	}

	/**
	 * 重置状态为 ready
	 * 
	 * @return
	 */
	public boolean reset() {
		try {
			statusLock.lock();
			// Only a finished task can be reset; RUN_WAIT and a zero retryCount let it be
			// submitted again and pass run's first check.
			if (runStatus != RUN_FINISH) {
				return false;
			}
			runStatus = RUN_WAIT;
			retryCount = 0;
		} finally {
			statusLock.unlock();
		}
		return true;
	}

	/**
	 * 线程不安全, 无锁保护
	 * 
	 * @return
	 */
	public boolean cancel() {
		// The task leaves the executor's lists first; a start that still slips through returns at
		// run's RUN_FINISH check.
		executor.remove(this);
		boolean result = false;
		// Returns true only when it cancels; onCancel comes before onFinish, so listeners see the
		// cancel first.
		if (runStatus != RUN_SUCCESS && runStatus != RUN_FAIL
				&& runStatus != RUN_FINISH) {
			this.onCancel();
			this.onFinish();
			closeStream();
			result = true;
		}
		return result;
	}

	/**
	 * 线程安全, 加锁保护
	 * 
	 * @return
	 */
	public boolean cancelThreadSafe() {
		// Same steps as cancel, but under statusLock, so it cannot interleave with run's checks
		// and reports.
		executor.remove(this);
		try {
			statusLock.lock();
			if (runStatus == RUN_SUCCESS || runStatus == RUN_FAIL
					|| runStatus == RUN_FINISH) {
				return false;
			}
			this.onCancel();
			this.onFinish();
			closeStream();
		} finally {
			statusLock.unlock();
		}
		return true;
	}

	private void closeStream() {
		// Either stream may still be null before the response arrives; the exception that close
		// then throws is caught and printed, and any error from abort is ignored.
		safeCloseStream(is);
		safeCloseStream(os);
		try {
			request.abort();
		} catch (Exception e) {
		}
	}

	protected void safeCloseStream(Closeable stream) {
		try {
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Like the other on* methods: sets runStatus, then tells each non-null listener, posting to
	 * handler when one is set; the size is read once before the loop.
	 */
	protected void onStart() {
		if (DEBUG)
			Log.d(TAG, "on start " + getDebugString());
		runStatus = RUN_START;
		int size = listeners.size();
		for (int i = 0; i < size; i++) {
			final RuiHttpListener<T> httpListener = listeners.get(i);
			if (httpListener == null) {
				continue;
			}
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						httpListener.onStart(RuiHttpTask.this);
					}
				});
			} else {
				httpListener.onStart(this);
			}
		}
	}

	/**
	 * 注意这个方法是在子线程回调，需要ui线程回调则要进行处理
	 * 
	 * @param totalSize
	 * @param percent
	 */
	protected void onProgress(final long totalSize, final long percent) {
		if (DEBUG)
			Log.d(TAG, String.format("onProgress :totalSize %s,percent %s",
					totalSize + "", percent + "") + ", " + getDebugString());
		// Progress never moves a cancelled task out of RUN_FINISH.
		if (runStatus != RUN_FINISH) {
			runStatus = RUN_NETWORK;
		}
		int size = listeners.size();
		for (int i = 0; i < size; i++) {
			final RuiHttpListener<T> httpListener = listeners.get(i);
			if (httpListener == null) {
				continue;
			}

			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						httpListener.onProgress(RuiHttpTask.this, totalSize,
								percent);
					}
				});
			} else {
				httpListener.onProgress(this, totalSize, percent);
			}
		}

	}

	protected void onCancel() {
		if (DEBUG)
			Log.d(TAG, "on cancel " + getDebugString());
		runStatus = RUN_CANCEL;
		int size = listeners.size();
		for (int i = 0; i < size; i++) {
			final RuiHttpListener<T> httpListener = listeners.get(i);
			if (httpListener == null) {
				continue;
			}
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						httpListener.onCancel(RuiHttpTask.this);
					}
				});
			} else {
				httpListener.onCancel(this);
			}
		}
	}

	protected void onSuccess(O os) {
		if (DEBUG)
			Log.d(TAG, "onSuccess " + getDebugString());
		runStatus = RUN_SUCCESS;
		// The stream is converted once, and every listener gets the same result with false as the
		// third argument.
		final T result = streamCallback.onSuccess(os);
		int size = listeners.size();
		for (int i = 0; i < size; i++) {
			final RuiHttpListener<T> httpListener = listeners.get(i);
			if (httpListener == null) {
				continue;
			}
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						httpListener.onSuccess(RuiHttpTask.this, result, false);
					}
				});
			} else {
				httpListener.onSuccess(this, result, false);
			}
		}
	}

	protected void onFaile(final Exception e) {
		if (DEBUG)
			Log.d(TAG, "on fail " + getDebugString(), e);
		runStatus = RUN_FAIL;
		// streamCallback.onError runs before any listener hears of the failure; listeners get only
		// a description string, not the exception.
		streamCallback.onError();
		final String description = RuiHttpClient.getFailDescriptionString(e);
		int size = listeners.size();
		for (int i = 0; i < size; i++) {
			final RuiHttpListener<T> httpListener = listeners.get(i);
			if (httpListener == null) {
				continue;
			}
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						httpListener.onFaile(RuiHttpTask.this, description);
					}
				});
			} else {
				httpListener.onFaile(this, description);
			}
		}
	}

	protected void onRetry(final Exception e, final int retryCout) {
		if (DEBUG)
			Log.d(TAG, "on retry:retrtCout=" + retryCout + ", "
					+ getDebugString(), e);
		runStatus = RUN_RETRY;
		// Listeners get the exception and the new count, which is 1 on the first retry.
		streamCallback.onRetroy();
		int size = listeners.size();
		for (int i = 0; i < size; i++) {
			final RuiHttpListener<T> httpListener = listeners.get(i);
			if (httpListener == null) {
				continue;
			}
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						httpListener.onRetry(RuiHttpTask.this, e, retryCout);
					}
				});
			} else {
				httpListener.onRetry(this, e, retryCout);
			}
		}
	}

	protected void onFinish() {
		if (DEBUG)
			Log.d(TAG, "on finish " + getDebugString());
		runStatus = RUN_FINISH;
		// AVILE drops by one on every call.
		AVILE.decrementAndGet();
		int size = listeners.size();
		for (int i = 0; i < size; i++) {
			final RuiHttpListener<T> httpListener = listeners.get(i);
			if (httpListener == null) {
				continue;
			}
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						httpListener.onFinish(RuiHttpTask.this);
					}
				});
			} else {
				httpListener.onFinish(this);
			}
		}
	}

	/**
	 * 是否结束
	 * 
	 * @return
	 */
	public boolean isFinish() {
		return runStatus == RUN_FINISH;
	}

	protected boolean needRetry(IOException e) {
		HttpRequestRetryHandler retryHandler = client
				.getHttpRequestRetryHandler();
		// The retry handler decides from the exception and retryCount, the number of retries made
		// so far; retryCount rises only when it agrees.
		boolean retry = retryHandler.retryRequest(e, retryCount, context);
		if (retry) {
			onRetry(e, ++retryCount);
		}
		return retry;
	}

	public void setNoRetry() {
		// The retry handler is then given Integer.MAX_VALUE as the count.
		this.retryCount = Integer.MAX_VALUE;
	}

	public static int getCreate() {
		return CREATE.get();
	}

	public static int getAvile() {
		return AVILE.get();
	}

	public void setCallbackHandler(Handler handler) {
		this.handler = handler;
	}

	public void setTaskDebug(boolean debug) {
		DEBUG = debug;
	}

	private String getDebugString() {
		return "createId=" + createId + ", url="
				+ request.getURI().toString();
	}

	/**
	 * 重新取得构造Httpsquest时的参数，用去构造
	 * */
	private void resetUriRequest() {
		// closeStream has just aborted the old request, so a new one with the same method, URI,
		// headers and params replaces it; a method other than GET or POST keeps the old object.
		String method = request.getMethod();
		URI uri = request.getURI();
		Header[] headers = request.getAllHeaders();
		HttpParams params = request.getParams();

		if (method == HttpGet.METHOD_NAME) {
			request = new HttpGet(uri);
			request.setHeaders(headers);
			request.setParams(params);
		} else if (method == HttpPost.METHOD_NAME) {
			// The body goes with the rebuilt request, so a retried POST sends it again.
			HttpEntity entity = ((HttpPost) request).getEntity();
			request = new HttpPost(uri);
			((HttpPost) request).setEntity(entity);
			request.setHeaders(headers);
			request.setParams(params);
		}
	}
}

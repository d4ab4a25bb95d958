/*
 * Static entry point that queues HTTP GET and POST requests on a shared thread pool and answers
 * connectivity questions. init stores the Application and builds the pool and a main-looper
 * Handler; every other method reads these statics, so init must run first. A GET gets its
 * parameters appended to the URL and a POST gets them as its entity. executorHttp then picks a
 * stream by the listener's class, wraps everything in a RuiHttpTask and queues it.
 * getFailDescriptionString turns failure exceptions into text from string resources.
 */
package com.dorletec.executor;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.example.ruithreadpoolexecutor.R;
import com.dorletec.utils.RuiFileUtil;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import org.apache.http.HttpEntity;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;

public class RuiHttpClient {

	/**
	 * Set by init; used for system services and string resources.
	 */
	protected static Application app;
	protected static Handler handler;
	protected static RuiHttpThreadPoolExecutor EXECUTOR;

	public static void init(Application app) {
		RuiFileUtil.init(app);
		RuiHttpClient.app = app;
		// Three core threads, at most five, extra idle threads dropped after 30 seconds; the queue
		// has no capacity bound.
		EXECUTOR = new RuiHttpThreadPoolExecutor(3, 5, 30L, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new RuiThreadFactory());
		// Bound to the main looper and given to every task as its callback handler.
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * 使用线程池
	 */
	public static ThreadPoolExecutor getThreadPoolExecutor() {
		return EXECUTOR;
	}

	/**
	 * Instance method, but it submits to the static pool, so it needs init like the rest.
	 */
	public void execute(Runnable runnable) {
		EXECUTOR.execute(runnable);
	}

	public void executeDelay(Runnable runnable, long delay) {
		EXECUTOR.executeDelay(runnable, delay);
	}

	@SuppressWarnings("unchecked")
	public <T, O extends OutputStream> RuiHttpTask<T, O> postHttp(String url,
			RuiHttpListener<T> listener) {
		return (RuiHttpTask<T, O>) postHttp(url, null, listener);
	}

	@SuppressWarnings("unchecked")
	public <T, O extends OutputStream> RuiHttpTask<T, O> postHttp(String url,
			RequestParams params, RuiHttpListener<T> listener) {
		return (RuiHttpTask<T, O>) postHttp(null, url, params, listener);
	}

	public <T, O extends OutputStream> RuiHttpTask<T, O> postHttp(
			Object cancelKey, String url, RequestParams params,
			RuiHttpListener<T> listener) {
		HttpPost post = new HttpPost(url);
		HttpEntity entity = paramsToEntity(params);
		// With null params the entity is null, so the POST has no body.
		post.setEntity(entity);
		return executorHttp(cancelKey, post, listener);
	}

	@SuppressWarnings("unchecked")
	public <T, O extends OutputStream> RuiHttpTask<T, O> getHttp(String url,
			RuiHttpListener<T> listener) {
		return (RuiHttpTask<T, O>) getHttp(url, null, listener);
	}

	@SuppressWarnings("unchecked")
	public <T, O extends OutputStream> RuiHttpTask<T, O> getHttp(String url,
			RequestParams params, RuiHttpListener<T> listener) {
		return (RuiHttpTask<T, O>) getHttp(null, url, params, listener);
	}

	public <T, O extends OutputStream> RuiHttpTask<T, O> getHttp(
			Object cancelGroupKey, String url, RequestParams params,
			RuiHttpListener<T> listener) {
		// Parameters go into the query string; a GET carries no entity.
		url = getUrlWithQueryString(url, params);
		HttpGet get = new HttpGet(url);
		return executorHttp(cancelGroupKey, get, listener);
	}

	@SuppressWarnings({ "unchecked" })
	private <T, O extends OutputStream> RuiHttpTask<T, O> executorHttp(
			Object cancelGroupKey, HttpUriRequest request,
			RuiHttpListener<T> listener) {
		// A fresh client per request; its HTTP client and context are handed to the task.
		AsyncHttpClient client = new AsyncHttpClient();
		RuiHttpStreamType<T, O> stream;
		// The listener's runtime class picks the stream, and each stream produces the result type
		// its callback expects, which is what makes the unchecked casts hold.
		if (listener instanceof RuiHttpBinaryCallback) {
			stream = (RuiHttpStreamType<T, O>) new RuiHttpBinaryStream();
		} else if (listener instanceof RuiHttpBitmapCallback) {
			stream = (RuiHttpStreamType<T, O>) new RuiHttpBitmapStream();
		} else if (listener instanceof RuiHttpFileCallback) {
			RuiHttpFileCallback fileCallback = (RuiHttpFileCallback) listener;
			// The file stream gets the callback's target file and temp file.
			stream = (RuiHttpStreamType<T, O>) new RuiHttpFileStream(
					fileCallback.getFile(), fileCallback.getTmpFile());
		} else if (listener instanceof RuiHttpStringCallback) {
			stream = (RuiHttpStreamType<T, O>) new RuiHttpStringStream();
		} else {
			// Any other listener implementation is rejected here, before anything is queued.
			throw new IllegalArgumentException("not support this type");
		}
		RuiHttpTask<T, O> task = new RuiHttpTask<T, O>(EXECUTOR,
				client.getHttpClient(), client.getHttpContext(), request, stream,
				listener);
		// Group and handler are set before executeHttp so the task has them when it runs.
		task.setCancelGroup(cancelGroupKey);
		task.setCallbackHandler(handler);

		EXECUTOR.executeHttp(task);
		return task;
	}

	/**
	 * Both cancel methods only delegate to the pool that executorHttp queues on, so they also need
	 * init to have run.
	 */
	public static void cancelGroupTask(Object cancelGroupKey) {
		EXECUTOR.cancelHttpGroup(cancelGroupKey);
	}

	public static void cancelTask(int createID) {
		EXECUTOR.cancelHttp(createID);
	}

	public static HttpEntity paramsToEntity(RequestParams params) {
		HttpEntity entity = null;
		if (params != null) {
			entity = params.getEntity();
		}
		return entity;
	}

	public static String getUrlWithQueryString(String url, RequestParams params) {
		if (params != null) {
			String paramString = params.getParamString();
			if (url.indexOf("?") == -1) {
				url += "?" + paramString;
			} else {
				url += "&" + paramString;
			}
		}

		return url;
	}

	public static NetworkInfo.State getWifiState() {
		ConnectivityManager conMan = (ConnectivityManager) app
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		return wifi;
	}

	public static NetworkInfo.State getMobileState() {
		ConnectivityManager conMan = (ConnectivityManager) app
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// a device with no mobile radio has no mobile network info
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State mobile = mobileInfo == null ? NetworkInfo.State.DISCONNECTED
				: mobileInfo.getState();
		return mobile;
	}

	/**
	 * Wi-Fi wins when connected; otherwise a connected mobile network, then CONNECTING if either
	 * is connecting, else DISCONNECTED; e.g. Wi-Fi DISCONNECTED and mobile CONNECTING gives
	 * CONNECTING.
	 */
	public static NetworkInfo.State getNetWorkState() {
		ConnectivityManager conMan = (ConnectivityManager) app
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		if (wifi != NetworkInfo.State.CONNECTED) {
			NetworkInfo.State mobile = getMobileState();
			if (mobile == NetworkInfo.State.CONNECTED) {
				return mobile;
			} else if (wifi == NetworkInfo.State.CONNECTING
					|| mobile == NetworkInfo.State.CONNECTING) {
				return NetworkInfo.State.CONNECTING;
			} else {
				return NetworkInfo.State.DISCONNECTED;
			}
		}
		return wifi;
	}

	/**
	 * CONNECTING counts as not connected here, unlike getNetWorkState, which reports it.
	 */
	public static boolean isNetWorkConnection() {
		ConnectivityManager conMan = (ConnectivityManager) app
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		if (wifi != NetworkInfo.State.CONNECTED) {
			NetworkInfo.State mobile = getMobileState();
			if (mobile == NetworkInfo.State.CONNECTED) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks run in order and the first match wins, so subtypes come before supertypes: the
	 * timeout exceptions before InterruptedIOException, and every IO type before the IOException
	 * catch-all.
	 */
	public static String getFailDescriptionString(Exception e) {
		String description;
		if (e instanceof RuiWifiException) {
			description = getRescourseString(R.string.no_wifi);
		} else if (e instanceof RuiNetWorkException) {
			description = getRescourseString(R.string.no_network);
		} else if (e instanceof RuiResponseErrorStatusCodeException) {
			RuiResponseErrorStatusCodeException ex = (RuiResponseErrorStatusCodeException) e;
			int statuscode = ex.getStatusCode();
			// A 404 status gives the resource text followed by " 404".
			description = getRescourseString(R.string.response_statuscode_error)
					+ " " + statuscode;
		} else if (e instanceof NoHttpResponseException) {// 无法获取返回
			description = getRescourseString(R.string.no_http_response);
		} else if (e instanceof UnknownHostException) {// HOST错误
			description = getRescourseString(R.string.unknow_host);
		} else if (e instanceof SocketException) {
			description = getRescourseString(R.string.socket_error);
		} else if (e instanceof ConnectTimeoutException) {// 连接超时
			description = getRescourseString(R.string.connect_timeout);
		} else if (e instanceof SocketTimeoutException) {// GetData超时
			description = getRescourseString(R.string.socket_timeout);
		} else if (e instanceof InterruptedIOException) {
			description = getRescourseString(R.string.interrupted_ioexception);
		} else if (e instanceof SSLException) {
			description = getRescourseString(R.string.ssl_exception);
		} else if (e instanceof IOException) {
			description = getRescourseString(R.string.socket_error);
		} else {
			description = getRescourseString(R.string.unknow_error);
		}
		return description;
	}

	/**
	 * Resolves through the Application stored by init, so the text follows the current locale's
	 * resources.
	 */
	public static String getRescourseString(int resId) {
		return app.getResources().getString(resId);
	}
}

/*
 * A base for Runnables that report through a Handler. It holds a context, the handler and volatile
 * running and stopped flags shared across threads. Its JSON helpers swallow missing or mistyped
 * keys and return defaults.
 */
package com.calvafen.launcher.common.download;

import android.content.Context;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class IRunnable implements Runnable {
	protected Context mContext;
	protected Handler mHandler;
	protected volatile boolean mRunning;
	protected volatile boolean mStopped;

	public IRunnable(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
		this.mRunning = true;
	}

	protected boolean isRunning() {
		return this.mRunning;
	}

	/**
	 * Sets mStopped under this object's monitor and wakes one thread waiting on it; mRunning is
	 * left unchanged.
	 */
	protected void stop() {
		synchronized (this) {
			this.mStopped = true;
			notify();
		}
	}

	protected void sendMessage(int what, int arg1, int arg2, Object obj) {
		this.mHandler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
	}

	protected boolean getJsonBoolean(JSONObject json, String key) {
		boolean flag = false;
		try {
			flag = json.getBoolean(key);
		} catch (JSONException e) {
		}

		return flag;
	}

	/**
	 * A missing or non-int key gives -1, which cannot be told apart from a stored -1. The boolean
	 * helper defaults to false, and the string helper to null, trimming any value it finds.
	 */
	protected int getJsonInt(JSONObject json, String key) {
		int flag = -1;
		try {
			flag = json.getInt(key);
		} catch (JSONException e) {
		}

		return flag;
	}

	protected String getJsonString(JSONObject json, String key) {
		String s = null;
		try {
			s = json.getString(key);
			if (s != null)
				s = s.trim();
		} catch (JSONException e) {
		}

		return s;
	}
}

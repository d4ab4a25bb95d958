package com.calvafen.launcher.common.services;

import android.content.Context;
import android.os.Handler;

import com.calvafen.launcher.common.RConstants;
import com.calvafen.launcher.common.utils.JsonUtils;
import com.calvafen.launcher.common.utils.LogUtil;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateRunnable extends InterruptibleRunnable {
	private static final String TAG = UpdateRunnable.class.getSimpleName();

	/**
	 * Holds this check's parameters; add them before run(), since the request is built when run()
	 * posts.
	 */
	protected PostRequestHelper mRequestHelper;
	protected int mUpdateType;
	protected boolean mAuto;
	/** True from construction, as the executors start each runnable at once, until run() ends. */
	private volatile boolean isRunning = true;

	public synchronized boolean isRunning() {
		return isRunning;
	}
	
	public UpdateRunnable(final Context context, final Handler handler,
			final int updateType, final boolean auto) {
		super(context, handler);
		mAuto = auto;
		mUpdateType = updateType;
		mRequestHelper = new PostRequestHelper(context, updateType);
	}

	public void addRequestParams(List<PostRequestHelper.RequestParam> requestParams) {
		addRequestParam(requestParams.toArray(new PostRequestHelper.RequestParam[0]));
	}

	protected void addRequestParam(final PostRequestHelper.RequestParam... requestParams) {
		mRequestHelper.addRequestParams(requestParams);
	}

	/**
	 * isRunning is false once this method ends; RUIUpdateCheckExecutor reads it to avoid starting a
	 * second check.
	 */
	@Override
	public void run() {
		isRunning = true;
		// 开启检测线程后，发送一条开始检测的消息
		sendMessage(RConstants.MSG_UPDATE_START, null);
		String data = null;
		try {
			data = getContentFromServer();
		} catch (IOException e) {
			LogUtil.print(LogUtil.LOG_LEVEL.debug, TAG, e.getLocalizedMessage(), e);
			// 获取数据出错
			sendMessage(RConstants.MSG_SER_ERROR, null);
			isRunning = false;
			return;
		}
		if (data == null) {
			sendMessage(RConstants.MSG_SER_ERROR, null);
		}
		try {
			LogUtil.print(LogUtil.LOG_LEVEL.debug, TAG, data);
			parseData(data);
		} catch (JSONException e) {
			LogUtil.print(LogUtil.LOG_LEVEL.debug, TAG, e.getLocalizedMessage(), e);
			// 解析数据出错
			sendMessage(RConstants.MSG_PARSE_ERROR, null);
		}
		isRunning = false;
	}

	protected void sendMessage(int msgID, Object object) {
		// Every message carries the update type and 1 for an automatic check, -1 for a manual one.
		super.sendMessage(msgID, mUpdateType, mAuto == true ? 1 : -1, object);
	}

	/**
	 * 解析服务器返回的更新信息
	 * 
	 * @param data
	 * @throws JSONException
	 */
	protected void parseData(final String data) throws JSONException {
		if (data != null) {
			// The "message" field is itself a JSON string parsed a second time, e.g.
			// {"message":"{\"hasNewVersion\":true,\"updateStrInfo\":\"...\"}"}. A missing field
			// throws JSONException, which run() reports as MSG_PARSE_ERROR.
			final JSONObject jsonObject = new JSONObject(data);
			final JSONObject jsonResults = new JSONObject(
					jsonObject.getString(RConstants.SEG_ROOT));
			boolean isSuccess = JsonUtils.getJsonBoolean(
					jsonResults, RConstants.SEG_UPDATE);
			String msg = JsonUtils.getJsonString(jsonResults,
					RConstants.SEG_RESPONSE);
			// A new version is reported only when the flag is true and text is present; otherwise
			// it counts as up to date.
			if (isSuccess && msg != null) {
				isRunning = false;
				// 有新版本
				sendMessage(RConstants.MSG_NEW_VER, msg);
				
			} else {
				// 已是最新版本
				sendMessage(RConstants.MSG_NO_UPDATE, null);
			}
		}
	}

	private static final int DEFAULT_TIMEOUT = 30000;
	private static final int DEFAULT_SOCKET_TIMEOUT = 60000;

	/**
	 * Post the request to the server and return the response content, or null
	 * if the request failed. <br>
	 * 
	 * @throws IOException
	 * 
	 */
	private String getContentFromServer() throws IOException {
		String data = null;

		// Set again before every post: 30 s to connect, 60 s to read.
		mRequestHelper.setTimeOut(DEFAULT_TIMEOUT, DEFAULT_SOCKET_TIMEOUT);
		// Send Request
		int result = mRequestHelper.doPost();

		if (PostRequestHelper.STATUS_RESPONSE_OK == result) {
			data = mRequestHelper.getContent();
		} else {
			final Exception e = mRequestHelper.getException();
			LogUtil.print(LogUtil.LOG_LEVEL.warning, TAG, "出错了！mUpdateType:"
					+ mUpdateType, e);
		}
		return data;
	}

}

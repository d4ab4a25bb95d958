/*
 * Builds and sends a form-encoded HTTPS POST to an update server and reports the result as a
 * status code. The constructor first creates the parameter list with a license value, then sets
 * default timeouts, picks the URL path from the request type, and appends the parameters for that
 * type. doPost() checks the parameters and URL, copies the parameters into name/value pairs in
 * insertion order, and sends them. The response body and the last exception are kept in fields
 * that callers read through getContent() and getException() after doPost() returns.
 */
package com.calvafen.launcher.common.services;

import android.content.Context;
import android.webkit.URLUtil;

import com.calvafen.launcher.common.DeviceType;
import com.calvafen.launcher.common.RConstants;
import com.calvafen.launcher.common.security.LicenseFactory;
import com.calvafen.launcher.common.utils.LogUtil;
import com.calvafen.launcher.common.utils.RUtilities;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

class PostRequestHelper {
	private static final String TAG = PostRequestHelper.class.getSimpleName();

	/**
	 * Return codes of doPost(); every value except STATUS_RESPONSE_OK leaves the cause in ex.
	 */
	public static final int STATUS_RESPONSE_FAILED = 0;
	public static final int STATUS_RESPONSE_OK = 1;
	public static final int STATUS_INVALID_URL = 2;
	public static final int STATUS_UNSUPPORTED_ENCODING = 3;
	public static final int STATUS_TIME_OUT = 4;
	public static final int STATUS_PROTOCOL_ERROR = 5;
	public static final int STATUS_OTHER = 6;
	public static final int STATUS_PARAMS_INVALID = -1;

	private String url;
	private List<RequestParam> paramLists;
	private int connTimeOut;
	private int soTimeOut;

	/**
	 * Overwritten on each doPost() outcome, including success, so getException() only reflects the
	 * latest call.
	 */
	private Exception ex;
	/**
	 * Set only after a 200 response; a failed call leaves the previous body (initially null) in
	 * place.
	 */
	private String content;

	public static class RequestParam {
		private String name;
		private String value;

		public RequestParam() {
		}

		public RequestParam(String name, String value) {
			super();
			this.name = name;
			this.value = value;
			// 只记录参数名，避免license等敏感值写入日志
			LogUtil.print(LogUtil.LOG_LEVEL.debug, TAG, "[ " + name + " ]");
		}

		BasicNameValuePair toNameValuePair() {
			return new BasicNameValuePair(name, value);
		}

		/**
		 * Unlike the constructor's log line, this output includes the value.
		 */
		public String dump() {
			StringBuilder sb = new StringBuilder();
			sb.append("[ ").append(name).append(" : ").append(value)
					.append(" ]");
			return sb.toString();
		}
	}

	// 获取Classify后台服务的RequestHelper
	public static PostRequestHelper getClassifyHelper(Context context) {
		// REQUEST_CLASSIFY gets the Classify URL, and no extra parameters beyond the license,
		// since addRequestParamsByType has no case for it.
		return new PostRequestHelper(context, RConstants.REQUEST_CLASSIFY);
	}

	/**
	 * The order matters: initRequestParams() creates paramLists, so adding type parameters before
	 * it would throw NullPointerException. The timeouts are 30000 ms to connect and 60000 ms for
	 * socket reads.
	 */
	public PostRequestHelper(Context context, final int urlType) {
		super();
		initRequestParams(context);
		setTimeOut(30000, 60000);
		initUrl(urlType);
		addRequestParamsByType(context, urlType);
	}

	private void initRequestParams(Context context) {
		// 将license认证数据添加至Server请求中
		paramLists = new ArrayList<RequestParam>();
		final String uuid = RUtilities.getUUIDProperty(context);
		final int versionCode = RUtilities.getVersionCode(context);
		final StringBuilder sb = new StringBuilder();
		// For a uuid "abc" and version code 12, the string passed to generateLicense is
		// "abc^*#12".
		sb.append(uuid).append("^*#").append(versionCode);
		final String license = new LicenseFactory().generateLicense(sb
				.toString());
		addRequestParams(new RequestParam("license", license));
	}

	/**
	 * Check the request parameters are a valid. Sub-class need to override this
	 * method if have some specific parameters to validate.
	 * 
	 * @return If the parameters are valid. return True, otherwise, return
	 *         false.
	 */
	public boolean isRequestParamsValid() {
		return true;
	}

	public String getContent() {
		return content;
	}

	public Exception getException() {
		return ex;
	}

	/**
	 * Only the URL changes; the type-specific parameters added by the constructor stay in the
	 * list.
	 */
	public void setType(final int urlType) {
		initUrl(urlType);
	}

	private void initUrl(final int urlType) {
		final StringBuffer sb = new StringBuffer();
		sb.append("https://update-server.example");
		// A type with no case here leaves just the base host as the URL.
		switch (urlType) {
		case RConstants.REQUEST_UPGRADE: // RUI版本检测
			sb.append(RConstants.CHECK_VER_REQUEST);
			break;
		case RConstants.REQUEST_UPDATE: // 推荐应用更新
			sb.append(RConstants.UPDATE_REQUEST);
			break;
		case RConstants.REQUEST_CLASSIFY: // Classify
			sb.append(RConstants.CLASSIFY_REQUEST);
			break;
		}
		url = sb.toString().trim();
	}

	public void setTimeOut(final int connTimeOut, final int soTimeOut) {
		this.connTimeOut = connTimeOut;
		this.soTimeOut = soTimeOut;
	}

	/**
	 * A pair with a null name or value is dropped silently rather than sent.
	 */
	public void addRequestParam(final String name, final String value) {
		if (name == null || value == null) {
			return;
		}
		addRequestParamInner(new RequestParam(name, value));
	}

	public void addRequestParams(final RequestParam... requestParams) {
		if (requestParams != null) {
			for (RequestParam param : requestParams) {
				addRequestParamInner(param);
			}
		}
	}

	/**
	 * Parameters are appended after the license, and the list does not remove duplicates, so
	 * calling this again for the same type sends each key twice.
	 */
	public void addRequestParamsByType(Context context, final int type) {
		switch (type) {
		case RConstants.REQUEST_UPGRADE:
			addRequestParamInner(new RequestParam(RConstants.KEY_LANGUAGE, Locale
					.getDefault().getLanguage()));
			break;
		case RConstants.REQUEST_UPDATE:
			addRequestParamInner(new RequestParam(
					RConstants.KEY_REC_LAST_UPDATE_TIME, RUtilities
							.getRecLastUpdateTime4Country(context)));
			addRequestParamInner(new RequestParam(RConstants.KEY_REC_POSITION,
					DeviceType.getRecPosition()));
			addRequestParamInner(new RequestParam(RConstants.KEY_REC_COUNTRY, Locale.getDefault()
					.getCountry()));
			addRequestParamInner(new RequestParam(RConstants.KEY_REC_LANGUAGE, Locale.getDefault()
					.getLanguage()));
			break;
		default:
			break;
		}
	}

	private void addRequestParamInner(RequestParam requestParam) {
		if (requestParam != null) {
			paramLists.add(requestParam);
		}
	}

	/**
	 * Creates a new client for each call and shuts down its connection manager in the finally
	 * block, so no connection outlives the request.
	 */
	public int doPost() {
		int resultStatus = STATUS_RESPONSE_OK;
		// Check the request parameters are valid.
		if (!isRequestParamsValid()) {
			resultStatus = STATUS_PARAMS_INVALID;
			ex = new Exception(
					"Invalid request parameters for http post! It have not set the parameters.");
			return resultStatus;
		}

		// Check the URL
		if (!URLUtil.isValidUrl(url)) {
			resultStatus = STATUS_INVALID_URL;
			ex = new Exception("Invalid url for request!");
			return resultStatus;
		}

		// Init the request client and set time out parameters.
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, connTimeOut);
		HttpConnectionParams.setSoTimeout(httpParameters, soTimeOut);
		HttpClient client = new DefaultHttpClient(httpParameters);
		HttpPost httpPost = new HttpPost(url);
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		initPairs(pairs);

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));

			// Execute HTTP Post Request
			HttpResponse response = client.execute(httpPost);
			int status = response.getStatusLine().getStatusCode();
			// Any status other than 200, such as 404, gives STATUS_RESPONSE_FAILED with the code
			// in the exception message, and content is not read.
			if (status != HttpStatus.SC_OK) {
				resultStatus = STATUS_RESPONSE_FAILED;
				ex = new Exception("Server response failed! " + status);
				return resultStatus;
			}

			content = EntityUtils.toString(response.getEntity());
			resultStatus = STATUS_RESPONSE_OK;
			ex = new Exception("STATUS_RESPONSE_OK!");
		} catch (UnsupportedEncodingException e) {
			resultStatus = STATUS_UNSUPPORTED_ENCODING;
			ex = e;
		} catch (ConnectTimeoutException e) {
			resultStatus = STATUS_TIME_OUT;
			ex = e;
		} catch (SocketTimeoutException e) {
			resultStatus = STATUS_TIME_OUT;
			ex = e;
		} catch (ParseException e) {
			resultStatus = STATUS_PROTOCOL_ERROR;
			ex = e;
		} catch (ClientProtocolException e) {
			resultStatus = STATUS_PROTOCOL_ERROR;
			ex = e;
		} catch (IOException e) {
			resultStatus = STATUS_PROTOCOL_ERROR;
			ex = e;
		} catch (Exception e) {
			resultStatus = STATUS_OTHER;
			ex = e;
		} finally {
			LogUtil.print(LogUtil.LOG_LEVEL.debug, TAG, "PostRequestHelper", ex);
			try {
				client.getConnectionManager().shutdown();
			} catch (Exception e) {
			}
		}
		return resultStatus;
	}

	/**
	 * Keeps the order of paramLists, so the license pair is always sent first.
	 */
	private void initPairs(ArrayList<BasicNameValuePair> pairs) {
		if (paramLists != null) {
			for (RequestParam param : paramLists) {
				pairs.add(param.toNameValuePair());
			}
		}
	}
}

/*
 * Fetches the recommended-app list with a form POST, stores it in the local recommend table and
 * reports progress through a RecommendCallback. The constructor fires loadWait. Then run fires
 * loadStart, then loadPosition while the body streams, then either loadEnd with the parsed items
 * or loadError. cancel may come from another caller at any point. parseData replaces the table
 * rows, marks each item as installed or not, and records the refresh time in shared preferences.
 * When run ends, the callback and context are cleared, so each instance serves one request.
 */
package com.dorletec.appstore;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.calvafen.launcher.common.utils.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendFolderLoadTask implements Runnable {
	public static final String URL = "https://appstore.example/client/recapp_quality.html";
	public static final String TYPE = "type";
	public static final String LICENSE = "license";
	public static final String LANGUAGE = "language";
	public static final String POSITION = "position";
	public static final String STARTID = "startid";
	public static final String DIRECTION = "direction";

	private Context context;
	/**
	 * Form fields for the POST body. run copies them into a new list, so the request uses the
	 * entries present when run starts.
	 */
	private ArrayList<NameValuePair> values;
	private RecommendCallback callback;
	private String tableName;
	/**
	 * Set by cancel. checkCancel polls it before the request, after the response headers arrive,
	 * and when a read fails.
	 */
	private boolean isCancel;
	/**
	 * Both streams are fields rather than locals so that cancel can close them while run is
	 * blocked in read.
	 */
	private InputStream is;
	private ByteArrayOutputStream os;

	public RecommendFolderLoadTask(RecommendCallback callback,
			String tableName, Context context,
			ArrayList<NameValuePair> values) {
		super();
		this.context = context;
		this.values = values;
		this.tableName = tableName;
		this.callback = callback;
		// loadWait fires at construction, before run, so the callback can show a waiting state
		// while the task is queued.
		if (callback != null) {
			callback.loadWait(context);
		}
	}

	/** 主动取消此次请求的方法~ */
	public void cancel() {
		// The flag is set before the streams close. The read failure that closing causes is then
		// reported as a cancel, not as an I/O error.
		isCancel = true;
		closeStream();
	}

	private void closeStream() {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (os != null) {
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true once cancel has been called, and reports a CancelException through loadError
	 * each time it does. Every caller returns right after a true result, so a cancel is reported
	 * once per run.
	 */
	private boolean checkCancel() {
		boolean returnValue = false;
		if (isCancel) {
			if (callback != null) {
				callback.loadError(new CancelException("load task cancel"),
						context);
			}
			returnValue = true;
		}
		return returnValue;
	}

	@Override
	public void run() {
		// A task cancelled before it starts reports the cancel and sends no request.
		if (!checkCancel()) {
			if (callback != null) {
				callback.loadStart(context);
			}
			HttpClient mhttpClient = CustomerHttpClient.getHttpClient();
			// 使用post的方式进行请求
			HttpPost httpPost = new HttpPost(URL);
			List<NameValuePair> paramsArrayList = new ArrayList<NameValuePair>();
			paramsArrayList.addAll(values);
			try {
				// UTF-8 form encoding. A failure to encode lands in the outer catch for
				// UnsupportedEncodingException.
				HttpEntity entity = new UrlEncodedFormEntity(paramsArrayList,
						"UTF-8");
				httpPost.setEntity(entity);
				try {
					HttpResponse response = mhttpClient.execute(httpPost);
					int responseCode = response.getStatusLine().getStatusCode();
					// Any status other than 200 is reported as a plain Exception that carries the
					// code.
					if (responseCode == HttpStatus.SC_OK) {
						// 使用getEntity方法获得返回结果
						HttpEntity resEntity = response.getEntity();
						// 下载进度条的最大值
						long total = resEntity.getContentLength();

						// Checked again once the headers have arrived, so a cancel made during
						// execute skips reading the body.
						if (checkCancel()) {
							return;
						}
						is = resEntity.getContent();

						// The whole body is buffered in memory before parsing. total is the
						// Content-Length, or negative when the server does not send one.
						os = new ByteArrayOutputStream();
						byte[] buf = new byte[8192];
						int ch = 0;
						long count = 0;
						while (true) {
							try {
								ch = is.read(buf);
							} catch (IOException e) {
								// When cancel closes the stream, read throws here. checkCancel
								// then reports the cancel instead of the I/O error.
								if (!checkCancel() && callback != null) {
									callback.loadError(e, context);
								}
								return;
							}
							if (ch == -1) {
								break;
							}
							os.write(buf, 0, ch);
							count += ch;
							// Progress is a percentage of Content-Length. For example, total 20000
							// and count 8192 give 819200 / 20000 = 40. It is skipped when the
							// length is unknown. count*100 is computed in long, so it does not
							// overflow before the division.
							if (callback != null && total > 0) {
								callback.loadPosition((int) (count * 100 / total),
										context);
							}
						}
						os.flush();
						// parseData may return null when there is no new version, and loadEnd is
						// then called with null.
						String data = os.toString("UTF-8");
						ArrayList<RecommendItemInfo> infos = null;
						try {
							infos = parseData(data);
							if (callback != null) {
								callback.loadEnd(infos, context);
							}
						} catch (JSONException e) {
							if (callback != null) {
								callback.loadError(e, context);
							}
							e.printStackTrace();
						}
					} else {
						if (callback != null) {
							callback.loadError(new Exception(
									"response state code -->"
											+ response.getStatusLine()
													.getStatusCode()), context);
						}
					}
				} catch (ClientProtocolException e) {
					// Aborting releases the connection after a failure from execute or getContent.
					httpPost.abort();
					if (callback != null) {
						callback.loadError(e, context);
					}
					e.printStackTrace();
				} catch (IOException e) {
					httpPost.abort();
					if (callback != null) {
						callback.loadError(e, context);
					}
					e.printStackTrace();
				}
			} catch (UnsupportedEncodingException e) {
				if (callback != null) {
					callback.loadError(e, context);
				}
				e.printStackTrace();
			} finally {
				// Runs on every path past the first cancel check. It aborts the request, closes
				// both streams and drops the callback and context.
				httpPost.abort();
				closeStream();
				release();
			}
		}
	}

	/**
	 * After this, the task sends no more callbacks and no longer refers to the Context.
	 */
	private void release() {
		callback = null;
		context = null;
	}

	/**
	 * The payload nests JSON inside strings. The top object holds a message string, which parses
	 * to an object with hasNewVersion and an updateStrInfo string, which parses to an object with
	 * the recAppsInfo array. Returns null when there is no new version or no updateStrInfo, an
	 * empty list when the array is empty, and otherwise the items in array order.
	 */
	public ArrayList<RecommendItemInfo> parseData(String result)
			throws JSONException {
		ArrayList<RecommendItemInfo> lists = null;
		if (result == null) {
			return lists;
		}
		JSONObject object = new JSONObject(result);
		object = new JSONObject(object.getString("message"));
		boolean hadNewVersion = JsonUtils.getJsonBoolean(object,
				"hasNewVersion");
		String str = JsonUtils.getJsonString(object, "updateStrInfo");
		lists = new ArrayList<RecommendItemInfo>();
		if (hadNewVersion && str != null) {
			object = new JSONObject(str);
			JSONArray jsonArray = object.getJSONArray("recAppsInfo");
			int length = jsonArray.length();
			// Old rows are deleted only when the new list is non-empty, so an empty update keeps
			// the previous recommendations.
			if (length > 0) {
				deleteLastRecommendData();
			}
			for (int i = 0; i < length; i++) {
				JSONObject temp = jsonArray.getJSONObject(i);
				RecommendItemInfo info = new RecommendItemInfo();
				// Every item starts with its APK and icon marked unloaded; the icon is fetched
				// later by the icon cache.
				info.apkLoadState = RecommendItemInfo.APK_UNLOAD;
				info.classify_index = temp.getString("classify_index");
				info.className = temp.getString("className");
				info.dateTime = temp.getString("dateTime");
				info.iconName = temp.getString("iconName");
				info.downloadURL = temp.getString("downloadURL");
				info.downloadURLTwo = temp.getString("downloadURLTwo");
				info.iconLoadState = RecommendItemInfo.ICON_UNLOAD;
				info.id = temp.getInt("id");
				info.latelyUpdateTime = temp.getString("latelyUpdateTime");
				info.packageName = temp.getString("packageName");
				info.properties = temp.getString("properties");
				String title = temp.getString("title");
				info.setTitle(title);
				info.versionCode = temp.getString("versionCode");
				info.tableName = tableName;
				info.setDescription(temp.getString("describe"));
				// Flags items whose package is already installed at the advertised version or
				// newer.
				if (RecommendedInfoAdapter.isExit(context, info)) {
						info.setExit(true);
				}
				// Each item is inserted as soon as it is parsed, and insertIntoDatabase sets its
				// row id.
				insertIntoDatabase(info);
				lists.add(info);
			}
			// The refresh time is stored whenever an update was present, even when its array is
			// empty.
			changeDataTime();
		} else {
			return null;
		}
		return lists;
	}

	/**
	 * commit writes to storage synchronously before it returns.
	 */
	private void changeDataTime() {
		SharedPreferences sp = context.getSharedPreferences(
				AppStoreUtil.LATELY_NAME, Context.MODE_PRIVATE);
		sp.edit()
				.putLong(AppStoreUtil.LATELYUPDATETIME,
						System.currentTimeMillis()).commit();
	}

	/**
	 * Each method is called directly on the thread that runs the task, not posted to the main
	 * thread.
	 */
	public interface RecommendCallback {
		public void loadStart(Context context);

		public void loadWait(Context context);

		public void loadPosition(int position, Context context);

		public void loadEnd(ArrayList<RecommendItemInfo> infos, Context context);

		public void loadError(Exception e, Context context);
	}

	/**
	 * Removes every row with a positive _ID before the new list is inserted. The stored icon blobs
	 * go with those rows, so icons for the new list are downloaded again.
	 */
	private void deleteLastRecommendData() {
		AppStoreDBHelper helper = AppStoreDBHelper.getInstance(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(StoreLauncherSetting.TABLE_RECOMMEND, StoreLauncherSetting.FireRecommend._ID+">0", null);
	}
	
	/**
	 * The ICON blob column is left empty here, and RecommendIconLoadTask fills it later.
	 * insertOrThrow throws on failure rather than returning -1, so _id is set only from a
	 * successful insert.
	 */
	private void insertIntoDatabase(RecommendItemInfo temp) {
		ContentValues value = new ContentValues();
		value.put(StoreLauncherSetting.FireRecommend.APK_LOAD_STATE,
				temp.apkLoadState);
		value.put(StoreLauncherSetting.FireRecommend.CLASS_NAME, temp.className);
		value.put(StoreLauncherSetting.FireRecommend.CLASSIFY_INDEX,
				temp.classify_index);
		value.put(StoreLauncherSetting.FireRecommend.DATE_TIME, temp.dateTime);
		value.put(StoreLauncherSetting.FireRecommend.DOWNLOAD_URL,
				temp.downloadURL);
		value.put(StoreLauncherSetting.FireRecommend.DOWNLOAD_URL_TWO,
				temp.downloadURLTwo);
		value.put(StoreLauncherSetting.FireRecommend.ICON_LOAD_STATE,
				temp.iconLoadState);
		value.put(StoreLauncherSetting.FireRecommend.ICON_NAME, temp.iconName);
		value.put(StoreLauncherSetting.FireRecommend.ID, temp.id);
		value.put(StoreLauncherSetting.FireRecommend.LATELY_UPDATE_TIME,
				temp.latelyUpdateTime);
		value.put(StoreLauncherSetting.FireRecommend.PACKAGE_NAME,
				temp.packageName);
		value.put(StoreLauncherSetting.FireRecommend.PROPERTIES,
				temp.properties);
		value.put(StoreLauncherSetting.FireRecommend.VERSION_CODE,
				temp.versionCode);
		value.put(StoreLauncherSetting.FireRecommend.TITLE, temp.getTitle());
		value.put(StoreLauncherSetting.FireRecommend.DESCRIPTION,
				temp.getDescription());
		AppStoreDBHelper helper = AppStoreDBHelper.getInstance(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		long id = db.insertOrThrow(StoreLauncherSetting.TABLE_RECOMMEND, null, value);
		if (id > 0) {
			temp._id = id;
		}
	}
}

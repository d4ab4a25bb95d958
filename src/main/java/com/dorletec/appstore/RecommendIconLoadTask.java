/*
 * Downloads one recommendation icon by its iconName, decodes it, and stores it as a PNG blob in
 * the recommend table. It marks both the row and the item as ICON_LOADED. It returns null when the
 * status is not 200, the body is missing or the bytes do not decode. Network and database
 * exceptions go to the caller.
 */
package com.dorletec.appstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class RecommendIconLoadTask {
	public static final String URL_BASE = "http://bcs.duapp.com/recicons/";

	private RecommendItemInfo info;

	public RecommendIconLoadTask(RecommendItemInfo info) {
		super();
		this.info = info;
	}

	public Bitmap getBitmap(Context context) throws Exception {
		HttpClient mhttpClient = CustomerHttpClient.getHttpClient();
		// 使用get的方式进行请求
		HttpGet get = new HttpGet(URL_BASE + info.iconName);
		InputStream is = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			HttpResponse response = mhttpClient.execute(get);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				Log.v("YYF", "RecommendIconLoadTask==>get response statuscode not ok");
				return null;
			}
			HttpEntity resEntity = response.getEntity();
			if (resEntity == null) {
				Log.v("YYF", "RecommendIconLoadTask==>get entity null");
				return null;
			}
			is = resEntity.getContent();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			if (bitmap == null) {
				return null;
			}
			// Re-encoding to PNG stores the decoded image losslessly, whatever format the server
			// sent.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			ContentValues values = new ContentValues();
			values.put(StoreLauncherSetting.FireRecommend.ICON_LOAD_STATE,
					RecommendItemInfo.ICON_LOADED);
			byte[] datas = bos.toByteArray();
			values.put(StoreLauncherSetting.FireRecommend.ICON, datas);
			AppStoreDBHelper helper = AppStoreDBHelper.getInstance(context);
			SQLiteDatabase db = helper.getWritableDatabase();
			// Updates every row with this iconName, so items that share an icon all receive the
			// blob.
			db.update(StoreLauncherSetting.TABLE_RECOMMEND, values, StoreLauncherSetting.FireRecommend.ICON_NAME+" = ?", new String[]{info.iconName});
			info.iconLoadState = RecommendItemInfo.ICON_LOADED;
			return bitmap;
		} finally {
			if (is != null) {
				is.close();
			}
			if (bos != null) {
				bos.close();
			}
			// Aborting on every path releases the connection back to the shared client.
			get.abort();
		}
	}
}

/*
 * Creates the SQLite database that holds the recommend table and seeds it with entries declared in
 * the default_recommends XML resource. SQLiteOpenHelper calls onCreate only when the database file
 * does not exist yet. onCreate builds the table and then parses the XML, inserting one row per
 * element and storing its icon as PNG bytes. Callers share one instance through getInstance, and
 * the first open of the database through it is what triggers the seeding.
 */
package com.dorletec.appstore;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import com.calvafen.launcher.common.utils.XmlUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppStoreDBHelper extends SQLiteOpenHelper{
	private final String TAG = AppStoreDBHelper.class.getSimpleName();

	private final boolean DEBUG = true;

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database instead of
	 * onCreate.
	 */
	private final static int DB_VERSION = 1;

	private final String TAG_RECOMMENDS = "recommends";

	private Context mContext;
	
	private static AppStoreDBHelper mDbHelper;

	public AppStoreDBHelper(Context context) {
		super(context, StoreLauncherSetting.DATABASE_NAME, null, DB_VERSION);
		this.mContext = context;
	}

	/**
	 * Lazily creates one shared helper on the application context of the first context passed in.
	 * The check is not synchronized.
	 */
	public static AppStoreDBHelper getInstance(Context context){
		if(mDbHelper == null ){
			mDbHelper = new AppStoreDBHelper(context.getApplicationContext());
		}
		return mDbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if(DEBUG)Log.v(TAG, "SQLiteOpenHelper==>onCreate");
		// The table must exist before the seed rows are inserted into it, so this order cannot be
		// swapped.
		createRecommendTable(db);
		insertRecommendFolderItem(db);
	}



	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	/**
	 * 收录应用表的建表字段
	 */
	private void createRecommendTable(SQLiteDatabase db) {
		// Column names are literal strings here, while inserts and queries use the
		// StoreLauncherSetting.FireRecommend constants, so the two sets must be kept equal by
		// hand. apkLoadState and iconLoadState fall back to 0 when an insert leaves them out.
		db.execSQL("CREATE TABLE if not exists " + StoreLauncherSetting.TABLE_RECOMMEND
		+ "(" + "_id" + " INTEGER PRIMARY KEY," 
				+ "latelyUpdateTime" + " TEXT,"
				+ "id" + " INTEGER,"
				+ "downloadURLTwo" + " TEXT,"
				+ "downloadURL" + " TEXT,"
				+ "title" + " TEXT,"
				+ "packageName" + " TEXT,"
				+ "dateTime" + " TEXT," 
				+ "iconName" + " TEXT," 
				+ "versionCode" + " TEXT," 
				+ "className" + " TEXT," 
				+ "properties" + " TEXT," 
				+ "classify_index" + " TEXT," 
				+ "icon" + " BLOB," 
				+ "apkLoadState" + " INTEGER default 0," 
				+ "iconLoadState" + " INTEGER default 0," 
				+ "description" + " TEXT" +
				");");
	}
	/**
	 * 把 default_recommends.xml 里设置好的字段填充进数据库，用于第一次创建数据库的时候.
	 * @param db
	 */
	private void insertRecommendFolderItem(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		// attrs is a view over this same parser, so obtainStyledAttributes below reads whatever
		// element the parser is currently on.
		XmlResourceParser parser = mContext.getResources().getXml(R.xml.default_recommends);
		AttributeSet attrs = Xml.asAttributeSet(parser);

		try {
			int i = 0;
			XmlUtils.beginDocument(parser, TAG_RECOMMENDS);

			// This is the depth of the root element. The loop stops at the END_TAG that returns to
			// this depth, so elements nested at any level below the root are each read.
			final int depth = parser.getDepth();

			int type;
			while (((type = parser.next()) != XmlPullParser.END_TAG ||
					parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {

				// Every start tag inside the root becomes one row, whatever its name.
				if (type == XmlPullParser.START_TAG){

					TypedArray attributes = mContext.obtainStyledAttributes(attrs, R.styleable.recommendAttr);
					// values is reused for every element, so clearing it keeps keys from the
					// previous row out of this one.
					values.clear();

					RecommendItemInfo info = new RecommendItemInfo();
					ByteArrayOutputStream os = new ByteArrayOutputStream() ; 

					info.downloadURL = attributes.getString(R.styleable.recommendAttr_recommend_download_url);
					info.className = attributes.getString(R.styleable.recommendAttr_recommend_className);
					info.packageName = attributes.getString(R.styleable.recommendAttr_recommend_pakcageName);
					info.setTitle(attributes.getString(R.styleable.recommendAttr_recommend_title));
					info.setDescription(attributes.getString(R.styleable.recommendAttr_recommend_description));

					// The icon attribute has to resolve to a bitmap image for this cast to hold.
					BitmapDrawable bd = (BitmapDrawable)attributes.getDrawable(R.styleable.recommendAttr_recommend_icon);
					Bitmap bitmap = bd.getBitmap();
					// PNG is lossless, so the quality argument has no effect; the encoded bytes go
					// into the icon BLOB.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);

					values.put(StoreLauncherSetting.FireRecommend.APK_LOAD_STATE, RecommendItemInfo.APK_UNLOAD);	/*不用下载apk*/
					values.put(StoreLauncherSetting.FireRecommend.CLASS_NAME, info.className);
					values.put(StoreLauncherSetting.FireRecommend.DOWNLOAD_URL, info.downloadURL);
					values.put(StoreLauncherSetting.FireRecommend.ICON_LOAD_STATE, RecommendItemInfo.ICON_LOADED);	/*不用下载图片*/
					values.put(StoreLauncherSetting.FireRecommend.PACKAGE_NAME, info.packageName);
					values.put(StoreLauncherSetting.FireRecommend.TITLE, info.getTitle());
					values.put(StoreLauncherSetting.FireRecommend.ICON, os.toByteArray());  
					// i is incremented after each insert attempt, so names run local0, local1,
					// local2 in document order.
					values.put(StoreLauncherSetting.FireRecommend.ICON_NAME, "local" + i);
					values.put(StoreLauncherSetting.FireRecommend.DESCRIPTION, info.getDescription());
					
					db.insert(StoreLauncherSetting.TABLE_RECOMMEND, null, values);
					i++;

					// Hands the TypedArray back for reuse; it must not be read after this.
					attributes.recycle();

					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					} 

				}
			}
		} catch (XmlPullParserException e) {
			// A parse error ends seeding, and rows already inserted stay in the table.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Releases the parser whether or not parsing succeeded.
			parser.close();
		}
	}
}

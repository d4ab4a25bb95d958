/*
 * Shows app search results in a WebView. The title extra, or "rui" when absent, is URL-encoded
 * onto the chosen search base and loaded. The options menu switches the base and reruns the
 * search. Links ending in .apk go to the system as ACTION_VIEW, and Back steps through page
 * history before leaving the activity.
 */
package com.calvafen.launcher.common.search;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.calvafen.launcher.common.R;

public class SearchAppActivity extends Activity {

	private static final String WANDOU_URL = "http://m.wandoujia.com/search?key=";
	private static final String M91_URL = "http://m.91.com/Index/search?ref=YOUR_REF_ID&searchName=";
	private static final String BAIDU_URL = "http://m.baidu.com/app?action=search&uid=YOUR_BAIDU_UID&from=0&ssid=0&bd_page_type=1&f=app@search@input&pu=at@1,gt@111111_0_0#word=";
	private static final String DEBUG_TAG = SearchAppActivity.class
			.getSimpleName();
	/**
	 * Static, so a menu choice carries over to later instances in the same process; it starts as
	 * BAIDU_URL.
	 */
	private static String SEARCH_URL_BASE = BAIDU_URL;

	private WebView webview;

	private ProgressBar url_loading;

	private CharSequence title;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Activity activity = this;
		// Window features must be requested before setContentView; requesting one afterwards
		// throws.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.search_act);
		url_loading = (ProgressBar) findViewById(R.id.url_loading);
		title = getIntent().getCharSequenceExtra("title");
		if (title == null) {
			title = "rui";
		}
		webview = (WebView) findViewById(R.id.webView);
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				print("" + progress);
				// The spinner hides once loading passes 80 percent. Window progress runs 0 to
				// 10000, so the value is scaled by 100, making 50 into 5000.
				if (progress > 80) {
					url_loading.setVisibility(View.GONE);
				}
				activity.setProgress(progress * 100);
			}
		});
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				print(url);
				// apk links are handed to the system instead of loading in the page
				if (url.toLowerCase().endsWith(".apk")) {
					startDownload(url);
				} else {
					view.loadUrl(url);
				}
				return true;
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(activity, "Oh no! " + description,
						Toast.LENGTH_SHORT).show();
			}

		});
		webview.canGoBack();
		webview.canGoBackOrForward(3);
		search(title);
	}

	private void search(CharSequence title) {
		url_loading.setVisibility(View.VISIBLE);
		// Uri.encode escapes reserved and non-ASCII characters, so a title of "a b" is appended as
		// "a%20b".
		String search_URL = SEARCH_URL_BASE + Uri.encode(title.toString());
		webview.loadUrl(search_URL);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.search_menus, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_wandoujia) {
			SEARCH_URL_BASE = WANDOU_URL;
		} else if (id == R.id.menu_91) {
			SEARCH_URL_BASE = M91_URL;
		} else if (id == R.id.menu_baidu) {
			SEARCH_URL_BASE = BAIDU_URL;
		} else {
			// Unhandled items go to super without running a new search.
			return super.onOptionsItemSelected(item);
		}
		search(title);
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.webview.canGoBack())) {
			this.webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void startDownload(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// NEW_TASK with CLEAR_TASK starts the viewer in a fresh task, clearing any task it would
		// otherwise join.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	private static void print(String s) {
		// DEBUG is a local that is always true, so every progress value and URL is logged.
		boolean DEBUG = true;
		if (DEBUG) {
			Log.i(DEBUG_TAG, s);
		}
	}
}

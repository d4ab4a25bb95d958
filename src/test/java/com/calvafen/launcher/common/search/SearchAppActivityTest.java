/*
 * Drives SearchAppActivity under Robolectric and reads what its WebView did through the
 * ShadowWebView, which records the last URL, the WebViewClient and goBack calls instead of
 * rendering. One test checks how the launch title picks the search word and how the options menu
 * swaps the search engine while keeping that word. The other checks how links are routed and how
 * the back key behaves. Each activity comes from start, and web can only be used after setup has
 * inflated the layout.
 */
package com.calvafen.launcher.common.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.calvafen.launcher.common.R;
import com.dorletec.launcher.ios7.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWebView;

@RunWith(AppTestRunner.class)
public class SearchAppActivityTest {
    /**
     * Only this prefix is compared, because the tests check just the engine and the trailing word
     * fragment, not the whole query.
     */
    private static final String BAIDU = "http://m.baidu.com/app?action=search";

    private static SearchAppActivity start(String title) {
        Intent intent = new Intent();
        // With a null title no extra is added, which is how the test reaches the word the activity
        // falls back to.
        if (title != null) intent.putExtra("title", title);
        return Robolectric.buildActivity(SearchAppActivity.class, intent).setup().get();
    }

    private static ShadowWebView web(SearchAppActivity a) {
        return shadowOf((WebView) a.findViewById(R.id.webView));
    }

    @Test
    public void searchesTheTitleAndSwitchesEngineFromTheMenu() {
        SearchAppActivity a = start("notes");
        assertTrue(web(a).getLastLoadedUrl().startsWith(BAIDU));
        assertTrue(web(a).getLastLoadedUrl().endsWith("#word=notes"));
        // With no title extra the page still runs a search, using the word rui.
        assertTrue(web(start(null)).getLastLoadedUrl().endsWith("#word=rui"));

        assertTrue(a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_91)));
        assertEquals("http://m.91.com/Index/search?ref=YOUR_REF_ID&searchName=notes", web(a).getLastLoadedUrl());
        assertTrue(a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_wandoujia)));
        assertEquals("http://m.wandoujia.com/search?key=notes", web(a).getLastLoadedUrl());
        // The home item is not one of the engine items, so the activity reports it as not handled
        // by returning false.
        assertFalse(a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_baidu)));
        assertTrue(web(a).getLastLoadedUrl().startsWith(BAIDU));
    }

    @Test
    public void apkLinksGoToTheSystemOtherLinksLoadAndBackGoesBackInThePage() {
        SearchAppActivity a = start("maps");
        WebView view = (WebView) a.findViewById(R.id.webView);
        // The uppercase .APK suffix still counts as a package link, so it is handed to the system
        // as an ACTION_VIEW intent instead of being loaded in the page.
        web(a).getWebViewClient().shouldOverrideUrlLoading(view, "http://appstore.example/apk/Maps.APK");
        Intent viewApk = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewApk.getAction());
        assertEquals("http://appstore.example/apk/Maps.APK", viewApk.getDataString());

        web(a).getWebViewClient().shouldOverrideUrlLoading(view, "http://appstore.example/page.html");
        assertEquals("http://appstore.example/page.html", web(a).getLastLoadedUrl());

        web(a).setCanGoBack(true);
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, web(a).getGoBackInvocations());
        web(a).setCanGoBack(false);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With no page history the back key makes no further goBack call, so the count stays at 1.
        assertEquals(1, web(a).getGoBackInvocations());
    }
}
